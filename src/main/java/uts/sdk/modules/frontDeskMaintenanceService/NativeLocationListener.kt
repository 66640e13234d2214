package uts.sdk.modules.frontDeskMaintenanceService

import android.location.Location
import android.location.LocationListener
import io.dcloud.uts.Math
import io.dcloud.uts.compareTo

/**
 * cb receives latitude, longitude and provider name.
 */
class NativeLocationListener(private var cb: (Number, Number, String) -> Unit) : LocationListener {

    override fun onLocationChanged(location: Location) {
        var newLatitude: Number = location.getLatitude() as Number
        var newLongitude: Number = location.getLongitude() as Number
        
        // 转为 Number 以使用 UTS 数学库
        var latKn = newLatitude as Number
        var lngKn = newLongitude as Number
        
        var bothZero = true
        
        // 过滤掉坐标为 0.0 的无效定位
        if (Math.abs(latKn) < 0.000001 && Math.abs(lngKn) < 0.000001) {
            bothZero = true
        }else{
            bothZero = false
        }
        // Fixes within 0.000001 of zero on both axes are skipped; a null provider is reported as
        // "unknown".
        if(!bothZero){
            var provider = location.getProvider()
            cb(newLatitude, newLongitude, provider ?: "unknown");
        }
    }

}
