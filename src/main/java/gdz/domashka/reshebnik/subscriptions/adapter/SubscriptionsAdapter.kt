/*
 * Backs a RecyclerView list of followed events with its own list, which setData replaces through
 * DiffUtil and removeEvent shrinks by one id. Each view holder caches its child views and fills
 * them from an Event, loading the cover image with Glide. Clicks on the follow icon and on the row
 * go to the two constructor lambdas, both keyed by the event's id.id value.
 */
package gdz.domashka.reshebnik.subscriptions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.data.db.Event

class SubscriptionsAdapter(
    private val changeLikeState: (Int, Boolean) -> Unit,
    private val showDetails: (Int, String) -> Unit
) : RecyclerView.Adapter<SubscriptionsAdapter.EventViewHolder>() {

    /**
     * Owned by the adapter; every change goes through setData or removeEvent, so the notify calls
     * match the list.
     */
    private val items = mutableListOf<Event>()

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_subscription, parent, false)

        return EventViewHolder(v)
    }

    fun setData(data: List<Event>) {
        // The old list is copied because items is cleared below; DiffUtil then compares the copy
        // with data, with move detection on.
        val diff = EventDiffCallback(items.toMutableList(), data)
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diff, true)
        items.clear()
        items.addAll(data)
        diffResult.dispatchUpdatesTo(this)
    }

    fun removeEvent(eventId: Int) {
        // Ids are matched on id.id; an unknown id finds -1 and leaves the list unchanged.
        val position = items.indexOfFirst { it.id.id == eventId }
        if (position != -1) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun getName(eventId: Int): String {
        // Returns an empty string when no item has that id or its subject is null.
        return items.find { it.id.id == eventId }?.subject ?: ""
    }

    private inner class EventDiffCallback(val old: List<Event>, val new: List<Event>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return old[oldItemPosition].id == new[newItemPosition].id
        }

        override fun getOldListSize(): Int = old.size

        override fun getNewListSize(): Int = new.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only subject is compared, so an event whose other fields change under the same id is
            // not rebound.
            return old[oldItemPosition].subject == new[newItemPosition].subject
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
            return "period"
        }
    }

    inner class EventViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val subject = view.findViewById<TextView>(R.id.bookName)
        private val classBook = view.findViewById<TextView>(R.id.classBook)
        private val authorBook = view.findViewById<TextView>(R.id.authorBook)
        private val publishing = view.findViewById<TextView>(R.id.publishingBook)
        private val year = view.findViewById<TextView>(R.id.yearBook)
        private val logo = view.findViewById<ImageView>(R.id.bookImg)
        val follow: ImageView = view.findViewById<ImageView>(R.id.follow)

        fun bind(event: Event) {
            subject.text = event.subject
            // Only the first two values are used: [5] gives "5", [5, 6] gives "5 - 6" and [] gives "".
            var classInfo = event.class_school.getOrElse(0) { "" }
            if (event.class_school.size > 1) {
                classInfo = "$classInfo - ${event.class_school[1]}"
            }
            classBook.text = "$classInfo клас\u0063"
            authorBook.text = "Авторы: ${event.authors}"
            publishing.text = "Издательство: ${event.publishing}"
            year.text = "Год выпуска: ${event.year}"

            // The cover URL is built from RestApi.base and the logo name; if loading fails, the
            // default book drawable is shown.
            GlideApp.with(view.context)
                .load("${RestApi.base}gdz/api/assets/icons_book/${event.logo}.jpg")
                .error(R.drawable.ic_default_book)
                .into(logo)


            // Every listed event is followed, so the icon starts activated and a click sends
            // false, the unfollow request.
            follow.isActivated = true

            follow.setOnClickListener{
                changeLikeState(event.id.id, !follow.isActivated)
            }

            view.setOnClickListener{
                showDetails(event.id.id, event.subject!!)
            }
        }
    }
}
