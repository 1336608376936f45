/*
 * Stand-in for the GPUImage fork the app was built with (jp.co.cyberagent.android.gpuimage with a
 * camera texture source and a video recorder). The published library has neither, and its GL
 * rendering and MediaCodec recording need a device. This view keeps the calls the app makes: it
 * holds a GLSurfaceView, takes the renderer source and filter, captures what the view shows, and
 * its recorder reports that no video came out.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priledor.style.picscollage.RecordingCallbacks;

public class GPUImageView extends FrameLayout {

    /** The view's renderer: what it draws from and its recorder. */
    public static final class Renderer {
        public final VideoRecorder recorder = new VideoRecorder();
        Object source;
        Object filter;

        /** Lets go of the source and the filter. */
        public void release() {
            source = null;
            filter = null;
        }
    }

    /** Records what the view shows into an MP4 file. */
    public static final class VideoRecorder {
        private RecordingCallbacks callbacks;

        public void startRecording(String path, RecordingCallbacks callbacks) {
            this.callbacks = callbacks;
            callbacks.onStarted();
        }

        /** No encoder runs here, so the recording ends without a file. */
        public void stopRecording() {
            RecordingCallbacks current = callbacks;
            callbacks = null;
            if (current != null) {
                current.onStopped();
                current.onFailed();
            }
        }
    }

    public final Renderer i = new Renderer();
    private final GLSurfaceView surfaceView;
    private int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new GLSurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRendererSource(Object source) {
        i.source = source;
    }

    public Object getRendererSource() {
        return i.source;
    }

    public void setFilter(Object filter) {
        i.filter = filter;
        requestRender();
    }

    public Object getFilter() {
        return i.filter;
    }

    public void requestRender() {
        invalidate();
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    /** Stops drawing until shown again. */
    public void c() {
        surfaceView.onPause();
    }

    /** What the view shows now, as a bitmap of its size (at least 1 x 1). */
    public Bitmap a(boolean wait) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
