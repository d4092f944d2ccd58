/*
 * Shows the user's document list as a fragment widget. It observes the view model's ESResponse
 * LiveData and shows one of four states: a progress panel, an error panel, an empty panel or the
 * RecyclerView of documents. Swipe-to-refresh and the retry button both call refreshList, which
 * asks the view model to refresh and restarts the clock that picks the progress text. Tapping a
 * document opens a details dialog whose result can start a delete through DeleteDocumentService. A
 * finished delete removes the hit from a copy of the current response and posts it back, so the
 * list updates without a new fetch. The adapter is built in onViewCreated, and the observer that
 * uses it is attached later in onActivityCreated.
 */
package com.intuit.smartdocs.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties
import com.intuit.fdp.android.documentservice.model.essearchresponse.ESResponse
import com.intuit.fdp.android.documentservice.model.essearchresponse.ErrorResponse
import com.intuit.fdp.android.documentservice.model.essearchresponse.Hit
import com.intuit.fdp.android.documentservice.model.essearchresponse.Hits
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.service.DeleteDocumentService
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentState
import com.intuit.fdp.android.documentservice.utils.DocumentStateType
import com.intuit.fdp.android.documentservice.utils.IDocSvcStatusReceiver
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.smartdocs.R
import com.intuit.smartdocs.adapters.DocumentListAdapter
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.DocumentAction
import com.intuit.smartdocs.helpers.DocumentActionListener
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.helpers.submitEventCallback
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.viewmodel.DocumentListViewModel
import com.intuit.smartdocs.viewmodel.DocumentViewModelFactory
import com.intuit.smartdocs.views.DividerItemDecorator
import com.intuit.smartdocs.views.DocumentDetailsDialogFragment
import com.intuit.uicomponents.IDSButton
import java.io.Serializable

/**
 * Implements DocumentActionListener and passes itself to the adapter, so row actions come back
 * through onAction.
 */
open class DocumentListWidget : SmartDocsBaseWidget(), DocumentActionListener {

    companion object {
        /**
         * Compared case-insensitively in showHitsView, so hits of any other entity type are
         * dropped from the list.
         */
        const val ENTITY_TYPE_DOCUMENT = "document"
        /**
         * Request code matched in onRequestPermissionsResult, which passes only this request's
         * grant results on to the adapter.
         */
        const val REQUEST_PERMISSION_WRITE_STORAGE = 12242

        /**
         * The properties are stored under the "inputProps" key, and the cast means the object
         * passed in must implement Serializable.
         */
        fun newInstance(inputProps: WidgetLoadInitialProperties): DocumentListWidget {
            val args = Bundle()
            args.putSerializable("inputProps",inputProps as Serializable)
            val fragment = DocumentListWidget()
            fragment.arguments = args
            return fragment
        }
    }


    private lateinit var viewModel: DocumentListViewModel
    /**
     * Time at which the current load began. updateProgressText compares the current time against
     * it, and it is reset in onActivityCreated and in refreshList.
     */
    private var refreshListStartTime: Long = 0
    /**
     * Assigned in onViewCreated. Reading it before then throws, because it is lateinit.
     */
    lateinit var documentListAdapter: DocumentListAdapter
    override fun widgetAlias(): String = "smartdocs/list"

    override fun onCreate(savedInstanceState: Bundle?) {
        setWidgetInfo("smartdocs/list", "1.3.0")
        super.onCreate(savedInstanceState)
        AnalyticsHelper.trackListEvent("WidgetLoaded")
        // setDefaultNightMode applies to every AppCompat activity in the process, not just this
        // widget, and it pins the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.document_list_fragment, container, false)
    }

