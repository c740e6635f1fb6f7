/*
 * Stores the split-tunneling flag in the shared settings file and reports it to subscribers; an
 * unset flag reads as false.
 */
package com.selrorex.model.settings;

import android.content.Context;

public final class SplitTunnelingUseCase extends SettingUseCase<SplitTunnelingUseCase.Subscriber> {

    private static final String KEY = "split_tunneling";

    public interface Subscriber {
        void onSplitTunneling(boolean splitTunneling, boolean byUser);
    }

    public SplitTunnelingUseCase(Context context) {
        super(context);
    }

    /**
     * Every subscriber is told at once, with byUser passed through unchanged.
     */
    public void setSplitTunneling(boolean splitTunneling, boolean byUser) {
        save(preferences.edit().putBoolean(KEY, splitTunneling), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        subscriber.onSplitTunneling(preferences.getBoolean(KEY, false), byUser);
    }
}
