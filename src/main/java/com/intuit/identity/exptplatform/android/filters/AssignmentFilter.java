package com.intuit.identity.exptplatform.android.filters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The AssignmentFilter is used to filter experiments and configurations by application, country, label or experiment ID
 * <p>
 *
 * Usage example:<br>
 *
 * <pre>
 * <code>
 * {@code
 *          AssignmentFilter filter = AssignmentFilter.builder()
 *                   .application(APPLICATION)
 *                   .build();
 * }
 * </code>
 * </pre>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = AssignmentFilter.AssignmentFilterBuilder.class)
public class AssignmentFilter {

    /**
     * Any of these may be null; null and empty both mean the filter is not set and matches
     * everything.
     */
    List<String> applications;
    List<String> countries;
    String regExLabel;
    Set<Integer> experimentIds;

    /**
     * Constructor used by the {@link AssignmentFilterBuilder} to define a filter
     * @param applications list of application filter values
     * @param countries list of country filter values
     * @param regExLabel regex pattern of label names to filter the experiments on
     * @param experimentIds set of experiment IDs to filter on
     */
    AssignmentFilter(List<String> applications, List<String> countries, String regExLabel, Set<Integer> experimentIds) {
        // Stores the caller's collections without copying, so later changes by the builder or
        // caller show through this filter.
        this.applications = applications;
        this.countries = countries;
        this.regExLabel = regExLabel;
        this.experimentIds = experimentIds;
    }


    /**
     * Get the first application set for the AssignmentFilter, returns null if not set.
     * @return String application filter
     */
    @JsonIgnore
    public String getApplication() {
        if (this.applications == null || this.applications.isEmpty()) {
            return null;
        }
        // Only the first entry is returned even when several applications are set; JSON uses the
        // list getter instead.
        return this.applications.get(0);
    }

    /**
     * Get a copy of the list of applications for the AssignmentFilter
     * @return copy of the applications, empty if not set
     */
    public List<String> getApplications() {
        // Returns a copy so callers can't change the filter, but an unset filter returns an
        // immutable empty list.
        if (applications == null || applications.isEmpty() ) {
            return Collections.emptyList();
        } else {
            List<String> target = new ArrayList<>();
            target.addAll(this.applications);
            return target;
        }
    }

    /**
     * Get the first country filter set for the AssignmentFilter, returns null if not set.
     * @return String Country filter
     */
    @JsonIgnore
    public String getCountry() {
        if (this.countries == null || this.countries.isEmpty()) {
            return null;
        }
        return this.countries.get(0);
    }

    /**
     * Get a copy of the list of countries for the AssignmentFilter
     * If a value isn't defined for countries, then the list will be empty
     * @return copy of the countries, empty if not set
     */
    public List<String> getCountries() {
        if (countries == null || countries.isEmpty() ) {
            return Collections.emptyList();
        } else {
            List<String> target = new ArrayList<>();
            target.addAll(this.countries);
            return target;
        }
    }

    /**
     * Get the regular expression filter set for the AssignmentFilter, returns null if not set.
     * @return String RegEx pattern filter
     */
    public String getRegExLabel() {
        return regExLabel;
    }

    /**
     * Get a copy of the set of experiment ids
     * @return copy of the experiment ids, empty if not set
     */
    public Set<Integer> getExperimentIds() {
        if (experimentIds == null || experimentIds.isEmpty()) {
            return Collections.emptySet();
        } else {
            // Copy into a new HashSet so callers can't change the filter's set.
            Set<Integer> target = new HashSet<>();
            target.addAll(this.experimentIds);
            return target;
        }
    }

    /**
     * Check if a application filter is set or not
     * @return True iff app filter is set
     */
    @JsonIgnore
    public boolean isApplicationFilterSet() {
        return applications!=null && !applications.isEmpty() ;
    }

    /**
     * Check if the given match matches the application properties
     * @param application string of application property to check
     * @return True iff !isSet || set && property equals
     */
    public boolean isApplicationMatch(String application){
        // An unset filter accepts any value, including null.
        return isApplicationFilterSet() ? applications.contains(application) : true;
    }

    /**
     * Check if a country filter is set or not
     * @return True iff country filter is set
     */
    @JsonIgnore
    public boolean isCountryFilterSet() {
        return countries!=null && !countries.isEmpty();
    }

    /**
     * Check if the given match matches the country properties
     * @param country string of country property to check
     * @return True iff !isSet || set && property equals
     */
    public boolean isCountryMatch(String country){
        return isCountryFilterSet() ? countries.contains(country) : true;
    }

    /**
     * Check if a label filter is set or not
     * @return True iff label filter is set
     */
    @JsonIgnore
    public boolean isLabelFilterSet() {
        // An empty pattern counts as unset, so it never reaches Pattern.compile.
        return regExLabel!=null && !regExLabel.isEmpty();
    }

