/*
 * Callback contract for objects that are handed a ViewToGLRenderer to use.
 */
package com.iqiyi.dlg2d;

public interface GLRenderable {
    void setViewToGLRenderer(ViewToGLRenderer viewToGLRenderer);
}
