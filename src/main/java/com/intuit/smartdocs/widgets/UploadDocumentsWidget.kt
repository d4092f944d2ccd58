/*
 * Lets the user pick documents from the photo picker, a content provider or the in-app camera, and
 * uploads each one through its own UploadDocumentService. A selection first passes a runtime
 * permission check, then the chosen flow runs, and the resulting bytes reach uploadDocument.
 * Progress comes back through docSvcStatusReceiver, which dispatches UpdateUploadStatus into
 * SmartDocsStore on the UI thread. The store subscription made in onStart calls notifyChange,
 * which refreshes the list and checks whether every upload has finished. submitEventCallback then
 * sends the start, finished or done event through the sandbox delegate, with finalUploadEventSent
 * stopping repeat finished events. onCreate must run before any upload starts, and onStart must
 * run before the camera flow opens, because they set up the receiver, thread pool and listeners.
 */
package com.intuit.smartdocs.widgets

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties
import com.intuit.fdp.android.documentservice.model.v2uploadrequest.Document
import com.intuit.fdp.android.documentservice.service.UploadDocumentService
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentState
import com.intuit.fdp.android.documentservice.utils.DocumentStateType
import com.intuit.fdp.android.documentservice.utils.IDocSvcStatusReceiver
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.ImageCaptureListener
import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.mobilelib.imagecapture.fragment.ImageCaptureFragment
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragment
import com.intuit.mobilelib.imagecapture.util.Utils
import com.intuit.smartdocs.R
import com.intuit.smartdocs.adapters.UploadProgressListAdapter
import com.intuit.smartdocs.helpers.AnalyticsHelper
import com.intuit.smartdocs.helpers.DocumentOptionSelectListener
import com.intuit.smartdocs.helpers.DocumentSelectionOption
import com.intuit.smartdocs.helpers.IUploadWidgetListener
import com.intuit.smartdocs.helpers.InputPropsBuilder
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.getFileNameFromUri
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.statemgmt.ResetUpdateStatusStore
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.statemgmt.UpdateUploadStatus
import com.intuit.smartdocs.views.ActionBottomDialogFragment
import com.intuit.smartdocs.views.DividerItemDecorator
import com.intuit.uicomponents.IDSButton
import com.intuit.uicomponents.IDSModalDialog
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface

import java.text.SimpleDateFormat
import java.util.Date
import java.util.SortedSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

/**
 * UploadDocumentsWidget is a widget that is capable of uploading files from the user device to SmartDocs
 * The users can select multiple files to upload or even a single file.
 */
class UploadDocumentsWidget : SmartDocsBaseWidget(), DocumentOptionSelectListener {


  /**
   * Created in onViewCreated, so it is null before the view exists; notifyChange uses a safe call
   * and skips the list refresh until then.
   */
  private var uploadProgressListAdapter: UploadProgressListAdapter? = null
  /**
   * Built in onCreate with this widget as its option listener, so a choice made in the sheet comes
   * back through onOptionSelect.
   */
  private var optionsBottomDialogFragment: ActionBottomDialogFragment? = null
  /**
   * Holds the choice while the permission request is pending; launchSelectedOption reads it and
   * then clears it, so a later permission grant with no new choice launches nothing.
   */
  private var selectedOption: DocumentSelectionOption? = null
  /**
   * Rebuilt on each onStart by setupImageCaptureListeners; displayImageCaptureFragment reads it,
   * so the camera flow needs onStart to have run first or the lateinit access throws.
   */
  private lateinit var imageCaptureListener: ImageCaptureListener
  private lateinit var imagePreviewListener: ImagePreviewListener
  /**
   * Assigned in onCreate and handed to every UploadDocumentService, so uploadDocument must not be
   * called before onCreate.
   */
  private lateinit var docSvcStatusReceiver: IDocSvcStatusReceiver
  /**
   * Must be set by the host before any capture, preview or clear call, because those calls go
   * through it and it is not assigned in this class.
   */
  lateinit var widgetListener: IUploadWidgetListener
  /**
   * Created on the first onStart and kept across stop and start; every upload service gets this
   * one dispatcher, so they share its thread pool.
   */
  private lateinit var executorService: ExecutorCoroutineDispatcher
  /**
   * Has minute resolution and uses the default locale for the month abbreviation; it builds the
   * names of captured images.
   */
  var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MMM-dd-HH:mm")


