/*
 * A lock-screen status bar view that shows the clock, battery, Wi-Fi, mobile signal, mobile data
 * type, airplane mode and ring mode. On attach it starts telephony callbacks, subscribes to screen
 * on/off events, creates a SystemSettings observer and a BatteryMonitor listener, then draws every
 * indicator once; on detach it undoes each of these. Setting changes reach the update methods
 * through onSettingChanged, and updateAirplaneMode and updateWifi cascade into updateMobileData.
 * The update methods read settingsObserver, which is set only between attach and detach.
 */
package com.quatatro.lockscreen.statusbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BatteryMonitor;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.Receiver;
import com.priledor.style.picscollage.SystemSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StatusBar extends RelativeLayout implements Receiver, SystemSettings.OnChangeListener {
    boolean wifiConnected = false;
    private TextView timeText;
    private TextView batteryText;
    private ImageView wifiIcon;
    private TextView mobileDataText;
    private ImageView mobileStrengthIcon;
    private ImageView airplaneIcon;
    private ImageView soundIcon;
    private ImageView batteryChargingIcon;
    private StatusBarBatteryIndicator batteryIndicator;
    private SystemSettings settingsObserver;
    private boolean phoneListening = false;
    private int[] wifiStrengthIcons = {
            AppResources3.DrawableRes.status_wifi_strength_1
            , AppResources3.DrawableRes.status_wifi_strength_2
            , AppResources3.DrawableRes.status_wifi_strength_3
    };
    /**
     * Index 0 is the no-signal icon and indexes 1 to 4 are increasing bar counts, chosen by
     * onSignalStrengthsChanged.
     */
    private int[] signalStrengthIcons = {
            AppResources3.DrawableRes.status_signal_disable
            , AppResources3.DrawableRes.status_signal_strength_1
            , AppResources3.DrawableRes.status_signal_strength_2
            , AppResources3.DrawableRes.status_signal_strength_3
            , AppResources3.DrawableRes.status_signal_strength_4
    };
    /**
     * Charging-state and level changes both redraw the whole battery area; remaining-minutes
     * updates are ignored.
     */
    private BatteryMonitor.Listener batteryListener = new BatteryMonitor.Listener() {
        @Override
        public final void onStateChanged(BatteryMonitor.ChargingState previousState, BatteryMonitor.ChargingState currentState) {
            updateBattery();
        }

        @Override
        public final void onRemainingMinutesChanged(int minutes) {

        }

        @Override
        public final void onBatteryLevelChanged(int percentage, int temperature) {
            updateBattery();
        }
    };
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String phone) {
            // an incoming call closes the locker without dismissing the keyguard
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Broadcast bd = new Broadcast();
                bd.putBoolean("extra_should_dismiss_keyguard", false);
                EventBus.send("locker_event_finish_self", bd);
            }
        }

        @Override
        public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The GSM value is an ASU reading where 99 means unknown. The ranges map as follows:
            // 99 or 0 to 2 gives no signal, 3 to 4 one bar, 5 to 7 two, 8 to 11 three, and 12 or
            // more four. For example, 10 fails the 12 test and passes the 8 test, giving index 3.
            int strength = signalStrength.getGsmSignalStrength();
            if (strength <= 2 || strength == 99) {
                mobileStrengthIcon.setImageResource(signalStrengthIcons[0]);
            } else if (strength >= 12) {
                mobileStrengthIcon.setImageResource(signalStrengthIcons[4]);
            } else if (strength >= 8) {
                mobileStrengthIcon.setImageResource(signalStrengthIcons[3]);
            } else if (strength >= 5) {
                mobileStrengthIcon.setImageResource(signalStrengthIcons[2]);
            } else {
                mobileStrengthIcon.setImageResource(signalStrengthIcons[1]);
            }
        }

        @Override
        public final void onDataConnectionStateChanged(int state, int networkType) {
            // Only the network type picks the label; the connection state argument is ignored, and
            // any type not listed, including newer ones, shows the unknown label.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    mobileDataText.setText(AppResources3.StringRes.locker_2g);
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    mobileDataText.setText(AppResources3.StringRes.locker_3g);
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    mobileDataText.setText(AppResources3.StringRes.locker_4g);
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    mobileDataText.setText(AppResources3.StringRes.locker_unkown);
                    break;
            }
        }
    };

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are looked up after inflation, so every field below stays null until this
        // runs and must be set before onAttachedToWindow draws.
        timeText = findViewById(AppResources3.ViewIds.tv_time);
        batteryText = findViewById(AppResources3.ViewIds.tv_battery);
        wifiIcon = findViewById(AppResources3.ViewIds.iv_wifi);
        mobileDataText = findViewById(AppResources3.ViewIds.tv_mobile_data);
        mobileStrengthIcon = findViewById(AppResources3.ViewIds.iv_mobile_strength);
        airplaneIcon = findViewById(AppResources3.ViewIds.iv_airplane);
        soundIcon = findViewById(AppResources3.ViewIds.iv_sound);

        batteryChargingIcon = findViewById(AppResources3.ViewIds.iv_battery_charging);
        batteryIndicator = findViewById(AppResources3.ViewIds.battery_indicator);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true here routes every touch to this view instead of its children, and
        // onTouchEvent then consumes it, so touches on the bar never reach whatever lies beneath
        // it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startPhoneListening();
        EventBus.register("screen_on", this);
        EventBus.register("screen_off", this);
        // The observer is created before the update calls below because each of them reads it.
        settingsObserver = new SystemSettings(getContext());
        settingsObserver.setListener(this);

        // The clock is formatted only once, at attach; nothing in this class refreshes it
        // afterwards. The 12-hour pattern has no AM/PM marker, so 14:05 shows as 02:05.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (DateFormat.is24HourFormat(getContext())) {
            sdf.applyPattern("HH:mm");
        } else {
            sdf.applyPattern("hh:mm");
        }
        timeText.setText(sdf.format(c.getTime()));
        updateAirplaneMode();
        updateRingMode();
        updateWifi();
        updateBattery();

        // The listener is added after the first updateBattery, so later level or plug changes keep
        // the indicator current.
        BatteryMonitor.getInstance().addListener(batteryListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopPhoneListening();
        EventBus.unregister(this);
        // Releasing and clearing the observer means a later re-attach builds a fresh one instead
        // of reusing a released instance.
        if (settingsObserver != null) {
            settingsObserver.release();
            settingsObserver = null;
        }
        BatteryMonitor.getInstance().removeListener(batteryListener);
    }

    private void updateAirplaneMode() {
        // A value of 1 hides both the signal icon and the data-type text. The other branch shows
        // the signal icon but leaves the data text to updateMobileData, which updateWifi calls.
        if(settingsObserver.getState(SystemSettings.SettingKey.AIRPLANE_MODE) == 1) {
            airplaneIcon.setVisibility(View.VISIBLE);
            mobileStrengthIcon.setVisibility(View.GONE);
            mobileDataText.setVisibility(View.GONE);
            updateWifi();
        } else {
            airplaneIcon.setVisibility(View.GONE);
            mobileStrengthIcon.setVisibility(View.VISIBLE);
            updateWifi();
        }
    }

    private void updateRingMode() {
        // Ring-mode value 0 shows the silent icon and 1 shows the vibrate icon; any other value
        // hides the sound icon.
        if (settingsObserver.getState(SystemSettings.SettingKey.RINGMODE) == 0) {
            soundIcon.setVisibility(View.VISIBLE);
            soundIcon.setImageResource(AppResources3.DrawableRes.status_silence);
        } else if (settingsObserver.getState(SystemSettings.SettingKey.RINGMODE) == 1) {
            soundIcon.setVisibility(View.VISIBLE);
            soundIcon.setImageResource(AppResources3.DrawableRes.status_vibrate);
        } else {
            soundIcon.setVisibility(View.GONE);
        }
    }

    private void updateWifi() {
        // Airplane mode overrides Wi-Fi, and any Wi-Fi value of 0 or less counts as off. Every
        // path ends in updateMobileData, so the data label follows the new Wi-Fi state.
        boolean airplane = settingsObserver.getState(SystemSettings.SettingKey.AIRPLANE_MODE) == 1;
        if(airplane || settingsObserver.getState(SystemSettings.SettingKey.WIFI) <= 0) {
            wifiConnected = false;
            wifiIcon.setVisibility(View.GONE);
        } else {
            wifiConnected = true;
            wifiIcon.setVisibility(View.VISIBLE);
        }
        updateMobileData();
    }

    private void updateBattery() {
        // Formatting depends on the range. For example, 100 becomes "100" with no percent sign, 7
        // becomes "  7% " with two leading spaces, and 45 becomes "45% ".
        int percent = BatteryMonitor.getInstance().batteryPercent;
        batteryIndicator.setPercentage(percent);
        String percentStr = "";
        if (percent == 100) {
            percentStr = "100";
        } else if (percent < 10) {
            percentStr = "  " + percent + "% ";
        } else {
            percentStr = percent + "% ";
        }
        batteryText.setText(percentStr);

        if (BatteryMonitor.getInstance().isPlugged()) {
            batteryChargingIcon.setVisibility(View.VISIBLE);
        } else {
            batteryChargingIcon.setVisibility(View.GONE);
        }

    }

    private void updateMobileData() {
        // The data label needs airplane exactly 0, mobile data exactly 1 and Wi-Fi exactly 0. A
        // Wi-Fi value of -1 hides the Wi-Fi icon in updateWifi and also fails this check, so
        // neither the icon nor the label shows.
        if(settingsObserver.getState(SystemSettings.SettingKey.AIRPLANE_MODE) == 0
                && settingsObserver.getState(SystemSettings.SettingKey.MOBILE_DATA) == 1
                && settingsObserver.getState(SystemSettings.SettingKey.WIFI) == 0) {
            mobileDataText.setVisibility(View.VISIBLE);
        } else {
            mobileDataText.setVisibility(View.GONE);
        }
    }

    private void startPhoneListening() {
        // The flag keeps a screen_on event that arrives while already listening from registering
        // the listener twice.
        if (!phoneListening) {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener
                    , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            phoneListening = true;
        }
    }

    private void stopPhoneListening() {
        if (phoneListening) {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE removes every subscription made in startPhoneListening.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening = false;
        }
    }

    @Override
    public final void onSettingChanged(SystemSettings.SettingKey key, int value) {
        // Each key redraws only its own indicator, except that WIFI and AIRPLANE_MODE also refresh
        // the data label through updateWifi. A MOBILE_DATA change does not touch the Wi-Fi icon.
        switch (key) {
            case WIFI:
                updateWifi();
                break;
            case MOBILE_DATA:
                updateMobileData();
                break;
            case RINGMODE:
                updateRingMode();
                break;
            case AIRPLANE_MODE:
                updateAirplaneMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceive(String event, Broadcast bd) {
        // Turning the screen off stops telephony callbacks, so signal and data-type updates and
        // the incoming-call finish event arrive only while the screen is on. After detach, the
        // EventBus unregister stops screen_on from restarting them.
        switch (event) {
            case "screen_on":
                startPhoneListening();
                break;
            case "screen_off":
                stopPhoneListening();
                break;
            default:
                break;
        }
    }

}
