package com.intuit.identity.exptplatform.assignment.hash;

import com.intuit.identity.exptplatform.assignment.entities.EntityID;

/**
 * Interface for hash
 * 
 */
public interface Hash {

    /**
     * To hash string based in unique EntityID
     * 
     * @param entityId
     *            for the id of the entity
     * @param saltKey
     *            to get unique distribution for each BaseModulo
     * @param symbolString
     *            for evaluating hash
     * @return hashed value
     */
    public long hash(EntityID entityId, String saltKey, String symbolString);
}
