/*
 * Gives a TrackingData whose getters return fixed empty or sentinel values and whose setters do
 * nothing. Strings come back empty, the timestamp and base modulo as -1, filter collections empty,
 * the schema version as 1.0 and the version info as the default AssignmentLibInfo text.
 */
package com.intuit.identity.exptplatform.assignment.tracking;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A NULL implementation of the TrackingData 
 * interface. For internal Assignment use only.
 *
 */
public class NullTrackingData implements TrackingData {

	@Override
	public EntityID getID() {
		// A new anonymous EntityID is made on each call, with empty id and description, so two
		// calls never return the same instance.
		return new EntityID(){

			@Override
			public String getEntityDescription() {
				return "";
			}

			@Override
			public String getID() {
				return "";
			}};
	}

	@Override
	public double getSchemaVersion() {
		return 1.0;
	}

	@Override
	public String getLabelRegEx() {
		return "";
	}

	@Override
	public String getVersionInfo() {
		return new AssignmentLibInfo().toString();
	}

	@Override
	public String getTransactionID() {
		return "";
	}

	@Override
	public String getBusinessUnit() {
		return "";
	}

	@Override
	public Map<String, Object> getContextMap() {
		return Collections.emptyMap();
	}

	@Override
	public long getTimestamp() {
		return -1;
	}

	@Override
	public String getAssignmentType() {
		return "";
	}

	@Override
	public int getBaseModulo() {
		return -1;
	}

	@Override
	public void setBaseModulo(int baseModulo) {
		// Ignored, so getBaseModulo keeps returning -1.
		return;
	}

	@Override
	public Collection<QualificationInfo> getQualificationInfos() {
		// A new mutable ArrayList on each call, unlike the immutable empty collections the filter
		// getters return.
		return new ArrayList<QualificationInfo>();
	}
	
	@Override
    public List<Integer> getExperimentFilter(){
        return Collections.emptyList();
    }

    @Override
    public void setExperimentFilter(Collection<Integer> experimentFilter){
        return;
    }
    

    @Override
    public Collection<String> getCountryFilter(){
        return Collections.emptyList();
    }

    @Override
    public void setCountryFilter(Collection<String> countryFilter){
        return;
    }
    

    @Override
    public Collection<String> getApplicationFilter(){
        return Collections.emptyList();
    }

    @Override
    public void setApplicationFilter(Collection<String> applicationFilter){
        return;
    }
	
	@Override
	public Map<Integer,QualificationInfo> getQualificationInfoMap(){
	    // Returns null rather than an empty map, so callers must check before using it.
	    return null;
	}
	
    @Override
    public void setQualificationInfoMap(Map<Integer,QualificationInfo> qinfoMap){
        return;
    }
}
