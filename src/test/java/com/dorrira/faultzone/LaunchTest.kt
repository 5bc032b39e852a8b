/*
 * Checks a first start: the main menu, playing music, the one-time dialog, and back closing the
 * app from the main screen.
 */
package com.dorrira.faultzone

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun firstStartShowsMenuMusicAndDialogOnceAndBackCloses() {
        val main = launch(firstRun = true)
        assertEquals(0, main.screen())
        assertTrue(main.musicPlayer.isPlaying)
        assertEquals(main.getString(R.string.beta_desk), main.answer().getStringExtra("IngameStr"))
        // The dialog shows only once: a second first-run launch starts nothing.
        assertNull(shadowOf(launch(firstRun = true)).nextStartedActivity)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
