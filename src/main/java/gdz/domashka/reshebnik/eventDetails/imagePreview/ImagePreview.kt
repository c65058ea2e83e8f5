/*
 * Shows a swipeable set of image pages opened by an intent. onCreate reads the start position, ID,
 * path and image array from the extras and builds one PagesFragment per array entry. It then gives
 * those fragments to a ViewPager through PagerImageAdapter and jumps to the requested page.
 */
package gdz.domashka.reshebnik.eventDetails.imagePreview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import gdz.domashka.reshebnik.R

class ImagePreview: AppCompatActivity() {

    /**
     * Filled by initFragments before the pager adapter is set; its order is the page order.
     */
    val listFragments = ArrayList<PagesFragment>()
    var gridTitleEnd: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_preview)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        val positionImage = intent.extras!!.getInt("POSITION")
        val id = intent.extras!!.getString("ID")
        val patch = "${intent.extras!!.getString("PATCH")}/$id"
        val imagesArray = intent.extras!!.getStringArray("IMAGES_ARRAY")
        // Only the text before the first "|" of the last entry is kept, so "A|B" gives "A"; an
        // entry without "|" is kept whole.
        val partsTitleSubject = imagesArray!![imagesArray.size - 1].split("|")
        gridTitleEnd = partsTitleSubject[0]

        initFragments(imagesArray, patch)

        findViewById<ViewPager>(R.id.viewPager).adapter = PagerImageAdapter(
            supportFragmentManager,
            listFragments
        )
        findViewById<ViewPager>(R.id.viewPager).currentItem = positionImage
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 0
    }
    private fun initFragments(arrayURL: Array<String>, patch: String) {
        for (index in arrayURL.indices) {
            val bundle = Bundle()
            val fragment = PagesFragment()
            bundle.putString("IMAGES_URL", arrayURL[index])
            bundle.putString("PATCH_IMAGES", patch)
            fragment.arguments = bundle
            listFragments.add(fragment)
        }
    }
}
