/*
 * Mutable queue defaults that AppDynamicsRT reads when it builds its RTConfiguration, so changes
 * must be made before that call.
 */
package com.intuit.intuitappshelllib.rum

object AppDRTConfig {
    @JvmField var maxItemQueueSize: Int = 2000
    @JvmField var intervalSeconds: Int = 30
    @JvmField var maxRetries: Int = 3
    @JvmField var requestTimeoutSeconds: Int = 60
    /**
     * 1048576 bytes is 1 MiB.
     */
    @JvmField var maxBytesQuota: Int = 1048576
    @JvmField var purgeStrategy: String = "com.intuit.utilities.components.reliabletransmission.DefaultPurgeStrategy"
    @JvmField var retryStrategy: String = "com.intuit.utilities.components.reliabletransmission.DefaultRetryStrategy"
}
