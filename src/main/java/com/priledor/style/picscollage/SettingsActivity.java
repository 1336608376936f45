/*
 * Hosts the app's settings screens. onCreate shows a SettingsFragment, whose "more settings" entry
 * swaps in a MoreSettingsFragment tagged "more" and added to the back stack. Each switch appears
 * only when its feature check passes, and its change listener writes the new value straight to the
 * matching settings helper. isAllFeaturesHidden repeats those checks so the entry to the second
 * screen is dropped when every switch would be hidden. Storage-permission answers come back
 * through onRequestPermissionsResult and onActivityResult into StoragePermissionHelper, which
 * finds the "more" fragment by tag to clear the screen-capture switch. backPressed is set by
 * onBackPressed, cleared on a fresh back key press, and passed to SessionUtils in onStop.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridazo.test.module.setting.SettingProvider;

import java.util.List;

/**
 * Extends DelegatePreferenceActivity, whose getDelegate() supplies the support action bar that
 * setActionBarTitle and both fragments use for titles.
 */
public final class SettingsActivity extends DelegatePreferenceActivity {

	/**
	 * Second-level screen opened only by SettingsFragment.openMoreSettings under the tag "more".
	 * Activity and helper code look it up by that tag, so the tag must stay the same in all three
	 * places.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static final class MoreSettingsFragment extends PreferenceFragment {

		/**
		 * Uses the same key lookup as the screen-capture switch in onCreate. The null check covers
		 * the case where onCreate removed that switch because the feature is not allowed. It only
		 * changes what the switch shows and does not call ScreenCaptureSettings.
		 */
		public void uncheckStoragePreference() {
			SwitchPreference pref = (SwitchPreference) findPreference(getString(R.string.auz));
			if (pref != null) {
				pref.setChecked(false);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.d);
			// Enabling the options menu is what lets onOptionsItemSelected below receive the home
			// button.
			setHasOptionsMenu(true);
			// Locker state 0 removes the locker entry entirely. State 1 shows the switch unchecked
			// and 2 shows it checked. Any other value leaves the switch with whatever state was
			// inflated from the XML.
			if (LockerSettings.getLockerState() == 0) {
				getPreferenceScreen().removePreference(findPreference("Locker"));
			} else {
				//Add Locker Preference
				SwitchPreference lockerPreference = (SwitchPreference) findPreference(getString(R.string.a_c));
				switch (LockerSettings.getLockerState()) {
				case 1:
					lockerPreference.setChecked(false);
					break;
				case 2:
					lockerPreference.setChecked(true);
					break;
				default:
					break;
				}

				// Turning the locker off also calls onLockerDisabled after setEnabled(false).
				// Returning true lets the switch keep the new value.
				lockerPreference.setOnPreferenceChangeListener((preference, newValue) -> {
					Boolean val = (Boolean) newValue;
					if (val) {
						LockerSettings.setEnabled(true);
					} else {
						LockerSettings.setEnabled(false);
						LockerSettings.onLockerDisabled();
					}
					return true;
				});
			}

			//Add Boost Notification Preference
			SwitchPreference switchPreference = (SwitchPreference) findPreference(getResources().getString(R.string.j4));
			// The checked state is set before the visibility check, so it is applied even to a
			// switch that is then removed.
			switchPreference.setChecked(FeatureStateManager.getInstance().isEnabled("BoostNotification"));
			if (!FeatureStateManager.getInstance().shouldShowSetting("BoostNotification")) {
				getPreferenceScreen().removePreference(switchPreference);
			} else {
				SwitchPreference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
					boolean isChecked = (boolean) newValue;
					if (isChecked) {
						Analytics.logEvent("phoneboost_enabled");
					} else {
						Analytics.logEvent("phoneboost_disabled");
					}
					// Logs the event first, then stores the choice under the "DefaultEnable" state
					// name.
					FeatureStateManager.getInstance().setState("BoostNotification", "DefaultEnable", isChecked);
					return true;
				};
				switchPreference.setOnPreferenceChangeListener(changeListener);
			}

