/*
 * Value type for a VPN location: equals and hashCode use only the code, so two instances with the
 * same code match. The code must not be null.
 */
package com.selrorex.model.application;

/**
 * A VPN location, known by its (country) code.
 */
public final class Location {

    private final String code;

    public Location(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && code.equals(((Location) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
