/*
 * Lets Glide load an Event's picture by turning the Event into a URL. The Factory builds each
 * EventModelLoader around Glide's own GlideUrl-to-InputStream loader and passes in one shared
 * cache. The base class then asks getUrl for the address, wraps it in a GlideUrl and hands it to
 * that loader.
 */
package gdz.domashka.reshebnik.common.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import gdz.domashka.reshebnik.data.db.Event
import java.io.InputStream

/**
 * Загрузчик Glide, который берёт изображение по URL логотипа Event
 */
class EventModelLoader : BaseGlideUrlLoader<Event> {
    constructor(concreteLoader: ModelLoader<GlideUrl, InputStream>, modelCache: ModelCache<Event, GlideUrl>)
            : super(concreteLoader, modelCache)
    constructor(concreteLoader: ModelLoader<GlideUrl, InputStream>) : super(concreteLoader)

    /**
     * A null model or a null logo gives the text "null", because toString is called on a nullable
     * value.
     */
    override fun getUrl(model: Event?, width: Int, height: Int, options: Options?): String {
        return model?.logo.toString()
    }

    /**
     * Offers only the same address as getUrl, so there is no different fallback URL.
     */
    override fun getAlternateUrls(model: Event?, width: Int, height: Int, options: Options?): MutableList<String> {
        return mutableListOf(model?.logo.toString())
    }

    /**
     * Accepts every Event.
     */
    override fun handles(model: Event): Boolean {
        return true
    }


    companion object {
        /**
         * Фабрика производит подгрузку моделей для загрузки изображений
         */
        class Factory : ModelLoaderFactory<Event, InputStream> {
            /**
             * This cache belongs to the factory, so every loader it builds shares it; it holds up
             * to 500 entries.
             */
            private val modelCache: ModelCache<Event, GlideUrl> = ModelCache(500)
            override fun teardown() {}

            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Event, InputStream> {
                // Asks Glide's registry for the loader that streams a GlideUrl, then wraps it.
                return EventModelLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java), modelCache)
            }
        }
    }
}
