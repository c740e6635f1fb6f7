/*
 * The VPN client kinds, each with the label that getLabel returns for display.
 */
package com.selrorex.model.client;

public enum VpnClientType {
    OPEN_VPN("OpenVPN"),
    IPSEC("IPSec");

    private final String label;

    VpnClientType(String label) {
        this.label = label;
    }

    public static String getLabel(VpnClientType type) {
        return type.label;
    }
}
