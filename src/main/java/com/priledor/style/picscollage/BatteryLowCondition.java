/*
 * Gates and opens the low-battery tip. It shows only when the tip is not dismissed, its params
 * carry exactly three Runnables, and the count has reached 3. show rechecks validity and dismisses
 * the current tip instead when params fail.
 */
package com.priledor.style.picscollage;

public final class BatteryLowCondition implements TipHandler
{
    @Override
    public TipManager.TipType getType() {
        return TipManager.TipType.BATTERY_LOW;
    }

    @Override
    public TipManager.ShowState getShowState(final TipManager.TipParams params) {
        // Example: a valid, undismissed tip with count 2 stays hidden; at count 3 it shows.
        if (params.isDismissed() || !this.isValid(params) || params.count < 3) {
            return TipManager.ShowState.NOT_SHOW;
        }
        return TipManager.ShowState.SHOW;
    }

    @Override
    public void show(final TipManager.TipParams params) {
        if (this.isValid(params)) {
            // args[0] becomes the confirm action; args[1] and args[2] are passed on as the
            // dialog's show and dismiss callbacks.
            new BatteryLowDialog(params.context, (Runnable)params.args[0], (Runnable)params.args[1], (Runnable)params.args[2]);
        }
        else {
            TipManager.getInstance().dismissCurrent();
        }
    }

    @Override
    public void release() {
        BatteryLowDialog.dismiss();
    }

    @Override
    public boolean isValid(final TipManager.TipParams params) {
        return params.type == TipManager.TipType.BATTERY_LOW && params.args != null && params.args.length == 3 && params.args[0] instanceof Runnable && params.args[1] instanceof Runnable && params.args[2] instanceof Runnable;
    }
}
