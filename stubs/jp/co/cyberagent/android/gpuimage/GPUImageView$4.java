/*
 * Stand-in for the GPUImage fork's recording callback (see GPUImageView): passes what the recorder
 * tells on to the camera module's listener.
 */
package jp.co.cyberagent.android.gpuimage;

import com.priledor.style.picscollage.RecordingCallbacks;

public class GPUImageView$4 implements RecordingCallbacks {

    private final GPUImageView view;
    private final RecordingCallbacks.StateListener listener;

    public GPUImageView$4(GPUImageView view, RecordingCallbacks.StateListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onStarted() {
        listener.onRecorderStarted(this);
    }

    @Override
    public void onStopped() {
        listener.onRecorderStopped(this);
    }

    @Override
    public void onFinished() {
        listener.onRecordingFinished();
        view.requestRender();
    }

    @Override
    public void onFailed() {
        listener.onRecordingFailed();
    }
}
