/*
 * Shows the user's followed events in a swipe-to-refresh list, driven by SubscriptionsPresenter,
 * which answers through the contract's view callbacks. Loads go through tryLoad on resume, swipe
 * and reload: registered users get presenter.loadFavoriteList, others see an empty list with a
 * sign-in prompt. Result callbacks switch the shared group, login and drawable views and stop the
 * spinner. Adapter callbacks send unfollow clicks to the presenter and item clicks to
 * EventDetailsActivity.
 */
package gdz.domashka.reshebnik.subscriptions.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity
import gdz.domashka.reshebnik.common.Reloadable
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.eventDetails.EventDetailsActivity
import gdz.domashka.reshebnik.subscriptions.SubsriptionsContract
import gdz.domashka.reshebnik.subscriptions.adapter.SubscriptionsAdapter
import gdz.domashka.reshebnik.subscriptions.presenter.SubscriptionsPresenter

import kotlinx.android.synthetic.main.fragment_subcriptions.*

import org.jetbrains.anko.startActivity

class SubscriptionsFragment : Fragment(), SubsriptionsContract.View, Reloadable,
    SwipeRefreshLayout.OnRefreshListener {
    override fun reload() {
        tryLoad()
    }

    override fun eventUnFollowSuccess(eventId: Int) {
        // The row disappears only after the presenter reports success, so a failed unfollow leaves
        // it listed.
        adapter.removeEvent(eventId)
    }

    override fun eventUnFollowFailed(eventId: Int) {
        Toast
            .makeText(
                requireActivity(),
                "Не удалось отменить подписку на ${adapter.getName(eventId)}",
                Toast.LENGTH_SHORT
            ).apply {
                show()
            }.show()
    }

    /**
     * Empty state for a registered user: picture and message shown, login button hidden.
     */
    override fun emptyContent() {
        refresh.isRefreshing = false
        group.visibility = View.VISIBLE
        login.visibility = View.GONE
        drawable.visibility = View.VISIBLE
        title.text = getString(R.string.add_ico_to_favorite)
        description.text = getString(R.string.save_interesting_ico)
    }

    /**
     * Hides every placeholder so only the list shows; tryLoad also calls it with an empty list to
     * clear old rows.
     */
    override fun setData(events: List<Event>) {
        refresh.visibility = View.VISIBLE
        group.visibility = View.GONE
        drawable.visibility = View.GONE
        login.visibility = View.GONE

        refresh.isRefreshing = false
        adapter.setData(events)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subcriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscriptions.layoutManager = LinearLayoutManager(context)
        subscriptions.adapter = adapter
        refresh.setOnRefreshListener(this)
        // presenter is assigned only here, so reading the lateinit property before this point
        // throws.
        presenter = SubscriptionsPresenter(this)
        login.setOnClickListener {
            startActivityForResult(
                Intent(requireActivity(), LoginEmailActivity::class.java),
                222
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.release()
    }

    /**
     * The unfollow lambda reads presenter only when a row is clicked, after onViewCreated has set
     * it; the callback's second argument is ignored.
     */
    private val adapter = SubscriptionsAdapter({ eventId, _ ->
        presenter.unFollow(eventId)
    }) { id, subject ->
        requireActivity().startActivity<EventDetailsActivity>("EVENT_ID" to id, "EVENT_SUBJECT" to subject)
    }
    lateinit var presenter: SubscriptionsPresenter

    /**
     * Built once when the companion loads, so every read of instance returns the same fragment
     * object.
     */
    companion object {
        // Single shared instance, created when the class is loaded
        private val cache: Fragment = makeInstance()

        val instance: Fragment
            get() = cache

        private fun makeInstance(): Fragment = SubscriptionsFragment()
    }

    private fun tryLoad() {
        if (UserInfo.registered) {
            presenter.loadFavoriteList()
        } else {
            // setData must run first: it hides group and login, and the lines below show them
            // again for the sign-in prompt.
            setData(emptyList())

            group.visibility = View.VISIBLE
            login.visibility = View.VISIBLE
            drawable.visibility = View.GONE
            title.text = getString(R.string.sign_in_or_register)
            description.text = getString(R.string.description_favorite_need_auth)
        }
    }

    override fun loadFailed() {
        refresh.isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Calls the presenter directly instead of tryLoad, skipping the registration check.
        if (requestCode == 222 && resultCode == 333) {
            presenter.loadFavoriteList()
        }
    }

    override fun onResume() {
        super.onResume()
        tryLoad()
    }

    override fun onRefresh() {
        tryLoad()
    }
}
