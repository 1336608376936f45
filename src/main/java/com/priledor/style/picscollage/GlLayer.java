package com.priledor.style.picscollage;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A shader pass drawing the input frame into a texture of its own, with an optional second
 * texture (inputImageTexture2 at textureCoordinate2). The program is built at the first render;
 * work queued with runOnDraw runs on the GL thread before the next draw.
 */
public class GlLayer implements ImageFilter2 {

    public static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}";

    /**
     * The full-frame quad: bottom-left, bottom-right, top-left, top-right.
     */
    static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    private final LinkedList<Runnable> pendingDraws = new LinkedList<>();
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private boolean initialized;

    public int programId;
    protected int positionAttrib;
    protected int texCoordAttrib;
    protected int inputTextureUniform;
    protected int outputWidth;
    protected int outputHeight;
    protected float[] textureCoords = ImageTransform.NORMAL.getTextureCoords();

    private int texCoord2Attrib = -1;
    private int texture2Uniform = -1;
    private int secondTextureId = -1;
    /**
     * Coordinates for the second texture; setRotation fills them, a caller may set its own.
     */
    public ByteBuffer secondTexCoordBuffer;

    private int[] frameBuffer;
    private int[] frameTexture;

    public GlLayer(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GlLayer(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        setRotation(ImageTransform.NORMAL);
    }

    public void onInit() {
        programId = GlShaderUtils.loadProgram(vertexShader, fragmentShader);
        positionAttrib = GLES20.glGetAttribLocation(programId, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoord2Attrib = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        texture2Uniform = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onDestroy() {
    }

    @Override
    public final void destroy() {
        if (initialized) {
            releaseFrameBuffer();
            GLES20.glDeleteProgram(programId);
            onDestroy();
        }
        initialized = false;
    }

    /**
     * Queues work for the GL thread; it runs, in order, before the next draw.
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (pendingDraws) {
            pendingDraws.addLast(runnable);
        }
    }

    private void runPendingOnDraw() {
        while (true) {
            Runnable runnable;
            synchronized (pendingDraws) {
                if (pendingDraws.isEmpty()) {
                    return;
                }
                runnable = pendingDraws.removeFirst();
            }
            runnable.run();
        }
    }

    public final void setSecondTextureId(int textureId) {
        runOnDraw(() -> secondTextureId = textureId);
    }

    /**
     * How the second texture is laid on the frame.
     */
    public final void setRotation(ImageTransform transform) {
        float[] coords = transform.getTextureCoords();
        ByteBuffer buffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        buffer.asFloatBuffer().put(coords);
        secondTexCoordBuffer = buffer;
    }

    protected void setFloat(int location, float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    protected void setFloatVec2(int location, float[] values) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, values, 0));
    }

    protected void setFloatArray(int location, float[] values) {
        runOnDraw(() -> GLES20.glUniform1fv(location, values.length, values, 0));
    }

    /**
     * Binds the input and second textures and their coordinates; a subclass adds its own.
     */
    public void onPreDraw(RenderPipeline.RenderFrame renderFrame) {
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderFrame.textureId);
        GLES20.glUniform1i(inputTextureUniform, 0);
        if (texCoord2Attrib >= 0 && secondTexCoordBuffer != null) {
            ((Buffer) secondTexCoordBuffer).position(0);
            GLES20.glVertexAttribPointer(texCoord2Attrib, 2, GLES20.GL_FLOAT, false, 0, secondTexCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoord2Attrib);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
            GLES20.glUniform1i(texture2Uniform, 3);
        }
    }

    public void draw(RenderPipeline.RenderFrame renderFrame) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
    }

    /**
     * Draws the frame into this layer's texture, of the frame's size, and gives that texture as
     * the next frame.
     */
    @Override
    public RenderPipeline.RenderFrame render(RenderPipeline.RenderFrame renderFrame) {
        if (!initialized) {
            initialized = true;
            onInit();
        }
        if (renderFrame.width != outputWidth || renderFrame.height != outputHeight || frameBuffer == null) {
            onOutputSizeChanged(renderFrame.width, renderFrame.height);
            createFrameBuffer(renderFrame.width, renderFrame.height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glUseProgram(programId);
        runPendingOnDraw();
        onPreDraw(renderFrame);
        draw(renderFrame);
        // The layer's framebuffer stays bound, so a subclass may draw more into the same output
        // after this pass; the next pass binds its own.
        return new RenderPipeline.RenderFrame(renderFrame.source, frameTexture[0], outputWidth, outputHeight);
    }

    private void createFrameBuffer(int width, int height) {
        releaseFrameBuffer();
        frameBuffer = new int[1];
        frameTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void releaseFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }
}
