/*
 * Stores the Wi-Fi alert flag in the shared settings file and reports it to subscribers; an unset
 * flag reads as false.
 */
package com.selrorex.model.settings;

import android.content.Context;

public final class WifiAlertUseCase extends SettingUseCase<WifiAlertUseCase.Subscriber> {

    private static final String KEY = "wifi_alert";

    public interface Subscriber {
        void onWifiAlert(boolean wifiAlert, boolean byUser);
    }

    public WifiAlertUseCase(Context context) {
        super(context);
    }

    /**
     * byUser reaches every subscriber unchanged.
     */
    public void setWifiAlert(boolean wifiAlert, boolean byUser) {
        save(preferences.edit().putBoolean(KEY, wifiAlert), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        subscriber.onWifiAlert(preferences.getBoolean(KEY, false), byUser);
    }
}
