/*
 * Bundles the active experiments, spectrum carves and hash configs that are delivered together to
 * prime the cache. Jackson deserializes it through the nested builder. Spectrum carves and hash
 * configs are mandatory: the constructor and both setters reject null. The active experiment list
 * may be null, and it is then omitted from serialized JSON. The builder's own setters accept
 * anything, so a missing mandatory list is only detected when build() runs. Equality and hashing
 * cover all three lists.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.Objects;

/**
 * Container for the active experiments, spectrum carves and hash configs used to prime the cache
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = CachePrimingObject.CachePrimingObjectBuilder.class)
public class CachePrimingObject {

    private List<Experiment> activeExperiments;
    private List<SpectrumCarve> spectrumCarves;
    private List<HashConfig> hashConfigs;

    private CachePrimingObject(
            List<Experiment> activeExperiments, List<SpectrumCarve> spectrumCarves, List<HashConfig> hashConfigs) {
        this.activeExperiments = activeExperiments;
        // Spectrum carves are checked before hash configs. If both are missing, the exception
        // message names 'spectrumCarves'.
        this.spectrumCarves = Objects.requireNonNull(spectrumCarves, "'spectrumCarves' cannot be null");
        this.hashConfigs = Objects.requireNonNull(hashConfigs, "'hashConfigs' cannot be null");
    }

    public List<Experiment> getActiveExperiments() {
        return this.activeExperiments;
    }

    public List<SpectrumCarve> getSpectrumCarves() {
        return this.spectrumCarves;
    }

    public List<HashConfig> getHashConfigs() {
        return this.hashConfigs;
    }

    public void setActiveExperiments(List<Experiment> activeExperiments) {
        this.activeExperiments = activeExperiments;
    }

    public void setSpectrumCarves(List<SpectrumCarve> spectrumCarves) {
        this.spectrumCarves = Objects.requireNonNull(spectrumCarves);
    }

    public void setHashConfigs(List<HashConfig> hashConfigs) {
        this.hashConfigs = Objects.requireNonNull(hashConfigs);
    }

    public static CachePrimingObjectBuilder builder() {
        return new CachePrimingObjectBuilder();
    }

    /**
     * Passes the current references through, so the new builder shares these lists. It builds
     * without error because this object already holds non-null carves and configs.
     */
    public CachePrimingObjectBuilder toBuilder() {
        return new CachePrimingObjectBuilder()
                .activeExperiments(this.activeExperiments)
                .spectrumCarves(this.spectrumCarves)
                .hashConfigs(this.hashConfigs);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // Also returns false for null, since instanceof is false for a null reference.
        if (!(other instanceof CachePrimingObject))
            return false;
        CachePrimingObject rhs = (CachePrimingObject) other;
        // Objects.equals tolerates a null activeExperiments on either side. List equality compares
        // elements in order, so the same experiments in a different order are not equal.
        return Objects.equals(this.getActiveExperiments(), rhs.getActiveExperiments())
                && Objects.equals(this.getSpectrumCarves(), rhs.getSpectrumCarves())
                && Objects.equals(this.getHashConfigs(), rhs.getHashConfigs());
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts the possibly null experiment list, which keeps hashing consistent
        // with equals.
        return Objects.hash(getActiveExperiments(), getSpectrumCarves(), getHashConfigs());
    }

    public String toString() {
        return String.format("CachePrimingObject(activeExperiments=%s, spectrumCarves=%s, hashConfigs=%s)",
                this.getActiveExperiments(), this.getSpectrumCarves(), this.getHashConfigs());
    }

    /**
     * The empty prefix maps JSON property names directly to the same-named builder methods.
     * Unknown properties are ignored.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    /*
     * This class provides the builder methods.
     */
    public static class CachePrimingObjectBuilder {

        private List<Experiment> activeExperiments;
        private List<HashConfig> hashConfigs;
        private List<SpectrumCarve> spectrumCarves;

        protected CachePrimingObjectBuilder() { }

        public CachePrimingObjectBuilder activeExperiments(List<Experiment> activeExperiments) {
            this.activeExperiments = activeExperiments;
            return this;
        }

        public CachePrimingObjectBuilder spectrumCarves(List<SpectrumCarve> spectrumCarves) {
            // No null check is done here; validation happens only in the constructor called by
            // build().
            this.spectrumCarves = spectrumCarves;
            return this;
        }

        public CachePrimingObjectBuilder hashConfigs(List<HashConfig> hashConfigs) {
            this.hashConfigs = hashConfigs;
            return this;
        }

        /**
         * Throws a NullPointerException if spectrumCarves or hashConfigs was never set or was set
         * to null.
         */
        public CachePrimingObject build() {
            return new CachePrimingObject(this.activeExperiments, this.spectrumCarves, this.hashConfigs);
        }

        public String toString() {
            return String.format("CachePrimingObject.CachePrimingObjectBuilder(activeExperiments=%s, " +
                    "spectrumCarves=%s, hashConfigs=%s)", this.activeExperiments, this.spectrumCarves, this.hashConfigs);
        }
    }
}