    /**
     * A null response or one still retrying counts as loading. Otherwise the refresh spinner stops
     * and the error panel shows only when an error with a non-empty msg is present. An error
     * object whose msg is empty falls through to the hits view.
     */
    private val observerCallBack: (ESResponse?) -> Unit = { esResponse ->
        if (esResponse != null && !esResponse.retrying) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.smartdocs_list_refreshlayout)
                .isRefreshing = false
            if (esResponse.error != null && !esResponse.error!!.msg.isNullOrEmpty()) {
                showErrorView(esResponse.error!!)
            } else {
                showHitsView(esResponse.hits, esResponse.serverRefreshed)
            }
        } else {
            // Loading state: the other three panels are hidden and the progress text is re-picked
            // on each loading emission, so the text only advances when a new value arrives.
            view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_error_layout)?.visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list).visibility =
                View.GONE
            view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_nodocs)?.visibility =
                View.GONE
            view?.findViewById<LinearLayout?>(R.id.smartdocs_list_progress)?.visibility =
                View.VISIBLE
            updateProgressText()
        }
    }

    /**
     * Picks a message array by elapsed time. For example, with a start at 10,000 ms and now at
     * 15,500 ms, 5,500 ms have passed: that is over 4000 but not over 8000, so message_2 is used.
     * Each array needs at least two entries, the title at index 0 and the subtext at index 1.
     */
    private fun updateProgressText() {
        val currentTimeMills = System.currentTimeMillis()

        val progressTextArray = if (currentTimeMills - refreshListStartTime > 8000) {
            resources.getStringArray(R.array.document_list_fetch_progress_message_3)
        } else if (currentTimeMills - refreshListStartTime > 4000) {
            resources.getStringArray(R.array.document_list_fetch_progress_message_2)
        } else {
            resources.getStringArray(R.array.document_list_fetch_progress_message_1)
        }

        view?.findViewById<TextView>(R.id.smartdocs_progress_text)?.text = progressTextArray[0]
        view?.findViewById<TextView>(R.id.smartdocs_progress_subtext)?.text = progressTextArray[1]

    }


    /**
     * scrollToTop comes from the response's serverRefreshed flag. A local post after a delete sets
     * it false, so the list keeps its scroll position.
     */
    private fun showHitsView(hitsObj: Hits?, scrollToTop: Boolean) {
        view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_error_layout)?.visibility =
            View.GONE
        view?.findViewById<LinearLayout?>(R.id.smartdocs_list_progress)?.visibility = View.GONE
        val hits = hitsObj?.hits
        // A null Hits object, a null list and an empty list all lead to the no-documents panel,
        // with a count of 0.
        if (hits.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list).visibility =
                View.GONE
            view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_nodocs)?.visibility =
                View.VISIBLE
            AnalyticsHelper.trackListEvent(
                "ListLoadedSuccess", mapOf("Count" to 0)
            )
        } else {
            requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list).visibility =
                View.VISIBLE
            view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_nodocs)?.visibility =
                View.GONE
            // A null _source makes the safe call yield null, and null never equals "document", so
            // such hits are dropped. If every hit is filtered out, the RecyclerView shows an empty
            // list instead of the no-documents panel.
            val documents =
                hits.map { it._source }
                    .filter { it?.entityType.equals(ENTITY_TYPE_DOCUMENT, true) }
            // The scroll runs in the callback passed to submitList, not right after the call, so
            // it acts on the newly submitted items.
            documentListAdapter.submitList(documents) {
                if (scrollToTop) {
                    view?.findViewById<RecyclerView?>(R.id.smartdocs_doc_list)
                        ?.smoothScrollToPosition(0)
                }
            }
            // The count reported is after filtering, so it can be smaller than the number of hits.
            AnalyticsHelper.trackListEvent(
                "ListLoadedSuccess", mapOf("Count" to documents.size)
            )
        }
    }

    private fun showErrorView(errorResponse: ErrorResponse) {
        view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_error_layout)?.visibility =
            View.VISIBLE
        // Response code 501 selects the indexing icon and messages. Every other code gets the
        // generic fetch-error icon and messages.
        if (errorResponse.code == 501) {
            view?.findViewById<TextView?>(R.id.smartdocs_doc_list_error_text)
                ?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_process_incomplete,
                    0,
                    0
                )
            view?.findViewById<TextView>(R.id.smartdocs_doc_list_error_text)
                ?.text = getString(R.string.doclist_indexing_error)
            view?.findViewById<TextView?>(R.id.smartdocs_doc_list_error_subtext)?.text =
                getString(
                    R.string.doclist_indexing_error_action
                )
        } else {
            view?.findViewById<TextView?>(R.id.smartdocs_doc_list_error_text)
                ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_ic_error, 0, 0)
            view?.findViewById<TextView>(R.id.smartdocs_doc_list_error_text)?.text =
                getString(
                    R.string.doclist_fetch_error
                )
            view?.findViewById<TextView>(R.id.smartdocs_doc_list_error_subtext)?.text =
                getString(
                    R.string.doclist_fetch_error_action
                )
        }
        requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list).visibility =
            View.GONE
        view?.findViewById<LinearLayout?>(R.id.smartdocs_list_progress)?.visibility = View.GONE
        view?.findViewById<LinearLayout?>(R.id.smartdocs_doc_list_nodocs)?.visibility = View.GONE
        // The log uses the error's msg, which the observer has already checked is non-empty.
        LoggerHelper.logError("Error in listing document ${errorResponse.msg}", otherInfo(DocumentListWidget::class.java.name, widgetIdKey))
        AnalyticsHelper.trackListEvent("ListLoadingFailed")
    }


    /**
     * This runs after onViewCreated, so the adapter exists before the first emission. The observer
     * is tied to viewLifecycleOwner, so it is removed when the view is destroyed and gets values
     * only while the view is at least started.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = documentListViewModel()
        viewModel.documents.observe(viewLifecycleOwner, observerCallBack)
        refreshListStartTime = System.currentTimeMillis()
    }

    /**
     * Open so a subclass can supply its own view model. By default the factory is keyed by
     * widgetIdKey and the view model is scoped to this fragment, so it outlives configuration
     * changes.
     */
    open fun documentListViewModel(): DocumentListViewModel {
        val vmFactory = DocumentViewModelFactory(widgetIdKey)
        return ViewModelProvider(this, vmFactory)[DocumentListViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        documentListAdapter = documentListAdapter()
        view.findViewById<RecyclerView>(R.id.smartdocs_doc_list).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = documentListAdapter
        }

        // The divider is added only when the fragment has an activity and the drawable resolves.
        activity?.getDrawable(R.drawable.list_item_divider)?.let {
            view.findViewById<RecyclerView>(R.id.smartdocs_doc_list)
                .addItemDecoration(
                    DividerItemDecorator(
                        it
                    )
                )
        }

        // The spinner is set on explicitly here and turned off in the observer once a non-retrying
        // response arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.smartdocs_list_refreshlayout)
            .setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.smartdocs_list_refreshlayout).isRefreshing =
                    true
                refreshList()
            }

        // The retry click listener is set through the instrumentation callback wrapper instead of
        // directly on the button.
        InstrumentationCallbacks.setOnClickListenerCalled(
            requireView().findViewById<IDSButton>(R.id.smartdocs_doc_list_retry),
            View.OnClickListener { refreshList() })
    }

    open fun documentListAdapter() =
        DocumentListAdapter(widgetIdKey, this, this)



    /**
     * The clock restarts after each refresh, so the progress text starts again from the first
     * message set.
     */
    fun refreshList() {
        viewModel.refresh()
        refreshListStartTime = System.currentTimeMillis()
    }


    /**
     * Nothing happens when the fragment has no activity. Only PREVIEW and EDIT open the details
     * dialog, and every other action is ignored.
     */
    override fun onAction(action: DocumentAction, source: Source) {
        if (activity?.supportFragmentManager != null) {
            when (action) {
                DocumentAction.PREVIEW, DocumentAction.EDIT -> {
                    // A blocking progress overlay stays visible until the dialog's callback hides
                    // it.
                    requireView().findViewById<FrameLayout>(R.id.sd_doclist_progress_view).visibility =
                        View.VISIBLE
                    val fragment =
                        DocumentDetailsDialogFragment.newInstance(
                            widgetIdKey,
                            source
                        ) { deleted, action ->
                            requireView().findViewById<FrameLayout>(R.id.sd_doclist_progress_view).visibility =
                                View.GONE
                            // The two flags are checked independently: deleted reloads the list
                            // from the server, action starts a local delete, and both can run from
                            // one callback.
                            if (deleted) {
                                refreshList()
                            }
                            if (action) {
                                deleteDocument(source)
                            }
                        }
                    // newInstance returns a nullable fragment, and the dialog is shown only when
                    // one is returned.
                    fragment?.show(requireActivity().supportFragmentManager, "Document_Details")
                }

                else -> {

                }
            }
        }
    }

    /**
     * A performance timer named DeleteDocument starts here and is closed with SUCCESS or FAILURE
     * in the matching status branch. Each status also submits an EVENT_DOCUMENT_DELETE event
     * carrying the document name and id, so both must be non-null or the !! throws.
     */
    fun deleteDocument(source: Source) {
        val deleteDocumentService =
            deleteDocumentService(source)
        PerformanceHelper.actionStartList("DeleteDocument")
        deleteDocumentService.deleteDocument(object : IDocSvcStatusReceiver {
            override fun apiProgress(apiState: DocumentApiState) {
                when (apiState.documentApiStatus) {
                    // The start status shows the overlay directly, while the done and error
                    // branches post their work with runOnUiThread.
                    DocumentApiStatus.DELETE_STARTED -> {
                        requireView().findViewById<FrameLayout>(R.id.sd_doclist_progress_view).visibility =
                            View.VISIBLE
                        submitEventCallback(
                            widgetIdKey, "DocumentListWidget",
                            SmartDocsEvents.EVENT_DOCUMENT_DELETE,
                            listOf(
                                DocumentState(
                                    DocumentStateType.DELETE_ACTION,
                                    source.commonAttributes?.name!!,
                                    DocumentApiStatus.DELETE_STARTED,
                                    docId = source.systemAttributes!!.id
                                )
                            )
                        )
                    }

                    // The list is updated locally from a deep copy of the current response, so the
                    // LiveData's existing value is not changed in place. For example, hits with
                    // ids a, b and c and a deleted b leave a and c. The timer end and analytics
                    // run only when a current value exists, but the event is always submitted.
                    DocumentApiStatus.DELETE_DONE -> requireActivity().runOnUiThread {
                        requireView().findViewById<FrameLayout>(R.id.sd_doclist_progress_view).visibility =
                            View.GONE
                        val response = viewModel.documents.value?.deepCopy()
                        response?.let {
                            if (it.hits?.hits != null) {
                                val hits = it.hits!!.hits!!
                                val newHits: List<Hit> =
                                    hits.filter { hit ->
                                        hit._source!!.systemAttributes!!.id != source.systemAttributes?.id!!
                                    }
                                it.hits!!.hits = newHits
                            }
                            // Setting this false stops the posted update from scrolling the list
                            // to the top in showHitsView.
                            it.serverRefreshed = false
                            viewModel.postValue(it)
                            PerformanceHelper.actionEndList(
                                "DeleteDocument",
                                CIStatus.SUCCESS,
                                false
                            )
                            AnalyticsHelper.trackListEvent("DocumentDeleted")
                        }
                        submitEventCallback(
                            widgetIdKey, "DocumentListWidget",
                            SmartDocsEvents.EVENT_DOCUMENT_DELETE,
                            listOf(
                                DocumentState(
                                    DocumentStateType.DELETE_ACTION,
                                    source.commonAttributes?.name!!,
                                    DocumentApiStatus.DELETE_DONE,
                                    docId = source.systemAttributes!!.id
                                )
                            )
                        )
                    }

                    DocumentApiStatus.DELETE_ERROR -> requireActivity().runOnUiThread {
                        // Display the toast on UI thread whenever you're required to modify UI components
                        requireView().findViewById<FrameLayout>(R.id.sd_doclist_progress_view).visibility =
                            View.GONE
                        // The error color is applied only when the toast exposes a view.
                        val toast = Toast.makeText(
                            context,
                            R.string.delete_failure,
                            Toast.LENGTH_SHORT
                        )
                        val view = toast.view
                        view?.setBackgroundColor(resources.getColor(R.color.sd_errorColor))
                        toast.show()
                        Toast.makeText(context, R.string.delete_failure, Toast.LENGTH_SHORT).show()
                        // The error from the API state is logged, and it is also attached to the
                        // event sent below.
                        LoggerHelper.logError(
                            "Error in deleting document ${apiState.error}",
                            otherInfo(DocumentListWidget::class.java.name, widgetIdKey)
                        )
                        PerformanceHelper.actionEndList(
                            "DeleteDocument",
                            CIStatus.FAILURE,
                            false
                        )
                        AnalyticsHelper.trackListEvent("DocumentDeletionFailed")
                        submitEventCallback(
                            widgetIdKey, "DocumentListWidget",
                            SmartDocsEvents.EVENT_DOCUMENT_DELETE,
                            listOf(
                                DocumentState(
                                    DocumentStateType.DELETE_ACTION,
                                    source.commonAttributes?.name!!,
                                    DocumentApiStatus.DELETE_ERROR,
                                    docId = source.systemAttributes!!.id,
                                    error = apiState.error
                                )
                            )
                        )
                    }

                    else -> {
                        // Do nothing
                    }
                }

            }
        })
    }

    open fun deleteDocumentService(source: Source): DeleteDocumentService {
        val id = source.systemAttributes?.id!!
        val inputProps = SmartDocsStore.state(widgetIdKey)?.inputProps
        // The store's inputProps must hold a Boolean under "isPci" for this cast to succeed.
        val isPciApp = inputProps?.get("isPci") as Boolean

        return DeleteDocumentService(id, isPciApp)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_PERMISSION_WRITE_STORAGE) {
            documentListAdapter.downloadDocumentPermissionCallback(grantResults)
        }
    }

}
