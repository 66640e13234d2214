package uts.sdk.modules.frontDeskMaintenanceService

import android.location.Location
import android.location.LocationListener
import io.dcloud.uts.Math
import io.dcloud.uts.compareTo

/**
 * Turns Android location updates into calls to cb(latitude, longitude, provider).
 */
class NativeLocationListener(private var cb: (Number, Number, String) -> Unit) : LocationListener {

    override fun onLocationChanged(location: Location) {
        var newLatitude: Number = location.getLatitude()
        var newLongitude: Number = location.getLongitude()
        
        var bothZero = true
        
        // 过滤掉坐标为 0.0 的无效定位
        if (Math.abs(newLatitude) < 0.000001 && Math.abs(newLongitude) < 0.000001) {
            bothZero = true
        }else{
            bothZero = false
        }
        if(!bothZero){
            var provider = location.getProvider()
            // Example: latitude 0.0000005 with longitude 0.0000003 is dropped, but latitude 0 with
            // longitude 116.4 passes, because a fix is dropped only when both values are near
            // zero. A null provider is sent as "unknown".
            cb(newLatitude, newLongitude, provider ?: "unknown");
        }
    }

}
