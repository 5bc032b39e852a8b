/*
 * Runs the game's main menu. It restores language, audio and flag settings from the Save
 * preferences, attaches listener objects to the menu views, and switches between menu screens that
 * are children of one LinearLayout. Save slots 0 to 2 are kept as SaveNum_n keys in Save plus
 * eight per-slot preference files; the load screen reads them and the delete actions clear them.
 * Dialogs run in a separate Ingame activity started for a result, and onActivityResult turns its
 * reply code back into an action for handleAction. Starting or loading a game first shows a
 * loading screen, then posts a runnable to the main looper 150 ms later.
 */
package com.dorrira.faultzone

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.RewardedAd

import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.random.Random

import unnamed.ActionClickListener
import unnamed.AdsInitListener
import unnamed.AutofillHelper
import unnamed.BaseActivity
import unnamed.ComplexityCheckListener
import unnamed.GameContent
import unnamed.IntBuffer
import unnamed.LoadClickListener
import unnamed.LoadRunnable
import unnamed.MenuClickListener
import unnamed.MenuLongClickListener
import unnamed.MusicSeekListener
import unnamed.RemoveEventListener
import unnamed.RewardedListener
import unnamed.SoundSeekListener
import unnamed.StartRunnable
import unnamed.StartupTask

/**
 * Keeps all menu state in public fields. The listener objects built in onCreate are each given
 * this activity as a constructor argument.
 */
@Suppress("DEPRECATION")
class MainActivity : BaseActivity() {
    /**
     * Set true right after Ingame is launched and cleared on any result, including a cancelled
     * one. The value it had before a launch is passed to Ingame as IngameDialogOn.
     */
    var ingameDialogOpen: Boolean = false
    /**
     * Stored under key "T". The Limit reply code toggles it. It selects the demo ad unit and the
     * version-line marker.
     */
    var testMode = false
    /**
     * Stored under key "D" and can only be toggled while testMode is on. While it is on, a
     * trailing "*" is shown on TvModPack.
     */
    var devModPack = false
    /**
     * The Limit reply turns testMode on only once this count is at least 5; once testMode is on,
     * Limit turns it off regardless of the count.
     */
    var limitCount = 0
    var isLocked = false

