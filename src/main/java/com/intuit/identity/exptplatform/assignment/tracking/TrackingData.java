/*
 * Declares the contract for a tracking record that carries an entity's identity and timestamp,
 * descriptive metadata, filter collections, a base modulo and one QualificationInfo per
 * experiment. Most values are read-only here; only the three filters, the base modulo and the
 * qualification map have setters, so implementations must allow those to be replaced after
 * creation.
 */
package com.intuit.identity.exptplatform.assignment.tracking;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;

import java.util.Collection;
import java.util.Map;

public interface TrackingData {
	
	public EntityID getID();
	
	public long getTimestamp();
	
	public String getBusinessUnit();
	
	public double getSchemaVersion();
	
	public Collection<Integer> getExperimentFilter();
	
	public Collection<String> getCountryFilter();
	
	public Collection<String> getApplicationFilter();
	
	public int getBaseModulo();
	
	public String getVersionInfo();
	
	// Map<experimentId, QualificationInfo> 
	public Map<Integer, QualificationInfo> getQualificationInfoMap();
	
	/**
	 * This collection view carries no experiment keys; look entries up by experiment through the
	 * map above.
	 */
	public Collection<QualificationInfo> getQualificationInfos();
	
	public Map<String, Object> getContextMap();
	
	public String getLabelRegEx();
	
	public String getAssignmentType();
	
	public void setExperimentFilter(Collection<Integer> experimentFilter);
	
	public void setCountryFilter(Collection<String> countryFilter);
	
	public void setApplicationFilter(Collection<String> applicationFilter);

	public void setBaseModulo(int baseModulo);
	
	public void setQualificationInfoMap(Map<Integer, QualificationInfo> qualificationInfoMap);
	
	public String getTransactionID();
}