  /**
   * Set to the completion result each time an event is sent and reset when a new upload starts, so
   * the finished event goes out once per batch.
   */
  private var finalUploadEventSent = false

  /**
   * The widget info is set before super.onCreate so it is already in place while the base class's
   * onCreate runs.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    setWidgetInfo("smartdocs/upload", "1.3.0")
    super.onCreate(savedInstanceState)

    optionsBottomDialogFragment = ActionBottomDialogFragment(this)

    docSvcStatusReceiver = object : IDocSvcStatusReceiver {
      override fun apiProgress(documentApiState: DocumentApiState) {
        LoggerHelper.logDebug("apiProgress received for ${documentApiState.name} is ${documentApiState.documentApiStatus} and progress is ${documentApiState.progressPercent}")
         // Store dispatch is posted to the UI thread so reducers and subscribers such as
         // notifyChange run there; if the fragment is detached, activity is null and the update is
         // dropped.
         this@UploadDocumentsWidget.activity?.runOnUiThread {
          SmartDocsStore.dispatch(UpdateUploadStatus(widgetIdKey, documentApiState))

          // A fresh UPLOAD_STARTED re-arms the finished event, so a second batch after a completed
          // one can report completion again.
          if (documentApiState.documentStateType == DocumentStateType.UPLOAD_ACTION && documentApiState.documentApiStatus == DocumentApiStatus.UPLOAD_STARTED)
            finalUploadEventSent = false

        }

        // Analytics runs on the callback's own thread and still runs when the store update was
        // dropped.
        getTrackingEventForStatus(documentApiState.documentApiStatus) ?.let {
          AnalyticsHelper.trackUploadEvent(it)
        }
      }
    }

    AnalyticsHelper.trackUploadEvent("WidgetLoaded")
  }

  /**
   * Maps only three statuses to analytics names, for example UPLOAD_ERROR gives "UploadFailed";
   * every other status, cancelled included, gives null and is not tracked.
   */
  internal fun getTrackingEventForStatus(documentApiStatus: DocumentApiStatus):String?
  {
    return when (documentApiStatus) {
      DocumentApiStatus.UPLOAD_STARTED -> "UploadStarted"
      DocumentApiStatus.UPLOAD_ERROR -> "UploadFailed"
      DocumentApiStatus.UPLOAD_UPLOADED -> "UploadSucceed"
      else -> null
    }
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.layout_upload_progress_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The adapter is keyed by widgetIdKey, the same key used to read this widget's slice of
    // SmartDocsStore.
    uploadProgressListAdapter = UploadProgressListAdapter(widgetIdKey)
    requireView().findViewById<RecyclerView>(R.id.upload_list).apply {
      layoutManager = LinearLayoutManager(requireActivity())
      adapter = uploadProgressListAdapter
    }
    // since we are notifying with a full list of objects we disable animation
    requireView().findViewById<RecyclerView>(R.id.upload_list).itemAnimator = null

    // The divider is added only when the fragment is attached and the drawable resolves.
    activity?.getDrawable(R.drawable.list_item_divider)?.let {
      requireView().findViewById<RecyclerView>(R.id.upload_list).addItemDecoration(
        DividerItemDecorator(
          it
        )
      )
    }

    // The user-triggered call skips the finalUploadEventSent guard but still needs every upload to
    // be finished, and the done layout is only shown then. The event list is built before
    // resetState clears the store, so the done event carries the final statuses.
    requireView().findViewById<IDSButton>(R.id.done_button).setOnClickListener {
      LoggerHelper.logDebug("done button clicked")
      submitEventCallback(false, true)
      resetState()
    }

    LoggerHelper.logDebug("onViewCreated")
  }

  override fun onStart() {
    super.onStart()
    if (!::executorService.isInitialized) {
      // The pool size comes from the maxConcurrentUploads input prop, so a value of 3 gives a
      // three-thread dispatcher named after the widget id.
      executorService = newFixedThreadPoolContext(SmartDocsStore.state(widgetIdKey)?.inputProps?.get("maxConcurrentUploads") as Int, widgetIdKey+"-UPLOAD-THREADS")
    }
    // Runs on each start, so the listeners and the capture config are rebuilt every time.
    setupImageCaptureListeners()
    // Paired with unSubscribe in onStop, so the list and done button refresh only while the
    // fragment is started.
    SmartDocsStore.subscribe {
      notifyChange()
    }

    // Uploads left in error are retried each time the fragment starts, using the upload pool.
    retryFailedUploads()
  }

