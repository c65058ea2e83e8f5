/*
 * Shows an event's details as a single RecyclerView list, built by setData from a Head and an
 * Information. setData does not touch views directly: it wraps the list-building in a lambda, runs
 * it at once through tryInvoke, and keeps it in onViewCreated so the list is rebuilt whenever a
 * new view is created. Because the instance is retained, the adapter, the stored lambda and
 * eventID outlive a configuration change while the view itself is inflated again. The favorite
 * button updates the icon first and then asks EventsRepository to confirm, undoing the change if
 * the request fails.
 */
package gdz.domashka.reshebnik.eventDetails.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.activity.SendMessageActivity
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.isValidUrl
import gdz.domashka.reshebnik.common.openSite
import gdz.domashka.reshebnik.common.shareText
import gdz.domashka.reshebnik.common.showAllowingStateLoss
import gdz.domashka.reshebnik.common.tryInvoke
import gdz.domashka.reshebnik.data.models.Head
import gdz.domashka.reshebnik.data.models.Information
import gdz.domashka.reshebnik.dialogs.AuthRequiredDialog
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationAdapter
import gdz.domashka.reshebnik.eventDetails.informationAdapter.InformationItem
import gdz.domashka.reshebnik.repositories.EventsRepository

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_event_information_r.view.recycler

import org.jetbrains.anko.startActivity

class EventInformation : Fragment() {

    /**
     * Holds the most recent builder from setData and stays null until setData is first called, so
     * a view created earlier shows an empty list.
     */
    private var onViewCreated: (() -> Unit)? = null
    /**
     * Created lazily once per fragment instance and reused for every recreated view, so the items
     * it holds survive a view rebuild.
     */
    internal val adapter by lazy { InformationAdapter() }
    private val disposable = CompositeDisposable()
    private var information: Information? = null
    /**
     * Filled from the arguments in onCreate and sent with like requests and mistake reports; it is
     * 0 when no id was supplied.
     */
    var eventID: Int = 0

    companion object {
        /**
         * The id goes into the arguments rather than a field because arguments are restored by the
         * framework when the fragment is recreated.
         */
        fun newInstance(eventID: Int): EventInformation {
            val fragment = EventInformation()
            val arguments = Bundle().apply { putInt("EVENT_ID", eventID) }
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // getInt gives 0 for a missing key, and the elvis covers null arguments, so eventID is 0
        // in both cases.
        eventID = arguments?.getInt("EVENT_ID") ?: 0
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_event_information_r, container, false)
        // Keeps this fragment instance across configuration changes, which lets the stored builder
        // and the adapter be reused by the next view.
        setRetainInstance(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Repeats the last setData build against the new view; the adapter does not depend on the
        // view, so this can run before the recycler is wired.
        onViewCreated?.invoke()

        requireView().recycler.layoutManager = LinearLayoutManager(context)
        requireView().recycler.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable for the next view of this retained
        // instance.
        disposable.clear()
    }

    /**
     * Builds the list in a fixed order: head, favorite and share buttons, optional documents,
     * optional description, then the report-mistake entry. The description section depends on
     * information.description but shows the tab titles.
     */
    fun setData(head: Head, information: Information, tabTitles: ArrayList<String>) {
        // Captures head, information and tabTitles, so every later run rebuilds exactly the same
        // list.
        val init: () -> Unit = {

            this.information = information

            var documentsItems: MutableList<InformationItem> = mutableListOf()
            if (!information.whitePaper.isNullOrEmpty() && isValidUrl(information.whitePaper)) {
                // The documents section appears only for a non-empty, valid whitePaper URL; a null
                // or malformed value leaves it out entirely.
                documentsItems.add(InformationItem.TitleItem(getString(R.string.label_documents)))
                documentsItems.add(InformationItem.WhitePaperButtonItem { openSite(information.whitePaper!!, information.whitePaper!!) })
            }

            adapter.setData(
                listOf<InformationItem>(
                    InformationItem.HeadItem(
                        head.subject ?: "",
                        head.authors ?: "",
                        head.publishing ?: "",
                        head.year ?: "",
                        head.logo ?: "",
                        head.class_school
                    ),
                    InformationItem.ButtonsItem(
                        information.favorite,
                        { v ->
                            val status = (v as ImageView).isActivated.not()
                            // status is the requested new state: an icon that is currently
                            // activated gives false, which means remove from favorites.
                            if (status){
                                // Only adding a favorite needs a registered user; removing one
                                // skips this check.
                                if (UserInfo.registered){//role registered
                                    // The icon flips before the request; the toast waits for
                                    // the server's yes, and a refusal or failure flips it back.
                                    adapter.followActivated(status)
                                    EventsRepository.changeLikeStatus(
                                        id = eventID,
                                        liked = status,
                                        status = { ok -> if (ok) context?.let { Toast.makeText(it, R.string.ico_added_to_favorite, Toast.LENGTH_LONG).show() } else adapter.followActivated(!status) }
                                    )
                                } else {
                                    // The icon stays as it is and no request is sent.
                                    showAuthRequired()
                                }
                            } else {
                                // Removal follows the same pattern: flip the icon first, then flip
                                // it back if the server refuses.
                                adapter.followActivated(status)
                                EventsRepository.changeLikeStatus(
                                    id = eventID,
                                    liked = status,
                                    status = { ok -> if (ok) context?.let { Toast.makeText(it, R.string.ico_removed_from_favorite, Toast.LENGTH_LONG).show() } else adapter.followActivated(!status) }
                                )
                            }
                        },
                        {
                            // The shared text is always the same store link, whatever the event.
                            context?.shareText("https://play.google.com/store/apps/details?id=gdz.domashka.reshebnik")
                        }
                    )
                )
                    .plus(documentsItems)
                    .plus(
                        if (!information.description.isNullOrEmpty())
                            listOf(InformationItem.TitleItem(getString(R.string.full_description)), InformationItem.ListContent(context!!, tabTitles))
                        else listOf()
                    )
                    .plus(
                        listOf(
                            InformationItem.TitleItem(getString(R.string.found_mistake_title)),
                            InformationItem.SingleButtonItem(
                                getString(R.string.title_report_mistake),
                                {
                                    // SendMessageActivity receives the report type and this
                                    // event's id as extras.
                                    requireActivity().startActivity<SendMessageActivity>(
                                        "TYPE" to       "sendErrorIco",
                                        "EVENT_ID" to   eventID
                                    )
                                }
                            )
                        )
                    )
            )
        }
        // Stored before it runs, so a view created later still receives the data.
        onViewCreated = init
        init.tryInvoke()
    }

    private fun showAuthRequired(type: String = "favorite") {
        // The dialog is told which action needed sign-in through the "types" argument, which
        // defaults to "favorite".
        AuthRequiredDialog().apply { arguments = Bundle().apply { putString("types", type) } }.showAllowingStateLoss(childFragmentManager, "")
    }

}
