/*
 * Holds a task mapper and a crash reporter, and declares no members.
 */
package app.connectivity

class UdpConfigReporter(
    private val udpConfigItemMapper: TaskMapper,
    private val crashReporter: CrashReporter
)
