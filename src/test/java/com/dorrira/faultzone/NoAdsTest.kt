/*
 * Checks that a rewarded ad, which the stub grants at once, sets the "NoAds" preference and hides
 * the button; the change survives a relaunch, where the version text's bullets become diamonds.
 */
package com.dorrira.faultzone

import android.net.ConnectivityManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoAdsTest {
    private fun MainActivity.noAds() = findViewById<View>(R.id.BtnNoAds)!!.visibility

    @Test
    fun aWatchedRewardedAdRemovesTheAdsForGood() {
        val main = launch()
        assertEquals("• ver. 1.0 •", main.text(R.id.TextViewVersion))
        main.click(R.id.BtnGame)
        assertEquals(View.VISIBLE, main.noAds())
        main.click(R.id.BtnNoAds)
        assertTrue(prefs().getBoolean("NoAds", false))
        assertEquals(View.INVISIBLE, main.noAds())
        val again = launch()
        assertEquals("◆ ver. 1.0 ◆", again.text(R.id.TextViewVersion))
        again.click(R.id.BtnGame)
        assertEquals(View.INVISIBLE, again.noAds())
    }

    @Test
    fun withoutANetworkTheButtonStaysHidden() {
        val main = launch()
        // A null active network stands for no connection, and it is set before the game menu is
        // opened.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.click(R.id.BtnGame)
        assertEquals(View.INVISIBLE, main.noAds())
    }
}
