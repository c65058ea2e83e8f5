/*
 * Shows one image, loaded with Glide from a URL built from the IMAGE and PATCH_IMAGE arguments.
 */
package gdz.domashka.reshebnik.eventDetails.imageGallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp

class ImageFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_image, container, false)
        val imageView:ImageView = rootView.findViewById(R.id.imageView)
        // A missing IMAGE argument throws here, and an entry without "|" fails at parts[1].
        val parts = arguments?.getString("IMAGE")?.split('|')!!
        val namePatch = arguments?.getString("PATCH_IMAGE")
        // For IMAGE "Page 3|p3" and PATCH_IMAGE "alg7" the URL is base +
        // "gdz/api/assets/books/alg7/p3.jpg"; if loading fails, the grey rectangle drawable is
        // shown.
        GlideApp.with(this)
            .load(RestApi.base + "gdz/api/assets/books/" + namePatch + "/" + parts[1] + ".jpg")
            .error(R.drawable.shape_grey_rect).into(imageView)

        return rootView
    }

}
