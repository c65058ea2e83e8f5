package gdz.domashka.reshebnik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.app.AppStart
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.main.view.MainScreen
import gdz.domashka.reshebnik.repositories.EventsRepository
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The stand-in server, started once per test class loader on a free port; the app is pointed at
 * it before RestApi is first used. A server given with -Dapi.base is used instead.
 */
object TestServer {
    init {
        // Robolectric's JVM doesn't name itself as Android's VM, so Retrofit would answer on its
        // own threads; on a device, the host this stands for, it answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
    }

    private val external = System.getProperty("api.base") != null
    val server: StubServer? by lazy {
        if (external) null
        else StubServer.start(0, AppStart.hex(), File("stubs/server/data")).also {
            System.setProperty("api.base", "http://127.0.0.1:${it.port}/")
        }
    }
}

/**
 * Base of the tests: a guest user, empty tables, the server running; activities started here are
 * closed after each test (the app keeps its tab fragments as singletons).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        private var clock = 0L
    }
    private val controllers = mutableListOf<ActivityController<*>>()
    val server get() = TestServer.server!!
    /** EventsRepository's registered listeners, which it keeps private. */
    val repositoryListeners get() = EventsRepository::class.java.getDeclaredField("requestListeners").apply { isAccessible = true }.get(null) as MutableList<*>

    @Before
    fun setUpApp() {
        // Robolectric starts each test's clock anew, but the app's singletons (UserInfo's
        // preference delegates stamp their edits with it) live on as in one process: keep it
        // moving forward.
        ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(0, clock - SystemClock.uptimeMillis())))
        TestServer.server
        // A device has an ANDROID_ID (sent as dev_id); Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "robolectric")
        // Screens and presenters stay registered with EventsRepository for the process's life; a
        // test starts without the last test's, whose views are gone.
        repositoryListeners.clear()
        UserInfo.clear()
        UserInfo.feedbackUncompletedCount = 0
        background { DataBaseRoom.getInstance().clearAllTables() }
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        // Work the test started on the app's threads (e.g. the settings sync, which edits UserInfo)
        // ends before the next test begins.
        val workers = listOf("RxCachedThreadScheduler", "OkHttp", "DefaultDispatcher-worker")
        runCatching { waitUntil(3000) { Thread.getAllStackTraces().keys.none { t -> t.state == Thread.State.RUNNABLE && workers.any { t.name.startsWith(it) } } } }
        clock = SystemClock.uptimeMillis() + 1000
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /** Starts what the activity asked to start next, as the system would. */
    fun <T : Activity> startNext(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == cls.name) { "started ${intent.component}" }
        return start(cls, intent)
    }

    /** Room refuses the main thread, which is the test's thread. */
    fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    /** Runs the main looper until the condition holds; answers arrive from other threads. */
    fun waitUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The test's own clock moves with the wait, so frames and delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    /** Registers a new user on the server and stores it as the signed-in user; returns the email. */
    fun signIn(): String {
        val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
        @Suppress("UNCHECKED_CAST")
        val user = background { RestApi.register(email, "parol123").blockingGet() }["user"] as Map<String, Any>
        UserInfo.registered = true
        UserInfo.id = (user["id"] as Double).toInt()
        UserInfo.token = user["token"] as String
        UserInfo.email = email
        return email
    }

    /** Starts MainScreen and waits until its settings sync has filled the category tables. */
    fun startSyncedMain(): MainScreen = start(MainScreen::class.java).also {
        waitUntil { background { DataBaseRoom.getInstance().publishingDao().getAllFlowablePublishings().blockingFirst().size } == 5 }
    }

    /** The signed-in user's favourites as the server has them. */
    fun serverFavorites(): List<Int> = background { RestApi.getFavorites().blockingGet().map { it.id.id } }
}

/** Lays the list out and returns row i. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
