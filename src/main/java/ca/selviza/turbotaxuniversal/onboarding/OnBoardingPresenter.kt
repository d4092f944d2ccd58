package ca.selviza.turbotaxuniversal.onboarding

/**
 * Keys into the map from stateToSave; renaming one stops earlier saved values from being read
 * back.
 */
const private val STATE_DL_SCANNED = "dl_scanned"
const private val STATE_AUTH_STATE = "auth_state"
const private val STATE_SELECTED_SKU= "selected_sku"
const private val STATE_USER_DATA= "user_data"
const private val STATE_LIFE_STYLE_CHOICES= "life_style_choices"
const private val STATE_SHOW_SUMMARY_ANIMATION= "show_summary_animation"