    /**
     * Check if the give match matches the label property
     * @param label string of label property to
     * @return True iff !isSet || set && pattern found in label
     */
    public boolean isLabelMatch(String label){
        // Uses find, so the pattern may match anywhere in the label; anchor it with ^ and $ for a
        // whole-label match.
        return isLabelFilterSet() ? patternMatchByLabel(label, regExLabel) : true;
    }

    /**
     * Checks if experiment ID filter is set or not
     * @return True if experiment ID filter is set, false if no experiment IDs provided
     */
    @JsonIgnore
    public boolean isExperimentIDFilterSet() {
        return experimentIds != null && !experimentIds.isEmpty();
    }

    /**
     * Check if the given match matches the experiment ID property
     * @param experimentId experiment ID to check
     * @return True iff !isSet || set && property equals
     */
    public boolean isExperimentIdMatch(int experimentId) {
        // The int is boxed to Integer for the set lookup.
        return isExperimentIDFilterSet() ? experimentIds.contains(experimentId) : true;
    }

    /**
     * Set the application filter on an existing AssignmentFilter
     * @param application string of the application to filter on
     */
    public void setApplication(final String application) {
        // Unlike the builder, which ignores null or empty values, this setter throws on them.
        Objects.requireNonNull(application);
        if(application.isEmpty()) {
            throw new IllegalArgumentException("Application specified cannot be an empty string.");
        }
        // Appends rather than replaces. If the list came from setApplications or the builder and
        // cannot be added to, this throws.
        if(this.applications == null) {
            this.applications = new ArrayList<>();
        }
        this.applications.add(application);
    }

    /**
     * Set the list of applications filter on an existing AssignmentFilter
     * @param applications list of the applications to filter on
     */
    public void setApplications(List<String> applications) {
        // Stores the list as given with no null or empty checks; passing null clears the filter.
        this.applications = applications;
    }

    /**
     * Set the country filter on an existing AssignmentFilter
     * @param country string of the country to filter on
     */
    public void setCountry(final String country) {
        // Unlike the builder's country method, an empty string is rejected here.
        Objects.requireNonNull(country);
        if(country.isEmpty()) {
            throw new IllegalArgumentException("Country specified cannot be an empty string.");
        }
        if(this.countries == null) {
            this.countries = new ArrayList<>();
        }
        this.countries.add(country);
    }

    /**
     * Set the list of countries filter on an existing AssignmentFilter
     * @param countries list of the countries to filter on
     */
    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    /**
     * Set the experiment IDs for the AssignmentFilter
     * @param experimentIds list of experiment IDs to get configurations for
     */
    public void setExperimentIds(List<Integer> experimentIds) {
        // Null and empty both clear the filter, so isExperimentIDFilterSet reads false afterwards.
        if(experimentIds == null || experimentIds.isEmpty()) {
            if(this.experimentIds != null) {
                this.experimentIds = null;
            }
            return;
        }
        // Copies into a set, so duplicate IDs collapse and later changes to the caller's list have
        // no effect.
        this.experimentIds = new HashSet<>(experimentIds);
    }

    /**
     * Set the regular expression filter for filtering experiments by their labels
     * @param regExLabel String to filter label names on using regular expression pattern matching
     */
    public void setRegExLabel(final String regExLabel) {
        // The pattern is not compiled here. A bad regex only fails with PatternSyntaxException at
        // the first isLabelMatch.
        Objects.requireNonNull(regExLabel);
        if (regExLabel.isEmpty()) {
            throw new IllegalArgumentException("Regular expression specified cannot be an empty string.");
        }
        this.regExLabel = regExLabel;
    }

    /**
     * Creates a new {@link AssignmentFilterBuilder} instance
     */
    public static AssignmentFilterBuilder builder() {
        return new AssignmentFilterBuilder();
    }

    /**
     * Creates a builder pre-filled with this filter's values
     */
    public AssignmentFilterBuilder toBuilder() {
        // The builder gets copies of this filter's collections, so adds through the builder or
        // the filter it produces leave this filter unchanged.
        AssignmentFilterBuilder builder = new AssignmentFilterBuilder();
        builder.applications = this.applications == null ? null : new ArrayList<>(this.applications);
        builder.countries = this.countries == null ? null : new ArrayList<>(this.countries);
        builder.experimentIds = this.experimentIds == null ? null : new HashSet<>(this.experimentIds);
        builder.regExLabel = this.regExLabel;
        return builder;
    }

    /**
     * Add an experiment ID to the experiment ID filter
     */
    public AssignmentFilter addExperimentId(int experimentId) {
        // Adds to the existing set. That set may belong to a builder or to another filter built
        // from one.
        if(experimentIds == null) {
            experimentIds = new HashSet<>();
        }
        experimentIds.add(experimentId);
        return this;
    }

