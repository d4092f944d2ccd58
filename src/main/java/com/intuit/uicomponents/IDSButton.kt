/*
 * Draws a themed Android button whose colors, sizes, fonts, icon and processing indicator all come
 * from theme attributes looked up per ButtonType and ButtonSize. Setting type, iconUri,
 * iconPosition or processing rebuilds state along one path: the icon is loaded (from a content
 * Uri, a control icon or a default bitmap), then setupButtonColors tints it and builds a fresh
 * LayerDrawable background. Regular buttons get background, overlay, border and processing layers,
 * while FAB and icon types get a separate layer set with the icon inset into it. State changes
 * then animate the overlay layer's color, and onMeasure enforces the themed minimum width and
 * per-line height.
 */
package com.intuit.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.intuit.uicomponents.interfaces.IDSButtonInterface
import com.intuit.uicomponents.interfaces.IDSButtonInterface.ButtonType

import java.io.FileNotFoundException
import java.io.InputStream

import kotlin.math.roundToInt

/**
 * Defaults defStyleAttr to the AppCompat button style attribute so XML inflation and code
 * construction share one style chain; the JvmOverloads constructors all end in the init block
 * below.
 */
class IDSButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr), IDSButtonInterface {

    // <editor-fold desc="Public Properties" defaultstate="collapsed">

    enum class ControlIcon constructor(val iconDrawableId: Int) {
        Close(R.drawable.ids_close)
    }

    /**
     * Tint applied to the current icon drawable; it is reassigned from the theme each time
     * setupColors runs, so a value set from outside lasts only until the next type, icon or
     * processing change.
     */
    var iconColor = 0
        set(value) {
            field = value
            // Only tints a drawable that already exists; with no icon loaded this does nothing,
            // and the color is applied again once layers are rebuilt.
            initIconColor(iconColor)
        }

    /**
     * Reassigning the type reruns commonInit, so fonts, text color, icon and background layers are
     * all rebuilt from the tables keyed by the new type.
     */
    override var type: IDSButtonInterface.ButtonType = IDSButtonInterface.ButtonType.primaryButton
        set(type) {
            field = type
            commonInit()
        }

    /**
     * The public value is copied into mIconUri, which the loaders read; if loading fails only
     * mIconUri is cleared, and the public property keeps the Uri it was given.
     */
    override var iconUri: Uri? = null
        set(iconUri) {
            field = iconUri
            mIconUri = iconUri
            ensureIconUri()
        }

    /**
     * Placement changes gravity, padding and which compound slot holds the icon, so the icon is
     * laid out again and the layers rebuilt.
     */
    override var iconPosition: IDSButtonInterface.IconPosition = IDSButtonInterface.IconPosition.left
        set(iconPosition) {
            field = iconPosition
            ensureIconUri()
            setupButtonColors()
        }
    /**
     * Has no custom setter, so assigning it does not reapply fonts, padding or heights by itself;
     * those read it the next time they run, as in initialization through setButtonXmlSize.
     */
    override var size: IDSButtonInterface.ButtonSize = IDSButtonInterface.ButtonSize.Standard
    /**
     * Backing flag for processing; turnOffAnimations writes it directly to force FAB and icon
     * types out of processing without going through the setter.
     */
    private var isProcessing = false
    override var processing: Boolean
        get() = isProcessing
        set(value) {
            // Only a true-to-false change stops the dots and restores clicking, and the
            // isInitialized guard covers a button that never entered processing, where
            // mProcessingDrawable was never assigned.
            if (isProcessing && !value && ::mProcessingDrawable.isInitialized) {
                mProcessingDrawable.stopAnimations()
                isClickable = true
            }
            isProcessing = value
            // The flag is stored before rebuilding so the icon, text color and layer code below
            // all see the new value; processing hides the icon and text and swaps in the indicator
            // layer.
            ensureIconUri()
            // Called directly to pick the overlay tint for the new state at once, rather than
            // waiting for the next framework state change.
            drawableStateChanged()
        }

