/*
 * Consumes taps on the close button during the countdown, until setupCloseButton installs the real
 * handler.
 */
package com.priledor.style.picscollage;

import android.view.View;

final class CloseButtonNoOpListener implements View.OnClickListener {
	final CloseButtonController controller;

	CloseButtonNoOpListener(CloseButtonController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View view) {
	}
}