    companion object {
        /**
         * Every Ingame launch uses this request code, and onActivityResult accepts replies only
         * when the code matches.
         */
        private const val REQUEST_INGAME = 0

        /**
         * The tip defaults to "0". onCreate passes "6" for the review prompt.
         */
        fun showIngameDialog(main: MainActivity, name: String, str: String = "", tip: String = "0") {
            main.startIngame(REQUEST_INGAME, name, str, tip)
        }
        /**
         * A null code leaves the configuration untouched. The code is lowercased with Locale.ROOT,
         * so "RU" becomes "ru" whatever the device locale is. Only resources read afterwards from
         * this context see the change, which is why onCreate calls this before setContentView.
         */
        fun setAppLocale(context: Context, localeCode: String?) {
            if (localeCode != null) {
                val res: Resources = context.resources
                val dm: DisplayMetrics = res.displayMetrics
                val conf: Configuration = res.configuration
                conf.setLocale(Locale(localeCode.lowercase(Locale.ROOT)))
                @Suppress("DEPRECATION")
                res.updateConfiguration(conf, dm)
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // DATA
    // ═══════════════════════════════════════════════════════════════════════════

    val complexityWeights = listOf(6.25f, 6.25f, 6.25f, 6.25f, 6.25f, 6.25f, 6.25f, 6.25f)
    /**
     * Starting value for a save slot's shown progress. showScreen adds complexityWeights[i] (6.25
     * each) for every SaveComplexity flag that is set among the first six. Two flags give 50 +
     * 12.5 = 62.5%, and all six give 87.5%.
     */
    var baseProgress = 50f

    /**
     * Holds the SoundPool sample id in a one-element array. It stays -1 unless sound was on in
     * onCreate, where the sample is loaded.
     */
    val soundIds = arrayOf(-1)
    /**
     * One LayoutParams object that addEventField assigns to every row, edit field and remove
     * button it creates.
     */
    val fullWidthParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    /**
     * Assigned to each event label that addEventField creates.
     */
    val wrapParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
    )
    /**
     * Parallel to modEventFields: index i of each list belongs to the same event row. BackClick on
     * screen 7 clears both lists when it saves and tears down the rows.
     */
    val modEventLabels = mutableListOf<TextView>()
    val modEventFields = mutableListOf<EditText>()
    /**
     * Maps view ids to views found by cachedView. It is never cleared, so a view stays cached for
     * the life of the activity.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Provides version, trainTexts and storyTexts. The last two are indexed first by langIndex.
     */
    val textData = GameContent()

    val lockHelper = IntBuffer(8)
    /* ── режим ─────────────── */
    var screenState = 0
    /**
     * Current page of the story screen (screen 4). Going back from screens 1 or 4 resets it to 0.
     */
    var storyIndex = 0
    /**
     * Stored as "Music". onResume restarts playback only while this is true.
     */
    var musicOn = true
    var soundOn = true
    var isBusy = false

    /* ── локализация ───────────────────────────────── */
    var lang = ""
    /**
     * Selects the text set in textData. onCreate sets 0 for "ru" and 1 for any other language.
     */
    var langIndex = 0

    /* ── медиа ─────────────────────────────────────── */
    lateinit var musicPlayer: MediaPlayer
    /**
     * Created in onCreate only when sound is on, so code touching it must first check
     * isInitialized, as onDestroy does.
     */
    lateinit var soundPool: SoundPool

    /* ── хранилища ─────────────────────────────────── */
    lateinit var savePrefs: SharedPreferences
    /**
     * Holds the mod pack fields Event, Event_n, EventNum, Global and OneStory. BackClick compares
     * it with SaveModBack to decide whether the mod pack changed.
     */
    lateinit var modPrefs: SharedPreferences

    /** Looks a view up once and keeps it cached by its id */
    private fun <T : View> cachedView(id: Int): T? {
        // A cache hit skips findViewById. The cast is unchecked, so asking for a different view
        // type under the same id fails at the caller's use, not here.
        viewCache[id]?.let { @Suppress("UNCHECKED_CAST") return it as T }

        // Only found views are cached. An id that is not in the layout is looked up again on every
        // call.
        return findViewById<T>(id)?.also { viewCache[id] = it }
    }

    /**
     * Decodes the integer IngameYes from the Ingame activity. Codes 1–4 become actions, 5 checks a
     * code string from IngameKode, 6 wipes all data and 7 opens screen 7. Any other code, or a
     * result that is not RESULT_OK, does nothing beyond clearing ingameDialogOpen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ingameDialogOpen = false
        if (requestCode == REQUEST_INGAME && resultCode == RESULT_OK) {
            val code = data?.getIntExtra("IngameYes", 0)
            // 1 starts a new game, and 2, 3 and 4 delete slots 0, 1 and 2 through DeleteLoad_1..3,
            // whose suffix minus one is the slot index.
            if (code != null && code in 1..4) {
                handleAction(when (code) { 1 -> "Start"; 2 -> "DeleteLoad_1"; 3 -> "DeleteLoad_2"; else -> "DeleteLoad_3" })
            } else if (code == 5) {
                val key = data?.getStringExtra("IngameKode")
                // "Limit" flips testMode when it is already on or limitCount has reached 5.
                // "DevelopModPack" flips devModPack only while testMode is on. Both flags are
                // saved at once.
                if (key == "Limit" && (testMode || limitCount >= 5)) {
                    testMode = !testMode
                    savePrefs.edit().putBoolean("T", testMode).apply()
                    // Resets the title from the string resource so it is redrawn after testMode
                    // changes.
                    cachedView<TextView>(R.id.TextViewAppName)!!.text = resources.getString(R.string.app_name)
                } else if (key == "DevelopModPack" && testMode) {
                    devModPack = !devModPack
                    savePrefs.edit().putBoolean("D", devModPack).apply()
                    // Appends "*" when devModPack turns on, and removes every "*" from the label
                    // when it turns off.
                    cachedView<TextView>(R.id.TvModPack)!!.text = if (devModPack) cachedView<TextView>(R.id.TvModPack)!!.text.toString() + "*" else cachedView<TextView>(R.id.TvModPack)!!.text.toString().replace("*", "")
                }
            } else if (code == 6) handleAction("DeleteAllGame")
            else if (code == 7) showScreen(7, false)
        }
    }

    /**
     * Order matters: preferences and locale come before setContentView so the layout inflates in
     * the chosen language. Seek bars are restored before the MediaPlayer reads them for its
     * volume. Intent extras are handled last, once every view has its listener.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        savePrefs = getSharedPreferences("Save", MODE_PRIVATE)
        modPrefs = getSharedPreferences("SaveMod", MODE_PRIVATE)
        // A missing key returns the default "", which marks a first run.
        lang = savePrefs.getString("Lang", "").toString()
        if (lang == "") {
            // Only "ru" and "en" are kept. A device language of "de", for example, stores "en".
            lang = when (val l = Locale.getDefault().language) {
                "ru", "en" -> l
                else -> "en"
            }
            savePrefs.edit().putString("Lang", lang).apply()
            if (lang != "en") setAppLocale(this, lang)
        } else if (Locale.getDefault().language != lang) {
            // A stored language that differs from the device language is applied again on every
            // launch.
            setAppLocale(this, lang)
        }
        setContentView(R.layout.activity_main)
        // Launching with the Game extra forces music off for this instance, which finishes at the
        // end of onCreate.
        musicOn = if (intent.getBooleanExtra("Game", false)) false else savePrefs.getBoolean("Music", musicOn)
        soundOn = savePrefs.getBoolean("Sound", soundOn)
        // Seek bar range is read as 0–100. A stored 50 gives a MediaPlayer volume of 50 / 100f =
        // 0.5 on both channels.
        cachedView<SeekBar>(R.id.seekBarMusic)!!.progress = savePrefs.getInt("MusicValue", 50)
        cachedView<SeekBar>(R.id.seekBarSound)!!.progress = savePrefs.getInt("SoundValue", 50)
        musicPlayer = MediaPlayer.create(this, R.raw.main).apply {
            isLooping = true
            setVolume(cachedView<SeekBar>(R.id.seekBarMusic)!!.progress / 100f, cachedView<SeekBar>(R.id.seekBarMusic)!!.progress / 100f)
        }
        if (musicOn) musicPlayer.start()
        else cachedView<Button>(R.id.BtnMusic)!!.text = resources.getString(R.string.music_off)
        // With sound off, no SoundPool is built, soundIds[0] stays -1 and the button shows the off
        // label.
        if (soundOn) {
            soundPool = SoundPool.Builder().setMaxStreams(5).build()
            soundIds[0] = soundPool.load(this, R.raw.pda_sms, 1)
        } else cachedView<Button>(R.id.BtnSound)!!.text = resources.getString(R.string.sound_off)
        testMode = savePrefs.getBoolean("T", false)
        devModPack = savePrefs.getBoolean("D", false)
        // Chooses one of four markers shown on both sides of the version text: test mode first,
        // then online with or without the NoAds flag, then offline.
        val txtAds = if (testMode) "\u25CA"
                    else if (isNetworkAvailable(applicationContext)) { if (savePrefs.getBoolean("NoAds", false)) "\u25C6" else "\u2022" }
                    else "\u2218"
        // The version line turns yellow whenever the stored VisibleVersion differs from
        // textData.version.
        if (savePrefs.getString("VisibleVersion", "") != textData.version) {
            cachedView<TextView>(R.id.TextViewVersion)!!.setTextColor(Color.YELLOW)
        }
        cachedView<TextView>(R.id.TextViewVersion)!!.text = txtAds + " " + resources.getString(R.string.ver) + " " + textData.version + " " + txtAds
        // Each listener gets this activity plus a number; the menu and action listeners use their
        // own numbering.
        cachedView<TextView>(R.id.TextViewVersion)!!.setOnClickListener(MenuClickListener(this, 0))
        cachedView<TextView>(R.id.TextViewMail)!!.setOnClickListener(MenuClickListener(this, 11))
        cachedView<TextView>(R.id.TextViewMan)!!.setOnClickListener(MenuClickListener(this, 21))
        cachedView<TextView>(R.id.TextViewWoman)!!.setOnClickListener(ActionClickListener(this, 1))
        // Continue is hidden when there is no SaveNumEnd key, the slot it would resume.
        if (!savePrefs.contains("SaveNumEnd")) cachedView<Button>(R.id.BtnProceed)!!.visibility = View.GONE
        else cachedView<Button>(R.id.BtnProceed)!!.setOnClickListener(ActionClickListener(this, 5))
        cachedView<Button>(R.id.BtnGame)!!.setOnLongClickListener(MenuLongClickListener(11, this))
        // The load screen buttons are wired only if at least one slot exists. Otherwise the Load
        // entry is hidden.
        if (savePrefs.contains("SaveNum_0") || savePrefs.contains("SaveNum_1") || savePrefs.contains("SaveNum_2")) {
            cachedView<Button>(R.id.BtnLoadDestroy_1)!!.setOnClickListener(ActionClickListener(this, 11))
            cachedView<Button>(R.id.BtnLoadDestroy_2)!!.setOnClickListener(ActionClickListener(this, 12))
            cachedView<Button>(R.id.BtnLoadDestroy_3)!!.setOnClickListener(ActionClickListener(this, 13))
            cachedView<Button>(R.id.BtnLoad)!!.setOnClickListener(ActionClickListener(this, 14))
            cachedView<Button>(R.id.BtnBackLoad)!!.setOnClickListener(MenuClickListener(this, 1))
            cachedView<Button>(R.id.BtnLoad_1)!!.setOnClickListener(MenuClickListener(this, 2))
            cachedView<Button>(R.id.BtnLoad_2)!!.setOnClickListener(MenuClickListener(this, 3))
            cachedView<Button>(R.id.BtnLoad_3)!!.setOnClickListener(MenuClickListener(this, 4))
        } else cachedView<Button>(R.id.BtnLoad)!!.visibility = View.GONE
        cachedView<Button>(R.id.BtnMod)!!.setOnClickListener(MenuClickListener(this, 5))
        cachedView<Button>(R.id.BtnStartModPack)!!.setOnClickListener(MenuClickListener(this, 6))
        cachedView<Button>(R.id.BtnSettingModPack)!!.setOnClickListener(MenuClickListener(this, 7))
        cachedView<Button>(R.id.BtnEventModPack)!!.setOnClickListener(MenuClickListener(this, 8))
        // The send button appears only after a mod pack edit has stored ModPack as true.
        if (savePrefs.getBoolean("ModPack", false)) cachedView<Button>(R.id.BtnSettingModPackSendAdmin)!!.visibility = View.VISIBLE
        cachedView<Button>(R.id.BtnSettingModPackSendAdmin)!!.setOnClickListener(MenuClickListener(this, 9))
        cachedView<Button>(R.id.BtnEventModPackAdd)!!.setOnClickListener(MenuClickListener(this, 10))
        cachedView<Button>(R.id.BtnBackModPack)!!.setOnClickListener(MenuClickListener(this, 12))
        cachedView<Button>(R.id.BtnConsole)!!.setOnClickListener(MenuClickListener(this, 13))
        cachedView<Button>(R.id.BtnReset)!!.setOnClickListener(MenuClickListener(this, 14))
        cachedView<Button>(R.id.BtnStartEdit)!!.setOnClickListener(MenuClickListener(this, 15))
        cachedView<Button>(R.id.BtnStartEdit)!!.setOnLongClickListener(MenuLongClickListener(0, this))
        cachedView<Button>(R.id.BtnBackStartEdit)!!.setOnClickListener(MenuClickListener(this, 16))
        cachedView<Button>(R.id.BtnSetting)!!.setOnClickListener(MenuClickListener(this, 17))
        cachedView<Button>(R.id.BtnBackSetting)!!.setOnClickListener(MenuClickListener(this, 18))
        cachedView<Button>(R.id.BtnBackComplexity)!!.setOnClickListener(MenuClickListener(this, 19))
        cachedView<TextView>(R.id.TextViewAppName)!!.setOnClickListener(MenuClickListener(this, 20))
        // Shows the "*" marker when devModPack was restored as true, matching the toggle in
        // onActivityResult.
        if (devModPack) cachedView<TextView>(R.id.TvModPack)!!.text = cachedView<TextView>(R.id.TvModPack)!!.text.toString() + "*"
        cachedView<TextView>(R.id.TextViewAbout)!!.setOnClickListener(MenuClickListener(this, 22))
        cachedView<Button>(R.id.BtnStartStory)!!.setOnClickListener(MenuClickListener(this, 23))
        cachedView<Button>(R.id.BtnBackStory)!!.setOnClickListener(MenuClickListener(this, 24))
        cachedView<Button>(R.id.BtnEndStory)!!.setOnClickListener(MenuClickListener(this, 25))
        cachedView<Button>(R.id.BtnBackStoryMain)!!.setOnClickListener(MenuClickListener(this, 26))
        cachedView<Button>(R.id.BtnBackStartEditMain)!!.setOnClickListener(MenuClickListener(this, 27))
        cachedView<Button>(R.id.BtnBackGame)!!.setOnClickListener(MenuClickListener(this, 28))
        cachedView<Button>(R.id.BtnNoAds)!!.setOnClickListener(MenuClickListener(this, 29))
        cachedView<Button>(R.id.BtnStart)!!.setOnClickListener(ActionClickListener(this, 0))
        cachedView<Button>(R.id.BtnStart)!!.setOnLongClickListener(MenuLongClickListener(1, this))
        cachedView<Button>(R.id.BtnGame)!!.setOnClickListener(ActionClickListener(this, 2))
        cachedView<Button>(R.id.BtnExit)!!.setOnClickListener(ActionClickListener(this, 3))
        cachedView<Button>(R.id.TextViewComplexity)!!.setOnClickListener(ActionClickListener(this, 4))
        cachedView<Button>(R.id.TextViewComplexity)!!.setOnLongClickListener(MenuLongClickListener(2, this))
        // Appends each weight and "%)" to the switch's text from the layout. A weight of 6.25f
        // prints as "6.25", so the label ends in "6.25%)".
        cachedView<Switch>(R.id.switchChech0)!!.text = cachedView<Switch>(R.id.switchChech0)!!.text.toString() + complexityWeights[0] + "%)"
        cachedView<Switch>(R.id.switchChech1)!!.text = cachedView<Switch>(R.id.switchChech1)!!.text.toString() + complexityWeights[1] + "%)"
        cachedView<Switch>(R.id.switchChech2)!!.text = cachedView<Switch>(R.id.switchChech2)!!.text.toString() + complexityWeights[2] + "%)"
        cachedView<Switch>(R.id.switchChech3)!!.text = cachedView<Switch>(R.id.switchChech3)!!.text.toString() + complexityWeights[3] + "%)"
        cachedView<Switch>(R.id.switchChech4)!!.text = cachedView<Switch>(R.id.switchChech4)!!.text.toString() + complexityWeights[4] + "%)"
        cachedView<Switch>(R.id.switchChech5)!!.text = cachedView<Switch>(R.id.switchChech5)!!.text.toString() + complexityWeights[5] + "%)"
        cachedView<Switch>(R.id.switchChech6)!!.text = cachedView<Switch>(R.id.switchChech6)!!.text.toString() + complexityWeights[6] + "%)"
        cachedView<Switch>(R.id.switchChech7)!!.text = cachedView<Switch>(R.id.switchChech7)!!.text.toString() + complexityWeights[7] + "%)"
        // Switch i gets ComplexityCheckListener index i, matching complexityWeights[i].
        cachedView<Switch>(R.id.switchChech0)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 0))
        cachedView<Switch>(R.id.switchChech1)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 1))
        cachedView<Switch>(R.id.switchChech2)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 2))
        cachedView<Switch>(R.id.switchChech3)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 3))
        cachedView<Switch>(R.id.switchChech4)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 4))
        cachedView<Switch>(R.id.switchChech5)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 5))
        cachedView<Switch>(R.id.switchChech6)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 6))
        cachedView<Switch>(R.id.switchChech7)!!.setOnCheckedChangeListener(ComplexityCheckListener(this, 7))
        // Long-clicking switches 0–7 uses long-click codes 3–10.
        cachedView<Switch>(R.id.switchChech0)!!.setOnLongClickListener(MenuLongClickListener(3, this))
        cachedView<Switch>(R.id.switchChech1)!!.setOnLongClickListener(MenuLongClickListener(4, this))
        cachedView<Switch>(R.id.switchChech2)!!.setOnLongClickListener(MenuLongClickListener(5, this))
        cachedView<Switch>(R.id.switchChech3)!!.setOnLongClickListener(MenuLongClickListener(6, this))
        cachedView<Switch>(R.id.switchChech4)!!.setOnLongClickListener(MenuLongClickListener(7, this))
        cachedView<Switch>(R.id.switchChech5)!!.setOnLongClickListener(MenuLongClickListener(8, this))
        cachedView<Switch>(R.id.switchChech6)!!.setOnLongClickListener(MenuLongClickListener(9, this))
        cachedView<Switch>(R.id.switchChech7)!!.setOnLongClickListener(MenuLongClickListener(10, this))
        cachedView<Button>(R.id.BtnRandomComplexity)!!.setOnClickListener(ActionClickListener(this, 6))
        cachedView<Button>(R.id.BtnLangEn)!!.setOnClickListener(ActionClickListener(this, 7))
        cachedView<Button>(R.id.BtnLangRu)!!.setOnClickListener(ActionClickListener(this, 8))
        cachedView<Button>(R.id.BtnMusic)!!.setOnClickListener(ActionClickListener(this, 9))
        cachedView<SeekBar>(R.id.seekBarMusic)!!.setOnSeekBarChangeListener(MusicSeekListener(this))
        cachedView<Button>(R.id.BtnSound)!!.setOnClickListener(ActionClickListener(this, 10))
        // The sound listener gets its own new BooleanRef, so that flag state is owned by this one
        // listener.
        cachedView<SeekBar>(R.id.seekBarSound)!!.setOnSeekBarChangeListener(SoundSeekListener(this, BooleanRef()))
        // Registers StartupTask with lifecycleHelper, the helper from BaseActivity, for this
        // activity.
        lifecycleHelper.register(this, StartupTask(this))
        // Brackets mark the active language button, and langIndex follows: "ru" leaves 0, anything
        // else sets 1.
        if (lang == "ru") cachedView<Button>(R.id.BtnLangRu)!!.text = "[ " + cachedView<Button>(R.id.BtnLangRu)!!.text + " ]"
        else { langIndex = 1; cachedView<Button>(R.id.BtnLangEn)!!.text = "[ " + cachedView<Button>(R.id.BtnLangEn)!!.text + " ]" }
        val gameReset = intent.getBooleanExtra("Game", false)
        val setting = intent.getBooleanExtra("Setting", false)
        val end = intent.getBooleanExtra("End", false)
        val review = intent.getBooleanExtra("Review", false)
        // Extras are checked in the order Game, Setting, End. Game finishes at once, Setting opens
        // screen 3, and End deletes the SaveNumEnd slot and shows credits. Otherwise the review
        // prompt (tip "6") appears when asked for or once ReviewNum reaches 5, unless Review is
        // stored. Failing that, the first-run dialog shows once, marked by OneStart. The main
        // screen then shows with initial true.
        if (gameReset) { finish() }
        else if (setting) { showScreen(3, false) }
        else if (end) { handleAction("DeleteLoad_0"); showIngameDialog(this, resources.getString(R.string.credits), resources.getString(R.string.credits_0)) }
        else { if ((review || savePrefs.getInt("ReviewNum", 0) >= 5) && !savePrefs.getBoolean("Review", false)) { showIngameDialog(this, resources.getString(R.string.review), resources.getString(R.string.review_desk), "6") } else if (savePrefs.getString("OneStart", "").toString() == "") { savePrefs.edit().putString("OneStart", Calendar.getInstance().toString()).apply(); showIngameDialog(this, "Sample Studio", resources.getString(R.string.beta_desk)) }; showScreen(0, true) }
    }

    /**
     * Only pauses when actually playing, so onResume can restart it with start().
     */
    override fun onPause() {
        super.onPause()
        if (musicPlayer.isPlaying) musicPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        if (musicOn) musicPlayer.start()
    }

    /**
     * Stops playback once the activity is no longer visible. onDestroy then releases the player.
     */
    override fun onStop() {
        super.onStop()
        if (musicPlayer.isPlaying) musicPlayer.stop()
    }

    /**
     * The player is always created in onCreate and is released unconditionally. The SoundPool
     * exists only if sound was on at launch, hence the isInitialized check.
     */
    override fun onDestroy() {
        super.onDestroy()
        musicPlayer.release()
        if (::soundPool.isInitialized) soundPool.release()
    }

    /**
     * Dispatches string actions. "Load_n" shows a random training tip, switches to loading screen
     * 5, pauses music and posts LoadRunnable with slot n-1 after 150 ms. For "DeleteLoad_n" the
     * suffix minus one is the slot, and "DeleteLoad_0" gives -1, meaning the SaveNumEnd slot. That
     * slot's keys and eight preference files are cleared. If no other slot remains, menu buttons
     * hide and screen 0 opens; otherwise only that slot's row hides. "BackClick" on screen 7 saves
     * the open mod panel and steps back a panel. Fields still showing their hint are skipped and
     * event keys renumbered, so "A", "", "B" store Event_0 and Event_1.
     */
    fun handleAction(action: String) {
        if (action == "Start") startGame(false)
        else if (listOf("Load_1", "Load_2", "Load_3").contains(action)) { val tips = textData.trainTexts[langIndex]; cachedView<TextView>(R.id.TextViewTrain)!!.text = tips[randomInt(0, tips.size)]; cachedView<TextView>(R.id.TextViewTrain)!!.setOnClickListener(ActionClickListener(this, 15)); val loadNum = action.substring(5).toInt() - 1; showScreen(5, false); if (musicPlayer.isPlaying) musicPlayer.pause(); Handler(Looper.getMainLooper()).postDelayed(LoadRunnable(loadNum, this), 150) }
        else if (listOf("DeleteLoad_0", "DeleteLoad_1", "DeleteLoad_2", "DeleteLoad_3").contains(action)) { val numEnd = action.substring(11).toInt() - 1; val actualEnd = if (numEnd == -1) savePrefs.getInt("SaveNumEnd", 0) else numEnd; val editor = savePrefs.edit(); editor.remove("SaveNum_$actualEnd"); if (savePrefs.contains("SaveGame_$actualEnd")) editor.remove("SaveGame_$actualEnd"); if (savePrefs.getInt("SaveNumEnd", 0) == actualEnd) { editor.remove("SaveNumEnd"); cachedView<Button>(R.id.BtnProceed)!!.visibility = View.GONE } ; editor.remove("SaveNumDataStart_$actualEnd"); editor.remove("SaveNumDataOld_$actualEnd"); editor.apply(); getSharedPreferences("Save_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveEnemy_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveInv_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveMut_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSave_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSaveEnemy_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSaveInv_$actualEnd", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSaveMut_$actualEnd", MODE_PRIVATE).edit().clear().apply(); if ((actualEnd == 0 && !savePrefs.contains("SaveNum_1") && !savePrefs.contains("SaveNum_2")) || (actualEnd == 1 && !savePrefs.contains("SaveNum_0") && !savePrefs.contains("SaveNum_2")) || (actualEnd == 2 && !savePrefs.contains("SaveNum_0") && !savePrefs.contains("SaveNum_1"))) { cachedView<Button>(R.id.BtnLoad)!!.visibility = View.GONE; cachedView<Button>(R.id.BtnProceed)!!.visibility = View.GONE; showScreen(0, false) } else if (actualEnd == 0) cachedView<LinearLayout>(R.id.LLMainLoad_1)!!.visibility = View.GONE else if (actualEnd == 1) cachedView<LinearLayout>(R.id.LLMainLoad_2)!!.visibility = View.GONE else cachedView<LinearLayout>(R.id.LLMainLoad_3)!!.visibility = View.GONE }
        else if (action == "DeleteAllGame") {
            // Reads OneStart and Review before the clear so the first-run dialog and review prompt
            // do not return after a wipe. The put calls for both keys are applied after this
            // clear.
            val oneStart = savePrefs.getString("OneStart", ""); val review = savePrefs.getBoolean("Review", false); savePrefs.edit().clear().apply()
            // Clears every slot file for slots 0–2, plus SaveMod and SaveModBack on each pass.
            // After the last pass it restores the two kept keys and restarts this activity with
            // the Setting extra, so the new instance opens screen 3.
            for (i in 0..2) { getSharedPreferences("Save_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveEnemy_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveInv_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveMut_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSave_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSaveEnemy_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSaveInv_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("GameSaveMut_$i", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveMod", MODE_PRIVATE).edit().clear().apply(); getSharedPreferences("SaveModBack", MODE_PRIVATE).edit().clear().apply(); if (i == 2) { savePrefs.edit().putString("OneStart", oneStart).putBoolean("Review", review).apply(); val intent = Intent(this, MainActivity::class.java).apply { putExtra("Setting", true); setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }; finish(); startActivity(intent); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out) } }
        }
        else if (action == "NoAds") { MobileAds.initialize(this, AdsInitListener()); val rewardedAd = RewardedAd(this); rewardedAd.setAdUnitId(if (testMode) "demo-rewarded-yandex" else "YOUR_REWARDED_AD_UNIT_ID"); rewardedAd.setRewardedAdEventListener(RewardedListener(rewardedAd, this)); rewardedAd.loadAd(AdRequest.Builder().build()) }
        else if (action == "BackClick") { if (screenState > 0) when (screenState) { 2 -> showScreen(8, false); 6 -> showScreen(1, false); 7 -> { if (cachedView<LinearLayout>(R.id.LLModPackEvent)!!.visibility == View.VISIBLE) { val txt = (if (cachedView<EditText>(R.id.ETModPackEvent_0)!!.text.isEmpty()) cachedView<EditText>(R.id.ETModPackEvent_0)!!.hint else cachedView<EditText>(R.id.ETModPackEvent_0)!!.text).toString(); val modEdit = modPrefs.edit(); if (txt != cachedView<EditText>(R.id.ETModPackEvent_0)!!.hint.toString()) modEdit.putString("Event", txt); var eventNum = 0; for (i in modEventFields.indices) { val sText = (if (modEventFields[i].text.isEmpty()) modEventFields[i].hint else modEventFields[i].text).toString(); if (sText != modEventFields[i].hint.toString()) { modEdit.putString("Event_$eventNum", sText); eventNum++ } }; modEdit.putInt("EventNum", eventNum); modEdit.apply(); modEventLabels.clear(); modEventFields.clear(); for (i in cachedView<LinearLayout>(R.id.LLModPackEvents)!!.childCount - 1 downTo 1) cachedView<LinearLayout>(R.id.LLModPackEvents)!!.removeViewAt(i); if (modPrefs.all != getSharedPreferences("SaveModBack", MODE_PRIVATE).all) { savePrefs.edit().putBoolean("ModPack", true).apply(); cachedView<Button>(R.id.BtnSettingModPackSendAdmin)!!.visibility = View.VISIBLE }; cachedView<LinearLayout>(R.id.LLModPackEvent)!!.visibility = View.GONE; cachedView<LinearLayout>(R.id.LLModPackSetting)!!.visibility = View.VISIBLE } else if (cachedView<LinearLayout>(R.id.LLModPackSetting)!!.visibility == View.VISIBLE) { val txtGlobal = if (cachedView<EditText>(R.id.ETModPackGlobal)!!.text.isEmpty()) cachedView<EditText>(R.id.ETModPackGlobal)!!.hint.toString() else cachedView<EditText>(R.id.ETModPackGlobal)!!.text.toString(); val txtOneStore = if (cachedView<EditText>(R.id.ETModPackOneStore)!!.text.isEmpty()) cachedView<EditText>(R.id.ETModPackOneStore)!!.hint.toString() else cachedView<EditText>(R.id.ETModPackOneStore)!!.text.toString(); val modEdit = modPrefs.edit(); if (txtGlobal != cachedView<EditText>(R.id.ETModPackGlobal)!!.hint.toString()) modEdit.putString("Global", txtGlobal) else modEdit.putString("Global", ""); if (txtOneStore != cachedView<EditText>(R.id.ETModPackOneStore)!!.hint.toString()) modEdit.putString("OneStory", txtOneStore) else modEdit.putString("OneStory", ""); modEdit.apply(); if (modPrefs.all != getSharedPreferences("SaveModBack", MODE_PRIVATE).all) { savePrefs.edit().putBoolean("ModPack", true).apply(); cachedView<Button>(R.id.BtnSettingModPackSendAdmin)!!.visibility = View.VISIBLE }; cachedView<LinearLayout>(R.id.LLModPackSetting)!!.visibility = View.GONE; cachedView<LinearLayout>(R.id.LLModPack)!!.visibility = View.VISIBLE } else showScreen(0, false) }; 1, 4 -> { storyIndex = 0; cachedView<Button>(R.id.BtnBackStory)!!.visibility = View.INVISIBLE; showScreen(8, false) }; else -> showScreen(0, false) } else finish() }
    }

    /**
     * The requestCode argument travels only as the IngameResult extra; the launch itself always
     * uses REQUEST_INGAME. IngameDialogOn carries the flag's value from before this launch, and
     * the flag is then set true until a result arrives.
     */
    fun startIngame(requestCode: Int, name: String, str: String, tip: String) { val intent = Intent(this, Ingame::class.java).apply { putExtra("IngameStrName", name); putExtra("IngameStr", str); putExtra("IngameTip", tip); putExtra("IngameResult", requestCode); putExtra("IngameDialogOn", ingameDialogOpen) }; startActivityForResult(intent, REQUEST_INGAME); overridePendingTransition(0, 0); ingameDialogOpen = true }
    /**
     * Returns false when the connectivity service reports no active network. Otherwise it returns
     * whether that network is connected or connecting.
     */
    fun isNetworkAvailable(context: Context): Boolean { val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager; val netInfo = cm.activeNetworkInfo; return netInfo != null && netInfo.isConnectedOrConnecting }
    /**
     * Builds one vertical row of label, edit field and remove button, and appends it to
     * LLModPackEvents. The label number is the count of existing labels plus one: with two rows
     * present, every "0" in the string resource becomes "3" and the tag is "3". A non-empty txt
     * prefills the field; an empty one leaves the hint. The label and field are added to the
     * parallel lists, and the remove listener receives the label.
     */
    fun addEventField(txt: String) { val ll = LinearLayout(this).apply { layoutParams = fullWidthParams; gravity = Gravity.CENTER; orientation = LinearLayout.VERTICAL }; cachedView<LinearLayout>(R.id.LLModPackEvents)!!.addView(ll); val tv = TextView(this).apply { layoutParams = wrapParams; textSize = 20f; setTypeface(null, Typeface.BOLD_ITALIC); gravity = Gravity.CENTER; setTextColor(Color.WHITE); text = resources.getString(R.string.main_mod_name_event).replace("0", "${modEventLabels.size + 1}"); tag = "${modEventLabels.size + 1}"; ll.addView(this) }; val et = EditText(this).apply { layoutParams = fullWidthParams; gravity = Gravity.CENTER; backgroundTintList = ColorStateList.valueOf(Color.WHITE); setTextColor(Color.WHITE); setHintTextColor(Color.parseColor("#80FFFFFF")); hint = resources.getString(R.string.main_mod_name_event_no_name); minHeight = 48; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AutofillHelper.disableAutofill(this); if (txt != "") setText(txt); ll.addView(this) }; val btn = Button(this).apply { layoutParams = fullWidthParams; text = resources.getString(R.string.main_event_remove_mod); backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1E201E")); setTextColor(Color.WHITE); setTypeface(null, Typeface.BOLD); ll.addView(this) }; modEventLabels.add(tv); modEventFields.add(et); btn.setOnClickListener(RemoveEventListener(tv, this@MainActivity)) }
    fun randomInt(min: Int, max: Int) = Random(System.nanoTime()).nextInt(0, max)
    /**
     * Sets up the loading screen and a random tip, pauses music, and posts StartRunnable after 150
     * ms. The runnable therefore runs in a later main-thread message, after this change to screen
     * 5.
     */
    fun startGame(back: Boolean) { val tips = textData.trainTexts[langIndex]; cachedView<TextView>(R.id.TextViewTrain)!!.text = tips[randomInt(0, tips.size)]; cachedView<TextView>(R.id.TextViewTrain)!!.setOnClickListener(ActionClickListener(this, 19)); showScreen(5, false); if (musicPlayer.isPlaying) musicPlayer.pause(); Handler(Looper.getMainLooper()).postDelayed(StartRunnable(this, back), 150) }

    fun showScreen(state: Int, initial: Boolean = false) {
        // Screen numbers are child indices of LLMain. The old child is hidden and the new one
        // shown by index, so reordering the layout's children renumbers every screen. With
        // initial true nothing is hidden, so the caller must know that no other child is visible.
        if (!initial) cachedView<LinearLayout>(R.id.LLMain)!!.getChildAt(screenState).visibility = View.GONE
        // Screen-specific setup below runs after the new index is stored and before the new child
        // is made visible, which is the last step.
        screenState = state
        // Load screen: each of the three slot rows is filled from its Save_n file, or hidden when
        // SaveNum_n is missing.
        if (screenState == 2) {
            // Slot 0: the title is the save name, the progress percentage and " *" when SaveNumEnd
            // is 0. Only SaveComplexity0..5 are read, so complexityWeights[6] and [7] never count.
            // The details show day, distance and health, plus the old date when SaveNumDataOld_0
            // exists, else the start date. The same progress ref and flags go to
            // LoadClickListener.
            if (savePrefs.contains("SaveNum_0")) { val prefSave = getSharedPreferences("Save_0", MODE_PRIVATE); val progress = FloatRef().apply { element = baseProgress }; val flags = ArrayList<Boolean>().apply { repeat(6) { add(prefSave.getBoolean("SaveComplexity${it}", false)); if (get(it)) progress.element += complexityWeights[it] } }; val saveName = savePrefs.getString("SaveNum_0", ""); cachedView<TextView>(R.id.TextViewLoadName_1)!!.text = "$saveName [${progress.element}%]" + if(savePrefs.getInt("SaveNumEnd", 0) == 0) " *" else ""; val details = prefSave.getInt("TimeDay", 1).toString() + resources.getString(R.string.day) + " (" + prefSave.getInt("PosHero", 0) + resources.getString(R.string.km) + ")\n\n" + resources.getString(R.string.load_desc_hp) + " " + prefSave.getInt("Health", 100) + "\n\n" + if (savePrefs.contains("SaveNumDataOld_0")) resources.getString(R.string.main_old_data) + "\n" + savePrefs.getString("SaveNumDataOld_0", "") else resources.getString(R.string.main_start_data) + "\n" + savePrefs.getString("SaveNumDataStart_0", ""); cachedView<TextView>(R.id.TextViewLoad_1)!!.text = details; cachedView<LinearLayout>(R.id.LLMainLoad_1)!!.visibility = View.VISIBLE; cachedView<TextView>(R.id.TextViewLoadName_1)!!.setOnClickListener(LoadClickListener(progress, this, flags, 0)); cachedView<TextView>(R.id.TextViewLoadName_1)!!.setOnLongClickListener(MenuLongClickListener(12, this)); cachedView<TextView>(R.id.TextViewLoad_1)!!.setOnClickListener(ActionClickListener(this, 16)) } else cachedView<LinearLayout>(R.id.LLMainLoad_1)!!.visibility = View.GONE
            // Same as slot 0 for slot 1, using Save_1, the name and date keys ending in _1, and
            // listener codes 13 and 17.
            if (savePrefs.contains("SaveNum_1")) { val prefSave = getSharedPreferences("Save_1", MODE_PRIVATE); val progress = FloatRef().apply { element = baseProgress }; val flags = ArrayList<Boolean>().apply { repeat(6) { add(prefSave.getBoolean("SaveComplexity${it}", false)); if (get(it)) progress.element += complexityWeights[it] } }; val saveName = savePrefs.getString("SaveNum_1", ""); cachedView<TextView>(R.id.TextViewLoadName_2)!!.text = "$saveName [${progress.element}%]" + if(savePrefs.getInt("SaveNumEnd", 0) == 1) " *" else ""; val details = prefSave.getInt("TimeDay", 1).toString() + resources.getString(R.string.day) + " (" + prefSave.getInt("PosHero", 0) + resources.getString(R.string.km) + ")\n\n" + resources.getString(R.string.load_desc_hp) + " " + prefSave.getInt("Health", 100) + "\n\n" + if (savePrefs.contains("SaveNumDataOld_1")) resources.getString(R.string.main_old_data) + "\n" + savePrefs.getString("SaveNumDataOld_1", "") else resources.getString(R.string.main_start_data) + "\n" + savePrefs.getString("SaveNumDataStart_1", ""); cachedView<TextView>(R.id.TextViewLoad_2)!!.text = details; cachedView<LinearLayout>(R.id.LLMainLoad_2)!!.visibility = View.VISIBLE; cachedView<TextView>(R.id.TextViewLoadName_2)!!.setOnClickListener(LoadClickListener(progress, this, flags, 1)); cachedView<TextView>(R.id.TextViewLoadName_2)!!.setOnLongClickListener(MenuLongClickListener(13, this)); cachedView<TextView>(R.id.TextViewLoad_2)!!.setOnClickListener(ActionClickListener(this, 17)) } else cachedView<LinearLayout>(R.id.LLMainLoad_2)!!.visibility = View.GONE
            // Same as slot 0 for slot 2, using Save_2, the name and date keys ending in _2, and
            // listener codes 14 and 18.
            if (savePrefs.contains("SaveNum_2")) { val prefSave = getSharedPreferences("Save_2", MODE_PRIVATE); val progress = FloatRef().apply { element = baseProgress }; val flags = ArrayList<Boolean>().apply { repeat(6) { add(prefSave.getBoolean("SaveComplexity${it}", false)); if (get(it)) progress.element += complexityWeights[it] } }; val saveName = savePrefs.getString("SaveNum_2", ""); cachedView<TextView>(R.id.TextViewLoadName_3)!!.text = "$saveName [${progress.element}%]" + if(savePrefs.getInt("SaveNumEnd", 0) == 2) " *" else ""; val details = prefSave.getInt("TimeDay", 1).toString() + resources.getString(R.string.day) + " (" + prefSave.getInt("PosHero", 0) + resources.getString(R.string.km) + ")\n\n" + resources.getString(R.string.load_desc_hp) + " " + prefSave.getInt("Health", 100) + "\n\n" + if (savePrefs.contains("SaveNumDataOld_2")) resources.getString(R.string.main_old_data) + "\n" + savePrefs.getString("SaveNumDataOld_2", "") else resources.getString(R.string.main_start_data) + "\n" + savePrefs.getString("SaveNumDataStart_2", ""); cachedView<TextView>(R.id.TextViewLoad_3)!!.text = details; cachedView<LinearLayout>(R.id.LLMainLoad_3)!!.visibility = View.VISIBLE; cachedView<TextView>(R.id.TextViewLoadName_3)!!.setOnClickListener(LoadClickListener(progress, this, flags, 2)); cachedView<TextView>(R.id.TextViewLoadName_3)!!.setOnLongClickListener(MenuLongClickListener(14, this)); cachedView<TextView>(R.id.TextViewLoad_3)!!.setOnClickListener(ActionClickListener(this, 18)) } else cachedView<LinearLayout>(R.id.LLMainLoad_3)!!.visibility = View.GONE
        } else if (screenState == 4) { val txt = textData.storyTexts[langIndex][storyIndex]; if (txt != "") { cachedView<ScrollView>(R.id.ScrollViewTextStory)!!.scrollTo(0, 0); cachedView<TextView>(R.id.TextViewStoryDesk)!!.text = txt } else { storyIndex--; screenState = 1 } }
        else if (screenState == 6) cachedView<Switch>(R.id.switchChech6)!!.visibility = if (isNetworkAvailable(applicationContext)) View.VISIBLE else View.GONE
        else if (screenState == 8) { if(isNetworkAvailable(applicationContext)) { if (!savePrefs.getBoolean("NoAds", false)) cachedView<Button>(R.id.BtnNoAds)!!.visibility = View.VISIBLE else cachedView<Button>(R.id.BtnNoAds)!!.visibility = View.INVISIBLE } else cachedView<Button>(R.id.BtnNoAds)!!.visibility = View.INVISIBLE } ; cachedView<LinearLayout>(R.id.LLMain)!!.getChildAt(screenState).visibility = View.VISIBLE
    }
}
