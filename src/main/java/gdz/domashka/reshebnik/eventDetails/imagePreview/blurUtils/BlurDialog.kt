package gdz.domashka.reshebnik.eventDetails.imagePreview.blurUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.glide.GlideApp

/**
 * Shows one solution image large over a dimmed screen. Arguments: "patch" (the book's folder) and
 * "image" (one "label|image" entry, as in AdapterPreview). A tap anywhere closes it.
 */
class BlurDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_blur, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val patch = arguments?.getString("patch") ?: ""
        // Same form as AdapterPreview: the entry must contain "|".
        val parts = (arguments?.getString("image") ?: "").split("|")
        view.findViewById<TextView>(R.id.dialog_blur_label).text = getString(R.string.dialog_blur_label, parts[0])
        if (parts.size > 1) {
            GlideApp.with(this)
                .load(RestApi.base + "gdz/api/assets/books/$patch/${parts[1]}.jpg")
                .into(view.findViewById<ImageView>(R.id.dialog_blur_image))
        }
        view.setOnClickListener { dismiss() }
    }
}
