package android.app.conversation;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the headset system's listener of posted and removed dialog views.
 */
public class ConversationListener {
    public ConversationListener(Context context) {
    }

    public void onConversationPosted(String name, View view) {
    }

    public void onConversationRemoved(String name, View view) {
    }
}
