/*
 * Bottom-aligned dialog that offers two copy actions and a cancel, reports the chosen action to a
 * FabSelectlistener, and then closes. Only the two-argument constructor sets the listener and the
 * no-title style. With the other constructors the action rows just dismiss.
 */
package com.ixdalio.rx.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdalio.qx.R
import com.ixdalio.rx.utils.DisplayUtil

class FabSelectView: Dialog {

    private var listener: FabSelectlistener?=null

    constructor(context: Context): super(context)

    constructor(context: Context, mListener: FabSelectlistener): super(context, R.style.no_title_dialog){
        listener = mListener
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener): super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the size comes from the LayoutParams passed to
        // setContentView below.
        val view = LayoutInflater.from(context).inflate(R.layout.select_copy_view,null) as LinearLayout

        view.findViewById<TextView>(R.id.copy_to_phone).setOnClickListener {
            listener?.copyToPhone()
            dismiss()
        }

        view.findViewById<TextView>(R.id.print_layout).setOnClickListener {
            listener?.cotyToClipboard()
            dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        // Width is the value DisplayUtil.getScreenWidth returns and height wraps the content, so
        // the sheet spans the screen width.
        setContentView(view,ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(context),ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Gravity and the dim flag are applied to the dialog window after the content is set,
        // which pins the dialog to the bottom edge.
        window!!.setGravity(Gravity.BOTTOM)
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

}
