/*
 * Binds a list of document records to rows that show a description, a thumbnail or type icon, and
 * an overflow menu. The description formatter and the allowed menu actions are read from
 * SmartDocsStore by widgetId when the adapter is built, with built-in defaults when they are
 * absent. Rows with image content load a thumbnail through Glide from the URL given by getUri,
 * sending a bearer token header; other rows get a static icon. The download entry stores the
 * chosen record and asks the fragment for write-storage permission, and the host must then pass
 * the result to downloadDocumentPermissionCallback, which reads that stored record.
 */
package com.intuit.smartdocs.adapters

import android.Manifest
import android.os.Build
import android.text.format.DateUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.service.DownloadDocumentService
import com.intuit.fdp.android.documentservice.utils.getBearerToken
import com.intuit.smartdocs.R
import com.intuit.smartdocs.enums.SupportedDocumentTypes
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.DocumentAction
import com.intuit.smartdocs.helpers.DocumentActionListener
import com.intuit.smartdocs.helpers.DocumentItemListAction
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.getIconsBasedOnContentType
import com.intuit.smartdocs.helpers.ifImageType
import com.intuit.smartdocs.helpers.onPermissionResult
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.widgets.DocumentListWidget

/**
 * Items are typed Any, but onBindViewHolder casts each one to Source, so submitted lists must hold
 * only Source records. Thumbnails and menus are set up only when fragment is non-null; without it,
 * rows are filled by holder.bindTo alone.
 */
