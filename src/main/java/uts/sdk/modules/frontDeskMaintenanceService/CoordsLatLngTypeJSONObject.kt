/*
 * JSON-object form of CoordsLatLngType, with late-initialized latitude, longitude and provider
 * fields.
 */
package uts.sdk.modules.frontDeskMaintenanceService

import io.dcloud.uts.UTSJSONObject

//<UTSJSONObject>
open class CoordsLatLngTypeJSONObject : UTSJSONObject() {
    lateinit var latitude: Number
    lateinit var longitude: Number
    lateinit var provider: String
}
