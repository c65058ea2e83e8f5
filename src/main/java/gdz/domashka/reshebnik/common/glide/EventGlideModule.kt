package gdz.domashka.reshebnik.common.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import gdz.domashka.reshebnik.data.db.Event
import java.io.InputStream

/**
 * Glide's processor makes GlideApp and GlideRequests from this module; it lets Glide load an Event
 * by its logo.
 */
@GlideModule
class EventGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(Event::class.java, InputStream::class.java, EventModelLoader.Companion.Factory())
    }

    override fun isManifestParsingEnabled() = false
}
