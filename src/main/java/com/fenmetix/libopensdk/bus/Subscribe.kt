package com.fenmetix.libopensdk.bus

/** Otto's handler annotation under the open SDK's name, for the Kotlin plug-ins. */
typealias Subscribe = com.squareup.otto.Subscribe
