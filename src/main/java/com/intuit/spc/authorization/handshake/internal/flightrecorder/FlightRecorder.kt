package com.intuit.spc.authorization.handshake.internal.flightrecorder

import android.content.Context
import android.os.Build
import android.os.Process
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil
import com.intuit.spc.authorization.handshake.internal.quickbase.AuthClientQuickBaseRecord
import com.intuit.spc.authorization.handshake.internal.quickbase.QuickBaseClient
import com.intuit.spc.authorization.handshake.internal.quickbase.QuickBaseFile
import java.io.File
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * The [FlightRecorder] is an utility class that stores log entries in a bounded in-memory cache as well as a series of rolling log files on the device.
 *
 * */
object FlightRecorder : CoroutineScope {
    enum class Topic { FIDO }

    /**
     * A single worker thread runs every launched block in order, so file appends are applied in
     * the order they were queued.
     */
    override val coroutineContext: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    private const val numberOfLogFiles = 4 // Number of rolling log files per Topic
    /**
     * 1 shl 22 = 4,194,304 bytes per file, so about 16 MB across four files per topic.
     */
    private const val maxLogFileSizeInBytes = 1 shl 22 // 2^22 bytes = 4 MB
    private const val maxLogEntriesBeforeEvicting = 5_000  // default max of 5,000 entries

    // Standard logging (All logs will get recorded in the below mem entries)
    private const val dateFormat = "yyyy-MM-dd hh:mm:ss.SSS a z"
    private val dateFormatter = SimpleDateFormat(dateFormat, Locale.getDefault())
    private val temporaryLogEntries: MutableList<String> = mutableListOf()
    private val temporaryMetricEntries: MutableList<String> = mutableListOf()

    /**
     * This method will write log history entries to the [PrintWriter] param
     *
     * @param printWriter the print writer to write with
     *
     * */
    @Synchronized
    fun writeLogHistoryWith(printWriter: PrintWriter) {
        printWriter.println(deviceInfo)
        printWriter.println()
        temporaryLogEntries.forEach {
            printWriter.println(it)
        }
    }

    @Synchronized
    fun writeMetricHistoryWith(printWriter: PrintWriter) {
        printWriter.println(deviceInfo)
        printWriter.println()
        temporaryMetricEntries.forEach {
            printWriter.println(it)
        }
    }

    @Synchronized
    fun recordMetricMessage(eventName: String, eventAttributes: String?): String {
        // Same oldest-first eviction as the log cache, bounded at 5,000 metric entries.
        if (temporaryMetricEntries.size >= maxLogEntriesBeforeEvicting) {
            temporaryMetricEntries.removeAt(0)
        }
        val timestamp = this.dateFormatter.format(Date().time)

        val processId = Process.myPid()
        val threadId = Thread.currentThread().id

        // A null message or attributes value is joined as the text "null".
        val entry = listOf(
            timestamp,
            "PID($processId)",
            "TID($threadId)",
            eventName,
            eventAttributes
        ).joinToString("\t")

        temporaryMetricEntries.add(entry)

        return entry
    }

    /**
     * @return the log history as raw bytes
     *
     * */
    @Synchronized
    fun getLogHistoryAsBytes(): ByteArray {
        val deliminator = "\r\n\r\n"
        // Entries are separated by a blank line, CRLF style; an empty cache gives an empty array.
        return temporaryLogEntries.joinToString(deliminator){ it }.toByteArray()
    }

    val deviceInfo: String
        get() = "Auth Client Version: 6.3.7\n" +
                "Android Version: ${Build.VERSION.RELEASE}\n" +
                "${Build.MANUFACTURER} ${Build.MODEL}"

    @Volatile
    private lateinit var baseDirectory: File

    private val topicToRollingFiles = mutableMapOf<Topic, RollingFiles>()

    // Must call so FlightRecorder knows where to write in memory as well as the rolling file
    fun init(context: Context) {
        // The directory is set here, before init returns, so every thread sees it afterwards.
        FlightRecorder.baseDirectory = context.filesDir
    }

    /**
     * This method will record a log message by adding it to the bounded in-memory cache.
     *
     * @param level log level to write to disk for IDS debugging
     * @param message message we will be writing to the disk for extra debug logging
     *
     * @return the log entry string added to the in memory cache
     * */
    @Synchronized
    fun recordLogMessage(
        level: String,
        message: String?
    ): String {
        // At the cap the oldest entry is dropped before adding, so the list holds at most 5,000
        // entries; removeAt(0) shifts every remaining element.
        if (temporaryLogEntries.size >= maxLogEntriesBeforeEvicting) {
            temporaryLogEntries.removeAt(0)
        }
        val timestamp = this.dateFormatter.format(Date().time)

        val processId = Process.myPid()
        val threadId = Thread.currentThread().id

        val entry = listOf(
            timestamp,
            "PID($processId)",
            "TID($threadId)",
            level,
            message
        ).joinToString("\t")

        temporaryLogEntries.add(entry)

        return entry
    }

