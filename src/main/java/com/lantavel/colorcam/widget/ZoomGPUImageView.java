package com.lantavel.colorcam.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.priledor.style.picscollage.BitmapFilterUtils;
import com.priledor.style.picscollage.BitmapSource;
import com.priledor.style.picscollage.GlShaderUtils;
import com.priledor.style.picscollage.ImageFilter2;
import com.priledor.style.picscollage.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editor's photo view: frames from a source (the photo being edited) go through the current
 * filter on the GL thread and are drawn fitted to the view, then zoomed and panned by the user
 * (zoomMatrix, the "outer" matrix; listeners get each change of it). getResultBitmap gives the
 * photo with the filter applied at full size.
 */
public class ZoomGPUImageView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface OnOuterMatrixChangedListener {
        /** matrix is the change just applied on top of the previous zoom. */
        void onOuterMatrixChanged(Matrix matrix);
    }

    private static final float MAX_SCALE = 4.0f;
    private static final String VERTEX = "attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate;\n}";
    private static final String FRAGMENT = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /** 0 idle, 1 dragging, 2 pinching; one state for every instance. */
    public static int touchMode = 0;
    public final Matrix zoomMatrix = new Matrix();
    public MotionEvent lastEvent;
    public final PointF startPoint = new PointF();
    public final PointF midPoint = new PointF();
    public float oldDistance;
    public ValueAnimator animator;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final List<OnOuterMatrixChangedListener> outerMatrixListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private RenderPipeline source;
    private ImageFilter2 filter;
    private ImageFilter2 retiredFilter;
    private boolean filterDisabled;
    private boolean zoomEnabled = true;
    private boolean scrollEnabled = true;
    private boolean doubleTapDisabled;
    private boolean surfaceReady;
    private int backgroundColor = 0xff000000;
    private int program;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    public ZoomGPUImageView(Context context) {
        this(context, null);
    }

    public ZoomGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapDisabled || !zoomEnabled) {
                    return false;
                }
                Matrix inverse = new Matrix();
                zoomMatrix.invert(inverse);
                applyMatrix(inverse);
                return true;
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        requestRender();
    }

    public void setRendererSource(RenderPipeline source) {
        this.source = source;
        updateMatrix();
        requestRender();
    }

    /** Shows bitmap, replacing the photo of a bitmap source or starting one. */
    public void setBitmap(Bitmap bitmap) {
        if (source instanceof BitmapSource) {
            ((BitmapSource) source).setBitmap(bitmap);
        } else {
            source = new BitmapSource(bitmap);
        }
        updateMatrix();
        requestRender();
    }

    public Bitmap getBitmap() {
        return source instanceof BitmapSource ? ((BitmapSource) source).getBitmap() : null;
    }

    public void setFilter(ImageFilter2 filter) {
        if (this.filter != null && this.filter != filter) {
            retiredFilter = this.filter;
        }
        this.filter = filter;
        requestRender();
    }

    public ImageFilter2 getFilter() {
        return filter;
    }

    /** While disabled the photo is shown without the filter (press to compare). */
    public void setFilterDisabled(boolean disabled) {
        filterDisabled = disabled;
        requestRender();
    }

    public void setZoomEnable(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setScrollEnable(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setDoubleTapDisabled(boolean disabled) {
        doubleTapDisabled = disabled;
    }

    public void addOuterMatrixChangedListener(OnOuterMatrixChangedListener listener) {
        if (!outerMatrixListeners.contains(listener)) {
            outerMatrixListeners.add(listener);
        }
    }

    public void removeOuterMatrixChangedListener(OnOuterMatrixChangedListener listener) {
        outerMatrixListeners.remove(listener);
    }

    public int getImageWidth() {
        return source != null ? source.getOutputWidth() : 0;
    }

    public int getImageHeight() {
        return source != null ? source.getOutputHeight() : 0;
    }

    /** The fit-to-view matrix followed by the user's zoom; written into out when given. */
    public Matrix getDisplayMatrix(Matrix out) {
        Matrix result = out != null ? out : new Matrix();
        result.set(displayMatrix);
        return result;
    }

    /** The user's zoom alone. */
    public Matrix getTransformMatrix(Matrix out) {
        Matrix result = out != null ? out : new Matrix();
        result.set(zoomMatrix);
        return result;
    }

    /** Where the photo lies in the view. */
    public RectF getImageRect(RectF out) {
        RectF result = out != null ? out : new RectF();
        result.set(0, 0, getImageWidth(), getImageHeight());
        displayMatrix.mapRect(result);
        return result;
    }

    public RectF getImageBounds(RectF out) {
        return getImageRect(out);
    }

    /** Adds matrix to the user's zoom and tells the listeners. */
    public void applyMatrix(Matrix matrix) {
        zoomMatrix.postConcat(matrix);
        updateMatrix();
        for (OnOuterMatrixChangedListener listener : new ArrayList<>(outerMatrixListeners)) {
            listener.onOuterMatrixChanged(matrix);
        }
        refreshDisplay();
    }

    /** Recomputes the fit of the photo in the view and the display matrix. */
    public void updateMatrix() {
        baseMatrix.reset();
        int w = getImageWidth();
        int h = getImageHeight();
        if (w > 0 && h > 0 && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, w, h), new RectF(0, 0, getWidth(), getHeight()),
                    Matrix.ScaleToFit.CENTER);
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
    }

    public void refreshDisplay() {
        requestRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * The photo with the filter applied, at the photo's size. Without a filter (or with it
     * disabled) it is a copy of the photo.
     */
    public Bitmap getResultBitmap() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        final ImageFilter2 current = filter;
        if (current == null || filterDisabled) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (!surfaceReady) {
            return BitmapFilterUtils.applyFilter(bitmap, current);
        }
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        queueEvent(() -> {
            try {
                result[0] = renderToBitmap(current);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    // On the GL thread: one frame through the filter, read back
    private Bitmap renderToBitmap(ImageFilter2 current) {
        RenderPipeline.RenderFrame frame = source.nextFrame();
        if (frame == null) {
            return null;
        }
        RenderPipeline.RenderFrame out = current.render(frame);
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, out.textureId, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(out.width * out.height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, out.width, out.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        Bitmap bitmap = Bitmap.createBitmap(out.width, out.height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(zoomMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = scrollEnabled ? 1 : 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (zoomEnabled && event.getPointerCount() == 2) {
                    oldDistance = spacing(event);
                    if (oldDistance > 10f) {
                        savedMatrix.set(zoomMatrix);
                        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        touchMode = 2;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix target = new Matrix(savedMatrix);
                if (touchMode == 1 && zoomEnabled) {
                    target.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2 && event.getPointerCount() >= 2) {
                    float scale = spacing(event) / oldDistance;
                    float[] values = new float[9];
                    savedMatrix.getValues(values);
                    float total = values[Matrix.MSCALE_X] * scale;
                    if (total > MAX_SCALE) {
                        scale = MAX_SCALE / values[Matrix.MSCALE_X];
                    }
                    target.postScale(scale, scale, midPoint.x, midPoint.y);
                } else {
                    break;
                }
                applyChange(target);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                restoreMinimumScale();
                break;
            default:
                break;
        }
        lastEvent = MotionEvent.obtain(event);
        return true;
    }

    // Moves the zoom to target, telling listeners the difference
    private void applyChange(Matrix target) {
        Matrix inverse = new Matrix();
        zoomMatrix.invert(inverse);
        Matrix delta = new Matrix(inverse);
        delta.postConcat(target);
        applyMatrix(delta);
    }

    // A photo zoomed out below its fit goes back to the fit
    private void restoreMinimumScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        if (values[Matrix.MSCALE_X] < 1f) {
            Matrix inverse = new Matrix();
            zoomMatrix.invert(inverse);
            applyMatrix(inverse);
        }
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GlShaderUtils.loadProgram(VERTEX, FRAGMENT);
        vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Frame textures keep the image's first row at t 0, which goes to the top of the view.
        texCoordBuffer.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}).position(0);
        surfaceReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (retiredFilter != null) {
            retiredFilter.destroy();
            retiredFilter = null;
        }
        GLES20.glClearColor(((backgroundColor >> 16) & 0xff) / 255f, ((backgroundColor >> 8) & 0xff) / 255f,
                (backgroundColor & 0xff) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (source == null) {
            return;
        }
        RenderPipeline.RenderFrame frame = source.nextFrame();
        if (frame == null) {
            return;
        }
        if (filter != null && !filterDisabled) {
            frame = filter.render(frame);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        RectF rect = getImageRect(null);
        float w = getWidth();
        float h = getHeight();
        float left = rect.left / w * 2 - 1;
        float right = rect.right / w * 2 - 1;
        float top = 1 - rect.top / h * 2;
        float bottom = 1 - rect.bottom / h * 2;
        vertexBuffer.clear();
        vertexBuffer.put(new float[]{left, bottom, right, bottom, left, top, right, top}).position(0);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}
