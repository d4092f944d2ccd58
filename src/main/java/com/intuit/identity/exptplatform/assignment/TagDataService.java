/*
 * Declares a lookup from an entity id and tag type to a set of treatment tag ids.
 */
package com.intuit.identity.exptplatform.assignment;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.enums.TagTypeEnum;

import java.util.Set;

public interface TagDataService {

	public Set<Integer> getTreatmentTagsForId(EntityID id, TagTypeEnum id_type);
}
