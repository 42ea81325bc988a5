/*
 * Shows an AlertDialog whose title, message, optional custom view and up to three buttons come
 * from a DialogBuilder. newInstance stores the builder in the fragment arguments, onCreate copies
 * its fields into private properties, and onCreateDialog builds the dialog from whichever of them
 * have content. A button click dismisses the dialog and then calls the matching method on the
 * listener from setFragmentInteractionListener, so that listener has to be set before a click for
 * anything to be notified.
 */
package com.ixdalio.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Arguments key under which newInstance stores the DialogBuilder and onCreate reads it back.
 */
private const val BUILDER = "builder"

/**
 * A simple [Fragment] subclass.
 * Use the [CommonDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CommonDialogFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var positive: String? = null
    private var negative: String? = null
    private var neutral: String? = null

    /**
     * Not kept in the arguments, so it holds only what setFragmentInteractionListener assigned on
     * this instance; while it is null, clicks just dismiss.
     */
    private var listener: OnFragmentInteractionListener? = null
    private var mView: View? = null

    fun setFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The view is marked transient in DialogBuilder, so it arrives here only when the
            // Bundle returns the same builder object rather than a deserialized copy.
            val builder = it.getSerializable(BUILDER) as DialogBuilder
            title = builder.title
            message = builder.message
            positive = builder.positive
            negative = builder.negative
            neutral = builder.neutral
            mView = builder.mView
        }
        isCancelable = true
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            // Removes this fragment from the manager, allowing state loss, before showing it; any
            // exception from either step is only printed, so show never throws to the caller.
            ft.remove(this).commitAllowingStateLoss()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = if (context == null) null else AlertDialog.Builder(context!!)
        // TextUtils.isEmpty is true for both null and "", so each part is added only when it has
        // text; DialogBuilder defaults every text to "", which leaves unset buttons out.
        if (!TextUtils.isEmpty(title) && builder != null) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message) && builder != null) {
            builder.setMessage(message)
        }
        if (mView != null && builder != null) {
            builder.setView(mView)

        }
        if (!TextUtils.isEmpty(negative) && builder != null) {
            // Each button handler dismisses first and then notifies the listener, if one is set.
            builder.setNegativeButton(negative) { dialogInterface, _ ->
                dialogInterface?.dismiss()
                listener?.onDialogNegativeClick()
            }
        }
        if (!TextUtils.isEmpty(positive) && builder != null) {
            builder.setPositiveButton(positive) { dialogInterface, _ ->
                dialogInterface.dismiss()
                listener?.onDialogPositiveClick()
            }
        }
        if (!TextUtils.isEmpty(neutral) && builder != null) {
            builder.setNeutralButton(neutral) { dialogInterface, _ ->
                dialogInterface.dismiss()
                listener?.onDialogNeutralClick()
            }
        }
        return builder!!.create()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment CommonDialogFragment.
         */
        @JvmStatic
        fun newInstance(params: DialogBuilder): CommonDialogFragment {
            val fragment = CommonDialogFragment()
            val args = Bundle()
            args.putSerializable(BUILDER, params)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Abstract class with empty open callbacks, so a caller overrides only the clicks it cares
     * about.
     */
    abstract class OnFragmentInteractionListener {

        open fun onDialogNegativeClick() {}

        open fun onDialogPositiveClick() {}

        open fun onDialogNeutralClick() {}

    }

}
