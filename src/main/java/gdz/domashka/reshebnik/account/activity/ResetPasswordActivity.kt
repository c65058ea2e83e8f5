/*
 * Sends a password reset request for the entered email through RestApi.resetPassword after a
 * format check on the device. While the request runs off the main thread, a preloader dialog is
 * shown and the apply button is disabled, and both are restored when it ends. Success clears the
 * field, tells the user to check the inbox and closes the screen. An error keeps the screen open
 * with a failure toast, so the address can be tried again.
 */
package gdz.domashka.reshebnik.account.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.setBackgroundTintWithCornersSate
import gdz.domashka.reshebnik.dialogs.DialogPreloader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ResetPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        val applyButton = findViewById<Button>(R.id.apply)
        setBackgroundTintWithCornersSate(applyButton, Color.WHITE)

        val emailEditText = findViewById<TextInputEditText>(R.id.email)
        emailEditText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_mail), null, null, null)

        findViewById<Button>(R.id.apply).setOnClickListener {
            // The address is checked trimmed, as the request below sends it.
            if (findViewById<TextInputEditText>(R.id.email).text!!.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(findViewById<TextInputEditText>(R.id.email).text!!.trim()).matches()) {
                Toast.makeText(this@ResetPasswordActivity, getString(R.string.correct_address_required), Toast.LENGTH_SHORT).show()
            } else {
                // The button stays disabled until either callback runs, so one tap sends one
                // request.
                findViewById<Button>(R.id.apply).isEnabled = false
                val dialog = DialogPreloader()
                dialog.show(supportFragmentManager, "")
                RestApi.resetPassword(findViewById<TextInputEditText>(R.id.email).text.toString().trim())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate {
                            // Dismissed after success or error alike.
                            dialog.dismissAllowingStateLoss()
                        }
                        .subscribe({
                            findViewById<Button>(R.id.apply).isEnabled = true
                            // A toast stays visible after finish, so the message is still seen
                            // once the screen has closed.
                            findViewById<TextInputEditText>(R.id.email).setText("")
                            Toast.makeText(this@ResetPasswordActivity, getString(R.string.password_reset_check_inbox), Toast.LENGTH_SHORT).show()
                            this@ResetPasswordActivity.finish()
                        }, {
                            // On error the entered address stays in the field for another attempt.
                            findViewById<Button>(R.id.apply).isEnabled = true
                            it.printStackTrace()
                            Toast.makeText(this@ResetPasswordActivity, getString(R.string.password_reset_failed), Toast.LENGTH_SHORT).show()
                        })
            }
        }

        // The cancel icon behaves like the system back key.
        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }
    }
}
