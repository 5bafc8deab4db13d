/*
 * One crash's version, device, system, time, thread and stack trace, held as strings.
 */
package norravio.android.cad.data

data class CrashReport(
    val versionName: String,
    val phoneModel: String,
    val systemVersion: String,
    val time: String,
    val thread: String,
    val stackTrace: String
)
