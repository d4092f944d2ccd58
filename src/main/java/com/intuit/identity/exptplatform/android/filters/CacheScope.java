/*
 * A mutable scope of business units, application names and countries, filled through chainable add
 * methods and serialized by Jackson with empty collections left out. Each collection is a TreeSet,
 * so duplicates are dropped and elements stay sorted. The JSON and toString therefore come out the
 * same whatever the insertion order, and equals and hashCode compare by content.
 */
package com.intuit.identity.exptplatform.android.filters;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Which business units, applications and countries the client caches experiments for; sent as
 * the JSON body of the cache requests.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class CacheScope {

    /**
     * A TreeSet with natural ordering rejects null, so adding a null business unit throws
     * NullPointerException; the same holds for the other two sets.
     */
    private final Collection<String> businessUnits = new TreeSet<>();

    private final Collection<String> applicationNames = new TreeSet<>();

    private final Collection<String> countries = new TreeSet<>();

    public CacheScope addBusinessUnit(String businessUnit) {
        businessUnits.add(businessUnit);
        return this;
    }

    public CacheScope addApplicationName(String applicationName) {
        applicationNames.add(applicationName);
        return this;
    }

    public CacheScope addCountry(String country) {
        countries.add(country);
        return this;
    }

    /**
     * Returns the live set itself, so a caller can change the scope through it.
     */
    public Collection<String> getBusinessUnits() {
        return businessUnits;
    }

    public Collection<String> getApplicationNames() {
        return applicationNames;
    }

    public Collection<String> getCountries() {
        return countries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheScope)) {
            return false;
        }
        CacheScope other = (CacheScope) o;
        return businessUnits.equals(other.businessUnits) && applicationNames.equals(other.applicationNames)
                && countries.equals(other.countries);
    }

    @Override
    public int hashCode() {
        // Combines the three set hashes with multiplier 31; it agrees with equals because equal
        // sets have equal hash codes.
        return 31 * (31 * businessUnits.hashCode() + applicationNames.hashCode()) + countries.hashCode();
    }

    @Override
    public String toString() {
        return "CacheScope(businessUnits=" + businessUnits + ", applicationNames=" + applicationNames + ", countries=" + countries + ")";
    }
}