    /**
     * This method will record a log message by leaving a log messaged saved in the bounded in-memory cache,
     * as well as writing to disk for our rolling files
     *
     * @param level log level to write to disk for IDS debugging
     * @param message message we will be writing to the disk for extra debug logging
     *
     * */
    fun recordLogMessage(
        level: String,
        message: String,
        topic: Topic
    ) {
        // Adding the newline for better readability
        val entry = "${recordLogMessage(level, message)}\r\n"

        // File appends run on the worker thread so callers never block on disk I/O; a failure is
        // logged and the in-memory entry is kept.
        FlightRecorder.launch {
            try {
                rollingFilesForTopic(topic).appendBytes(
                    output = entry.toByteArray()
                )
            } catch (e: Exception) {
                Logger.getInstance().logError("Failed to write log message for topic: '$topic':")
                Logger.getInstance().log(e)
            }
        }
    }

    /**
     * This method will send an error report to QuickBase.
     *
     * @param reportMessage a description of the error details
     * @param reportUsername username of the currently logged in user
     * @param reportIdentityEnvironment case-insensitive value representing the Identity environment we're running against
     *
     * */
    fun sendProblemReportAsync(
        context: Context?,
        reportMessage: String,
        reportUsername: String?,
        reportUserIdPseudonym: String?,
        reportIdentityEnvironment: IdentityEnvironment,
        topic: Topic?
    ) {
        // A raw thread rather than the recorder's single worker, so a slow upload does not delay
        // queued file appends.
        thread {
            try {
                val client = FlightRecorder.quickBaseClient
                client.baseUrl = context?.let { ConfigurationUtil(it, reportIdentityEnvironment, null).problemReportsBaseUrl }
                val record = AuthClientQuickBaseRecord()

                // Sending message, app and lib details to quickbase
                record.message = (reportMessage)
                record.username = (reportUsername)
                record.userIdPseudonym = (reportUserIdPseudonym)
                record.systemVersion = (Build.VERSION.RELEASE)
                record.libraryMarketingVersion = ("6.3.7")
                record.libraryBuildVersion = (-1)
                record.hardwareModelIdentifier = (Build.MODEL.capitalize())

                // Attach the FIDO logs only when a topic is given
                if (topic != null) {
                    // Sending topic specific files to quickBase
                    record.fidoLogs = (quickBaseFilesForTopic(Topic.FIDO))
                }
                record.authClientLog = (
                    QuickBaseFile(
                        "AuthClientLog.txt",
                        getLogHistoryAsBytes()
                    )
                )

                // Sending release details of the app that's using auth client
                val packageInfo = context?.packageManager?.getPackageInfo(
                    context.packageName,
                    0
                )
                record.appMarketingVersion = (packageInfo?.versionName)
                // versionCode is read so the build version is an integer.
                record.appBuildVersion = (packageInfo?.versionCode)
                // When context is null this stores the text "null", because toString() is called
                // on the null label.
                record.appName = (context?.applicationInfo?.loadLabel(context.packageManager).toString())
                // Environment
                record.identityEnvironment = (
                    reportIdentityEnvironment
                )

                client.addRecord(
                    // ID (dbid) of table
                    "YOUR_QUICKBASE_TABLE_ID",
                    // Data to add
                    record
                )
            } catch (t: Throwable) {
                Logger.getInstance().logError("Failed to send log data to QuickBase for topic: '$topic':")
                if (t is Exception) {
                    Logger.getInstance().log(t)
                } else {
                    Logger.getInstance().logError(t.message)
                }
            }
        }
    }

    private val quickBaseClient = QuickBaseClient(
        // app token used for QB authentication
        "YOUR_QUICKBASE_APP_TOKEN",
        // token used to write to the table
        "YOUR_QUICKBASE_USER_TOKEN")

    /**
     * Files whose bytes could not be read become null entries, so the list keeps one slot per
     * file.
     */
    fun quickBaseFilesForTopic(topic: Topic): List<QuickBaseFile?> = rollingFilesForTopic(topic).filenamesAndBytes.map {
        with(it) {
            if (second != null) QuickBaseFile(
                first,
                second!!
            ) else null
        }
    }

    /**
     * Rolling files contains a history of the app's log entries. It writes out entries to disk
     * and limits the number of files to ensure that the app doesn't over-consume storage space.
     *
     * The file a given entry is written to may be different from the one before. The caller of the
     * constructor can provide the maxLogFileSizeInBytes parameter to determine at which point a given
     * file is exceeding a sane size, and create a new file to write entries to.
     *
     * The returned [RollingFiles] entity handles the details of reading and writing entries to disk.
     *
     * */
    fun rollingFilesForTopic(topic: Topic): RollingFiles {
        // topicToRollingFiles is a plain map; appends reach it through the single worker thread,
        // but the report thread and deleteLogsForTopic call this from their own threads.
        if (!topicToRollingFiles.contains(topic)) {
            // Throws until init has run, which the catch around file appends
            // turns into a logged error.
            if (!::baseDirectory.isInitialized)
                throw FlightRecorderException("Must call FlightRecorder.init() before writing log messages to file!")

            val filesDirectoryForTopic = File(baseDirectory, "$topic").absolutePath

            topicToRollingFiles[topic] =
                RollingFiles(
                    filesDirectoryForTopic,
                    "-log",
                    numberOfLogFiles,
                    maxLogFileSizeInBytes
                )
        }
        // The non-null assertion holds because the branch above either stores the entry or throws.
        return topicToRollingFiles[topic]!!
    }

    /**
     * Delete all currently stored logs for a given [topic]
     * */
    fun deleteLogsForTopic(topic: Topic) {
        // The first call for a topic creates its RollingFiles, so this throws before init has
        // completed.
        rollingFilesForTopic(topic).delete()
    }
}
