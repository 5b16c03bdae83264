package com.fenmetix.supersdk.useragree

/**
 * The object the policy page sees as "Android". The page needs nothing from the app, so it
 * exposes no methods.
 */
class AgreeJSHook
