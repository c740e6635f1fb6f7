/*
 * Stores the one-click-connect flag in the shared settings file and reports it to subscribers; an
 * unset flag reads as false.
 */
package com.selrorex.model.settings;

import android.content.Context;

public final class OneClickConnectUseCase extends SettingUseCase<OneClickConnectUseCase.Subscriber> {

    private static final String KEY = "one_click_connect";

    public interface Subscriber {
        void onOneClickConnect(boolean oneClickConnect, boolean byUser);
    }

    public OneClickConnectUseCase(Context context) {
        super(context);
    }

    /**
     * Every subscriber is told at once, with byUser passed through unchanged.
     */
    public void setOneClickConnect(boolean oneClickConnect, boolean byUser) {
        save(preferences.edit().putBoolean(KEY, oneClickConnect), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        subscriber.onOneClickConnect(preferences.getBoolean(KEY, false), byUser);
    }
}
