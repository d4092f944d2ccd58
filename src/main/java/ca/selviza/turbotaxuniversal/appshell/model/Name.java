/*
 * Parcelable holder for first, middle and last name plus suffix, so a Name can travel between
 * Android components. writeToParcel and readFromParcel move the four strings in one fixed order,
 * and CREATOR rebuilds instances through the Parcel constructor. Getters never return null: each
 * returns the stored value trimmed, or an empty string.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Name implements Parcelable {

    private String firstName;
    private String lastName;
    private String middleName;
    private String suffix;

    public Name() {

    }

    public Name(Parcel inParcel) {
        readFromParcel(inParcel);
    }

    /**
     * Reconstruct object from parcel.
     *
     * @param parcel Parcel.
     */
    private void readFromParcel(final Parcel parcel) {

        // Reads in the exact order writeToParcel writes (first, middle, last, suffix); changing
        // the order on only one side would shift values into the wrong fields.
        firstName = parcel.readString();
        middleName = parcel.readString();
        lastName = parcel.readString();
        suffix = parcel.readString();
    }

    /**
     * Save Object state to parcel.
     *
     * @param dest  Parcel.
     * @param flags int.
     */
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(suffix);
    }

    public static final Creator<Name> CREATOR = new Creator<Name>() {

        public Name createFromParcel(final Parcel in) {

            return new Name(in);
        }

        // unused is the array length Android asks for; the new array starts filled with nulls.
        public Name[] newArray(final int unused) {
            return new Name[unused];
        }
    };

    public String getFirstName() {
        return retValue(firstName);
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return retValue(middleName);
    }

    public void setMiddleName(final String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return retValue(lastName);
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getSuffix() {
        return retValue(suffix);
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    /**
     * Maps null to an empty string and otherwise strips surrounding whitespace, e.g. "  Ann "
     * becomes "Ann".
     */
    private String retValue(final String value) {

        String trimmedValue = "";
        if (value != null) {
            trimmedValue = value.trim();
        }
        return trimmedValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
