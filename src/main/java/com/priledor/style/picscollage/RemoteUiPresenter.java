/*
 * Task handle around a RemoteUiLoader that reports to a UiListener: onError calls onReady, and
 * onDetach passes the local path to onPathReady.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class RemoteUiPresenter extends TaskHandle {
    UiListener listener;

    public interface UiListener {
        void onPathReady(String str);

        void onReady();
    }

    public final String getUrl() {
        return ((RemoteUiLoader) this.task).url;
    }

    @Override
    public final boolean isSameAs(TaskHandle taskHandle) {
        // Two handles match only when both url and localPath are equal, two nulls counting as
        // equal; the cast assumes the other handle is also a RemoteUiPresenter.
        return TextUtils.equals(((RemoteUiLoader) this.task).localPath, ((RemoteUiLoader) ((RemoteUiPresenter) taskHandle).task).localPath) && TextUtils.equals(((RemoteUiLoader) this.task).url, ((RemoteUiLoader) ((RemoteUiPresenter) taskHandle).task).url);
    }

    @Override
    public final void onError(AdError2 errorResult) {
        super.onError(errorResult);
        if (this.listener != null) {
            this.listener.onReady();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.listener != null) {
            this.listener.onPathReady(((RemoteUiLoader) this.task).localPath);
        }
    }

    public RemoteUiPresenter(String str, String str2) {
        super(new RemoteUiLoader(str, str2));
    }
}
