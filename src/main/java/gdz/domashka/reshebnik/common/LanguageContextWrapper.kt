/*
 * Builds a context whose resources use a chosen language, or the device's own when the code is
 * "-".
 */
package gdz.domashka.reshebnik.common

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class LanguageContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        /**
         * A context whose configuration carries the given language; "-" keeps the device's.
         */
        fun wrap(context: Context, languageCode: String): ContextWrapper {
            if (languageCode == "-") return LanguageContextWrapper(context)
            // Copying the configuration leaves the base context's resources unchanged.
            val configuration = Configuration(context.resources.configuration)
            // Locale(languageCode) takes a bare language code such as "en"; no country is set.
            configuration.setLocale(Locale(languageCode))
            return LanguageContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
