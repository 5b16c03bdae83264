package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.repository.InitConfig
import com.google.gson.Gson

/** Parses the init reply. Plain JVM code, so InitConfigRepositoryKt.main can run it. */
class InitHandler {

    /** The config of an "ok" reply; null for any other status. */
    fun handle(json: String): InitConfig? {
        val config = Gson().fromJson(json, InitConfig::class.java)
        return config?.takeIf { it.status == DataKeys.OK }
    }
}
