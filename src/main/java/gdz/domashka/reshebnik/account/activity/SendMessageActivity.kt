/*
 * Shows a feedback or report form, checks the email and message, sends them through
 * RestApi.sendForm and swaps the form for a result panel. The TYPE and EVENT_ID intent extras,
 * read in onCreate, choose the title, the info text, whether the phone row shows and whether the
 * subject spinner is offered. The type field is the value actually sent; when the spinner is
 * offered, each selection rewrites it from the subject_keys array. GroupHelper switches the
 * visibility of several views at once: group holds the form rows and doneGroup holds the result
 * texts.
 */
package gdz.domashka.reshebnik.account.activity

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.setBackgroundTintWithCornersSate
import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.common.viewUtils.GroupHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_send_message.*

class SendMessageActivity : AppCompatActivity() {
    // Form kind passed first to sendForm; onCreate replaces this default with the TYPE extra, and
    // the spinner may replace it again.
    var type: String = "feedback"
    // Stays -1 when the intent has no EVENT_ID, and is passed to sendForm unchanged.
    var eventId: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_message)
        val group = GroupHelper(
            info_label,
            send,
            messageInputLayout,
            emailInputLayout,
            icon_message,
            icon_email,
            icon_subject,
            subjectSpinner,
            fake_line,
            fake_subject_hint,
            icon_phone,
            phoneInputLayout
        )
        val doneGroup = GroupHelper(senResult, thanks)
        // A missing extra becomes "other", which is the only case that turns on the subject
        // spinner further down.
        type = intent.getStringExtra("TYPE") ?: "other"
        eventId = intent.getIntExtra("EVENT_ID", -1)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The activity's title: onPostCreate hands it to the support action bar.
        title = when (type) {
            "addNews" -> getString(R.string.title_suggest_news)
            "sendErrorIco" -> getString(R.string.title_report_mistake)
            "addVideo" -> getString(R.string.title_suggest_video)
            else -> getString(R.string.feedback)
        }
        info_label.text = if (type == "sendErrorIco") {
            getString(R.string.label_info_report_mistake)
        } else{
            getString(R.string.label_info_feedback)
        }
        done.visibility = View.GONE
        doneGroup.visibility = View.GONE
        group.visibility = View.VISIBLE
        // The phone row appears only for "addIco"; the spinner listener repeats this check
        // whenever the selection changes type.
        GroupHelper(icon_phone, phoneInputLayout).visibility = if (type == "addIco") View.VISIBLE else View.GONE
        setBackgroundTintWithCornersSate(send, ContextCompat.getColor(this, R.color.green))
        // Prefills the stored address, which the user can still edit; the check below reads the
        // edited text.
        if (UserInfo.email.isNotEmpty()) emailInput.setText(UserInfo.email)
        send.setOnClickListener {
            // The email is checked before the message, so one toast at a time is shown and the
            // email error wins when both are wrong.
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.text).matches()) {
                Toast.makeText(this, getString(R.string.correct_address_required), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (messageInput.text?.isEmpty()!!) {
                Toast.makeText(this, getString(R.string.message_required), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Blocks repeat taps while the request runs; both the success and the error handler
            // enable it again.
            send.isEnabled = false
            // The form's rows shown now, shown again if sending fails so the user can retry.
            val shown = GroupHelper(*group.list.filter { it.visibility == View.VISIBLE }.toTypedArray())
            RestApi.sendForm(
                type,
                name="",
                email=emailInput.text.toString(),
                message=messageInput.text.toString(),
                eventId=eventId,
                tel=phoneInput.text.toString()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Hides the whole form, including the send button, once the request is
                    // subscribed.
                    group.visibility = View.GONE
                    progress.visibility = View.VISIBLE
                }
                .doOnTerminate {
                    // Runs after success and after error alike, so the spinner never stays
                    // visible.
                    progress.visibility = View.GONE
                }
                .subscribe({
                    // The form stays hidden here; only the result texts and the done view are
                    // shown.
                    doneGroup.visibility = View.VISIBLE
                    done.visibility = View.VISIBLE
                    thanks.text = getString(R.string.thanks)
                    senResult.text = getString(R.string.message_sent)
                    UserInfo.tempFeedback = ""
                    send.isEnabled = true
                }) { _ ->
                    shown.visibility = View.VISIBLE
                    // The error texts appear above the restored rows, while done stays hidden, so
                    // the user can send again.
                    doneGroup.visibility = View.VISIBLE
                    done.visibility = View.GONE
                    thanks.text = getString(R.string.something_wrong)
                    senResult.text = getString(R.string.error_description)
                    send.isEnabled = true
                }
        }
        val adapter = ArrayAdapter(this, R.layout.spinner_list_item, resources.getStringArray(R.array.subject))
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        subjectSpinner.adapter = adapter
        if (type == "other") {
            // Preselects index 2 and sets type to the matching key, so the value sent agrees with
            // the spinner even if the user never touches it.
            subjectSpinner.setSelection(2)
            val keys = resources.getStringArray(R.array.subject_keys)
            type = keys[2]
            // Maps the chosen position straight into subject_keys, so that array must keep the
            // same order and length as the subject array.
            subjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    type = keys[position] ?: keys.last()
                    GroupHelper(icon_phone, phoneInputLayout).visibility = if (type == "addIco") View.VISIBLE else View.GONE
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        } else {
            // Any type other than "other" was fixed by the caller, so the subject row and its fake
            // hint are hidden.
            GroupHelper(icon_subject, subjectSpinner, fake_line, fake_subject_hint).visibility = View.GONE
        }
    }
}
