/*
 * Builds the start-up properties for the documents widget. A lambda configures an
 * InputPropsBuilder with an environment chosen by build type, a theme, editable name, note and
 * type fields, the allowed document types and the order in which properties are shown. It then
 * optionally injects a search query read from an asset. getFilterQuery parses MyDocsQuery.json
 * and, when a date filter is configured, sets a lower bound on the creation date. On a JSON error
 * it logs and returns null, so the widget is built with the builder's default query.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import android.content.Context

import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.FileIO
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.logging.Logger

import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties
import com.intuit.smartdocs.enums.SupportedDocumentTypes
import com.intuit.smartdocs.helpers.DocumentPropertiesDisplayOrder
import com.intuit.smartdocs.helpers.EnvironmentType
import com.intuit.smartdocs.helpers.InputPropsBuilder
import com.intuit.smartdocs.helpers.ProductThemes

import org.json.JSONException
import org.json.JSONObject

const val TAG_MYDOCS = "MyDocs"

/**
 * Each call reads and parses the asset again, so a change to Configuration.mydocsDateFilter takes
 * effect the next time properties are built.
 */
val documentsWidgetProps: (Context) -> WidgetLoadInitialProperties = { context ->
    val builder = InputPropsBuilder("MyDocsTTM")
            .getDefaultConfigs()
            .setEnvironment(if (TTUGeneralUtil.isProd()) EnvironmentType.PROD else EnvironmentType.E2E)
            .setProductName("TTM_Canada_MyDocs_Android")
            .setTheme(ProductThemes(ProductThemes.Product.turbotax, ProductThemes.Theme.light))
            .documentEditScreenCustomization
            .setDocumentNameCustomization(isVisible = true, isEditable = true)
            .documentEditScreenCustomization
            .setDocumentNoteCustomization(isVisible = true, isEditable = true)
            .documentEditScreenCustomization
            .setDocumentTypeCustomization(
                    isVisible = true, isEditable = true,
                    values = listOf(
                            SupportedDocumentTypes.T1,
                            SupportedDocumentTypes.T2,
                            SupportedDocumentTypes.T3,
                            SupportedDocumentTypes.T4,
                            SupportedDocumentTypes.FX,
                            SupportedDocumentTypes.Invoice,
                            SupportedDocumentTypes.Receipts,
                            SupportedDocumentTypes.Property_tax_bill,
                            SupportedDocumentTypes.Other))
            .documentEditScreenCustomization
            .setPropertiesDisplayOrder(
                    listOf(
                            DocumentPropertiesDisplayOrder.Name,
                            DocumentPropertiesDisplayOrder.Type,
                            DocumentPropertiesDisplayOrder.TaxYear,
                            DocumentPropertiesDisplayOrder.Note
                          ))

    getFilterQuery(context)?.let { filterQuery ->
        builder.esSearchRequestBuilder.setQueryJsonDirectly(filterQuery)
    }

    builder.build()
}

private fun getFilterQuery(context: Context): String? {
    return try {
        // Only JSONException is caught below, so any other exception thrown while reading the
        // asset propagates to the caller of documentsWidgetProps.
        val query = JSONObject(FileIO.readFileFromAsset("MyDocsQuery.json", context))
        if (!Configuration.mydocsDateFilter.isBlank()) {
            // The asset must contain query.bool.must with a second element holding
            // range."systemAttributes.createDate". Any other shape makes a getter throw
            // JSONException, which ends in the null return. The "||/d" suffix is Elasticsearch
            // date math that rounds the configured date to the day.
            query.getJSONObject("query")
                    .getJSONObject("bool")
                    .getJSONArray("must")
                    .getJSONObject(1)
                    .getJSONObject("range")
                    .getJSONObject("systemAttributes.createDate")
                    .put("gt", Configuration.mydocsDateFilter + "||/d")
        }
        // With a blank date filter the asset's query is returned unchanged after parsing and
        // serializing.
        query.toString()
    } catch (e: JSONException) {
        Logger.e(Logger.Type.SERVER, TAG_MYDOCS, "Error when parsing filter", e)
        null
    }
}
