/*
 * Builds the MyDocs tooltip popups and works out where they should appear. createTooltip inflates
 * the pointer layout, sets the title and description, and wraps the window in a MyDocsTooltip. The
 * two named creators only supply string resources to it. getTooltipLocation is separate: it turns
 * icon bounds into a pair that can be stored in a tooltip's posX/posY.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil
import ca.selviza.turbotaxuniversal.ui.AnchorPopupFactory
import kotlin.math.roundToInt

/**
 * Added to the icon's bottom to give the tooltip's top offset.
 */
const val MYDOCS_ICON_TOOLTIP_MARGIN_DP: Int = 22

/**
 * Fraction of the popup width placed to the left of the icon center.
 */
private const val MYDOCS_TOOLTIP_ANCHOR_PERCENT: Double = 0.9

const val MYDOCS_TOOLTIP_WIDTH_PERCENT: Float = 0.9f

class MyDocsTooltipFactory(private val appContext: Context) {

  /**
   * Example: icon bounds 101 and 140 give a center of 120 through integer division, before
   * convertToPx. If getWidth returns 1000, the width term becomes 900, so the start is the
   * converted center minus 900.
   */
  fun getTooltipLocation(
      iconLeft: Int,
      iconRight: Int,
      iconBottom: Int
  ): Pair<Int, Int> {
    val displayDensity: Float = appContext.resources.displayMetrics.density
    val tooltipWidth =
        (AnchorPopupFactory.getWidth(appContext.resources, MYDOCS_TOOLTIP_WIDTH_PERCENT) *
                MYDOCS_TOOLTIP_ANCHOR_PERCENT)
            .roundToInt()
    // Icon inputs go through convertToPx with the display density, while tooltipWidth does not.
    val centerIcon = TTUGeneralUtil.convertToPx(displayDensity, (iconLeft + iconRight) / 2)
    val startTooltip = centerIcon - tooltipWidth
    val topIcon = TTUGeneralUtil.convertToPx(displayDensity, iconBottom + MYDOCS_ICON_TOOLTIP_MARGIN_DP)

    return Pair(startTooltip, topIcon)
  }

  fun createFindTaxDocumentTooltip(action: () -> Unit): MyDocsTooltip =
      createTooltip(
          appContext.resources.getString(R.string.mydocs_tooltip_title_find_tax_docu),
          appContext.resources.getString(R.string.mydocs_tooltip_desc_find_tax_docu),
          action
      )

  fun createStoreAndUploadTooltip(action: () -> Unit): MyDocsTooltip =
      createTooltip(
          appContext.resources.getString(R.string.mydocs_tooltip_title_store_n_upload),
          appContext.resources.getString(R.string.mydocs_tooltip_desc_store_n_upload),
          action
      )

  fun createTooltip(title: String, desc: String, action: () -> Unit): MyDocsTooltip {
    // Inflated with no parent, because the popup window hosts the view.
    val view = LayoutInflater.from(appContext).inflate(R.layout.mydocs_pointer_dialog, null)
    val window: PopupWindow =
        AnchorPopupFactory.createPopup(view, MYDOCS_TOOLTIP_WIDTH_PERCENT)

    view.findViewById<TextView>(R.id.mydocs_pointer_title).apply {
      text = title
    }

    view.findViewById<TextView>(R.id.mydocs_pointer_text).apply {
      text = desc
    }

    view.findViewById<View>(R.id.mydocs_pointer_got_it).setOnClickListener {
      // The window is dismissed before the action runs, so the action sees the tooltip already
      // closed.
      window.dismiss()
      action()
    }

    // Returned with the default 0,0 position; callers set posX and posY.
    return MyDocsTooltip(window)
  }
}
