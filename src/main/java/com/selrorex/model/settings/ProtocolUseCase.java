/*
 * Stores the chosen VPN protocol by its enum name and reports it along with every Protocol value.
 */
package com.selrorex.model.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.lib_vpn.Protocol;

public final class ProtocolUseCase extends SettingUseCase<ProtocolUseCase.Subscriber> {

    private static final String KEY = "protocol";

    public interface Subscriber {
        void onProtocol(@NonNull Protocol[] protocols, @NonNull Protocol protocol, boolean byUser);
    }

    public ProtocolUseCase(Context context) {
        super(context);
    }

    public void setProtocol(@NonNull Protocol protocol, boolean byUser) {
        save(preferences.edit().putString(KEY, protocol.name()), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        // An unset key reads as UDP. A stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        subscriber.onProtocol(Protocol.values(), Protocol.valueOf(preferences.getString(KEY, Protocol.UDP.name())), byUser);
    }
}
