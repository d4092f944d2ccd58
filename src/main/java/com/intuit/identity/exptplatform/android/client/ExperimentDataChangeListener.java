package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;

/**
 * Receives the experiments that changed since the last refresh.
 */
public interface ExperimentDataChangeListener {

    void experimentMetadataChanged(CachePrimingObject cachePrimingObject);
}
