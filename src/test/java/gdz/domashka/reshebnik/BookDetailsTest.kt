/*
 * Robolectric tests for the book details screen. Each test starts EventDetailsActivity with a book
 * id, a subject and a start page in the intent, then waits until the tab layout has as many tabs
 * as the book should have. The tests then read the information tab, the section grid, the image
 * preview and the blur dialog through texts(). texts() flattens every TextView under a view into
 * one list, after forcing recyclers to lay out all their rows. Follow taps are checked against the
 * local favourites table, the toasts and the server list. Tests also cover the failed-load retry,
 * swipe-back, screen recreation, and an information head item with no classes.
 */
package gdz.domashka.reshebnik

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import gdz.domashka.reshebnik.account.activity.SendMessageActivity
import gdz.domashka.reshebnik.common.openSite
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.data.db.model.settings.ClassBase
import gdz.domashka.reshebnik.data.db.model.settings.PublishingBase
import gdz.domashka.reshebnik.data.db.model.settings.SubjectBase
import gdz.domashka.reshebnik.dialogs.AuthRequiredDialog
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import gdz.domashka.reshebnik.eventDetails.imagePreview.ImagePreview
import gdz.domashka.reshebnik.eventDetails.imagePreview.blurUtils.BlurDialog
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationAdapter
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BookDetailsTest : AppTest() {
    /** Opens a book's details and waits for its tabs (none while the load fails). */
    private fun open(id: Int, page: Int = -1, tabs: Int = 4) = start(EventDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity::class.java).putExtra("EVENT_ID", id).putExtra("EVENT_SUBJECT", "Алгебра").putExtra("PAGE", page))
        .also { a -> waitUntil { a.tabs.tabCount == tabs } }

    private val Activity.tabs get() = findViewById<TabLayout>(R.id.tabs)!!
    private val Activity.pager get() = findViewById<ViewPager>(R.id.container)!!
    /**
     * The tests call requireView on what getItem returns, so they rely on it returning the
     * fragment the pager has attached. The recreation test goes through instantiateItem instead.
     */
    private fun Activity.page(i: Int): Fragment = (pager.adapter as FragmentStatePagerAdapter).getItem(i)

    /** Every text under v, after laying out a recycler tall enough to hold all its rows. */
    private fun texts(v: View): List<String> {
        // A RecyclerView binds only the rows that fit its bounds. Measuring and laying it out at
        // 480 by 4000 pixels lets every row of these short lists bind before the walk. A row past
        // 4000 pixels would be missed.
        if (v is RecyclerView) {
            v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
            v.layout(0, 0, 480, 4000)
        }
        // The walk is depth-first in child index order, so texts come out in on-screen order. A
        // Button is a TextView, so its label is one leaf. Views that are neither a TextView nor a
        // group add nothing.
        return if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
    }

    /**
     * Page 0 is the information tab. Waiting for more than four texts makes sure rows beyond the
     * head have bound before callers read or click them.
     */
    private fun info(a: Activity): RecyclerView = a.page(0).requireView().findViewById<RecyclerView>(R.id.recycler).also { waitUntil { texts(it).size > 4 } }

    @Test
    fun detailsShowTheBookWithOneTabPerSectionAndReportAMistake() {
        // Class, subject and publishing rows are stored before the screen opens, so the
        // information rows can show names for ids 7, 9, 3 and 2 instead of bare ids.
        background {
            DataBaseRoom.getInstance().run {
                classDao().insertClass(listOf(ClassBase(7, "7"), ClassBase(9, "9")))
                subjectsDao().insertSubjects(listOf(SubjectBase(3, "Алгебра"), SubjectBase(4, "Геометрия")))
                publishingDao().insertPublishings(listOf(PublishingBase(2, "Мнемозина")))
            }
        }
        // Book 12 opens with the defaults: no page asked (-1) and four tabs expected.
        val details = open(12)
        assertEquals("Алгебра", details.supportActionBar?.title)
        assertEquals(listOf("Информация", "Упражнения", "Проверь себя", "Контрольные работы"), (0..3).map { details.tabs.getTabAt(it)!!.text })
        assertEquals(0, details.pager.currentItem)
        val list = info(details)
        // The two classes 7 and 9 appear as one range on the second row. The section titles repeat
        // the three section tabs. The last two texts are the mistake prompt and its report row.
        assertEquals(listOf("Алгебра", "7 - 9 клас\u0063", "Издательство: Мнемозина", "Год выпуска: 2019", "Авторы: Макарычев Ю.Н.", "Документы", "Открыть документ",
            "Содержание", "Упражнения", "Проверь себя", "Контрольные работы", "Нашли ошибку?", "Сообщить об ошибке"), texts(list))
        // The last child is the report row. Tapping it starts SendMessageActivity with TYPE
        // "sendErrorIco" and this book's id.
        list.getChildAt(list.childCount - 1).performClick()
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(SendMessageActivity::class.java.name, intent.component?.className)
        assertEquals("sendErrorIco", intent.getStringExtra("TYPE"))
        assertEquals(12, intent.getIntExtra("EVENT_ID", -1))
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryOpensTheAskedPage() {
        // Id 99 makes the load fail, so no tabs appear (tabs = 0), and page 2 is remembered for
        // later.
        val details = open(99, page = 2, tabs = 0)
        waitUntil { details.findViewById<View>(R.id.errorGroup).visibility == View.VISIBLE }
        assertEquals("Что-то пошло не так", details.findViewById<TextView>(R.id.errorTitle).text)
        assertEquals(View.GONE, details.tabs.visibility)
        details.intent.putExtra("EVENT_ID", 12) // retry reads the id again: now one the server knows
        details.findViewById<View>(R.id.retryButton).performClick()
        waitUntil { details.tabs.tabCount == 4 }
        // The page asked in the first intent is still honoured after the retry succeeds.
        assertEquals(2, details.pager.currentItem)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf<View>(details.tabs, details.findViewById(R.id.errorGroup)).map { it.visibility })
    }

    @Test
    fun aBookWithoutDocumentsOrDescriptionAndAPageOutOfRangeOpenTheBareInformation() {
        // Book 13 has only three tabs. Asking for page 5, which is beyond them, leaves the pager
        // on page 0.
        val details = open(13, page = 5, tabs = 3)
        assertEquals(0, details.pager.currentItem)
        // drop(4) skips the four head rows. With no documents and no contents, the authors row is
        // followed straight by the two mistake rows.
        assertEquals(listOf("Авторы: Мордкович А.Г.", "Нашли ошибку?", "Сообщить об ошибке"), texts(info(details)).drop(4))
    }

    @Test
    fun aSectionGridOpensTheEntrysImagesAndOneLarge() {
        val details = open(12, page = 1)
        val grid = details.page(1).requireView().findViewById<ViewGroup>(R.id.grid_layout)
        // Each chapter title is followed by its numbered entries. Chapters with 5, 6 and 7 entries
        // give 3 + 18 = 21 texts in grid order.
        assertEquals(listOf("Глава 1") + (1..5).map { "$it" } + "Глава 2" + (1..6).map { "$it" } + "Глава 3" + (1..7).map { "$it" }, texts(grid))
        // Child 3 is entry "3" of the first chapter (child 0 is its title). The preview opens at
        // zero-based page 2 with the book's PATCH path.
        grid.getChildAt(3).performClick()
        val preview = startNext(details, ImagePreview::class.java)
        assertEquals("alg7mak/1", preview.intent.getStringExtra("PATCH"))
        assertEquals(2, preview.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val images = preview.listFragments[2].requireView().findViewById<RecyclerView>(R.id.recycler_preview)
        // The third entry's recycler shows two images, both labelled "Решение 3". Tapping the
        // second one opens the BlurDialog under the same label.
        assertEquals(listOf("Решение 3", "Решение 3"), texts(images))
        images.getChildAt(1).performClick()
        waitUntil { preview.supportFragmentManager.findFragmentByTag("BlurDialog") is BlurDialog }
        assertEquals("Решение 3", preview.supportFragmentManager.findFragmentByTag("BlurDialog")!!.requireView().findViewById<TextView>(R.id.dialog_blur_label).text)
    }

    @Test
    fun theFollowButtonAsksAGuestToSignInAndAddsThenRemovesTheBook() {
        val details = open(12)
        // The follow view is looked up again on each use, because the information rows can rebind
        // after a click.
        val follow = { info(details).findViewById<View>(R.id.follow) }
        follow().performClick()
        // A guest's tap changes nothing and only shows AuthRequiredDialog from the page's child
        // fragment manager.
        waitUntil { details.page(0).childFragmentManager.fragments.any { it is AuthRequiredDialog } }
        signIn()
        val stored = { background { DataBaseRoom.getInstance().favoritesUserDao().getFavTypesAll() } }
        // Two taps in a row: the first adds book 12 and the second removes it. Each tap is checked
        // in the local table, the view's activated state, the toast and the server list.
        for ((added, toast) in listOf(true to "Решебник добавлен в избранное", false to "Решебник удалён из избранного")) {
            follow().performClick()
            // The local write and the toast arrive asynchronously, so the test waits for both
            // before asserting.
            waitUntil { stored().contains(12) == added && ShadowToast.getTextOfLatestToast() == toast }
            assertEquals(added, follow().isActivated)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(if (added) listOf(12) else listOf(), serverFavorites())
        }
    }

    @Test
    fun aDragFromTheLeftEdgeOrScrollToFinishClosesTheDetails() {
        val dragged = open(12)
        val layout = dragged.swipeBackLayout!!
        val t = SystemClock.uptimeMillis()
        // The drag starts 5 pixels from the left edge and moves right to 250 at y = 300, with 20
        // ms between events. This gesture makes the swipe-back layout finish the activity.
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 250f)
            .forEachIndexed { i, (action, x) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, 300f, 0)) }
        assertTrue(dragged.isFinishing)
        val scrolled = open(12)
        scrolled.scrollToFinishActivity()
        assertTrue(scrolled.isFinishing)
    }

    @Test
    fun aRecreatedDetailsScreenStillShowsTheSectionGridAndOpensItsImages() {
        // The activity is built through a controller rather than start(), so recreate() and
        // teardown can be driven by hand.
        val screen = Robolectric.buildActivity(EventDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity::class.java).putExtra("EVENT_ID", 12).putExtra("PAGE", 1)).setup()
        waitUntil { screen.get().tabs.tabCount == 4 }
        screen.recreate() // as a rotation does
        val details = screen.get()
        waitUntil { details.tabs.tabCount == 4 }
        // After recreation, instantiateItem returns the fragment the pager restored at position 1.
        val grid = ((details.pager.adapter as FragmentStatePagerAdapter).instantiateItem(details.pager, 1) as Fragment).requireView().findViewById<ViewGroup>(R.id.grid_layout)
        assertEquals(listOf("Глава 1") + (1..5).map { "$it" }, texts(grid).take(6))
        grid.getChildAt(3).performClick()
        // The restored grid still starts the preview with the same PATCH path as before
        // recreation.
        assertEquals("alg7mak/1", shadowOf(details).nextStartedActivity.getStringExtra("PATCH"))
        // A hand-built controller is not torn down by the helpers, so the activity is taken
        // through pause, stop and destroy here.
        screen.pause().stop().destroy()
    }

    @Test
    fun aMissingDocumentsLinkOpensNothing() {
        // With no link, openSite starts no activity at all.
        RuntimeEnvironment.getApplication().openSite(null, null)
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aBookWithNoClassesShowsNoClassNumber() {
        val list = info(open(12))
        (list.adapter as InformationAdapter).setData(listOf(InformationItem.HeadItem(subjectBook = "Алгебра", logoLink = "", class_school = arrayOf())))
        // With an empty class array, the number part of the class text is empty, so only the space
        // and the suffix remain.
        assertEquals(listOf("Алгебра", " клас\u0063"), texts(list).take(2))
    }
}
