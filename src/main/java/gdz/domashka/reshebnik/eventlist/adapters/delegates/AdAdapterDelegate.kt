/*
 * Binds event rows with the ad layout. It claims every EventItem position, inflates list_item_ad
 * and fills each row with a logo and a title. The logo URL is RestApi.test with the event's id
 * appended. The row's own click is passed on to its moreInfo button. The period field is handed to
 * bind on each bind.
 */
package gdz.domashka.reshebnik.eventlist.adapters.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.ListItem
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp
import gdz.domashka.reshebnik.common.inflate
import gdz.domashka.reshebnik.data.db.Event

class AdAdapterDelegate : AdapterDelegate<MutableList<ListItem>>() {

   /**
    * The default is "keys". It can be changed from outside, and later binds pass on the new value.
    */
   var period: String = "keys"


  override fun isForViewType(items: MutableList<ListItem>, position: Int): Boolean {
    return items[position] is ListItem.EventItem
  }

  override fun onCreateViewHolder(parent: ViewGroup): AdViewHolder {
    return AdViewHolder(parent.inflate(R.layout.list_item_ad))
  }

  /**
   * Payloads are ignored, so every bind redoes the whole row.
   */
  override fun onBindViewHolder(items: MutableList<ListItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
    val viewHolder = holder as AdViewHolder
    val item = items[position] as ListItem.EventItem
    viewHolder.bind(item.event, this.period, position)
  }

  class AdViewHolder(view: View): RecyclerView.ViewHolder(view) {

    fun bind(event: Event, period: String, position: Int) {

      val glide = GlideApp.with(itemView.context)
      val endpoint = RestApi.test
      // The id is joined straight onto the endpoint string, so id 42 yields the endpoint followed
      // by "42".
      glide.load(endpoint + event.id.id).into(itemView.findViewById<ImageView>(R.id.logo))
      itemView.findViewById<TextView>(R.id.title).text = event.subject
      // Tapping anywhere on the item acts like the "more info" button
      itemView.setOnClickListener {
        // This runs whatever click listener is set on the button, if there is one.
        itemView.findViewById<Button>(R.id.moreInfo).performClick()
      }
    }
  }



}
