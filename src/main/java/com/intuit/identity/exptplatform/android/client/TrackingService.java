/*
 * Declares what a tracker offers: single assignment records, batches of events, a record that an
 * entity experienced an experiment at a timestamp, and flush and stopUpdates, with no call order
 * fixed here.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.tracking.Event;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.tracking.TrackingData;

import java.util.List;

/**
 * Sends assignment tracking data and events to the tracking service.
 */
public interface TrackingService {

    void track(TrackingData trackingData);

    void flush();

    void trackEvents(List<Event> events);

    void trackExperiencedExperiment(EntityID entityID, int experimentId, long timeStamp);

    void stopUpdates();
}
