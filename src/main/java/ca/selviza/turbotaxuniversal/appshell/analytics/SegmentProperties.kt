package ca.selviza.turbotaxuniversal.appshell.analytics

/**
 * These names are the keys of the property maps passed to Segment tracking calls.
 */
object SegmentProperties {
    /**
     * The name of page that send to analytics and listener.
     */
    const val PROP_PAGE_NAME_PARAMETER = "page_name_parameter"

    /**
     * The scope area when the event was triggered.
     */
    const val PROP_SCOPE_AREA = "scope_area"

    /**
     * Type of screen.
     */
    const val PROP_SCREEN = "screen"

    /**
     * Type of UI object. The object type directly connects to the screen context/label.
     */
    const val PROP_UI_OBJECT = "ui_object"

    /**
     * Type of UI action.  Corresponds to a specific interaction with the UI object on the screen/modal.
     */
    const val PROP_UI_ACTION = "ui_action"

    /**
     * Represents details about the uiObject that is being reported in the specific context.
     */
    const val PROP_UI_OBJECT_DETAIL = "ui_object_detail"

    /**
     * The action we need invoke.
     */
    const val PROP_ACTION = "action"

    /**
     * How users interact.
     */
    const val PROP_OBJECT = "object"

    /**
     * How the user is filing.
     */
    const val PROP_OPTIONS = "options"

    /**
     * Event forwarding configuration as Key/Value pairs.
     */
    const val PROP_INTEGRATIONS = "integrations"

    /**
     * Shows if the product isRecommended or not for the given domain.
     */
    const val PLU_IS_RECOMMENDED = "is_recommended"

    /**
     * This property shows whether the SKU changed or not by the user.
     */
    const val PLU_SKU_CUSTOM_PROPERTY = "plu_sku_selection"
}
