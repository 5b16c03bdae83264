package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo

/** The sign-in ways the init allowed, one per page type, in the order the server listed them. */
object SignInRepository {
    private val infos = LinkedHashMap<UIPageType, SignInInfo>()

    @Synchronized
    fun save(info: SignInInfo) {
        infos[info.pageType] = info
    }

    @Synchronized
    fun findAllKeys(): Set<UIPageType> = LinkedHashSet(infos.keys)

    @Synchronized
    fun findAll(): List<SignInInfo> = ArrayList(infos.values)
}
