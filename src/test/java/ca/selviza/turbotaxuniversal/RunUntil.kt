package ca.selviza.turbotaxuniversal

import android.os.Looper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper ([stepMillis] of virtual time a round) while the app's threads and servers work, until [done]. */
fun runUntil(stepMillis: Long = 100, done: () -> Boolean) {
    // The deadline is wall-clock time, so virtual time spent idling does not count toward the 30
    // seconds.
    val end = System.currentTimeMillis() + 30_000
    var ok = done() // asked once a round: nextStartedActivity hands each intent out only once
    while (!ok && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(stepMillis, TimeUnit.MILLISECONDS)
        // A real pause lets background threads and local servers make progress; idleFor only
        // advances the main looper's virtual clock.
        Thread.sleep(25)
        ok = done()
    }
    assertTrue("timed out", ok)
}
