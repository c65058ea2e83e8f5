/*
 * Sign-in screen for an email and password. The apply button checks the input, disables itself and
 * calls clickApplyListener. That method shows a preloader dialog, runs AccountManager.auth on the
 * io scheduler and handles the reply on the main thread. The screen closes after a successful
 * login, or when registration started with request code 666 returns RESULT_OK.
 */
package gdz.domashka.reshebnik.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.sayNeedFinish
import gdz.domashka.reshebnik.common.setBackgroundTintWithCornersSate
import gdz.domashka.reshebnik.dialogs.DialogPreloader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LoginEmailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_email)

        findViewById<TextView>(R.id.emailRegistration).setOnClickListener {
            // Started for a result with code 666 so that onActivityResult can close this screen
            // once registration reports RESULT_OK.
            startActivityForResult<RegistrationEmailActivity>(666)
            sayNeedFinish()
        }

        findViewById<TextView>(R.id.forgotPassword).setOnClickListener {
            startActivity<ResetPasswordActivity>()
            sayNeedFinish()
        }

        findViewById<TextInputEditText>(R.id.email).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_mail), null, null, null)
        findViewById<TextInputEditText>(R.id.password).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_lock_outline), null, null, null)

        setBackgroundTintWithCornersSate(findViewById<Button>(R.id.apply), ContextCompat.getColor(this, android.R.color.white))
        findViewById<Button>(R.id.apply).setOnClickListener {
            val correctEmail =
                (findViewById<TextInputEditText>(R.id.email).text!!.isNotEmpty()) && (Patterns.EMAIL_ADDRESS.matcher(findViewById<TextInputEditText>(R.id.email).text!!).matches())

            if (!correctEmail) {
                toast(getString(R.string.correct_address_required))
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.password).text!!.isEmpty()) {
                toast(getString(R.string.password_required))
                return@setOnClickListener
            }

            // Disabled so repeated taps cannot start parallel requests; doAfterTerminate in
            // clickApplyListener turns it back on.
            findViewById<Button>(R.id.apply).isEnabled = false

            clickApplyListener()
        }

        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }

    }

    fun clickApplyListener() {
        // Main.immediate runs the block at once when already on the main thread, as it is when
        // called from the click handler, so the preloader appears without waiting for another
        // dispatch.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val preloader = DialogPreloader()
            preloader.show(supportFragmentManager, "")

            AccountManager.auth("app", email = findViewById<TextInputEditText>(R.id.email).text.toString(), password = findViewById<TextInputEditText>(R.id.password).text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate {
                    findViewById<Button>(R.id.apply).isEnabled = true
                    preloader.dismissAllowingStateLoss()
                }
                .subscribe({ loginEmailResponse ->
                    if(loginEmailResponse.result!!){
                        this@LoginEmailActivity.sayNeedFinish()
                        finish()
                    } else{
                        // A blank server message falls back to the generic auth error text.
                        val msg: String = if(loginEmailResponse.message!!.isEmpty()) getString(R.string.error_auth)
                        else loginEmailResponse.message

                        toast(msg)
                    }

                    findViewById<Button>(R.id.apply).isEnabled = true
                    preloader.dismissAllowingStateLoss()
                }, {
                    // Network or parsing failures end up here with the generic error; the cleanup
                    // comes from doAfterTerminate.
                    toast(getString(R.string.error_auth))
                    it.printStackTrace()
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the registration launch uses code 666, so other results leave this screen open.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            sayNeedFinish()
            finish()
        }
    }
}
