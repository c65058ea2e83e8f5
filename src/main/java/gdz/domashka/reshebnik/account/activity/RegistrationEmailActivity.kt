/*
 * Collects an email and password, checks them on the device, sends them to AccountManager.register
 * and stores the outcome in UserInfo. A tap on apply runs the checks in a fixed order and stops at
 * the first one that fails, showing a toast. Only when all checks pass does the request run off
 * the main thread, with a preloader dialog shown and the button disabled. The reply map decides
 * whether the screen finishes or shows the server message. The link to the email login screen is
 * started for a result, and onActivityResult closes this screen too when that login returns
 * RESULT_OK.
 */
package gdz.domashka.reshebnik.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chibatching.kotpref.bulk
import com.google.android.material.textfield.TextInputEditText
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.sayNeedFinish
import gdz.domashka.reshebnik.common.setBackgroundTintWithCornersSate
import gdz.domashka.reshebnik.dialogs.DialogPreloader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RegistrationEmailActivity : AppCompatActivity() {

    /**
     * Request code matched in onActivityResult to tell the login screen's result apart from any
     * other.
     */
    private val RC_SIGN_IN_FROM_SOCIAL_REGISTRATION = 666

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_email)

        val emailEditText = findViewById<TextInputEditText>(R.id.email)
        emailEditText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_mail), null, null, null)

        val passwordEditText = findViewById<TextInputEditText>(R.id.password)
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_lock_outline), null, null, null)

        val applyButton = findViewById<Button>(R.id.apply)
        setBackgroundTintWithCornersSate(applyButton, ContextCompat.getColor(this, android.R.color.white))

        findViewById<Button>(R.id.apply).setOnClickListener {
            // Checks run in order: an empty or malformed address, then an empty password, then the
            // unchecked policy box. The first one to fail shows its toast and nothing is sent; the
            // !! throws if the field reports null text.
            if (findViewById<TextInputEditText>(R.id.email).text!!.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(findViewById<TextInputEditText>(R.id.email).text).matches()) {
                Toast.makeText(this@RegistrationEmailActivity, getString(R.string.correct_address_required), Toast.LENGTH_SHORT).show()
            } else if (findViewById<TextInputEditText>(R.id.password).text!!.isEmpty()) {
                Toast.makeText(this@RegistrationEmailActivity, getString(R.string.name_required), Toast.LENGTH_SHORT).show()
            } else if (!findViewById<CheckBox>(R.id.privacyPolicyCheckBox).isChecked) {
                Toast.makeText(this@RegistrationEmailActivity, getString(R.string.privacy_policy_checked_required), Toast.LENGTH_SHORT).show()
            } else {
                // The button stays disabled while the request is in flight, so repeated taps
                // cannot send a second registration; both callbacks enable it again.
                findViewById<Button>(R.id.apply).isEnabled = false
                val dialog = DialogPreloader()
                dialog.show(supportFragmentManager, "")
                AccountManager.register(findViewById<TextInputEditText>(R.id.email).text.toString(), findViewById<TextInputEditText>(R.id.password).text.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doAfterTerminate {
                                    // Runs after either callback, so the dialog closes on success
                                    // and on error; the state-loss variant avoids an exception if
                                    // the activity has already saved its state.
                                    dialog.dismissAllowingStateLoss()
                                }
                                .subscribe({
                                    findViewById<Button>(R.id.apply).isEnabled = true
                                    // A reply with no result key counts as a failure, the same as
                                    // result false.
                                    val result = if (it.containsKey("result")) it["result"] as Boolean else false
                                    // These defaults are written to UserInfo when registration
                                    // fails, replacing any stored token, id and email with empty
                                    // values and 0.
                                    var token = ""
                                    var id = 0
                                    var email = ""
                                    if (result) {
                                        val userMap = it["user"] as Map<String, Any>
                                        token = userMap["token"] as String
                                        // The id arrives in the map as a Double, so a value such
                                        // as 42.0 becomes 42; a missing or differently typed id
                                        // throws a cast exception here.
                                        id = (userMap["id"] as Double).toInt()
                                        email = userMap["email"] as String
                                        sayNeedFinish()
                                        finish()
                                    } else {
                                        // On failure the server's message field is shown as it is;
                                        // it must be a String or the cast throws.
                                        val message = it["message"] as String
                                        Toast.makeText(this@RegistrationEmailActivity, message, Toast.LENGTH_SHORT).show()
                                    }

                                    // bulk applies all four preference writes together, and it
                                    // runs after either branch above.
                                    UserInfo.bulk {
                                        registered = result
                                        this.id = id
                                        this.token = token
                                        this.email = email
                                    }
                                }, {
                                    // A network or stream error leaves UserInfo unchanged, unlike
                                    // a failed result in the success callback.
                                    Toast.makeText(this@RegistrationEmailActivity, getString(R.string.error_auth), Toast.LENGTH_SHORT).show()
                                    it.printStackTrace()
                                    findViewById<Button>(R.id.apply).isEnabled = true
                                })
            }
        }

        findViewById<TextView>(R.id.alreadyRegistered).setOnClickListener {
            startActivityForResult<LoginEmailActivity>(RC_SIGN_IN_FROM_SOCIAL_REGISTRATION)
            sayNeedFinish()
        }

        findViewById<TextView>(R.id.privacyPolicy).setOnClickListener {
            // Passes the key what with the value PRIVACY_POLICY as an intent extra.
            startActivity<TextActivity>("what" to "PRIVACY_POLICY")
        }

        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the login screen closes this screen; any other result returns the
        // user here.
        if (requestCode == RC_SIGN_IN_FROM_SOCIAL_REGISTRATION) {
            if (resultCode == Activity.RESULT_OK) {
                sayNeedFinish()
                finish()
            }
        }
    }
}
