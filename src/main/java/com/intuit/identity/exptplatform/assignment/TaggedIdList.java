/*
 * Records, for each entity id string, which tag ids that entity carries, in an LRUMap sized at
 * 524,288 entries. Callers first check isIdInProcessedList, store the result with
 * associateTagsWithID, and then query isTagged against the stored set.
 */
package com.intuit.identity.exptplatform.assignment;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.util.LRUMap;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * An LRU-bounded map from entity ids to the tag ids associated with them.
 *
 */

public class TaggedIdList {

	/**
	 * 1024 * 512 = 524,288 entries, passed to LRUMap as its capacity.
	 */
	private final static int CACHE_SIZE = 1024 * 512;
	public final static Integer NOT_TAGGED = -1;
	
	Map<String, Set<Integer>> idToTagsSetMap;

	public TaggedIdList() {
		idToTagsSetMap = new LRUMap<String, Set<Integer>>(CACHE_SIZE);
	}

	public boolean isIdInProcessedList(EntityID entityID) {
		// Tells apart ids never looked up from ids looked up with no tags, because
		// associateTagsWithID never stores null.
		return idToTagsSetMap.get(entityID.getID()) != null;

	}

	public void associateTagsWithID(EntityID entityID, Set<Integer> tid_list) {

		if (tid_list == null) {
			// A null tag list is stored as an empty set, so the id counts as processed while
			// isTagged still returns false for every tag.
			idToTagsSetMap.put(entityID.getID(), Collections.<Integer>emptySet());
		} else {
			idToTagsSetMap.put(entityID.getID(), tid_list);
		}
	}

	public boolean isTagged(EntityID entityID, int tagid) {
		// The int tagid is boxed for contains; an unknown id and an id without that tag both give
		// false.
		Set<Integer> idset = idToTagsSetMap.get(entityID.getID());
		if (idset == null) {
			return false;
		} else if (idset.contains(tagid)) {
			return true;
		} 
		return false;
	}
	
	public void clear() {
		idToTagsSetMap.clear();
	}
}
