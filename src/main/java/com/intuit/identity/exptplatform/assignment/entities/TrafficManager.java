/*
 * Maps cell positions to treatment ids for one experiment, with cellsToTreatmentList as the
 * required, serialized source. getAssignment reads that list directly by index.
 * getCellToTreatmentMap builds an index-keyed map from the list on first use when no map was
 * supplied. Equality and hashing go through that getter, so comparing or hashing a manager fills
 * the map.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = TrafficManager.TrafficManagerBuilder.class)
@ToString
public class TrafficManager implements Cloneable, Serializable {

    private static final long serialVersionUID = 867230562320592425L;
    private int id;
    @JsonIgnore
    private Map<Integer, Integer> cellToTreatmentMap;
    private List<Integer> cellsToTreatmentList;
    private int experimentId;

    @Builder(toBuilder = true)
    private TrafficManager(final int id, final Map<Integer, Integer> cellToTreatmentMap, final List<Integer> cellsToTreatmentList, final int experimentId) {
        this.id = id;
        this.cellToTreatmentMap = cellToTreatmentMap;
        this.cellsToTreatmentList = Objects.requireNonNull(cellsToTreatmentList, "'cellsToTreatmentList' cannot be null");
        this.experimentId = experimentId;
    }

    public Map<Integer, Integer> getCellToTreatmentMap() {
        // Keys are list positions and values are the list entries, so a list [7, 9] yields {0=7,
        // 1=9}, and a null entry becomes a null value. The map is built once, and replacing the
        // list through the setter does not rebuild it.
        if (cellToTreatmentMap == null) {
            cellToTreatmentMap = new HashMap<>();
            int index = 0;
            for(Integer cell : cellsToTreatmentList) {
                cellToTreatmentMap.put(index, cell);
                index += 1;
            }
        }
        return cellToTreatmentMap;
    }

    public int getAssignment(int cell){
        // A cell outside the list's bounds makes List.get throw IndexOutOfBoundsException; a null
        // entry at a valid cell returns -1.
        final Integer treatmentId = cellsToTreatmentList.get(cell);
        return (treatmentId == null) ? -1 : treatmentId;
    }

    public void setCellsToTreatmentList(List<Integer> cellsToTreatmentList) {
        this.cellsToTreatmentList = Objects.requireNonNull(cellsToTreatmentList);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrafficManager)) {
            return false;
        }
        TrafficManager other = (TrafficManager) o;
        return getId() == other.getId()
                && getExperimentId() == other.getExperimentId()
                && Objects.equals(getCellToTreatmentMap(), other.getCellToTreatmentMap())
                && Objects.equals(getCellsToTreatmentList(), other.getCellsToTreatmentList());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getCellToTreatmentMap(), getCellsToTreatmentList(), getExperimentId());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class TrafficManagerBuilder {

        /**
         * Callers obtain a builder through TrafficManager.builder() or toBuilder().
         */
        protected TrafficManagerBuilder() {}
    }

};
