// Stand-in for the VPN library (com.android.lib_vpn), which no registry serves: its protocols.
package com.android.lib_vpn;

public enum Protocol {
    UDP,
    TCP
}
