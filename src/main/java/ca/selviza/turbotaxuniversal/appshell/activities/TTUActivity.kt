/*
 * Hosts the signed-in web content in a WebView and connects it to native panels, payment and
 * downloads. onCreate reads the launch extras, attaches this activity to the MyDocs fragment, the
 * tooltip manager and the payment manager, registers the commerce payment SDK, then loads the web
 * server URL. When a page finishes loading, the spinner hides and a MyDocs tooltip is requested.
 * The page's checkout reaches placeOrder through the JavaScript bridge, and in-app billing results
 * come back through the PurchaseCallbacks methods to the payment manager. onDestroy undoes those
 * attachments, but only if onCreate got as far as inflating the layout.
 */
package ca.selviza.turbotaxuniversal.appshell.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.databinding.TtuPlayerScreenBinding
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsFeedbackView
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsParent
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsSlideFragment
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsTooltip
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsTooltipParent
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsUploadSheet
import ca.selviza.turbotaxuniversal.appshell.payment.PaymentView
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment
import ca.selviza.turbotaxuniversal.di.KoinHelper
import ca.selviza.turbotaxuniversal.inappbilling.GoogleBillingManager
import ca.selviza.turbotaxuniversal.inappbilling.PurchaseCallbacks
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.pdf.DownloadMethod
import ca.selviza.turbotaxuniversal.pdf.DownloadRequest
import ca.selviza.turbotaxuniversal.pdf.PdfDownloadListener
import ca.selviza.turbotaxuniversal.pdf.PdfDownloadResult
import ca.selviza.turbotaxuniversal.ui.BottomSlideDialogParent

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.intuit.cg.commerce.android.androidclient.CGCommercePayment
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.dto.GooglePayProperties
import com.intuit.cg.commerce.android.androidclient.enums.CGCatalog

/**
 * The signed-in shell: the web player with the MyDocs panels, the payment progress and the
 * placeholder for bottom slide dialogs. Started after sign-in or sign-up with the extras
 * SKU_SELECTED, extra_onboarding_data and NEW_RETURN.
 */
