/*
 * Robolectric tests of ForeService and the log functions, checking callback results, the
 * foreground notification, the wake lock and the log that readGPSLogs returns. Fixes are simulated
 * on the shadow LocationManager and delivered by idling the main looper. @Before resets the
 * module's top-level gpsAvailable and wakeLock, because a fresh test application does not reset
 * top-level variables.
 */
package uts.sdk.modules.frontDeskMaintenanceService

import android.Manifest
import android.location.Location
import android.os.Looper
import io.dcloud.uts.UTSCallback
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class ForeServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = ArrayList<Any?>()
    /**
     * Success appends its first argument to results, so results.size counts the success callbacks.
     * fail is left unset, so a failure adds nothing.
     */
    private val jsOptions = ServiceOptionsJSONObject().apply {
        success = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = results.add(args[0])
        }
    }
    private var clock = 0L

    @Before
    fun resetModuleState() {
        gpsAvailable = false
        wakeLock = null
    }

    /**
     * Permission is granted before the service is created. Only create() runs here, not
     * onStartCommand.
     */
    private fun startService(grant: Boolean = true) = Robolectric.buildService(ForeService::class.java,
        shadowOf(app).run {
            if (grant) grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            startForeServiceByJs(jsOptions)
            nextStartedService
        }).create()

    private fun fix(provider: String, lat: Double, lng: Double) {
        // Advancing a minute per fix gives each simulated location a distinct and increasing time.
        clock += 60_000
        shadowOf(getLocationManager()).simulateLocation(Location(provider).apply {
            latitude = lat
            longitude = lng
            time = clock
            elapsedRealtimeNanos = clock * 1_000_000
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun logged() = readGPSLogs().data.map { "${it.provider} ${it.latitude} ${it.longitude}" }

    @Test
    fun startShowsOngoingNotificationAndHoldsWakeLock() {
        val service = startService().get()
        assertEquals(1, results.size)
        // Notification id 102 and the channel id are the values ForeService passes when it goes to
        // the foreground.
        assertEquals(102, shadowOf(service).lastForegroundNotificationId)
        assertEquals("FORE_SERVICE_CHANNEL_ID", shadowOf(service).lastForegroundNotification.channelId)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun recordsFix() {
        startService()
        fix("gps", 31.2, 121.2)
        assertEquals(listOf("gps 31.2 121.2"), logged())
    }

    @Test
    fun skipsZeroFixAndNetworkFixesAfterGps() {
        startService()
        // The expected log drops the 0,0 fix, keeps a network fix that comes before any gps fix,
        // keeps the gps fix, and drops the network fix that follows a gps fix.
        fix("gps", 0.0, 0.0)
        fix("network", 31.1, 121.1)
        fix("gps", 31.2, 121.2)
        fix("network", 31.3, 121.3)
        assertEquals(listOf("network 31.1 121.1", "gps 31.2 121.2"), logged())
    }

    @Test
    fun withoutPermissionRunsInForegroundAndRecordsNothing() {
        // Without permission the service still goes to the foreground, but no fix reaches the log.
        assertEquals(102, shadowOf(startService(grant = false).get()).lastForegroundNotificationId)
        fix("gps", 31.2, 121.2)
        assertEquals(listOf<String>(), logged())
    }

    @Test
    fun writeAppendsTimedWgs84Entry() {
        writeGPSToLogsByJs(CoordsLatLngTypeJSONObject().apply {
            latitude = 31.5
            longitude = 121.5
            provider = "gps"
        })
        val item = readGPSLogs().data.single()
        // Checks the 19-character local timestamp that writeGPSToLogs writes.
        assertTrue(item.timestamp.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals("gps 31.5 121.5 wgs84", "${item.provider} ${item.latitude} ${item.longitude} ${item.coordinateSystem}")
    }

    @Test
    fun readReturnsEntriesOldestFirst() {
        writeGPSToLogs(CoordsLatLngType(1.0, 2.0, "network"))
        writeGPSToLogs(CoordsLatLngType(3.0, 4.0, "gps"))
        assertEquals("0 success", readGPSLogs().run { "$code $msg" })
        // Entries come back in the order they were written.
        assertEquals(listOf("network 1.0 2.0", "gps 3.0 4.0"), logged())
    }

    @Test
    fun readWithoutLogOrFailing() {
        assertEquals("0 0", readGPSLogs().run { "$code ${data.size}" })
        // mkdirs turns gps_logs.txt into a directory, so exists() is true but reading it throws.
        // That yields code -1, empty data and a message naming the path.
        getGPSLogFile().mkdirs()
        val failed = readGPSLogs()
        assertEquals("-1 0", "${failed.code} ${failed.data.size}")
        assertTrue(failed.msg.contains("gps_logs.txt"))
    }

    @Test
    fun stopLeavesForegroundRemovesListenerAndReleasesWakeLock() {
        val service = startService()
        stopForeServiceByJs(jsOptions)
        // Two successes, one from the start call and one from the stop call.
        assertEquals(2, results.size)
        assertEquals(ForeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // stopService only records the stop in Robolectric, so destroy is needed to run onDestroy.
        service.destroy()
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        // A fix after destroy stays out of the log, which shows the listener was removed.
        fix("gps", 31.2, 121.2)
        assertEquals(listOf<String>(), logged())
    }
}
