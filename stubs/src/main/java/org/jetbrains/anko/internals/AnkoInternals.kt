// Stand-in for Anko's AnkoInternals (org.jetbrains.anko.internals): Anko is not served on Maven Central.
// Written from this project's callers: an Intent for the activity class with the pairs as extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/**
 * Builds an Intent whose extras are the pairs and starts it; unlike Anko, Float, Double, Short and
 * Char go in as Serializable extras, and unknown types throw IllegalArgumentException, not
 * AnkoException.
 */
object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Array<*> -> if (value.isArrayOf<String>()) {
                    @Suppress("UNCHECKED_CAST")
                    intent.putExtra(key, value as Array<String>)
                } else intent.putExtra(key, value as Serializable)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
