/*
 * Describes a single row of the QuickBase reports table, with every property delegated to a Field
 * or FieldGroup keyed by that table's field id. Callers fill in the properties, and
 * QuickBaseClient.addRecord then turns the record's fields into one XML field element per fid.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil.QuickBaseReportsTableFieldIds

/**
 * A [QuickBaseRecord] subclass for the QuickBase reports table.
 */
class AuthClientQuickBaseRecord : QuickBaseRecord() {

    //Record fields

    var message: String? by Field(QuickBaseReportsTableFieldIds.MESSAGE.fieldId)

    var username: String? by Field(QuickBaseReportsTableFieldIds.USERNAME.fieldId)

    var userIdPseudonym: String? by Field(QuickBaseReportsTableFieldIds.USER_ID_PSEUDONYM.fieldId)

    var systemVersion: String? by Field(QuickBaseReportsTableFieldIds.SYSTEM_VERSION.fieldId)

    var libraryMarketingVersion: String? by Field(QuickBaseReportsTableFieldIds.LIBRARY_MARKETING_VERSION.fieldId)

    /**
     * Build numbers are typed as Int, while marketing versions are kept as free-form strings.
     */
    var libraryBuildVersion: Int? by Field(QuickBaseReportsTableFieldIds.LIBRARY_BUILD_VERSION.fieldId)

    var hardwareModelIdentifier: String? by Field(QuickBaseReportsTableFieldIds.HARDWARE_MODEL_IDENTIFIER.fieldId)

    /**
     * A single property here spans four field ids, so the log files are stored across four
     * separate table fields.
     */
    var fidoLogs: List<QuickBaseFile?>? by FieldGroup(
        //The latest log goes first, followed by the older ones.
        QuickBaseReportsTableFieldIds.LATEST_FIDO_LOG.fieldId,
        QuickBaseReportsTableFieldIds.FIDO_ONE_LOG.fieldId,
        QuickBaseReportsTableFieldIds.FIDO_TWO_LOG.fieldId,
        QuickBaseReportsTableFieldIds.FIDO_THREE_LOG.fieldId
    )

    var authClientLog: QuickBaseFile? by Field(QuickBaseReportsTableFieldIds.AUTH_CLIENT_LOG.fieldId)

    var appMarketingVersion: String? by Field(QuickBaseReportsTableFieldIds.APP_MARKETING_VERSION.fieldId)

    var appBuildVersion: Int? by Field(QuickBaseReportsTableFieldIds.APP_BUILD_VERSION.fieldId)

    var appName: String? by Field(QuickBaseReportsTableFieldIds.APP_NAME.fieldId)

    /**
     * The trailing lambda turns the enum constant into the text stored in the field, so PERFTAX is
     * written as "PerformanceTax" and E2E as "EndToEnd".
     */
    var identityEnvironment: IdentityEnvironment? by Field(QuickBaseReportsTableFieldIds.IDENTITY_ENVIRONMENT.fieldId) {
        when (it) {
        IdentityEnvironment.QA -> "QualityAssurance"
        IdentityEnvironment.PERF -> "Performance"
        IdentityEnvironment.PERFTAX -> "PerformanceTax"
        IdentityEnvironment.PROD -> "Production"
        IdentityEnvironment.PRODTAX -> "ProductionTax"
        IdentityEnvironment.E2E -> "EndToEnd"
        IdentityEnvironment.E2ETAX -> "EndToEndTax"
        }
    }

    /**
     * This property is private and nothing else here writes to it, so every record carries the
     * value set in init.
     */
    private var platform: String? by Field(QuickBaseReportsTableFieldIds.PLATFORM.fieldId)

    /**
     * Set platform value to "Android"
     */
    init {
        platform = "Android"
    }
}
