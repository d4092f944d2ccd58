/*
 * Shows one stored document in a full-screen dialog, with a preview at the top and editable
 * property fields below it. Settings come from the widget's store state under widgetId. The screen
 * customization decides which of the name, type, tax year and note fields are built, in what
 * order, and whether each can be edited; the store's action list decides the overflow menu. Each
 * field's listener sets an edited flag by comparing its value with the source, then recomputes the
 * save button, and commonAttributesFromModifiedProps copies only flagged values into a copy of the
 * source attributes. The preview depends on content type: images load through Glide with a bearer
 * token, PDFs render page by page through a view model, and anything else gets an icon.
 */
package com.intuit.smartdocs.views

import kotlin.jvm.internal.Ref
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.fdp.android.documentservice.model.essearchresponse.CommonAttributes
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.service.DownloadDocumentService
import com.intuit.fdp.android.documentservice.service.UpdateDocumentService
import com.intuit.fdp.android.documentservice.utils.getBearerToken
import com.intuit.smartdocs.R
import com.intuit.smartdocs.enums.SupportedDocumentTypes
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.DocumentEditScreenCustomization
import com.intuit.smartdocs.helpers.DocumentItemListAction
import com.intuit.smartdocs.helpers.DocumentPropertiesDisplayOrder
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.helpers.ProductThemes
import com.intuit.smartdocs.helpers.getIconsBasedOnContentType
import com.intuit.smartdocs.helpers.ifImageType
import com.intuit.smartdocs.helpers.ifPdfType
import com.intuit.smartdocs.helpers.onPermissionResult
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.viewmodel.PdfRendererViewModel
import com.intuit.smartdocs.viewmodel.PdfRendererViewModelFactory
import com.intuit.smartdocs.widgets.DocumentListWidget
import com.intuit.uicomponents.IDSButton
import com.intuit.uicomponents.IDSLoadingIndicatorShort
import com.intuit.uicomponents.IDSTextArea
import com.intuit.uicomponents.IDSTextField
import com.intuit.uicomponents.IDSTextInputBase

/**
 * Full-screen dialog showing one document's preview and editable properties. dismissCallback
 * receives (sourceModified, documentDeleted) whenever the dialog closes through dismissDialog.
 * widgetId and source are kept in the arguments, so the dialog the system recreates through the
 * no-argument constructor shows the same document; the callback is not carried over.
 */