    /**
     * Each table maps a ButtonType to a theme attribute id that IDSBaseDesignData resolves against
     * the current context; getValue throws NoSuchElementException for a missing key, so a new
     * ButtonType needs an entry in every table.
     */
    private val backgroundNormalColors = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_backgroundNormalColor,
        ButtonType.primaryButton to R.attr.ids_button_primary_backgroundNormalColor,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_backgroundNormalColor,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_backgroundNormalColor,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_backgroundNormalColor,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_backgroundNormalColor,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_backgroundNormalColor,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_backgroundNormalColor,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_backgroundNormalColor,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_backgroundNormalColor,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_backgroundNormalColor,
        ButtonType.iconButton to android.R.color.transparent,
        ButtonType.iconControlButton to android.R.color.transparent
    )
    /**
     * Label colors for text buttons; setupTextColors reads this table only on the regular-button
     * path.
     */
    private val labelTextDefaultColors = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_labelTextDefaultColor,
        ButtonType.primaryButton to R.attr.ids_button_primary_labelTextDefaultColor,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_labelTextDefaultColor,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_labelTextDefaultColor,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_labelTextDefaultColor,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_labelTextDefaultColor,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_labelTextDefaultColor,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_labelTextDefaultColor,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_labelTextDefaultColor,
        ButtonType.primaryFloatingActionButton to android.R.color.transparent,
        ButtonType.secondaryFloatingActionButton to android.R.color.transparent,
        ButtonType.iconButton to android.R.color.transparent,
        ButtonType.iconControlButton to android.R.color.transparent
    )
    /**
     * Base overlay color shared by the normal, pressed and active tints, which differ only in the
     * opacity taken from the three opacity tables further down.
     */
    private val overlayNormalColors = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_overlayNormalColor,
        ButtonType.primaryButton to R.attr.ids_button_primary_overlayNormalColor,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_overlayNormalColor,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_overlayNormalColor,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_overlayNormalColor,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_overlayNormalColor,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_overlayNormalColor,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_overlayNormalColor,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_overlayNormalColor,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_overlayNormalColor,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_overlayNormalColor,
        ButtonType.iconButton to R.attr.ids_button_icon_overlayNormalColor,
        ButtonType.iconControlButton to R.attr.ids_button_iconControl_overlayNormalColor
    )
    private val iconNormalColors = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_iconNormalColor,
        ButtonType.primaryButton to R.attr.ids_button_primary_iconNormalColor,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_iconNormalColor,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_iconNormalColor,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_iconNormalColor,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_iconNormalColor,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_iconNormalColor,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_iconNormalColor,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_iconNormalColor,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_iconNormalColor,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_iconNormalColor,
        ButtonType.iconButton to R.attr.ids_button_icon_iconNormalColor,
        ButtonType.iconControlButton to R.attr.ids_button_iconControl_iconNormalColor
    )
    private val processingIndicatorColors = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_processingIndicatorColor,
        ButtonType.primaryButton to R.attr.ids_button_primary_processingIndicatorColor,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_processingIndicatorColor,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_processingIndicatorColor,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_processingIndicatorColor,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_processingIndicatorColor,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_processingIndicatorColor,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_processingIndicatorColor,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_processingIndicatorColor,
        ButtonType.primaryFloatingActionButton to android.R.color.transparent,
        ButtonType.secondaryFloatingActionButton to android.R.color.transparent,
        ButtonType.iconButton to android.R.color.transparent,
        ButtonType.iconControlButton to android.R.color.transparent
    )
    /**
     * Stroke widths are only read by setupSecondaryGhostBorder, which runs just for the ghost and
     * branded secondary types.
     */
    private val borderNormalStrokes = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_borderNormalStroke,
        ButtonType.primaryButton to R.attr.ids_button_primary_borderNormalStroke,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_borderNormalStroke,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_borderNormalStroke,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_borderNormalStroke,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_borderNormalStroke,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_borderNormalStroke,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_borderNormalStroke,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_borderNormalStroke,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_borderNormalStroke,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_borderNormalStroke,
        ButtonType.iconButton to R.attr.ids_button_icon_borderNormalStroke,
        ButtonType.iconControlButton to R.attr.ids_button_iconControl_borderNormalStroke
    )
    /**
     * Opacity percentages (0..100) combined with overlayNormalColors by activeTint; pressed and
     * normal tints use the two tables below in the same way.
     */
    private val activeOverlayOpacities = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_overlayActiveOpacity,
        ButtonType.primaryButton to R.attr.ids_button_primary_overlayActiveOpacity,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_overlayActiveOpacity,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_overlayActiveOpacity,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_overlayActiveOpacity,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_overlayActiveOpacity,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_overlayActiveOpacity,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_overlayActiveOpacity,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_overlayActiveOpacity,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_overlayActiveOpacity,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_overlayActiveOpacity,
        ButtonType.iconButton to R.attr.ids_button_icon_overlayActiveOpacity,
        ButtonType.iconControlButton to R.attr.ids_button_iconControl_overlayActiveOpacity
    )
    private val pressedOverlayOpacities = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_overlayPressedOpacity,
        ButtonType.primaryButton to R.attr.ids_button_primary_overlayPressedOpacity,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_overlayPressedOpacity,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_overlayPressedOpacity,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_overlayPressedOpacity,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_overlayPressedOpacity,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_overlayPressedOpacity,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_overlayPressedOpacity,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_overlayPressedOpacity,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_overlayPressedOpacity,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_overlayPressedOpacity,
        ButtonType.iconButton to R.attr.ids_button_icon_overlayPressedOpacity,
        ButtonType.iconControlButton to R.attr.ids_button_iconControl_overlayPressedOpacity
    )
    private val normalOverlayOpacities = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_persistent_overlayNormalOpacity,
        ButtonType.primaryButton to R.attr.ids_button_primary_overlayNormalOpacity,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_secondary_overlayNormalOpacity,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_secondaryGhost_overlayNormalOpacity,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_secondaryBranded_overlayNormalOpacity,
        ButtonType.tertiaryButton to R.attr.ids_button_tertiary_overlayNormalOpacity,
        ButtonType.specialUseButton to R.attr.ids_button_specialUse_overlayNormalOpacity,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_destructive_overlayNormalOpacity,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_destructiveTransparent_overlayNormalOpacity,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_primaryFAB_overlayNormalOpacity,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_secondaryFAB_overlayNormalOpacity,
        ButtonType.iconButton to R.attr.ids_button_icon_overlayNormalOpacity,
        ButtonType.iconControlButton to R.attr.ids_button_iconControl_overlayNormalOpacity
    )
    /**
     * Heights drive both the measured height of each text line and the FAB's square size; regular
     * types share one attribute while FAB and icon types have their own.
     */
    private val buttonNormalHeights = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.primaryButton to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.tertiaryButton to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.specialUseButton to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_backgroundNormalHeight,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_fabBackgroundNormalHeight,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_fabBackgroundNormalHeight,
        ButtonType.iconButton to R.attr.ids_button_icon_BackgroundNormalHeight,
        ButtonType.iconControlButton to R.attr.ids_button_icon_BackgroundNormalHeight
    )
    /**
     * Icon types map to the normal height here too, so ButtonSize.Mini does not shrink them.
     */
    private val buttonMiniHeights = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.primaryButton to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.tertiaryButton to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.specialUseButton to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_backgroundMiniHeight,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_fabBackgroundMiniHeight,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_fabBackgroundMiniHeight,
        ButtonType.iconButton to R.attr.ids_button_icon_BackgroundNormalHeight,
        ButtonType.iconControlButton to R.attr.ids_button_icon_BackgroundNormalHeight
    )
    /**
     * For regular types this is a minimum: getBackgroundWidthForTypeAndSize keeps the larger of it
     * and the width measured for the text.
     */
    private val buttonNormalWidths = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.primaryButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.tertiaryButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.specialUseButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_fabBackgroundNormalWidth,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_fabBackgroundNormalWidth,
        ButtonType.iconButton to R.attr.ids_button_icon_BackgroundNormalWidth,
        ButtonType.iconControlButton to R.attr.ids_button_icon_BackgroundNormalWidth
    )
    private val buttonMiniWidths = mapOf<IDSButtonInterface.ButtonType, Int>(
        ButtonType.persistentButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.primaryButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.secondaryButtonSolid to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.secondaryButtonGhost to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.secondaryButtonBranded to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.tertiaryButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.specialUseButton to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.destructiveButtonSolid to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.destructiveButtonTransparent to R.attr.ids_button_backgroundMinimumWidth,
        ButtonType.primaryFloatingActionButton to R.attr.ids_button_fabBackgroundMiniWidth,
        ButtonType.secondaryFloatingActionButton to R.attr.ids_button_fabBackgroundMiniWidth,
        ButtonType.iconButton to R.attr.ids_button_icon_BackgroundNormalWidth,
        ButtonType.iconControlButton to R.attr.ids_button_icon_BackgroundNormalWidth
    )

    // </editor-fold>
    // <editor-fold desc="Private Properties" defaultstate="collapsed">

    private var mIconUri: Uri? = null
    /**
     * Loaded icon shared by both layout paths; reset to null before each regular-button load so a
     * failed load leaves no stale icon.
     */
    private var mIconDrawable: Drawable? = null
    /**
     * Created anew each time processing starts on a regular button; lateinit because types that
     * never process never assign it.
     */
    private lateinit var mProcessingDrawable: LoadingIndicatorShortDrawable
    /**
     * Last color written to the overlay by the animator update listener, used as the starting
     * point of the next overlay animation.
     */
    private var mOverlayAnimationColor = 0
    /**
     * The overlay layer of the current background; reassigned every time layers are rebuilt, so
     * the animator always paints the drawable actually on screen.
     */
    private lateinit var mOverlay: Drawable
    private var mTargetColor = 0
    /**
     * Built with two zero colors so isRunning and cancel can be called safely before any real
     * overlay animation; as a property initializer above the init block it is ready before init
     * runs.
     */
    private var mOverlayColorAnimator = overlayColorAnimator(0, 0)
    /**
     * Drawable id used by iconControlButton when no Uri is set; defaults to the Close control
     * icon.
     */
    private var mControlIcon: Int = ControlIcon.Close.iconDrawableId
    /**
     * Holds the drawable most recently loaded for the regular layers, returned directly when it
     * has no constant state to copy from.
     */
    private lateinit var mLayerDrawableBlank: LayerDrawable

    // </editor-fold>
    // <editor-fold desc="Initializers" defaultstate="collapsed">

    init {
        // Kotlin runs initializers in declaration order, so every table and field above is set
        // before this point; defaults are applied first so later steps always find a type, size,
        // padding and layers.
        initFixedAttributes()
        // Reads size and type from XML; assigning type reruns commonInit with the XML values, then
        // android:enabled is applied.
        initAttributes(attrs)
        // One more full rebuild so fonts, colors and layers reflect the final size, type and
        // enabled state together.
        commonInit()
        if (isInEditMode) {
            // Layout previews skip runtime theming, so a fixed black keeps the label readable
            // there.
            setTextColor(Color.BLACK)
        }
    }

    // </editor-fold>
    // <editor-fold desc="Overidden Methods" defaultstate="collapsed">

    @ColorInt
    fun getOpacityColorMaskFromPercent(opacityPercent: Int): Int {
        // Maps a 0..100 percentage onto the 0..255 alpha byte with 256 as the scale and clamps at
        // 255, then fills the lower 24 bits with ones so ANDing keeps a color's RGB: 50 gives 128,
        // mask 0x80FFFFFF; 100 gives 256, clamped to 0xFFFFFFFF; 0 gives 0x00FFFFFF.
        val opacity = (opacityPercent * 256f / 100).roundToInt()
        return Math.min(opacity, 255) shl 24 or 0xFFFFFF
    }

    private fun getDisabledOverlayOpacity(): Float {
        // FAB and icon types start with the enabled opacity and keep it, so disabling them does
        // not fade the view.
        var disabledOverlayOpacity = getEnabledOverlayOpacity()
        if (!isFABorIconType) {
            // Themed values are percentages, so dividing by 100f turns them into a 0..1 view
            // alpha, e.g. 40 becomes 0.4.
            disabledOverlayOpacity = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_groupDisabledOpacity) / 100f
        }
        return disabledOverlayOpacity
    }

    private fun getEnabledOverlayOpacity() = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_groupNormalOpacity) / 100f
    private fun getProcessingBackgroundOpacity(): Int {
        // Transparent-background types keep 0, which makes a fully transparent mask; others read
        // the themed processing background opacity.
        var processingBackgroundOpacity = 0

        if (!isTransparentBackgroundType) {
            processingBackgroundOpacity = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_button_backgroundProcessingOpacity)
        }

        return processingBackgroundOpacity
    }

    @ColorInt
    private fun activeTint(): Int {
        val overlayActiveOpacity: Int = IDSBaseDesignData.getThemedInteger(context, activeOverlayOpacities.getValue(type))
        val tintColor: Int = IDSBaseDesignData.getThemedColor(context, overlayNormalColors.getValue(type))
        // ANDing the opacity mask with the overlay color replaces the alpha of an opaque overlay
        // color: opacity 20 gives 51 (0x33), so an opaque overlay color becomes that color at
        // alpha 0x33.
        return getOpacityColorMaskFromPercent(overlayActiveOpacity) and tintColor
    }

    @ColorInt
    private fun normalTint(): Int {
        // Same masking as activeTint, but with the normal opacity; this is the tint for idle,
        // disabled and processing states.
        val overlayNormalOpacity: Int = IDSBaseDesignData.getThemedInteger(context, normalOverlayOpacities.getValue(type))
        val tintColor: Int = IDSBaseDesignData.getThemedColor(context, overlayNormalColors.getValue(type))
        return getOpacityColorMaskFromPercent(overlayNormalOpacity) and tintColor
    }

    @ColorInt
    private fun pressedTint(): Int {
        // Pressed and selected states share this tint, as chosen in animateEnabledColor.
        val overlayPressedOpacity: Int = IDSBaseDesignData.getThemedInteger(context, pressedOverlayOpacities.getValue(type))
        val tintColor: Int = IDSBaseDesignData.getThemedColor(context, overlayNormalColors.getValue(type))
        return getOpacityColorMaskFromPercent(overlayPressedOpacity) and tintColor
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling a regular button lowers the whole view's alpha to the themed disabled opacity;
        // FAB and icon types keep the enabled opacity.
        alpha = if (enabled) getEnabledOverlayOpacity() else getDisabledOverlayOpacity()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Hidden views skip the overlay animation entirely; the next state change once shown picks
        // the right tint again.
        if (!isShown) {
            return
        }
        if (isEnabled) {
            // Enabled and disabled take separate paths because disabling also lowers alpha, while
            // enabling resets it to 1.
            animateEnabledColor()
        } else {
            animateDisabledColor()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass pass runs first so lineCount and measuredWidth reflect the text before
        // the themed minimums are applied over them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setButtonMeasuredDimension(widthMeasureSpec, heightMeasureSpec, getBackgroundWidthForTypeAndSize(), backgroundHeightForTypeAndSize)
    }

    fun setControlIcon(control: ControlIcon) {
        // Only stores the drawable id; the new icon appears on the next icon rebuild, for example
        // when type, iconUri or processing is set.
        this.mControlIcon = control.iconDrawableId
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the dot animations when the view leaves the window so they do not keep running for
        // a detached view.
        if (processing) {
            mProcessingDrawable.stopAnimations()
        }
    }

    // </editor-fold>
    // <editor-fold desc="Icon Methods">
    private fun commonInit() {
        // FAB and icon types have no label, so only text buttons get fonts and text colors; every
        // type then gets its colors and layers rebuilt.
        if (isFABorIconType) {
            setupFABTypeIcon()
        } else {
            initFontDesignData()
            setupTextColors()
        }
        setupButtonColors()
    }

    private fun ensureIconUri() {
        // Both loaders return whether the icon was set, and both end by rebuilding colors and
        // layers.
        val isSuccess = if (isFABorIconType) {
            setupFABTypeIcon()
        } else {
            setupRegularButtonIcon()
        }

        if (!isSuccess) {
            // Clearing the Uri after a failure means later rebuilds use the no-icon or
            // default-icon path instead of retrying the same Uri.
            mIconUri = null
        }
    }

    private fun initIconColor(iconColor: Int) {
        // DrawableCompat.setTint tints the drawable in place, so the shared mIconDrawable keeps
        // this color wherever it is later placed.
        mIconDrawable?.let { DrawableCompat.setTint(it, iconColor) }
    }

    private fun setupRegularButtonIcon(): Boolean {
        // Cleared first so a processing button, or a load that throws, ends up with no icon
        // instead of a stale one.
        mIconDrawable = null
        var success = false
        // Padding is zero unless an icon loads, so a text-only label is not shifted by leftover
        // icon spacing.
        compoundDrawablePadding = 0
        try {
            trySettingRegularButtonIcon()
            success = true
        } catch (ex: FileNotFoundException) {
            // Only FileNotFoundException is caught here; the method then returns false and
            // ensureIconUri clears the Uri.
            ex.printStackTrace()
        }
        return success
    }

    @Throws(FileNotFoundException::class)
    private fun trySettingRegularButtonIcon() {
        // The icon is skipped while processing, so the processing layer is not drawn alongside an
        // icon.
        if (mIconUri != null && !processing) {
            setRegularButtonIconDrawable()
            setRegularButtonIconPadding()
        }
        // Runs even without an icon so gravity, padding and compound drawables are reset to the
        // no-icon layout.
        setupButtonIcon(getTextWidth())
        // Colors and layers are rebuilt after the icon is placed so the tint reaches the new
        // drawable.
        setupButtonColors()
    }

    private fun setRegularButtonIconPadding() {
        // Spacing between icon and label; read as compoundDrawablePadding when centering the
        // icon-and-text group.
        compoundDrawablePadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_iconNormalSpacing)
    }

    @Throws(FileNotFoundException::class)
    private fun setRegularButtonIconDrawable() {
        // use closes the stream after decoding; the Uri string is passed only as the drawable's
        // source name.
        mIconDrawable = context.contentResolver.openInputStream(mIconUri!!).use { Drawable.createFromStream(it, mIconUri.toString()) }
        // The smaller of the themed icon height and width is used for both sides so the icon stays
        // square: height 24 and width 20 give 20 by 20.
        val iconSize = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_iconNormalHeight).coerceAtMost(IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_iconNormalWidth))
        mIconDrawable?.setBounds(0, 0, iconSize, iconSize)
    }

    private fun getTextWidth(): Float {
        // Measures the text as shown, after any transformation method such as all caps, so the
        // centering math matches the visible label.
        val transformedText: String = (if (transformationMethod != null) transformationMethod.getTransformation(text, this) else text).toString()
        // One extra pixel is added to the measured width.
        return paint.measureText(transformedText) + 1
    }

    private fun setupButtonIcon(textWidth: Float) {
        val isIconLeftOfText = iconPosition == IDSButtonInterface.IconPosition.left
        val drawablePadding = compoundDrawablePadding
        // The branch decides whether the label is laid out as an icon-and-text group or as plain
        // centered text.
        if (mIconDrawable != null) {
            setupButtonWithDrawable(drawablePadding, textWidth, isIconLeftOfText)
        } else {
            setupButtonNoDrawable()
        }
    }

    private fun setupButtonWithDrawable(drawablePadding: Int, textWidth: Float, isIconLeftOfText: Boolean) {
        // Bounds start at 0, so right equals the icon width set when the drawable was loaded.
        val iconWidth = mIconDrawable?.bounds?.right ?: 0
        setupIconLeftOrRightOfText(isIconLeftOfText)
        // Half the space left after text, icon and spacing becomes the leading padding that
        // centers the group: width 300, text 120, icon 20, spacing 8 give (300 - 148) / 2 = 76.
        val iconTranslateAmount = (width - (textWidth + iconWidth + drawablePadding)) / 2
        // Only single-line labels are padded this way; wrapped text keeps the padding it already
        // has.
        if (lineCount == 1) {
            setPaddingBetweenIconAndTextUnwrapped(isIconLeftOfText, iconTranslateAmount.toInt())
        }
    }

    private fun setPaddingBetweenIconAndTextUnwrapped(isIconLeftOfText: Boolean, padding: Int) {
        if (isIconLeftOfText) {
            // With start gravity only the left padding is needed to push the group to the center.
            setPadding(padding, paddingTop, paddingRight, paddingBottom)
        } else {
            // With center gravity equal padding on both sides narrows the content area around the
            // text and trailing icon.
            setPadding(padding, paddingTop, padding, paddingBottom)
        }
    }

    private fun setupIconLeftOrRightOfText(isIconLeftOfText: Boolean) {
        if (isIconLeftOfText) {
            // Start gravity lets the computed left padding do the centering of the icon-and-text
            // group.
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setCompoundDrawables(mIconDrawable, null, null, null)
        } else {
            gravity = Gravity.CENTER
            setCompoundDrawables(null, null, mIconDrawable, null)
        }
    }

    private fun setupButtonNoDrawable() {
        // Restores the themed insets that the icon centering may have overwritten.
        setButtonPadding()
        gravity = Gravity.CENTER
        setCompoundDrawables(null, null, null, null)
    }

    private fun setupFABTypeIcon(): Boolean {
        // FAB and icon types draw their icon as a background layer, so compound drawables and
        // their padding are cleared.
        compoundDrawablePadding = 0
        setCompoundDrawables(null, null, null, null)
        return trySettingFabIconDrawable()
    }

    private fun trySettingFabIconDrawable(): Boolean {
        var success: Boolean
        try {
            setFabIconDrawable()

            success = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            success = false
        }
        return success
    }

    @Throws(Exception::class)
    private fun setFabIconDrawable() {
        // A control button without a Uri always shows the control icon, taking precedence over any
        // icon loaded before.
        if (type == IDSButtonInterface.ButtonType.iconControlButton && mIconUri == null) {
            mIconDrawable = ContextCompat.getDrawable(context, mControlIcon)
        } else if (mIconUri != null) {
            setFabIconDrawableFromUri()
        } else if (mIconDrawable == null) {
            val addBitmap = BitmapFactory.decodeResource(resources, R.drawable.ids_add)
            mIconDrawable = scaleIcon(addBitmap)
        }
    }

    @Throws(Exception::class)
    private fun setFabIconDrawableFromUri() {
        // A null stream from the resolver skips loading without an exception, so this still counts
        // as success.
        context.contentResolver.openInputStream(mIconUri!!)?.let {
            getFabIconDrawable(it)
            // Colors and layers are rebuilt here as well so the new bitmap is tinted and placed
            // into the FAB layers.
            setupButtonColors()
        }
    }

    @Throws(Exception::class)
    private fun getFabIconDrawable(inputStream: InputStream) {
        // decodeStream returns null for data it cannot decode; passing that to scaleIcon's
        // non-null parameter throws, which trySettingFabIconDrawable catches as failure.
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        mIconDrawable = scaleIcon(bitmap)
    }

    private fun scaleIcon(source: Bitmap): Drawable {
        // Clearing the density keeps the bitmap from being rescaled again for screen density, so
        // the createScaledBitmap size below is the drawn size.
        source.density = Bitmap.DENSITY_NONE

        val iconHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_iconNormalHeight)
        val iconWidth = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_iconNormalWidth)
        // The smaller themed dimension sets both sides, so non-square sources are stretched to a
        // square.
        val iconSize = iconWidth.coerceAtMost(iconHeight)

        val bitmapResized = Bitmap.createScaledBitmap(source, iconSize, iconSize, true)
        return BitmapDrawable(resources, bitmapResized)
    }

    // </editor-fold>
    // <editor-fold desc="Init Troubleshooting Methods">
    private fun initFixedAttributes() {
        // Runs before XML attributes are read, so at this point the defaults primaryButton and
        // Standard are in effect.
        commonInit()
        setButtonPadding()
    }

    private fun initFontDesignData() {
        // The typeface and text size are set before line spacing, because the spacing is computed
        // from the paint's font metrics at the final size.
        setFontTypeface()
        setFontTextSize()
        setFontLineSpacing()
    }

    private fun setFontLineSpacing() {
        val lineHeight =
            if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_TextDefaultLineHeight)
            else IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_TextMiniLineHeight)

        val textPaint: TextPaint = paint
        val oneLineHeight: Float = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top
        // Extra spacing is the themed line height minus the font's natural line height: a target
        // of 24 with top-to-bottom metrics of 19 adds 5 pixels per line.
        setLineSpacing(lineHeight - oneLineHeight, 1f)
    }

    private fun setFontTextSize() {
        val textSize =
            if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_TextDefaultFontSize)
            else IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_TextMiniFontSize)

        // The themed size is a pixel dimension; the value from Utility.getDPFromPixels is passed
        // to setTextSize, whose unit is scaled pixels.
        setTextSize(Utility.getDPFromPixels(textSize.toFloat()).toFloat())
    }

    private fun setFontTypeface() {
        val fontName: String = IDSBaseDesignData.getThemedString(context, R.attr.ids_button_TextDefaultFont)
        val fontStyle: String = IDSBaseDesignData.getThemedString(context, R.attr.ids_button_TextDefaultFontStyle)
        val fontWeight = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_button_TextDefaultFontWeight)
        // Font name, style and weight are combined by IDSBaseDesignData into one Typeface.
        val typeface = IDSBaseDesignData.getThemedTypeface(context, fontName, fontStyle, fontWeight)
        setTypeface(typeface)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val attrsArray = context.theme.obtainStyledAttributes(attrs, R.styleable.IDSButton, 0, 0)
        // Size, padding, type and colors come first; enabled state is applied last so its alpha is
        // not overwritten by the rebuild that follows setting the type.
        setupSizeAndTypeAttributes(attrsArray)
        setEnabledFromXml(attrs)
    }

    private fun setEnabledFromXml(attrs: AttributeSet?) {
        val enabledAttr = intArrayOf(android.R.attr.enabled)
        // android:enabled is read on its own because the IDSButton styleable covers only size and
        // type.
        val attrsArray = context.theme.obtainStyledAttributes(attrs, enabledAttr, 0, 0)
        // Defaults to enabled when the attribute is absent.
        val isEnabled: Boolean = attrsArray.getBoolean(0, true)
        attrsArray.recycle()
        // Assigning through the property runs the setEnabled override, which sets alpha for the
        // state.
        this.isEnabled = isEnabled
    }

    private fun setupSizeAndTypeAttributes(typedArray: TypedArray) {
        // Size is set before padding and type so the type setter's rebuild uses the size from XML.
        setButtonXmlSize(typedArray)
        setButtonPadding()
        setButtonXmlType(typedArray)
        setupButtonColors()
    }

    private fun setButtonXmlSize(typedArray: TypedArray) {
        var index = typedArray.getInt(R.styleable.IDSButton_size, 0)
        // The XML integer is used as an ordinal, so it selects by enum declaration order; 0 when
        // absent picks the first constant, and an index past the end throws.
        size = IDSButtonInterface.ButtonSize.values()[index]
    }

    private fun setButtonXmlType(typedArray: TypedArray) {
        var index = typedArray.getInt(R.styleable.IDSButton_type, 0)
        // Assigning type here triggers the type setter's full commonInit rebuild.
        type = IDSButtonInterface.ButtonType.values()[index]
    }

    // </editor-fold>
    // <editor-fold desc="Color Setters">
    private fun setupTextColors() {
        val transparentColor = ContextCompat.getColor(context, android.R.color.transparent)
        val textColor = IDSBaseDesignData.getThemedColor(context, labelTextDefaultColors.getValue(type))
        // While processing the label is made transparent so only the processing indicator shows,
        // and the button keeps its size.
        val color = if (!processing) textColor else transparentColor
        setTextColor(color)
    }

    private fun animateDisabledColor() {
        // FAB and icon buttons keep their alpha and overlay when disabled;
        // getDisabledOverlayOpacity returns the enabled opacity for them.
        if (!isFABorIconType) {
            alpha = getDisabledOverlayOpacity()
            // The overlay returns to the normal tint, so a pressed or active tint does not remain
            // on a disabled button.
            animateOverlayColor(normalTint())
        }
    }

    private fun animateEnabledColor() {
        // Enabled buttons always draw at full alpha, undoing any disabled fade.
        alpha = 1f
        // Processing ignores press, selection and activation and keeps the normal overlay.
        if (processing) {
            animateOverlayColor(normalTint())
        } else {
            when {
                // Checked in order, so pressed or selected wins over activated, and activated wins
                // over idle.
                isPressed || isSelected -> {
                    animateOverlayColor(pressedTint())
                }
                isActivated -> {
                    animateOverlayColor(activeTint())
                }
                else -> {
                    animateOverlayColor(normalTint())
                }
            }
        }
    }

    private fun setupButtonColors() {
        // Icon colors are set before layers because the layer builders tint the icon with
        // iconColor.
        setupColors()
        setupLayers()
    }

    private fun setupLayers() {
        if (isFABorIconType) {
            setupFabOrIconButtonLayers()
        } else {
            // Regular buttons refresh the label color here too, so entering or leaving processing
            // hides or shows the text.
            setupTextColors()
            setupRegularButtonLayers()
        }
    }

    private fun setupColors() {
        setProcessingIndicatorAndIconColors()
    }

    private fun getBackgroundColor(): Int {
        // Transparent types get color 0 and opacity 0, so they draw no background fill.
        val backgroundNormalColor = if (isTransparentBackgroundType) 0 else IDSBaseDesignData.getThemedColor(context, backgroundNormalColors.getValue(type))
        val backgroundNormalOpacity = if (isTransparentBackgroundType) 0 else IDSBaseDesignData.getThemedInteger(context, R.attr.ids_button_backgroundNormalOpacity)
        // Only opacities from 0 to 100 are applied: opaque color with opacity 100 stays opaque,
        // and out-of-range values leave the themed color unmasked.
        return if (backgroundNormalOpacity in 0..100) backgroundNormalColor and getOpacityColorMaskFromPercent(backgroundNormalOpacity) else backgroundNormalColor
    }

    private fun setProcessingIndicatorAndIconColors() {
        // Goes through the iconColor setter, so the current icon is tinted at once.
        iconColor = IDSBaseDesignData.getThemedColor(context, iconNormalColors.getValue(type))
    }

    private val isTransparentBackgroundType: Boolean
        get() {
            // These six types have no solid fill; the same check sets the processing background
            // opacity to zero.
            return type == IDSButtonInterface.ButtonType.secondaryButtonGhost || type == IDSButtonInterface.ButtonType.secondaryButtonBranded || type == IDSButtonInterface.ButtonType.tertiaryButton || type == IDSButtonInterface.ButtonType.destructiveButtonTransparent || type == IDSButtonInterface.ButtonType.iconButton || type == IDSButtonInterface.ButtonType.iconControlButton
        }

    // </editor-fold>
    // <editor-fold desc="Layer Setters">
    private fun setupRegularButtonLayers() {
        // Each call builds a new mutated LayerDrawable, so changes here never touch other buttons
        // that use the same resource.
        val layerDrawable = regularButtonLayers
        // The overlay is taken by layer position, so index 1 of the button layer list must stay
        // the overlay that the animator recolors.
        mOverlay = layerDrawable.getDrawable(1)
        setupButtonFunctionality(layerDrawable)
        // Regular buttons draw flat; elevation is cleared in case the view was a FAB before a type
        // change.
        elevation = 0f
    }

    private fun setupButtonFunctionality(layerDrawable: LayerDrawable) {
        setupButtonIconAndBorderAndBackground(layerDrawable)
        if (processing) {
            // The processing layer is swapped in before the drawable becomes the background, so
            // the first frame already has the indicator.
            setupProcessingMode(layerDrawable)
        }
        background = layerDrawable
    }

    private fun setupButtonIconAndBorderAndBackground(layerDrawable: LayerDrawable) {
        // The processing opacity is turned into an alpha mask here and only applied by
        // setupRegularButtonBackground when processing.
        setupRegularButtonBackground(getOpacityColorMaskFromPercent(getProcessingBackgroundOpacity()), layerDrawable)
        if (isBorderType()) {
            // Only ghost and branded secondary types get a stroke; other types keep the resource's
            // own border layer.
            setupSecondaryGhostBorder(layerDrawable)
        }
        initIconColor(iconColor)
        // Alpha is recomputed because rebuilding layers may follow a change in enabled state.
        alpha = if (isEnabled) getEnabledOverlayOpacity() else getDisabledOverlayOpacity()
    }

    private fun isBorderType(): Boolean {
        return type == IDSButtonInterface.ButtonType.secondaryButtonGhost || type == IDSButtonInterface.ButtonType.secondaryButtonBranded
    }

    private fun setupRegularButtonBackground(processingBackgroundOpacity: Int, layerDrawable: LayerDrawable) {
        val backgroundDrawable = DrawableCompat.wrap(layerDrawable.getDrawable(0))
        // While processing, ANDing with the mask replaces the alpha: opacity 40 gives 102, mask
        // 0x66FFFFFF, so an opaque background becomes alpha 0x66.
        val backgroundColor = if (processing) processingBackgroundOpacity and getBackgroundColor() else getBackgroundColor()
        // SRC tint mode replaces the layer's own colors with the tint instead of blending them.
        DrawableCompat.setTintMode(backgroundDrawable, PorterDuff.Mode.SRC)
        DrawableCompat.setTint(backgroundDrawable.mutate(), backgroundColor)
        backgroundDrawable.alpha = 0
    }

    private fun setupSecondaryGhostBorder(layerDrawable: LayerDrawable) {
        // Processing borders reuse the themed disabled opacity to fade the stroke.
        val opacity = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_groupDisabledOpacity)
        val opacityColorMask = getOpacityColorMaskFromPercent(opacity)
        (ContextCompat.getDrawable(context, R.drawable.ids_button_border)?.mutate() as GradientDrawable?)?.let { drawableCorrectColor ->
            val buttonStrokeColor = if (type == IDSButtonInterface.ButtonType.secondaryButtonGhost) IDSBaseDesignData.getThemedColor(context, R.attr.ids_button_secondaryGhost_borderNormalColor) else IDSBaseDesignData.getThemedColor(context, R.attr.ids_button_secondaryBranded_borderNormalColor)
            // Outside processing the stroke uses the themed color unchanged.
            val strokeColor = if (processing) buttonStrokeColor and opacityColorMask else buttonStrokeColor
            val buttonNormalStroke = IDSBaseDesignData.getThemedDimension(context, borderNormalStrokes.getValue(type))
            // The radius matches the other layers so the stroke follows the button's corners.
            drawableCorrectColor.cornerRadius = IDSBaseDesignData.getThemedDimension(context, getBackgroundNormalRadius()).toFloat()
            drawableCorrectColor.setStroke(buttonNormalStroke, strokeColor)
            // Replaces the layer by id, so the mutated copy is drawn and the resource drawable
            // stays unchanged.
            layerDrawable.setDrawableByLayerId(R.id.button_border, drawableCorrectColor)
        }
    }

    private fun setupProcessingMode(layerDrawable: LayerDrawable) {
        // Clicks are blocked while processing; the processing setter restores clickability when it
        // ends.
        isClickable = !processing
        if (processing) {
            startProcessing(layerDrawable)
        } else {
            mProcessingDrawable.stopAnimations()
        }
    }

    private fun startProcessing(layerDrawable: LayerDrawable) {
        // A new indicator is built each time so it picks up the current type's colors and measured
        // height.
        mProcessingDrawable = LoadingIndicatorShortDrawable(this)
        setProcessingDesignData()
        layerDrawable.setDrawableByLayerId(R.id.button_processing, mProcessingDrawable)
        // Animation starts after a short post, after the background holding the indicator has been
        // assigned.
        startProcessingAnimationDelayed()
    }

    private fun setProcessingDesignData() {
        setProcessingDotSizes()
        setProcessingSideDimensions()
        setProcessingDrawableDurations()
        setProcessingColors()
    }

    private fun setProcessingColors() {
        mProcessingDrawable.color = IDSBaseDesignData.getThemedColor(context, processingIndicatorColors.getValue(type))
        // Both indicator colors are the same themed value, so the dots are drawn in a single
        // color.
        mProcessingDrawable.secondaryColor = mProcessingDrawable.color
    }

    private fun setProcessingDotSizes() {
        // Each themed dot dimension is halved with integer division before being passed to
        // setDotSizes: 9 becomes 4.
        val mMinimumCenterRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotMinimumCenterRadius) / 2
        val mLargeCenterRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotLargeCenterRadius) / 2
        val mMinimumEdgeRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotMinimumEdgeRadius) / 2
        val mLargeEdgeRadius = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_loading_dotLargeEdgeRadius) / 2
        mProcessingDrawable.setDotSizes(mMinimumCenterRadius, mLargeCenterRadius, mMinimumEdgeRadius, mLargeEdgeRadius)
    }

    private fun setProcessingSideDimensions() {
        // The indicator takes half the measured height, e.g. 48 gives 24; before the first measure
        // measuredHeight is 0.
        val mDiameter = measuredHeight / 2
        mProcessingDrawable.setDiameter(mDiameter)
    }

    private fun setProcessingDrawableDurations() {
        // Themed durations are multiplied by 1000 and rounded to whole milliseconds, so 0.6
        // becomes 600.
        val mExpandDuration = IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationExpandDuration) * 1000
        val mRotateDuration = IDSBaseDesignData.getThemedFloat(context, R.attr.ids_loading_animationRotateDuration) * 1000
        mProcessingDrawable.setAnimationMillis(mExpandDuration.roundToInt(), mRotateDuration.roundToInt())
    }

    private fun startProcessingAnimationDelayed() {
        // The delay is 100 milliseconds.
        postDelayed(Runnable { mProcessingDrawable.startAnimations() }, 100)
    }

    @get:SuppressLint("RestrictedApi")
    private val regularButtonLayers: LayerDrawable
        get() {
            // Layer lookups below use ids, so the layer order in the resource only matters for the
            // index-1 overlay read by setupRegularButtonLayers.
            val rootLayerDrawable = ContextCompat.getDrawable(context, R.drawable.ids_button) as LayerDrawable
            mLayerDrawableBlank = rootLayerDrawable

            // Persistent buttons use their own radius attribute; every other type shares one, as
            // chosen by getBackgroundNormalRadius.
            val cornerRadius = IDSBaseDesignData.getThemedDimension(context, getBackgroundNormalRadius()).toFloat()

            // Each lookup casts to GradientDrawable, so a layer of another drawable type throws
            // ClassCastException here.
            val layerBackground = rootLayerDrawable.findDrawableByLayerId(R.id.button_background) as GradientDrawable
            layerBackground.cornerRadius = cornerRadius

            val layerOverlay = rootLayerDrawable.findDrawableByLayerId(R.id.button_overlay) as GradientDrawable
            layerOverlay.cornerRadius = cornerRadius

            val layerBorder = rootLayerDrawable.findDrawableByLayerId(R.id.button_border) as GradientDrawable
            layerBorder.cornerRadius = cornerRadius

            val layerProcessing = rootLayerDrawable.findDrawableByLayerId(R.id.button_processing) as GradientDrawable
            layerProcessing.cornerRadius = cornerRadius

            // Without a constant state the blank drawable itself is used
            return rootLayerDrawable.constantState?.let { it.newDrawable().mutate() as LayerDrawable } ?: mLayerDrawableBlank
        }

    private fun setupFabOrIconButtonLayers() {
        (ContextCompat.getDrawable(context, R.drawable.ids_fab) as LayerDrawable?)?.let {
            mOverlay = it.findDrawableByLayerId(R.id.button_overlay)
            setFabOrIconDesignData(it)
            // FAB and icon types have no processing state, and clearing the state list animator
            // removes the framework's press elevation animation.
            turnOffAnimations()
        }
    }

    private fun setFabOrIconDesignData(layerDrawable: LayerDrawable) {
        // The background is tinted first, then the icon layer is placed, and only then is the
        // drawable made the view's background.
        setFabOrIconBackgroundColor(layerDrawable)
        setFabIconDrawable(layerDrawable)
        background = layerDrawable
        setElevation()
        // The icon is tinted again after placement so the tint applies to the drawable now in the
        // layer.
        initIconColor(iconColor)
    }

    private fun turnOffAnimations() {
        isProcessing = false
        stateListAnimator = null
    }

    private fun setFabOrIconBackgroundColor(layerDrawable: LayerDrawable) {
        val backgroundDrawable = DrawableCompat.wrap(layerDrawable.findDrawableByLayerId(R.id.button_background))
        DrawableCompat.setTint(backgroundDrawable.mutate(), getBackgroundColor())
        // FAB and icon backgrounds are drawn at full layer alpha; the color's own alpha still
        // comes from getBackgroundColor.
        backgroundDrawable.alpha = 255
    }

    private fun setFabIconDrawable(layerDrawable: LayerDrawable) {
        // The icon goes into the processing layer's slot, so nothing is placed when the FAB
        // resource has no such layer or no icon is loaded.
        if (layerDrawable.findDrawableByLayerId(R.id.button_processing) != null) {
            if (mIconDrawable != null) {
                setFabIconLayerDrawable(layerDrawable)
            }
        }
    }

    private fun setFabIconLayerDrawable(layerDrawable: LayerDrawable) {
        // Standard and mini FABs have separate icon dimensions, unlike the square size from
        // scaleIcon used for the bitmap.
        val iconHeight = if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_fabIconNormalHeight) else IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_fabIconMiniHeight)
        val iconWidth = if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_fabIconNormalWidth) else IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_fabIconMiniWidth)
        mIconDrawable?.setBounds(0, 0, iconWidth, iconHeight)
        // The same inset on all sides centers the icon vertically: background 56 and icon 24 give
        // an inset of 16.
        val insetDrawable = InsetDrawable(mIconDrawable, (backgroundHeightForTypeAndSize - iconHeight) / 2)
        layerDrawable.setDrawableByLayerId(R.id.button_processing, insetDrawable)
    }

    private fun setElevation() {
        if (isFABType) {
            // Only FAB types get the themed shadow elevation; icon types leave elevation
            // unchanged.
            elevation = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_button_shadowNormalElevation).toFloat()
        }
    }

    // </editor-fold>
    // <editor-fold desc="Size Setters">
    private fun setButtonMeasuredDimension(widthMeasureSpec: Int, heightMeasureSpec: Int, backgroundWidth: Int, backgroundHeight: Int) {
        if (isFABorIconType) {
            // FAB and icon types are measured as a square of the themed height, regardless of the
            // specs passed in.
            setMeasuredDimension(backgroundHeight, backgroundHeight)
        } else {
            // resolveSize honors an exact parent size, caps by an at-most size and otherwise uses
            // the themed value.
            val resolvedWidth = resolveSize(backgroundWidth, widthMeasureSpec)
            val resolvedHeight = resolveSize(backgroundHeight, heightMeasureSpec)
            // The resolved height is then adjusted for the number of text lines.
            val heightWithLineCount = getHeightRegularButtons(heightMeasureSpec, resolvedHeight)
            setMeasuredDimension(resolvedWidth, heightWithLineCount)
        }
    }

    private fun getHeightRegularButtons(heightMeasureSpec: Int, resolvedHeight: Int): Int {
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        return getResolvedHeight(resolvedHeight, lineCount, specMode)
    }

    private fun getResolvedHeight(resolvedHeight: Int, lineCount: Int, specMode: Int): Int {
        // Exact or at-most specs only fall back to the line-count height when the resolved height
        // already fits one background height.
        return if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // A constrained height below the background height triggers single-line truncation in
            // getHeightSpecified.
            if (resolvedHeight < backgroundHeightForTypeAndSize) getHeightSpecified(resolvedHeight)
            else getHeightUnspecified(lineCount)
        } else {
            getHeightUnspecified(lineCount)
        }
    }

    private fun getHeightSpecified(height: Int): Int {
        var height = height
        // Height is raised to the background height and the label is forced to one line with an
        // ellipsis so the text fits.
        if (height < backgroundHeightForTypeAndSize) {
            height = backgroundHeightForTypeAndSize
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
        }
        return height
    }

    private fun getHeightUnspecified(lineCount: Int): Int {
        // Each line gets a full background height plus vertical padding: 2 lines of 48 with 12 top
        // and 12 bottom give 120.
        return lineCount * backgroundHeightForTypeAndSize + (paddingTop + paddingBottom)
    }

    private fun getBackgroundWidthForTypeAndSize(): Int {
        // Mini and standard use separate width tables; for regular types both map to the same
        // minimum width.
        var backgroundWidth = if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedDimension(context, buttonNormalWidths.getValue(type)) else IDSBaseDesignData.getThemedDimension(context, buttonMiniWidths.getValue(type))
        if (!isFABorIconType) {
            // Regular buttons grow with their text, so the measured text width wins when larger
            // than the themed minimum.
            backgroundWidth = measuredWidth.coerceAtLeast(backgroundWidth)
        }
        return backgroundWidth
    }

    private val backgroundHeightForTypeAndSize: Int
        get() {
            // Read on every call, so a change to size or type is seen at the next measure without
            // stored state.
            return if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedDimension(context, buttonNormalHeights.getValue(type)) else IDSBaseDesignData.getThemedDimension(context, buttonMiniHeights.getValue(type))
        }

    private val isFABorIconType: Boolean
        get() {
            // This check splits every setup and measure step between the layer-icon buttons and
            // the text buttons.
            return isFABType || isIconType
        }

    private val isFABType: Boolean
        get() {
            return type == IDSButtonInterface.ButtonType.primaryFloatingActionButton || type == IDSButtonInterface.ButtonType.secondaryFloatingActionButton
        }

    private val isIconType: Boolean
        get() {
            return type == IDSButtonInterface.ButtonType.iconButton || type == IDSButtonInterface.ButtonType.iconControlButton
        }

    // </editor-fold>
    // <editor-fold desc="Animators">
    private fun animateOverlayColor(pressedTintColor: Int) {
        // The animator's last emitted color is the starting point, so a new animation continues
        // from what is on screen.
        val startColor = mOverlayAnimationColor
        mTargetColor = pressedTintColor
        var actualStartColor = startColor
        // A running animation is cancelled before a new one replaces it, so only one animator
        // writes to the overlay at a time.
        if (mOverlayColorAnimator.isRunning) {
            actualStartColor = mTargetColor
            mOverlayColorAnimator.cancel()
        }
        mTargetColor = pressedTintColor
        // A new animator is built on every call rather than reusing the old one, since
        // ValueAnimator values are fixed at setup here.
        mOverlayColorAnimator = overlayColorAnimator(actualStartColor, pressedTintColor)
        mOverlayColorAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Cancelling at the end marks the animator as not running for the isRunning check
                // in the next call.
                mOverlayColorAnimator.cancel()
            }
        })
        // Each step of the animation goes through the update listener added in
        // overlayColorAnimator.
        mOverlayColorAnimator.start()
    }

    @SuppressLint("Recycle")
    private fun overlayColorAnimator(startColor: Int, pressedTintColor: Int): ValueAnimator {
        val colorAnimator = ValueAnimator()
        // ArgbEvaluator interpolates each channel including alpha, so the overlay fades as well as
        // shifting hue.
        colorAnimator.setIntValues(startColor, pressedTintColor)
        colorAnimator.setEvaluator(ArgbEvaluator())
        // The dimension resource is read as a float and multiplied by 1000, then rounded to a
        // whole number of milliseconds.
        colorAnimator.duration = (Utility.getFloatDimen(context, R.dimen.time_duration_0_2) * 1000f).roundToInt().toLong()
        addColorAnimatorListener(colorAnimator)
        return colorAnimator
    }

    private fun addColorAnimatorListener(colorAnimator: ValueAnimator) {
        // Each frame stores the color, so an interrupted animation can restart from it, then
        // paints the overlay layer.
        colorAnimator.addUpdateListener { animator ->
            mOverlayAnimationColor = animator.animatedValue as Int
            (mOverlay as GradientDrawable).setColor(ColorStateList(arrayOf(intArrayOf(0)),
                    intArrayOf(mOverlayAnimationColor)))
            // Redraw is requested each frame because recoloring the layer does not trigger a
            // redraw of the button by itself.
            invalidate()
        }
    }

    // </editor-fold>
    private fun setButtonPadding() {
        // The theme supplies the name of an insets constant as a string, resolved to integers by
        // IDSBaseDesignData.
        val insetsConstant =
            if (size == IDSButtonInterface.ButtonSize.Standard) IDSBaseDesignData.getThemedString(context, R.attr.ids_labelTextDefaultInsets)
            else IDSBaseDesignData.getThemedString(context, R.attr.ids_labelTextMiniInsets)

        val padding = IDSBaseDesignData.getThemedIntegerArray(insetsConstant)
        // The array is read as left, top, right, bottom; with fewer than four entries padding and
        // font padding are left as they were.
        if (padding.size >= 4) {
            val paddingLeft = padding[0]
            val paddingTop = padding[1]
            val paddingRight = padding[2]
            val paddingBottom = padding[3]
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

            val includeFontPadding: Boolean = IDSBaseDesignData.getThemedBoolean(context, R.attr.ids_includeFontPadding)
            // Applied together with the insets so the themed padding and the font's extra padding
            // are set together.
            setIncludeFontPadding(includeFontPadding)
        }
    }

    private fun getBackgroundNormalRadius(): Int {
        // Returns an attribute id, not a dimension; callers resolve it with getThemedDimension.
        val backgroundNormalRadius = when (type) {
            IDSButtonInterface.ButtonType.persistentButton -> R.attr.ids_button_persistent_backgroundNormalRadius
            else -> R.attr.ids_button_backgroundNormalRadius
        }

        return backgroundNormalRadius
    }

}
