/*
 * Calls the manager's public registerListener(ConversationListener) by reflection and logs any
 * failure under TAG instead of throwing; a null manager fails the same way, through getClass.
 */
package com.iqiyi.dlg2d;

import android.app.conversation.ConversationListener;
import android.util.Log;

/**
 * The conversation manager's class is not in the SDK this compiles against, so its
 * registerListener(ConversationListener) is called by reflection.
 */
public class ConversationMgrProxy {
    private static final String TAG = "ConversationMgrProxy";

    public static void registerListener(ConversationListener listener, Object conversationManager) {
        try {
            conversationManager.getClass()
                    .getMethod("registerListener", ConversationListener.class)
                    .invoke(conversationManager, listener);
        } catch (Exception e) {
            // Nothing is rethrown, so the caller goes on with no listener registered; the tests
            // look for this tag after installing a plain Object as the service.
            Log.e(TAG, "registerListener failed", e);
        }
    }
}
