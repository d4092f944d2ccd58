/*
 * Shows one document full screen inside a dialog, choosing between an image path and a PDF path
 * from the first source locator's content type. For images, Glide fetches the document URL with a
 * bearer token header into the zoomable view, hides the loader on either outcome and closes the
 * "PreviewDocument" performance measurement. For PDFs, a view model scoped to this fragment
 * publishes page bitmaps, page counters, button states and errors as LiveData, and the observers
 * apply each one to the view. The previous and next buttons call back into that model, so
 * rendering state lives in the model and the fragment only reflects it.
 */
package com.intuit.smartdocs.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.intuit.appshellwidgetinterface.performance.CIStatus
import com.intuit.fdp.android.documentservice.model.essearchresponse.Source
import com.intuit.fdp.android.documentservice.service.DownloadDocumentService
import com.intuit.fdp.android.documentservice.utils.getBearerToken
import com.intuit.smartdocs.R
import com.intuit.smartdocs.helpers.ifImageType
import com.intuit.smartdocs.helpers.ifPdfType
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.helpers.PerformanceHelper
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.viewmodel.PdfRendererViewModel
import com.intuit.smartdocs.viewmodel.PdfRendererViewModelFactory
import com.intuit.smartdocs.widgets.DocumentListWidget
import com.intuit.uicomponents.IDSLoadingIndicatorShort

/**
 * widgetId tags log entries and selects the store state used for the PCI flag, while source
 * supplies the file name, content type and document id; both have defaults, so the fragment can
 * also be built with no arguments.
 */
