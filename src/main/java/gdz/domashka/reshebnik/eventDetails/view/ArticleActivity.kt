/*
 * Shows a web page in a WebView, with JavaScript on, under a toolbar that has an up button.
 * getClient picks a WebViewClient by API level. The client loads each followed link in the same
 * view and shows its host as the title. After each page finishes it pads the body with a 4%
 * margin, and on a host-lookup failure it reveals the two error text views. Every menu item opens
 * a fixed address in an outside app. The base context is wrapped with the user's language before
 * the activity is created.
 */
package gdz.domashka.reshebnik.eventDetails.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.LanguageContextWrapper
import gdz.domashka.reshebnik.common.UserInfo

import java.net.MalformedURLException
import java.net.URL

class ArticleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The toolbar's navigation icon acts like the back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        val articleWebView = findViewById<WebView>(R.id.webView)

        val webViewClient = getClient()

        val webSettings = articleWebView.settings
        // JavaScript has to stay on, because onPageFinished sets the margin through a javascript:
        // URL.
        webSettings.javaScriptEnabled = true

        articleWebView.webViewClient = webViewClient

        // This is the first page; every later navigation goes through the client set above.
        articleWebView.loadUrl("https://www.avito.ru/cheboksary")

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_browser, menu)
        return true
    }

    /**
     * The item id is never checked, so each item sends the same ACTION_VIEW intent. It returns
     * false only if startActivity throws, for example when no app can handle the address.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var returnVal = true
        var uri = "https://developer.example"
        var intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)

        try {
            startActivity(intent)
        } catch (e: Exception) {
            returnVal = false
        }
        return returnVal
    }


    private fun getClient(): WebViewClient {
        // API 24+ gets the WebResourceRequest overloads, as the request-based
        // shouldOverrideUrlLoading is only called from API 24; older ones get the String and
        // int-code overloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return object : WebViewClient() {
                /**
                 * The target host becomes the toolbar title and the URL is loaded in this same
                 * view. If the request or its url is null, the title is set to null.
                 */
                override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
                    try {
                        supportActionBar?.title = request?.url?.host
                        webView?.loadUrl(request?.url?.toString())
                    } catch (e: MalformedURLException) {
                        return super.shouldOverrideUrlLoading(webView, request)
                    }
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The trailing void 0 makes the script return undefined, so the WebView keeps
                    // the current page instead of replacing it with the script's result.
                    findViewById<WebView>(R.id.webView)?.loadUrl(
                        "javascript:document.body.style.margin=\"4%\"; void 0"
                    )
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Only host-lookup failures of the page itself reveal the error views. Other
                    // errors, and those of a subresource, leave them as they are. error!! throws if
                    // error is null.
                    if (request?.isForMainFrame != false && arrayOf(ERROR_HOST_LOOKUP).contains(error!!.errorCode)) {

                        findViewById<TextView>(R.id.errorTitle).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.errorDescription).visibility = View.VISIBLE
                    }
                }

                /**
                 * This older int-code overload has no main-frame check, so a host-lookup failure
                 * of any resource reveals the error views.
                 */
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // ERROR_HOST_LOOKUP is the only code checked. Nothing shown here hides the
                    // views again, so they stay visible after a later load succeeds.
                    if (arrayOf(ERROR_HOST_LOOKUP).contains(errorCode)) {

                        findViewById<TextView>(R.id.errorTitle).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.errorDescription).visibility = View.VISIBLE
                    }                }

            }
        } else {
            return object : WebViewClient() {
                /**
                 * This is used below API 24, where WebView passes only the URL string.
                 */
                override fun shouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
                    try {
                        // URL(url) throws MalformedURLException for a string it cannot parse, such
                        // as one without a protocol. In that case the default handling runs and
                        // the title and page are left unchanged.
                        supportActionBar?.title = URL(url).host
                        webView?.loadUrl(url)
                    } catch (e: MalformedURLException) {
                        return super.shouldOverrideUrlLoading(webView, url)
                    }
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    findViewById<WebView>(R.id.webView)?.loadUrl(
                        "javascript:document.body.style.margin=\"4%\"; void 0"
                    )
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    if (arrayOf(ERROR_HOST_LOOKUP).contains(errorCode)) {

                        findViewById<TextView>(R.id.errorTitle).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.errorDescription).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    override fun attachBaseContext(newBase: Context) {
        // Wrapping the context here, before onCreate, makes this activity's resources resolve in
        // UserInfo.language.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, UserInfo.language.literal))
    }
    /**
     * This and onPause only call through to super.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
