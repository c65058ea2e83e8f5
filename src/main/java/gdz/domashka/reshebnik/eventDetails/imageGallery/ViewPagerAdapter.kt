/*
 * Hands a fixed, prebuilt list of fragments to a pager, one per position, with the count equal to
 * the list size.
 */
package gdz.domashka.reshebnik.eventDetails.imageGallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(val fragmentManager: FragmentManager, val listFragment: List<Fragment>):
    FragmentPagerAdapter(fragmentManager){

    override fun getItem(position: Int): Fragment {
        // The position must lie within 0 until the list size.
        return listFragment[position]
    }

    override fun getCount(): Int {
        return listFragment.size
    }

}
