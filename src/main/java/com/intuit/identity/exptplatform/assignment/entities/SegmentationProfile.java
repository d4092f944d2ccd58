/*
 * Pairs an integer id with a rules string that must not be null. Instances come from the public
 * constructor or from SegmentationProfileBuilder, which JSON deserialization also uses. Equality
 * and hashing both use id and rules together, so the two stay consistent.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@JsonDeserialize(builder = SegmentationProfile.SegmentationProfileBuilder.class)
public class SegmentationProfile {

    /** The id. */
    private int id;

    /** The rules. */
    private String rules;

    /**
     * Throws a NullPointerException on null rules. The id takes any value, including 0 when the
     * builder never sets it.
     */
    public SegmentationProfile(final int id, final String rules) {
        super();
        this.id = id;
        this.rules = Objects.requireNonNull(rules);
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * @return the rules
     */
    public String getRules() {
        return rules;
    }

    /**
     * @param rules the rules to set
     */
    public void setRules(final String rules) {
        // Keeps the constructor's rule, so rules never becomes null after construction.
        this.rules = Objects.requireNonNull(rules);
    }
    
    public static SegmentationProfileBuilder builder() {
        return new SegmentationProfileBuilder();
    }
    
    public SegmentationProfileBuilder toBuilder() {
        return new SegmentationProfileBuilder().id(id).rules(rules);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;

        // Uses instanceof rather than a class comparison, so a subclass instance with the same id
        // and rules compares equal.
        if (!(o instanceof SegmentationProfile))
            return false;

        final SegmentationProfile segmentationProfile = (SegmentationProfile) o;
        return this.getId() == segmentationProfile.getId() && Objects.equals(this.getRules(), segmentationProfile.getRules());
    }

    @Override
    public int hashCode() {
        // Hashes the same two values equals compares. For example, profiles with equal id and
        // rules always share a hash.
        return Objects.hash(this.getId(), this.getRules());
    }

    @Override
    public String toString() {
        return "SegmentationProfile{" +
                "id=" + id +
                ", rules='" + rules + '\'' +
                '}';
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    @NoArgsConstructor(access = AccessLevel.PROTECTED)
    @ToString
    @Setter
    @Accessors(fluent = true)
    public static class SegmentationProfileBuilder {
        private int id;
        
        private String rules;

        /**
         * If rules was never set, build() throws the constructor's NullPointerException.
         */
        public SegmentationProfile build() {
            return new SegmentationProfile(id, rules);
        }
    }
}
