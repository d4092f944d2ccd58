/*
 * Pairs each validation severity with the theme style and drawable icon that Validation uses when
 * building its view.
 */
package com.intuit.player.android.assets.validation

import androidx.annotation.DrawableRes
import com.intuit.player.android.assets.R

public enum class ValidationSeverity(
    public val style: Int,
    @DrawableRes public val icon: Int,
) {
    error(R.style.Text_Validation_Error, R.drawable.ic_error),
    warning(R.style.Text_Validation_Warning, R.drawable.ic_warning),
}