class DocumentViewFullscreenFragment(
  private val widgetId: String = "NA",
  private val source: Source = Source()
) : DialogFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setStyle only takes effect before the dialog is created, which is why it runs in onCreate
    // rather than later.
    setStyle(STYLE_NORMAL, R.style.SmartDocsTheme_FullScreenDialog)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_document_view_fullscreen, container, false)
  }

  override fun onStart() {
    super.onStart()
    dialog?.run {
      // The window exists only once the dialog is shown, so stretching it to match the parent
      // happens in onStart to make it cover the whole screen.
      window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
      window?.setWindowAnimations(R.style.SmartDocsTheme_Slide)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<ImageButton>(R.id.sd_docview_close).setOnClickListener {
      dismiss()
    }

    // Set filename
    requireView().findViewById<TextView>(R.id.sd_fullscreen_filename).text =
      source.commonAttributes?.name ?: ""
    // Only the first locator's type decides the path; an empty or unrecognised type matches
    // neither check, and the view is then left as inflated.
    val contentType = source.systemAttributes?.sourceLocators?.firstOrNull()?.contentType ?: ""
    if (ifImageType(contentType)) {
      displayImage()
    } else if (ifPdfType(contentType)) {
      displayPdf()
    }
  }

  private fun displayPdf() {

    val model = pdfRendererViewModel()
    // Ensures the loader-to-image visibility swap runs once, on the first bitmap; later bitmaps,
    // such as page turns, only replace the image.
    var visibilityModified = false

    model.pageBitmap.observe(viewLifecycleOwner, Observer { bitmap ->
      if (!visibilityModified) {
        // Page loaded, hide the progress bar and show the image view
        visibilityModified = true
        requireView().findViewById<PhotoView>(R.id.sd_doc_view).visibility = View.VISIBLE
        requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_docview_loader_progress).visibility =
          View.GONE
      }
      requireView().findViewById<PhotoView>(R.id.sd_doc_view).setImageBitmap(bitmap)
    })

    model.pageInfo.observe(viewLifecycleOwner, Observer { pair ->
      val current = pair.first
      val total = pair.second
      // The pair holds a zero-based page index and a page count, so (0, 3) shows "1/3"; a
      // single-page document hides navigation and disables both buttons.
      if (total > 1) {
        requireView().findViewById<TextView>(R.id.sd_fullscreen_pdf_pagenumber)
          .text = "${current + 1}/$total"
        requireView().findViewById<LinearLayout>(R.id.sd_fullscreen_pdf_navigation).visibility =
          View.VISIBLE
      } else {
        requireView().findViewById<LinearLayout>(R.id.sd_fullscreen_pdf_navigation).visibility =
          View.GONE
        requireView().findViewById<ImageButton>(R.id.sd_fullscreen_pdf_previous).isEnabled = false
        requireView().findViewById<ImageButton>(R.id.sd_fullscreen_pdf_next).isEnabled = false
      }
    })

    model.previousEnabled.observe(viewLifecycleOwner, Observer { isEnabled ->
      requireView().findViewById<ImageButton>(R.id.sd_fullscreen_pdf_previous).run {
        this.isEnabled = isEnabled
        // A disabled button is also dimmed to 0.4 alpha, so the enabled and disabled states are
        // visible at a glance.
        if (!isEnabled) {
          alpha = 0.4f
        } else {
          alpha = 1f
        }
      }
    })

    model.nextEnabled.observe(viewLifecycleOwner, Observer { isEnabled ->
      requireView().findViewById<ImageButton>(R.id.sd_fullscreen_pdf_next).run {
        this.isEnabled = isEnabled
        if (!isEnabled) {
          alpha = 0.4f
        } else {
          alpha = 1f
        }
      }
    })

    model.error.observe(viewLifecycleOwner, Observer { pair ->
      val error = pair.first
      val message = pair.second
      // The pair is an error flag plus a message; on error the generic document icon replaces the
      // page, navigation and loader are hidden, and the message is logged with the widget id.
      if (error) {
        requireView().findViewById<LinearLayout>(R.id.sd_fullscreen_pdf_navigation).visibility =
          View.GONE
        requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_docview_loader_progress).visibility =
          View.GONE
        requireView().findViewById<PhotoView>(R.id.sd_doc_view).visibility = View.VISIBLE
        requireView().findViewById<PhotoView>(R.id.sd_doc_view)
          .setImageResource(R.drawable.ic_document_generic)
        LoggerHelper.logError(
          "Error in PDF fullscreen display [$message]",
          otherInfo(DocumentListWidget::class.java.name, widgetId)
        )
      }
    })

    requireView().findViewById<ImageButton>(R.id.sd_fullscreen_pdf_previous).setOnClickListener {
      model.showPrevious()
    }

    requireView().findViewById<ImageButton>(R.id.sd_fullscreen_pdf_next).setOnClickListener {
      model.showNext()
    }
  }

  /**
   * The fragment is the ViewModelProvider owner, so repeated calls return the same instance for
   * this fragment; the factory hands widgetId and source to the model.
   */
  fun pdfRendererViewModel(): PdfRendererViewModel {
    return ViewModelProvider(this,
      PdfRendererViewModelFactory(widgetId, source)
    ).get(PdfRendererViewModel::class.java)
  }

  private fun displayImage() {
    // The address is built from the document's system id through getUri, and the Authorization
    // header carries the bearer token.
    val url = GlideUrl(
      source.systemAttributes?.id?.let { getUri(it) },
      LazyHeaders.Builder()
        .addHeader("Authorization", getBearerToken())
        .build()
    )

    // Start measuring download performance
    PerformanceHelper.actionStartList("PreviewDocument")

    requireView().findViewById<PhotoView>(R.id.sd_doc_view).visibility = View.VISIBLE
    // The request times out after 30000 ms, and the generic document icon is shown if loading
    // fails.
    Glide.with(this)
      .load(url)
      .timeout(30000)
      .error(R.drawable.ic_document_generic)
      .listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
          e: GlideException?,
          model: Any?,
          target: Target<Drawable>?,
          isFirstResource: Boolean
        ): Boolean {
          // Hide loader after failure
          requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_docview_loader_progress).visibility =
            View.GONE
          LoggerHelper.logError(
            "Error in fetching the document for thumbnail in full view screen [$e]",
            otherInfo(DocumentListWidget::class.java.name, widgetId)
          )

          // Mark measure performance as failed
          PerformanceHelper.actionEndList("PreviewDocument", CIStatus.FAILURE, false)
          // Returning false lets Glide go on to place the error drawable into the target.
          return false
        }

        override fun onResourceReady(
          resource: Drawable,
          model: Any,
          target: Target<Drawable>?,
          dataSource: DataSource,
          isFirstResource: Boolean
        ): Boolean {
          // Hide loader when image is ready
          requireView().findViewById<IDSLoadingIndicatorShort>(R.id.sd_docview_loader_progress).visibility =
            View.GONE
          // Report the download measurement as success
          PerformanceHelper.actionEndList("PreviewDocument", CIStatus.SUCCESS, false)

          // Returning false lets Glide place the loaded drawable into the PhotoView itself.
          return false
        }
      })

      .into(requireView().findViewById<PhotoView>(R.id.sd_doc_view))
  }

  fun getUri(docId: String): String {
    // Missing store state, a missing "isPci" key and a non-Boolean value each fall back to false.
    val isPci: Boolean = SmartDocsStore.state(widgetId)?.inputProps?.get("isPci") as? Boolean
      ?: false

    return DownloadDocumentService(docId, isPci).getUrl(false)
  }
}
