package com.intuit.identity.exptplatform.android.client;

/**
 * Experiment Data Provider read store for experiment data
 * 
 */
public interface ExperimentDataProvider {
	/**
	 * Retrieve updates from the persistence store
	 * 
	 * @param experimentDataChangeListener
	 *            - Callback to notify eligible listeners of the data change
	 *            event
	 */
	void getUpdates(ExperimentDataChangeListener experimentDataChangeListener);

	/**
	 * Stop retrieving updates from the persistence store
	 */
	void stopUpdates();
}
