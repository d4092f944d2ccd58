/*
 * A Parcelable holder for a given name and a surname; both getters substitute an empty string for
 * null.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name entry of the signed-in user (user data "fullName" list).
 */
public class FullName implements Parcelable {

    private String givenName;
    private String surName;

    public FullName() {
    }

    /**
     * Must read givenName and then surName, the order writeToParcel writes them; swapping one side
     * would swap the names after a round trip.
     */
    protected FullName(Parcel in) {
        givenName = in.readString();
        surName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(givenName);
        dest.writeString(surName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FullName> CREATOR = new Creator<FullName>() {
        @Override
        public FullName createFromParcel(Parcel in) {
            return new FullName(in);
        }

        @Override
        public FullName[] newArray(int size) {
            return new FullName[size];
        }
    };

    public String getGivenName() {
        return givenName == null ? "" : givenName;
    }

    /**
     * A missing surname comes back as "", so code that joins the given name and surname never
     * meets null.
     */
    public String getSurName() {
        return surName == null ? "" : surName;
    }
}
