/*
 * Holds a signed-in user's identifiers and profile details and carries them between Android
 * components as a Parcelable. Plain string fields sit beside arrays of Phone and FullName and a
 * single Email; the convenience getters read only the first element of each array and fall back to
 * an empty string. The parcel constructor and writeToParcel must handle the fields in the same
 * order, since Parcel data has no field names.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthModel implements Parcelable {

    private String userId;
    private String uid;
    private String app;
    private String pt;
    private String prodid;
    private String proddata;
    private String csrc;
    private String webserver;
    private Phone[] phone;
    private Email email;
    private FullName[] fullName;

    /**
     * Strings start empty rather than null, but phone, email and fullName stay null until set,
     * which the convenience getters allow for.
     */
    public AuthModel(){
        userId = "";
        uid = "";
        app = "";
        pt = "";
        prodid = "";
        proddata = "";
        csrc = "";
        webserver = "";
    }

    /**
     * Leaves phone, email and fullName null; they are filled only through their setters or from a
     * parcel.
     */
    public AuthModel(String userId, String uid, String app, String pt, String prodid, String proddata, String csrc, String webserver) {
        this.userId = userId;
        this.uid = uid;
        this.app = app;
        this.pt = pt;
        this.prodid = prodid;
        this.proddata = proddata;
        this.csrc = csrc;
        this.webserver = webserver;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getProdid() {
        return prodid;
    }

    public void setProdid(String prodid) {
        this.prodid = prodid;
    }

    public String getProddata() {
        return proddata;
    }

    public void setProddata(String proddata) {
        this.proddata = proddata;
    }

    public String getCsrc() {
        return csrc;
    }

    public void setCsrc(String csrc) {
        this.csrc = csrc;
    }

    public String getWebserver() {
        return webserver;
    }

    public void setWebserver(String webserver) {
        this.webserver = webserver;
    }

    public Phone[] getPhone() {
        return phone;
    }

    public void setPhone(Phone[] phone) {
        this.phone = phone;
    }

    public Email getEmail() {
        return email;
    }

    public void setEmail(Email email) {
        this.email = email;
    }

    public FullName[] getFullName() {
        return fullName;
    }

    public void setFullName(FullName[] fullName) {
        this.fullName = fullName;
    }

    public String getEmailAddress() {
        if (email != null) {
            return email.getAddress();
        } else {
            return "";
        }
    }

    /**
     * Only the first FullName entry is read; a null or empty array gives an empty string.
     */
    public String getGivenName() {
        String name = "";
        if(fullName != null && fullName.length > 0) {
            FullName item = fullName[0];
            if (fullName != null) {
                name = item.getGivenName();
            }
        }
        return name;
    }

    public String getSurName() {
        String name = "";
        if(fullName != null && fullName.length > 0) {
            FullName item = fullName[0];
            if (fullName != null) {
                name = item.getSurName();
            }
        }
        return name;
    }

    /**
     * Same first-entry rule as the name getters: with phones {p1, p2}, only p1's number is
     * returned.
     */
    public String getPhoneNumber() {
        String number = "";
        if (phone != null && phone.length > 0) {
            Phone item = phone[0];
            if (phone != null) {
                number = item.getPhoneNumber();
            }
        }
        return number;
    }

    /**
     * Used by Android to rebuild instances from a parcel and to create typed arrays of them.
     */
    public static final Creator<AuthModel> CREATOR = new Creator<AuthModel>() {
        @Override
        public AuthModel createFromParcel(Parcel in) {
            return new AuthModel(in);
        }

        @Override
        public AuthModel[] newArray(int size) {
            return new AuthModel[size];
        }
    };

    /**
     * Reads the eight strings, then email, phones and full names, mirroring writeToParcel;
     * reordering either side assigns values to the wrong fields.
     */
    public AuthModel(Parcel in) {
        userId = in.readString();
        uid = in.readString();
        app = in.readString();
        pt = in.readString();
        prodid = in.readString();
        proddata = in.readString();
        csrc = in.readString();
        webserver = in.readString();
        // writeParcelable records the object's class name, so reading needs a class loader that
        // can find Email; this model's loader is used.
        email = in.readParcelable(getClass().getClassLoader());
        // A null array written by writeTypedArray comes back as null here, so absent phones or
        // names stay null after the round trip.
        phone = in.createTypedArray(Phone.CREATOR);
        fullName = in.createTypedArray(FullName.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, in declaration order; a null string is written as null and read back
        // as null.
        dest.writeString(userId);
        dest.writeString(uid);
        dest.writeString(app);
        dest.writeString(pt);
        dest.writeString(prodid);
        dest.writeString(proddata);
        dest.writeString(csrc);
        dest.writeString(webserver);
        dest.writeParcelable(email, flags);
        dest.writeTypedArray(phone, flags);
        dest.writeTypedArray(fullName, flags);
    }
}
