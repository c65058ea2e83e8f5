/*
 * Builds the event-details tabs. Tab 0 is an EventInformation fragment and every later tab is a
 * GridLayoutFragment, one per section. Fragments are created lazily and cached by tab title, so
 * getItem and setInformationData hand out the same instance for a tab.
 */
package gdz.domashka.reshebnik.eventDetails.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import gdz.domashka.reshebnik.data.models.Desicion
import gdz.domashka.reshebnik.data.models.Head
import gdz.domashka.reshebnik.data.models.Information
import gdz.domashka.reshebnik.eventDetails.imageGallery.GridLayoutFragment
import gdz.domashka.reshebnik.eventDetails.view.fragments.EventInformation

class DetailsPagerAdapter(detailSection: Array<Desicion>, fm: FragmentManager, val context: Context) : FragmentStatePagerAdapter(fm) {

    private var sections = detailSection
    /**
     * A tab's fragment is cached under its title_tab string.
     */
    private val fragments = linkedMapOf<String, Fragment>()
    var eventID: Int = 0

    override fun getItem(position: Int): Fragment {
        return getBySection(position)
    }

    private fun getBySection(section: Int): Fragment {
        // A null title becomes the key "null", and sections with equal titles share a single
        // cached fragment.
        val key = sections[section].title_tab.toString()
        var fragment = fragments[key]
        // Only the section index, not its contents, decides the fragment type.
        if (section != 0) {
            fragment?.let {
                return it
            }
            fragment = GridLayoutFragment.newInstance(eventID, sections[section].details)
            fragments[key] = fragment
        } else {
            fragment?.let {
                return it
            }
            fragment = EventInformation.newInstance(eventID)
            fragments[key] = fragment
        }
        return fragment
    }

    init {
        fragments.clear()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A failure is printed and then rethrown, so the pager still sees it.
        return try {
            super.instantiateItem(container, position)
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }
    }

    override fun getCount(): Int {
        return sections.size
    }

    override fun getPageTitle(position: Int): String {
        return sections[position].title_tab ?: ""
    }

    /**
     * The section index is the same as the page position.
     */
    fun getSection(position: Int): Int {
        return position
    }

    /**
     * The desicion entries are expected to line up with the adapter's sections, because
     * getBySection indexes sections. For a logo L and an id_tab of 7, tab i gets the URL L/7. The
     * info tab receives the titles of tabs 1 and later.
     */
    fun setInformationData(head: Head, information: Information, desicion: Array<Desicion>) {
        val list = arrayListOf<String>()
        for (i in 1 until desicion.size) {
            list.add(desicion[i].title_tab.toString())
            val imageUrl = head.logo + "/" + desicion[i].id_tab
            (getBySection(i) as GridLayoutFragment).setData(imageUrl)
        }
        (getBySection(0) as EventInformation).setData(head, information, list)
    }
}
