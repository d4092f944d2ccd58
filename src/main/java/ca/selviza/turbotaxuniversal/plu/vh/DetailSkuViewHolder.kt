/*
 * Binds the detailed SKU card. It first runs the shared binding in SkuViewHolder, then fills up to
 * three feature rows, tints the start button with the group color and chooses the button and
 * per-return texts by whether the SKU is FREE. A tap on the start button sends the holder's
 * adapter position to a presenter obtained from Koin.
 */
package ca.selviza.turbotaxuniversal.plu.vh

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import ca.selviza.turbotax.mobile.R
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.models.PluSkuWrapper
import ca.selviza.turbotaxuniversal.plu.PluContract

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DetailSkuViewHolder(root: View) : SkuViewHolder(root),
    KoinComponent {

    private val detailViews = arrayOf<TextView>(
        root.findViewById(R.id.sku_feature_1),
        root.findViewById(R.id.sku_feature_2),
        root.findViewById(R.id.sku_feature_3)
    )

    /**
     * Resolved lazily through Koin on first access, which here is the first click, so building the
     * holder does not require the presenter yet.
     */
    private val presenter: PluContract.DetailItemPresenter by inject()

    init {
        root.findViewById<View>(R.id.start_button).setOnClickListener {
            // The adapter position is read at click time, so it points at whatever item is bound
            // when the tap happens.
            presenter.onClickStartForItem(adapterPosition)
        }
    }

    override fun bind(data: PluSkuWrapper) {
        super.bind(data)
        val color = ContextCompat.getColor(itemView.context, data.sku.group.primaryColorRes)
        val features = itemView.resources.getStringArray(data.sku.featuresResId)
        // Show one row per feature and hide the rows that have no feature
        detailViews.forEachIndexed { i, view ->
            if (i < features.size) {
                // With a two-item array, rows 0 and 1 get text and row 2 is hidden; any items
                // after the third are not shown.
                view.text = features[i]
                view.visibility = View.VISIBLE
            } else view.visibility = View.GONE
        }
        // Uses the same group color as the color bar and price in the base bind, so the card stays
        // one color.
        itemView.findViewById<View>(R.id.start_button).backgroundTintList = ColorStateList.valueOf(color)
        // Only the FREE SKU gets the first text set; every other SKU falls to the else branch.
        if (data.sku == SKU.FREE) {
            itemView.findViewById<TextView>(R.id.start_button_title).setText(ca.selviza.tto.mobile.R.string.sku_file_free)
            itemView.findViewById<TextView>(R.id.start_button_desc).setText(ca.selviza.tto.mobile.R.string.sku_no_hidden_fee)
            itemView.findViewById<TextView>(R.id.label_per_return).setText(ca.selviza.tto.mobile.R.string.sku_for_everyone)
        } else {
            itemView.findViewById<TextView>(R.id.start_button_title).setText(ca.selviza.tto.mobile.R.string.sku_start_free)
            itemView.findViewById<TextView>(R.id.start_button_desc).setText(ca.selviza.tto.mobile.R.string.sku_pay_when_file)
            itemView.findViewById<TextView>(R.id.label_per_return).setText(ca.selviza.tto.mobile.R.string.sku_per_return)
        }


        itemView.findViewById<TextView>(R.id.sku_desc).setText(data.sku.descResId)
    }

    /**
     * Each getter calls findViewById on every access, and the base bind reads these views several
     * times per bind.
     */
    override val colorBarView: View?
        get() = itemView.findViewById(R.id.color_bar)
    override val priceView: TextView?
        get() = itemView.findViewById(R.id.price)
    override val titleView: TextView?
        get() = itemView.findViewById(R.id.sku_title)
    override val strikeThroughPriceView: TextView?
        get() = itemView.findViewById(R.id.price_strike_through)
}
