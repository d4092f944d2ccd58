/*
 * Holds a text resource id and its colour, which defaults to the black title colour.
 */
package ca.selviza.turbotaxuniversal.models

import ca.selviza.tto.mobile.R

data class PluOverviewText(val textRes: Int, val textColorRes: Int = R.color.onboarding_title_black)
