package com.intuit.spc.authorization.migration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a migrating user comes from (acquisition) and where they recover their account.
 */
@Parcelize
class MigrationContext(
    val acquisitionId: String?,
    val acquisitionNamespace: String?,
    val accountRecoveryUrl: String?
) : Parcelable
