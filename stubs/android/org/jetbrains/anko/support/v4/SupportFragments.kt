// Stand-in for Anko's support-fragment helpers (org.jetbrains.anko.support.v4, not served by any
// registry): starting an Activity from an AndroidX Fragment with key-value extras.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))