    /**
     * Compares through the getters, so a null collection equals an empty one. For example, a
     * filter with null countries equals one with an empty list.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AssignmentFilter)) {
            return false;
        }
        AssignmentFilter that = (AssignmentFilter) obj;
        return
                Objects.equals(this.getApplications(), that.getApplications()) &&
                Objects.equals(this.getCountries(), that.getCountries()) &&
                Objects.equals(this.getRegExLabel(), that.getRegExLabel()) &&
                Objects.equals(this.getExperimentIds(), that.getExperimentIds());

    }

    /**
     * Uses the same normalized getters as equals, so equal filters always hash the same.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getApplications(), getCountries(), getRegExLabel(), getExperimentIds());
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset collections show as null, not as empty.
        return "AssignmentFilter{" +
                "applications='" + applications + '\'' +
                ", countries='" + countries + '\'' +
                ", regExLabel='" + regExLabel + '\'' +
                ", experimentIds=" + experimentIds +
                '}';
    }

    private boolean patternMatchByLabel(String tocheck, String isMatchingWith) {
        // A null or blank label never matches, even a pattern like ".*". The regex is recompiled
        // on every call.
        if(tocheck != null && tocheck.trim().length() > 0){
            Pattern toCheckPattern = Pattern.compile(isMatchingWith);
            return toCheckPattern.matcher(tocheck).find();
        }
        return false;
    }


    /**
     * AssignmentFilter builder which can be used for defining the application, regular expression, country
     * or experiment ID filters
     *
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix="")
    public static class AssignmentFilterBuilder {

        private List<String> applications;
        private List<String> countries;
        private Set<Integer> experimentIds;
        private String regExLabel;

        protected AssignmentFilterBuilder() {

        }

        /**
         * Add an application filter; null or empty values are ignored
         * @param application String name of the application to filter experiments and configurations on
         * @return AssignmentFilterBuilder that can be used to further define any filters
         */
        public AssignmentFilterBuilder application(final String application) {
            // Null and empty are both skipped here. The country method skips only null.
            if(application == null || application.isEmpty()) {
                return this;
            }
            if(this.applications == null) {
                this.applications = new ArrayList<>();
            }
            this.applications.add(application);
            return this;
        }

        /**
         * Add a list of application filters; a null list is ignored
         * @param applications names of the applications to filter experiments and configurations on
         * @return AssignmentFilterBuilder that can be used to further define any filters
         */
        public AssignmentFilterBuilder applications(final List<String> applications) {
            // Appends to what is already set; elements inside the list are not checked for null or
            // empty.
            if(applications == null) {
                return this;
            }
            if(this.applications == null) {
                this.applications = new ArrayList<>();
            }
            this.applications.addAll(applications);
            return this;
        }


        /**
         * Add a country filter; a null value is ignored
         * @param country String name of the country to filter experiments and configurations on
         * @return AssignmentFilterBuilder that can be used to further define any filters
         */
        public AssignmentFilterBuilder country(final String country) {
            // An empty string is added, which makes the country filter count as set, yet it
            // matches only an empty country.
            if(country == null) {
                return this;
            }
            if(this.countries == null) {
                this.countries = new ArrayList<>();
            }
            this.countries.add(country);
            return this;
        }

        /**
         * Add a list of country filters; a null list is ignored
         * @param countries names of the countries to filter experiments and configurations on
         * @return AssignmentFilterBuilder that can be used to further define any filters
         */
        public AssignmentFilterBuilder countries(final List<String> countries) {
            if(countries == null) {
                return this;
            }
            if(this.countries == null) {
                this.countries = new ArrayList<>();
            }
            this.countries.addAll(countries);
            return this;
        }

        /**
         * Set the regular expression to filter the experiments and configurations on
         * @param regExLabel String name of the regular expression to get experiments and configurations
         * @return AssignmentFilterBuilder that can be used to further define any filters
         */
        public AssignmentFilterBuilder regExLabel(final String regExLabel) {
            // Null or empty leaves the label filter unset. The pattern is not checked until it is
            // matched.
            this.regExLabel = regExLabel;
            return this;
        }


        /**
         * Replaces the experiment ID filter with the given IDs; a null list is ignored
         * @param experimentIds list of experiment IDs to filter on
         * @return AssignmentFilterBuilder that can be used to further define any filters
         */
        public AssignmentFilterBuilder experimentIds(List<Integer> experimentIds) {
            // Replaces rather than appends. An empty list leaves an empty set, which counts as
            // unset.
            if(experimentIds == null) {
                return this;
            }
            this.experimentIds = new HashSet<>();
            this.experimentIds.addAll(experimentIds);
            return this;
        }

        /**
         * Builds the AssignmentFilter using {@link AssignmentFilterBuilder}
         * @return AssignmentFilter
         */
        public AssignmentFilter build() {
            // Passes the builder's own collections, so calling build twice gives filters that
            // share state.
            return new AssignmentFilter(applications, countries, regExLabel, experimentIds);
        }

        @Override
        public String toString() {
            return "AssignmentFilter.AssignmentFilterBuilder(applications=" + applications +
                    ", countries=" + countries +
                    ", regExLabel=" + regExLabel +
                    ", experimentIds=" + experimentIds + ")";
        }
    }
}
