/*
 * Shows and dismisses dialogs without letting exceptions escape. Both skip the call when the
 * dialog's context is an Activity that is finishing. If the context is not itself an Activity,
 * that check does not apply.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class DialogManager {

	public static boolean show(Dialog dialog) {

		Context context = dialog.getContext();
		if (context instanceof Activity && ((Activity) context).isFinishing()) return false;

		try {
			dialog.show();
			// true means show() returned without throwing. Any exception from it gives false.
			return true;
		}
		catch (Exception exception) {

		}
		return false;

	}

	public static void dismiss(Dialog dialog) {

		Context context = dialog.getContext();
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;

		// Only a showing dialog is dismissed, and any exception from dismiss is swallowed.
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			}
			catch (Exception exception) {

			}
		}

	}

}