  override fun onStop() {
    SmartDocsStore.unSubscribe()
    super.onStop()
  }

  /**
   * Clears this widget's upload statuses in the store, posted to the UI thread like every other
   * dispatch here.
   */
  fun resetState() {
    this.activity?.runOnUiThread {
      SmartDocsStore.dispatch(ResetUpdateStatusStore(widgetIdKey))
    }
  }

  /**
   * Returns whether every upload has reached a final status, and sends an event when asked to
   * start or when all are done. For example, with two uploads and one still running, (true, false)
   * sends UPLOADS_STARTED and leaves the guard false. Once both finish, a store update calls
   * (false, false), which sends UPLOADS_FINISHED and sets the guard. Later updates send nothing
   * until an upload starts again.
   */
  fun submitEventCallback(startEvent: Boolean = false, userTriggered: Boolean = false): Boolean {
    LoggerHelper.logDebug("submitEventCallback")

    val stateList = arrayListOf<DocumentState>()
    var allUploadsCompleted = fillUploadStateList(stateList)

    LoggerHelper.logDebug("allUploadsCompleted=$allUploadsCompleted")
    if (startEvent || allUploadsCompleted) {
      if (!finalUploadEventSent || userTriggered) {
        finalUploadEventSent = allUploadsCompleted

        // The event goes out on Dispatchers.Default, so a UI-thread caller is not blocked by the
        // host's handler.
        GlobalScope.launch(Dispatchers.Default) {
          sandbox?.widgetEventDelegate?.handleEvent(
            getEventName(startEvent, userTriggered),
            mapOf("StateList" to stateList),
            mapOf("Widget" to "UploadDocumentsWidget")
          )
          LoggerHelper.logInfo(
            "All uploads completed",
            otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey)
          )
        }
      }
    }
    return allUploadsCompleted
  }

  /**
   * Start takes priority over user-triggered, which takes priority over finished, e.g. (true,
   * true) still gives EVENT_UPLOADS_STARTED.
   */
  fun getEventName(startEvent: Boolean, userTriggered: Boolean): String {
    return if (startEvent) {
      SmartDocsEvents.EVENT_UPLOADS_STARTED.name
    } else if (userTriggered) {
      SmartDocsEvents.EVENT_UPLOADS_DONE.name
    } else {
      SmartDocsEvents.EVENT_UPLOADS_FINISHED.name
    }
  }

  /**
   * Starts false for an empty or missing store, so no uploads never counts as complete. Once one
   * entry is still in progress the flag stays false, but the remaining entries are still added.
   * For example, [UPLOADED, STARTED, ERROR] gives false with three entries in the list. Entries
   * that are not DocumentApiState are skipped and do not affect the result.
   */
  private fun fillUploadStateList(uploadStateList: ArrayList<DocumentState> ):Boolean
  {
    var allUploadsCompleted = (SmartDocsStore.state(widgetIdKey)?.documentStatus?.size?:0) > 0

    SmartDocsStore.state(widgetIdKey)?.documentStatus?.forEach {

      if (it is DocumentApiState) {
        if (allUploadsCompleted) {
          allUploadsCompleted = it.documentApiStatus == DocumentApiStatus.UPLOAD_UPLOADED ||
                  it.documentApiStatus == DocumentApiStatus.UPLOAD_ERROR ||
                  it.documentApiStatus == DocumentApiStatus.UPLOAD_CANCELLED
        }

        uploadStateList.add(it)
      }

    }
    return allUploadsCompleted
  }

  /**
   * Calls retryUpload on the service held by each entry in UPLOAD_ERROR; each store entry is
   * treated as a DocumentApiState here.
   */
  private fun retryFailedUploads() {
    LoggerHelper.logDebug("retryFailedUploads")

    SmartDocsStore.state(widgetIdKey)?.documentStatus?.forEach {

      with(it as DocumentApiState) {
        if (documentApiStatus == DocumentApiStatus.UPLOAD_ERROR) {
          uploadDocumentServiceInstance?.retryUpload()
        }
      }
    }
  }

  private fun setupImageCaptureListeners() {
    imageCaptureListener = object : ImageCaptureListener {
      // A finished capture moves straight to the preview screen, where the user accepts or retakes
      // the image.
      override fun onImageCaptureDone(imageData: ImageData) {
        LoggerHelper.logDebug("onImageCaptureDone")
        this@UploadDocumentsWidget.displayImagePreviewFragment(imageData)
      }

      // Cancel and initialization failure both just remove the capture screen; nothing is
      // uploaded.
      override fun onImageCaptureCancel() {
        LoggerHelper.logDebug("onImageCaptureCancel")
        callClearFragmentOnListener(IMAGE_CAPTURE_FRAGMENT_TAG)
      }

      override fun onImageCaptureInitializationFailure(exception: Exception) {
        LoggerHelper.logDebug("onImageCaptureInitializationFailure")
        this@UploadDocumentsWidget.callClearFragmentOnListener(IMAGE_CAPTURE_FRAGMENT_TAG)
      }
    }
    imagePreviewListener = object : ImagePreviewListener {
      // The preview is removed first, then the upload is queued and the start event is sent in the
      // same UI-thread block, so the event's list already holds the new upload.
      override fun onImagePreviewDone(imageData: ImageData) {
        LoggerHelper.logDebug("onImagePreviewDone")
        this@UploadDocumentsWidget.callClearFragmentOnListener(IMAGE_PREVIEW_FRAGMENT_TAG)

        this@UploadDocumentsWidget.activity?.runOnUiThread {
          uploadDocument(
              "$CAPTURED_IMAGE_PART_NAME${simpleDateFormat.format(Date())}.jpg",
              imageData.imageData
            )

          // fire the uploads-started event once the upload is queued
          submitEventCallback(true, false)
        }
        AnalyticsHelper.trackUploadEvent("DocumentSelected", hashMapOf("Source" to "Camera", "Count" to "1"))
      }

      override fun onImagePreviewCancel() {
        LoggerHelper.logDebug("onImagePreviewCancel")

        this@UploadDocumentsWidget.callClearFragmentOnListener(IMAGE_PREVIEW_FRAGMENT_TAG)
      }

      // Retake goes back through displayImageCaptureFragment, which sees the visible preview and
      // builds a fresh capture fragment.
      override fun onImagePicRetake() {
        LoggerHelper.logDebug("onImagePicRetake")
        this@UploadDocumentsWidget.displayImageCaptureFragment()
      }

      // The imageIds argument is only logged; the bytes come from the file manager's reviewed IDs,
      // and IDs with no stored bytes are skipped.
      override fun onBatchImageSend(imageIds: MutableList<String>?) {
        LoggerHelper.logDebug("onBatchImageSend has ${imageIds?.size} images captured")
        this@UploadDocumentsWidget.callClearFragmentOnListener(IMAGE_PREVIEW_FRAGMENT_TAG)

        val imageCaptureFileManager = ImageCaptureInitializer.getImageCaptureFileManager()
        imageCaptureFileManager.getReviewedImageIDs().forEach {
          // Each upload is posted separately and the start event is posted after them, so the
          // event is sent only once every image is queued.
          this@UploadDocumentsWidget.activity?.runOnUiThread {
            imageCaptureFileManager.getImageByteWithID(it)?.let { imageByte ->

              // we don't have the name of the file in this case of capture so creating an internal name
              uploadDocument(
                "$CAPTURED_IMAGE_PART_NAME${simpleDateFormat.format(Date())}.jpg",
                imageByte
              )
            }
          }
        }

        this@UploadDocumentsWidget.activity?.runOnUiThread {
          // fire the uploads-started event once the uploads are queued
          submitEventCallback(true, false)
        }
        // Count is the number of reviewed IDs, which can be larger than the number uploaded if
        // some had no bytes.
        AnalyticsHelper.trackUploadEvent(
          "DocumentSelected",
          hashMapOf("Source" to "Camera", "Count" to imageCaptureFileManager.getReviewedImageIDs().size.toString())
        )
      }
    }

    // The capture config comes from the imageCaptureConfig input prop and is applied on every
    // start.
    val config = SmartDocsStore.state(widgetIdKey)?.inputProps?.get("imageCaptureConfig") as ImageCaptureConfig
    ImageCaptureInitializer.setConfig(activity, config)
  }

  /**
   * The done layout is shown only when every upload is final; a layout without done_layout is left
   * alone.
   */
  private fun handleDoneButtonDisplay(allUploadsCompleted: Boolean)
  {
    if (requireView().findViewById<LinearLayout>(R.id.done_layout) != null) {

      if (allUploadsCompleted) {
        requireView().findViewById<LinearLayout>(R.id.done_layout).visibility = View.VISIBLE
      } else {
        requireView().findViewById<LinearLayout>(R.id.done_layout).visibility = View.GONE
      }

    }
  }
  /**
   * API to start Document Selection Flow
   */
  fun presentOptions(supportFragment: FragmentManager) {
    // Shows the option sheet; the user's choice comes back through onOptionSelect.
    optionsBottomDialogFragment?.show(supportFragment, TAG)
  }

  /**
   * Callback method called by the onOptionSelected Listener set by the widget
   */
  override fun onOptionSelect(option: DocumentSelectionOption?) {
    LoggerHelper.logDebug("Option selected is $option")

    // NONE means the sheet was dismissed, so only the cancel is tracked and selectedOption keeps
    // its old value.
    if (option == DocumentSelectionOption.NONE) {
      AnalyticsHelper.trackUploadEvent("UploadOptionsCancelled")
      return
    } else {
      selectedOption = option
      // The camera needs CAMERA and then WRITE_EXTERNAL_STORAGE, chained in
      // onRequestPermissionsResult; every other option needs only READ_EXTERNAL_STORAGE.
      if (option == DocumentSelectionOption.TAKE_A_PHOTO)
        requestPermissionFor(
          Manifest.permission.CAMERA,
          REQUEST_PERMISSION_CAMERA
        ) else requestPermissionFor(
        Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION_READ_STORAGE
      )

      AnalyticsHelper.trackUploadEvent("UploadOptionSelected", hashMapOf("Source" to optionSelected(option)))
    }
  }

  /**
   * Gives the analytics source label for an option; any other value, null included, is logged as
   * an error and gives an empty string.
   */
  private fun optionSelected(option: DocumentSelectionOption?): String {
    when (option) {
      DocumentSelectionOption.TAKE_A_PHOTO -> return "Camera"
      DocumentSelectionOption.PHOTO_LIBRARY -> return "Photo Library"
      DocumentSelectionOption.GET_FROM_CLOUD -> return "Cloud"
      else -> {
        LoggerHelper.logError(
            "Unknown option selected $option",
            otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey)
          )
      }
    }

    return ""
  }

  /**
   * Handling to launch the intent for the option selected earlier
   */
  private fun launchSelectedOption() {
    LoggerHelper.logDebug("launching selected option")

    // Enum constants are singletons, so identity comparison matches the chosen option.
    if (DocumentSelectionOption.PHOTO_LIBRARY === selectedOption) {
      loadPhotoLibrary()
    } else if (DocumentSelectionOption.GET_FROM_CLOUD === selectedOption) {
      loadCloudLibrary()
    } else if (DocumentSelectionOption.TAKE_A_PHOTO === selectedOption) {
      displayImageCaptureFragment()
    }

    selectedOption = null
  }

  /**
   * Display the internal image capture sdk UI
   */
  internal fun displayImageCaptureFragment() {
    LoggerHelper.logInfo("Image capture triggered", otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey))
    // Cached capture images are deleted before each capture session opens.
    ImageCaptureInitializer.getImageCaptureFileManager().deleteAllCachedImages()
    // The capture screens send their analytics through this context.
    ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().setContext(requireContext().applicationContext)

    var captureFragment: Fragment? = this.activity?.supportFragmentManager?.findFragmentByTag(IMAGE_CAPTURE_FRAGMENT_TAG)
    val previewFragment: Fragment? = this.activity?.supportFragmentManager?.findFragmentByTag(IMAGE_PREVIEW_FRAGMENT_TAG)

    // A new capture fragment is built when none exists or when the preview is on screen, as on
    // retake. Otherwise the existing one is reused with the current listener, which onStart may
    // have replaced.
    if (captureFragment == null || (previewFragment != null && previewFragment.isVisible)) {
      captureFragment = ImageCaptureFragment()
      captureFragment.setImageCaptureListener(imageCaptureListener)
    } else {
      (captureFragment as ImageCaptureFragment).setImageCaptureListener(imageCaptureListener)
    }

    this.widgetListener.addImageCaptureFragment(captureFragment, IMAGE_CAPTURE_FRAGMENT_TAG)
    AnalyticsHelper.trackUploadEvent("ChannelPresented", hashMapOf("Source" to "Camera"))
  }

  /**
   * Display the static image that was displayed via the image capture. so user can re-take or use this image
   */
  private fun displayImagePreviewFragment(imageData: ImageData?) {
    LoggerHelper.logDebug("launching image preview fragment")

    // The bundle reaches only a newly built preview; a reused one keeps its earlier arguments and
    // only gets the listener again.
    val fragmentBundle = Bundle()
    fragmentBundle.putSerializable("imageData", imageData)
    fragmentBundle.putBoolean("debug", false)

    var previewFragment = this.activity?.supportFragmentManager?.findFragmentByTag(IMAGE_PREVIEW_FRAGMENT_TAG)

    if (previewFragment == null) {
      LoggerHelper.logDebug("creating a new preview fragment")
      previewFragment = ImagePreviewFragment()
      previewFragment.arguments = fragmentBundle
      previewFragment.setImagePreviewListener(imagePreviewListener)
    } else {
      if (previewFragment is ImagePreviewFragment) {
        LoggerHelper.logDebug("preview fragment existed re-using")
        previewFragment.setImagePreviewListener(imagePreviewListener)
      }
    }
    // The fragment found by tag is passed on even if it is not an ImagePreviewFragment.
    this.widgetListener.addImageCaptureFragment(previewFragment, IMAGE_PREVIEW_FRAGMENT_TAG)
  }

  private fun loadPhotoLibrary() {
    LoggerHelper.logInfo("Launching photo library", otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey))

    // The picker accepts any MIME type and allows several items when the multipleFiles input prop
    // is true.
    val intent = Intent()
    intent.setType("*/*")
    intent.action = Intent.ACTION_PICK
    intent.putExtra(
        Intent.EXTRA_ALLOW_MULTIPLE,
        SmartDocsStore.state(widgetIdKey)?.inputProps?.get("multipleFiles") as Boolean
      )
    // Started from the activity, so the result reaches this fragment's onActivityResult only if
    // the host activity forwards it.
    activity?.startActivityForResult(
        intent, UploadDocumentsWidget.ACTION_SELECT_PHOTOS
      )

    AnalyticsHelper.trackUploadEvent("ChannelPresented", hashMapOf("Source" to "Photo Library"))
  }

  private fun loadCloudLibrary() {
    LoggerHelper.logInfo("Launching cloud library", otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey))
    val intent = Intent()
    intent.setType("*/*")
    intent.action = Intent.ACTION_GET_CONTENT
    // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
    // Utils.readBytes needs later.
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.putExtra(
        Intent.EXTRA_ALLOW_MULTIPLE,
        SmartDocsStore.state(widgetIdKey)?.inputProps?.get("multipleFiles") as Boolean
      )

    activity?.startActivityForResult(intent, UploadDocumentsWidget.ACTION_GET_FROM_CLOUD)

    AnalyticsHelper.trackUploadEvent("ChannelPresented", hashMapOf("Source" to "Cloud"))
  }


  /**
   * Asks the widget listener to clear the fragment registered under the given tag.
   */
  internal fun callClearFragmentOnListener(tagToUse:String) {

    LoggerHelper.logDebug("clearing the fragment by tag $tagToUse")

    // The fragment may be null if nothing is registered under the tag; the listener receives it as
    // is.
    val fragment = this.activity?.supportFragmentManager?.findFragmentByTag(tagToUse)
    this.widgetListener.clearImageCaptureFragment(fragment)

  }

  /**
   * Result for both Image picker and intents from cloud apps and documents app
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    LoggerHelper.logDebug(
        "onActivityResult called with requestCode=$requestCode resultCode=$resultCode and data=$data"
      )
    // A non-OK result or a missing intent counts as the user cancelling the picker.
    if (resultCode == Activity.RESULT_OK && data != null) {
      var successData = false

      // need to handle the photo selection
      if (requestCode == ACTION_SELECT_PHOTOS || requestCode == ACTION_GET_FROM_CLOUD) {
        uploadFilesFromIntent(data)
        successData = true
      }

      if (successData) {
        // Count is the number of clip items for a multi-select, e.g. three picked files give "3",
        // and 1 for a single data URI.
        AnalyticsHelper.trackUploadEvent("DocumentSelected", hashMapOf("Source" to getKeySourceFromRequestCode(requestCode),
          "Count" to (data.clipData?.itemCount ?: 1).toString()))

        LoggerHelper.logInfo("Photos selected", otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey))
      }

    } else {
      AnalyticsHelper.trackUploadEvent("ChannelCancelled", hashMapOf("Source" to getKeySourceFromRequestCode(requestCode)))
      LoggerHelper.logDebug("onActivityResult failed with resultCode $resultCode and data is $data")
    }
  }

  /**
   * Permission callback handler
   */
  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<String>, grantResults: IntArray
  ) {
    LoggerHelper.logDebug(
        "onRequestPermissionsResult called with requestCode=" + requestCode +
            " permissions=" + permissions + " and grantResults=" + grantResults
      )
    // An empty grantResults, as when the request is interrupted, counts as a denial, and unknown
    // request codes are ignored.
    when (requestCode) {
      REQUEST_PERMISSION_CAMERA -> {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The camera grant alone does not open the camera; write storage is requested next, and
          // only that grant launches the capture.
          requestPermissionFor(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_WRITE_STORAGE)
        } else {
          showErrorDialog(requireContext().getString(R.string.permission_title),
              requireContext().getString(R.string.camera_permission_justification)
            )

          LoggerHelper.logError(
              "Camera permission denied",
              otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey)
            )
        }
      }

      REQUEST_PERMISSION_WRITE_STORAGE -> {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          launchSelectedOption()
        } else {
          showErrorDialog(requireContext().getString(R.string.permission_title),
              requireContext().getString(R.string.storage_write_permission_justification)
            )

          LoggerHelper.logError(
              "External storage write permission denied",
              otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey)
            )
        }
      }

      REQUEST_PERMISSION_READ_STORAGE -> {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          launchSelectedOption()
        } else {
          showErrorDialog(requireContext().getString(R.string.permission_title),
              requireContext().getString(R.string.storage_read_permission_justification)
            )

          LoggerHelper.logError(
              "External storage read permission denied",
              otherInfo(UploadDocumentsWidget::class.java.name, widgetIdKey)
            )
        }
      }
    }
  }


  private fun showErrorDialog(title: String, message: String) {
    LoggerHelper.logDebug("Error dialog shown with message $message")
    // The dialog has only a dismiss button, so a denied permission ends the flow until the user
    // picks an option again.
    IDSModalDialog.Builder(requireContext()).setContentText(message).setHeaderText(
        title
      ).setShowDivider(false).setDismissiveButton(
        R.string.ok, IDSModalDialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
      ).create().run {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        show()
      }
  }

  /**
   * Method to use the uris returned from startActivityForResult from cloud apps and document app
   */
  private fun uploadFilesFromIntent(data: Intent?) {
    LoggerHelper.logDebug("Uploading files using data from intent")
    val uris = arrayListOf<Uri>()

    // clipData holds a multi-select and wins over data; clip items without a URI are skipped.
    if (data == null) return
    else {
      if (data.clipData != null) {
        for (i in 0 until data.clipData!!.itemCount) {
          if (data.clipData?.getItemAt(i)?.uri != null) uris.add(data.clipData?.getItemAt(i)?.uri!!)
        }
      } else if (data.data != null) {
        uris.add(data.data!!)
      }
    }
    // An intent with neither clipData nor data gives an empty list, which still reaches
    // submitEventCallback.
    uploadFilesFromUriList(uris)
  }

  /**
   * Each file is read fully into memory on the calling thread before its upload is queued. The
   * start event is sent once, after all files are queued, and a null list does nothing.
   */
  fun uploadFilesFromUriList(uris: List<Uri>?) {
    LoggerHelper.logDebug("Uris given to start uploading $uris")
    if (uris != null) {
      uris.forEach { uri ->
        val fileName = getFileNameFromUri(requireContext(), uri)
        val data = Utils.readBytes(requireContext(), uri)
        uploadDocument(fileName!!, data)
      }

      // fire the uploads-started event once the uploads are queued
      submitEventCallback(true, false)
    }

  }

  /**
   * Method to access the backend servie that starts the upload.
   */
  internal fun uploadDocument(fileName: String, imageData: ByteArray) {

    // The template document from the input props is deep-copied, so setting the name on this
    // upload leaves the shared template and the other uploads unchanged.
    val document = (SmartDocsStore.state(widgetIdKey)?.inputProps?.get("document") as Document).deepCopy()

    document.commonAttributes.name = fileName

    // Each file gets its own service; folderId may be null, while isPci and syncExtraction are
    // read as Booleans, and all of them share the widget's thread pool.
    val uploadDocumentService = UploadDocumentService(
      document,
      SmartDocsStore.state(widgetIdKey)?.inputProps?.get("folderId") as String?,
      imageData,
      SmartDocsStore.state(widgetIdKey)?.inputProps?.get("isPci") as Boolean,
      SmartDocsStore.state(widgetIdKey)?.inputProps?.get("syncExtraction") as Boolean,
      executorService
    )

    uploadDocumentService.uploadDocument(docSvcStatusReceiver)
    LoggerHelper.logDebug("Upload queued for file $fileName")
  }

  /**
   * The request goes through the activity, so onRequestPermissionsResult here runs only if the
   * host forwards the result.
   */
  private fun requestPermissionFor(permission: String, requestCode: Int) {
    LoggerHelper.logDebug("requestPermissionFor $permission with requestCode $requestCode")
    if (ActivityCompat.shouldShowRequestPermissionRationale(
        requireActivity(), permission
      )
    ) {
      ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), requestCode)
    } else {
      ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), requestCode)
    }
  }

  /**
   * Returns a new builder for the given widget id on each call; the widget's own state is not
   * touched.
   */
  fun getInputPropsBuilder(widgetId:String): InputPropsBuilder {
    return InputPropsBuilder(widgetId)
  }

  /**
   * Refreshes the progress list from the store and updates the done button
   */
  fun notifyChange() {
    LoggerHelper.logDebug("notified to update the progress list")

    // The store's status set is sorted; a new ArrayList copy is submitted so the adapter gets a
    // fresh list instance on each change.
    val fullList = SmartDocsStore.state(widgetIdKey)?.documentStatus as SortedSet<*>?

    if (fullList != null)
      uploadProgressListAdapter?.submitList(ArrayList(fullList as SortedSet<Any>))

     // Each store change also runs the completion check, which may send the finished event and
     // decides whether the done button shows.
     handleDoneButtonDisplay(submitEventCallback(false, false))
  }

  private fun getKeySourceFromRequestCode(requestCode: Int)
  {
  }

  /**
   * Same alias as the one passed to setWidgetInfo in onCreate.
   */
  internal override fun widgetAlias():String
  {
    return "smartdocs/upload"
  }

  companion object {
    const val TAG = "UploadDocumentsWidget"

    const val ACTION_TAKE_A_PHOTO = 12121
    /**
     * The request codes differ per flow so onActivityResult and onRequestPermissionsResult can
     * tell the flows apart.
     */
    const val ACTION_SELECT_PHOTOS = 12122
    const val ACTION_GET_FROM_CLOUD = 12123

    const val REQUEST_PERMISSION_CAMERA = 12221
    const val REQUEST_PERMISSION_WRITE_STORAGE = 12222
    const val REQUEST_PERMISSION_READ_STORAGE = 12223

    /**
     * These tags are used to find and clear the capture and preview fragments in the activity's
     * supportFragmentManager.
     */
    const val IMAGE_CAPTURE_FRAGMENT_TAG = "image_capture_fragment"
    const val IMAGE_PREVIEW_FRAGMENT_TAG = "image_preview_fragment"
    /**
     * Prefix of the generated name for camera images, which have no file name of their own.
     */
    const val CAPTURED_IMAGE_PART_NAME = "CapturedImage-"

    /**
     * Creates the widget with the given initial properties as its arguments.
     */
    fun newInstance(
      initialProps: WidgetLoadInitialProperties?
    ): UploadDocumentsWidget {
      // The initial properties are stored serializable under "inputProps" as the fragment's
      // arguments.
      val args = Bundle()
      args.putSerializable("inputProps", initialProps)
      val fragment = UploadDocumentsWidget().apply {
        arguments = args
      }

      return fragment
    }

    /**
     * Works without a widget instance, looking up uploads by widget id; every entry whose id
     * matches is cancelled and tracked.
     */
    fun cancelUpload(widgetId:String, uploadId: Int) {
      SmartDocsStore.state(widgetId)?.documentStatus?.forEach {
        with(it as DocumentApiState) {
          if (id == uploadId) {
            uploadDocumentServiceInstance?.cancel()
            AnalyticsHelper.trackUploadEvent("UploadCancelled")
          }
        }
      }
    }
  }
}