			//Add Showcase Settings Preference
			SwitchPreference showcaseSettingsPref = (SwitchPreference) findPreference(getResources().getString(R.string.ajl));
			if (ShowcaseSettings.getInstance().isSettingHidden()) {
				getPreferenceScreen().removePreference(showcaseSettingsPref);
			} else {
				SwitchPreference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
					boolean isChecked = (boolean) newValue;
					ShowcaseSettings.getInstance().setEnabled(isChecked);
					return true;
				};
				showcaseSettingsPref.setOnPreferenceChangeListener(changeListener);
			}

			//Add ScreenCapture Settings Preference
			SwitchPreference screenCapturePref = (SwitchPreference) findPreference(getResources().getString(R.string.auz));
			if (!ScreenCaptureSettings.isFeatureAllowed()) {
				getPreferenceScreen().removePreference(screenCapturePref);
			} else {
				// Shows checked only when the storage permission is held and capture is enabled. A
				// revoked permission therefore shows as off even if the setting is still on.
				screenCapturePref.setChecked(PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
						ScreenCaptureSettings.isScreenCaptureEnabled());
				SwitchPreference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
					// Without the permission, the new value is not stored here. The request goes
					// through StoragePermissionHelper, which enables capture through
					// applyStoragePermissionGranted on grant, or clears this switch through
					// uncheckStoragePreference on denial. The listener still returns true, so the
					// switch flips immediately.
					if (!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						PermissionStats.recordPermissionShown(2, "settings");
						AlbumManager.getInstance().startLoading();
						StoragePermissionHelper.requestStoragePermission(
								(SettingsActivity) getActivity());
					} else {
						boolean settingCheck = (boolean) newValue;
						ToastUtil.showToast("ss changed");
						ScreenCaptureSettings.setScreenCaptureEnabled(settingCheck);
					}
					return true;
				};
				screenCapturePref.setOnPreferenceChangeListener(changeListener);
			}

			//Add GDPR Settings Preference
			SwitchPreference gdprPref = (SwitchPreference) findPreference(getResources().getString(R.string.a15));
			if (!GdprManager.isGdprUser()) {
				getPreferenceScreen().removePreference(gdprPref);
			} else {
				// Checked only when the consent state is exactly ACCEPTED; any other state shows
				// it off.
				gdprPref.setChecked(GdprManager.getConsentState() ==
						GdprManager.ConsentState.ACCEPTED);
				SwitchPreference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
					// Turning on grants consent at once. Turning off returns false, so the switch
					// stays on while the dialog is up. Only the positive button revokes consent
					// and unchecks the switch by hand; the negative button leaves everything on.
					if ((boolean) newValue) {
						GdprManager.setGranted(true);
					} else {
						Analytics.logEvent("settings_GDPR_close");
						new AlertDialog.Builder(getActivity()).setTitle(R.string.a16).setMessage(R.string.a11).setPositiveButton(R.string.a17, (di, i) -> {
							Analytics.logEvent("settings_GDPR_turn_off");
							GdprManager.setGranted(false);
							gdprPref.setChecked(false);
						}).setNegativeButton(R.string.a13, null).show();
						return false;
					}
					return true;
				};
				gdprPref.setOnPreferenceChangeListener(changeListener);
			}

			((SettingsActivity) getActivity()).setActionBarTitle(getString(R.string.aur));

			//Add Default "Assistive Key" Preference
			SwitchPreference assistiveKeyPreference = (SwitchPreference)
					findPreference(getResources().getString(R.string.ajm));
			// Same topic and variable as in isAllFeaturesHidden. The default "0" (no variation)
			// removes the switch.
			String guideType = AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_guide_type", "0");
			if (TextUtils.equals(guideType, "0")) {
				getPreferenceScreen().removePreference(assistiveKeyPreference);
			} else {

				assistiveKeyPreference.setChecked(AssistiveKeySettings.getUserSetValue());
				assistiveKeyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean newBoolean = (Boolean) newValue;
						// The user's choice is saved before any permission check, so enabling is
						// recorded even if the overlay permission is never granted.
						AssistiveKeySettings.setAssistiveEnabled(newBoolean);
						if (newBoolean) {
							Activity activity = getActivity();

							// Ask for the overlay permission when it is missing
							if (!OverlayPermission.canDrawOverlays()) {
								Intent intent = new Intent(
										Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
								activity.startActivityForResult(intent, 102);
							}

							AssistiveKeyManager.getInstance().attach();
						} else {
							// The stored show count, default 0, is passed through
							// AssistiveKeyMenu.roundUpToMultiple with 50 before it is logged.
							Analytics.logEvent("AssistiveKey_turnoff",
									"from", "settings",
									"count", String.valueOf(
											AssistiveKeyMenu.roundUpToMultiple(SettingsStore.getInstance().getInt("spkey_assistive_showed_count", 0),
											50L)));

							AssistiveKeyManager.getInstance().detach();
							EventTracker.logTopicEvent("topic-1539150051383-735",
									"assistivekey_close_settings_click");
						}
						return true;
					}
				});
			}

			// add toggle settings preference
			SwitchPreference toggleSettingsPreference = (SwitchPreference)
					findPreference("toggle");
			// The toggle is removed from the screen found by the key "preferenceScreen", not from
			// getPreferenceScreen().
			if (!SettingProvider.isNotificationToggleDefaultEnabled()) {
				((PreferenceScreen) findPreference("preferenceScreen"))
						.removePreference(toggleSettingsPreference);
			} else {
				toggleSettingsPreference.setChecked(
						SettingProvider.isNotificationToggleOpened2(getActivity()));
				toggleSettingsPreference.setOnPreferenceChangeListener(
						(preference, newValue) -> onSettingsToggleChanged(preference, newValue));
			}

			// Always shown; a click opens ToolsActivity through onToolsClicked.
			findPreference("tools").setOnPreferenceClickListener(
					preference -> onToolsClicked(preference));


			SwitchPreference chargingProtectorPref = (SwitchPreference) findPreference("charging_protector");
			if (!ChargingScreenHelper.isChargingProtectorAvailable()) {
				getPreferenceScreen().removePreference(chargingProtectorPref);
			} else {
				chargingProtectorPref.setChecked(ChargingScreenHelper.isChargingProtectorEnabled());
				chargingProtectorPref.setOnPreferenceChangeListener(
						(preference, newValue)
								-> onChargingReportChanged(preference, newValue));
			}

			SwitchPreference chargingImprover = (SwitchPreference) findPreference("charging_improver");
			if (!ChargingScreenHelper.isChargingImproverAvailable()) {
				getPreferenceScreen().removePreference(chargingImprover);
			} else {
				chargingImprover.setChecked(ChargingScreenHelper.isChargingImproverEnabled());
				chargingImprover.setOnPreferenceChangeListener(
						(preference, newValue)
								-> onChargingImproverChanged(preference, newValue));
			}
		}

		private static boolean onChargingImproverChanged(
				Preference preference, Object newValue) {
			final boolean checkValue = (boolean) newValue;
			ChargingScreenHelper.setChargingImproverEnabled(checkValue, "settings");
			return true;
		}

		/**
		 * Saves the new state with source "settings". The analytics event is logged only when the
		 * switch is turned on.
		 */
		private static boolean onChargingReportChanged(
				Preference preference, Object newValue) {
			final boolean checkValue = (boolean) newValue;
			ChargingScreenHelper.setChargingProtectorEnabled(checkValue, "settings");
			if (checkValue) {
				// only report charging report on
				Analytics.logEvent("charging_report_on");
			}
			return true;
		}

		private boolean onToolsClicked(Preference preference) {
			Intent intent = new Intent(getActivity(), ToolsActivity.class);
			startActivity(intent);
			return true;
		}

		private boolean onSettingsToggleChanged(Preference preference, Object newValue) {
			boolean checked = (boolean) newValue;
			SettingProvider.setNotificationToggleOpened(getActivity(), checked);
			return true;
		}

		/**
		 * Runs when back pops this fragment and SettingsFragment returns, so the main title is
		 * restored here.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			((SettingsActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.auh));
		}

		/**
		 * Home pops the back stack through the activity's onBackPressed, which returns to
		 * SettingsFragment. SettingsFragment instead finishes the activity.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				getActivity().onBackPressed();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Top-level screen that onCreate places in android.R.id.content when there is no saved state.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class SettingsFragment extends PreferenceFragment {
		/**
		 * Kept as a field so onResume can uncheck or remove it each time the screen comes back,
		 * for example after the set-default guide.
		 */
		private SwitchPreference mSetDefaultPreference;               // For set default

		private boolean openMoreSettings(Preference preference) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Replacing content and adding the transaction to the back stack is what lets back or
			// home return to this fragment.
			transaction.replace(android.R.id.content, new MoreSettingsFragment(), "more");
			transaction.addToBackStack(null).commit();
			return true;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.g);

			setHasOptionsMenu(true);
			findPreference(getResources().getString(R.string.aw6)).setOnPreferenceClickListener(
					preference -> onPrivacyPolicyClicked(preference));
			findPreference(getResources().getString(R.string.axo)).setOnPreferenceClickListener(
					preference -> onTermsClicked(preference));

			final PreferenceCategory category = (PreferenceCategory) findPreference(getResources().getString(R.string.aw4));
			// The album category is kept only when AlbumSettings.isChooseAlbumDialogHidden()
			// returns true; otherwise it is removed.
			if (!AlbumSettings.isChooseAlbumDialogHidden()) {
				getPreferenceScreen().removePreference(category);
			} else {
				final ListPreference albumPreference = (ListPreference) findPreference(getResources().getString(R.string.awa));
				albumPreference.setSummary(AlbumSettings.getSavePhotoPath());
				albumPreference.setValue(AlbumSettings.getSavePhotoPath());
				// A click resets the list value to the saved path before the dialog opens.
				// Returning false lets the default click handling go on and show the list.
				albumPreference.setOnPreferenceClickListener(
						preference ->
						onAlbumPreferenceClicked(albumPreference, preference));
				albumPreference.setOnPreferenceChangeListener(
						(preference, newValue) ->
								onAlbumChanged(albumPreference, preference, newValue));
			}

			// Starts checked unless the shutter sound is disabled. If CameraController cannot
			// disable the sound, the switch is removed from the display category.
			SwitchPreference preference = (SwitchPreference) findPreference(getResources().getString(R.string.axd));
			preference.setDefaultValue(true);
			if (!ShutterSoundSettings.isShutterSoundDisabled()) {
				preference.setChecked(true);
			}

			if (CameraController.canDisableShutterSound()) {
				preference.setOnPreferenceChangeListener(
						(pref, newValue) ->
								onShutterSoundChanged(pref, newValue));
			} else {
				PreferenceGroup displayCategory = (PreferenceGroup) findPreference(
						getResources().getString(R.string.atw));
				displayCategory.removePreference(preference);
			}

			final SwitchPreference defaultValuePref =
					(SwitchPreference) findPreference(getResources().getString(R.string.atx));
			// Preview quality 1 maps to checked; onDefaultValueChanged writes 1 for checked and 0
			// otherwise.
			defaultValuePref.setDefaultValue(CameraPreferences.getPreviewQuality() == 1);
			defaultValuePref.setChecked(CameraPreferences.getPreviewQuality() == 1);
			defaultValuePref.setOnPreferenceChangeListener(
					(pref, newValue) -> onDefaultValueChanged(pref, newValue));

			Preference settingsPref = findPreference(getResources().getString(R.string.auy));
			// When every switch on MoreSettingsFragment would be removed, the entry that opens it
			// is removed too.
			if (SettingsActivity.isAllFeaturesHidden()) {
				PreferenceCategory displayCategory = (PreferenceCategory) findPreference(
						getString(R.string.atw));
				displayCategory.removePreference(settingsPref);
			} else {
				settingsPref.setOnPreferenceClickListener(
						pref -> openMoreSettings(pref));
			}

			mSetDefaultPreference = (SwitchPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.axc));
			mSetDefaultPreference.setOnPreferenceChangeListener(
					(pref, newValue) -> onDefaultSwitchChanged(pref, newValue));

			// Both debug categories are always removed.
			PreferenceScreen debugScreen = (PreferenceScreen)findPreference("pref_screen");
			debugScreen.removePreference(
					(PreferenceCategory)findPreference("pref_category_debug"));
			debugScreen.removePreference(
					(PreferenceCategory)findPreference(
							getString(R.string.aub)));
		}

		/**
		 * Ignores value and writes the negation of the current disabled state under the key. For
		 * example, if isShutterSoundDisabled() returns false, true is written.
		 */
		private static boolean onShutterSoundChanged(Preference preference, Object value) {
			final boolean checkValue = !ShutterSoundSettings.isShutterSoundDisabled();
			SettingsStore.getInstance().putBoolean(
					"com.lantavel.colorcam.settings.SettingUtils.SHUTTER_SOUND_DISABLED", checkValue);
			return true;
		}

		private static boolean onDefaultValueChanged(Preference preference, Object newValue) {
			final boolean checkValue = (boolean) newValue;
			if (checkValue) {
				CameraPreferences.setPreviewQuality(1);
			} else {
				CameraPreferences.setPreviewQuality(0);
			}
			return true;
		}

		/**
		 * Turning on logs the event, starts the set-default guide and returns false, so the switch
		 * stays off until onResume checks again. Turning off is accepted as is.
		 */
		private static boolean onDefaultSwitchChanged(Preference preference, Object newValue) {
			boolean isChecked = (boolean) newValue;

			if (isChecked) {
				Analytics.logEvent("settings_set_default_switch_on");
				SetDefaultCameraUtils.startSetDefaultGuide();
				return false;
			}

			return true;
		}

		/**
		 * Runs on every return to the screen. The switch stays, unchecked, only while setting a
		 * default is enabled and the camera is not yet the default. Otherwise it is removed; the
		 * category null check covers an earlier removal or a missing category.
		 */
		@Override
		public void onResume() {
			super.onResume();

			PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(getResources().getString(R.string.atw));
			if (SetDefaultCameraUtils.isSetDefaultEnabled() && !SetDefaultCameraUtils.isCameraDefault()) {
				mSetDefaultPreference.setChecked(false);
			} else if (category != null) {
				category.removePreference(mSetDefaultPreference);
			}
		}

		/**
		 * Home finishes the whole activity, since this is the bottom of the stack.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				getActivity().finish();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * GDPR users get the "GdprPrivacyPolicy" key and others get "PrivacyPolicy". The URL is
		 * read from config with "" as the fallback. Any exception from parsing or starting the
		 * view intent is printed and swallowed, and the click is still reported as handled.
		 */
		private boolean onPrivacyPolicyClicked(Preference preference) {
			String policyKey = GdprManager.isGdprUser()? "GdprPrivacyPolicy":"PrivacyPolicy";
			try{
				String accountManage = ConfigManager.getString("",
						new String[]{"Application", "Policy", policyKey});
				Uri uri = Uri.parse(accountManage);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
			return true;
		}

		private boolean onTermsClicked(Preference preference) {
			try{
				String accountManage = ConfigManager.getString("",
						new String[]{"Application", "Policy", "TermsOfService"});
				Uri uri = Uri.parse(accountManage);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
			return true;
		}

		private static boolean onAlbumPreferenceClicked(ListPreference albumPref, Preference preference) {
			albumPref.setValue(AlbumSettings.getSavePhotoPath());
			return false;
		}

		/**
		 * Saves the path and updates the summary and value itself. Returning false stops the
		 * framework from applying the same value a second time.
		 */
		private static boolean onAlbumChanged(ListPreference albumPref, Preference preference, Object newValue) {
			final String value = (String) newValue;
			albumPref.setSummary(value);
			albumPref.setValue(value);
			AlbumSettings.setSavePhotoPath(value);
			Analytics.logEvent("settings_save_album_clicked", "album", value);
			return false;
		}
	}

	/**
	 * Set by onBackPressed, reset by a fresh back key press in onKeyDown, and handed to
	 * SessionUtils in onStop.
	 */
	protected boolean backPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getResources().getString(R.string.auh));
		// Skipped when restoring, because the FragmentManager re-adds its saved fragments itself;
		// adding again would stack a duplicate SettingsFragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content,
					new SettingsFragment()).commit();
		}
	}

	private void setActionBarTitle(String title) {
		// The null check covers themes that provide no action bar, in which case the title is not
		// set.
		ActionBar actionBar = super.getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(title);
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only these two class names may be loaded by fragment name; MoreSettingsFragment is
		// always added in code.
		return PreferenceFragment.class.getName().equals(fragmentName)
				|| SettingsFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Accepted GET_ACCOUNTS grants are recorded per permission. Request-code handling for
		// storage is then delegated to StoragePermissionHelper, which acts only on code 1.
		for (String permission : permissions) {
			PermissionHelper.checkPermission(this, permission, new PermissionHelper.PermissionCheckCallback() {
				@Override
				public void onAllowed() {
					if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
						PermissionStats.recordPermissionAccepted(4, "settings");
					}
				}

				@Override
				public void onDenied() {

				}
			});
		}
		StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 is the code StoragePermissionHelper passes with its settings dialog.
		super.onActivityResult(requestCode, resultCode, data);

		MoreSettingsFragment fragment =
				(MoreSettingsFragment)getFragmentManager().findFragmentByTag("more");

		// 5: returning from the app's system settings page
		if(requestCode == 5) {
			if (PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ScreenCaptureSettings.setScreenCaptureEnabled(true);
			} else if (fragment != null){
				fragment.uncheckStoragePreference();
			}
		}
	}

	/**
	 * Called from StoragePermissionHelper both when the permission is already held and when it is
	 * newly granted.
	 */
	static void applyStoragePermissionGranted() {
		AlbumManager.getInstance().startLoading();
		PermissionStats.recordPermissionAccepted(2, "settings");
		ScreenCaptureSettings.setScreenCaptureEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SessionUtils.onActivityStart2(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SessionUtils.onActivityStop2(this, backPressed);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Only the first key-down of a press clears the flag; repeats from a held key leave it
			// alone.
			if (event.getRepeatCount() == 0) {
				backPressed = false;
			}
			break;
		}
		default: {
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		backPressed = true;
	}

	@Override
	public boolean onIsMultiPane() {
		// Masks out the size bits and compares them. For example, an xlarge screen gives
		// SCREENLAYOUT_SIZE_XLARGE and returns true, while large or normal screens return false.
		boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
		if (!isLargeScreen) {
			return false;
		}
		return true;
	}

	/**
	 * True only when every visibility check used in MoreSettingsFragment.onCreate would remove its
	 * switch. Any switch added there needs a matching check here, or the entry could open an empty
	 * screen.
	 */
	private static boolean isAllFeaturesHidden() {
		boolean lockerHidden = LockerSettings.getLockerState() == 0;
		boolean boostNotHidden = !FeatureStateManager.getInstance().shouldShowSetting("BoostNotification");
		boolean showcaseSettingsHidden = ShowcaseSettings.getInstance().isSettingHidden();
		boolean screenCaptureHidden = !ScreenCaptureSettings.isFeatureAllowed();
		boolean gdprHidden = !GdprManager.isGdprUser();
		boolean whitedotHidden = TextUtils.equals(AutopilotFacade.getStringVariation(
				"topic-1539150051383-735", "whitedot_guide_type", "0"), "0");
		boolean settingsToggleHidden = !SettingProvider.isNotificationToggleDefaultEnabled();
		boolean chargingImproverHidden = !ChargingScreenHelper.isChargingImproverAvailable();
		boolean chargingProtectorHidden = !ChargingScreenHelper.isChargingProtectorAvailable();

		return lockerHidden && boostNotHidden && showcaseSettingsHidden && screenCaptureHidden
				&& gdprHidden && whitedotHidden && settingsToggleHidden && chargingImproverHidden
				&& chargingProtectorHidden;
	}
}
