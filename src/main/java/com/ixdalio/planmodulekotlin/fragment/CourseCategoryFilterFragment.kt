/*
 * A filter menu with three mutually exclusive course-category options: all, required and elective.
 * Clicking an option checks only its own CheckedTextView, unchecks the other two, and sends that
 * option's label string to the host. A click on the root view sends an empty string instead. The
 * host must implement OnFragmentInteractionListener; it is captured in onAttach and cleared in
 * onDetach, and clicks are ignored while no listener is set.
 */
package com.ixdalio.planmodulekotlin.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.Fragment
import com.ixdalio.planmodulekotlin.R

/**
 * 课程类别筛选菜单Fragment
 */
class CourseCategoryFilterFragment: Fragment() {

    /**
     * The host context cast at attach time; it is null before onAttach and after onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null

    companion object {
        fun newInstance(): CourseCategoryFilterFragment {
            return CourseCategoryFilterFragment()
        }


        /**
         * These labels are what the listener receives. They are mutable companion vars, so
         * changing one affects every instance of this fragment.
         */
        var allString: String = "类别"
        var requiredString: String = "必修"
        var notRequiredString: String = "选修"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_category_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each click handler looks its views up again on the inflated root rather than caching
        // them, so exactly one option ends up checked after any click.
        view.findViewById<CheckedTextView>(R.id.filter_category_all).setOnClickListener {
            if (mListener != null) {
                view.findViewById<CheckedTextView>(R.id.filter_category_all).isChecked = true
                view.findViewById<CheckedTextView>(R.id.filter_required).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_not_required).isChecked = false
                mListener?.onFragmentInteraction(allString)
            }
        }
        view.findViewById<CheckedTextView>(R.id.filter_required).setOnClickListener {
            if (mListener != null) {
                view.findViewById<CheckedTextView>(R.id.filter_category_all).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_required).isChecked = true
                view.findViewById<CheckedTextView>(R.id.filter_not_required).isChecked = false
                mListener?.onFragmentInteraction(requiredString)
            }
        }
        view.findViewById<CheckedTextView>(R.id.filter_not_required).setOnClickListener {
            if (mListener != null) {
                view.findViewById<CheckedTextView>(R.id.filter_category_all).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_required).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_not_required).isChecked = true
                mListener?.onFragmentInteraction(notRequiredString)
            }
        }

        // This fires only for clicks that no option view consumes, such as a tap on the
        // background. The empty string lets the listener tell this apart from a category choice.
        view.setOnClickListener {
            if (mListener != null) {
                mListener?.onFragmentInteraction("")
            }
        }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a host that does not implement the interface fails at once, rather than
            // leaving clicks silently ignored.
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener{
        fun onFragmentInteraction(category_selected: String)
    }
    
}
