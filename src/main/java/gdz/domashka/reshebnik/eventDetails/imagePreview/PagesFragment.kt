/*
 * Shows one pager page as a vertical list of images. onViewCreated splits the comma-separated
 * IMAGES_URL argument into listImages and binds them, with the PATCH_IMAGES path, to
 * AdapterPreview. A tapped row index comes back through partItemClicked, which opens a BlurDialog
 * for that image.
 */
package gdz.domashka.reshebnik.eventDetails.imagePreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.eventDetails.imagePreview.blurUtils.BlurDialog
import gdz.domashka.reshebnik.eventDetails.informationAdapter.adapterContent.AdapterPreview

class PagesFragment : Fragment() {
    /**
     * Holds the split names so a click index from the adapter can be mapped back to a name; it
     * stays empty until the view is created.
     */
    var listImages: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_preview)
        val imagesURL = arguments?.getString("IMAGES_URL")
        // For example, "a.png,b.png" gives two rows, with "a.png" at index 0.
        listImages = imagesURL!!.split(",")
        val pathURL = arguments?.getString("PATCH_IMAGES")!!

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = AdapterPreview(
            pathURL, {partItem: Int -> partItemClicked(partItem, pathURL)},
            listImages)
    }
    private fun partItemClicked(position: Int, patch: String) {
        val blurDialogFragment = BlurDialog()
        val bundle = Bundle()
        bundle.putString("patch", patch)
        bundle.putString("image", listImages[position])
        blurDialogFragment.arguments = bundle
        // The dialog is shown only while the fragment is attached, since activity is null
        // otherwise and no transaction is made.
        val transaction: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
        if (transaction != null) {
            blurDialogFragment.show(transaction, BlurDialog::class.java.simpleName)
        }
    }
}
