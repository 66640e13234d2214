/*
 * JSON-object form of ServiceOptions, holding optional success and fail UTSCallback values that
 * are null by default.
 */
package uts.sdk.modules.frontDeskMaintenanceService

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

//<ServiceOptionsJSONObject>
open class ServiceOptionsJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
