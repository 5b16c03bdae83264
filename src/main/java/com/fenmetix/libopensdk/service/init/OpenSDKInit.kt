package com.fenmetix.libopensdk.service.init

import android.app.Activity
import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.util.AndroidUtil
import com.fenmetix.libopensdk.util.LogUtil

/** The open SDK init: fetches the init config from the server and hands it to InitConfigRepository. */
object OpenSDKInit {

    fun init(activity: Activity) {
        val params = mapOf("app_id" to AndroidUtil.getAppMetaData(activity, "appId"))
        ThreadExecutor.getInstance().execute {
            // An unreachable server, a reply that is not JSON or a failed one leaves no config (null).
            val config = try {
                InitHandler().handle(ApiClient().post("opensdk/init", params))
            } catch (e: Exception) {
                LogUtil.d("OpenSDK init failed: $e")
                null
            }
            MainThreadImpl.getInstance().post { InitConfigRepository.setInitConfig(activity, config) }
        }
    }
}