open class DocumentListAdapter(
    private val widgetId: String = "NA",
    private val actionListener: DocumentActionListener,
    private val fragment: Fragment? = null
) : ListAdapter<Any, DocumentViewHolder>(DocumentListDiffCallback()) {

    /**
     * Set when the download menu item is chosen and read in downloadDocumentPermissionCallback; as
     * a lateinit, it must be assigned by a download choice before that callback runs.
     */
    private lateinit var downloadingDocSource: Source

    /**
     * Produces "type label, uploaded-on text". A documentType matching a SupportedDocumentTypes
     * entry uses the string resource named doctype_ plus that type, or the enum name if no such
     * resource exists; an unmatched or blank type uses R.string.na. It needs a non-null fragment
     * and createDate.
     */
    private val defaultDescFormatter = { it: Source ->
        val type: String? = if (it.commonAttributes?.documentType != null
            && it.commonAttributes?.documentType!!.isNotEmpty()
        ) {
            val docType: SupportedDocumentTypes? =
                SupportedDocumentTypes.values().find { source -> it.commonAttributes?.documentType == source.type }
            if (docType != null) {
                // getIdentifier returns 0 when no resource has that name, and the elvis also gives
                // 0 when fragment is null, so both cases fall to the enum name.
                var strResId: Int = fragment?.resources?.getIdentifier(
                    "doctype_${docType.type}", "string",
                    fragment.requireActivity().packageName
                ) ?: 0

                if (strResId > 0) {
                    fragment?.resources?.getString(strResId) ?: docType.name
                } else {
                    docType.name
                }
            } else {
                fragment?.resources?.getString(R.string.na)
            }
        } else {
            fragment?.resources?.getString(R.string.na)
        }

        val uploadedOn: String = DateUtils.formatDateTime(
            fragment!!.context,
            it.systemAttributes!!.createDate!!,
            0
        )

        val uploadedDateText = fragment.getString(R.string.uploaded_on, uploadedOn)

        val list = listOf(type, uploadedDateText)
        list.joinToString(", ")
    }

    // formatter from the widget's input props, falling back to the default one
    private var descFormatter: ((Source) -> String)? =
        SmartDocsStore.state(widgetId)?.inputProps?.get("documentDescriptionFormatter") as ((Source) -> String)?

    init {
        // Property initializers and init blocks run in declaration order, so defaultDescFormatter
        // is already assigned when this check runs.
        if (descFormatter == null) {
            descFormatter = defaultDescFormatter
        }
    }

    private val defaultOverflowActions =
        listOf(
            DocumentItemListAction.DELETE,
            DocumentItemListAction.DOWNLOAD,
            DocumentItemListAction.EDIT
        )

    /**
     * An empty list here hides the overflow button on every row, because of the isNotEmpty check
     * in onBindViewHolder.
     */
    private var overflowActions =
        (SmartDocsStore.state(widgetId)?.inputProps?.get("documentItemListActions")
                as List<DocumentItemListAction>?) ?: defaultOverflowActions

    /**
     * Each holder keeps the descFormatter value it had when the holder was created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.doc_list_item, parent, false),
            descFormatter,
            actionListener,
            widgetId
        )
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val docItem = getItem(position) as Source
        holder.bindTo(docItem)

        if (fragment != null) {
            // The content type comes from the first source locator only, and falls back to an
            // empty string when any link in the chain is null.
            val fileType: String =
                docItem.systemAttributes?.sourceLocators?.firstOrNull()?.contentType ?: ""
            if (ifImageType(fileType)) {
                insertThumbnail(docItem, holder)
            } else {
                // hide the progress bar
                holder.thumbnailProgressBar.visibility = View.GONE
                // Holders are recycled, so a row that showed an image before may still have its
                // progress bar visible; hiding it here clears that state.
                holder.thumbnailImageView.setImageResource(getIconsBasedOnContentType(fileType))
            }

            if (overflowActions.isNotEmpty()) {
                // The listener captures this bind's docItem, and rebinding the holder replaces it,
                // so menu actions always apply to the record currently shown.
                holder.overflow.setOnClickListener { view ->
                    val themedContext =
                        ContextThemeWrapper(
                            fragment!!.requireActivity().applicationContext,
                            R.style.popupMenuStyle
                        )
                    val popup = PopupMenu(themedContext, view)
                    popup.inflate(R.menu.list_overflow_menu)
                    // setForceShowIcon is available only from API level 29 (Q), so older devices
                    // show the menu without icons.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        popup.setForceShowIcon(true)
                    }
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.smartdocs_overflow_menu_download -> {
                                // The permission result arrives later through the fragment, so the
                                // record is saved now for downloadDocumentPermissionCallback to
                                // use.
                                downloadingDocSource = docItem
                                fragment!!.requestPermissions(
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    DocumentListWidget.REQUEST_PERMISSION_WRITE_STORAGE
                                )
                            }
                            R.id.smartdocs_overflow_menu_edit -> {
                                // Editing is passed to the listener as a PREVIEW action rather
                                // than handled here.
                                actionListener.onAction(DocumentAction.PREVIEW, docItem)
                                AnalyticsHelper.trackListEvent(
                                    "KebabMenuPressed",
                                    mapOf(
                                        "Source" to "edit"
                                    )
                                )
                            }
                            R.id.smartdocs_overflow_menu_delete -> {
                                val builder = AlertDialog.Builder(
                                    fragment!!.requireContext()
                                )
                                builder.setMessage(
                                    R.string.delete_confirmation
                                )

                                // The confirm handler casts fragment to DocumentListWidget, so the
                                // delete path works only when the adapter belongs to that widget.
                                builder.setPositiveButton(
                                    R.string.delete_confirm_text,
                                    fun(_: DialogInterface, _: Int) {
                                        popup.dismiss()
                                        (fragment as DocumentListWidget).deleteDocument(docItem)
                                        AnalyticsHelper.trackListEvent(
                                            "KebabMenuPressed",
                                            mapOf("Source" to "delete", "Screen" to "doc_list")
                                        )
                                    }
                                )

                                builder.setNegativeButton(
                                    R.string.delete_cancel_text
                                ) { _: DialogInterface, _: Int ->
                                    popup.dismiss()
                                    AnalyticsHelper.trackListEvent(
                                        "DocumentDeletionCancelled",
                                        mapOf("Source" to "delete", "Screen" to "doc_list")
                                    )
                                }

                                builder.create()
                                builder.show()
                            }
                        }
                        // Returning true marks every menu click as handled, including ids not
                        // matched above.
                        true
                    }
                    popup.show()
                    // These visibility flags are set after show(). Each item stays visible only if
                    // its action appears in overflowActions.
                    popup.menu.findItem(R.id.smartdocs_overflow_menu_edit).isVisible =
                        overflowActions.contains(DocumentItemListAction.EDIT)
                    popup.menu.findItem(R.id.smartdocs_overflow_menu_download).isVisible =
                        overflowActions.contains(DocumentItemListAction.DOWNLOAD)
                    popup.menu.findItem(R.id.smartdocs_overflow_menu_delete).isVisible =
                        overflowActions.contains(DocumentItemListAction.DELETE)
                }
            } else {
                holder.overflow.visibility = View.GONE
            }
        }
    }

    /**
     * The progress bar is shown first. Both listener callbacks hide it and return false, so Glide
     * still puts the error drawable or the loaded image into the view.
     */
    private fun insertThumbnail(it: Source, holder: DocumentViewHolder) {
        // Keeping the default visibility to Visible
        holder.thumbnailProgressBar.visibility = View.VISIBLE

        // The header value is the token string fetched at this moment, so a row rebound later
        // sends whatever token is current then.
        val url = (GlideUrl(
            getUri(it.systemAttributes?.id!!),
            LazyHeaders.Builder().addHeader(
                "Authorization", getBearerToken()
            )
                .build()
        ))
        Glide.with(fragment!!)
            .load(url)
            .centerCrop()
            .timeout(30000)
            .error(R.drawable.ic_document_generic)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    LoggerHelper.logError(
                        "Error in fetching the document for thumbnail [$e]",
                        otherInfo(DocumentListWidget::class.java.name, widgetId)
                    )
                    holder.thumbnailProgressBar.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    holder.thumbnailProgressBar.visibility = View.GONE
                    return false
                }
            })
            .into(holder.thumbnailImageView)
    }

    /**
     * Open so subclasses can supply another URL. The isPci flag comes from the widget's input
     * props, and the cast to non-null Boolean requires it to be present.
     */
    open fun getUri(docId: String): String {
        val isPci = SmartDocsStore.state(widgetId)?.inputProps?.get("isPci") as Boolean
        return DownloadDocumentService(docId, isPci).getUrl(false)
    }

    /**
     * The host calls this after the permission request made from the download menu. It passes the
     * grant results, the stored record, its URL and the fragment's context to onPermissionResult,
     * and needs both downloadingDocSource and fragment to be set.
     */
    fun downloadDocumentPermissionCallback(grantResults: IntArray) {
        onPermissionResult(
            grantResults,
            widgetId,
            downloadingDocSource,
            "DocumentListWidget",
            fragment!!.requireContext(),
            getUri(downloadingDocSource.systemAttributes?.id!!)
        )
    }
}
