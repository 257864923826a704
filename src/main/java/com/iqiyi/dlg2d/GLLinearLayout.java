/*
 * Gives a LinearLayout a draw that paints into a canvas lent by a ViewToGLRenderer rather than
 * into its window. setViewToGLRenderer wires the renderer in, and each draw pairs one
 * onDrawViewBegin with one onDrawViewEnd, so the surface is unlocked again before the next frame.
 */
package com.iqiyi.dlg2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.LinearLayout;

/**
 * Draws itself and its children into the renderer's canvas instead of the one passed, which may
 * be null; with no renderer or no canvas it draws nothing.
 */
public class GLLinearLayout extends LinearLayout implements GLRenderable {
    private ViewToGLRenderer viewToGLRenderer;

    public GLLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void setViewToGLRenderer(ViewToGLRenderer viewToGLRenderer) {
        this.viewToGLRenderer = viewToGLRenderer;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.viewToGLRenderer == null) {
            return;
        }
        // Locks the renderer's whole surface; the lock is held until onDrawViewEnd posts it below.
        Canvas glCanvas = this.viewToGLRenderer.onDrawViewBegin();
        if (glCanvas != null) {
            // A locked buffer keeps no defined content, so it is cleared first.
            glCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The children draw with this canvas as well, so the whole subtree ends up in the
            // surface.
            super.draw(glCanvas);
            // Posts the frame to the surface's consumer; this runs only when a canvas was lent, so
            // nothing unlocked is ever posted.
            this.viewToGLRenderer.onDrawViewEnd();
        }
    }
}
