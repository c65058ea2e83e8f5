/*
 * Shows a sign-in screen offering Google, Facebook, Twitter, VK and email options, where each
 * social flow obtains a provider token and hands it to tryLogin, which authenticates against the
 * backend through AccountManager.auth and closes the screen on success. The styled Facebook and
 * Twitter buttons forward their clicks to the SDKs' own login buttons, while Google and VK launch
 * external activities. Every returned activity result goes through onActivityResult, which offers
 * it to VK first and then to Twitter, Facebook, the Google branch and the email-screen branch.
 * Google accounts are first exchanged for an OAuth2 access token on a background thread.
 */
package gdz.domashka.reshebnik.account.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.sayNeedFinish
import gdz.domashka.reshebnik.common.sayNeedReload
import gdz.domashka.reshebnik.common.setBackgroundTint
import gdz.domashka.reshebnik.common.setBackgroundTintWithCorners
import gdz.domashka.reshebnik.dialogs.DialogPreloader

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_social_logins.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The OnConnectionFailedListener interface is required because the Google client registers this
 * activity through enableAutoManage.
 */
class SocialLoginActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {
    private val TAG: String = "SLActivity"
    /**
     * Facebook results only reach the registered callback if onActivityResult forwards them into
     * this manager.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * Request code used to tell Google sign-in results apart in onActivityResult.
     */
    private val RC_SIGN_IN = 9001
    /**
     * Lazy, so the client is built on the first Google sign-in, after the activity exists;
     * enableAutoManage ties its connection to this activity's lifecycle and reports failures to
     * onConnectionFailed.
     */
    private val mGoogleApiClient: GoogleApiClient by lazy {
        var gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        GoogleApiClient.Builder(this).enableAutoManage(this, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_social_logins)

        // Goes through signInGoogle so that Play services availability is checked before any
        // sign-in intent is built.
        googleFakeButton.setOnClickListener {
            signInGoogle()
        }
        setBackgroundTintWithCorners(googleFakeButton, Color.parseColor("#FFFFFF"))

        // Clicking the SDK button runs its own login flow, so the callback registered on it below
        // receives the outcome.
        facebookFakeButton.setOnClickListener {
            facebookLoginButton.performClick()
        }
        setBackgroundTintWithCorners(facebookFakeButton, Color.parseColor("#3b5998"))

        twitterFakeButton.setOnClickListener {
            twitterLoginButton.performClick()
        }
        setBackgroundTintWithCorners(twitterFakeButton, Color.parseColor("#55acee"))

        setBackgroundTint(bottom, Color.WHITE)

        vkFakeButton.setOnClickListener {
            // The VK result returns through onActivityResult rather than through a callback given
            // here.
            VK.login(this, arrayListOf(VKScope.OFFLINE))
        }
        setBackgroundTintWithCorners(vkFakeButton, Color.parseColor("#5181b8"))

        twitterLoginButton.setCallback(object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                // A success with null data is ignored with no message to the user.
                if(result?.data != null) {
                    val authToken = result.data.authToken
                    val token = authToken.token
                    val secret = authToken.secret
                    // Twitter needs both token and secret; the other providers pass only a token,
                    // leaving the secret as an empty string.
                    tryLogin(social_type = "twitter", social_token = token, social_secret = secret)
                    Log.i("SL_TWITTER", "authToken received")
                }
            }

            override fun failure(exception: TwitterException?) {
                Toast.makeText(this@SocialLoginActivity, "Cannot login with twitter", Toast.LENGTH_SHORT).show()
            }
        })

        // Must be set before the button is clicked, because the permissions are read when the
        // login starts.
        facebookLoginButton.setReadPermissions("email")
        facebookLoginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result leaves the screen as it is, with no message.
                if (result != null) {
                    val token = result.accessToken.token
                    tryLogin(social_type = "facebook", social_token = token)
                }
            }

            override fun onCancel() {
                Log.i("SL_FACEBOOK", "canceled")
            }

            override fun onError(error: FacebookException?) {
                Toast.makeText(this@SocialLoginActivity, "Cannot login with facebook", Toast.LENGTH_SHORT).show()
            }

        })

        googleSignInButton.setOnClickListener {
        }

        loginEmail.setOnClickListener {
            // Request code 666 is matched in onActivityResult, where RESULT_OK triggers a reload
            // and closes this screen.
            startActivityForResult<LoginEmailActivity>(666)
            sayNeedFinish()
        }
        signInEmail.setOnClickListener {
            startActivityForResult<RegistrationEmailActivity>(666)
            sayNeedFinish()
        }
        cancel.setOnClickListener { onBackPressed() }

        privacyPolicy.setOnClickListener { startActivity<TextActivity>("what" to "PRIVACY_POLICY") }
    }

    /**
     * The preloader is shown before the request and dismissed on both the success and error paths.
     * Work runs on the io scheduler while results are observed on the main thread, so the toasts
     * and finish run on the UI thread. No caller shown passes an email.
     */
    private fun tryLogin(social_type: String, social_token: String, social_secret: String = "", social_email: String = "") {
        val preloader = DialogPreloader()
        preloader.show(supportFragmentManager, "")
        GlobalScope.launch {
            AccountManager.auth(social_type = social_type, social_token = social_token, secret = social_secret, email = social_email)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.result!!) {
                            // On a successful login the screen signals and then closes itself.
                            this@SocialLoginActivity.sayNeedFinish()
                            finish()
                        } else {
                            // A server-supplied message is preferred; otherwise the generic auth
                            // error string is shown.
                            if (response.message != null) {
                                Toast.makeText(this@SocialLoginActivity, response.message, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@SocialLoginActivity, getString(R.string.error_auth), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // dismissAllowingStateLoss avoids an IllegalStateException if the
                        // activity's state was already saved before the response arrived.
                        preloader.dismissAllowingStateLoss()
                    }, {
                        preloader.dismissAllowingStateLoss()
                        Toast.makeText(this@SocialLoginActivity, getString(R.string.error_auth), Toast.LENGTH_SHORT).show()
                        it.printStackTrace()
                    })
        }
    }

    private fun signInGoogle() {
        // If the check returns SUCCESS, the sign-in intent is launched. A user-resolvable code,
        // such as an outdated Play services version, shows the library's error dialog. Any other
        // code does nothing and shows no message.
        var instance = GoogleApiAvailability.getInstance()
        val isAvailable = instance.isGooglePlayServicesAvailable(this)
        if (isAvailable == ConnectionResult.SUCCESS) {
            // Google Play Services are available
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
            startActivityForResult(signInIntent, RC_SIGN_IN)
        } else if (instance.isUserResolvableError(isAvailable)) {
            instance.getErrorDialog(this, isAvailable, 2404).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // isHandled is false when data is null or when VK does not recognize the request, so VK
        // results never reach the other handlers.
        val isHandled = data != null && VK.onActivityResult(requestCode, resultCode, data, object: VKAuthCallback {
            override fun onLogin(token: VKAccessToken) {
                tryLogin(social_type = "vk", social_token = token.accessToken)
            }

            override fun onLoginFailed(errorCode: Int) {
                Toast.makeText(this@SocialLoginActivity, "Cannot login with VK", Toast.LENGTH_SHORT).show()
            }

        })

        // Every remaining result is offered to the Twitter, Facebook, Google and email handlers in
        // turn, and each acts only on its own request code.
        if(!isHandled) { // return if it is handled by vk
            super.onActivityResult(requestCode, resultCode, data)
            twitterLoginButton.onActivityResult(requestCode, resultCode, data)
            callbackManager.onActivityResult(requestCode, resultCode, data)
            if (requestCode == RC_SIGN_IN) {
                try {
                    // getResult throws ApiException when sign-in failed or was cancelled, and that
                    // case is turned into the toast below.
                    val acct = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data).getResult(com.google.android.gms.common.api.ApiException::class.java)!!
                    firebaseAuthWithGoogle(acct)
                } catch (e: com.google.android.gms.common.api.ApiException) {
                    e.printStackTrace()
                    Toast.makeText(this, "Cannot login with Google", Toast.LENGTH_SHORT).show()
                }
            }
            // Only a successful return from the email login or registration screens reloads and
            // closes this screen.
            if (requestCode == 666 && resultCode == RESULT_OK) {
                sayNeedReload()
                finish()
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id)
        // GoogleAuthUtil.getToken blocks on network I/O, so it is wrapped in a Single on the io
        // scheduler; the oauth2: scope prefix makes it return an access token for email and
        // profile. Failures are only printed, with no toast.
        Single.create<String> { it.onSuccess(GoogleAuthUtil.getToken(this@SocialLoginActivity, acct.account, "oauth2:email profile")) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({s ->
                    tryLogin(social_type = "google", social_token = s)
                }, {it.printStackTrace()})
    }

    /**
     * Play services connection failures are only printed; the user is not notified.
     */
    override fun onConnectionFailed(result: ConnectionResult) {
        println("Connection failed: $result")
    }
}
