package uts.sdk.modules.frontDeskMaintenanceService

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

//<CoordsLatLngType>
open class CoordsLatLngType(
    @JsonNotNull
    var latitude: Number,
    @JsonNotNull
    var longitude: Number,
    @JsonNotNull
    var provider: String,
) : UTSObject() {}
