/*
 * Shows a MyDocs onboarding tooltip next to the #mydocs element of the page hosted by the parent.
 * The parent runs a script that returns that element's bounding rectangle as JSON. The callback
 * parses left, right and bottom, has the factory turn them into a position, and hands the
 * positioned tooltip back to the parent. The parent must be set before a show call, otherwise
 * nothing happens.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.logging.Logger
import org.json.JSONObject

private const val TAG = "MyDocsTooltipManager"

class MyDocsTooltipManager(
    private val sharedPrefHelper: SharedPreferencesHelper,
    private val tooltipFactory: MyDocsTooltipFactory,
) {
    var parent: MyDocsTooltipParent? = null

    fun showStoreAndUploadTooltip() {
        val loginCount: Int = sharedPrefHelper[SharedPreferencesUtil::getMyDocsLoginCount]
        // The store-and-upload tooltip waits for a stored login count of at least 2; a count of 1
        // shows nothing.
        if (loginCount >= 2) {
            tryShowTooltip(tooltipFactory::createStoreAndUploadTooltip)
        }
    }

    fun showFindTaxDocumentTooltip() {
        tryShowTooltip(tooltipFactory::createFindTaxDocumentTooltip)
    }

    private fun tryShowTooltip(createTooltip: (onTooltipTap: () -> Unit) -> MyDocsTooltip) {
        // When preferences say onboarding is skipped, this returns before any script runs.
        if (sharedPrefHelper[SharedPreferencesUtil::isSkipMyDocsOnboarding]) return
        parent?.evaluateJavascript("document.querySelectorAll(\"#mydocs\")[0].getBoundingClientRect().toJSON()") { iconLocationJson ->
            parseIconLocationJson(iconLocationJson)?.let {
                // Tapping the tooltip calls onTooltipAction, which opens the parent's list widget.
                val tooltip = createTooltip(::onTooltipAction).apply {
                    posX = it.first
                    posY = it.second
                }
                // The parent is read again because the script result arrives later; the onboarding
                // flag is written only after the tooltip is handed over.
                parent?.let { tooltipParent ->
                    tooltipParent.showTooltipAtLocation(tooltip)
                    sharedPrefHelper[SharedPreferencesUtil::skipMyDocsOnboardingState] = true
                }
            }
        }
    }

    private fun onTooltipAction() {
        parent?.showListWidget()
    }

    private fun parseIconLocationJson(iconLocationJson: String): Pair<Int, Int>? {
        // A blank script result is logged and yields no tooltip.
        if (iconLocationJson.isBlank()) {
            Logger.e(
                Logger.Type.ALL,
                TAG,
                "Error when showing MyDocs tooltip: location json is null or blank"
            )
            return null
        }

        return try {
            val jsonObject = JSONObject(iconLocationJson)
            val left = jsonObject.getInt("left")
            val right = jsonObject.getInt("right")
            val bottom = jsonObject.getInt("bottom")
            // getInt truncates fractional pixel values, so 12.7 becomes 12, and it throws on a
            // missing key; the catch turns that into a logged null.
            tooltipFactory.getTooltipLocation(left, right, bottom)
        } catch (e: Exception) {
            Logger.e(Logger.Type.ALL, TAG, "Error when showing MyDocs tooltip", e)
            null
        }
    }
}
