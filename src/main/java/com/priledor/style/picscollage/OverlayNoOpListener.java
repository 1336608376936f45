/*
 * Swallows taps on the area around the close button until setupCloseButton installs the real
 * handler.
 */
package com.priledor.style.picscollage;

import android.view.View;

final class OverlayNoOpListener implements View.OnClickListener {
	final CloseButtonController controller;

	OverlayNoOpListener(CloseButtonController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View view) {
	}
}
