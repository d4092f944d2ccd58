/*
 * Holds a carve as an integer id plus a set of reserved cells. The cells are kept twice: as a
 * long[] that goes to and from JSON, and as a BitSet used for lookups. The builder's reservedCells
 * method derives the BitSet from the array with BitSet.valueOf. Because reservedBits is never
 * serialized, a deserialized carve gets its bits rebuilt through that method, and
 * isCellIncludedInSpectrumCarve reads only the BitSet.
 */
package com.intuit.identity.exptplatform.assignment.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Objects;

@Data
@JsonIgnoreProperties("reservedBits")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = SpectrumCarve.SpectrumCarveBuilder.class)
public class SpectrumCarve implements Serializable {
    private static final long serialVersionUID = 5424277932010656518L;

    private int id;
    private long[] reservedCells;
    @JsonIgnore
    private BitSet reservedBits;

    /**
     * Lombok makes builder() and toBuilder() from this constructor. reservedCells must be
     * non-null. reservedBits may be null, and then isCellIncludedInSpectrumCarve throws
     * NullPointerException.
     */
    @Builder(toBuilder = true)
    private SpectrumCarve(final int id, final long[] reservedCells, final BitSet reservedBits) {
        this.id = id;
        this.reservedCells = Objects.requireNonNull(reservedCells, "'reservedCells' cannot be null");
        this.reservedBits = reservedBits;
    }

    /**
     * Replaces only the array; reservedBits keeps the bits it already held.
     */
    public void setReservedCells(long[] reservedCells) {
        this.reservedCells = Objects.requireNonNull(reservedCells);
    }

    public boolean isCellIncludedInSpectrumCarve(int cell) {
        // Bit n sits in bit n % 64 of word n / 64. So reservedCells {5L} (binary 101) includes
        // cells 0 and 2 but not cell 1, and any cell past the last set bit returns false.
        return reservedBits.get(cell);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpectrumCarve)) {
            return false;
        }
        SpectrumCarve other = (SpectrumCarve) o;
        return getId() == other.getId()
                && Arrays.equals(getReservedCells(), other.getReservedCells())
                && Objects.equals(getReservedBits(), other.getReservedBits());
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(getId(), getReservedBits());
        result = 31 * result + Arrays.hashCode(getReservedCells());
        return result;
    }

    @Override
    public String toString() {
        return "SpectrumCarve [id=" + id + "]";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class SpectrumCarveBuilder {

        /* Setting reserved bits as well when the reserved cells are set, to reduce the cycles of mapping long[] to BitSet */
        public SpectrumCarveBuilder reservedCells(long[] reservedCells) {
            if (reservedCells == null) {
                throw new NullPointerException("reservedCells");
            }
            this.reservedCells = reservedCells;
            this.reservedBits = BitSet.valueOf(reservedCells);
            return this;
        }
    }
}
