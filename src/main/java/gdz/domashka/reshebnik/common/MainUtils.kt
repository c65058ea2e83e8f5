package gdz.domashka.reshebnik.common

object MainUtils {
    /**
     * The Room schema version; a compile-time constant so the @Database annotation can use it.
     */
    const val DATABASE_VERSION = 1
}
