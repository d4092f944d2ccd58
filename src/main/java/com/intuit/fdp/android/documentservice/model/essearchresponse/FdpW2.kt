/*
 * Holds a record of nullable integer amounts, string codes, boolean indicators, nested name and
 * address objects and three lists, and copies it into and out of an Android Parcel field by field.
 * writeToParcel writes the fields in declaration order. Creator.createFromParcel starts from an
 * empty instance made by the all-default constructor and reads the same fields back in the same
 * order. The CREATOR companion field is how the platform finds that Creator. Every non-string
 * field is preceded by a presence flag, and nested objects and list elements are handed to their
 * own writeToParcel and CREATOR, so the layouts must match on both sides.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Every property is a nullable var that defaults to null. That lets Creator build FdpW2() with no
 * arguments and then assign the fields one at a time. The generated equals, hashCode and copy
 * cover all the properties, including the three mutable lists.
 */
data class FdpW2(
  var advancedEicPayment: Int? = null,
  var allocatedTipsAmount: Int? = null,
  var box12AAmount: Int? = null,
  var box12ACode: String? = null,
  var box12BAmount: Int? = null,
  var box12BCode: String? = null,
  var box12CAmount: Int? = null,
  var box12CCode: String? = null,
  var box12DAmount: Int? = null,
  var box12DCode: String? = null,
  var controlNumber: String? = null,
  var correctedW2Indicator: Boolean? = null,
  var dependentCareBenefitsAmt: Int? = null,
  var employeeName: EmployeeName? = null,
  var employeeSsn: String? = null,
  var employeeUSAddress: EmployeeUSAddress? = null,
  var employerEin: String? = null,
  var employerName: EmployerName? = null,
  var employerUSAddress: EmployerUSAddress? = null,
  var employersUseGrps: MutableList<EmployersUseGrp>? = null,
  var medicareTaxWithheldAmount: Int? = null,
  var medicareWagesAndTipsAmount: Int? = null,
  var nonQualifiedPlansAmount: Int? = null,
  var otherDeductsBenefits: MutableList<OtherDeductsBenefit>? = null,
  var retirementPlanIndicator: Boolean? = null,
  var socialSecurityTaxAmount: Int? = null,
  var socialSecurityTipsAmount: Int? = null,
  var socialSecurityWagesAmount: Int? = null,
  var standardOrNonStandardCode: String? = null,
  var statutoryEmployeeIndicator: Boolean? = null,
  var taxYear: Int? = null,
  var thirdPartySickPayIndicator: Boolean? = null,
  var w2StateLocalTaxGroups: MutableList<W2StateLocalTaxGroup>? = null,
  var wagesAmount: Int? = null,
  var withholdingAmount: Int? = null
) : Parcelable {

  // Returning 0 reports that the written contents need no special handling, such as file
  // descriptors.
  override fun describeContents() : Int { return 0 }

  // The exact sequence of ints and strings written here is the format that
  // Creator.createFromParcel reads. Adding, removing or reordering a field here must be done the
  // same way there, or every later read is shifted. The incoming flags are not passed on; nested
  // objects always get 0.
  override fun writeToParcel(parcel : android.os.Parcel, flags : Int) {
    // A nullable Int is written as a presence flag and then the value. If advancedEicPayment is
    // 500, this writes 1 then 500; if it is null, it writes only 0. The reader uses the flag to
    // decide whether a second int follows.
    var __advancedEicPaymentNotNull : Int = if((this.advancedEicPayment != null)){1} else {0}
    parcel.writeInt(__advancedEicPaymentNotNull)
    this.advancedEicPayment?.let {
      parcel.writeInt(it)
    }
    var __allocatedTipsAmountNotNull : Int = if((this.allocatedTipsAmount != null)){1} else {0}
    parcel.writeInt(__allocatedTipsAmountNotNull)
    this.allocatedTipsAmount?.let {
      parcel.writeInt(it)
    }
    var __box12AAmountNotNull : Int = if((this.box12AAmount != null)){1} else {0}
    parcel.writeInt(__box12AAmountNotNull)
    this.box12AAmount?.let {
      parcel.writeInt(it)
    }
    // Strings get no flag, because Parcel.writeString records a null itself and readString in
    // Creator returns that null again.
    parcel.writeString(this.box12ACode)
    var __box12BAmountNotNull : Int = if((this.box12BAmount != null)){1} else {0}
    parcel.writeInt(__box12BAmountNotNull)
    this.box12BAmount?.let {
      parcel.writeInt(it)
    }
    parcel.writeString(this.box12BCode)
    var __box12CAmountNotNull : Int = if((this.box12CAmount != null)){1} else {0}
    parcel.writeInt(__box12CAmountNotNull)
    this.box12CAmount?.let {
      parcel.writeInt(it)
    }
    parcel.writeString(this.box12CCode)
    var __box12DAmountNotNull : Int = if((this.box12DAmount != null)){1} else {0}
    parcel.writeInt(__box12DAmountNotNull)
    this.box12DAmount?.let {
      parcel.writeInt(it)
    }
    parcel.writeString(this.box12DCode)
    parcel.writeString(this.controlNumber)
    var __correctedW2IndicatorNotNull : Int = if((this.correctedW2Indicator != null)){1} else {0}
    parcel.writeInt(__correctedW2IndicatorNotNull)
    this.correctedW2Indicator?.let {
      // A Boolean is stored as an int after its flag. True writes 1, 1; false writes 1, 0; null
      // writes just 0, so all three states survive the round trip.
      parcel.writeInt( if(it == true) { 1 } else { 0 } )
    }
    var __dependentCareBenefitsAmtNotNull : Int = if((this.dependentCareBenefitsAmt != null)){1} else {0}
    parcel.writeInt(__dependentCareBenefitsAmtNotNull)
    this.dependentCareBenefitsAmt?.let {
      parcel.writeInt(it)
    }
    var __employeeNameNotNull : Int = if((this.employeeName != null)){1} else {0}
    parcel.writeInt(__employeeNameNotNull)
    this.employeeName?.let {
      // The nested object writes its own fields inline, right after the flag, so the reader must
      // call the matching CREATOR at exactly this point in the stream.
      it.writeToParcel(parcel, 0)
    }
    parcel.writeString(this.employeeSsn)
    var __employeeUSAddressNotNull : Int = if((this.employeeUSAddress != null)){1} else {0}
    parcel.writeInt(__employeeUSAddressNotNull)
    this.employeeUSAddress?.let {
      it.writeToParcel(parcel, 0)
    }
    parcel.writeString(this.employerEin)
    var __employerNameNotNull : Int = if((this.employerName != null)){1} else {0}
    parcel.writeInt(__employerNameNotNull)
    this.employerName?.let {
      it.writeToParcel(parcel, 0)
    }
    var __employerUSAddressNotNull : Int = if((this.employerUSAddress != null)){1} else {0}
    parcel.writeInt(__employerUSAddressNotNull)
    this.employerUSAddress?.let {
      it.writeToParcel(parcel, 0)
    }
    var __employersUseGrpsNotNull : Int = if((this.employersUseGrps != null)){1} else {0}
    parcel.writeInt(__employersUseGrpsNotNull)
    // A list is written as the presence flag, then the size, then each element in order. An empty
    // list writes 1, 0 and comes back as an empty list rather than null.
    this.employersUseGrps?.let { employersUseGrpsList ->
      parcel.writeInt(employersUseGrpsList.size)
      // No flag is written per element, which the non-null element type allows. Each element
      // writes its own fields with flags 0.
      employersUseGrpsList.forEach {
        it.writeToParcel(parcel,0)
      }
    }
    var __medicareTaxWithheldAmountNotNull : Int = if((this.medicareTaxWithheldAmount != null)){1} else {0}
    parcel.writeInt(__medicareTaxWithheldAmountNotNull)
    this.medicareTaxWithheldAmount?.let {
      parcel.writeInt(it)
    }
    var __medicareWagesAndTipsAmountNotNull : Int = if((this.medicareWagesAndTipsAmount != null)){1} else {0}
    parcel.writeInt(__medicareWagesAndTipsAmountNotNull)
    this.medicareWagesAndTipsAmount?.let {
      parcel.writeInt(it)
    }
    var __nonQualifiedPlansAmountNotNull : Int = if((this.nonQualifiedPlansAmount != null)){1} else {0}
    parcel.writeInt(__nonQualifiedPlansAmountNotNull)
    this.nonQualifiedPlansAmount?.let {
      parcel.writeInt(it)
    }
    var __otherDeductsBenefitsNotNull : Int = if((this.otherDeductsBenefits != null)){1} else {0}
    parcel.writeInt(__otherDeductsBenefitsNotNull)
    this.otherDeductsBenefits?.let { otherDeductsBenefitsList ->
      parcel.writeInt(otherDeductsBenefitsList.size)
      otherDeductsBenefitsList.forEach {
        it.writeToParcel(parcel,0)
      }
    }
    var __retirementPlanIndicatorNotNull : Int = if((this.retirementPlanIndicator != null)){1} else {0}
    parcel.writeInt(__retirementPlanIndicatorNotNull)
    this.retirementPlanIndicator?.let {
      parcel.writeInt( if(it == true) { 1 } else { 0 } )
    }
    var __socialSecurityTaxAmountNotNull : Int = if((this.socialSecurityTaxAmount != null)){1} else {0}
    parcel.writeInt(__socialSecurityTaxAmountNotNull)
    this.socialSecurityTaxAmount?.let {
      parcel.writeInt(it)
    }
    var __socialSecurityTipsAmountNotNull : Int = if((this.socialSecurityTipsAmount != null)){1} else {0}
    parcel.writeInt(__socialSecurityTipsAmountNotNull)
    this.socialSecurityTipsAmount?.let {
      parcel.writeInt(it)
    }
    var __socialSecurityWagesAmountNotNull : Int = if((this.socialSecurityWagesAmount != null)){1} else {0}
    parcel.writeInt(__socialSecurityWagesAmountNotNull)
    this.socialSecurityWagesAmount?.let {
      parcel.writeInt(it)
    }
    parcel.writeString(this.standardOrNonStandardCode)
    var __statutoryEmployeeIndicatorNotNull : Int = if((this.statutoryEmployeeIndicator != null)){1} else {0}
    parcel.writeInt(__statutoryEmployeeIndicatorNotNull)
    this.statutoryEmployeeIndicator?.let {
      parcel.writeInt( if(it == true) { 1 } else { 0 } )
    }
    var __taxYearNotNull : Int = if((this.taxYear != null)){1} else {0}
    parcel.writeInt(__taxYearNotNull)
    this.taxYear?.let {
      parcel.writeInt(it)
    }
    var __thirdPartySickPayIndicatorNotNull : Int = if((this.thirdPartySickPayIndicator != null)){1} else {0}
    parcel.writeInt(__thirdPartySickPayIndicatorNotNull)
    this.thirdPartySickPayIndicator?.let {
      parcel.writeInt( if(it == true) { 1 } else { 0 } )
    }
    var __w2StateLocalTaxGroupsNotNull : Int = if((this.w2StateLocalTaxGroups != null)){1} else {0}
    parcel.writeInt(__w2StateLocalTaxGroupsNotNull)
    // This third list uses the same flag, size and elements layout, so
    // W2StateLocalTaxGroup.CREATOR must read back exactly what each element writes here.
    this.w2StateLocalTaxGroups?.let { w2StateLocalTaxGroupsList ->
      parcel.writeInt(w2StateLocalTaxGroupsList.size)
      w2StateLocalTaxGroupsList.forEach {
        it.writeToParcel(parcel,0)
      }
    }
    var __wagesAmountNotNull : Int = if((this.wagesAmount != null)){1} else {0}
    parcel.writeInt(__wagesAmountNotNull)
    this.wagesAmount?.let {
      parcel.writeInt(it)
    }
    var __withholdingAmountNotNull : Int = if((this.withholdingAmount != null)){1} else {0}
    parcel.writeInt(__withholdingAmountNotNull)
    this.withholdingAmount?.let {
      // withholdingAmount is the last value written, and it must stay the last value read in
      // Creator.
      parcel.writeInt(it)
    }
  }

  // The reads mirror writeToParcel step for step. Each read takes the next int or string from the
  // parcel's current position, so one extra or missing read corrupts every field after it.
  class Creator : android.os.Parcelable.Creator<FdpW2> {
    /**
     * The code fills properties inside apply on the all-null default instance, so every field is
     * set explicitly, either to the value read or to null.
     */
    override fun createFromParcel(parcel : android.os.Parcel) : FdpW2 = FdpW2().apply {
      var __advancedEicPayment : Int? = null
      // Any nonzero flag counts as present, which matches the 1 that writeToParcel writes. Only
      // then is the value int read; with a flag of 0 nothing more is read for this field.
      if(parcel.readInt() != 0) {
        __advancedEicPayment = parcel.readInt()
      }
      this.advancedEicPayment = __advancedEicPayment
      var __allocatedTipsAmount : Int? = null
      if(parcel.readInt() != 0) {
        __allocatedTipsAmount = parcel.readInt()
      }
      this.allocatedTipsAmount = __allocatedTipsAmount
      var __box12AAmount : Int? = null
      if(parcel.readInt() != 0) {
        __box12AAmount = parcel.readInt()
      }
      this.box12AAmount = __box12AAmount
      // This is read with no flag, mirroring the plain writeString in writeToParcel.
      this.box12ACode = parcel.readString()
      var __box12BAmount : Int? = null
      if(parcel.readInt() != 0) {
        __box12BAmount = parcel.readInt()
      }
      this.box12BAmount = __box12BAmount
      this.box12BCode = parcel.readString()
      var __box12CAmount : Int? = null
      if(parcel.readInt() != 0) {
        __box12CAmount = parcel.readInt()
      }
      this.box12CAmount = __box12CAmount
      this.box12CCode = parcel.readString()
      var __box12DAmount : Int? = null
      if(parcel.readInt() != 0) {
        __box12DAmount = parcel.readInt()
      }
      this.box12DAmount = __box12DAmount
      this.box12DCode = parcel.readString()
      this.controlNumber = parcel.readString()
      var __correctedW2Indicator : Boolean? = null
      if(parcel.readInt() != 0) {
        // The value int is compared with 0 to get the Boolean back, so a stored 1 gives true and a
        // stored 0 gives false.
        __correctedW2Indicator = parcel.readInt() != 0
      }
      this.correctedW2Indicator = __correctedW2Indicator
      var __dependentCareBenefitsAmt : Int? = null
      if(parcel.readInt() != 0) {
        __dependentCareBenefitsAmt = parcel.readInt()
      }
      this.dependentCareBenefitsAmt = __dependentCareBenefitsAmt
      var __employeeName : EmployeeName? = null
      if(parcel.readInt() != 0) {
        // This delegates to the nested type's CREATOR. It reads that object's fields from the
        // current position and leaves the parcel just before employeeSsn.
        __employeeName = EmployeeName.CREATOR.createFromParcel(parcel) as EmployeeName
      }
      this.employeeName = __employeeName
      this.employeeSsn = parcel.readString()
      var __employeeUSAddress : EmployeeUSAddress? = null
      if(parcel.readInt() != 0) {
        __employeeUSAddress = EmployeeUSAddress.CREATOR.createFromParcel(parcel) as EmployeeUSAddress
      }
      this.employeeUSAddress = __employeeUSAddress
      this.employerEin = parcel.readString()
      var __employerName : EmployerName? = null
      if(parcel.readInt() != 0) {
        __employerName = EmployerName.CREATOR.createFromParcel(parcel) as EmployerName
      }
      this.employerName = __employerName
      var __employerUSAddress : EmployerUSAddress? = null
      if(parcel.readInt() != 0) {
        __employerUSAddress = EmployerUSAddress.CREATOR.createFromParcel(parcel) as EmployerUSAddress
      }
      this.employerUSAddress = __employerUSAddress
      // The local is typed as ArrayList so it can be pre-sized. Once it is assigned to the
      // MutableList property, the list stays mutable after unparceling.
      var __employersUseGrps : ArrayList<EmployersUseGrp>? = null
      if(parcel.readInt() != 0) {
        // The size is read only when the flag is nonzero, which matches the writer, since it
        // writes the size only for a non-null list. A size of 0 yields an empty list and the loop
        // reads nothing.
        val __employersUseGrpsSize = parcel.readInt()
        __employersUseGrps = ArrayList<EmployersUseGrp>(__employersUseGrpsSize)
        for(i in 0 until __employersUseGrpsSize) {
          __employersUseGrps.add(EmployersUseGrp.CREATOR.createFromParcel(parcel) as EmployersUseGrp)
        }
      }
      this.employersUseGrps = __employersUseGrps
      var __medicareTaxWithheldAmount : Int? = null
      if(parcel.readInt() != 0) {
        __medicareTaxWithheldAmount = parcel.readInt()
      }
      this.medicareTaxWithheldAmount = __medicareTaxWithheldAmount
      var __medicareWagesAndTipsAmount : Int? = null
      if(parcel.readInt() != 0) {
        __medicareWagesAndTipsAmount = parcel.readInt()
      }
      this.medicareWagesAndTipsAmount = __medicareWagesAndTipsAmount
      var __nonQualifiedPlansAmount : Int? = null
      if(parcel.readInt() != 0) {
        __nonQualifiedPlansAmount = parcel.readInt()
      }
      this.nonQualifiedPlansAmount = __nonQualifiedPlansAmount
      var __otherDeductsBenefits : ArrayList<OtherDeductsBenefit>? = null
      if(parcel.readInt() != 0) {
        val __otherDeductsBenefitsSize = parcel.readInt()
        __otherDeductsBenefits = ArrayList<OtherDeductsBenefit>(__otherDeductsBenefitsSize)
        for(i in 0 until __otherDeductsBenefitsSize) {
          // Unlike the other nested types, this element's creator is obtained through
          // parcelableCreator from kotlinx.parcelize, which resolves the Parcelable.Creator of
          // OtherDeductsBenefit. The bytes read are still whatever
          // OtherDeductsBenefit.writeToParcel wrote.
          __otherDeductsBenefits.add(parcelableCreator<OtherDeductsBenefit>().createFromParcel(parcel) as OtherDeductsBenefit)
        }
      }
      this.otherDeductsBenefits = __otherDeductsBenefits
      var __retirementPlanIndicator : Boolean? = null
      if(parcel.readInt() != 0) {
        __retirementPlanIndicator = parcel.readInt() != 0
      }
      this.retirementPlanIndicator = __retirementPlanIndicator
      var __socialSecurityTaxAmount : Int? = null
      if(parcel.readInt() != 0) {
        __socialSecurityTaxAmount = parcel.readInt()
      }
      this.socialSecurityTaxAmount = __socialSecurityTaxAmount
      var __socialSecurityTipsAmount : Int? = null
      if(parcel.readInt() != 0) {
        __socialSecurityTipsAmount = parcel.readInt()
      }
      this.socialSecurityTipsAmount = __socialSecurityTipsAmount
      var __socialSecurityWagesAmount : Int? = null
      if(parcel.readInt() != 0) {
        __socialSecurityWagesAmount = parcel.readInt()
      }
      this.socialSecurityWagesAmount = __socialSecurityWagesAmount
      this.standardOrNonStandardCode = parcel.readString()
      var __statutoryEmployeeIndicator : Boolean? = null
      if(parcel.readInt() != 0) {
        __statutoryEmployeeIndicator = parcel.readInt() != 0
      }
      this.statutoryEmployeeIndicator = __statutoryEmployeeIndicator
      var __taxYear : Int? = null
      if(parcel.readInt() != 0) {
        __taxYear = parcel.readInt()
      }
      this.taxYear = __taxYear
      var __thirdPartySickPayIndicator : Boolean? = null
      if(parcel.readInt() != 0) {
        __thirdPartySickPayIndicator = parcel.readInt() != 0
      }
      this.thirdPartySickPayIndicator = __thirdPartySickPayIndicator
      var __w2StateLocalTaxGroups : ArrayList<W2StateLocalTaxGroup>? = null
      // The same flag, size and elements pattern is used for the third list, read with
      // W2StateLocalTaxGroup.CREATOR in written order.
      if(parcel.readInt() != 0) {
        val __w2StateLocalTaxGroupsSize = parcel.readInt()
        __w2StateLocalTaxGroups = ArrayList<W2StateLocalTaxGroup>(__w2StateLocalTaxGroupsSize)
        for(i in 0 until __w2StateLocalTaxGroupsSize) {
          __w2StateLocalTaxGroups.add(W2StateLocalTaxGroup.CREATOR.createFromParcel(parcel) as W2StateLocalTaxGroup)
        }
      }
      this.w2StateLocalTaxGroups = __w2StateLocalTaxGroups
      var __wagesAmount : Int? = null
      if(parcel.readInt() != 0) {
        __wagesAmount = parcel.readInt()
      }
      this.wagesAmount = __wagesAmount
      var __withholdingAmount : Int? = null
      if(parcel.readInt() != 0) {
        __withholdingAmount = parcel.readInt()
      }
      // This is the final read, matching the final write, so the parcel position ends just after
      // this object's data, ready for whatever a caller reads next.
      this.withholdingAmount = __withholdingAmount
    }
    /**
     * Returns an array of the requested size filled with nulls, for the platform to fill when it
     * unparcels arrays of FdpW2.
     */
    override fun newArray(size : Int) : Array<FdpW2?> = arrayOfNulls<FdpW2>(size)
  }

  companion object {
    /**
     * JvmField exposes CREATOR as a static field on FdpW2, which is where Android looks for it
     * when unparceling this class.
     */
    @JvmField
    val CREATOR: android.os.Parcelable.Creator<FdpW2> = Creator()
  }
}
