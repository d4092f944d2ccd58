package com.intuit.smartdocs.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.fdp.android.documentservice.model.essearchresponse.ESResponse
import com.intuit.fdp.android.documentservice.service.ESSearchV3Service
import com.intuit.fdp.android.documentservice.utils.ESSearchRequestBuilder
import com.intuit.fdp.android.documentservice.utils.ISearchResponseCallback
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.widgets.DocumentListWidget

import java.io.Serializable

/**
 * DocumentListViewModel extends ViewModel to update ESResponse data by subscribing to LiveData events.
 *
 * @property widgetId widgetId is being used to get the access of store
 * @property mutableDocuments ESResponse data stored into MutableLiveData
 */
open class DocumentListViewModel(private val widgetId: String = "NA") : ViewModel(), Serializable {

    val documents: LiveData<ESResponse>
        get() = mutableDocuments

    /**
     * The first read of documents creates this holder and starts a load, so observing is what
     * triggers the initial fetch.
     */
    private val mutableDocuments: MutableLiveData<ESResponse> by lazy {
        MutableLiveData<ESResponse>().also { loadDocuments() }
    }

    /**
     * refresh() is being called to update data and post the value to display it on UI.
     */
    fun refresh() {
        // Posting null first lets observers clear the old list before the new response arrives.
        mutableDocuments.postValue(null)
        loadDocuments()
    }

    /**
     * postValue() is being called to set data and post the value to display it on UI instantly.
     * @param esResponse data passed to post it on document list
     */
    fun postValue(esResponse: ESResponse) {
        mutableDocuments.postValue(esResponse)
    }

    /**
     * loadDocuments() is being called by lazy to initialize the data and post the value to display
     * it on UI.
     */
    private fun loadDocuments() {
        val esSearchObject = esSearchV3Service()

        // The store must hold an ESSearchRequestBuilder under this key; a missing state or value
        // makes the cast throw.
        val esSearchRequestBuilder = SmartDocsStore.state(widgetId)?.inputProps?.get("esSearchRequestBuilder") as ESSearchRequestBuilder
        // A deep copy is passed so the search does not share the builder held in the store.
        esSearchObject.searchRequestBuilder = esSearchRequestBuilder.deepCopy()

        PerformanceHelper.actionStartList("GetDocuments")
        esSearchObject.search(object : ISearchResponseCallback {
            override fun searchResponseReceived(esResponse: ESResponse) {
                // A response with an error is still posted below, so observers receive both
                // failures and results.
                esResponse.error?.run {
                    LoggerHelper.logError("Error in fetching the document list [$this]", otherInfo(DocumentListWidget::class.java.name, widgetId))
                    PerformanceHelper.actionEndList("GetDocuments", CIStatus.FAILURE, true)
                } ?: PerformanceHelper.actionEndList("GetDocuments", CIStatus.SUCCESS, false)
                mutableDocuments.postValue(esResponse)
            }
        })

    }

    /**
     * Initialize an instance of ESSearchV3Service class
     */
    open fun esSearchV3Service() =
        ESSearchV3Service(isPci = SmartDocsStore.state(widgetId)?.inputProps?.get("isPci") as Boolean)
}
