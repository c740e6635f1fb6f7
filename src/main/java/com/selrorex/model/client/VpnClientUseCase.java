package com.selrorex.model.client;

import android.support.annotation.NonNull;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;

import java.util.ArrayList;
import java.util.List;

/**
 * The VPN client's state, as the VPN library reports it, for its observers.
 */
public final class VpnClientUseCase {

    public interface Observer {
        void onVpnClientStateChanged(@NonNull VpnState vpnState);
    }

    private final List<Observer> observers = new ArrayList<>();
    private VpnState state = new NotInitializedError();

    /**
     * The new observer is told of the current state at once.
     */
    public void subscribe(@NonNull Observer observer) {
        observers.add(observer);
        observer.onVpnClientStateChanged(state);
    }

    public void unsubscribe(@NonNull Observer observer) {
        observers.remove(observer);
    }

    /**
     * The VPN library's state callback: tells every observer of the new state.
     */
    public void onVpnStateChanged(@NonNull VpnState vpnState) {
        state = vpnState;
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onVpnClientStateChanged(vpnState);
        }
    }
}
