/*
 * Dialog click listener that only dismisses its dialog; FindPasswordActivity uses it for the OK
 * button of the network-error dialog.
 */
package com.priledor.style.picscollage;

import android.content.DialogInterface;

final class PositiveDismissListener implements DialogInterface.OnClickListener
{
    final FindPasswordActivity activity;

    PositiveDismissListener(FindPasswordActivity findpasswordactivity)
    {
        activity = findpasswordactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
