/*
 * Holds one experiment's definition and lets it be built from JSON or from code through a fluent
 * builder. ExperimentBuilder collects the values and derives a treatment map, keyed by treatment
 * id, from the treatment list. Its build() runs the private constructor, which rejects nulls in
 * the required fields, and then writes the experiment's name, version and type name into each
 * treatment of a non-null list. After construction the setters apply the same null rules, and
 * setTreatmentList rebuilds the map so that the list and the map stay in step. Two bits of
 * experimentFlags have their own read and write methods, and equality and hashing depend on id
 * alone.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentStatusEnum;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentTypeEnum;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

/**
 * Serialization leaves out null fields. Deserialization goes through ExperimentBuilder, not
 * through setters, so JSON input still ends in build() with its null checks and treatment updates.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = ExperimentImpl.ExperimentBuilder.class)
public class ExperimentImpl implements Experiment {

    /** The id. */
    private int id;

    private String name;

    private String hashingConstant;

    /** The application. */
    private String application;

    /** The business unit. */
    private String businessUnit;

    /** The start time. */
    private Date startTime;

    /** The end time. */
    private Date endTime;

    /** The link to application source code */
    private String sourceUrl;

    private String country;

    private int version;

    private String label;

    /** The treatment list. */
    private List<Treatment> treatmentList;

    /** The treatment map. */
    @JsonIgnore
    private Map<Integer, Treatment> treatmentMap;

    /** The traffic manager. */
    private TrafficManager trafficManager;

    private int spectrumCarveId;

    private SegmentationProfile segmentationProfile;

    /** The dependency specification */
    private String dependencySpec;

    /** The experiment status */
    private ExperimentStatusEnum experimentStatus;

    /** The experiment type */
    private ExperimentTypeEnum experimentType;

    /**
     * Bit flags of the experiment.
     * - 0x01: experiment is of type PersistentAssignment
     * - 0x02: API WL/BL is enabled
     */
    private int experimentFlags;

    /**
     * Private, so instances come only from ExperimentBuilder.build(). Name, hashingConstant,
     * application, businessUnit, both times, country, trafficManager, status and type must be
     * non-null, or a NullPointerException is thrown. sourceUrl, label, treatmentList,
     * treatmentMap, segmentationProfile and dependencySpec may be null.
     */
    private ExperimentImpl(final int id, final String name, final String hashingConstant, final String application,
            final String businessUnit, final Date startTime, final Date endTime, final String sourceUrl,
            final String country, final int version, final String label, final List<Treatment> treatmentList,
            final Map<Integer, Treatment> treatmentMap, final TrafficManager trafficManager, final int spectrumCarveId,
            final SegmentationProfile segmentationProfile, final String dependencySpec,
            final ExperimentStatusEnum experimentStatus, final ExperimentTypeEnum experimentType,
            final int experimentFlags) {
        this.id = id;
        this.name = Objects.requireNonNull(name);
        this.hashingConstant = Objects.requireNonNull(hashingConstant);
        this.application = Objects.requireNonNull(application);
        this.businessUnit = Objects.requireNonNull(businessUnit);
        this.startTime = Objects.requireNonNull(startTime);
        this.endTime = Objects.requireNonNull(endTime);
        this.sourceUrl = sourceUrl;
        this.country = Objects.requireNonNull(country);
        this.version = version;
        this.label = label;
        // The list is kept by reference, so it is the same list object the builder held and the
        // same Treatment objects that build() later modifies.
        this.treatmentList = treatmentList;
        // The builder passes the map it derived from the same list, so the two start in step.
        this.treatmentMap = treatmentMap;
        this.trafficManager = Objects.requireNonNull(trafficManager);
        this.spectrumCarveId = spectrumCarveId;
        this.segmentationProfile = segmentationProfile;
        this.dependencySpec = dependencySpec;
        this.experimentStatus = Objects.requireNonNull(experimentStatus);
        this.experimentType = Objects.requireNonNull(experimentType);
        this.experimentFlags = experimentFlags;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHashingConstant() {
        return hashingConstant;
    }

    /**
     * Gets the application.
     * 
     * @return the application
     */
    @Override
    public String getApplication() {
        return application;
    }

    /**
     * Gets the business unit.
     * 
     * @return the business unit
     */
    @Override
    public String getBusinessUnit() {
        return businessUnit;
    }

    /**
     * Gets the start time.
     * 
     * @return the start time
     */
    @Override
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Gets the end time.
     * 
     * @return the end time
     */
    @Override
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Gets the link to application source.
     *
     * @return the source URL
     */
    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Gets the treatment list.
     * 
     * @return the treatment list
     */
    @Override
    public List<Treatment> getTreatmentList() {
        // A null list is replaced in the field by an empty list. As a result, serialization, which
        // skips only nulls, writes an empty treatmentList from then on, and toBuilder() passes an
        // empty list instead of null.
        if (treatmentList == null) {
            return treatmentList = Collections.emptyList();
        }

        // Callers get a read-only view. Changes made through setTreatmentList, or to the
        // underlying list, still show through it.
        return Collections.unmodifiableList(treatmentList);
    }

    /**
     * Gets the treatment map.
     * 
     * @return the treatment map
     */
    public Map<Integer, Treatment> getTreatmentMap() {
        // The map is built lazily only when no map exists yet. For example, an instance whose list
        // was set but whose map is null gets its map on the first call here.
        if (treatmentMap == null) {
            if (treatmentList == null) {
                return treatmentMap = Collections.emptyMap();
            } else {
                treatmentMap = new HashMap<>();
                for (final Treatment tr : treatmentList) {
                    // If two treatments share an id, the later one in the list replaces the
                    // earlier one in the map.
                    treatmentMap.put(tr.getId(), tr);
                }
            }
        }

        // The map is returned as stored, without a read-only wrapper.
        return treatmentMap;
    }

    public TrafficManager getTrafficManager() {
        return trafficManager;
    }

    @Override
    public int getSpectrumCarveId() {
        return spectrumCarveId;
    }

    @Override
    public SegmentationProfile getSegmentationProfile() {
        return segmentationProfile;
    }

    @Override
    public String getDependencySpec() {
        return dependencySpec;
    }

    @Override
    public ExperimentStatusEnum getExperimentStatus() {
        return experimentStatus;
    }

    @Override
    public ExperimentTypeEnum getExperimentType() {
        return experimentType;
    }

    /**
     * Return if a experiment is of type PersistentAssignment or not
     *
     * @return the status of the experiment
     */
    @Override
    @JsonIgnore
    public boolean isPersistentAssignmentExperiment() {
        // Tests bit 0 only. For example, flags 0x03 give true here and true from isApiWLBLEnabled,
        // while flags 0x02 give false here.
        return ((experimentFlags & 0x01) == 0x01);
    }

    /**
     * Return the raw flags of the experiment
     *
     * @return the raw flags
     */
    public int getExperimentFlags() {
        // The raw int is what serialization writes and what the builder reads back, so both flags
        // travel together in one value.
        return experimentFlags;
    }

    /**
     * Return if a API WL/BL is enabled for experiment
     *
     * @return status
     */
    @Override
    @JsonIgnore
    public boolean isApiWLBLEnabled() {
        // Tests bit 1 only. For example, flags 0x01 give false here and flags 0x02 give true.
        return ((experimentFlags & 0x02) == 0x02);
    }

    public void setId(final int id) {
        this.id = id;
    }

    /**
     * Setters for the fields the constructor requires throw a NullPointerException on null and
     * leave the old value in place. The remaining setters accept null.
     */
    public void setName(final String name) {
        this.name = Objects.requireNonNull(name);
    }

    public void setHashingConstant(final String hashingConstant) {
        this.hashingConstant = Objects.requireNonNull(hashingConstant);
    }

    public void setApplication(final String application) {
        this.application = Objects.requireNonNull(application);
    }

    public void setBusinessUnit(final String businessUnit) {
        this.businessUnit = Objects.requireNonNull(businessUnit);
    }

    public void setStartTime(final Date startTime) {
        this.startTime = Objects.requireNonNull(startTime);
    }

    public void setEndTime(final Date endTime) {
        this.endTime = Objects.requireNonNull(endTime);
    }

    public void setSourceUrl(final String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setCountry(final String country) {
        this.country = Objects.requireNonNull(country);
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setTrafficManager(final TrafficManager trafficManager) {
        this.trafficManager = Objects.requireNonNull(trafficManager);
    }

    public void setSpectrumCarveId(final int spectrumCarveId) {
        this.spectrumCarveId = spectrumCarveId;
    }

    public void setSegmentationProfile(final SegmentationProfile segmentationProfile) {
        this.segmentationProfile = segmentationProfile;
    }

    public void setDependencySpec(final String dependencySpec) {
        this.dependencySpec = dependencySpec;
    }

    public void setExperimentStatus(final ExperimentStatusEnum experimentStatus) {
        this.experimentStatus = Objects.requireNonNull(experimentStatus);
    }

    public void setExperimentType(final ExperimentTypeEnum experimentType) {
        this.experimentType = Objects.requireNonNull(experimentType);
    }

    /**
     * Rebuilds the map at once, so getTreatmentMap matches the new list without rebuilding it
     * lazily. A null list leaves an empty map, and duplicate ids keep the last treatment. Unlike
     * build(), this does not write experiment details into the treatments.
     */
    public void setTreatmentList(final List<Treatment> treatmentList) {
        this.treatmentList = treatmentList;
        if (treatmentList != null) {
            treatmentMap = new HashMap<>();
            for (final Treatment tr : treatmentList) {
                treatmentMap.put(tr.getId(), tr);
            }
        } else {
            treatmentMap = Collections.emptyMap();
        }
    }

    public void setExperimentFlags(final int experimentFlags) {
        this.experimentFlags = experimentFlags;
    }

    /**
     * Sets or clears bit 0 and keeps every other bit. For example, flags 0x02 set to true become
     * 0x03, and flags 0x03 set to false become 0x02.
     */
    public void setIsExperimentPAE(final boolean isExperimentPAE) {
        if (isExperimentPAE) {
            // When flags are zero, assigning 0x01 directly gives the same result as ORing it in.
            if (experimentFlags == 0x00) {
                experimentFlags = 0x01;
            } else {
                experimentFlags = experimentFlags | 0x01; // set
            }
        } else {
            // Zero flags already have bit 0 clear, so only nonzero flags need masking.
            if (experimentFlags != 0x00) {
                experimentFlags = experimentFlags & ~0x01; // clear
            }
        }
    }

    /**
     * Sets or clears bit 1 and keeps bit 0. For example, flags 0x01 set to true become 0x03, and
     * flags 0x03 set to false become 0x01.
     */
    public void setAPIWLBL(final boolean isAPIWLBL) {
        if (isAPIWLBL) {
            if (experimentFlags == 0x00) {
                experimentFlags = 0x02;
            } else {
                experimentFlags = experimentFlags | 0x02; // set
            }
        } else {
            if (experimentFlags != 0x00) {
                experimentFlags = experimentFlags & ~0x02; // clear
            }
        }
    }

    public static ExperimentBuilder builder() {
        return new ExperimentBuilder();
    }

    /**
     * Copies every field except the map. The builder's treatmentList method rebuilds the map from
     * the same list. Calling build() on the result writes name, version and type into the same
     * Treatment objects this instance holds.
     */
    public ExperimentBuilder toBuilder() {
        return new ExperimentBuilder().id(id)
            .name(name)
            .hashingConstant(hashingConstant)
            .application(application)
            .businessUnit(businessUnit)
            .startTime(startTime)
            .endTime(endTime)
            .sourceUrl(sourceUrl)
            .country(country)
            .version(version)
            .label(label)
            .treatmentList(treatmentList)
            .trafficManager(trafficManager)
            .spectrumCarveId(spectrumCarveId)
            .segmentationProfile(segmentationProfile)
            .dependencySpec(dependencySpec)
            .experimentStatus(experimentStatus)
            .experimentType(experimentType)
            .experimentFlags(experimentFlags);
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when they have the same class and the same id, even if their
        // names, treatments or flags differ.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ExperimentImpl other = (ExperimentImpl) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only id, to match equals. For example, id 7 gives 31 * 1 + 7 = 38.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public String toString() {
        // Prints every field except name and country.
        return "Experiment [id=" + id + ", hashingConstant=" + hashingConstant + ", application=" + application
                + ", businessUnit=" + businessUnit + ", startTime=" + startTime + ", endTime=" + endTime
                + ", sourceUrl=" + sourceUrl + ", version=" + version + ", label=" + label + ", treatmentList="
                + treatmentList + ", trafficManager=" + trafficManager + ", spectrumCarveId=" + spectrumCarveId
                + ", segmentationProfile=" + segmentationProfile + ", dependencySpec=" + dependencySpec
                + ", experimentStatus=" + experimentStatus + ", experimentType=" + experimentType + ", experimentFlags="
                + experimentFlags + "]";
    }

    /**
     * Property names map directly to the fluent setter names, because the prefix is empty. Unknown
     * JSON properties are skipped rather than rejected. The protected no-argument constructor is
     * what Jackson and builder() use.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    @NoArgsConstructor(access = AccessLevel.PROTECTED)
    @Setter
    @Accessors(fluent = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class ExperimentBuilder {
        int id;

        String name;

        String hashingConstant;

        String application;

        String businessUnit;

        Date startTime;

        Date endTime;

        String sourceUrl;

        String country;

        int version;

        String label;

        /** Derived from the treatment list; not settable directly. */
        @Setter(AccessLevel.NONE)
        Map<Integer, Treatment> treatmentMap;

        /**
         * Written only through the explicit treatmentList method below, which also fills
         * treatmentMap.
         */
        List<Treatment> treatmentList;

        TrafficManager trafficManager;

        int spectrumCarveId;

        SegmentationProfile segmentationProfile;

        /** The dependency specification */
        String dependencySpec;

        /** The experiment status */
        ExperimentStatusEnum experimentStatus;

        /** The experiment type */
        ExperimentTypeEnum experimentType;

        /** The raw experiment flags */
        int experimentFlags;

        /**
         * Takes an Integer, so a JSON null id or a null argument throws a NullPointerException
         * here instead of leaving id at 0. An int argument, as in toBuilder(), is boxed.
         */
        public ExperimentBuilder id(final Integer id) {
            this.id = Objects.requireNonNull(id);
            return this;
        }

        /**
         * Derives the map as soon as the list is given, and passes both to the constructor. A null
         * list gives an empty map, and duplicate ids keep the last treatment.
         */
        public ExperimentBuilder treatmentList(final List<Treatment> treatmentList) {
            this.treatmentList = treatmentList;
            if (treatmentList == null) {
                this.treatmentMap = Collections.emptyMap();
            } else {
                this.treatmentMap = new HashMap<>();
                for (final Treatment tr : treatmentList) {
                    treatmentMap.put(tr.getId(), tr);
                }
            }

            return this;
        }

        @SuppressWarnings("squid:S3776")
        public ExperimentImpl build() {
            // The constructor runs first, so a missing required field throws before any treatment
            // is modified.
            final ExperimentImpl ex = new ExperimentImpl(id, name, hashingConstant, application, businessUnit,
                    startTime, endTime, sourceUrl, country, version, label, treatmentList, treatmentMap, trafficManager,
                    spectrumCarveId, segmentationProfile, dependencySpec, experimentStatus, experimentType,
                    experimentFlags);

            // inject treatment dependencies
            if (treatmentList != null) {
                // Each treatment must be a TreatmentImpl, or the cast throws a ClassCastException
                // partway through the loop. The type name comes from the built instance, whose
                // type the constructor has already required to be non-null.
                for (Treatment treatment : treatmentList) {
                    ((TreatmentImpl) treatment).setExperimentName(name);
                    ((TreatmentImpl) treatment).setExperimentVersion(version);
                    ((TreatmentImpl) treatment).setExperimenType(ex.getExperimentType().name());
                }
            }

            // The returned instance shares its treatment list and treatment objects with the
            // builder.
            return ex;
        }

        @Override
        public String toString() {
            return "Experiment.ExperimentBuilder(id=" + id + ", name=" + name + ", hashingConstant=" + hashingConstant
                    + ", application=" + application + ", businessUnit=" + businessUnit + ", startTime=" + startTime
                    + ", endTime=" + endTime + ", sourceUrl=" + sourceUrl + ", country=" + country + ", version="
                    + version + ", label=" + label + ", treatmentMap=" + treatmentMap + ", treatmentList="
                    + treatmentList + ", trafficManager=" + trafficManager + ", spectrumCarveId=" + spectrumCarveId
                    + ", segmentationProfile=" + segmentationProfile + ", dependencySpec=" + dependencySpec
                    + ", experimentStatus=" + experimentStatus + ", experimentType=" + experimentType
                    + ", experimentFlags=" + experimentFlags + ")";
        }
    }
}
