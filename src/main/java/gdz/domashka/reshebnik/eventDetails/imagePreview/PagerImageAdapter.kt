/*
 * Serves a prebuilt fragment list to a ViewPager: page n is element n and the page count is the
 * list size, so the list must not change after the adapter is set.
 */
package gdz.domashka.reshebnik.eventDetails.imagePreview

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerImageAdapter (
    val fragmentManager: FragmentManager,
    val listFragment: List<Fragment>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return listFragment[position]
    }

    override fun getCount(): Int {
        return listFragment.size
    }

    override fun startUpdate(container: ViewGroup) {
        super.startUpdate(container)
    }
}
