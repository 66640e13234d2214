package uts.sdk.modules.frontDeskMaintenanceService

import io.dcloud.uts.UTSObject

//<ServiceOptions>
open class ServiceOptions(
	/**
	 * 成功回调
	 */
	var success: ((result: Any) -> Unit)? = null,
	/**
	 * 失败回调
	 */
	var fail: ((error: Any) -> Unit)? = null
) : UTSObject() {}
