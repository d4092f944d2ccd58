/*
 * Collects widget launch settings through chained setters that each change one field and return
 * the same instance. build() then copies the fields into a map under the string keys from
 * InputPropsBuilderKt and wraps it in WidgetLoadInitialProperties. Document-level values such as
 * type, tax year and name are written into the nested document's commonAttributes rather than held
 * as separate fields. setIsPci updates both isPci and the search request builder, while assigning
 * isPci directly leaves the search builder unchanged. Parcelling carries only widgetId, so every
 * other setting has to be configured again on a recreated instance.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcel
import android.os.Parcelable
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties
import com.intuit.fdp.android.documentservice.model.essearchresponse.CommonAttributes
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.model.v2uploadrequest.Document
import com.intuit.fdp.android.documentservice.utils.ESSearchRequestBuilder

class InputPropsBuilder(val widgetId: String) : Parcelable {

    /**
     * Holds the metadata that the document setters edit in place; setCommonAttributes swaps out
     * its commonAttributes object wholesale.
     */
    var document: Document = Document()
    var isPci: Boolean = false
    var folderId: String? = null
    var syncExtraction: Boolean = false
    var maxConcurrentUploads: Int = 5
    var statePurgeTimeSecs: Int = PURGE_STATE_TIME_DEFAULT
    var theme: ProductThemes = ProductThemes()
    var multipleFiles: Boolean = true
    var imageCaptureConfig: UploadImageCaptureConfig = UploadImageCaptureConfig.imageCaptureConfig
    var env: EnvironmentType = EnvironmentType.E2E
    var productName: String? = "SMARTDOCS_DEMO_APP"
    var esSearchRequestBuilder = ESSearchRequestBuilder()
    var documentDescriptionFormatter: ((source: Source?) -> String)? = null
    var documentItemListActions: List<DocumentItemListAction>? = null
    /**
     * Receives this builder while construction is still running; the properties declared above it
     * already hold their initial values at that point.
     */
    var documentEditScreenCustomization = DocumentEditScreenCustomization(this)

    fun setSyncExtraction(syncExtraction: Boolean): InputPropsBuilder {
        this.syncExtraction = syncExtraction
        return this
    }


    fun setMaxConcurrentUploads(max: Int): InputPropsBuilder {
        maxConcurrentUploads = max
        return this
    }

    /**
     * Seconds for which state is saved for current session before existing state is purged
     * Default: 2 hours (7200 secs)
     */
    fun setStatePurgeTimeSecs(statePurgeTimeSecs: Int): InputPropsBuilder {
        this.statePurgeTimeSecs = statePurgeTimeSecs
        return this
    }

    fun setMultipleFiles(allowMaxFiles: Boolean): InputPropsBuilder {
        multipleFiles = allowMaxFiles
        return this
    }

    fun setTheme(theme: ProductThemes): InputPropsBuilder {
        this.theme = theme
        return this
    }

    fun setImageCaptureConfig(imageCaptureConfig: UploadImageCaptureConfig): InputPropsBuilder {
        this.imageCaptureConfig = imageCaptureConfig
        return this
    }

    fun setFolderId(folderId: String): InputPropsBuilder {
        this.folderId = folderId
        return this
    }

    fun setIsPci(isPci: Boolean): InputPropsBuilder {
        this.isPci = isPci
        // Mirrors the flag into the search request builder, so the object passed on under
        // ES_SEARCH_REQUEST_BUILDER carries the same PCI setting.
        this.esSearchRequestBuilder.setPci(isPci)
        return this
    }

    fun setDocumentType(docType: String): InputPropsBuilder {
        // Edits the current commonAttributes in place; a later setCommonAttributes call replaces
        // that object and drops this value, so setCommonAttributes has to come first.
        this.document.commonAttributes.documentType = docType
        return this
    }

    fun setIs7216(is7216: Boolean): InputPropsBuilder {
        this.document.commonAttributes.is7216 = is7216
        return this
    }

    fun setProviderId(providerId: String): InputPropsBuilder {
        this.document.commonAttributes.providerId = providerId
        return this
    }

    fun setSemanticVersion(semanticVersion: String): InputPropsBuilder {
        this.document.commonAttributes.semanticVersion = semanticVersion
        return this
    }

    fun setTaxYear(taxYear: String): InputPropsBuilder {
        this.document.commonAttributes.taxYear = taxYear
        return this
    }

    fun setDocName(docName: String): InputPropsBuilder {
        this.document.commonAttributes.name = docName
        return this
    }

    fun getDefaultConfigs(): InputPropsBuilder {
        // Only sets the document type to "other", overwriting any type set earlier; specific
        // setters called afterwards override it.
        this.setDocumentType("other")
        return this
    }

    fun setCommonAttributes(commonAttributes: CommonAttributes): InputPropsBuilder {
        // Replaces the whole attributes object, discarding anything the individual document
        // setters wrote before this call.
        document.commonAttributes = commonAttributes
        return this
    }

    fun setProductName(productName: String): InputPropsBuilder {
        this.productName = productName
        return this
    }

    fun setDocumentDescriptionFormatter(documentDescriptionFormatter: (source: Source?) -> String): InputPropsBuilder {
        this.documentDescriptionFormatter = documentDescriptionFormatter
        return this
    }

    fun setEnvironment(env: EnvironmentType) : InputPropsBuilder {
        this.env = env
        return this
    }

    fun setDocumentItemListActions(docItemListActions: List<DocumentItemListAction>) : InputPropsBuilder{
        this.documentItemListActions = docItemListActions
        return this
    }

    fun build(): WidgetLoadInitialProperties {
        // Unset values such as a null folderId or formatter stay in the map as keys with null
        // values, since the map's values are typed Any?.
        val initProps = hashMapOf<String, Any?>()
        initProps.putAll(mapOf(
                DOCUMENT_KEY to document,
                IS_PCI_KEY to isPci,
                FOLDER_ID_KEY to folderId,
                SYNC_EXTRACTION_KEY to syncExtraction,
                THEME_KEY to theme,
                MULTIPLE_FILES_KEY to multipleFiles,
                IMAGECAPTURE_CONFIG_KEY to imageCaptureConfig,
                MAX_CONCURRENT_UPLOADS_KEY to maxConcurrentUploads,
                ENV_KEY to env,
                ENV_KEY to env,
                STATE_PURGE_TIME_SECS_KEY to statePurgeTimeSecs,
                PRODUCT_NAME_KEY to productName,
                WIDGET_ID_KEY to widgetId,
                ES_SEARCH_REQUEST_BUILDER to esSearchRequestBuilder,
                DOC_DESCRIPTION_FORMATTER to documentDescriptionFormatter,
                DOC_LIST_ACTIONS to documentItemListActions,
                DOC_EDIT_SCREEN_CUSTOMIZATION to documentEditScreenCustomization
        ))
        return WidgetLoadInitialProperties(initProps)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only widgetId is written; createFromParcel reads it back as the first and only string.
        parcel.writeString(widgetId)
    }

    companion object CREATOR : Parcelable.Creator<InputPropsBuilder> {
        override fun createFromParcel(parcel: Parcel): InputPropsBuilder {
            // The non-null assertion throws if the parcel holds no string where widgetId was
            // written; all other properties come back with their initial values.
            return InputPropsBuilder(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<InputPropsBuilder?> {
            return arrayOfNulls(size)
        }
    }
}
