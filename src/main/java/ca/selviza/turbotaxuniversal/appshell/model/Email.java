/*
 * A Parcelable holder for one email address; the address string is the only thing written to and
 * read from the parcel.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The email entry of the signed-in user (user data "email").
 */
public class Email implements Parcelable {

    private String address;

    public Email() {
    }

    protected Email(Parcel in) {
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Email> CREATOR = new Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel in) {
            return new Email(in);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };

    public String getAddress() {
        // Returns an empty string instead of null; an Email from the no-argument constructor has a
        // null address until something sets it.
        return address == null ? "" : address;
    }
}
