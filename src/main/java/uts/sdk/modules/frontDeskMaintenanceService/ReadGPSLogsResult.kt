package uts.sdk.modules.frontDeskMaintenanceService

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

//<ReadGPSLogsResult>
open class ReadGPSLogsResult(
  @JsonNotNull
  var code: Number,
  @JsonNotNull
  var data: UTSArray<GPSLogItem>,
  @JsonNotNull
  var msg: String,
) : UTSObject() {}
