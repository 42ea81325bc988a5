/*
 * Toggles a loading dialog on an Activity, shown as a DialogFragment under the tag "dialog". One
 * FragmentDialog held in the companion is reused. Before each toggle it is replaced by any
 * fragment already registered under that tag. The dialog cannot be cancelled by the user, so each
 * show needs a second toggle to dismiss it.
 */
package com.ixdalio.planmodulekotlin.utils

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle

import com.ixdalio.planmodulekotlin.R

class Utils {
    companion object {
        private var dialogFragment = FragmentDialog.newInstance()
        fun toggleProgressDialog(context: Activity) {
            if (context.isDestroyed)
                return

            // Taking the registered fragment means a fragment the manager recreated is the one
            // dismissed, not the stale held instance.
            val restored = context.fragmentManager.findFragmentByTag("dialog") as? FragmentDialog
            if (restored != null)
                dialogFragment = restored

            // A dialog not yet created counts as hidden, so this call shows it.
            if (dialogFragment.dialog?.isShowing ?: false) {
                dialogFragment.dismiss()

            } else {
                dialogFragment.show(context.fragmentManager, "dialog")

            }
        }
    }
     class FragmentDialog : DialogFragment() {
         companion object {
             @JvmStatic
             fun newInstance(): FragmentDialog {
                 return FragmentDialog()
             }
         }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = Dialog(activity, R.style.dialog)
            dialog.setContentView(R.layout.load_dialog)
            dialog.setCancelable(false)
            return dialog
        }

        override fun show(manager: FragmentManager, tag: String) {
            try {
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // is saved; any IllegalStateException still thrown is printed instead of
                // propagating.
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }
}
