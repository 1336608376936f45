/*
 * Runs once the captured photo is frozen: it optionally stamps the chosen watermark onto the
 * frozen bitmap, logs the save, opens SavePhotoActivity with the result, and one second later
 * clears the freeze preview.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.text.TextUtils;

final class AbstractCameraFragment$10 implements Runnable {
	final AbstractCameraFragment fragment;

	AbstractCameraFragment$10(final AbstractCameraFragment abstractCameraFragment) {
		this.fragment = abstractCameraFragment;
	}

	@Override
	public final void run() {
		// Without a frozen bitmap nothing is logged or launched.
		if (this.fragment.frozenBitmap == null) {
			return;
		} else {
			Bitmap frozenBitmap;
			// A watermark is applied only when a name is selected and it is not "water_mark_none";
			// otherwise the unmodified frozen bitmap is passed on.
			if (!TextUtils.isEmpty(this.fragment.selectedWatermark)
					&& !TextUtils.equals(this.fragment.selectedWatermark, "water_mark_none")) {

				frozenBitmap = WaterMarkUtils.applyWaterMark(this.fragment.frozenBitmap,
						WaterMarkUtils.loadWaterMarkBitmap(this.fragment.selectedWatermark));

				WaterMarkUtils.saveWaterMarkName(this.fragment.selectedWatermark);
			} else {
				frozenBitmap = this.fragment.frozenBitmap;
			}
						
			EventTracker.logTopicEvent("topic-6xv56yym3", "photo_saved");
			Analytics.logEvent("camera_photo_freeze_saved", "watermark_name",
					this.fragment.selectedWatermark);

			SavePhotoActivity.launch(this.fragment.getActivity(), this.fragment.freezeImageView,
					frozenBitmap, true, "", "express_ad_photo_save");

			// The reset is posted on the fragment's UI handler 1000 ms after the launch.
			this.fragment.uiHandler.postDelayed(() -> resetFreezePreview(), 1000L);
			return;
		}
	}

	private void resetFreezePreview() {
		this.fragment.showFreezePreview(null);
	}
}
