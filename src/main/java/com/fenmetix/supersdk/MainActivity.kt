/*
 * Forwards the activity's create, resume and activity-result callbacks as events on the shared
 * bus. On create it also builds the privacy guide handler, giving it a plug-in event that carries
 * the manifest's appId and appSecret. The guide's listener starts the open SDK init when the user
 * agrees and finishes the activity when the user refuses.
 */
package com.fenmetix.supersdk

import android.content.Intent
import android.os.Bundle
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.service.init.OpenSDKInit
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.supersdk.useragree.PrivacyPolicySelector
import com.fenmetix.supersdk.useragree.dialog.PolicySelectorListener
import com.fenmetix.supersdk.useragree.dialog.PrivacyGuideHandler
import com.unity3d.player.UnityPlayerActivity

/**
 * The game's activity base: hands its life to the open SDK bus and runs the privacy guide, then the
 * open SDK init once the guide is agreed.
 */
open class MainActivity : UnityPlayerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BusProvider.getInstance().post(CreateEvent(this))

        // A missing meta-data entry becomes an empty string, so the map always holds both keys.
        val event = PluginEvent(mapOf(
            "appId" to (AndroidUtil.getAppMetaData(this, "appId") ?: ""),
            "appSecret" to (AndroidUtil.getAppMetaData(this, "appSecret") ?: "")
        ))
        PrivacyGuideHandler(this, PrivacyPolicySelector(this), object : PolicySelectorListener {
            override fun onAgree() {
                // In this class the init starts only from here, after the user agrees.
                OpenSDKInit.init(this@MainActivity)
            }

            override fun onRefuse() {
                // Refusing the privacy guide ends the game.
                finish()
            }
        }, event)
    }

    override fun onResume() {
        super.onResume()
        BusProvider.getInstance().post(ResumeEvent(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val event = ActivityResultEvent(requestCode, resultCode, data)
        // The context is set after construction, so bus listeners get this activity along with the
        // result.
        event.setContext(this)
        BusProvider.getInstance().post(event)
    }
}
