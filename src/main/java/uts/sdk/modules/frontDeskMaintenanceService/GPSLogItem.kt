package uts.sdk.modules.frontDeskMaintenanceService

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

//<GPSLogItem>
open class GPSLogItem(
  @JsonNotNull
  var timestamp: String,
  @JsonNotNull
  var latitude: Number,
  @JsonNotNull
  var longitude: Number,
  @JsonNotNull
  var provider: String,
  @JsonNotNull
  var coordinateSystem: String,
) : UTSObject() {}
