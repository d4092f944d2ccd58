/*
 * Keeps the shared experiment caches in IXPCacheManager in step with data-service results and
 * prunes experiments past their end time. primeCaches passes the first CachePrimingObject to
 * primeOrUpdateExperimentCaches, which fills the per-id experiment cache, groups experiments per
 * business unit in the by-BU cache, then stores spectrum carves and hash configs.
 * startExpiredExperimentsCleaner runs recurring passes that drop expired experiments from each
 * unit's list. Both writers change a unit's list only under that unit's write lock from lockMap,
 * which is registered when the unit first enters the by-BU cache. The peek methods copy current
 * cache contents into new collections.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.google.common.cache.Cache;
import com.intuit.identity.exptplatform.android.client.ExperimentDataService;
import com.intuit.identity.exptplatform.android.client.IXPConfig;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.assignment.IXPCacheManager;
import com.intuit.identity.exptplatform.assignment.TaggedIdList;
import com.intuit.identity.exptplatform.assignment.entities.ActiveExperimentsByBusinessUnit;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;
import com.intuit.identity.exptplatform.assignment.entities.Experiment;
import com.intuit.identity.exptplatform.assignment.entities.HashConfig;
import com.intuit.identity.exptplatform.assignment.entities.SpectrumCarve;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentStatusEnum;
import com.intuit.identity.exptplatform.assignment.enums.ExperimentTypeEnum;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class CacheServices {
	
	/**
	 * Used with TimeUnit.SECONDS, so a normal cleaner pass runs every 600 seconds.
	 */
	private static final int TEN_MINUTES_IN_SECS = 600;
	private static final int START_DELAY_SECONDS = 3;
	private static final boolean IS_DAEMON = true;
	private static final String THREAD_POOL_NAME = "ExptExpiryPool";
	private static final int EXPIRY_THREADS = 2;
	
	/**
	 * Keyed by business unit. Entries are added only when a business unit is first put into the
	 * by-BU cache. The map is a ConcurrentHashMap, so lookups and inserts from different threads
	 * may run at the same time.
	 */
	private static final Map<String, ReentrantReadWriteLock> lockMap = new ConcurrentHashMap<String, ReentrantReadWriteLock>();
	
	/**
	 * Starts a ScheduledExecutorService that periodically checks {@link IXPCacheManager#getExperimentListByBUCache()}
	 * to find and remove experiments that need expiry.
	 * 
	 * @param useFastCheckForCacheExpiry
	 * @return
	 */
	static ScheduledExecutorService startExpiredExperimentsCleaner(boolean useFastCheckForCacheExpiry) {
		// Period and unit are chosen together: 600 seconds normally, 500 milliseconds in fast
		// mode. START_DELAY_SECONDS is passed in the same unit, so the first pass comes after 3
		// seconds normally but after 3 milliseconds in fast mode.
		TimeUnit cacheExpiryPeriodTimeUnit = TimeUnit.SECONDS;
		int cacheExpiryPeriod = TEN_MINUTES_IN_SECS;
		if (useFastCheckForCacheExpiry) {
			cacheExpiryPeriodTimeUnit = TimeUnit.MILLISECONDS;
			cacheExpiryPeriod = 500;
		}
		// The returned scheduler is the only handle on these recurring passes; the caller must
		// shut it down to stop them.
		ScheduledExecutorService cacheExpiryScheduler = new AllExceptionsHandledThreadPoolExecutor(EXPIRY_THREADS, THREAD_POOL_NAME, IS_DAEMON);
		cacheExpiryScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					// Each pass walks the by-BU cache through its asMap() view, so units added
					// during a pass may or may not be visited until the next one.
					Cache<String, ActiveExperimentsByBusinessUnit> experimentListByBUCache = IXPCacheManager.getInstance().getExperimentListByBUCache();
					for (Entry<String, ActiveExperimentsByBusinessUnit> cacheEntry : experimentListByBUCache.asMap().entrySet()) {
						ActiveExperimentsByBusinessUnit experimentListByBU = cacheEntry.getValue();
						String businessUnitName = experimentListByBU.getBusinessUnitName();
						ReentrantReadWriteLock lock = lockMap.get(businessUnitName);
						if (experimentListByBU == null) {
							continue;
						} else {
							// The unit's write lock keeps this pruning from interleaving with the
							// merge in primeOrUpdateExperimentCaches, which takes the same lock.
							Lock wl = lock.writeLock();
							wl.lock();
							try {
								List<Experiment> experimentList = experimentListByBU.getActiveExperiments();
								// removeExpiredExperiments only collects expired experiments and
								// evicts them from the per-id cache. The list is pruned here,
								// after that loop has finished, so it is never modified while
								// being iterated.
								List<Experiment> expiredExperimentList = removeExpiredExperiments(experimentList);
								if (expiredExperimentList != null && expiredExperimentList.size() > 0) {
									// E.g. a list of A, B and C with B expired is written back as
									// A and C; when nothing expired, the list is left as it is.
									experimentList.removeAll(expiredExperimentList);
									experimentListByBU.setActiveExperiments(experimentList);
								}
							} finally {
								wl.unlock();
							}
						}
					}
				} catch (Exception e) {
					// We don't want to throw any exceptions that could potentially kill our expiry thread
					return;
				}
			}
		}, START_DELAY_SECONDS, cacheExpiryPeriod, cacheExpiryPeriodTimeUnit);
		return cacheExpiryScheduler;
	}
	
	/**
	 * Remove expired experiments from cache.
	 * 
	 * @param experimentList
	 */
	static List<Experiment> removeExpiredExperiments(List<Experiment> experimentList) {
		// The experiment list passed in is not modified; the caller removes the returned
		// experiments.
		List<Experiment> expiredExperimentList = new ArrayList<Experiment>();
		Cache<Integer, Experiment> experimentCache = IXPCacheManager.getInstance().getExperimentCache();
		for (Experiment experiment : experimentList) {
			long endTime = experiment.getEndTime().getTime();
			// The clock is read per experiment and the comparison is strict. An end time of 1000
			// with the clock at 1000 is kept until a later pass; at 1001 it is expired.
			if (System.currentTimeMillis() > endTime) {
				// Tagged-id lists are cleared before the experiment leaves the per-id cache.
				removeTaggedIds(experiment);
				// Removing blacklist or whitelist along with experiment
				experimentCache.invalidate(experiment.getId());
				expiredExperimentList.add(experiment);
			}
		}
		return expiredExperimentList;
	}
	
	/**
	 * This function removes the Tagged ID from the cache 
	 * 
	 * @param experiment
	 */
	
	static void removeTaggedIds(Experiment experiment) {
		TaggedIdList whiteListTaggedIdList = IXPCacheManager.getInstance().getWLTaggedIdList();
		TaggedIdList blackListTaggedIdList = IXPCacheManager.getInstance().getBLTaggedIdList();
		
		// Only a TAGGED_IDS experiment clears anything, and it empties both shared lists entirely,
		// not just its own ids; other experiment types leave the lists unchanged.
		if (experiment.getExperimentType().equals(ExperimentTypeEnum.TAGGED_IDS)) {
			whiteListTaggedIdList.clear();
			blackListTaggedIdList.clear();
		}
	}
	
	/**
	 * Update the Spectrum carve and HashConfig cache with fresh data. 
	 * 
	 * @param initializationObject
	 * @param isInitializationOrForceRefresh
	 */
	private static void primeSpectrumAndHashConfigCaches(CachePrimingObject initializationObject, boolean isInitializationOrForceRefresh) {
		Cache<Integer, SpectrumCarve> spectrumCarveCache = IXPCacheManager.getInstance().getSpectrumCarveCache();
		List<SpectrumCarve> spectrumCarveList = initializationObject.getSpectrumCarves();
		// A null or empty list leaves existing carve entries in place; this method only adds or
		// replaces entries, never removes them.
		if (spectrumCarveList != null && spectrumCarveList.size() > 0) {
			for (SpectrumCarve spectrumCarve : spectrumCarveList) {
				// The BitSet form of the reserved cells is derived before caching, so readers of a
				// cached carve get it already set.
				spectrumCarve.setReservedBits(BitSet.valueOf(spectrumCarve.getReservedCells()));
				// Carves are keyed by id; a repeated id replaces the earlier carve.
				spectrumCarveCache.put(spectrumCarve.getId(), spectrumCarve);
			}
		}
		Cache<String, HashConfig> hashConfigCache = IXPCacheManager.getInstance().getHashConfigCache();
		List<HashConfig> hashConfigList = initializationObject.getHashConfigs();
		if (hashConfigList != null && hashConfigList.size() > 0) {
			for (HashConfig hashConfig : hashConfigList) {
				// Configs are keyed by business unit, so when two configs share a unit, the later
				// one in the list wins.
				hashConfigCache.put(hashConfig.getBusinessUnit(), hashConfig);
			}
		}
	}
	
	/**
	 * Priming the data into the caches. This is called during initialization time. This function 
	 * throws an exception if the data service returns no data 
	 * 
	 * @param config
	 * @param dataService
	 * @throws IXPClientInitializationException
	 */
	static void primeCaches(IXPConfig config, ExperimentDataService dataService) throws IXPClientInitializationException {
		CachePrimingObject initializationObject = dataService.getActiveExperiments();
		// Only a null result fails initialization. A non-null object whose experiment list is null
		// passes here, and primeOrUpdateExperimentCaches then returns without caching anything.
		if (initializationObject == null) {
			throw new IXPClientInitializationException("clientInfo=" + config.getClientInfo() +
					", event=PRIME_CACHES, message=INITIALIZATION_FAILED " +
					" config service returned NULL");
		}
		// Passing true caches paused and completed experiments like active ones and skips the
		// by-BU merge step.
		primeOrUpdateExperimentCaches(initializationObject, true);
	}
	
	/**
	 * Update the caches with fresh datas. This function will be called for initialization and also during forced refresh  
	 * 
	 * @param cachePrimingObject
	 * @param isInitializationOrForceRefresh
	 */

	static void primeOrUpdateExperimentCaches(CachePrimingObject cachePrimingObject, boolean isInitializationOrForceRefresh) {
		//check if cache priming object is valid
		if (cachePrimingObject == null) {
			return;
		}
		List<Experiment> experimentsList = cachePrimingObject.getActiveExperiments();
		// This early return also skips the spectrum carve and hash config step at the end.
		if (experimentsList == null) {
			return;
		}
		int expListSize = experimentsList.size();
		// Counts paused or completed experiments evicted in this call; the total is reported to
		// monitoring.
		AtomicInteger numExpInCacheInvalidated = new AtomicInteger(0);
		HashMap<String, Integer> numTaggedIDsAddedInCacheRefreshOrInit;
		numTaggedIDsAddedInCacheRefreshOrInit = new HashMap<String, Integer>(5);
		//initialize cache objects
		Cache<Integer, Experiment> experimentCacheInstance = IXPCacheManager.getInstance().getExperimentCache();
		//map to store paused and completed experiments at a BU level
		Map<String, List<Experiment>> pausedOrCompletedExperimentMapPerBU = new HashMap<String, List<Experiment>>();
		//map to store active experiments per BU
		Map<String, List<Experiment>> activeExperimentsMapPerBU = new HashMap<String, List<Experiment>>();
		//map to store all experiments by BusinessUnit
		Cache<String, ActiveExperimentsByBusinessUnit> experimentListByBUCache = IXPCacheManager.getInstance().getExperimentListByBUCache();
		// Gathers active experiments whose unit has no by-BU entry yet. Entries are created only
		// after the loop, so every experiment of a new unit ends up in one entry.
		Map<String, List<Experiment>> newBusinessUnitsToExpInitializationList = new HashMap<String, List<Experiment>>();
		//check each experiment
		for (Experiment experiment : experimentsList) {
			ExperimentStatusEnum status = experiment.getExperimentStatus();
			//sort into separate lists based on whether active or pause/completed
			if (!isInitializationOrForceRefresh && (status.equals(ExperimentStatusEnum.PAUSED) || status.equals(ExperimentStatusEnum.COMPLETED))) {
				List<Experiment> pausedExperimentsInCurrentBusinessUnit = null;
				pausedExperimentsInCurrentBusinessUnit = pausedOrCompletedExperimentMapPerBU.get(experiment.getBusinessUnit());
				if (pausedExperimentsInCurrentBusinessUnit == null) {
					pausedExperimentsInCurrentBusinessUnit = new ArrayList<Experiment>();
					pausedOrCompletedExperimentMapPerBU.put(experiment.getBusinessUnit(), pausedExperimentsInCurrentBusinessUnit);
				}
				pausedExperimentsInCurrentBusinessUnit.add(experiment);
				// The experiment is evicted from the per-id cache here and is later removed from
				// its unit's list in the merge step.
				experimentCacheInstance.invalidate(experiment.getId());
				numExpInCacheInvalidated.incrementAndGet();
			} else {
				List<Experiment> activeExperimentsInCurrentBusinessUnit = null;
				activeExperimentsInCurrentBusinessUnit = activeExperimentsMapPerBU.get(experiment.getBusinessUnit());
				if (activeExperimentsInCurrentBusinessUnit == null) {
					activeExperimentsInCurrentBusinessUnit = new ArrayList<Experiment>();
					activeExperimentsMapPerBU.put(experiment.getBusinessUnit(), activeExperimentsInCurrentBusinessUnit);
				}
				//adding into active experiments list
				activeExperimentsInCurrentBusinessUnit.add(experiment);
				//adding experiment into the cache
				experimentCacheInstance.put(experiment.getId(), experiment);
				//removing blacklist or whitelist along with experiment
				removeTaggedIds(experiment);
				// getIfPresent does not trigger loading, so a missing unit stays missing until the
				// block after the loop creates it.
				if (experimentListByBUCache.getIfPresent(experiment.getBusinessUnit()) == null) {
					List<Experiment> activeExperimentsInNewBusinessUnit = null;
					activeExperimentsInNewBusinessUnit = newBusinessUnitsToExpInitializationList.get(experiment.getBusinessUnit());
					if (activeExperimentsInNewBusinessUnit == null) {
						activeExperimentsInNewBusinessUnit = new ArrayList<Experiment>();
						newBusinessUnitsToExpInitializationList.put(experiment.getBusinessUnit(), activeExperimentsInNewBusinessUnit);
					}
					activeExperimentsInNewBusinessUnit.add(experiment);
				}
			}
		}
		// Merge step, run only on incremental updates. For each unit already in the by-BU cache,
		// the new list is the union of incoming active and cached experiments, minus incoming
		// paused or completed ones; e.g. cached A and B, incoming active B and C, paused A gives B
		// and C. Units created later in this call are not yet in the cache and are skipped.
		if (!isInitializationOrForceRefresh) {
			for (Entry<String, ActiveExperimentsByBusinessUnit> cacheEntry : experimentListByBUCache.asMap().entrySet()) {
				String key = cacheEntry.getKey();
				ActiveExperimentsByBusinessUnit activeExperimentBusinessUnit = cacheEntry.getValue();
				// The set drops duplicates by Experiment equality. Incoming experiments are added
				// first, so when a cached copy is equal, the incoming object is the one kept.
				Set<Experiment> experimentSetPerBU = new HashSet<Experiment>();
				ReentrantReadWriteLock lock = lockMap.get(key);
				Lock wl = lock.writeLock();
				wl.lock();
				try {
					List<Experiment> newActiveExperimentsList = activeExperimentsMapPerBU.get(key);
					if (newActiveExperimentsList != null) {
						experimentSetPerBU.addAll(newActiveExperimentsList);
					}
					List<Experiment> oldActiveExperimentsList = activeExperimentBusinessUnit.getActiveExperiments();
					if (oldActiveExperimentsList != null) {
						experimentSetPerBU.addAll(oldActiveExperimentsList);
					}
					List<Experiment> pausedOrCompletedExperimentList = pausedOrCompletedExperimentMapPerBU.get(key);
					if (!experimentSetPerBU.isEmpty() && pausedOrCompletedExperimentList != null) {
						experimentSetPerBU.removeAll(pausedOrCompletedExperimentList);
					}
					// The merged list is a fresh ArrayList in set iteration order, so earlier
					// ordering is not preserved.
					List<Experiment> experimentList = new ArrayList<Experiment>(experimentSetPerBU);
					activeExperimentBusinessUnit.setActiveExperiments(experimentList);
				} finally {
					wl.unlock();
				}
			}
		}
		if (newBusinessUnitsToExpInitializationList.size() > 0) {
			for (Entry<String, List<Experiment>> entry : newBusinessUnitsToExpInitializationList.entrySet()) {
				String businessUnit = entry.getKey();
				List<Experiment> activeExperiments = entry.getValue();
				// Each new unit's lock is registered in lockMap before its entry is put in the
				// by-BU cache, so code that reaches the unit through the cache can find its lock.
				ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
				lockMap.put(businessUnit, lock);
				ActiveExperimentsByBusinessUnit initializeActiveExperimentsByBusinessUnit = ActiveExperimentsByBusinessUnit.builder()
						.businessUnitName(businessUnit).build();
				initializeActiveExperimentsByBusinessUnit.setActiveExperiments(activeExperiments);
				experimentListByBUCache.put(businessUnit, initializeActiveExperimentsByBusinessUnit);
			}
		}
		//calling monitoring service function to log experiments counts
		MonitoringService.getInstance().monitorCountsAfterInitOrRefresh(isInitializationOrForceRefresh, expListSize,
				numExpInCacheInvalidated.longValue(), numTaggedIDsAddedInCacheRefreshOrInit);
		// Spectrum carves and hash configs are stored last, after the experiment caches and the
		// monitoring call.
		primeSpectrumAndHashConfigCaches(cachePrimingObject, isInitializationOrForceRefresh);
	}
	
	/**
	 * Returns experiments from the {@link IXPCacheManager#getExperimentCache()}
	 * 
	 * @return
	 */
	static List<Experiment> peekIntoExperimentCache() {
		Cache<Integer, Experiment> experimentCache = IXPCacheManager.getInstance().getExperimentCache();
		// A new list is filled from the cache's current values, so later cache changes do not
		// alter it.
		List<Experiment> experimentList = new ArrayList<Experiment>();
		for (Entry<Integer, Experiment> entry : experimentCache.asMap().entrySet()) {
			experimentList.add(entry.getValue());
		}
		
		return experimentList;
	}
	
	/**
	 * Returns {@link SpectrumCarve}s from the {@link IXPCacheManager#getSpectrumCarveCache()}
	 * 
	 * @return
	 */
	static List<SpectrumCarve> peekIntoSpectrumCache() {
		Cache<Integer, SpectrumCarve> spectrumCache = IXPCacheManager.getInstance().getSpectrumCarveCache();
		// Copies carve values into a new list, in the cache map's iteration order.
		List<SpectrumCarve> spectrumList = new ArrayList<SpectrumCarve>();
		for (Entry<Integer, SpectrumCarve> entry : spectrumCache.asMap().entrySet()) {
			spectrumList.add(entry.getValue());
		}
		
		return spectrumList;
	}
	
	/**
	 * Return hashConfig from {@link IXPCacheManager#getHashConfigCache()}
	 * 
	 * @return
	 */
	static List<HashConfig> peekIntoHashConfig() {
		Cache<String, HashConfig> hashConfigCache = IXPCacheManager.getInstance().getHashConfigCache();
		// Copies hash configs into a new list, one per cached business unit.
		List<HashConfig> hashConfigList = new ArrayList<HashConfig>();
		for (Entry<String, HashConfig> entry : hashConfigCache.asMap().entrySet()) {
			hashConfigList.add(entry.getValue());
		}
		
		return hashConfigList;
	}
	
	/**
	 * Returns a map of experiments by business unit from {@link IXPCacheManager#getExperimentListByBUCache()}
	 * 
	 * @return
	 */
	static Map<String, List<Experiment>> peekIntoBUCache() {
		Cache<String, ActiveExperimentsByBusinessUnit> BUCache = IXPCacheManager.getInstance().getExperimentListByBUCache();
		Map<String, List<Experiment>> experimentByBUMap = new HashMap<String, List<Experiment>>();
		for (Entry<String, ActiveExperimentsByBusinessUnit> entry : BUCache.asMap().entrySet()) {
			// Each value is whatever getActiveExperiments returns for the unit's entry, read
			// without taking the unit's lock.
			List<Experiment> experimentList = entry.getValue().getActiveExperiments();
			experimentByBUMap.put(entry.getKey(), experimentList);
		}
		
		return experimentByBUMap;
	}
}
