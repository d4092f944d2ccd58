/*
 * Pairs a business unit name with that unit's list of active experiments. Jackson deserializes it
 * through the nested builder, as the class annotation directs, and leaves null fields out when
 * serializing. The business unit name must be non-null at every entry point: the builder setter,
 * the constructor and the public setter all reject null. Equality and hashing use only the name,
 * so two instances with the same name but different experiment lists compare equal.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.Objects;

/**
 * Advanced experiment object that includes collections of experiment objects by business unit
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = ActiveExperimentsByBusinessUnit.ActiveExperimentsByBusinessUnitBuilder.class)
public class ActiveExperimentsByBusinessUnit {

    private String businessUnitName;
    private List<Experiment> activeExperiments;

    private ActiveExperimentsByBusinessUnit(String businessUnitName, List<Experiment> activeExperiments) {
        // The builder field starts out null, so calling build() without setting businessUnitName
        // throws a NullPointerException here.
        this.businessUnitName = Objects.requireNonNull(businessUnitName);
        // The experiment list is stored as given and may be null; when it is null it is left out
        // of serialized JSON.
        this.activeExperiments = activeExperiments;
    }

    public String getBusinessUnitName() {
        return this.businessUnitName;
    }

    public List<Experiment> getActiveExperiments() {
        return this.activeExperiments;
    }

    public void setBusinessUnitName(String businessUnitName) {
        this.businessUnitName = Objects.requireNonNull(businessUnitName);
    }

    public void setActiveExperiments(List<Experiment> activeExperiments) {
        this.activeExperiments = activeExperiments;
    }

    /**
     * Compares only businessUnitName and ignores activeExperiments. For example, {"Tax", [e1]}
     * equals {"Tax", []}.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        ActiveExperimentsByBusinessUnit rhs = (ActiveExperimentsByBusinessUnit) other;
        if (businessUnitName == null) {
            if (rhs.businessUnitName != null)
                return false;
        } else if (!businessUnitName.equals(rhs.businessUnitName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the name alone, which keeps it consistent with equals. It calls the name directly,
        // relying on the non-null checks made wherever the name is set.
        return this.businessUnitName.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("ActiveExperimentsByBusinessUnit");
        builder.append("{businessUnitName='").append(businessUnitName).append('\'');
        builder.append(", activeExperiments=").append(activeExperiments);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Copies both references into a new builder, so an object built from it shares the same list
     * instance as this one.
     */
    public ActiveExperimentsByBusinessUnitBuilder toBuilder() {
        return (new ActiveExperimentsByBusinessUnitBuilder()).activeExperiments(activeExperiments)
                .businessUnitName(businessUnitName);
    }

    public static ActiveExperimentsByBusinessUnitBuilder builder() {
        return new ActiveExperimentsByBusinessUnitBuilder();
    }

    /**
     * With an empty prefix, Jackson maps the JSON property "businessUnitName" to the method
     * businessUnitName(...). Properties the builder does not recognise are skipped instead of
     * failing deserialization.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActiveExperimentsByBusinessUnitBuilder {

        private List<Experiment> activeExperiments;
        private String businessUnitName;

        protected ActiveExperimentsByBusinessUnitBuilder() { }

        public ActiveExperimentsByBusinessUnitBuilder businessUnitName(String businessUnitName) {
            // Rejects null immediately, so a JSON null name fails while the builder is being
            // filled rather than at build().
            this.businessUnitName = Objects.requireNonNull(businessUnitName);
            return this;
        }

        public ActiveExperimentsByBusinessUnitBuilder activeExperiments(List<Experiment> activeExperiments) {
            this.activeExperiments = activeExperiments;
            return this;
        }

        public ActiveExperimentsByBusinessUnit build() {
            return new ActiveExperimentsByBusinessUnit(this.businessUnitName, this.activeExperiments);
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("ActiveExperimentsByBusinessUnit.ActiveExperimentsByBusinessUnitBuilder");
            builder.append("(businessUnitName=").append(businessUnitName);
            builder.append(", activeExperiments=").append(activeExperiments);
            builder.append(")");
            return builder.toString();
        }
    }
}
