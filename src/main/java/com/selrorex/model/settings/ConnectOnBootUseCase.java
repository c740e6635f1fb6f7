/*
 * Stores the connect-on-boot flag in the shared settings file and reports it to subscribers; an
 * unset flag reads as false.
 */
package com.selrorex.model.settings;

import android.content.Context;

public final class ConnectOnBootUseCase extends SettingUseCase<ConnectOnBootUseCase.Subscriber> {

    private static final String KEY = "connect_on_boot";

    public interface Subscriber {
        void onConnectOnBoot(boolean connectOnBoot, boolean byUser);
    }

    public ConnectOnBootUseCase(Context context) {
        super(context);
    }

    public void setConnectOnBoot(boolean connectOnBoot, boolean byUser) {
        // byUser reaches every subscriber's callback unchanged.
        save(preferences.edit().putBoolean(KEY, connectOnBoot), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        subscriber.onConnectOnBoot(preferences.getBoolean(KEY, false), byUser);
    }
}
