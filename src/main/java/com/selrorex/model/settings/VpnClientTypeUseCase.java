/*
 * Stores the chosen VPN client type by its enum name and reports it along with every type, so a
 * screen can list and mark them.
 */
package com.selrorex.model.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selrorex.model.client.VpnClientType;

public final class VpnClientTypeUseCase extends SettingUseCase<VpnClientTypeUseCase.Subscriber> {

    private static final String KEY = "vpn_client_type";

    public interface Subscriber {
        void onVpnClientType(@NonNull VpnClientType[] types, @NonNull VpnClientType type, boolean byUser);
    }

    public VpnClientTypeUseCase(Context context) {
        super(context);
    }

    public void setVpnClientType(@NonNull VpnClientType type, boolean byUser) {
        save(preferences.edit().putString(KEY, type.name()), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        // An unset key reads as OPEN_VPN. A stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        subscriber.onVpnClientType(VpnClientType.values(),
                VpnClientType.valueOf(preferences.getString(KEY, VpnClientType.OPEN_VPN.name())), byUser);
    }
}
