/*
 * Keeps the user's settings, account data and one-off flags in preferences through Kotpref
 * delegates, and decides when to offer the feedback dialog. needToShowFeedbackDialog raises the
 * persisted start counter on every call, so calling it more than once per app start shifts its
 * thresholds. feedbackCompleted and feedbackUnCompleted record the dialog's outcome and the
 * current time, which later checks read.
 */
package gdz.domashka.reshebnik.common

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object UserInfo : KotprefModel() {

    // Variables
    var language: UserLanguage by enumValuePref(UserLanguage.UNDEFINED)
    var filter_class: Int by intPref()
    var filter_subject: Int by intPref()
    var filter_publishing: Int by intPref()
    var registered: Boolean by booleanPref()
    /**
     * Defaults to -1 rather than 0 when nothing has been stored.
     */
    var id: Int by intPref(-1)
    var token: String by stringPref()
    var bountyFilter: Boolean by booleanPref()
    var name: String by stringPref()
    var email: String by stringPref()
    var tempFeedback: String by stringPref()
    var sawOnboarding: Boolean by booleanPref()
    var needHighlightFilter: Boolean by booleanPref()
    var oldFavoriteInfoAlreadyShowed: Boolean by booleanPref()
    var installInfoSent: Boolean by booleanPref()

    private var feedbackCompleted: Boolean by booleanPref()
    private var feedbackLastShowTime: Long by longPref()

    var appStartedCount: Int by intPref()
    /**
     * Plain field, not a preference, so it starts at 0 in each process; the dialog is blocked once
     * it reaches 6.
     */
    var feedbackUncompletedCount = 0

    var sysLocal: String by stringPref()

    var showAdditionalMenu: Boolean by booleanPref()
    var additionalMenuName: String by stringPref()
    var additionalMenuTitle: String by stringPref()
    var additionalMenuLink: String by stringPref()
    var additionalMenuIcon: String by stringPref()

    fun feedbackCompleted(){
        feedbackCompleted = true
        feedbackLastShowTime = System.currentTimeMillis()
    }

    fun feedbackUnCompleted(){
        feedbackCompleted = false
        feedbackLastShowTime = System.currentTimeMillis()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun needToShowFeedbackDialog():Boolean{
        // Persisted, so the count keeps growing across restarts.
        appStartedCount += 1

        // True only on exactly the 10th start (registered) or 15th start, not on later ones.
        val needToShowFirstTime = appStartedCount == (if (registered) 10 else 15)

        var fbLastShowTime = feedbackLastShowTime
        // With no recorded show, now is used, so diffDays is 0 and the time-based rule cannot fire
        // yet.
        if (fbLastShowTime == 0L) fbLastShowTime = System.currentTimeMillis()

        val d1 = Date(fbLastShowTime)
        val d2 = Date(System.currentTimeMillis())
        val c1 = Calendar.getInstance()
        c1.time = d1
        val c2 = Calendar.getInstance()
        c2.time = d2
        // Calendar days between the two dates, counting the days of each year in between.
        val diffDays = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR) +
            (c1.get(Calendar.YEAR) until c2.get(Calendar.YEAR)).sumOf { GregorianCalendar(it, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR) }

        // Example: last show on day 360 of a 365-day year and now day 10 of the next gives 10 -
        // 360 + 365 = 15, which reaches the unregistered threshold of 14.
        val needToShowLastTime = !feedbackCompleted && diffDays >= (if (registered) 30 else 14)

        // The start-count rule is skipped if the dialog was already recorded today; the day rule
        // is not.
        return ((needToShowFirstTime && !feedbackShowedToday()) || needToShowLastTime) && feedbackUncompletedCount < 6;
    }

    /**
     * Compares both day of year and year, so the same day number in another year does not count as
     * today.
     */
    private fun feedbackShowedToday():Boolean{
        val fbLastShowTime = feedbackLastShowTime

        val today = Date(System.currentTimeMillis())
        val lastShow = Date(fbLastShowTime)
        val calendar = Calendar.getInstance()
        calendar.time = lastShow;
        val calendarToday = Calendar.getInstance()
        calendarToday.time = today
        return calendarToday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) &&
            calendarToday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    /**
     * Each filter category carries a title, a label with a colon, and a lowercase key.
     */
    enum class EnumFilterCategory (private val title_name: String,
                                   private val optionText: String,
                                   private val literal: String) {

        CLASS ("класс", "Класс:", "class"),
        SUBJECT ("предмет", "Предмет:", "subject"),
        PUBLISHING ("издательство", "Издательство:", "publishing");

        fun getTitle_name():String{
            return title_name
        }
        fun getOptionText():String{
            return optionText
        }
        fun getLiteral():String{
            return literal
        }
    }
}
