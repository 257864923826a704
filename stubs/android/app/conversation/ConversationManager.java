package android.app.conversation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the headset system's "conversation" service: it keeps the registered listeners and
 * hands each a posted or removed dialog view.
 */
public class ConversationManager {
    private final List<ConversationListener> listeners = new ArrayList<>();

    public void registerListener(ConversationListener listener) {
        this.listeners.add(listener);
    }

    public void postConversation(String name, View view) {
        for (ConversationListener listener : this.listeners) {
            listener.onConversationPosted(name, view);
        }
    }

    public void removeConversation(String name, View view) {
        for (ConversationListener listener : this.listeners) {
            listener.onConversationRemoved(name, view);
        }
    }
}
