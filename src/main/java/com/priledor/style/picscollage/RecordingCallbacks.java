package com.priledor.style.picscollage;

/**
 * What a video recorder tells while it records: started, stopped, and whether the file came out.
 * The camera module hands a StateListener, which the preview wraps as these callbacks.
 */
public interface RecordingCallbacks {

    /** The camera module's side: what happened to the recording. */
    interface StateListener {
        void onRecordingFinished();

        void onRecordingFailed();

        void onRecorderStarted(RecordingCallbacks callbacks);

        void onRecorderStopped(RecordingCallbacks callbacks);
    }

    void onStarted();

    void onStopped();

    /** The file is written. */
    void onFinished();

    /** No file came out. */
    void onFailed();
}
