package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;

/**
 * API to manage experiment data
 * 
 */
public interface ExperimentDataService {

    /**
     * Get active running experiments data
     * @return cachePrimingObject
     * @throws IXPClientInitializationException exception
     */
    CachePrimingObject getActiveExperiments() throws IXPClientInitializationException;

    /**
     * Callback to register for updates on experiment data
     * @param experimentDataChangeListener data listener
     */
    void registerForUpdates(ExperimentDataChangeListener experimentDataChangeListener);

    /**
     * Unregister from experiment data changes
     */
    void deRegisterFromUpdates();
}
