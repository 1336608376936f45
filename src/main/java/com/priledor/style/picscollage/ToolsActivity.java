/*
 * Shows a tools screen: onCreate hosts a ToolsFragment, whose entries each get a tinted vector
 * icon and a click handler. Each click starts a BoostLauncher flow tagged with its source, and
 * some clicks also report the click. The mirror entry appears only when the remote flag
 * "toggle_notification_camera_place_icon_type" is false. Home goes back through onBackPressed.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public class ToolsActivity extends DelegatePreferenceActivity {
	public static final class ToolsFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Every key looked up below must exist in this XML, except "mirror", which is removed
			// when not used. The lookups are not null-checked.
			addPreferencesFromResource(R.xml.e);

			Preference boostPref = findPreference("boost");
			// VectorDrawableCompat.create can return null; tintIcon skips a null drawable, and
			// setIcon then receives null.
			VectorDrawableCompat drawableBoost = VectorDrawableCompat.create(getResources(), R.drawable.ih, null);
			tintIcon(drawableBoost, ContextCompat.getColor(getActivity(), R.color.fy));
			boostPref.setIcon(drawableBoost);
			boostPref.setOnPreferenceClickListener(pref -> onBoostClicked(pref));

			Preference batteryPref = findPreference("battery");
			VectorDrawableCompat batteryDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ig, null);
			tintIcon(batteryDrawable, ContextCompat.getColor(getActivity(), R.color.fw));
			batteryPref.setIcon(batteryDrawable);
			// The click listener is set on a second lookup of the same key, which returns the same
			// preference as batteryPref.
			findPreference("battery").setOnPreferenceClickListener(
					preference -> onBatteryClicked(preference));

			final Preference cpuCoolerPref = findPreference("cpu_cooler");
			VectorDrawableCompat cpuCoolerDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ii, null);
			tintIcon(cpuCoolerDrawable, ContextCompat.getColor(getActivity(), R.color.g0));
			cpuCoolerPref.setIcon(cpuCoolerDrawable);
			findPreference("cpu_cooler").setOnPreferenceClickListener(
					preference -> onCpuCoolerClicked(preference));

			// Defaults to true when the remote value is missing, which removes the mirror entry
			// from the "tools" group.
			boolean useNewKey = RemoteConfig.getBoolean("Toggle",
					"toggle_notification_camera_place_icon_type", true);
			if (!useNewKey) {
				Preference mirrorPref = findPreference("mirror");
				VectorDrawableCompat mirrorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ik, null);
				tintIcon(mirrorDrawable, ContextCompat.getColor(getActivity(), R.color.g2));
				mirrorPref.setIcon(mirrorDrawable);
				findPreference("mirror").setOnPreferenceClickListener(
						preference -> onMirrorClicked(preference));
			} else {
				PreferenceGroup group = (PreferenceGroup) findPreference("tools");
				group.removePreference(findPreference("mirror"));
			}

			Preference appLockerPref = findPreference("app_locker");
			VectorDrawableCompat lockerDrawable = VectorDrawableCompat.create(getResources(), R.drawable.if_rr1, null);
			tintIcon(lockerDrawable, ContextCompat.getColor(getActivity(), R.color.fv));
			appLockerPref.setIcon(lockerDrawable);
			appLockerPref.setOnPreferenceClickListener(
					pref -> onAppLockerClicked(pref));

			// This entry's key comes from a string resource rather than a literal, unlike the
			// others.
			Preference donePref = findPreference(getString(R.string.ajn));
			VectorDrawableCompat doneDrawable = VectorDrawableCompat.create(getResources(), R.drawable.il, null);
			tintIcon(doneDrawable, ContextCompat.getColor(getActivity(), R.color.g3));
			donePref.setIcon(doneDrawable);
			donePref.setOnPreferenceClickListener(
					pref -> onDoneClicked(pref));
		}

		/**
		 * Runs after the list view exists, so the list's divider can be replaced with a
		 * transparent color and zero height here.
		 */
		@Override
		public final void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			((ListView) view.findViewById(android.R.id.list)).setDivider(new ColorDrawable(0));
			((ListView) view.findViewById(android.R.id.list)).setDividerHeight(0);
		}

		/**
		 * Launches memory boost with source "Tools", then reports the "boost" toggle click.
		 * Returning true marks the click as handled.
		 */
		private boolean onBoostClicked(Preference preference) {
			BoostLauncher.launchMemoryBoost(getActivity() , "Tools");
			NotificationToggleTracker.reportToggleClicked("boost");
			return true;
		}

		private boolean onBatteryClicked(Preference preference) {
			BoostLauncher.launchBatterySaver(getActivity() , "Tools");
			NotificationToggleTracker.reportToggleClicked("battery");
			return true;
		}

		private boolean onCpuCoolerClicked(Preference preference) {
			BoostLauncher.launchCpuCooler(getActivity() , "Tools");
			NotificationToggleTracker.reportToggleClicked("cpu");
			return true;
		}

		/**
		 * Unlike the other handlers, this one reports its click through RemoteConfig.reportValue
		 * rather than NotificationToggleTracker.
		 */
		private boolean onMirrorClicked(Preference preference) {
			BoostLauncher.openCameraMirror(getActivity(), "Tools");
			RemoteConfig.reportValue("Toggle", "noti_toggle_mirror_clicked");
			return true;
		}

		private boolean onAppLockerClicked(Preference preference) {
			BoostLauncher.launchEntrance(getActivity(), "ENTRANCE_VALUE_TOOLS");
			return true;
		}

		private boolean onDoneClicked(Preference preference) {
			BoostLauncher.launchSecondaryScan(getActivity(), "donePage");
			return true;
		}

		/**
		 * A null drawable is skipped; otherwise the tint is applied through DrawableCompat.
		 */
		private static void tintIcon(Drawable drawable, int color) {
			if (drawable != null) {
				DrawableCompat.setTint(drawable, color);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = super.getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.b1w));
		}
		// The fragment is replaced on every create, including after a restore.
		// commitAllowingStateLoss does not throw if the state was already saved.
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new ToolsFragment()).commitAllowingStateLoss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home behaves like the back key, closing this activity.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
