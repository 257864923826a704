/*
 * Runs one scripted session under Robolectric and asserts nothing. It launches the app's launcher
 * activity and installs a ConversationManager as the "conversation" system service. It then posts
 * two views, draws two frames, presses and releases at one point, removes the views and tears
 * ViewToTexture down. Printed lines and android.util.Log output go to stdout to be read.
 */
package com.iqiyi.dlg2d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.conversation.ConversationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the hosts' part: Android launches MyActivity, the headset's conversation service posts and
 * removes two dialog views, and this drives ViewToTexture as Unity's script does. Start it with
 * `mvn -q test -Dtest=UnityHostExample`; the "Unity" log lines are what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the Unity and ConversationMgrProxy lines
        // appear in the run.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry rather than a fixed name, so the
        // example runs whatever activity the app declares.
        Class<? extends Activity> launched = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launched, launch).setup().get();
        System.out.println("launched " + activity);
        ConversationManager conversation = new ConversationManager();
        ShadowContextImpl baseContext = Shadow.extract(activity.getBaseContext());
        // Installed after launch but before init, because the tests show that init is where
        // ViewToTexture looks up the service; a service added after init is never listened to.
        baseContext.setSystemService("conversation", conversation);

        ViewToTexture viewToTexture = new ViewToTexture();
        viewToTexture.init("DialogScreen", "OnDialog");
        TextView text = new TextView(activity);
        text.setText("Hello from the headset");
        Button button = new Button(activity);
        button.setText("OK");
        button.setOnClickListener(v -> System.out.println("button clicked"));
        conversation.postConversation("text", text);
        conversation.postConversation("button", button);
        // Runs whatever the posts queued on the main looper before any frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        for (int frame = 0; frame < 2; frame++) {
            // Each update is followed by idling the main looper, after which the test class
            // expects isFrameOk to be set.
            viewToTexture.update();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("frame drawn into the surface: " + viewToTexture.isFrameOk);
        // Types 0 and 1 at (10,10) are a press and a release; the test class shows they arrive as
        // DOWN then UP and trigger the button's click.
        viewToTexture.onTouchEvent(0, 10, 10);
        viewToTexture.onTouchEvent(1, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();

        conversation.removeConversation("button", button);
        conversation.removeConversation("text", text);
        System.out.println("texture Unity samples: " + viewToTexture.getTexid());
        // 0xff000000 is read as ARGB, so this is opaque black.
        viewToTexture.clearScreen(0xff000000);
        viewToTexture.uninit();
    }
}
