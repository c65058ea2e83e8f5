// Stand-in for Anko's alert dialogs (org.jetbrains.anko): Anko is not served on Maven Central.
// Written from this project's callers: alert(message) { positiveButton(res) {}; negativeButton(res) {} }
// followed by show() or build(); the dialog is a plain android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes

class AlertBuilder<D : DialogInterface>(ctx: Context, message: CharSequence, title: CharSequence?) {
    private val builder = AlertDialog.Builder(ctx).setMessage(message).setTitle(title)

    fun positiveButton(@StringRes buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(@StringRes buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    @Suppress("UNCHECKED_CAST")
    fun build(): D = builder.create() as D

    fun show(): D = build().also { (it as AlertDialog).show() }
}

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this, message, title).apply(init)

fun Context.alert(@StringRes message: Int, @StringRes title: Int? = null,
                  init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    alert(getText(message), title?.let { getText(it) }, init)
