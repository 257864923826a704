/*
 * Tests ViewToTexture under Robolectric against the ConversationManager and UnityPlayer classes on
 * the test classpath. Each test launches MyActivity, installs a service on its context and calls
 * init. It then posts or removes views and reads back three things: the messages UnitySendMessage
 * logged under the "Unity" tag, the children of the GLLinearLayout, and texture uploads caught by
 * a GLES20 shadow. Each post is followed by idling the main looper, and the upload size list is
 * cleared before every test.
 */
package com.iqiyi.dlg2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.conversation.ConversationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers the shadow for every test here, so glTexImage2D records its arguments and uploads
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewToTextureTest.ShadowTexImageGLES20.class)
public class ViewToTextureTest {
    /** Keeps the size and pixels of each texture upload, which GLES20 drops under Robolectric. */
    @Implements(GLES20.class)
    public static class ShadowTexImageGLES20 extends ShadowGLES20 {
        /**
         * Each upload appends "WxH", such as "240x80", in call order.
         */
        static final List<String> sizes = new ArrayList<>();
        /**
         * Holds only the latest upload's buffer, replaced on each call.
         */
        static Buffer pixels;

        /**
         * Records instead of uploading; every other GLES20 call keeps ShadowGLES20's behaviour.
         */
        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
            sizes.add(width + "x" + height);
            ShadowTexImageGLES20.pixels = pixels;
        }
    }

    private Activity activity;
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh manager and
     * ViewToTexture.
     */
    private ConversationManager conversation = new ConversationManager();
    private ViewToTexture viewToTexture = new ViewToTexture();

    @Before
    public void launch() throws Exception {
        // The list is static, so without this a previous test's uploads would leak into the next
        // test.
        ShadowTexImageGLES20.sizes.clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the manifest's launcher is MyActivity, which the tests rely on to host the
        // Unity player.
        assertEquals(MyActivity.class.getName(), launch.getComponent().getClassName());
        this.activity = Robolectric.buildActivity(MyActivity.class, launch).setup().get();
    }

    /**
     * Any object can be installed; a plain Object gives a service that has no registerListener.
     */
    private void installConversationService(Object service) {
        ShadowContextImpl baseContext = Shadow.extract(this.activity.getBaseContext());
        baseContext.setSystemService(ViewToTexture.CONVERSATION_SERVICE, service);
    }

    private void initWithService() {
        installConversationService(this.conversation);
        this.viewToTexture.init("Dialog", "OnDialog");
    }

    private View post(String name, View view) {
        // The manager calls the listeners at once on this thread; the idle that follows runs
        // whatever they queued on the main looper.
        this.conversation.postConversation(name, view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private List<String> unityMessages() {
        // Messages come back in the order UnitySendMessage logged them, such as "Dialog.OnDialog:
        // 0 240 80".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The message expected when a view is shown: code 0, then its measured width and height. Call
     * it only after the view has been measured.
     */
    private static String shown(View view) {
        return "Dialog.OnDialog: 0 " + view.getMeasuredWidth() + " " + view.getMeasuredHeight();
    }

    /**
     * The posted view's grandparent is the first child of the content view, the Unity player, so
     * the view sits in a layout inside that player.
     */
    @Test
    public void launcherActivityShowsPostedViewInItsUnityPlayer() {
        initWithService();
        View view = post("text", new TextView(this.activity));
        ViewGroup content = this.activity.findViewById(android.R.id.content);
        assertSame(content.getChildAt(0), view.getParent().getParent());
    }

    @Test
    public void initGoesOnWithoutServiceRegistersThroughProxyAndRebuildsOnlyAfterUninit() {
        // An init with no service installed must not fail, and since nothing was registered, a
        // later post sends no message.
        this.viewToTexture.init("Dialog", "OnDialog");
        installConversationService(this.conversation);
        post("text", new TextView(this.activity));
        assertTrue(unityMessages().isEmpty());

        // A service without registerListener makes the proxy log an error, and init goes on.
        installConversationService(new Object());
        this.viewToTexture.init("Dialog", "OnDialog");
        assertFalse(ShadowLog.getLogsForTag("ConversationMgrProxy").isEmpty());

        int[] texids = this.viewToTexture.texids;
        // A second init without uninit keeps the same texids array; after uninit, init makes new
        // textures, so the texture Unity samples differs from the old texids[1].
        this.viewToTexture.init();
        assertSame(texids, this.viewToTexture.texids);
        this.viewToTexture.uninit();
        this.viewToTexture.init();
        assertNotEquals(texids[1], this.viewToTexture.getTexid());

        initWithService();
        // Initialising twice with the service must register only once, since one post gives
        // exactly one message.
        initWithService();
        View view = post("text", new TextView(this.activity));
        assertEquals(Arrays.asList(shown(view)), unityMessages());
        this.viewToTexture.uninit();
        // After uninit, a post sends nothing, so the count stays at 1.
        post("late", new TextView(this.activity));
        assertEquals(1, unityMessages().size());
    }

    /**
     * A post measures the view before reporting it; a second post replaces the first as the
     * layout's only child, and both are reported in order.
     */
    @Test
    public void postedViewIsMeasuredAndDisplacesTheShownOne() {
        initWithService();
        TextView text = new TextView(this.activity);
        text.setText("Hello");
        post("text", text);
        assertTrue(text.getMeasuredWidth() > 0);
        View button = post("button", new Button(this.activity));
        assertEquals(Arrays.asList(shown(text), shown(button)), unityMessages());
        assertEquals(1, this.viewToTexture.layout.getChildCount());
        assertSame(button, this.viewToTexture.layout.getChildAt(0));
    }

    /**
     * After three posts, third is shown. Removing the hidden first changes nothing and sends no
     * message. Removing the shown third brings back second and reports it as message 3. Removing
     * second detaches the layout, nulls the field and sends code 1.
     */
    @Test
    public void removalForgetsDisplacedViewsThenRestoresTheOldestThenDetaches() {
        initWithService();
        View first = post("first", new TextView(this.activity));
        View second = post("second", new Button(this.activity));
        View third = post("third", new TextView(this.activity));
        GLLinearLayout layout = this.viewToTexture.layout;
        // Taken before the removals, because the field becomes null at the end.
        ViewGroup player = (ViewGroup) layout.getParent();

        this.conversation.removeConversation("first", first);
        assertSame(third, layout.getChildAt(0));
        assertEquals(3, unityMessages().size());

        this.conversation.removeConversation("third", third);
        assertSame(second, layout.getChildAt(0));
        assertEquals(shown(second), unityMessages().get(3));

        this.conversation.removeConversation("second", second);
        assertNull(this.viewToTexture.layout);
        assertEquals(-1, player.indexOfChild(layout));
        assertEquals("Dialog.OnDialog: 1", unityMessages().get(4));
    }

    @Test
    public void updateDrawsTheShownViewIntoTheSurface() {
        initWithService();
        List<Canvas> drawnOn = new ArrayList<>();
        View view = post("view", new View(this.activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOn.add(canvas);
            }
        });
        // Drops the draws made during the post itself, so only the draw from update is counted.
        drawnOn.clear();
        // Reset so the assertion proves that this update set it.
        this.viewToTexture.isFrameOk = false;
        this.viewToTexture.update();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.viewToTexture.isFrameOk);
        // The stand-in Surface lends the same canvas at each lock.
        Canvas surfaceCanvas = this.viewToTexture.surface.lockCanvas(null);
        this.viewToTexture.surface.unlockCanvasAndPost(surfaceCanvas);
        // The view drew exactly once, on the surface's canvas rather than on a window canvas.
        assertEquals(Arrays.asList(surfaceCanvas), drawnOn);

        this.conversation.removeConversation("view", view);
        // With no view left, update draws nothing more, so the list still holds only the one
        // earlier canvas.
        this.viewToTexture.update();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, drawnOn.size());
    }

    /**
     * The update starts on another thread from inside the second view's onMeasure, while the post
     * is still running. The join is capped at 500 ms, so an update that waits for the post cannot
     * hold the post up for good.
     */
    @Test
    public void updateWaitsForAPostToFinishReplacingTheSurface() throws Exception {
        initWithService();
        post("first", new TextView(this.activity));
        Thread[] glThread = new Thread[1];
        View second = post("second", new Button(this.activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (glThread[0] == null) {
                    glThread[0] = new Thread(ViewToTextureTest.this.viewToTexture::update);
                    glThread[0].start();
                    try {
                        glThread[0].join(500);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        // Waits for the update to end once the post is done; exactly one upload must have
        // happened, at the second view's measured size, and none at the first view's.
        glThread[0].join();
        assertEquals(Arrays.asList(second.getMeasuredWidth() + "x" + second.getMeasuredHeight()), ShadowTexImageGLES20.sizes);
    }

    @Test
    public void clearScreenFillsTheTextureWithTheArgbColourInRgbaOrder() {
        initWithService();
        post("button", new Button(this.activity));
        // As ARGB, 0x80102030 is alpha 0x80, red 0x10, green 0x20 and blue 0x30.
        this.viewToTexture.clearScreen(0x80102030);
        // array() needs a heap-backed buffer; it must hold width*height*4 bytes, four for each
        // pixel.
        byte[] pixels = ((ByteBuffer) ShadowTexImageGLES20.pixels).array();
        assertEquals(this.viewToTexture.width * this.viewToTexture.height * 4, pixels.length);
        // The second pixel, bytes 4 to 7, must read 10 20 30 80, so alpha moves from first place
        // to last.
        assertEquals(Arrays.asList((byte) 0x10, (byte) 0x20, (byte) 0x30, (byte) 0x80),
                Arrays.asList(pixels[4], pixels[5], pixels[6], pixels[7]));
    }

    @Test
    public void touchTypesZeroAndOneClickTheShownButtonAndOthersAreDropped() {
        initWithService();
        Button button = new Button(this.activity);
        List<Integer> actions = new ArrayList<>();
        // Records each action and returns false, so the button still handles the event and can
        // click.
        button.setOnTouchListener((v, event) -> actions.add(event.getAction()) && false);
        boolean[] clicked = new boolean[1];
        button.setOnClickListener(v -> clicked[0] = true);
        post("button", button);
        this.viewToTexture.onTouchEvent(0, 5, 5);
        // Type 2 is expected to be dropped, not delivered.
        this.viewToTexture.onTouchEvent(2, 5, 5);
        this.viewToTexture.onTouchEvent(1, 5, 5);
        // Delivery is checked only after the main looper runs, so the touches may be queued there.
        shadowOf(Looper.getMainLooper()).idle();
        // Only DOWN and then UP arrive; together with the click this shows that type 0 maps to
        // press and type 1 to release.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), actions);
        assertTrue(clicked[0]);
    }
}
