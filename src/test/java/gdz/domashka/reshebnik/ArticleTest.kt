/*
 * Checks the article screen's `WebView` handling. The screen follows the user's stored language
 * and loads its start page. It loads links in place and shows each link's host as the title. Its
 * error views appear only for a host lookup failure. The menu item opens the page in an external
 * browser. Fake request and error objects are passed straight to the screen's `WebViewClient`.
 */
package gdz.domashka.reshebnik

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.UserLanguage
import gdz.domashka.reshebnik.eventDetails.view.ArticleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ArticleTest : AppTest() {
    /**
     * A minimal main-frame GET, enough for the client to read the URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    /**
     * Only the error code matters to the client; the description is fixed.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "net::ERR"
    }

    @Test
    fun theArticleLoadsFollowsLinksShowsLookupErrorsAndOpensTheBrowserInTheUsersLanguage() {
        // Set before the activity starts, so its resources pick up the Russian locale.
        UserInfo.language = UserLanguage.RUSSIAN
        val article = start(ArticleActivity::class.java)
        assertEquals("ru", article.resources.configuration.locales[0].language)
        val web = article.findViewById<WebView>(R.id.webView)
        assertEquals("https://www.avito.ru/cheboksary", shadowOf(web).lastLoadedUrl)
        val client: WebViewClient = shadowOf(web).webViewClient

        // Returning false means the `WebView` loads the link itself rather than handing it off,
        // and the title becomes the link's host.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://m.avito.ru/moskva?q=1")))
        assertEquals("m.avito.ru", article.supportActionBar?.title)
        assertEquals("https://m.avito.ru/moskva?q=1", shadowOf(web).lastLoadedUrl)

        val errorViews = listOf(R.id.errorTitle, R.id.errorDescription).map { article.findViewById<View>(it) }
        // A timeout leaves both error views hidden; only the host lookup error below shows them.
        client.onReceivedError(web, request("https://m.avito.ru/"), error(WebViewClient.ERROR_TIMEOUT))
        assertEquals(listOf(View.GONE, View.GONE), errorViews.map { it.visibility })
        client.onReceivedError(web, request("https://m.avito.ru/"), error(WebViewClient.ERROR_HOST_LOOKUP))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), errorViews.map { it.visibility })

        // The menu action starts an external view intent instead of navigating inside the
        // `WebView`.
        shadowOf(article).clickMenuItem(R.id.action_open_browser)
        val browser = shadowOf(article).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://developer.example", browser.dataString)
    }
}
