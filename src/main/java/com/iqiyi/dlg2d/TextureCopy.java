/*
 * Holds one shader program, one framebuffer and a quad vertex buffer that together turn a
 * SurfaceTexture's external texture into an ordinary 2D texture. init builds the program, the quad
 * and the framebuffer name once; copyTexture then runs once per frame, and release frees the
 * program and framebuffer. The dst texture names belong to the caller; this class only gives them
 * storage and attaches them. All calls need the same GL context to be current.
 */
package com.iqiyi.dlg2d;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies the external texture that a SurfaceTexture fills into a 2D texture by drawing it through
 * a framebuffer. Call on the GL thread.
 */
public class TextureCopy {
    /**
     * Positions go straight to clip space, while texture coordinates are multiplied by the
     * SurfaceTexture's matrix so the copy follows the producer's crop and orientation.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * An external OES texture can be read only through this extension and samplerExternalOES, not
     * through a plain sampler2D.
     */
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    // A triangle strip over the whole viewport, each vertex as x, y, s, t.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };
    /**
     * Refilled from the SurfaceTexture on every copy and read column-major by glUniformMatrix4fv,
     * since transpose is false.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Created in init; each copy attaches dst to it.
     */
    private final int[] framebuffer = new int[1];
    // The framebuffer and vertex buffer bound before a copy, rebound after it.
    private final int[] bound = new int[2];
    /**
     * A direct buffer in native order, because GL reads it outside the Java heap: 16 floats, 64
     * bytes.
     */
    private FloatBuffer quad;
    private int program;
    /**
     * Looked up once in init; GL gives -1 for a name that is not active in the linked program.
     */
    private int aPosition;
    private int aTexCoord;
    private int uTexMatrix;
    private int uTexture;
    // The texture and size that dst storage was last given, so it is reallocated only on change.
    private int dstTexid;
    private int dstWidth;
    private int dstHeight;

    /**
     * Builds everything copyTexture needs; call it once, with a GL context current, before the
     * first copy.
     */
    public void init() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        this.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.program, vertexShader);
        GLES20.glAttachShader(this.program, fragmentShader);
        GLES20.glLinkProgram(this.program);
        // The linked program keeps them; deleting now frees them with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        this.aPosition = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.aTexCoord = GLES20.glGetAttribLocation(this.program, "aTexCoord");
        this.uTexMatrix = GLES20.glGetUniformLocation(this.program, "uTexMatrix");
        this.uTexture = GLES20.glGetUniformLocation(this.program, "uTexture");
        // Sized as 16 floats times 4 bytes, 64 bytes in all; put leaves the position at 16, which
        // copyTexture resets before setting each pointer.
        this.quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.quad.put(QUAD);
        // This only reserves a name; GL creates the framebuffer object the first time copyTexture
        // binds it.
        GLES20.glGenFramebuffers(1, this.framebuffer, 0);
    }

    /**
     * The dst textures stay alive, because they belong to the caller.
     */
    public void release() {
        GLES20.glDeleteProgram(this.program);
        GLES20.glDeleteFramebuffers(1, this.framebuffer, 0);
    }

    /**
     * Draws src into dst at width*height with the SurfaceTexture's transform, then rebinds the
     * framebuffer and vertex buffer that were bound before.
     */
    public void copyTexture(int src, int dst, SurfaceTexture surfaceTexture, int width, int height) {
        // Saved first so that, after the copy, the caller's framebuffer and array-buffer bindings
        // are as they were.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, this.bound, 0);
        GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, this.bound, 1);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer[0]);
        // The first copy into texture 7 at 512x256 allocates, because the fields start at 0;
        // repeating it skips this block; a later copy at 512x300 allocates again.
        if (dst != this.dstTexid || width != this.dstWidth || height != this.dstHeight) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dst);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // A null pixel pointer gives width*height RGBA storage with undefined contents; the
            // draw below overwrites all of it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Attaching only on change is enough, because the private framebuffer keeps its
            // attachment between calls.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, dst, 0);
            this.dstTexid = dst;
            this.dstWidth = width;
            this.dstHeight = height;
        }
        // Matches dst, so the quad's -1..1 range covers exactly width by height pixels.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(this.program);
        // Read on every copy, because the matrix changes with each updateTexImage on the
        // SurfaceTexture.
        surfaceTexture.getTransformMatrix(this.texMatrix);
        GLES20.glUniformMatrix4fv(this.uTexMatrix, 1, false, this.texMatrix, 0);
        // Unit 0 matches the value that uTexture is given below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, src);
        GLES20.glUniform1i(this.uTexture, 0);
        // The quad is a client-side array, which a bound vertex buffer would stand in for.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // A stride of 16 bytes is one vertex of four floats. Position 0 points at x,y and position
        // 2 at s,t; the second vertex's s,t, for example, sit at float 6.
        this.quad.position(0);
        GLES20.glVertexAttribPointer(this.aPosition, 2, GLES20.GL_FLOAT, false, 16, this.quad);
        this.quad.position(2);
        GLES20.glVertexAttribPointer(this.aTexCoord, 2, GLES20.GL_FLOAT, false, 16, this.quad);
        GLES20.glEnableVertexAttribArray(this.aPosition);
        GLES20.glEnableVertexAttribArray(this.aTexCoord);
        // Four vertices drawn as a strip give two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Undoes what this copy enabled and bound, so later draws don't read the client-side quad
        // or the external texture.
        GLES20.glDisableVertexAttribArray(this.aPosition);
        GLES20.glDisableVertexAttribArray(this.aTexCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
        // Both bindings come back from the values saved on entry.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bound[1]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.bound[0]);
    }

    /**
     * Creates, sources and compiles one shader and returns its name for init to attach.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