open class DocumentDetailsDialogFragment(
    widgetId: String = "NA",
    source: Source = Source(),
    private val dismissCallback: ((Boolean, Boolean) -> Unit)? = null
) : DialogFragment() {
    init {
        // Runs for every construction, including the no-argument one the system uses to recreate
        // the dialog. In that case the bundle built here from the defaults is replaced by the
        // saved arguments, so the getters below still return the real widgetId and source.
        arguments = Bundle().apply { putString("widgetId", widgetId); putParcelable("source", source) }
    }
    /**
     * Read from the arguments on every access rather than cached. requireArguments throws if no
     * arguments are set, and the !! throws if the key is missing.
     */
    val widgetId: String get() = requireArguments().getString("widgetId")!!
    /**
     * Same rule as widgetId: a fresh read of the parcelable on each access, failing if the key is
     * absent.
     */
    val source: Source get() = requireArguments().getParcelable("source")!!

    /**
     * Each edited flag is true while its field's current value differs from the source.
     * enableDisableSaveButton and commonAttributesFromModifiedProps both read these flags, so a
     * field whose listener never fired keeps its source value when saving.
     */
    internal var docNameEdited: Boolean = false
    internal var docNoteEdited: Boolean = false
    internal var docTaxYearEdited: Boolean = false
    internal var docTypeEdited: Boolean = false

    /**
     * While true, enableDisableSaveButton keeps the save button disabled whatever the edited flags
     * say.
     */
    internal var updatingProgressOn = false
    /**
     * Passed as the first argument of dismissCallback when the dialog closes through
     * dismissDialog.
     */
    internal var sourceModified = false

    /**
     * Used only when the store state has no documentItemListActions entry, so by default both the
     * delete and download menu items are shown.
     */
    private val defaultOverflowActions =
        listOf(DocumentItemListAction.DELETE, DocumentItemListAction.DOWNLOAD)

    /**
     * Read from the widget's store state when the menu is first set up, so it uses the widgetId in
     * the arguments, also in a recreated dialog. An unchecked cast means a value of the wrong
     * element type fails only when an element is read.
     */
    private val overflowActions: List<DocumentItemListAction>? by lazy {
        var overflowActions =
            SmartDocsStore.state(this.widgetId)?.inputProps?.get("documentItemListActions") as List<DocumentItemListAction>?
        if (overflowActions == null) {
            // A missing entry, including a missing store state, falls back to the defaults above.
            overflowActions = defaultOverflowActions
        }
        // EDIT is removed because this screen is already the edit view. For example, [EDIT,
        // DELETE] becomes [DELETE]. An empty list stays empty, which hides both menu items.
        if (overflowActions!!.isNotEmpty()) {
            overflowActions = overflowActions!!.filter { it != DocumentItemListAction.EDIT }
        }
        overflowActions
    }

    companion object {
        /**
         * Builds the same dialog as the constructor; the callback is kept only by this instance
         * and is not restored if the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(
            widgetId: String,
            source: Source,
            dismissCallback: ((Boolean, Boolean) -> Unit)? = null
        ) = DocumentDetailsDialogFragment(widgetId, source, dismissCallback)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so the full-screen size and slide animation are
        // applied here rather than in onCreate.
        this.dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        this.dialog?.window?.setWindowAnimations(R.style.SmartDocsTheme_Slide)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must be called before the dialog is created, which is why it is in onCreate and
        // not in a later callback.
        setStyle(STYLE_NORMAL, R.style.SmartDocsTheme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Attached later by the fragment itself, so the view is not added to the container here.
        return inflater.inflate(R.layout.fragment_dialog_document_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both casts below require the store state and its entries to be present. A missing state
        // or entry makes the cast to a non-null type throw, so the screen cannot open without
        // them.
        val smartdocsState = SmartDocsStore.state(widgetId)

        val documentEditScreenCustomization =
            smartdocsState?.inputProps?.get("documentEditScreenCustomization") as DocumentEditScreenCustomization

        val productTheme =
            SmartDocsStore.state(widgetId)?.inputProps?.get("theme") as ProductThemes

        val toolbar: androidx.appcompat.widget.Toolbar = requireView().findViewById(R.id.doc_details_toolbar)
        // The navigation button closes through dismissDialog so the callback fires, the same as
        // for a cancel.
        toolbar.setNavigationOnClickListener {
            dismissDialog()
        }
        toolbar.title = getString(R.string.document_details)
        toolbar.inflateMenu(R.menu.document_detail_menu)
        // All menu item clicks are handled by DocumentDetailsMenuItemListener, which receives this
        // fragment.
        toolbar.setOnMenuItemClickListener(DocumentDetailsMenuItemListener(this))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setOptionalIconsVisible makes item icons show in the overflow popup; it is applied
            // only on SDK Q and above, and only when the menu is a MenuBuilder.
            if (toolbar.menu is MenuBuilder) {
                (toolbar.menu as MenuBuilder).setOptionalIconsVisible(true)
            }
        }

        // Reading overflowActions here first evaluates the lazy value, using the store state at
        // this moment.
        toolbar.menu.findItem(R.id.smartdocs_details_overflow_menu_delete).isVisible =
            overflowActions!!.contains(DocumentItemListAction.DELETE)

        toolbar.menu.findItem(R.id.smartdocs_overflow_menu_download).isVisible =
            overflowActions!!.contains(DocumentItemListAction.DOWNLOAD)

        MenuCompat.setGroupDividerEnabled(toolbar.menu, true)

        val uploadedDateText = requireView().findViewById<TextView>(R.id.uploaded_date_text)
        // Requires systemAttributes and createDate to be non-null. DateUtils takes the time in
        // milliseconds, and flags 0 use its default date formatting for the device locale.
        uploadedDateText.text = getString(
            R.string.uploaded_date,
            DateUtils.formatDateTime(
                requireContext(),
                source.systemAttributes!!.createDate!!,
                0
            )
        )

        // Each create method inflates its view at the end of the properties layout, so the order
        // of propertiesDisplayOrder is the order on screen. A field missing from the list is never
        // inflated, and later lookups of its view return null.
        for (displayField in documentEditScreenCustomization.propertiesDisplayOrder) {
            when (displayField) {
                DocumentPropertiesDisplayOrder.Name -> createDocNameField(
                    documentEditScreenCustomization,
                    source
                )
                DocumentPropertiesDisplayOrder.Type -> createDocTypeField(
                    documentEditScreenCustomization,
                    source,
                    productTheme
                )
                DocumentPropertiesDisplayOrder.TaxYear -> createDocTaxYearField(
                    documentEditScreenCustomization,
                    source,
                    productTheme
                )
                DocumentPropertiesDisplayOrder.Note -> createDocNoteField(
                    documentEditScreenCustomization,
                    source
                )
            }
        }

        // Runs after the fields are built so that the save button and the preview are set up
        // whatever fields exist.
        createSaveButton(documentEditScreenCustomization)
        createDocPreview()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the storage write permission request is handled here. The grant results go to
        // onPermissionResult together with this document, the widget id and the download URL from
        // getUri.
        if (requestCode == DocumentListWidget.REQUEST_PERMISSION_WRITE_STORAGE) {
            onPermissionResult(
                grantResults,
                widgetId,
                source,
                "DocumentDetailsWidget",
                requireContext(),
                getUri(source.systemAttributes!!.id!!)
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun dismissDialog(documentDeleted: Boolean = false) {
        // The callback runs before dismiss so it still sees this fragment's current sourceModified
        // value. documentDeleted defaults to false, so only callers that pass true report a
        // deletion.
        dismissCallback?.invoke(sourceModified, documentDeleted)
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A back press or an outside touch cancels the dialog; routing it through dismissDialog
        // gives the caller the same callback as the toolbar button.
        dismissDialog()
    }

    fun createDocTaxYearField(
        documentEditScreenCustomization: DocumentEditScreenCustomization,
        source: Source,
        productThemes: ProductThemes
    ) {
        // When the customization hides the tax year, no view is inflated and the spinner lookups
        // elsewhere return null.
        if (documentEditScreenCustomization.taxYear.isVisible) {
            // The tax year layout is inflated unless a spinner with this id is already present and
            // visible. Later lookups return the first view with the id found in the hierarchy.
            if (requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear) != null) {
                val taxYearSpinner = requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear)
                if (taxYearSpinner.visibility != VISIBLE) {
                    layoutInflater.inflate(
                        R.layout.documentedit_screen_taxyear_view,
                        requireView().findViewById(R.id.sd_doc_view_properties_layout),
                        true
                    )
                }
            } else {
                layoutInflater.inflate(
                    R.layout.documentedit_screen_taxyear_view,
                    requireView().findViewById(R.id.sd_doc_view_properties_layout),
                    true
                )
            }
            if (productThemes.isCGTheme()) {
                requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear)
                    .setBackgroundResource(R.drawable.dropdown_background_cg)
            }
            requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear).apply {
                isEnabled = documentEditScreenCustomization.taxYear.isEditable
            }
            // A null tax year on the source is shown as the doc_tax_year_empty string, so that
            // text becomes the value compared and, if not among the values, the entry added below.
            val sourceTaxYear = source.commonAttributes?.taxYear
                ?: getString(R.string.doc_tax_year_empty)

            // -1 when no configured value's string form equals the source tax year.
            var initialTaxYearIndex =
                documentEditScreenCustomization.taxYear.values.indexOfFirst {
                    sourceTaxYear == it.toString()
                }

            var taxYearArray = documentEditScreenCustomization.taxYear.values.map { it.toString() }

            // Guarantees the spinner can always show the source's value. For example, with values
            // 2021, 2022, 2023 and a source year "2020", the list becomes 2021, 2022, 2023, 2020
            // and the initial index is 3.
            if (initialTaxYearIndex == -1) {
                // If taxYearArray is immutable, add item to new MutableList
                taxYearArray = mutableListOf<String>().apply {
                    addAll(taxYearArray)
                    add(sourceTaxYear)
                }
                initialTaxYearIndex = taxYearArray.size - 1
            }

            // The same IntRef is handed to the adapter, so selections made in the listener below
            // are visible to the adapter.
            val selectedTaxYearIndex = Ref.IntRef().apply { element = initialTaxYearIndex }
            val taxYearAdapter = object : TaxYearDropdownAdapter(
                this,
                selectedTaxYearIndex,
                Ref.ObjectRef<Array<String>>().apply { element = taxYearArray.toTypedArray() },
                requireContext(),
                R.layout.spinner_list_item,
                taxYearArray
            ) {}
            taxYearAdapter.setDropDownViewResource(R.layout.spinner_drop_down_list_item)
            requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear).apply {
                adapter = taxYearAdapter
            }
            requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear)
                .apply {
                    // The selection is set before the listener is attached. Any later callback for
                    // this initial position finds the item equal to sourceTaxYear, so the flag
                    // stays false.
                    setSelection(initialTaxYearIndex)
                }
            requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear)
                .apply {
                    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            initialTaxYearIndex = position
                            selectedTaxYearIndex.element = position
                            // The comparison is made against the original value, not the previous
                            // selection. For example, for a source "2022", choosing "2023" sets
                            // the flag and choosing "2022" again clears it.
                            docTaxYearEdited = sourceTaxYear != "${taxYearAdapter.getItem(position)}"
                            enableDisableSaveButton()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }
                }
        }
    }

    private fun createDocTypeField(
        documentEditScreenCustomization: DocumentEditScreenCustomization,
        source: Source,
        productThemes: ProductThemes
    ) {
        // Unlike the tax year field, the type layout is inflated on every visible call without
        // checking for an existing spinner.
        if (documentEditScreenCustomization.docType.isVisible) {
            layoutInflater.inflate(
                R.layout.documentedit_screen_doctype_view,
                requireView().findViewById(R.id.sd_doc_view_properties_layout),
                true
            )

            if (productThemes.isCGTheme()) {
                requireView().findViewById<Spinner>(R.id.sd_docedit_doctype)
                    .setBackgroundResource(R.drawable.dropdown_background_cg)
            }

            requireView().findViewById<Spinner>(R.id.sd_docedit_doctype).apply {
                isEnabled = documentEditScreenCustomization.docType.isEditable
            }

            // Matches the source's documentType against the type of each configured value; -1 when
            // none matches.
            var initialDocTypeIndex =
                documentEditScreenCustomization.docType.values.indexOfFirst {
                    source.commonAttributes?.documentType == it.type
                }

            var docTypeArray =
                documentEditScreenCustomization.docType.values.map { getDocTypeDropdownPair(it) }

            // The !! requires the source's documentType to be non-null, even when it is found
            // among the configured values.
            val docType = SupportedDocumentTypes.values().firstOrNull {
                source.commonAttributes?.documentType!! == it.type
            }

            // When the source type is not configured, it is added as the last entry so the spinner
            // can show it. This requires the type to match a SupportedDocumentTypes value;
            // otherwise the docType!! throws.
            if (initialDocTypeIndex == -1) {
                // If docTypeArray is immutable, add item to new MutableList
                docTypeArray = mutableListOf<DropdownPair>().apply {
                    addAll(docTypeArray)
                    add(getDocTypeDropdownPair(docType!!))
                }
                initialDocTypeIndex = docTypeArray.size - 1
            }

            // Shared with the adapter in the same way as the tax year index, so the adapter sees
            // each new selection.
            val selectedDocTypeIndex = Ref.IntRef().apply { element = initialDocTypeIndex }
            val docTypeAdapter = object : DocTypeDropdownAdapter(
                this,
                selectedDocTypeIndex,
                Ref.ObjectRef<IndexedValue<String>>(),
                requireContext(),
                R.layout.spinner_list_item,
                docTypeArray
            ) {}
            docTypeAdapter.setDropDownViewResource(R.layout.spinner_drop_down_list_item)
            requireView().findViewById<Spinner>(R.id.sd_docedit_doctype).apply {
                adapter = docTypeAdapter
            }

            requireView().findViewById<Spinner>(R.id.sd_docedit_doctype)
                .apply {
                    setSelection(initialDocTypeIndex)
                }
            requireView().findViewById<Spinner>(R.id.sd_docedit_doctype)
                .apply {
                    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            initialDocTypeIndex = position
                            selectedDocTypeIndex.element = position

                            // The source's type is looked up again at each selection, from the
                            // same source attributes used above.
                            val sourceDocType = SupportedDocumentTypes.values().firstOrNull {
                                source.commonAttributes?.documentType!! == it.type
                            }
                            // Compares the source type with the key of the selected pair, so
                            // returning to the original entry clears the flag.
                            docTypeEdited = sourceDocType?.type != docTypeAdapter.getItem(position)!!.key
                            enableDisableSaveButton()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }
                }
        }
    }

    private fun getDocTypeDropdownPair(documentType: SupportedDocumentTypes): DropdownPair {
        // The label resource name is built from the type value; for a type "x" the lookup is for
        // the string resource named "doctype_x" in this app's package.
        val resArg = "doctype_".plus(documentType.type)
        val docTypeResId =
            resources.getIdentifier(resArg, "string", requireActivity().packageName)
        return DropdownPair(
            key = documentType.type,
            value = if (docTypeResId > 0) {
                resources.getString(docTypeResId)
            } else {
                documentType.name
            },
        )
    }

    private fun createDocNameField(
        documentEditScreenCustomization: DocumentEditScreenCustomization,
        source: Source
    ) {
        if (documentEditScreenCustomization.name.isVisible) {
            layoutInflater.inflate(
                R.layout.documentedit_screen_name_view,
                requireView().findViewById(R.id.sd_doc_view_properties_layout),
                true
            )
            // Prefills the field with the source name; setInputText receives null when
            // commonAttributes is absent.
            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname).apply {
                setInputText(source.commonAttributes?.name)
            }
            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname).apply {
                isEnabled = documentEditScreenCustomization.name.isEditable
            }
            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname)
                .addIDSTextWatcher(object : IDSTextInputBase.IDSTextWatcher {
                    // Runs on every text change. It sets an error for an empty name or for one
                    // over 255 characters, and clears the error otherwise. The 255 limit matches
                    // detectInputErrors, so the save button agrees with the shown error.
                    override fun onTextChanged(text: String) {
                        if (text.isNullOrEmpty()) {
                            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname)
                                .apply {
                                errorText = getText(R.string.docname_empty).toString()
                            }
                        } else if (text.length > 255) {
                            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname)
                                .apply {
                                    errorText = getText(R.string.docname_too_long).toString()
                                }
                        } else {
                            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname)
                                .apply {
                                    errorText = ""
                                }
                        }
                        // The !! requires the source's commonAttributes at every change. For
                        // example, with a source name "Receipt", typing "Receipts" sets the flag
                        // and deleting the "s" clears it.
                        docNameEdited = source.commonAttributes!!.name != "$text"
                        enableDisableSaveButton()
                    }
                })
            // Focus changes are handed to DocNameFocusListener with this fragment.
            requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname)
                .setOnFocusChangeListener(DocNameFocusListener(this@DocumentDetailsDialogFragment))

        }
    }

    private fun createDocNoteField(
        documentEditScreenCustomization: DocumentEditScreenCustomization,
        source: Source
    ) {
        if (documentEditScreenCustomization.note.isVisible) {
            layoutInflater.inflate(
                R.layout.documentedit_screen_docnote_view,
                requireView().findViewById(R.id.sd_doc_view_properties_layout),
                true
            )
            // Prefills the note from the source description.
            requireView().findViewById<IDSTextArea>(R.id.sd_docedit_note).apply {
                setInputText(source.commonAttributes?.description)
            }
            requireView().findViewById<IDSTextArea>(R.id.sd_docedit_note).apply {
                isEnabled = documentEditScreenCustomization.note.isEditable
            }
            requireView().findViewById<IDSTextArea>(R.id.sd_docedit_note)
                .addIDSTextWatcher(object : IDSTextInputBase.IDSTextWatcher {
                    override fun onTextChanged(text: String) {
                        // Same rule as the name: the flag is set only while the text differs from
                        // the source description. There is no length or emptiness check for notes.
                        docNoteEdited = source.commonAttributes!!.description != "$text"
                        enableDisableSaveButton()
                    }
                })
            // Focus changes are handed to DocNoteFocusListener with this fragment.
            requireView().findViewById<IDSTextArea>(R.id.sd_docedit_note)
                .setOnFocusChangeListener(DocNoteFocusListener(this@DocumentDetailsDialogFragment))
        }
    }

    private fun createSaveButton(documentEditScreenCustomization: DocumentEditScreenCustomization) {
        // The button is made visible and wired only if at least one field is editable; otherwise
        // its visibility is left as the layout sets it.
        if (documentEditScreenCustomization.let {
                it.name.isEditable
                        || it.note.isEditable
                        || it.docType.isEditable
                        || it.taxYear.isEditable
            }) {
            requireView().findViewById<IDSButton>(R.id.sd_doc_edit_save_button).apply {
                visibility = VISIBLE
            }
            requireView().findViewById<IDSButton>(R.id.sd_doc_edit_save_button)
                .setOnClickListener(SaveButtonClickListener(this@DocumentDetailsDialogFragment))
        }
    }

    /**
     * Builds the update request from the document id, the store's isPci flag and the given
     * attributes. Both the id and the flag must be present, or the !! or the cast throws. Being
     * open, a subclass can return a different service.
     */
    open fun updateDocumentService(commonAttributes: CommonAttributes): UpdateDocumentService {
        val docId = source.systemAttributes!!.id!!
        val smartdocsState = SmartDocsStore.state(widgetId)
        val isPci = smartdocsState?.inputProps?.get("isPci") as Boolean

        return UpdateDocumentService(docId, isPci, commonAttributes)
    }

    /**
     * Every field is looked up; a field missing from the display order or hidden is skipped.
     */
    fun disableEnableInputFields(enable: Boolean) {
        // The safe calls let this work whichever fields were built in onViewCreated.
        requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname)?.apply {
            isEnabled = enable
        }
        requireView().findViewById<IDSTextArea>(R.id.sd_docedit_note)?.apply {
            isEnabled = enable
        }
        requireView().findViewById<Spinner>(R.id.sd_docedit_doctype)?.apply {
            isEnabled = enable
        }
        requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear)?.apply {
            isEnabled = enable
        }
    }

    fun commonAttributesFromModifiedProps(): CommonAttributes {
        // Starts from a deep copy of the source attributes, so unedited properties keep their
        // source values and the source itself is not changed here.
        val commonAttributes = source.commonAttributes!!.deepCopy()
        if (docNameEdited) {
            commonAttributes.name =
                requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname).getInputText().toString()
        }
        if (docNoteEdited) {
            commonAttributes.description =
                requireView().findViewById<IDSTextArea>(R.id.sd_docedit_note).getInputText().toString()
        }
        if (docTypeEdited) {
            // Maps the selected pair's key back to a SupportedDocumentTypes value; when none
            // matches, documentType is set to null.
            val supportedDocType =
                SupportedDocumentTypes.values().firstOrNull {
                    it.type == (requireView().findViewById<Spinner>(R.id.sd_docedit_doctype).selectedItem as DropdownPair).key
                }
            commonAttributes.documentType = supportedDocType?.type
        }
        if (docTaxYearEdited) {
            // Takes the selected item's string form, which is the same text the spinner shows,
            // including an added source value.
            commonAttributes.taxYear =
                requireView().findViewById<Spinner>(R.id.sd_docedit_taxyear).selectedItem.toString()
        }
        return commonAttributes
    }

    private fun createDocPreview() {
        // Only the first source locator's content type is used; with no locators it is empty,
        // which ends up in the generic thumbnail branch.
        val contentType =
            source.systemAttributes?.sourceLocators?.firstOrNull()?.contentType ?: ""
        if (ifImageType(contentType) || ifPdfType(contentType)) {
            if (ifImageType(contentType)) {
                displayImagePreview()
            }
            if (ifPdfType(contentType)) {
                displayPdfPreview(contentType = contentType)
            }
        } else {
            // Used for every content type that is neither an image nor a PDF.
            displayGenericThumbnail(contentType = contentType)
        }
    }

    private fun displayGenericThumbnail(contentType: String) {
        val layoutParams = requireView().findViewById<FrameLayout>(R.id.preview_layout).layoutParams
        // Shrinks the preview frame to doc_no_preview_height, because an icon needs less room than
        // a page or an image.
        layoutParams.height = resources.getDimensionPixelSize(R.dimen.doc_no_preview_height)
        requireView().findViewById<FrameLayout>(R.id.preview_layout).apply {
            this.layoutParams = layoutParams
        }
        requireView().findViewById<FrameLayout>(R.id.preview_layout)
            .setBackgroundColor(resources.getColor(R.color.sd_previewBgColor))

        // Hides the loader, since no load is started for an icon.
        requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_doc_preview_loader_progress)
            .apply {
                this.visibility = GONE
            }

        requireView().findViewById<ImageView>(R.id.sd_doc_preview).apply {
            // The icon is chosen by getIconsBasedOnContentType from the same content type string.
            setImageResource(getIconsBasedOnContentType(contentType))
        }
    }

    private fun displayPdfPreview(contentType: String) {
        // The plain image view is hidden while pages are drawn in the PDF image view instead; the
        // error observer shows it again.
        requireView().findViewById<ImageView>(R.id.sd_doc_preview).apply {
            this.visibility = GONE
        }
        // Captured by the pageInfo observer so that the PDF area is revealed and the loader hidden
        // only on the first emission, not on every page change.
        var visibilityModified = false
        // Each observer below is bound to viewLifecycleOwner, so they stop when the view is
        // destroyed and are not kept after it.
        val pdfViewModel = pdfRendererViewModel()
        pdfViewModel.pageInfo.observe(viewLifecycleOwner) {
            // The page index is zero-based and is shown one-based. For example, index 0 of 3 pages
            // reads "1/3".
            val (pageIndex, pageCount) = it
            if (pageCount > 1) {
                requireView().findViewById<TextView>(R.id.sd_details_pdf_page_number).apply {
                    this.text = "${pageIndex + 1}/$pageCount"
                }
            } else {
                // A single page leaves no navigation, so the bar is hidden and both buttons are
                // disabled.
                requireView().findViewById<LinearLayout>(R.id.sd_details_pdf_navigation).apply {
                    this.visibility = GONE
                }
                requireView().findViewById<ImageButton>(R.id.sd_details_pdf_previous).apply {
                    this.isEnabled = false
                }
                requireView().findViewById<ImageButton>(R.id.sd_details_pdf_next).apply {
                    this.isEnabled = false
                }
            }
            if (!visibilityModified) {
                visibilityModified = true
                requireView().findViewById<LinearLayout>(R.id.sd_details_pdf_preview).apply {
                    this.visibility = VISIBLE
                }
                requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_doc_preview_loader_progress)
                    .apply {
                        this.visibility = GONE
                    }
            }
        }
        pdfViewModel.pageBitmap.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.sd_details_pdf_image).apply {
                this.setImageBitmap(it)
            }
        }
        pdfViewModel.previousEnabled.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageButton>(R.id.sd_details_pdf_previous).apply {
                this.isEnabled = it
                if (!it) {
                    // A disabled button is dimmed to 40 percent opacity, and enabling it restores
                    // full opacity.
                    this.alpha = 0.4F
                } else {
                    this.alpha = 1F
                }
            }
        }
        pdfViewModel.nextEnabled.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageButton>(R.id.sd_details_pdf_next).apply {
                this.isEnabled = it
                if (!it) {
                    // Same dimming rule as the previous button.
                    this.alpha = 0.4F
                } else {
                    this.alpha = 1F
                }
            }
        }
        pdfViewModel.error.observe(viewLifecycleOwner) {
            val (error, errStr) = it
            // On a render error, the PDF area is swapped back to the plain image view, which then
            // shows the generic icon, and the error text is logged under this widget's id.
            if (error) {
                requireView().findViewById<LinearLayout>(R.id.sd_details_pdf_preview).apply {
                    this.visibility = GONE
                }
                requireView().findViewById<ImageView>(R.id.sd_doc_preview).apply {
                    this.visibility = VISIBLE
                }
                displayGenericThumbnail(contentType)
                LoggerHelper.logError(
                    "Error in PDF thumbnail [${errStr}]",
                    otherInfo(
                        DocumentListWidget::class.java.name,
                        widgetId
                    )
                )
            }
        }
        (requireView().findViewById<ImageButton>(R.id.sd_details_pdf_previous))
            .setOnClickListener(
                PreviousPdfClickListener(pdfViewModel)
            )
        (requireView().findViewById<ImageButton>(R.id.sd_details_pdf_next)).setOnClickListener(
            NextPdfClickListener(pdfViewModel)
        )
        (requireView().findViewById<ImageView>(R.id.sd_details_pdf_image)).setOnTouchListener(
            PdfPreviewSwipeListener(this, pdfViewModel, requireContext())
        )
    }

    /**
     * Scoped to this fragment through ViewModelProvider, so the factory is used only when no view
     * model is stored for it yet. Being open, a subclass can supply a different view model.
     */
    open fun pdfRendererViewModel(): PdfRendererViewModel {
        return ViewModelProvider(
            this,
            PdfRendererViewModelFactory(widgetId, source)
        ).get(PdfRendererViewModel::class.java)
    }

    private fun displayImagePreview() {
        // Null when the source has no id; otherwise the download URL from getUri.
        val uri = source.systemAttributes?.id?.let { getUri(it) }
        val headers =
            LazyHeaders.Builder()
                .addHeader("Authorization", getBearerToken())
                .build()
        val glideUrl = GlideUrl(uri, headers)
        // Starts the PreviewDocument timing. Each of the two listener callbacks below ends it,
        // with FAILURE or SUCCESS.
        PerformanceHelper.actionStartList("PreviewDocument")

        Glide.with(this)
            .load(glideUrl)
            .centerCrop()
            .timeout(30000)
            .error(R.drawable.ic_document_generic)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure, the loader is hidden, the Glide exception text is logged, and
                    // the timing ends with FAILURE.
                    requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_doc_preview_loader_progress)
                        .apply {
                            this.visibility = GONE
                        }
                    LoggerHelper.logError(
                        "Error in fetching the document for thumbnail [" + e.toString() + "]",
                        otherInfo(
                            DocumentListWidget::class.java.name,
                            widgetId
                        )
                    )
                    PerformanceHelper.actionEndList(
                        "PreviewDocument",
                        CIStatus.FAILURE,
                        false
                    )
                    // Returning false lets Glide go on to set the error drawable on the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_doc_preview_loader_progress)
                        .apply {
                            this.visibility = GONE
                        }
                    PerformanceHelper.actionEndList(
                        "PreviewDocument",
                        CIStatus.SUCCESS,
                        false
                    )
                    // Returning false lets Glide put the loaded drawable into the image view
                    // itself.
                    return false
                }
            })
            .into(requireView().findViewById(R.id.sd_doc_preview))

        // Tapping the preview opens the document in the full-screen viewer.
        requireView().findViewById<ImageView>(R.id.sd_doc_preview)?.setOnClickListener {
            openFullscreenDialog()
        }
    }

    fun openFullscreenDialog() {
        // The viewer gets the same widgetId and source as this dialog.
        val fullscreenDialog = DocumentViewFullscreenFragment(
            widgetId,
            source
        )
        // Style is set before show so the viewer's dialog uses no frame; theme 0 means the style's
        // default theme.
        fullscreenDialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0)

        // Shown on the parent fragment manager, so it is added next to this dialog rather than
        // inside it.
        fullscreenDialog.show(
            parentFragmentManager,
            "DocumentViewFullscreenFragment"
        )

        // The screen-loaded event is recorded each time the viewer is opened.
        AnalyticsHelper.trackListEvent("ScreenLoaded", mapOf("Screen" to "doc_preview"))
    }

    open fun getUri(docId: String): String {
        val smartdocsState = SmartDocsStore.state(widgetId)
        // Requires isPci in the store state, or the cast throws.
        val isPci = smartdocsState?.inputProps?.get("isPci") as Boolean
        return DownloadDocumentService(docId, isPci).getUrl(false)
    }

    fun enableDisableSaveButton() {
        requireView().findViewById<IDSButton>(R.id.sd_doc_edit_save_button).apply {
            // All three conditions must hold. For example, a renamed document whose name was
            // cleared stays disabled, because detectInputErrors returns false even though
            // docNameEdited is true.
            isEnabled = !updatingProgressOn &&
                    detectInputErrors() &&
                    (docNameEdited || docNoteEdited || docTaxYearEdited || docTypeEdited)
        }
    }

    /**
     * Returns true when the name is valid; there are no errors when it has 1..255 characters, or
     * when the name field is not shown.
     */
    private fun detectInputErrors(): Boolean {
        // A missing name field counts as valid, so documents without a name field can still be
        // saved.
        val nameField = requireView().findViewById<IDSTextField>(R.id.sd_docedit_docname) ?: return true
        val inputText = nameField.getInputText().toString()
        return inputText.isNotEmpty() &&
                inputText.length <= 255
    }

    /**
     * True only when the theme's product equals the enum value compared here; in that case, both
     * dropdowns get the dropdown_background_cg background.
     */
    private fun ProductThemes.isCGTheme() = this.product == ProductThemes.Product.turbotax
}