class TTUActivity : BaseTTUActivity(), MyDocsParent, MyDocsTooltipParent, PaymentView, BottomSlideDialogParent,
    PurchaseCallbacks {

    /**
     * Left unset when onCreate returns early for a finishing activity, which is why onDestroy
     * checks isInitialized; any view method called before it is set would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: TtuPlayerScreenBinding
    /**
     * One fragment instance for the activity's life: showListWidget and hideListWidget toggle it,
     * and permission and activity results are forwarded to it.
     */
    private val myDocsFragment = MyDocsSlideFragment()
    /**
     * Resolved from Koin on first access, which is the parent assignment in onCreate; onDestroy
     * clears that parent again.
     */
    private val tooltipManager by lazy { KoinHelper.myDocsTooltipManager }
    /**
     * Built on first use, when placeOrder takes the legacy path or a purchase callback reaches it,
     * so it is not created before one of those runs.
     */
    private val billingManager by lazy { GoogleBillingManager(this) }

    /**
     * Launch extras: the defaults (-1, null, false) apply when the starting intent lacks them, and
     * only onCreate writes them.
     */
    var selectedSku: Int = -1
        private set
    var onBoardingData: OnBoardingData? = null
        private set
    var isNewReturn: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseTTUActivity restarts the app when the process came back without its configuration.
        if (isFinishing) return
        binding = TtuPlayerScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        selectedSku = intent.getIntExtra("SKU_SELECTED", -1)
        onBoardingData = intent.getParcelableExtra("extra_onboarding_data")
        isNewReturn = intent.getBooleanExtra("NEW_RETURN", false)

        myDocsFragment.parent = this
        // Counted on every onCreate that gets this far, so a recreated activity counts again.
        SharedPreferencesUtil.incrementMyDocsLoginCount(this)
        // Paired with detach in onDestroy; the manager receives this activity, which implements
        // PaymentView.
        KoinHelper.paymentManager.attach(this)
        // Signed in here: the commerce SDK gets the user's bearer token through the app's payment delegate.
        CGCommercePayment.register(TTUGeneralUtil.getCurrentYear().toString(), CGCatalog.TTO_CANADA,
            GooglePayProperties(packageName, getString(R.string.purchase_title), "CA", "CAD", 3600), KoinHelper.paymentDelegate)
        tooltipManager.parent = this

        // Clears every view in the placeholder at once, unlike removeViewInPlaceholder, which
        // hides the parent only after its last child goes.
        binding.popupCloseButton.setOnClickListener { binding.floatingViewContainer.removeAllViews(); binding.floatingViewParent.visibility = View.GONE }
        binding.contentWebview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs for each finished page load, so the spinner is hidden and a tooltip is
                // requested again on every navigation inside the WebView. A new return gets the
                // store-and-upload tooltip; any other return gets the find-document one.
                binding.webLoadingProgress.root.visibility = View.GONE
                if (Configuration.showMyDocs) {
                    if (isNewReturn) tooltipManager.showStoreAndUploadTooltip()
                    else tooltipManager.showFindTaxDocumentTooltip()
                }
            }
        }
        // Every WebView download becomes a GET; the user agent and content length that the
        // listener receives are ignored.
        binding.contentWebview.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            downloadFile(DownloadRequest(DownloadMethod.GET, url, contentDisposition, mimeType))
        }
        // The page's checkout calls TTUPayment.placeOrder(data)
        binding.contentWebview.settings.javaScriptEnabled = true
        // Exposes this activity to page scripts as TTUPayment. Only methods annotated with
        // @JavascriptInterface are callable, and placeOrder is the one annotated here. It is
        // registered before loadUrl so the first page already sees it.
        binding.contentWebview.addJavascriptInterface(this, "TTUPayment")
        binding.contentWebview.loadUrl(Configuration.getTTUWebServer(this))
    }

    /** The page's checkout: the commerce payment, or with remote config legacyPaymentEnabled the in-app billing purchase. */
    @JavascriptInterface
    fun placeOrder(data: String) = runOnUiThread {
        // Bridge calls arrive on a WebView background thread, hence runOnUiThread. The legacy path
        // connects, starts the purchase and requests a price token for data, in that order; its
        // outcome returns through the PurchaseCallbacks methods.
        if (!Configuration.useLegacyPayment) KoinHelper.paymentManager.placeOrder(data)
        else billingManager.run { startConnection(); startGooglePurchase(); getDynamicSkuToken(this@TTUActivity, data) }
    }

    /** Downloads a file the web content offers, with the progress, done and error dialogs. */
    fun downloadFile(request: DownloadRequest) {
        // The progress dialog goes up before the download starts and is dismissed in the listener,
        // which the downloader invokes on the main thread. Any result other than SUCCESS, null
        // included, shows the error dialog.
        showFragmentDialog(TTUDialogFragment.PDF_DOWNLOAD_PROGRESS_DIALOG)
        KoinHelper.pdfDownloader.download(request, object : PdfDownloadListener {
            override fun onDownloadComplete(result: PdfDownloadResult?) {
                dismissFragmentDialog(TTUDialogFragment.PDF_DOWNLOAD_PROGRESS_DIALOG)
                showFragmentDialog(
                    if (result is PdfDownloadResult.SUCCESS) TTUDialogFragment.PDF_DOWNLOAD_LAUNCH_DIALOG
                    else TTUDialogFragment.PDF_DOWNLOAD_ERROR_DIALOG
                )
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips teardown for an activity that finished in onCreate before attaching or registering
        // anything.
        if (::binding.isInitialized) {
            KoinHelper.paymentManager.detach()
            CGCommercePayment.unregister()
            tooltipManager.parent = null
        }
    }

    // The upload widget asks the activity for permissions and picked files; MyDocs hands the results on to it.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passed on unchanged after the activity's own handling.
        myDocsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        myDocsFragment.onActivityResult(requestCode, resultCode, data)
    }

    // PaymentView
    override val context: Context
        get() = this

    override fun startPaymentLoadingIndicator() {
        binding.paymentProgressIndicator.root.visibility = View.VISIBLE
    }

    override fun dismissPaymentLoading() {
        binding.paymentProgressIndicator.root.visibility = View.GONE
    }

    override fun scrollToTop() {
        binding.contentWebview.scrollTo(0, 0)
    }

    override fun evaluateJavascript(js: String) {
        // Fire-and-forget: the script's result is discarded, whereas the two-argument overload
        // below returns it.
        binding.contentWebview.evaluateJavascript(js, null)
    }

    // MyDocsTooltipParent
    override fun evaluateJavascript(script: String, onResult: (String) -> Unit) {
        // The WebView may hand back null; it is turned into an empty string so the callback always
        // gets a non-null value.
        binding.contentWebview.evaluateJavascript(script) { onResult(it ?: "") }
    }

    override fun showTooltipAtLocation(tooltip: MyDocsTooltip) {
        // posX and posY are measured from the top-start corner of the root view because of the
        // gravity used.
        tooltip.window.showAtLocation(binding.root, Gravity.TOP or Gravity.START, tooltip.posX, tooltip.posY)
    }

    // MyDocsParent
    override val parentFragmentManager: FragmentManager
        get() = supportFragmentManager

    override fun showListWidget() {
        binding.mydocsOverlay.visibility = View.VISIBLE
        // The overlay becomes visible before the fragment is shown into its container;
        // hideListWidget reverses both steps.
        myDocsFragment.show(supportFragmentManager.beginTransaction(), R.id.mydocs_list_container)
    }

    override fun hideListWidget() {
        binding.mydocsOverlay.visibility = View.GONE
        myDocsFragment.hide()
    }

    override fun refreshListWidget() {
        myDocsFragment.refreshListWidget()
    }

    override fun showUploadWidget() {
        // A new sheet on each call, tagged with the class's simple name.
        MyDocsUploadSheet(this).show(supportFragmentManager, MyDocsUploadSheet::class.java.simpleName)
    }

    override fun showFeedback() {
        MyDocsFeedbackView(this).show(this)
    }

    override fun addImageCaptureFragment(fragment: Fragment, tag: String) {
        // replace leaves at most one capture fragment in the container at a time.
        supportFragmentManager.beginTransaction().replace(R.id.mydocs_image_capture_container, fragment, tag).commit()
    }

    override fun clearImageCaptureFragment(fragment: Fragment?) {
        fragment?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
    }

    // BottomSlideDialogParent
    override fun showInPlaceholder(view: View, floating: Boolean) {
        // floating is ignored: every view stacks in the same container, and the parent is made
        // visible.
        binding.floatingViewContainer.addView(view)
        binding.floatingViewParent.visibility = View.VISIBLE
    }

    override fun removeViewInPlaceholder(view: View) {
        binding.floatingViewContainer.removeView(view)
        // The parent hides only once the last view has been removed, so stacked views keep it
        // open.
        if (binding.floatingViewContainer.childCount == 0) binding.floatingViewParent.visibility = View.GONE
    }

    override fun onShowBottomSheetDialog(dialog: BottomSheetDialog?) {}

    // PurchaseCallbacks: errors get their dialogs, the outcome goes back to the page
    override fun onBillingServiceReady() {}
    override fun onBillingServiceDisconnected() {}
    override fun onDynamicSkuTokenRetrieved(vertical: String, skuToken: String) {}
    /**
     * A completed purchase is consumed at once; onPurchaseConsumed then drops the token from the
     * manager and reports a finished payment with no error.
     */
    override fun onPurchaseComplete(productId: String, purchaseToken: String) = billingManager.consumePurchase(purchaseToken)
    override fun onPurchaseConsumed(purchaseToken: String) {
        billingManager.removeConsumedPurchase(purchaseToken)
        KoinHelper.paymentManager.onPaymentFinish(null, null)
    }
    /**
     * Cancellation and generic errors both report a failed payment to the payment manager with the
     * status "Google Billing Error".
     */
    override fun onPurchaseCancelled() = KoinHelper.paymentManager.onPaymentFinish(null, CGCommerceError(statusCode = "Google Billing Error"))
    override fun onGenericError() = onPurchaseCancelled()
    /**
     * Wrapped in runOnUiThread so the dialogs are shown from the main thread, whichever thread
     * calls back.
     */
    override fun onErrorRetrievingDSKUToken() = runOnUiThread { showFragmentDialog(TTUDialogFragment.GPS_PRICE_ERROR_DIALOG) }
    override fun onNetworkDown() = runOnUiThread { showFragmentDialog(TTUDialogFragment.NETWORK_ERROR_DIALOG) }
    override fun googlePayNotSupported() = runOnUiThread { showFragmentDialog(TTUDialogFragment.GPS_MISSING_DIALOG) }
    override fun onAuthExpired() = runOnUiThread { showFragmentDialog(TTUDialogFragment.SIGNED_OUT_OF_TURBOTAX) }
}
