// Stand-in for the VPN library (com.android.lib_vpn), which no registry serves: the states that
// it reports for the VPN connection.
package com.android.lib_vpn;

public abstract class VpnState {

    public static class Connected extends VpnState {
    }

    public static class Disconnected extends VpnState {
    }

    public static class Connecting extends VpnState {
    }

    public static class Error extends VpnState {
    }
}
