/*
 * Hosts a product-lineup screen as a passive view driven by a presenter resolved through Koin.
 * onCreate makes sure an overview fragment exists, builds or restores a state map, and then
 * attaches the presenter. From then on the presenter drives the screen through the View callbacks:
 * it shows or hides a details fragment stacked in the same container, toggles a spinner, and ends
 * either by exiting or by finishing with a chosen SKU id as the result. State is carried across
 * recreation through the saved-instance Bundle via stateToSave, and back presses go entirely to
 * the presenter.
 */
package ca.selviza.turbotaxuniversal.plu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.activities.BaseTTUActivity
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.utils.SkuGroup
import ca.selviza.turbotaxuniversal.startup.StartupEvents
import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

/**
 * Request code exposed for callers; this class does not read it.
 */
const val RECOMMENDED_PLU_REQUEST = 1024
/**
 * Result extra that holds the chosen product id, set in completeWithSku.
 */
const val KEY_SKU_ID = "SKU_ID"
/**
 * Boolean launch extra that decides which set of loaded analytics events fires.
 */
const val KEY_FROM_RM = "FROM_RM"

private const val TAG_FRAG_OVERVIEW = "overview"
private const val TAG_FRAG_DETAIL = "detail"

class PluActivity : BaseTTUActivity(), PluContract.View, KoinComponent {

    private val rootScope = getKoin().rootScope
    /**
     * Resolved lazily from the root Koin scope, on its first use in onCreate.
     */
    private val presenter: PluContract.Presenter by lazy { rootScope.get<PluContract.Presenter>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super.onCreate, so the startup timing also covers the base activity's
        // setup.
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.STARTUP_ACTIVITY_CREATE_START,
            StartupEvents.StartUpEventType.APP_CREATE_START);
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_plu)
        // After recreation the fragment manager has already restored the overview fragment, so
        // adding another would stack a duplicate.
        if (supportFragmentManager.findFragmentByTag(TAG_FRAG_OVERVIEW) == null) {
            val fragment = PluOverviewFragment()
            // commitNow makes the fragment attached before the presenter attaches and starts
            // calling into the view.
            supportFragmentManager.beginTransaction().add(R.id.content_placeholder, fragment, TAG_FRAG_OVERVIEW).commitNow()
        }


        val launchFromRM = intent.extras
        val initState =
            if (savedInstanceState == null) {
                // Fresh launch only: the recommended SKU comes from the extras and defaults to -1
                // when absent. The loaded analytics events therefore fire once, not again on every
                // rotation.
                hashMapOf<String, Any>(BUNDLE_KEY_RECOMMENDED_SKU to (launchFromRM?.getInt("RECOMMENDED_SKU", -1) ?: -1)).also {
                    KochavaEvent.PLU_LOADED.track()
				// segment
		        SegmentEvent.PLU_LOADED_GENERAL.track()
                    if((launchFromRM?.getBoolean(KEY_FROM_RM) ?: false)) {
                        KochavaEvent.PLU_LOADED_RM.track()
			// segment
                        SegmentEvent.PLU_LOADED_FROM_RM.track()
                    } else {
                        KochavaEvent.PLU_LOADED_ONBOARDING.track()
			// segment
                        SegmentEvent.PLU_LOADED_ONBOARDING.track()

                    }
                }
            } else {
                // Restored launch: reuses the presenter's saved map. The safe cast yields null if
                // the entry is missing or of another type, and the presenter then receives null.
                savedInstanceState.getSerializable(BUNDLE_STATE) as? HashMap<String, Any>
            }

        presenter.attachToView(this, initState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachToView in onCreate, so the presenter stops calling into this destroyed
        // view.
        presenter.detachFromView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate under the same key, which gives the presenter its state after
        // recreation.
        outState.putSerializable(BUNDLE_STATE, presenter.stateToSave)
    }

    override fun onBackPressed() {
        // super is not called, so the activity only closes when the presenter calls exit. The
        // presenter decides whether to hide details or to exit.
        presenter.handleBackPress()
    }

    override fun exit() {
        KochavaEvent.PLU_BACK_OVERVIEW.track()
	// segment
	SegmentEvent.BACK_PLU_LINEUP.track()
        finish()
    }

    override fun hideDetails() {
        supportFragmentManager.findFragmentByTag(TAG_FRAG_DETAIL)?.let {
            // Hidden rather than removed, so showDetails can show the same instance again. Nothing
            // happens if no details fragment was ever added.
            supportFragmentManager.beginTransaction().hide(it).commit()
            KochavaEvent.PLU_BACK_DETAILS.track()
	    // segment
            SegmentEvent.BACK_PLU_EXPANDED.track()
        }
    }

    override fun hideSpinner() {
        // The spinner and the content container are mutually exclusive: one is GONE while the
        // other is visible.
        findViewById<ProgressBar>(ca.selviza.turbotax.mobile.R.id.spinner).visibility = View.GONE
        findViewById<FrameLayout>(ca.selviza.turbotax.mobile.R.id.content_placeholder).visibility = View.VISIBLE
    }

    override fun showSpinner() {
        findViewById<ProgressBar>(ca.selviza.turbotax.mobile.R.id.spinner).visibility = View.VISIBLE
        findViewById<FrameLayout>(ca.selviza.turbotax.mobile.R.id.content_placeholder).visibility = View.GONE
    }

    override fun refreshOverviewList() {
        supportFragmentManager.findFragmentByTag(TAG_FRAG_OVERVIEW)?.let {
            (it as? PluOverviewFragment)?.refreshOverviewList()
        }
    }

    override fun completeWithSku(productId: Int) {
        // Returns the chosen product id to the caller under KEY_SKU_ID.
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_SKU_ID, productId))
        finish()
    }

    override fun showDetails(skuGroup: SkuGroup, initPosition: Int) {
        // Reuses an existing details fragment by showing it, or adds a new one over the overview
        // in the shared container.
        val fragment =
            (supportFragmentManager.findFragmentByTag(TAG_FRAG_DETAIL) as? PluDetailsFragment)?.also {
                supportFragmentManager.beginTransaction().show(it).commit()
            } ?: PluDetailsFragment().also {
                // commitNow makes the new fragment attached before loadSkuGroup runs on it.
                supportFragmentManager.beginTransaction().add(R.id.content_placeholder, it, TAG_FRAG_DETAIL).commitNow()
            }

        fragment.loadSkuGroup(skuGroup, initPosition)
    }

    override fun scrollTo(itemIndex: Int) {
        // Forwarded to the overview fragment, whose own method decides whether to scroll. This is
        // a no-op when that fragment is absent.
        supportFragmentManager.findFragmentByTag(TAG_FRAG_OVERVIEW)?.let {
            (it as? PluOverviewFragment)?.scrollToPosIfHidden(itemIndex)
        }
    }

    /**
     * Not part of PluContract.View. It refreshes the details fragment if one exists and otherwise
     * does nothing.
     */
    fun refreshDetailList() {
        supportFragmentManager.findFragmentByTag(TAG_FRAG_DETAIL)?.let {
            (it as? PluDetailsFragment)?.refresh()
        }
    }
}
