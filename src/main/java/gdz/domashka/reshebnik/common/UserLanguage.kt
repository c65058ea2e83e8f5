/*
 * Lists the languages a user can have, each with a display name, short code and number.
 */
package gdz.domashka.reshebnik.common

enum class UserLanguage(
    val full_name: String,
    val literal: String,
    val code: Int
    ) {
    RUSSIAN("Russian", "ru", 1),
    ENGLISH("English", "en", 2),
    /**
     * Shares the number 1 with RUSSIAN.
     */
    UNDEFINED("-", "-", 1);
}
