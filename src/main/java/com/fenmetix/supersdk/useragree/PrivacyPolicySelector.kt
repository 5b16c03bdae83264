/*
 * Supplies the privacy guide's title and address from string resources and app meta-data, with no
 * bundled fallback page.
 */
package com.fenmetix.supersdk.useragree

import android.content.Context
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.supersdk.useragreed.R

/** The game's privacy guide: title PRIVACY_GUIDE, page SERVER_URL + PRIVACY_POLICY. */
class PrivacyPolicySelector(private val context: Context) : PolicySelector {

    override fun title(): String = context.getString(R.string.PRIVACY_GUIDE)

    /**
     * Without SERVER_URL meta-data, the address is just the PRIVACY_POLICY string.
     */
    override fun url(): String =
        (AndroidUtil.getAppMetaData(context, "SERVER_URL") ?: "") + context.getString(R.string.PRIVACY_POLICY)

    override fun localUrl(): String = ""
}
