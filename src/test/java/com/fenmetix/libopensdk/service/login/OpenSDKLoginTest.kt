/*
 * Robolectric tests of the login flow. OpenSDKLogin starts MainLoginActivity for a result from a
 * bare game activity. The test builds that screen from the started intent, taps its pages, and
 * hands the screen's result back to the game, whose onActivityResult posts it on the bus to reach
 * the login's callback. Every callback is appended to results, so tests read the newest entry and
 * count the calls. Each test starts with a fresh device id and an init config that allows only
 * Guest sign-in with super-login off; open must run before tearDown, which reads screen.
 */
package com.fenmetix.libopensdk.service.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.login.ui.AllLoginFragment
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libopensdk.service.login.ui.QuickLoginFragment
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import testsupport.Wait

@RunWith(RobolectricTestRunner::class)
class OpenSDKLoginTest {
    /** The game side: hands the login screen's result to the bus, as MainActivity does. */
    class Game : Activity() {
        @Deprecated("")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // super is not called; the event's context is set to this activity before it is
            // posted.
            BusProvider.getInstance().post(ActivityResultEvent(requestCode, resultCode, data).apply { setContext(this@Game) })
        }
    }

    private val results = mutableListOf<Pair<ResultCode?, OpenSDKUserInfo?>>()
    private lateinit var game: ActivityController<Game>
    private lateinit var login: OpenSDKLogin
    private lateinit var screen: ActivityController<MainLoginActivity>

    @Before
    fun setUp() {
        game = Robolectric.buildActivity(Game::class.java).setup()
        StubServer.start(game.get())
        login = OpenSDKLogin()
        // Guest login depends on the device id (an empty one is refused, as the last test shows),
        // so a nanoTime-based id makes each test a new device.
        device("dev-${System.nanoTime()}")
        config("false")
    }

    @After
    fun tearDown() {
        if (!screen.get().isDestroyed) screen.pause().stop().destroy()
        game.pause().stop().destroy()
    }

    private fun device(id: String) =
        Settings.Secure.putString(game.get().contentResolver, Settings.Secure.ANDROID_ID, id)

    /**
     * Parses a reply that allows only Guest sign-in, with superLoginMode as given, and stores it
     * as the init config.
     */
    private fun config(superLogin: String) = InitConfigRepository.setInitConfig(game.get(), InitHandler().handle(
        """{"status":"ok","init_map":{"android_auth_type":{"auth_type":["Guest"],"switch":"true","superLoginMode":"$superLogin"}}}"""))

    /** Logs in as the game does and opens the screen it started. */
    private fun open(visible: Boolean = true) {
        // Records each callback as a pair of code and info; the third argument is ignored.
        login.login(game.get()) { info, code, _ -> results.add(code to info) }
        // The login starts its screen for a result; the test builds that activity itself from the
        // recorded intent.
        val intent = shadowOf(game.get()).nextStartedActivityForResult.intent
        screen = Robolectric.buildActivity(MainLoginActivity::class.java, intent).create().start().postCreate(null).resume()
        // With visible=false a test can drive the main looper by hand and attach the window later.
        if (visible) screen.visible()
    }

    private inline fun <reified T : Fragment> page(): T {
        val fm = screen.get().supportFragmentManager
        // Pages are looked up with their class name as the fragment tag; this waits until the page
        // is added and visible.
        Wait.until { (fm.findFragmentByTag(T::class.java.name) as T?)?.isVisible == true }
        return fm.findFragmentByTag(T::class.java.name) as T
    }

    /**
     * Views are found by tag, such as a UIPageType or a user's openId, and the view must exist.
     */
    private fun tap(fragment: Fragment, tag: Any) = fragment.requireView().findViewWithTag<View>(tag)!!.performClick()

    /** The screen's result as the game's callback gets it. */
    private fun result(code: ResultCode): OpenSDKUserInfo? {
        val act = screen.get()
        // The screen has to finish before its result can be forwarded.
        Wait.until { act.isFinishing }
        val count = results.size
        // Delivers the finished screen's request intent, result code and result intent to the game
        // as an activity result, which then reaches the callback through the bus.
        shadowOf(game.get()).receiveResult(act.intent, shadowOf(act).resultCode, shadowOf(act).resultIntent)
        // Waits for a new entry, because earlier logins in the same test have already added some.
        Wait.until { results.size > count }
        screen.pause().stop().destroy()
        assertEquals(code, results.last().first)
        return results.last().second
    }

    private fun guestLogin(): OpenSDKUserInfo {
        open()
        tap(page<AllLoginFragment>(), UIPageType.GUEST)
        return result(ResultCode.LOGIN_SUCCESS)!!
    }

    @Test
    fun firstLoginShowsAllAndGuestLogsIn() {
        val user = guestLogin()
        assertEquals("Guest", user.type)
        assertFalse(user.openId!!.isEmpty() || user.token!!.isEmpty())
    }

    @Test
    fun savedUsersShowNewestFirstAndLogInAgainWithTheirToken() {
        val first = guestLogin()
        device("dev2-${System.nanoTime()}")
        open()
        // "Other" leaves the quick list for the all-logins page, so a second guest is created
        // under the new device id.
        page<QuickLoginFragment>().requireView().findViewById<View>(R.id.opensdk_login_quick_other)!!.performClick()
        tap(page<AllLoginFragment>(), UIPageType.GUEST)
        val second = result(ResultCode.LOGIN_SUCCESS)!!
        open()
        val list = page<QuickLoginFragment>().requireView().findViewById<ViewGroup>(R.id.opensdk_login_quick_list)!!
        Wait.until { list.childCount == 2 } // users load after the page shows
        // Each row is tagged with its openId; the newer, second user comes first.
        assertEquals(listOf(second.openId, first.openId), (0 until list.childCount).map { list.getChildAt(it).tag })
        // Row 1 is the first user; choosing it logs in again, and the check below compares its
        // openId, token and type.
        list.getChildAt(1).performClick()
        val again = result(ResultCode.LOGIN_SUCCESS)!!
        assertEquals(listOf(first.openId, first.token, "Guest"), listOf(again.openId, again.token, again.type))
    }

    @Test
    fun superLoginWaitsBehindTheDialogWhoseSwitchShowsThePagesAgain() {
        val user = guestLogin()
        // Turns super-login on for the next open.
        config("true")
        open(visible = false)
        // One task at a time, so the login's answer cannot arrive before the switch.
        val looper = shadowOf(Looper.getMainLooper())
        // For up to 20 seconds, runs main-looper tasks one at a time until the super-login dialog
        // shows, sleeping while the looper is idle so background work can post.
        val end = System.currentTimeMillis() + 20000
        while (ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The positive button switches back to the login pages.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        screen.visible()
        val quick = page<QuickLoginFragment>()
        // Gives the abandoned login's background reply time to post, then runs it.
        Thread.sleep(500)
        looper.idle()
        assertFalse(screen.get().isFinishing) // the abandoned login's answer is dropped
        // The saved user's row is tagged with its openId.
        tap(quick, user.openId!!)
        assertEquals(user.openId, result(ResultCode.LOGIN_SUCCESS)!!.openId)
    }

    @Test
    fun aNewLoginObjectAloneGetsTheNextResult() {
        guestLogin()
        // Both login objects' callbacks append to results, so a count of 2 after the cancel shows
        // that only the new one was called.
        login = OpenSDKLogin()
        open()
        page<QuickLoginFragment>()
        // Back on the quick page ends the screen with a cancel.
        screen.get().onBackPressed()
        result(ResultCode.LOGIN_CANCEL)
        assertEquals(2, results.size)
    }

    @Test
    fun aScreenClosedBeforeTheUsersLoadLeavesNoPageBehind() {
        // A screen created and destroyed before its users load; its late work must not leave a
        // page in the next screen.
        login.login(game.get()) { _, _, _ -> }
        Robolectric.buildActivity(MainLoginActivity::class.java, shadowOf(game.get()).nextStartedActivityForResult.intent)
            .create().destroy()
        // Lets that late work run before the next screen opens.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        open()
        page<AllLoginFragment>()
        // Only the all-logins page is on the back stack.
        assertEquals(1, screen.get().supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun backOnTheFirstPageCancels() {
        open()
        page<AllLoginFragment>()
        screen.get().onBackPressed()
        // A cancel carries no user info.
        assertNull(result(ResultCode.LOGIN_CANCEL))
    }

    @Test
    fun refusedLoginToastsAndShowsThePageAgain() {
        // An empty device id gets the guest login refused with "device_id is required".
        device("")
        open()
        val all = page<AllLoginFragment>()
        tap(all, UIPageType.GUEST)
        val fm = screen.get().supportFragmentManager
        Wait.until {
            // The guest page is removed, the all-logins page shows again, and the screen stays
            // open.
            ShadowToast.getTextOfLatestToast() == "device_id is required" && all.isVisible &&
                fm.findFragmentByTag(GuestLoginFragment::class.java.name) == null
        }
        assertFalse(screen.get().isFinishing)
    }
}
