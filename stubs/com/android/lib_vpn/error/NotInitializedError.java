// Stand-in for the VPN library (com.android.lib_vpn), which no registry serves: the state before
// the library has been initialized.
package com.android.lib_vpn.error;

import com.android.lib_vpn.VpnState;

public class NotInitializedError extends VpnState.Error {
}
