// Stand-in for the three Anko helpers the screens call (Anko is served by no registry here):
// written from its callers in Debut, Menu, ValidCnxSite, ListeImpaye and Param, nothing more.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

/** An explicit Intent for the activity T, from this Context. */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)

/** Adds FLAG_ACTIVITY_CLEAR_TASK and returns the same Intent. */
fun Intent.clearTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) }

/** Adds FLAG_ACTIVITY_NEW_TASK and returns the same Intent. */
fun Intent.newTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
