/*
 * Builds the Koin module that wires the app's object graph. Each `single` entry creates its object
 * lazily on first request and then reuses it. Each `factory` entry builds a new object on every
 * request. Every `get()` is filled by the parameter type it appears in, so each requested type
 * needs exactly one matching definition among the loaded modules. Entries that call
 * `androidContext()` need the Android context registered when Koin starts.
 */
package ca.selviza.turbotaxuniversal.di

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.model.CaasConfiguration
import ca.selviza.turbotaxuniversal.appshell.model.DeviceIdManager
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsTooltipFactory
import ca.selviza.turbotaxuniversal.appshell.mydocs.MyDocsTooltipManager
import ca.selviza.turbotaxuniversal.appshell.payment.TTUPaymentManager
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUAnalyticsDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUContextDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUPaymentDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUWidgetEventDelegate
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.logging.EventRecordLogger
import ca.selviza.turbotaxuniversal.pdf.PdfDownloader
import ca.selviza.turbotaxuniversal.plu.PluContract
import ca.selviza.turbotaxuniversal.plu.PluPresenter
import ca.selviza.turbotaxuniversal.startup.StartupContract
import ca.selviza.turbotaxuniversal.startup.StartupPresenter
import ca.selviza.turbotaxuniversal.utils.ABTestHelper
import ca.selviza.turbotaxuniversal.utils.CoroutineContextProvider
import ca.selviza.turbotaxuniversal.utils.CoroutineManager
import ca.selviza.turbotaxuniversal.utils.PricingManager
import ca.selviza.turbotaxuniversal.utils.PricingStore
import ca.selviza.turbotaxuniversal.welcome.WelcomeCarouselRepo
import ca.selviza.turbotaxuniversal.welcome.WelcomeContract
import ca.selviza.turbotaxuniversal.welcome.WelcomePresenter

import com.intuit.config.signing.Configuration
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate
import com.intuit.spc.authorization.AuthorizationClient

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * App module for koin dependency injection framwork
 */
val appModule: Module = module {
    // The four `get()` calls resolve when the model is first requested, so a type with no
    // definition fails at that point rather than at startup.
    single {
        AppDataModel(get(), get(), get(), get())
    }

    // Responsible handling sandbox app's device id
    single { DeviceIdManager(androidContext(), get(), get()) }

    // Analytics Util
    single { AnalyticsUtil() }

    // Takes no dependencies, so creating it cannot fail on resolution.
    single { CaasConfiguration() }

    /**
     * Expose an instance of AuthorizationClient.
     */
    factory<AuthorizationClient> { TurboTaxUniversalApp.getInstance().defaultAuthorizationClient }

    // Logging delegate held by the application
    single<DefaultLoggingDelegate> { TurboTaxUniversalApp.getInstance().loggingDelegate }

    // Application owned components
    single { TurboTaxUniversalApp.getInstance() }
    // Koin keeps whatever this call returns the first time, and later injections reuse that cached
    // object.
    single { Configuration.getInstance() }

    single { PricingManager() }
    single { PricingStore() }
    // Created once, so every consumer shares one helper bound to the application context.
    single { SharedPreferencesHelper(androidContext()) }
    // Registers `Resources` as a resolvable type, cached from the first lookup.
    single { androidContext().resources }

    //ABTest
    single { ABTestHelper() }

    // Utility classes
    factory { CoroutineManager(CoroutineContextProvider()) }

    // Its argument is resolved by type like every other `get()`, and the delegate is shared
    // app-wide.
    single { TTUAnalyticsDelegate(get()) }
    single { TTUContextDelegate(get()) }
    // Being a factory, each injection gets its own downloader, so no download state carries over
    // between users.
    factory { PdfDownloader(androidContext(), get()) }

    // Single instance creation of PluPresenter
    // A single PluPresenter instance provides delegates to ListPresenter, DetailitemPresenter
    single { PluPresenter() } binds arrayOf(PluContract.Presenter::class,
        PluContract.OverviewListPresenter::class,
        PluContract.DetailListPresenter::class,
        PluContract.DetailItemPresenter::class)

    // Single instance creation of WelcomePresenter
    // A single WelcomePresenter instance provides delegates to Carousel Presenter
    single { WelcomePresenter() } binds arrayOf(WelcomeContract.Presenter::class,
        WelcomeContract.CarouselPresenter::class)
    // `bind` makes this same instance resolvable both as `StartupPresenter` and as
    // `StartupContract.Presenter`.
    single { StartupPresenter(get(), get(), get(), get(), get()) } bind StartupContract.Presenter::class
    single { TTUWidgetEventDelegate() }

    single { TTUPaymentDelegate(get()) }
    single { TTUPaymentManager(get()) }
    // Loggers
    single { EventRecordLogger() }
    // A fresh repository is built on every request, so injections share no carousel state.
    factory { WelcomeCarouselRepo() }

    factory { MyDocsTooltipFactory(get()) }
    // Each request builds a new manager together with its resolved dependencies.
    factory { MyDocsTooltipManager(get() , get()) }
}
