/*
 * Holds the edit-screen settings for document type, tax year, name and note, plus the order those
 * properties are shown in, and carries them through a Parcel. Each setter replaces one settings
 * object and returns the shared inputPropsBuilder so configuration can continue on it. The display
 * order is checked in the constructor and in setPropertiesDisplayOrder.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable
import com.intuit.smartdocs.enums.SupportedDocumentTypes
import java.util.InputMismatchException

data class DocumentEditScreenCustomization(
    val inputPropsBuilder: InputPropsBuilder,
    var docType: DocumentTypeCustomization = DocumentTypeCustomization(),
    var taxYear: DocumentTaxYearCustomization = DocumentTaxYearCustomization(),
    var name: DocumentNameCustomization = DocumentNameCustomization(),
    var note: DocumentNoteCustomization = DocumentNoteCustomization(),
    var propertiesDisplayOrder: List<DocumentPropertiesDisplayOrder> = listOf(
        DocumentPropertiesDisplayOrder.Name,
        DocumentPropertiesDisplayOrder.Type,
        DocumentPropertiesDisplayOrder.TaxYear,
        DocumentPropertiesDisplayOrder.Note
    ),
    ): Parcelable {

    /**
     * Replaces the whole type settings object rather than changing the existing one.
     */
    fun setDocumentTypeCustomization(isVisible: Boolean, isEditable: Boolean, values: List<SupportedDocumentTypes>): InputPropsBuilder {
        docType = DocumentTypeCustomization(isVisible, isEditable, values)
        return inputPropsBuilder
    }

    fun setDocumentTaxYearCustomization(isVisible: Boolean, isEditable: Boolean, values: List<Int>): InputPropsBuilder {
        taxYear = DocumentTaxYearCustomization(isVisible, isEditable, values)
        return inputPropsBuilder
    }

    fun setDocumentNameCustomization(isVisible: Boolean, isEditable: Boolean): InputPropsBuilder {
        name = DocumentNameCustomization(isVisible, isEditable)
        return inputPropsBuilder

    }
    fun setDocumentNoteCustomization(isVisible: Boolean, isEditable: Boolean): InputPropsBuilder {
        note = DocumentNoteCustomization(isVisible, isEditable)
        return inputPropsBuilder
    }
    fun setPropertiesDisplayOrder(order: List<DocumentPropertiesDisplayOrder>): InputPropsBuilder {
        // Accepts only a full permutation of DocumentPropertiesDisplayOrder. The size must equal
        // the enum count and every constant must appear, which together rule out duplicates. For
        // example, [Name, Name, Type, Note] has four entries but lacks TaxYear, so it throws.
        if (order.size != DocumentPropertiesDisplayOrder.values().size || !DocumentPropertiesDisplayOrder.values().all { order.contains(it) }
        ) {
            throw InputMismatchException("Properties display order should specify order for all ${DocumentPropertiesDisplayOrder.values().contentToString()}")
        }
        this.propertiesDisplayOrder = order
        return inputPropsBuilder
    }

    init {
        // Runs the same check on the constructor argument, so a bad order that is passed in, given
        // to copy() or read from a Parcel throws InputMismatchException.
        setPropertiesDisplayOrder(propertiesDisplayOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly, since the Parcel is read back by
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        inputPropsBuilder.writeToParcel(parcel, 0)
        docType.writeToParcel(parcel, 0)
        taxYear.writeToParcel(parcel, 0)
        name.writeToParcel(parcel, 0)
        note.writeToParcel(parcel, 0)

        // The count comes first so the reader knows how many enum names follow.
        parcel.writeInt(propertiesDisplayOrder.size)
        propertiesDisplayOrder.forEach { e ->
            parcel.writeString(e.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<DocumentEditScreenCustomization> {
        override fun createFromParcel(parcel: Parcel): DocumentEditScreenCustomization {
            val inputPropsBuilder = InputPropsBuilder.CREATOR.createFromParcel(parcel)
            val docType = DocumentTypeCustomization.CREATOR.createFromParcel(parcel)
            val taxYear = DocumentTaxYearCustomization.CREATOR.createFromParcel(parcel)
            val name = DocumentNameCustomization.CREATOR.createFromParcel(parcel)
            val note = DocumentNoteCustomization.CREATOR.createFromParcel(parcel)

            // Rebuilds the order by reading the count, then that many names; an unknown name makes
            // valueOf throw IllegalArgumentException.
            val propertiesDisplayOrderSize = parcel.readInt()
            val propertiesDisplayOrder = mutableListOf<DocumentPropertiesDisplayOrder>()
            repeat(propertiesDisplayOrderSize) {
                val display: (DocumentPropertiesDisplayOrder) -> Boolean = propertiesDisplayOrder::add
                val stringValue = parcel.readString()!!
                display(DocumentPropertiesDisplayOrder.valueOf(stringValue))
            }
            // Construction runs init, so the restored order is validated again.
            return DocumentEditScreenCustomization(
                inputPropsBuilder = inputPropsBuilder,
                docType = docType, taxYear = taxYear, name = name,
                note = note, propertiesDisplayOrder = propertiesDisplayOrder
            )
        }

        override fun newArray(size: Int): Array<DocumentEditScreenCustomization?> {
            return arrayOfNulls(size)
        }

    }
}
