/*
 * Holds one process-wide set of in-memory caches for experiment data, plus two id-to-tag lists.
 * Callers reach every cache through getInstance() and a getter, and read or write the Guava Cache
 * they get back directly. All five caches are static and capped by entry count, and only the
 * evicted-experiment cache also expires entries. The white and black lists are built once in the
 * private constructor, so each getter always returns the same object.
 */
package com.intuit.identity.exptplatform.assignment;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.intuit.identity.exptplatform.assignment.entities.ActiveExperimentsByBusinessUnit;
import com.intuit.identity.exptplatform.assignment.entities.Experiment;
import com.intuit.identity.exptplatform.assignment.entities.HashConfig;
import com.intuit.identity.exptplatform.assignment.entities.SpectrumCarve;

import java.util.concurrent.TimeUnit;

/**
 * Singleton holding the size-bounded Guava caches and the white/black list tag maps.
 *
 */
public class IXPCacheManager {
	
	private static final int MAX_CACHE_LIMIT_EXPERIMENTS = 10000;
	private static final int MAX_CACHE_LIMIT_EVICTED_EXPERIMENTS = 10000;
	private static final int MAX_CACHE_LIMIT_SPECTRUM_CARVE = 2500;
	private static final int MAX_CACHE_LIMIT_HASH_CONFIGS = 2500;
	/**
	 * Guava discards entries once a cache grows past maximumSize, so a later lookup can miss even
	 * after a put.
	 */
	private static final Cache<Integer, SpectrumCarve> spectrumCarve = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_LIMIT_SPECTRUM_CARVE).build();
	private static final Cache<String, HashConfig> hashConfigCache = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_LIMIT_HASH_CONFIGS).build();
	private static final Cache<Integer, Experiment> experimentCache = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_LIMIT_EXPERIMENTS).build();
	private static final Cache<String, ActiveExperimentsByBusinessUnit> actExptByBUCache = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_LIMIT_EXPERIMENTS).build();
	
	/**
	 * Unlike the other caches, entries here also expire 60 minutes after their last read or write,
	 * as well as when the cache is full.
	 */
	private static final Cache<Integer, Experiment> evictedExperimentCache = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_LIMIT_EVICTED_EXPERIMENTS).expireAfterAccess(60, TimeUnit.MINUTES).build();
	/**
	 * Declared after the static caches, so they are already built when this eager instance is
	 * created during class loading.
	 */
	private static final IXPCacheManager INSTANCE= new IXPCacheManager();

	//White and Black list ids maps
	private TaggedIdList whiteListTaggedIdList = null;
	private TaggedIdList blackListTaggedIdList = null;
	/**
	 * Private, so INSTANCE is the only object and both tag lists are shared by every caller.
	 */
	private IXPCacheManager()
	{
		whiteListTaggedIdList = new TaggedIdList();
		blackListTaggedIdList = new TaggedIdList();
	}
	
	public static IXPCacheManager getInstance()
	{
		return INSTANCE;
	}

	public Cache<Integer, SpectrumCarve> getSpectrumCarveCache()
	{
		return spectrumCarve;
	}
	
	public Cache<String, HashConfig> getHashConfigCache()
	{
		return hashConfigCache;
	}
	
	public Cache<Integer, Experiment> getExperimentCache()
	{
		return experimentCache;
	}
	
	public Cache<Integer, Experiment> getEvictedExperimentCache()
	{
		return evictedExperimentCache;
	}
	
	public Cache<String, ActiveExperimentsByBusinessUnit> getExperimentListByBUCache()
	{
		return actExptByBUCache;
	}
	
	public TaggedIdList getWLTaggedIdList()
	{
		return whiteListTaggedIdList;
	}
	
	public TaggedIdList getBLTaggedIdList()
	{
		return blackListTaggedIdList;
	}
}
