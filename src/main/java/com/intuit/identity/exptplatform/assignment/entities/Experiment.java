/*
 * Read-only view of an experiment with getters only. The annotation routes Jackson deserialization
 * of any Experiment to ExperimentImpl's builder and drops null properties when serializing.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentStatusEnum;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentTypeEnum;

import java.util.Date;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = ExperimentImpl.ExperimentBuilder.class)
public interface Experiment
{
    public String getApplication();

    public String getBusinessUnit();

    public String getCountry();

    public String getDependencySpec();

    public Date getEndTime();

    public ExperimentStatusEnum getExperimentStatus();

    public ExperimentTypeEnum getExperimentType();

    public String getHashingConstant();

    /**
     * The id, version and spectrum carve id are primitive ints, so they can never be null, unlike
     * the Date and String getters.
     */
    public int getId();

    public String getLabel();

    public String getName();

    public SegmentationProfile getSegmentationProfile();

    public String getSourceUrl();

    public int getSpectrumCarveId();

    public Date getStartTime();

    public List<Treatment> getTreatmentList();

    public int getVersion();

    public boolean isApiWLBLEnabled();

    public boolean isPersistentAssignmentExperiment();
}
