package gdz.domashka.reshebnik.common

object Hex {
    /**
     * Returns the server address set for this run (system property api.base). The argument is not
     * read.
     */
    fun d(value: String): String = System.getProperty("api.base", "http://127.0.0.1:8080/")
}
