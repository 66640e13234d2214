/*
 * Runs an Android foreground service that shows a persistent notification, receives location fixes
 * and keeps the CPU awake. onCreate first promotes the service to foreground through
 * initNotification. Then, only if fine or coarse location permission is still granted, it
 * registers a getLocationLngLat callback that passes each fix to writeGPSToLogs as a
 * CoordsLatLngType. After that it takes a partial wake lock stored in the shared wakeLock.
 * onDestroy undoes these steps in turn: it leaves foreground, calls stopLocationUpdates and
 * releases the lock. The service cannot be bound.
 */
package uts.sdk.modules.frontDeskMaintenanceService

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import io.dcloud.uts.console

class ForeService: Service() {

  /**
   * initNotification runs before anything else, so startForeground is reached as early as possible
   * in the service's life.
   */
  override fun onCreate() {
    console.log("创建前台服务")
    super.onCreate()
    // 在创建服务时就开启前台模式
    this.initNotification()

    // If registration throws, the error is only logged and onCreate carries on, so the wake lock
    // is still acquired.
    try {
      // 注册定位监听之前，先验证一遍权限
      if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
      ) {
        console.warn("定位权限已被撤销，跳过注册定位监听")
      } else {
        // Example: once one gps fix sets gpsAvailable to true, every later network fix returns
        // early and is never logged; network fixes that arrive before that are logged.
        getLocationLngLat { lat, lng, provider ->
          // gps 可用后忽略 network 的回调
          if(provider == "network" && gpsAvailable)return@getLocationLngLat;
          if(provider == "gps"){
            gpsAvailable = true
          }
          console.log("定位回调 provider:", provider, "lat:", lat, "lng:", lng)
					
         writeGPSToLogs(CoordsLatLngType(
                latitude = lat,
                longitude = lng,
                provider = provider
            ));
        }
      }
    } catch (e: Throwable) {
      console.error("注册定位监听失败:", e)
    }

    // 获取电源管理器，申请 PARTIAL_WAKE_LOCK 保持 CPU 运行
    if(wakeLock == null || !wakeLock!!.isHeld){
        // This runs only when no lock exists or the old one is no longer held, so a second
        // onCreate does not stack locks.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "DriverApp:KeepAlive"
        )
        // With reference counting off, a single release() frees the lock no matter how many times
        // acquire() ran.
        wakeLock?.setReferenceCounted(false)

        // The lock is acquired with no timeout, so it stays held until onDestroy releases it.
        wakeLock?.acquire()
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    console.log("启动前台服务")
    // With START_NOT_STICKY, the system does not recreate the service after killing it; it runs
    // again only when it is started again.
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    try {
      // 停止前台服务
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // STOP_FOREGROUND_REMOVE also removes the ongoing notification; the boolean overload
        // covers API levels below N.
        stopForeground(STOP_FOREGROUND_REMOVE)
      } else {
        // 兼容老版本
        stopForeground(true)
      }
      stopLocationUpdates()
      console.log("销毁前台服务")
    } catch (e: Throwable) {
      console.error("销毁前台服务异常:", e)
    }
    // The wake lock release has its own try block, so a failure there cannot skip super.onDestroy
    // or the earlier cleanup.
    super.onDestroy()
    // 退出服务时释放锁
    try {
        wakeLock?.release()
    } catch (e: Throwable) {
        console.error("释放WakeLock异常:", e)
    }
  }

  /** 初始化常驻前台通知 */
  fun initNotification() {
    try{
      // Notification channels exist only from Android O, so older versions skip channel creation.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(
          "FORE_SERVICE_CHANNEL_ID",
          "前台服务",
          NotificationManager.IMPORTANCE_LOW // IMPORTANCE_LOW 避免声音干扰
        )
        channel.setDescription("开启前台服务进行上报定位")
        notificationManager.createNotificationChannel(channel)
      }

      // The builder's channel id must match the channel id created above.
      val builder = NotificationCompat.Builder(this, "FORE_SERVICE_CHANNEL_ID")
      builder.setSmallIcon(android.R.drawable.ic_dialog_info)
      builder.setContentTitle("常驻通知") // 通知标题
      builder.setContentText("后台服务正在运行中") // 通知内容
      builder.setWhen(System.currentTimeMillis())
      builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)

      // The notification is ongoing and not auto-cancelled, so tapping it does not clear it.
      builder.setOngoing(true)
      builder.setAutoCancel(false)

      val notification = builder.build()

      // Android 14 and above get both the location and data-sync types, Android 10 to 13 get
      // location only, and older versions take no type. Notification id 102 is the same in every
      // branch.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          startForeground(
              102,
              notification,
              ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
          )
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // Android 10 (Q) 及以上
          startForeground(
              102,
              notification,
              ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
          )
      } else {
          startForeground(102, notification)
      }

    }catch(err: Throwable){
        console.error("error",err)
    }

    
  }

  override fun onBind(intent: Intent): IBinder? {
    // Returning null makes the service start-only, so bind requests get no binder.
    return null
  }

}
