/*
 * Wires the per-screen objects of the image capture flow for one activity and fragment, taking the
 * shared application-wide pieces from a CompositionRoot. Properties that forward to that root
 * return its shared instances. Most other getters build a fresh object on each read, so two reads
 * of the same property give two separate objects. The batch content manager is the exception,
 * created lazily once per instance of this class. The image preview controller is the main
 * product, and its kind depends on the capture config at the moment it is read.
 */
package com.intuit.mobilelib.imagecapture.common.root

import android.content.Context
import android.view.LayoutInflater

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewView
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager
import com.intuit.mobilelib.imagecapture.batch.BatchPreference
import com.intuit.mobilelib.imagecapture.batch.BatchSelectedFromGalleryUseCase
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchImagesUseCase
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchPictureItemInfoUseCase
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.CropPointHelper
import com.intuit.mobilelib.imagecapture.common.DialogHelper
import com.intuit.mobilelib.imagecapture.common.FileHandler
import com.intuit.mobilelib.imagecapture.common.ImageLoader
import com.intuit.mobilelib.imagecapture.common.SelectedFromGalleryHandler
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewController
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.ImagePreviewBatchImageController
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.ImagePreviewSingleImageController
import com.intuit.mobilelib.imagecapture.util.RealPathUtil
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

/**
 * Every object built here that takes a Context receives the activity itself, and the fragment is
 * handed only to the preview controllers.
 */
class ControllerCompositionRoot(
    private val mCompositionRoot: CompositionRoot,
    private val activity: FragmentActivity,
    internal val fragment: Fragment
) {
    private val context: Context
        get() = activity

    private val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(context)

    private val fragmentManager: FragmentManager
        get() = activity.getSupportFragmentManager()

    /**
     * These forwarding getters return what the root holds: the two configs are re-read from the
     * initializer on each access and utils is a new instance each time. The file handler and both
     * preferences are the root's single lazy instances.
     */
    val imageCaptureConfig: ImageCaptureConfig
        get() = mCompositionRoot.imageCaptureConfig

    val imageCaptureDefaultConfig: ImageCaptureConfig
        get() = mCompositionRoot.imageCaptureDefaultConfig

    val utils: Utils
        get() = mCompositionRoot.utils

    val imageFileHandler: FileHandler
        get() = mCompositionRoot.imageFileHandler

    val batchPreferenceCurrent: BatchPreference
        get() = mCompositionRoot.batchPreferenceCurrent

    val batchPreferenceSubmitted: BatchPreference
        get() = mCompositionRoot.batchPreferenceSubmitted

    /**
     * Built once per controller root on first access, apart from the root's own manager. Both
     * managers are given the same shared file handler and preferences, and this one gets the
     * config current at that first access.
     */
    val batchImagesContentManager: BatchImagesContentManager by lazy {
        BatchImagesContentManager(
            imageFileHandler,
            batchPreferenceCurrent,
            batchPreferenceSubmitted,
            imageCaptureConfig,
            utils
        )
    }

    val uiConfigWrapper: UIConfigWrapper
        get() = UIConfigWrapper(context, imageCaptureConfig, imageCaptureDefaultConfig)

    val imageLoader: ImageLoader
        get() = ImageLoader(context, utils)

    val realPathUtil: RealPathUtil
        get() = RealPathUtil()

    val scanbotHelpers: ScanbotHelpers
        get() = ScanbotHelpers.getInstance()

    val constants: Constants
        get() = Constants

    val contextUtil: ContextUtils
        get() = ContextUtils(context, utils)

    /**
     * Each read also creates a new ContextUtils and passes in the root's shared current-batch
     * preference.
     */
    val cropPointHelper: CropPointHelper
        get() = CropPointHelper(utils, contextUtil, scanbotHelpers, batchPreferenceCurrent)

    val dialogHelper: DialogHelper
        get() = DialogHelper(context, utils)

    val analyticsLogger: ImageCaptureAnalyticsLogger
        get() = ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger()

    /**
     * Each read builds a new factory with its own new UIConfigWrapper and ImageLoader.
     */
    val viewMvcFactory: ViewMvcFactory
        get() = ViewMvcFactory(layoutInflater, uiConfigWrapper, imageLoader, utils)

    fun getImagePreviewView(imageData: ImageData): ImagePreviewView {
        return ImagePreviewView(context, imageData, viewMvcFactory)
    }

    val selectedFromGalleryHandler: SelectedFromGalleryHandler
        get() = SelectedFromGalleryHandler(context, utils, realPathUtil)

    val readWriteBatchPictureItemInfoUseCase: ReadWriteBatchPictureItemInfoUseCase
        get() = ReadWriteBatchPictureItemInfoUseCase(batchPreferenceCurrent, utils, batchImagesContentManager)

    /**
     * Uses readWriteBatchImagesUseCase, which is declared further down. This works because getter
     * bodies run only when read, after construction has finished.
     */
    val batchSelectedFromGalleryHandler: BatchSelectedFromGalleryUseCase
        get() = BatchSelectedFromGalleryUseCase(
            context,
            readWriteBatchImagesUseCase,
            scanbotHelpers,
            cropPointHelper,
            imageCaptureConfig,
            batchImagesContentManager,
            readWriteBatchPictureItemInfoUseCase,
            utils,
            contextUtil,
            realPathUtil
        )

    val readWriteBatchImagesUseCase: ReadWriteBatchImagesUseCase
        get() = ReadWriteBatchImagesUseCase(context, batchImagesContentManager, utils)

    /**
     * The choice is made from the current config on every read. With isBatchCaptureEnabled false,
     * a single-image controller gets only the context, fragment and view factory. With it true,
     * the batch controller gets the use cases and helpers, each built fresh for this call except
     * the lazy manager and the shared preferences.
     */
    val imagePreviewController: ImagePreviewController
        get() = if (!imageCaptureConfig.isBatchCaptureEnabled) {
            ImagePreviewSingleImageController(
                context,
                fragment,
                viewMvcFactory
            )
        } else {
            ImagePreviewBatchImageController(
                context,
                fragment,
                viewMvcFactory,
                readWriteBatchImagesUseCase,
                cropPointHelper,
                batchSelectedFromGalleryHandler,
                readWriteBatchPictureItemInfoUseCase,
                imageCaptureConfig,
                utils,
                contextUtil,
                analyticsLogger,
                analyticsLogger,
                constants,
                dialogHelper
            )
        }
}
