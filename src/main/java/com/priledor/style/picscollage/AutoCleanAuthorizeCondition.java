/*
 * Tip condition for the auto-clean authorization prompt, always asking focus display and showing
 * or dismissing its dialog.
 */
package com.priledor.style.picscollage;

public final class AutoCleanAuthorizeCondition extends BaseTipCondition
{
    @Override
    public TipManager.TipType getType() {
        return TipManager.TipType.AUTO_CLEAN_AUTHORIZE;
    }

    @Override
    public TipManager.ShowState getShowState(final TipManager.TipParams params) {
        return TipManager.ShowState.FOCUS_SHOW;
    }

    @Override
    public void release() {
        AutoCleanAuthorizeDialog.dismiss();
    }

    @Override
    public void show(final TipManager.TipParams params) {
        // args[0] must be an Integer, since the Object is unboxed to int; with no validity check,
        // null or empty args throw.
        AutoCleanAuthorizeDialog.show(params.context, (int)params.args[0]);
    }
}
