/*
 * Runs a foreground service that records location fixes to a text log, and exposes start, stop,
 * write and read calls to both Kotlin and JS callers. Start and stop send an Intent for
 * ForeService and report the outcome through optional success and fail callbacks, and the ByJs
 * variants adapt a ServiceOptionsJSONObject through toServiceOptions first. getLocationLngLat
 * registers one listener on the gps and network providers and keeps it so stopLocationUpdates can
 * remove it. writeGPSToLogs appends comma-separated lines that readGPSLogs splits back into
 * GPSLogItem values.
 */
package uts.sdk.modules.frontDeskMaintenanceService

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

var gpsAvailable: Boolean = false
var wakeLock: PowerManager.WakeLock? = null
/**
 * Holds the listener last registered by getLocationLngLat, which is what stopLocationUpdates
 * removes.
 */
var locationListener: NativeLocationListener? = null

/**
 * The log lives in the app's internal files directory; the !! throws NullPointerException when no
 * app context is available.
 */
fun getGPSLogFile(): File = File(UTSAndroid.getAppContext()!!.filesDir, "gps_logs.txt")

fun getLocationManager(): LocationManager =
    UTSAndroid.getAppContext()!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

/**
 * Wrapping each callback in a lambda turns a missing success or fail on the JS object into a
 * no-op.
 */
fun toServiceOptions(options: ServiceOptionsJSONObject) = ServiceOptions(
    success = { result -> options.success?.invoke(result) },
    fail = { error -> options.fail?.invoke(error) }
)

fun startForeService(options: ServiceOptions) {
    try {
        val context = UTSAndroid.getAppContext()!!
        val intent = Intent(context, ForeService::class.java)
        // startForegroundService exists from API 26 (O) on, and a service started that way must
        // call startForeground within a few seconds; older versions only have startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        // Success means the start request was sent, not that the service is already running.
        options.success?.invoke("启动前台服务成功")
    } catch (e: Throwable) {
        console.error("启动前台服务失败:", e)
        options.fail?.invoke("启动前台服务失败: " + e.message)
    }
}

fun startForeServiceByJs(options: ServiceOptionsJSONObject) = startForeService(toServiceOptions(options))

fun stopForeService(options: ServiceOptions) {
    try {
        val context = UTSAndroid.getAppContext()!!
        context.stopService(Intent(context, ForeService::class.java))
        // stopService returns false rather than throwing when the service is not running, so
        // success is reported in that case too.
        options.success?.invoke("停止前台服务成功")
    } catch (e: Throwable) {
        console.error("停止前台服务失败:", e)
        options.fail?.invoke("停止前台服务失败: " + e.message)
    }
}

fun stopForeServiceByJs(options: ServiceOptionsJSONObject) = stopForeService(toServiceOptions(options))

/** 在 gps 和 network 上注册同一个定位监听 */
fun getLocationLngLat(cb: (Number, Number, String) -> Unit) {
    val listener = NativeLocationListener(cb)
    locationListener = listener
    val locationManager = getLocationManager()
    // A minimum time of 1000 ms and a minimum distance of 0 ask for updates about every second,
    // whether or not the device moves. Without a Looper argument, updates go to the calling
    // thread's Looper, so the caller needs one. Both providers feed the same listener.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener)
    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0f, listener)
}

fun stopLocationUpdates() {
    // A single removeUpdates call drops the listener's registration on both providers.
    locationListener?.let { getLocationManager().removeUpdates(it) }
    locationListener = null
}

/** 追加一条定位日志，坐标系即 LocationManager 给出的 wgs84 */
fun writeGPSToLogs(coords: CoordsLatLngType) {
    try {
        // Local time with no zone marker, for example 19 characters in the form yyyy-MM-dd
        // HH:mm:ss.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        // Five fields, in the order readGPSLogs indexes them. For example, 31.5, 121.5 and gps
        // give time,31.5,121.5,gps,wgs84. Because the reader splits on commas, a value that
        // contains a comma shifts every later field.
        getGPSLogFile().appendText("$time,${coords.latitude},${coords.longitude},${coords.provider},wgs84\n")
    } catch (e: Throwable) {
        // A failed write is only logged, and the caller gets no signal.
        console.error("写入定位日志失败:", e)
    }
}

fun writeGPSToLogsByJs(coords: CoordsLatLngTypeJSONObject) =
    writeGPSToLogs(CoordsLatLngType(coords.latitude, coords.longitude, coords.provider))

fun readGPSLogs(): ReadGPSLogsResult {
    try {
        val data = UTSArray<GPSLogItem>()
        val file = getGPSLogFile()
        if (file.exists()) {
            // forEachLine reads in file order, so entries come back oldest first.
            file.forEachLine { line ->
                val parts = line.split(",")
                // A line with fewer than five fields or a non-numeric coordinate throws here and
                // aborts the whole read, so the rows already parsed are lost.
                data.add(GPSLogItem(parts[0], parts[1].toDouble(), parts[2].toDouble(), parts[3], parts[4]))
            }
        }
        // A missing file gives code 0 with an empty array.
        return ReadGPSLogsResult(code = 0, data = data, msg = "success")
    } catch (e: Throwable) {
        console.error("读取定位日志失败:", e)
        // The message comes from toString, so it holds the exception class and its text, which for
        // file errors names the path.
        return ReadGPSLogsResult(code = -1, data = UTSArray(), msg = e.toString())
    }
}
