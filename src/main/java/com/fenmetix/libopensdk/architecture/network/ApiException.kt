package com.fenmetix.libopensdk.architecture.network

import com.fenmetix.libopensdk.model.ApiError

/** Thrown by ApiClient.request for a failed call; error says why. */
class ApiException(val error: ApiError) : Exception(error.errorMsg)
