/*
 * Holds the menu's fixed texts. Each list is picked by MainActivity's langIndex, and
 * MenuClickListener steps through storyTexts with storyIndex.
 */
package unnamed

/** The menu's texts: the version, the tips of the loading screen and the story pages (index 0 Russian, 1 English) */
class GameContent {
    /**
     * Stored as VisibleVersion once the player opens the version news.
     */
    val version = "1.0"
    /**
     * The loading screen shows one of these, which GameTest checks by membership.
     */
    val trainTexts = listOf(
        listOf("Пейте воду, когда можете: жажда убивает быстрее голода.", "Ночью отдыхайте под крышей.", "Торговцы платят больше за целые вещи."),
        listOf("Drink when you can: thirst kills faster than hunger.", "Rest under a roof at night.", "Traders pay more for things in one piece.")
    )
    // A story ends in "", the mark past its last page
    val storyTexts = listOf(
        listOf("Земля треснула за одну ночь, и город ушёл под пыль.", "Связи нет, еды на три дня, а до лагеря на севере сотни километров.", "Вы собираете рюкзак и выходите на дорогу.", ""),
        listOf("The ground split in one night, and the city sank under dust.", "There is no signal, food for three days, and the camp in the north lies hundreds of kilometres away.", "You pack a bag and step onto the road.", "")
    )
}
