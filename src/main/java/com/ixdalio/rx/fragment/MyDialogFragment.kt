/*
 * A non-cancellable dialog that shows one message and reports a confirm tap to its host activity.
 * The message arrives as the title argument from newInstance and is read in onCreate. It is both
 * displayed and passed back through onDialogPositiveClick, together with the dialog itself, so the
 * host decides when to close it. The close image dismisses the dialog directly.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixdalio.qx.R
import kotlinx.android.synthetic.main.fragment_my_dialog.view.*

/**
 * 弹框
 *
 */
class MyDialogFragment : DialogFragment() {
    interface OnFragmentInteractionListener {
        fun onDialogPositiveClick(dialogFragmen: MyDialogFragment, title: String)
    }

    private var title = ""
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            title = it.getString("title")?:""
        }

        // Back presses and outside taps do not close the dialog; only the close image or the host
        // can.
        this.isCancelable=false
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog)

    }

    // Any exception from the removal or from showing is printed and swallowed, so a failed show
    // leaves no dialog and does not crash.
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // 先移除可能已添加的自身，再显示
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_dialog, container, false)

        view.dialog_commit_button.setOnClickListener {
            // Does not dismiss; the host receives this dialog and can close it itself.
            listener?.onDialogPositiveClick(this, title)
        }
        view.dialog_cancel_im.setOnClickListener { dismiss() }
        view.dialog_commit_message.text = title

        return view
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Throws at attach time if the host activity cannot receive the confirm callback.
        if (activity is OnFragmentInteractionListener) {
            listener = activity
        } else {
            throw RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {

        @JvmStatic
        fun newInstance(title: String) =
            MyDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                }
            }
    }
}
