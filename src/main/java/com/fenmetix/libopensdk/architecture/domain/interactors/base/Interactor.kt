package com.fenmetix.libopensdk.architecture.domain.interactors.base

import com.fenmetix.libopensdk.model.ApiError

/** Marks a use case; results come back through a Callback on the main thread. */
interface Interactor {
    interface Callback<T> {
        fun success(t: T)
        fun fail(error: ApiError)
    }
}
