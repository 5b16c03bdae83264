package com.fenmetix.supersdk.useragree

/** What a policy window shows: its title, its page and an optional bundled page for load errors. */
interface PolicySelector {
    fun title(): String
    fun url(): String
    /** "" when there is no bundled page. */
    fun localUrl(): String
}
