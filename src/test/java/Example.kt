/*
 * Drives the module end to end under Robolectric. It grants fine location unless the deny property
 * is set, starts ForeService through startForeService, and replays the fixes listed in the file
 * named by the fixes property. It then prints what readGPSLogs returns and stops the service.
 */
import android.Manifest
import android.location.Location
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.frontDeskMaintenanceService.*
import java.io.File

/** The start: plays the app and Android. mvn -B test -Dtest=Example -Dfixes=FILE [-Ddeny] */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("deny") == null) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startForeService(ServiceOptions({ println("启动回调 success: $it") }, { println("启动回调 fail: $it") }))
        // Robolectric only records started Intents. nextStartedService takes the one
        // startForeService sent, and buildService then runs onCreate and onStartCommand with flags
        // 0 and startId 1.
        val service = Robolectric.buildService(ForeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        var clock = 0L
        File(System.getProperty("fixes")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val (provider, lat, lng) = line.trim().split(Regex("\\s+"))
            // Each fix is a minute after the previous one; the third fix, for example, gets time
            // 180000 ms and elapsedRealtimeNanos 180000000000.
            clock += 60_000
            shadowOf(getLocationManager()).simulateLocation(Location(provider).apply {
                latitude = lat.toDouble()
                longitude = lng.toDouble()
                time = clock
                elapsedRealtimeNanos = clock * 1_000_000
            })
            // Idling the main looper delivers the simulated fix to the listener before the next
            // line is read.
            shadowOf(Looper.getMainLooper()).idle()
        }

        val result = readGPSLogs()
        println("读取定位日志 code: ${result.code} msg: ${result.msg}")
        result.data.forEach { println("${it.timestamp} ${it.latitude} ${it.longitude} ${it.provider} ${it.coordinateSystem}") }

        stopForeService(ServiceOptions({ println("停止回调 success: $it") }, { println("停止回调 fail: $it") }))
        // stopForeService only records the stop request, so destroy is what runs onDestroy.
        service.destroy()
    }
}
