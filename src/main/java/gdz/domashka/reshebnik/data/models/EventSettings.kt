/*
 * Settings payload that pairs an AuthResponse with SectionCategories and an optional message.
 */
package gdz.domashka.reshebnik.data.models

data class EventSettings(
    val auth: AuthResponse,
    val categories: SectionCategories,
    val message:String? = "",
)
