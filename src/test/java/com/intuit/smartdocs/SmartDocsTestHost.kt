/*
 * Base class for documents widget tests. setUp starts the document service server, puts its URL in
 * the system property the widgets read, clears the shared store and initializes the app shell. The
 * app shell gets a sandbox whose authentication delegate returns a bearer header. setUp then
 * creates a FragmentActivity. tearDown stops the server, uninitializes the shell and clears the
 * property. waitFor polls a condition while driving the main looper. openDetails adds the list
 * widget, waits for its first row, and opens the details dialog through the row or its overflow
 * menu.
 */
package com.intuit.smartdocs

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IAuthenticationDelegate
import com.intuit.fdp.android.documentservice.standin.DocumentServiceServer
import com.intuit.fdp.android.documentservice.utils.DOCUMENT_SERVICE_BASE_URL_PROPERTY
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.config.AppConfig
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig
import com.intuit.smartdocs.helpers.EnvironmentType
import com.intuit.smartdocs.helpers.InputPropsBuilder
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.widgets.DocumentListWidget
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The signed-in host the documents widgets run in, with the document-service stand-in behind them. */
abstract class SmartDocsTestHost {
    protected val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Started in setUp, where start() returns the base URL, and stopped in tearDown.
     */
    protected val server = DocumentServiceServer()
    protected lateinit var activity: FragmentActivity

    /** The signed-in host: its sandbox hands the widgets the user's Authorization header. */
    private val auth = object : IAuthenticationDelegate {
        override fun getAuthHeaderSync(): Map<String, String> = mapOf("Authorization" to "Bearer test")
        // The interface takes ICompletionCallback<*>, hence the unchecked cast. It completes at
        // once with the same map getAuthHeaderSync returns.
        override fun getAuthHeaders(callback: ICompletionCallback<*>) {
            @Suppress("UNCHECKED_CAST")
            (callback as ICompletionCallback<Map<String, String>>).onSuccess(getAuthHeaderSync())
        }

        override fun retrieveWebSessionHydrationUrlAsync(urlToHydrate: String, realmId: String, callback: ICompletionCallback<*>) {}
    }

    @Before
    fun setUp() {
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, server.start())
        // Reset before the shell is initialized, so store state from an earlier test does not
        // carry into this one.
        SmartDocsStore.resetStore()
        AppShell.getInstance().initialize(
            AppConfig("Test App", "1.0", "app-id", "app-token", com.intuit.intuitappshelllib.config.EnvironmentType.E2E, app).apply {
                setAppDPerformanceConfig(AppDPerformanceConfig("http://127.0.0.1:9/events", "key", "account", "appKey"))
                setApplication(app)
            },
            AppSandbox().apply { authenticationDelegate = auth })
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        AppShell.getInstance().unInitialize()
        System.clearProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
    }

    protected fun waitFor(condition: () -> Boolean) {
        // Limit of 20 seconds. Each pass idles the main looper and sleeps 20 ms, so work posted
        // from background threads gets to run.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One final idle, then a direct check, so a passed deadline fails the test instead of
        // returning quietly.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    /** The list widget with the server's one document; its row (or the row's overflow "edit") opens the details dialog. */
    protected fun openDetails(throughMenu: Boolean, props: InputPropsBuilder = InputPropsBuilder("list-2").setEnvironment(EnvironmentType.E2E)): DialogFragment {
        val widget = DocumentListWidget.newInstance(props.build())
        // commitNow attaches the fragment synchronously, so requireView() works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()
        val list = widget.requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list)
        // Rows appear only after the server responds, so the test waits for position 0 to be laid
        // out.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        if (throughMenu) {
            row.findViewById<View>(R.id.smartdocs_list_overflow).performClick()
            // Acts on the most recently shown popup menu, which is the one the overflow click just
            // opened.
            org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.smartdocs_overflow_menu_edit, 0)
        } else {
            row.performClick()
        }
        // Runs posted work so the dialog fragment is added before the lookup by tag. The cast
        // throws if nothing has that tag.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("Document_Details") as DialogFragment
    }
}
