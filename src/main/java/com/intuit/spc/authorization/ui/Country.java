/*
 * Immutable phone-country value whose identity is its iso2 code alone.
 */
package com.intuit.spc.authorization.ui;

import java.io.Serializable;

/**
 * A country for phone numbers: its name, dialling code (e.g. "+1") and ISO 3166 alpha-2 code.
 */
public class Country implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String countryCode;
    private final String iso2;

    public Country(String name, String countryCode, String iso2) {
        this.name = name;
        this.countryCode = countryCode;
        this.iso2 = iso2;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIso2() {
        return iso2;
    }

    @Override
    public boolean equals(Object other) {
        // Only iso2 is compared, ignoring case, so "US" equals "us" even when the names or
        // dialling codes differ.
        return other instanceof Country && iso2 != null && iso2.equalsIgnoreCase(((Country) other).iso2);
    }

    @Override
    public int hashCode() {
        // Lowercasing matches the case-insensitive equals, so "US" and "us" get the same hash.
        return iso2 == null ? 0 : iso2.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // Returns the name alone, so list widgets that call toString show the country name.
        return name;
    }
}
