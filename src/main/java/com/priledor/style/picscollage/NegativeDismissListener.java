/*
 * Dialog click listener that only dismisses its dialog; FindPasswordActivity uses it for the
 * negative button of the network-error dialog.
 */
package com.priledor.style.picscollage;

import android.content.DialogInterface;

final class NegativeDismissListener implements DialogInterface.OnClickListener
{
    final FindPasswordActivity activity;

    NegativeDismissListener(FindPasswordActivity findpasswordactivity)
    {
        activity = findpasswordactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
