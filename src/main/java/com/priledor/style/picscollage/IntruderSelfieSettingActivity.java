/*
 * Settings screen for intruder selfies. A switch reads and writes the enabled flag in
 * AppLockProvider. A row opens a dialog for picking the trigger count, and a description line
 * shows the count. The dialog edits selectedTimes, which its list adapter reads to decide which
 * box to check. The count is only written back to AppLockProvider when OK is pressed, after which
 * the description is rebuilt from the stored value.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBar;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IntruderSelfieSettingActivity extends LockCheckActivity {

    private SwitchCompat intruderSwitch;
    private TextView timesDescText;
    /**
     * Working choice for the open dialog. It is reset from the stored count each time the dialog
     * opens, so a choice left by a cancelled dialog is discarded.
     */
    private int selectedTimes;
    /**
     * The only counts offered. A list position maps to a value by index, so position 2 means 3.
     */
    private final int[] timeChoices = new int[]{1, 2, 3, 4, 5};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_intruder_selfie_setting);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(AppResources3.StringRes.intruder_setting));
        toolbar.setNavigationIcon(AppResources3.DrawableRes.svg_back);

        intruderSwitch = (SwitchCompat) findViewById(AppResources3.ViewIds.item_switch);

        // The switch is set from the stored flag before the listener is attached, so this initial
        // setChecked does not write the setting back.
        if (AppLockProvider.isIntruderSelfieEnabled()) {
            intruderSwitch.setChecked(true);
        } else {
            intruderSwitch.setChecked(false);
        }
        intruderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle is stored at once; there is no confirm step.
                AppLockProvider.setIntruderSelfieEnabled(isChecked);
            }
        });

        RelativeLayout timesSettingLayout = (RelativeLayout) findViewById(AppResources3.ViewIds.selfie_times_setting_body);
        timesSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = View.inflate(IntruderSelfieSettingActivity.this, AppResources3.LayoutRes.dialog_fragment_intruder_times_choice, null);
                selectedTimes = AppLockProvider.getIntruderSelfieTriggerCount();
                final ListView listView = (ListView) contentView.findViewById(AppResources3.ViewIds.dialog_fragment_intruder_times_choice_list_view);

                final IntruderSelfieSettingActivity.TimesChoiceAdapter adapter = new IntruderSelfieSettingActivity.TimesChoiceAdapter();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Only the working choice changes here. Redrawing the list moves the check
                        // mark to the tapped row.
                        selectedTimes = timeChoices[position];
                        adapter.notifyDataSetChanged();
                    }
                });

                final AlertDialog dialog = new AlertDialog.Builder(IntruderSelfieSettingActivity.this)
                        .setView(contentView).create();
                contentView.findViewById(AppResources3.ViewIds.dialog_fragment_intruder_times_choice_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the choice and then rebuilds the description from the stored
                        // value.
                        AppLockProvider.setIntruderSelfieTriggerCount(selectedTimes);
                        dialog.dismiss();
                        updateTimesDescription();
                    }
                });
                contentView.findViewById(AppResources3.ViewIds.dialog_fragment_intruder_times_choice_cancel)
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog without saving, so the stored count stays as it was.
                        dialog.dismiss();
                    }
                });
                DialogUtils.show(dialog);
            }
        });

        timesDescText = (TextView) findViewById(AppResources3.ViewIds.selfie_times_setting_desc);
        updateTimesDescription();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the singular string for exactly 1 and the plural string otherwise. Both strings
     * receive the count as their format argument, so 3 uses the plural string with 3.
     */
    private void updateTimesDescription() {
        int times = AppLockProvider.getIntruderSelfieTriggerCount();
        String desc;
        if (times == 1) {
            desc = getString(AppResources3.StringRes.intruder_time_setting_desc, times);
        } else {
            desc = getString(AppResources3.StringRes.intruder_times_setting_desc, times);
        }
        timesDescText.setText(desc);
    }

    /**
     * Renders one checkbox row per entry in timeChoices.
     */
    final class TimesChoiceAdapter extends BaseAdapter {
        private TimesChoiceAdapter() {
        }

        @Override
        public int getCount() {
            return timeChoices.length;
        }

        @Override
        public Object getItem(int position) {
            return timeChoices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            IntruderSelfieSettingActivity.TimesChoiceAdapter.ViewHolder holder;
            if (view == null) {
                view = View.inflate(AppContext.getContext(), AppResources3.LayoutRes.item_times_setting_check_box, null);
                holder = new ViewHolder();
                holder.checkbox = (CheckBox) view.findViewById(AppResources3.ViewIds.checkbox);
                holder.choiceText = (TextView) view.findViewById(AppResources3.ViewIds.choice_text);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Exactly one row is checked when selectedTimes is one of 1 to 5. A stored count
            // outside that range leaves every box unchecked.
            if (timeChoices[position] == selectedTimes) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            String text;
            // Uses the same singular and plural rule as updateTimesDescription, so each row reads
            // like the description it would produce.
            if (timeChoices[position] == 1) {
                text = getString(AppResources3.StringRes.intruder_time_setting_desc, timeChoices[position]);
            } else {
                text = getString(AppResources3.StringRes.intruder_times_setting_desc, timeChoices[position]);
            }

            holder.choiceText.setText(text);
            return view;
        }

        final class ViewHolder {
            CheckBox checkbox;
            TextView choiceText;
        }
    }
}
