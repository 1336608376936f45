package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The intruder selfie guide, opened once the app is unlocked while a new intruder photo waits: it
 * asks after how many wrong tries the selfie is taken. OK saves the choice and ends the guide;
 * Cancel only closes the choice, which the guide's button opens again.
 * (No anonymous classes here: ChoiceItemClickListener, OkClickListener and CancelClickListener are
 * the listeners below.)
 */
public class AppLockGuideActivity extends BaseAppLockActivity {

    /** The trigger counts offered, in list order; item clicks index this array. */
    final int[] choices = new int[]{1, 2, 3, 4, 5};
    int selectedValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_guide);
        int times = AppLockProvider.getIntruderSelfieTriggerCount();
        ((TextView) findViewById(R.id.selfie_times_setting_desc)).setText(getTimesText(times));
        findViewById(R.id.intruder_setting_enter).setOnClickListener(v -> showChoiceDialog());
        showChoiceDialog();
    }

    /** The choice starts from the stored count; taps only move the check until OK. */
    private void showChoiceDialog() {
        View contentView = View.inflate(this, R.layout.dialog_fragment_intruder_times_choice, null);
        selectedValue = AppLockProvider.getIntruderSelfieTriggerCount();
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_fragment_intruder_times_choice_list_view);
        ChoiceAdapter adapter = new ChoiceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ChoiceItemClickListener(this, adapter));

        AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        contentView.findViewById(R.id.dialog_fragment_intruder_times_choice_ok).setOnClickListener(new OkClickListener(this, dialog));
        contentView.findViewById(R.id.dialog_fragment_intruder_times_choice_cancel).setOnClickListener(new CancelClickListener(this, dialog));
        DialogUtils.show(dialog);
    }

    final void finishGuide() {
        finish();
    }

    String getTimesText(int times) {
        return getString(times == 1 ? R.string.intruder_time_setting_desc : R.string.intruder_times_setting_desc, times);
    }

    final class ChoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return choices.length;
        }

        @Override
        public Object getItem(int i) {
            return choices[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(AppLockGuideActivity.this, R.layout.item_times_setting_check_box, null);
            }
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(choices[i] == selectedValue);
            ((TextView) view.findViewById(R.id.choice_text)).setText(getTimesText(choices[i]));
            return view;
        }
    }

    private static final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
        final AppLockGuideActivity guideActivity;
        final AppLockGuideActivity.ChoiceAdapter adapter;

        ChoiceItemClickListener(AppLockGuideActivity guideActivity, AppLockGuideActivity.ChoiceAdapter adapter) {
            this.guideActivity = guideActivity;
            this.adapter = adapter;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            guideActivity.selectedValue = guideActivity.choices[position];
            adapter.notifyDataSetChanged();
        }
    }

    private static final class OkClickListener implements View.OnClickListener {
        final AppLockGuideActivity guideActivity;
        final AlertDialog dialog;

        OkClickListener(AppLockGuideActivity guideActivity, AlertDialog dialog) {
            this.guideActivity = guideActivity;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            // Saves the chosen intruder trigger count, closes the dialog and then ends the guide.
            AppLockProvider.setIntruderSelfieTriggerCount(guideActivity.selectedValue);
            dialog.dismiss();
            guideActivity.finishGuide();
        }
    }

    private static final class CancelClickListener implements View.OnClickListener {
        final AppLockGuideActivity guideActivity;
        final AlertDialog dialog;

        CancelClickListener(AppLockGuideActivity guideActivity, AlertDialog dialog) {
            this.guideActivity = guideActivity;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            // Cancel only closes the dialog. Nothing is saved and the guide is not finished.
            this.dialog.dismiss();
        }
    }
}
