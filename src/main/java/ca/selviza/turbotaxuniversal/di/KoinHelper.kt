/*
 * Starts the global Koin container for the application and exposes typed lookups into it.
 * initGlobe must run first: it starts Koin with Android logging and the Application as context,
 * then loads appModule. Each property getter resolves its type from the root scope on every read,
 * so whether it returns a shared or a new instance depends on how appModule defines that type.
 */
package ca.selviza.turbotaxuniversal.di

import android.app.Application

import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsTooltipManager
import ca.selviza.turbotaxuniversal.appshell.payment.TTUPaymentManager
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUAnalyticsDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUContextDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUPaymentDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUWidgetEventDelegate
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger
import ca.selviza.turbotaxuniversal.pdf.PdfDownloader
import ca.selviza.turbotaxuniversal.utils.ABTestHelper
import ca.selviza.turbotaxuniversal.utils.PricingStore

import com.intuit.config.signing.Configuration
import com.intuit.spc.authorization.AuthorizationClient

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

object KoinHelper : KoinComponent {
    /**
     * A second call fails because startKoin refuses to start while a global Koin is already
     * running.
     */
    fun initGlobe(app: Application) {
        startKoin {
            androidLogger()
            androidContext(app)
        }

        // Modules are loaded after startKoin returns, since loadKoinModules needs a started global
        // container.
        loadKoinModules(appModule)
    }

    /**
     * Reading any property before initGlobe fails, and a type missing from appModule makes the
     * lookup throw at that read.
     */
    val abTestHelper: ABTestHelper get() = getKoin().rootScope.get()
    val widgetEventDelegate: TTUWidgetEventDelegate get() = getKoin().rootScope.get()
    val signingConfiguration: Configuration get() = getKoin().rootScope.get()
    val pricingStore: PricingStore get() = getKoin().rootScope.get()
    val authClient: AuthorizationClient get() = getKoin().rootScope.get()
    val paymentDelegate: TTUPaymentDelegate get() = getKoin().rootScope.get()
    val paymentManager: TTUPaymentManager get() = getKoin().rootScope.get()
    val analyticsDelegate: TTUAnalyticsDelegate get() = getKoin().rootScope.get()
    val contextDelegate: TTUContextDelegate get() = getKoin().rootScope.get()
    val pdfDownloader: PdfDownloader get() = getKoin().rootScope.get()
    val myDocsTooltipManager: MyDocsTooltipManager get() = getKoin().rootScope.get()
    val appDataModel: AppDataModel get() = getKoin().rootScope.get()
    val eventRecordLogger: EventRecordLogger get() = getKoin().rootScope.get()
}
