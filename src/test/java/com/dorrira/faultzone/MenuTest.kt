/*
 * Checks the main menu's own controls end to end. These cover screen changes and back, the version
 * highlight, about and mail, language, music and sound, the volume bars and the reset. They also
 * cover the console codes, the long-press help and the review prompt. Each test launches
 * MainActivity fresh over the shared prefs, answers the dialogs it opens and reads back both the
 * views and the Save prefs. A second launch often proves that a setting was kept.
 */
package com.dorrira.faultzone

import android.content.Intent
import android.graphics.Color
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Test
    fun buttonsOpenScreensAndBackSteps() {
        val main = launch()
        main.click(R.id.BtnGame); assertEquals(8, main.screen())
        // Back from the game menu returns to the main screen.
        main.onBackPressed(); assertEquals(0, main.screen())
        main.click(R.id.BtnSetting); assertEquals(3, main.screen())
        main.click(R.id.BtnBackSetting); assertEquals(0, main.screen())
        main.click(R.id.BtnExit); assertTrue(main.isFinishing)
    }

    @Test
    fun versionNewsTurnsTheVersionWhiteForGood() {
        val main = launch()
        // The version starts yellow while its news is unread; after reading it, a new launch no
        // longer shows yellow.
        assertEquals(0xFFFFFF00.toInt(), main.findViewById<android.widget.TextView>(R.id.TextViewVersion)!!.currentTextColor)
        main.click(R.id.TextViewVersion)
        assertEquals(main.getString(R.string.version_news), main.answer().getStringExtra("IngameStr"))
        assertEquals(Color.WHITE, main.findViewById<android.widget.TextView>(R.id.TextViewVersion)!!.currentTextColor)
        assertNotEquals(0xFFFFFF00.toInt(), launch().findViewById<android.widget.TextView>(R.id.TextViewVersion)!!.currentTextColor)
    }

    @Test
    fun aboutShowsAMessageAndMailWritesToTheStudio() {
        val main = launch()
        main.click(R.id.TextViewAbout)
        assertEquals(main.getString(R.string.about_desk), main.answer().getStringExtra("IngameStr"))
        main.click(R.id.TextViewMail)
        val mail = main.started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:studio@example.com", mail.dataString)
    }

    @Test
    fun languageIsStoredAndSettingsReopenInIt() {
        val main = launch()
        main.click(R.id.BtnLangRu)
        assertEquals("ru", prefs().getString("Lang", ""))
        // Changing language finishes the menu and starts it again with Setting, so the next launch
        // opens settings, screen 3.
        assertTrue(main.isFinishing)
        val russian = launch(main.started())
        assertEquals(3, russian.screen())
        // The chosen language's button is wrapped in brackets, and the other texts follow the
        // locale.
        assertEquals("[ Русский ]", russian.text(R.id.BtnLangRu))
        assertEquals("Музыка: вкл", russian.text(R.id.BtnMusic))
        russian.click(R.id.BtnLangEn)
        val english = launch(russian.started())
        assertEquals("[ English ]", english.text(R.id.BtnLangEn))
        assertEquals("Music: on", english.text(R.id.BtnMusic))
    }

    @Test
    fun musicAndSoundSwitchAndAreRememberedAcrossStarts() {
        val main = launch()
        main.click(R.id.BtnMusic); main.click(R.id.BtnSound)
        // Music and sound are off, and a new launch reads both back from prefs.
        assertFalse(main.musicPlayer.isPlaying)
        val again = launch()
        assertFalse(again.musicPlayer.isPlaying)
        assertEquals("Music: off", again.text(R.id.BtnMusic))
        assertEquals("Sound: off", again.text(R.id.BtnSound))
        again.click(R.id.BtnMusic); again.click(R.id.BtnSound)
        assertTrue(again.musicPlayer.isPlaying)
        assertEquals("Sound: on", again.text(R.id.BtnSound))
        // Turning sound on builds the pool and loads the sample, so its id is no longer -1.
        assertNotEquals(-1, again.soundIds[0])
    }

    @Test
    fun barsSetAndKeepTheVolumesAndTheSoundBarPlaysOnRelease() {
        val main = launch()
        main.findViewById<SeekBar>(R.id.seekBarMusic)!!.progress = 30
        // Progress 30 gives a volume of 0.3.
        assertEquals(0.3f, shadowOf(main.musicPlayer).leftVolume, 0.001f)
        val bar = main.findViewById<SeekBar>(R.id.seekBarSound)!!
        val listener = shadowOf(bar).onSeekBarChangeListener
        // Only a drag, from start to stop, plays the sample: progress 80 plays at 0.8.
        listener.onStartTrackingTouch(bar); bar.progress = 80; listener.onStopTrackingTouch(bar)
        assertEquals(0.8f, shadowOf(main.soundPool).getResourcePlaybacks(R.raw.pda_sms).single().leftVolume, 0.001f)
        val again = launch()
        assertEquals(30, again.findViewById<SeekBar>(R.id.seekBarMusic)!!.progress)
        assertEquals(80, again.findViewById<SeekBar>(R.id.seekBarSound)!!.progress)
    }

    @Test
    fun resetAsksThenWipesEverySaveAndReopensSettings() {
        prefs().edit().putString("SaveNum_0", "Man").apply()
        prefs("Save_0").edit().putInt("Health", 40).apply()
        val main = launch()
        main.click(R.id.BtnReset)
        // No keeps the saves.
        main.answer(yes = false)
        assertTrue(prefs().contains("SaveNum_0"))
        main.click(R.id.BtnReset)
        main.answer()
        // Yes wipes every save, keeps only OneStart and Review, and restarts into settings.
        assertEquals(setOf("OneStart", "Review"), prefs().all.keys)
        assertTrue(prefs("Save_0").all.isEmpty())
        assertTrue(main.started().getBooleanExtra("Setting", false))
    }

    @Test
    fun consoleCodesToggleTestModeAfterFiveTapsAndTheModPackMarkInIt() {
        val main = launch()
        // These codes, entered before five taps on the app name, leave T off and the mod pack
        // unmarked.
        for (code in listOf("Limit", "DevelopModPack", "")) { main.click(R.id.BtnConsole); main.answer(code = code) }
        assertFalse(prefs().getBoolean("T", false))
        assertEquals("Mod pack", main.text(R.id.TvModPack))
        repeat(5) { main.click(R.id.TextViewAppName) }
        // Five taps leave the counter at 5 after the app name.
        assertEquals("Survival Game 5", main.text(R.id.TextViewAppName))
        for (code in listOf("Limit", "DevelopModPack")) { main.click(R.id.BtnConsole); main.answer(code = code) }
        // After the five taps the same codes set T, drop the counter from the name and mark the
        // mod pack, which stays marked on the next launch.
        assertTrue(prefs().getBoolean("T", false))
        assertEquals("Survival Game", main.text(R.id.TextViewAppName))
        assertEquals("Mod pack*", main.text(R.id.TvModPack))
        assertEquals("Mod pack*", launch().text(R.id.TvModPack))
    }

    @Test
    fun eachLongPressExplainsItsControl() {
        val main = launch()
        val help = main.resources.getStringArray(R.array.help)
        main.findViewById<android.view.View>(R.id.BtnGame)!!.performLongClick()
        val dialog = main.answer()
        // BtnGame's long press shows help entry 11 under the button's own text.
        assertEquals(help[11], dialog.getStringExtra("IngameStr"))
        assertEquals("Play", dialog.getStringExtra("IngameStrName"))
    }

    @Test
    fun reviewPromptComesAfterFiveGamesOrWhenAskedUntilRated() {
        prefs().edit().putInt("ReviewNum", 5).apply()
        val main = launch()
        // A ReviewNum of 5 brings the prompt at launch, and No resets the count to 0.
        main.answer(yes = false)
        assertEquals(0, prefs().getInt("ReviewNum", -1))
        // The Review extra asks at once; Yes stores Review and opens this package's market page.
        val asked = launch(Intent().putExtra("Review", true))
        assertEquals("6", asked.answer().getStringExtra("IngameTip"))
        assertTrue(prefs().getBoolean("Review", false))
        assertEquals("market://details?id=com.dorrira.faultzone", asked.started().dataString)
        // Once Review is stored, the extra starts nothing.
        assertNull(shadowOf(launch(Intent().putExtra("Review", true))).nextStartedActivity)
    }
}
