/*
 * Keeps one Surface and the canvas locked on it between a begin call and an end call;
 * GLLinearLayout.draw is the caller that pairs the two calls around each frame.
 */
package com.iqiyi.dlg2d;

import android.graphics.Canvas;
import android.view.Surface;

/**
 * Lends a canvas on the Surface that ViewToTexture builds on its SurfaceTexture, one draw at a
 * time; what is posted there reaches texids[0].
 */
public class ViewToGLRenderer {
    private Surface surface;
    private Canvas canvas;

    public void init(Surface surface) {
        this.surface = surface;
    }

    /**
     * Locks the whole surface; null with no surface.
     */
    public Canvas onDrawViewBegin() {
        if (this.surface != null) {
            this.canvas = this.surface.lockCanvas(null);
        }
        // Returns the field, so the canvas stays held here until onDrawViewEnd posts it.
        return this.canvas;
    }

    public void onDrawViewEnd() {
        // An end with no lent canvas does nothing, so an unmatched end is harmless.
        if (this.canvas != null) {
            this.surface.unlockCanvasAndPost(this.canvas);
            this.canvas = null;
        }
    }
}
