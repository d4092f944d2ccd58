/*
 * A Parcelable holder for one phone number, written to and read from the parcel as a single
 * string.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone entry of the signed-in user (user data "phone" list).
 */
public class Phone implements Parcelable {

    private String phoneNumber;

    public Phone() {
    }

    protected Phone(Parcel in) {
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        // Android uses this Creator to rebuild a Phone from a parcel; newArray only allocates an
        // array of nulls of the given size.
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

    public String getPhoneNumber() {
        // Null becomes "".
        return phoneNumber == null ? "" : phoneNumber;
    }
}
