/*
 * Applies colors and images from a configuration to views, falling back to a default
 * configuration. A configurable type picks one value from each config through mapTypeToValues.
 * configViews parses the primary value and swaps in the default when the parser rejects it for
 * that type's kind. It then applies the result as an image to ImageViews or as a background to any
 * view. The one parser instance carries the parsed value from the parse step to the apply step.
 */
package com.intuit.mobilelib.imagecapture.config

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.VisibleForTesting

import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

/**
 * config overrides defaultConfig type by type; context is handed to the parser.
 */
class UIConfigWrapper(val context: Context, val config: ImageCaptureConfig, val defaultConfig: ImageCaptureConfig) {

    private val valueParser: UIConfigValueParser = UIConfigValueParser(context)

    fun configView(view: View, type: ConfigurableType) {
        configViews(listOf(view), type)
    }

    fun configViews(list: List<View>, type: ConfigurableType) {
        // An empty list returns before any lookup or parsing happens.
        if(list.isEmpty()) return

        val (stringValue, defaultStringValue) = mapTypeToValues(type, config, defaultConfig)
        // The checks and configure calls below take no value, so they act on whatever was last
        // passed to parse.
        valueParser.parse(stringValue)

        // Image types accept only a drawable; otherwise the default is parsed and later applied
        // without a check of its own.
        if(type.isImage()){
            if( !valueParser.isDrawable()){
                valueParser.parse(defaultStringValue)
            }
        }
        else if (!valueParser.isColor() && !valueParser.isDrawable()){
            valueParser.parse(defaultStringValue)
        }

        // The same parsed value goes to every view in the list; for image types, views that are
        // not ImageView are skipped silently.
        list.forEach {
            if(type.isImage()){
                if( it is ImageView){
                    valueParser.configViewImage(it)
                }
            }
            else{
                valueParser.configViewBackground(it)
            }
        }
    }

    /**
     * Maps a configurable type to its configured and default values
     *
     * @param type type of the configurable value
     * @param config the config that will override the default config
     * @param defaultConfig the default config
     * @return pair of values, first value overrides the second value
     */
    @VisibleForTesting
    fun mapTypeToValues(type: ConfigurableType, config: ImageCaptureConfig, defaultConfig: ImageCaptureConfig): Pair<String, String> {
        var primaryValue: String
        var defaultValue = ""

        when (type) {
            ConfigurableType.PreviewTopBarColor -> {
                defaultValue = defaultConfig.imagePreviewTopBarColor
                primaryValue = config.imagePreviewTopBarColor
            }
            ConfigurableType.PreviewBottomBarColor -> {
                defaultValue = defaultConfig.imagePreviewBottomBarColor
                primaryValue = config.imagePreviewBottomBarColor
            }
            ConfigurableType.PreviewBackgroundColor -> {
                defaultValue = defaultConfig.imagePreviewBackgroundColor
                primaryValue = config.imagePreviewBackgroundColor
            }
            ConfigurableType.CancelButtonImage ->{
                defaultValue = defaultConfig.cancelButtonImage
                primaryValue = config.cancelButtonImage

            }
            ConfigurableType.RotateButtonImage ->{
                defaultValue = defaultConfig.rotateButtonImage
                primaryValue = config.rotateButtonImage
            }
            ConfigurableType.CropButtonImage ->{
                defaultValue = defaultConfig.cropButtonImage
                primaryValue = config.cropButtonImage
            }
            ConfigurableType.IQMRetakeButtonColor ->{
                defaultValue = defaultConfig.iqmRetakeButtonColor
                primaryValue = config.iqmRetakeButtonColor
            }
            ConfigurableType.PreviewDoneButtonColor ->{
                defaultValue = defaultConfig.previewDoneButtonColor
                primaryValue = config.previewDoneButtonColor
            }
            ConfigurableType.deleteButtonImage ->{
                defaultValue = defaultConfig.deleteButtonImage
                primaryValue = config.deleteButtonImage
            }
            else -> primaryValue = ""
        }

        // The first element is the configured value and the second the default; configViews
        // destructures them in that order.
        return Pair(primaryValue, defaultValue)
    }

    /**
     * Only the four constants ending in Image report isImage true; all others, including
     * IQMRetakeButtonColor and PreviewDoneButtonColor, are applied as backgrounds.
     */
    enum class ConfigurableType{
        PreviewTopBarColor,
        PreviewBottomBarColor,
        PreviewBackgroundColor,
        deleteButtonImage{
            override fun isImage() = true
        },
        CancelButtonImage{
          override fun isImage() = true
        },
        RotateButtonImage{
            override fun isImage() = true
        },
        CropButtonImage{
            override fun isImage() = true
        },
        IQMRetakeButtonColor,
        PreviewDoneButtonColor;

        open fun isImage() = false
    }
}
