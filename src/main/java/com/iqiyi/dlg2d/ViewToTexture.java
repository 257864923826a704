/*
 * Mirrors Android views, received through the "conversation" system service, into a GL texture
 * that Unity can read. init(objName, funName) must run first, on a thread with a current GL
 * context: it creates the copy helper, two texture names and the renderer, then registers the
 * listener. Each posted view is measured on the UI thread, a SurfaceTexture on texids[0] is
 * rebuilt at that size, and the view goes into a layout inside the Unity player frame. Unity is
 * then sent "0 w h". update() latches the latest frame and copies it into texids[1], which
 * getTexid() hands out. update() and the resize step both lock on this instance, so update() never
 * sees a half-applied size or surface.
 */
package com.iqiyi.dlg2d;

import android.app.conversation.ConversationListener;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ViewToTexture {
    public static final String CONVERSATION_SERVICE = "conversation";
    private static final String TAG = "ViewToTexture";
    /**
     * Doubles as the "initialized" flag: init() does its work only while this is null, and
     * uninit() sets it back to null.
     */
    private TextureCopy copy;
    GLLinearLayout layout;
    SurfaceTexture surfaceTexture;
    Surface surface;
    /**
     * Index 0 is the SurfaceTexture's target and index 1 is the texture Unity receives. Both are
     * deleted as a pair.
     */
    int[] texids;
    public ViewToGLRenderer viewToGlRenderer;
    /**
     * These starting sizes stay in effect until the first view is measured, so clearScreen before
     * then allocates 3840*2160*4 = 33,177,600 bytes.
     */
    int width = 3840;
    int height = 2160;
    /**
     * Reset to false when a new surface is built and set to true when that surface gets a frame.
     */
    boolean isFrameOk = false;
    QiyiConversationListener qiyiConversationListener = null;
    FrameLayout player = null;
    /**
     * Target object and method for UnitySendMessage. Both stay empty until init(objName, funName)
     * sets them.
     */
    String unityObjectName = "";
    String unityFunctionName = "";
    /**
     * Views pushed out of the layout when a newer view was posted. A removal re-posts index 0 from
     * here.
     */
    List<View> mViews = new ArrayList<>();

    private class QiyiConversationListener extends ConversationListener {
        public QiyiConversationListener(Context context) {
            super(context);
            Log.e("QiyiConversation", "QiyiConversationListener");
        }

        public void onConversationPosted(String name, final View view) {
            Log.e("QiyiConversation", "onConversationPosted : name = " + name + " getWidth:" + view.getWidth() + "  getHeight:" + view.getHeight());
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops callbacks from a listener that uninit() has cleared or a later init()
                    // has replaced.
                    if (QiyiConversationListener.this != ViewToTexture.this.qiyiConversationListener) {
                        return;
                    }
                    // update() holds the same lock, so it never sees the sizes or surface half-replaced.
                    synchronized (ViewToTexture.this) {
                        // A size of 0 with UNSPECIFIED lets the view report its natural size. The
                        // fields briefly hold measure specs, which the lock keeps hidden from
                        // update().
                        ViewToTexture.this.width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        ViewToTexture.this.height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        view.measure(ViewToTexture.this.width, ViewToTexture.this.height);
                        ViewToTexture.this.height = view.getMeasuredHeight();
                        ViewToTexture.this.width = view.getMeasuredWidth();
                        Log.e("QiyiConversation", "onConversationPosted:" + view);
                        Log.e("QiyiConversation", "view 1 Width:" + ViewToTexture.this.width + "  Height:" + ViewToTexture.this.height);
                        ViewToTexture.this.initSurface(ViewToTexture.this.width, ViewToTexture.this.height);
                    }
                    // The first post creates the host layout, adds it to the Unity player frame
                    // and wires in the renderer.
                    if (ViewToTexture.this.layout == null) {
                        ViewToTexture.this.layout = new GLLinearLayout(UnityPlayer.currentActivity);
                        ViewToTexture.this.layout.setWillNotDraw(false);
                        ViewToTexture.this.getPlayer().addView(ViewToTexture.this.layout);
                        ViewToTexture.this.layout.setViewToGLRenderer(ViewToTexture.this.viewToGlRenderer);
                    } else {
                        // Children are stashed from the last index down to the first, then
                        // removed, so the layout holds only the new view.
                        int count = ViewToTexture.this.layout.getChildCount();
                        if (count > 0) {
                            while (count > 0) {
                                ViewToTexture.this.mViews.add(ViewToTexture.this.layout.getChildAt(count - 1));
                                count--;
                            }
                            ViewToTexture.this.layout.removeAllViews();
                        }
                    }
                    ViewToTexture.this.layout.addView(view);
                    // For example, a view measured at 1280x720 sends "0 1280 720".
                    UnityPlayer.UnitySendMessage(ViewToTexture.this.unityObjectName, ViewToTexture.this.unityFunctionName, "0 " + ViewToTexture.this.width + " " + ViewToTexture.this.height);
                }
            });
        }

        public void onConversationRemoved(String name, final View view) {
            Log.e("QiyiConversation", "onConversationRemoved : name = " + name);
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (QiyiConversationListener.this != ViewToTexture.this.qiyiConversationListener) {
                        return;
                    }
                    // A view that was only stashed is dropped from the list, and the displayed
                    // view stays as it is.
                    if (ViewToTexture.this.mViews.contains(view)) {
                        ViewToTexture.this.mViews.remove(view);
                    } else {
                        ViewToTexture.this.layout.removeView(view);
                        // When the displayed view goes away, the first stashed view is posted
                        // again, which measures it and rebuilds the surface. With nothing stashed,
                        // the layout is detached and Unity is sent "1".
                        if (ViewToTexture.this.mViews.size() > 0) {
                            View oldest = ViewToTexture.this.mViews.get(0);
                            ViewToTexture.this.mViews.remove(0);
                            // This goes through the field, which the guard above has shown to be
                            // this listener. The call queues another UI-thread runnable.
                            ViewToTexture.this.qiyiConversationListener.onConversationPosted("", oldest);
                        } else {
                            ViewToTexture.this.layout.setViewToGLRenderer(null);
                            ViewToTexture.this.getPlayer().removeView(ViewToTexture.this.layout);
                            ViewToTexture.this.layout = null;
                            UnityPlayer.UnitySendMessage(ViewToTexture.this.unityObjectName, ViewToTexture.this.unityFunctionName, "1");
                        }
                    }
                    Log.e("QiyiConversation", "onConversationRemoved:" + view + " mViews.size():" + ViewToTexture.this.mViews.size());
                }
            });
        }
    }

    public void init(String objName, String funName) {
        unityObjectName = objName;
        unityFunctionName = funName;
        Log.i(TAG, "init");
        // Runs before the listener exists, because posted views need the textures and the
        // renderer.
        init();
        qiyiConversationListener = new QiyiConversationListener(UnityPlayer.currentActivity);
        // When the service is missing, nothing is registered and no views ever arrive.
        Object conversationManager = UnityPlayer.currentActivity.getSystemService(CONVERSATION_SERVICE);
        if (conversationManager != null) {
            ConversationMgrProxy.registerListener(this.qiyiConversationListener, conversationManager);
        } else {
            Log.i(TAG, "conversationManager == null");
        }
    }

    void init() {
        if (this.copy == null) {
            this.copy = new TextureCopy();
            this.copy.init();
            initTexture();
            this.viewToGlRenderer = new ViewToGLRenderer();
        }
    }

    /**
     * Needs the GL context that created the textures. init() may be called again afterwards, since
     * copy is null by then.
     */
    public void uninit() {
        this.copy.release();
        this.copy = null;
        GLES20.glDeleteTextures(2, this.texids, 0);
        this.viewToGlRenderer = null;
        this.qiyiConversationListener = null;
    }

    public int getTexid() {
        return this.texids[1];
    }

    /**
     * color is packed ARGB but is stored as RGBA bytes. For example, 0x80FF0000 gives r=0xFF, g=0,
     * b=0 and a=0x80 for each pixel.
     */
    public void clearScreen(int color) {
        byte[] pixels = new byte[this.width * this.height * 4];
        for (int i = 0; i < this.width * this.height; i++) {
            byte a = (byte) ((color >> 24) & 255);
            byte r = (byte) ((color >> 16) & 255);
            byte g = (byte) ((color >> 8) & 255);
            byte b = (byte) ((color >> 0) & 255);
            pixels[(i * 4) + 0] = r;
            pixels[(i * 4) + 1] = g;
            pixels[(i * 4) + 2] = b;
            pixels[(i * 4) + 3] = a;
        }
        ByteBuffer data = ByteBuffer.wrap(pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texids[1]);
        // OpenGL ES 2.0 requires linear filtering and edge clamping for non-power-of-two sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // This reallocates storage at the current size.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Runs only once a view is shown and a surface exists, and only while initialized.
     * updateTexImage needs the GL context that owns texids[0].
     */
    public synchronized void update() {
        if (this.layout != null && this.surfaceTexture != null && this.copy != null) {
            this.surfaceTexture.updateTexImage();
            this.copy.copyTexture(this.texids[0], this.texids[1], this.surfaceTexture, this.width, this.height);
            // View drawing is queued to the UI thread. layout is checked again there because a
            // removal can null it in between.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ViewToTexture.this.layout != null) {
                        ViewToTexture.this.layout.draw(null);
                    }
                }
            });
        }
    }

    /**
     * Deletes any earlier pair before making new names, so calling this again does not leak the
     * old textures.
     */
    void initTexture() {
        if (this.texids != null) {
            GLES20.glDeleteTextures(2, this.texids, 0);
            this.texids = null;
        }
        this.texids = new int[2];
        GLES20.glGenTextures(2, this.texids, 0);
        for (int i = 0; i < 2; i++) {
            Log.i(TAG, "initTexture" + i + " :" + this.texids[i]);
        }
    }

    /**
     * Replaces the consumer and producer for each new view size. The old SurfaceTexture is
     * released before a new one is bound to the same texture name.
     */
    void initSurface(int w, int h) {
        this.width = w;
        this.height = h;
        this.isFrameOk = false;
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = new SurfaceTexture(this.texids[0]);
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        this.surface = new Surface(this.surfaceTexture);
        // Makes the producer's buffers match w x h, the size update() copies with.
        this.surfaceTexture.setDefaultBufferSize(w, h);
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                ViewToTexture.this.isFrameOk = true;
            }
        });
        // Runs last, so the renderer only ever gets the fully set-up new surface.
        this.viewToGlRenderer.init(this.surface);
    }

    /**
     * type 0 is sent as ACTION_DOWN and type 1 as ACTION_UP. Any larger type is ignored. x and y
     * are dispatched as-is to the layout.
     */
    void onTouchEvent(final int type, final int x, final int y) {
        if (this.layout != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long now = SystemClock.uptimeMillis();
                    int[] types = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
                    if (type < types.length) {
                        MotionEvent event = MotionEvent.obtain(now, now, types[type], x, y, 0);
                        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                        if (ViewToTexture.this.layout != null) {
                            ViewToTexture.this.layout.dispatchTouchEvent(event);
                        }
                        // Recycling is safe here because dispatch has finished with the event.
                        event.recycle();
                    }
                }
            });
        }
    }

    // Looks up the Unity player view through the activity's class hierarchy.
    FrameLayout getPlayer() {
        // The result is cached after the first lookup. If the read fails, player stays null and
        // the next call tries again.
        if (this.player == null) {
            Field field = null;
            Class<?> clz = UnityPlayer.currentActivity.getClass();
            while (field == null) {
                Log.i(TAG, "getPlayer clz:" + clz);
                try {
                    // The field may be declared on any superclass, so each miss moves the search
                    // one class up.
                    field = clz.getDeclaredField("mUnityPlayer");
                } catch (NoSuchFieldException e) {
                    field = null;
                    clz = clz.getSuperclass();
                }
            }
            // The field is declared on a class the code does not own, so reflective access has to
            // be enabled before reading it.
            field.setAccessible(true);
            try {
                this.player = (FrameLayout) field.get(UnityPlayer.currentActivity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return this.player;
    }
}
