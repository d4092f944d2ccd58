/*
 * Groups the shell's error vocabulary into five string domains, one each for the shell, bridge,
 * web shell, hydration and widget areas, plus a matching enum of integer codes for each area.
 * Every enum numbers its entries from 0, so a number names an error only together with its domain.
 * For example, value 5 is MissingDelegate in both the shell and bridge enums but
 * SessionExpiredHydrateFailed in hydration.
 */
package com.intuit.intuitappshelllib

object AppShellErrorCodes {
    /**
     * The four area domains extend this base string with a dotted suffix.
     */
    const val AppShellErrorDomain = "com.intuit.appshell"
    const val BridgeErrorDomain = "com.intuit.appshell.bridge"
    const val WebShellErrorDomain = "com.intuit.appshell.webshell"
    const val HydrationErrorDomain = "com.intuit.appshell.hydration"
    const val WidgetErrorDomain = "com.intuit.appshell.widget"

    /**
     * The value field is stored separately from the ordinal. Reordering entries changes the
     * ordinal but leaves each value as written.
     */
    enum class AppShellErrorCode(val value: Int) {
        ShellNotInitialized(0),
        WebShellLoadFailed(1),
        WebShellError(2),
        NetworkRequestError(3),
        UnAuthorizedError(4),
        MissingDelegate(5),
        MissingAuthDelegate(6),
        MissingSandbox(7),
        MissingModules(8),
        OperationNotSupported(9),
        ResolvePathFailed(10),
        PluginOverrideFailed(11),
        WebShellUrlEmpty(12),
        ABTestingFailedAssignments(13);
    }

    /**
     * Its MissingDelegate is a separate constant from the shell enum's entry of the same name and
     * value.
     */
    enum class BridgeErrorCode(val value: Int) {
        UnknownCategory(0),
        CategoryNotSupported(1),
        InvalidMessage(2),
        MissingParameter(3),
        BridgeFileReadFailed(4),
        MissingDelegate(5);

    }

    enum class WebShellErrorCode(val value: Int) {
        PromiseRejected(0),
        PromiseTimedOut(1),
        UnSupportedOperation(2),
        UnableToLoadWidget(3);

    }

    /**
     * Hydration codes run from 0 to 5 with no gaps.
     */
    enum class HydrationErrorCode(val value: Int) {
        Internal(0),
        NoDelegate(1),
        Unauthorized(2),
        Server(3),
        EmptyRealmOrHydrationUrl(4),
        SessionExpiredHydrateFailed(5);
    }

    /**
     * This is the largest code set, running from 0 to 17 with no gaps.
     */
    enum class WidgetErrorCode(val value: Int) {
        InvalidDescriptor(0),
        InvalidInterface(1),
        UnsupportedConfiguration(2),
        MissingParameter(3),
        DescriptorNotFound(4),
        InterfaceNotFound(5),
        InvalidState(6),
        RenderFailed(7),
        MissingDelegate(8),
        ActionError(9),
        DataError(10),
        UIElementPayloadError(11),
        Error(12),
        loadFailed(13),
        MissingStateMachine(14),
        ActionCancelled(15),
        Timeout(16),
        WebSessionConfigNotFound(17)
    }
}
