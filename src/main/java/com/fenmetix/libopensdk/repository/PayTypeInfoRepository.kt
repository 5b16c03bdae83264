package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.model.PayTypeInfo

/** The pay platforms the init allowed, one per ApiType, in the order the server listed them. */
object PayTypeInfoRepository {
    private val infos = LinkedHashMap<ApiType, PayTypeInfo>()

    @Synchronized
    fun save(info: PayTypeInfo) {
        infos[info.apiType] = info
    }

    @Synchronized
    fun findAll(): List<PayTypeInfo> = ArrayList(infos.values)
}
