/*
 * Holds eight yes-or-no flags about a filer's situation and passes them between Android components
 * as a Parcelable. Each flag is written to the parcel as the text "true" or "false" and parsed
 * back, so writeToParcel and the parcel constructor must keep the same field order. Getters and
 * setters read and write single flags with no side effects.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LifeEventsData implements Parcelable {

    /**
     * All flags default to false, which is also what the no-argument constructor leaves.
     */
    private boolean childCare;
    private boolean charityDonations;
    private boolean medicalExpenses;
    private boolean selfEmployed;
    private boolean businessIncome;
    private boolean w2;
    private boolean f1099B;
    private boolean ownsHome;


    public LifeEventsData() {
    }

    public LifeEventsData(Parcel in) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        childCare = Boolean.parseBoolean(in.readString());
        charityDonations = Boolean.parseBoolean(in.readString());
        medicalExpenses = Boolean.parseBoolean((in.readString()));
        selfEmployed = Boolean.parseBoolean((in.readString()));
        businessIncome = Boolean.parseBoolean((in.readString()));
        w2 = Boolean.parseBoolean((in.readString()));
        f1099B = Boolean.parseBoolean((in.readString()));
        ownsHome = Boolean.parseBoolean((in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the reads in the parcel constructor: swapping two writes would
        // silently swap the two flags on the receiving side.
        dest.writeString(Boolean.toString(childCare));
        dest.writeString(Boolean.toString(charityDonations));
        dest.writeString(Boolean.toString(medicalExpenses));
        dest.writeString(Boolean.toString(selfEmployed));
        dest.writeString(Boolean.toString(businessIncome));
        dest.writeString(Boolean.toString(w2));
        dest.writeString(Boolean.toString(f1099B));
        dest.writeString(Boolean.toString(ownsHome));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a parcel through the parcel constructor.
     */
    public static final Creator<LifeEventsData> CREATOR = new Creator<LifeEventsData>() {
        @Override
        public LifeEventsData createFromParcel(Parcel in) {
            return new LifeEventsData(in);
        }

        @Override
        public LifeEventsData[] newArray(int size) {
            return new LifeEventsData[size];
        }
    };

    public boolean hasChildCare() {
        return childCare;
    }

    public boolean hasCharityDonations() {
        return charityDonations;
    }

    public boolean hasMedicalExpenses() {
        return medicalExpenses;
    }

    public boolean isSelfEmployed() {
        return selfEmployed;
    }

    public boolean hasBusinessIncome() {
        return businessIncome;
    }

    public boolean hasW2() {
        return w2;
    }

    public boolean hasF1099B() {
        return f1099B;
    }

    public boolean ownsHome() {
        return ownsHome;
    }

    /**
     * Setters only store the value and nothing links the flags, so, for example, selfEmployed and
     * businessIncome can be set independently.
     */
    public void setHasChildCare(boolean childCare) {
        this.childCare = childCare;
    }

    public void setHasCharityDonations(boolean charityDonations) {
        this.charityDonations = charityDonations;
    }

    public void setHasMedicalExpenses(boolean medicalExpenses) {
        this.medicalExpenses = medicalExpenses;
    }

    public void setSelfEmployed(boolean selfEmployed) {
        this.selfEmployed = selfEmployed;
    }

    public void setHasBusinessIncome(boolean businessIncome) {
        this.businessIncome = businessIncome;
    }

    public void setHasW2(boolean w2) {
        this.w2 = w2;
    }

    public void setHasF1099B(boolean f1099B) {
        this.f1099B = f1099B;
    }

    public void setOwnsHome(boolean ownsHome) {
        this.ownsHome = ownsHome;
    }
}
