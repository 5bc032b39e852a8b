/*
 * Opens the game for a save slot and keeps its records: the last played slot, its last opened date
 * and the review counter.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.dorrira.faultzone.Game
import com.dorrira.faultzone.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Makes the slot the last played one, dated today, and opens its game */
class LoadRunnable(private val slot: Int, private val main: MainActivity) : Runnable {
    override fun run() {
        main.savePrefs.edit().putInt("SaveNumEnd", slot).putString("SaveNumDataOld_$slot", today()).apply()
        openGame(main, slot)
    }
}

/**
 * Locale.ROOT keeps the digits and the day.month.year pattern the same whatever the device
 * language.
 */
fun today(): String = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(Date())

/** Opens the game for a slot; each game opened adds one to ReviewNum, which the review prompt reads */
fun openGame(main: MainActivity, slot: Int) {
    // Every opening counts, whether a new game, a load or a resume. For example, a ReviewNum of 4
    // becomes 5.
    main.savePrefs.edit().putInt("ReviewNum", main.savePrefs.getInt("ReviewNum", 0) + 1).apply()
    // The slot file's ModPack mark, written when the save was made, goes to the game as an extra.
    val modPack = main.getSharedPreferences("Save_$slot", Context.MODE_PRIVATE).getBoolean("ModPack", false)
    main.startActivity(Intent(main, Game::class.java).putExtra("Slot", slot).putExtra("ModPack", modPack))
}
