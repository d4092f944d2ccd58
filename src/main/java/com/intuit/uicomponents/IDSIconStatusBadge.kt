/*
 * Shows a status badge as an image view whose picture is a two-layer LayerDrawable, with a tinted
 * background below and a tinted mark on top. The badge type picks themed drawables and colors for
 * both layers. Explicit drawables or colors, set from code or from XML attributes, replace the
 * themed ones. Construction reads the XML attributes first, then schedules the themed size for
 * after the first layout, then builds the layers. Later setters either swap or tint one layer in
 * place through its layer id, or rebuild the whole LayerDrawable when the type changes or a
 * drawable is cleared to null.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

open class IDSIconStatusBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Defaults to CUSTOM, which has no branch of its own in the lookups below and so takes the
     * Normal themed resources. Each assignment rebuilds both layers, keeping any explicit
     * drawables and non-zero colors.
     */
    var iconStatusBadgeType: IDSIconStatusBadgeType =
        IDSIconStatusBadgeType.CUSTOM
        set(value) {
            field = value
            initIconStatusBadgeDrawables()
        }
    /**
     * These are the ids that setLayerId gives the two layers, background 0 and mark 1. They equal
     * the layer indices, which the index-based lookup in updateDrawableColorByLayerId depends on.
     */
    private var iconBackgroundDrawableLayerId = 0
    private val iconMarkDrawableLayerId = 1

    var iconMarkDrawable: Drawable? = null
        set(value) {
            field = value
            // A null value goes back to the type's themed mark.
            field?.let { updateDrawableByLayerId(iconMarkDrawableLayerId, it) }
                ?: initIconStatusBadgeDrawables()
        }

    /**
     * Loads the resource and routes it through the iconMarkDrawable setter, which places it in the
     * mark layer; the `!!` throws if the lookup yields null.
     */
    fun setIconMarkDrawable(iconMarkDrawableId: Int) {
        iconMarkDrawable = ContextCompat.getDrawable(context, iconMarkDrawableId)
        updateDrawableByLayerId(iconMarkDrawableLayerId, iconMarkDrawable!!)
    }

    /**
     * Zero means no explicit color: getIconMarkDrawableColor then falls back to the type's themed
     * color, so a fully transparent 0x00000000 cannot be chosen as an explicit color. The setter
     * tints the current mark layer directly; the zero fallback is applied only when
     * initIconStatusBadgeDrawables rebuilds.
     */
    var iconMarkColor = 0
        set(value) {
            field = value
            updateDrawableColorByLayerId(iconMarkDrawableLayerId, field)
        }

    /**
     * Follows the same pattern as the mark: a non-null drawable replaces layer 0 in place, and
     * null rebuilds with the type's themed background.
     */
    var iconBackgroundDrawable: Drawable? = null
        set(value) {
            field = value
            field?.let { updateDrawableByLayerId(iconBackgroundDrawableLayerId, it) }
                ?: initIconStatusBadgeDrawables()
        }

    /**
     * Throws on the `!!` if the resource lookup returns null.
     */
    fun setIconBackgroundDrawable(iconBackgroundDrawableId: Int) {
        iconBackgroundDrawable = ContextCompat.getDrawable(context, iconBackgroundDrawableId)
        updateDrawableByLayerId(iconBackgroundDrawableLayerId, iconBackgroundDrawable!!)
    }

    /**
     * Follows the same zero rule as iconMarkColor, applied to the background layer.
     */
    var iconBackgroundColor = 0
        set(value) {
            field = value
            updateDrawableColorByLayerId(iconBackgroundDrawableLayerId, field)
        }

    /**
     * Order matters: attributes come first so the rebuild sees XML drawables, colors and type. The
     * type setter already rebuilds once while attributes are parsed, and the last call here
     * rebuilds again with everything in place.
     */
    init {
        initXmlAttributes(attrs)
        initIconStatusBadgeImageView()
        initIconStatusBadgeDrawables()
    }

    /**
     * Delegates to Utility with both offsets defaulting to 0; the private helpers call
     * getDrawable() with no arguments and treat any non-null result as a LayerDrawable.
     */
    fun getDrawable(offsetX: Int = 0, offsetY: Int = 0): Drawable? {
        return Utility.getBoundedDrawableFromView(this, offsetX, offsetY)
    }

    /**
     * Swaps the drawable of the layer with that id. Nothing happens if there is no drawable yet,
     * and a drawable that is not a LayerDrawable makes the cast throw.
     */
    private fun updateDrawableByLayerId(layerId: Int, iconDrawable: Drawable) {
        getDrawable()?.let {
            (it as LayerDrawable).setDrawableByLayerId(layerId, iconDrawable)
        }
    }

    /**
     * LayerDrawable.getDrawable takes a layer index, not an id; passing the id works only because
     * setLayerId makes ids equal indices. The tint is set on that layer's drawable itself.
     */
    private fun updateDrawableColorByLayerId(layerId: Int, color: Int) {
        getDrawable()?.let {
            (it as LayerDrawable).getDrawable(layerId)
                .setTint(color)
        }
    }

    /**
     * For each layer it uses the explicit drawable if set, else the type's themed resource,
     * mutated so tinting it does not change other users of the same resource. If either drawable
     * ends up null, nothing changes and the previous image stays.
     */
    private fun initIconStatusBadgeDrawables() {
        val iconMarkDrawable =
            iconMarkDrawable ?: ContextCompat.getDrawable(context, getIconMarkDrawableId())?.mutate()
        val iconBackgroundDrawable =
            iconBackgroundDrawable ?: ContextCompat.getDrawable(context, getIconBackgroundDrawableId())?.mutate()

        if (iconMarkDrawable != null && iconBackgroundDrawable != null) {
            // Uses the explicit color when non-zero, otherwise the themed color for the current
            // type.
            iconMarkDrawable.setTint(getIconMarkDrawableColor())
            iconBackgroundDrawable.setTint(getIconBackgroundDrawableColor())

            // Array order sets stacking: index 0, the background, is drawn first and the mark is
            // drawn over it.
            setImageDrawable(
                LayerDrawable(
                    arrayOf(
                        iconBackgroundDrawable,
                        iconMarkDrawable
                    )
                )
            )
            // Must follow setImageDrawable, because it casts the view's current drawable.
            setLayerId()
        }
    }

    private fun setLayerId() {
        (drawable as LayerDrawable).run {
            setId(0, iconBackgroundDrawableLayerId)
            setId(1, iconMarkDrawableLayerId)
        }
    }

    /**
     * For example, WARNING resolves ids_iconStatusBadge_iconWarningMarkDrawable, and CUSTOM falls
     * to the else branch and resolves the Normal mark.
     */
    private fun getIconMarkDrawableId(): Int {
        return when (iconStatusBadgeType) {
            IDSIconStatusBadgeType.INFO -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconInfoMarkDrawable
            )
            IDSIconStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconSuccessMarkDrawable
            )
            IDSIconStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconWarningMarkDrawable
            )
            IDSIconStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconCriticalMarkDrawable
            )
            IDSIconStatusBadgeType.TIME_PENDING -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconTimePendingMarkDrawable
            )
            IDSIconStatusBadgeType.COMPLETION_PENDING -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconCompletionPendingMarkDrawable
            )
            else -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconNormalMarkDrawable
            )
        }
    }

    private fun getIconMarkDrawableColor(): Int {
        iconMarkColor.run {
            // For example, with iconMarkColor 0 and type SUCCESS this returns the themed success
            // mark color; with 0xFF336699 it returns 0xFF336699 whatever the type.
            return if (this == 0) getIconMarkDrawableColorPerType() else this
        }
    }

    private fun getIconMarkDrawableColorPerType(): Int {
        return when (iconStatusBadgeType) {
            IDSIconStatusBadgeType.INFO -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconInfoMarkColor
            )
            IDSIconStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconSuccessMarkColor
            )
            IDSIconStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconWarningMarkColor
            )
            IDSIconStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconCriticalMarkColor
            )
            IDSIconStatusBadgeType.TIME_PENDING -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconTimePendingMarkColor
            )
            IDSIconStatusBadgeType.COMPLETION_PENDING -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconCompletionPendingMarkColor
            )
            else -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconNormalMarkColor
            )
        }
    }

    /**
     * Mirrors getIconMarkDrawableId for the background, with CUSTOM again mapped to Normal.
     */
    private fun getIconBackgroundDrawableId(): Int {
        return when (iconStatusBadgeType) {
            IDSIconStatusBadgeType.INFO -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconInfoBackgroundDrawable
            )
            IDSIconStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconSuccessBackgroundDrawable
            )
            IDSIconStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconWarningBackgroundDrawable
            )
            IDSIconStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconCriticalBackgroundDrawable
            )
            IDSIconStatusBadgeType.TIME_PENDING -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconTimePendingBackgroundDrawable
            )
            IDSIconStatusBadgeType.COMPLETION_PENDING -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconCompletionPendingBackgroundDrawable
            )
            else -> IDSBaseDesignData.getThemedResourceId(
                context,
                R.attr.ids_iconStatusBadge_iconNormalBackgroundDrawable
            )
        }
    }

    private fun getIconBackgroundDrawableColor(): Int {
        iconBackgroundColor.run {
            // Same fallback as getIconMarkDrawableColor: 0 selects the themed background color for
            // the type.
            return if (this == 0) getIconBackgroundDrawableColorPerType() else this
        }
    }

    private fun getIconBackgroundDrawableColorPerType(): Int {
        return when (iconStatusBadgeType) {
            IDSIconStatusBadgeType.INFO -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconInfoBackgroundColor
            )
            IDSIconStatusBadgeType.SUCCESS -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconSuccessBackgroundColor
            )
            IDSIconStatusBadgeType.WARNING -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconWarningBackgroundColor
            )
            IDSIconStatusBadgeType.CRITICAL -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconCriticalBackgroundColor
            )
            IDSIconStatusBadgeType.TIME_PENDING -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconTimePendingBackgroundColor
            )
            IDSIconStatusBadgeType.COMPLETION_PENDING -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconCompletionPendingBackgroundColor
            )
            else -> IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_iconStatusBadge_iconNormalBackgroundColor
            )
        }
    }

    // Applies the themed badge size once, after the first layout pass.
    private fun initIconStatusBadgeImageView() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the layout pass started by requestLayout
                // below does not run it again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Always uses the Normal height and width attributes, whatever the type, replacing
                // any size given in the layout XML.
                layoutParams.height = IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_iconStatusBadge_iconNormalHeight
                )
                layoutParams.width = IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_iconStatusBadge_iconNormalWidth
                )
                // Changed layout params take effect only after a new layout is requested.
                requestLayout()
            }
        })
    }

    private fun initXmlAttributes(attributeSet: AttributeSet?) {
        // Reads only this view's styleable attributes, with no default style attribute or
        // resource.
        val typedArray = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.IDSIconStatusBadge, 0, 0
        )

        initIconBackgroundDrawableXmlAttribute(typedArray)
        initIconBackgroundColorXmlAttribute(typedArray)
        initIconMarkDrawableXmlAttribute(typedArray)
        initIconMarkColorXmlAttribute(typedArray)
        // The type is read last because its setter rebuilds the layers, so the drawables and
        // colors read above are already set when it does.
        initIconStatusBadgeTypeXmlAttribute(typedArray)

        // The array must not be used after recycle, so every read happens above.
        typedArray.recycle()
    }

    private fun initIconBackgroundDrawableXmlAttribute(typedArray: TypedArray) {
        val iconBackgroundDrawableXmlAttribute =
            typedArray.getDrawable(R.styleable.IDSIconStatusBadge_iconBackgroundDrawable)
        // Only a present attribute goes through the setter; if it is absent the field stays null
        // and the themed drawable is used.
        iconBackgroundDrawableXmlAttribute?.run {
            iconBackgroundDrawable = iconBackgroundDrawableXmlAttribute
        }
    }

    private fun initIconBackgroundColorXmlAttribute(typedArray: TypedArray) {
        // The default of 0 for an absent attribute means the themed color is used.
        iconBackgroundColor =
            typedArray.getColor(R.styleable.IDSIconStatusBadge_iconBackgroundColor, 0)
    }

    private fun initIconMarkDrawableXmlAttribute(typedArray: TypedArray) {
        val iconMarkDrawableXmlAttribute =
            typedArray.getDrawable(R.styleable.IDSIconStatusBadge_iconMarkDrawable)
        iconMarkDrawableXmlAttribute?.run {
            iconMarkDrawable = iconMarkDrawableXmlAttribute
        }
    }

    private fun initIconMarkColorXmlAttribute(typedArray: TypedArray) {
        iconMarkColor = typedArray.getColor(R.styleable.IDSIconStatusBadge_iconMarkColor, 0)
    }

    private fun initIconStatusBadgeTypeXmlAttribute(typedArray: TypedArray) {
        // The XML integer is taken as an enum ordinal: 0, also used when the attribute is absent,
        // gives CUSTOM, and 3 gives WARNING; any value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        val iconStatusBadgeTypeXmlAttribute = typedArray.getInt(
            R.styleable.IDSIconStatusBadge_iconStatusBadgeType,
            0
        )
        iconStatusBadgeType =
            IDSIconStatusBadgeType.values()[iconStatusBadgeTypeXmlAttribute]
    }

    /**
     * Declaration order is the XML mapping, so reordering or inserting constants changes which
     * type a given XML value selects.
     */
    enum class IDSIconStatusBadgeType {
        CUSTOM,
        INFO,
        SUCCESS,
        WARNING,
        CRITICAL,
        TIME_PENDING,
        COMPLETION_PENDING
    }
}
