/*
 * Shows a given list of subjects in a two-column grid and reports the pick to its listener.
 * newInstance stores the list and the current subject id in the arguments, and onCreate reads them
 * back before the view exists. A cell tap sends the subject's name and id and then posts the id
 * with postSubject. A tap on the empty area sends a blank pair, which the host treats as a
 * dismissal.
 */
package com.ixdalio.questionbank.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.postSubject
import com.ixdalio.rx.network.questionbank.SubjectListModel
import java.io.Serializable

/**
 * Argument keys shared by newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SubjectListFragment : Fragment() {

    private val subjects = ArrayList<SubjectListModel>()
    private var subjectId = ""

    private var listener: OnFragmentInteractionListener? = null
    private lateinit var adapter: SubjectListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The list is copied into subjects. Without arguments nothing is read and the grid
            // stays empty.
            subjects.addAll(it.getSerializable(ARG_PARAM1) as List<SubjectListModel>)
            subjectId = it.getString(ARG_PARAM2).orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subject_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.subject_lv).layoutManager = layoutManager
        // The grid cells take their own taps, so only taps elsewhere on the root reach this.
        view.setOnClickListener {
            //点击空白区域时回传空值
            listener?.onFragmentInteraction("", "")
        }
        // The adapter's holder then moves the check mark to the tapped cell.
        adapter = SubjectListAdapter(subjects, subjectId, { position ->
            listener?.onFragmentInteraction(subjects[position].name, subjects[position].id)
            postSubject(subjects[position].id)
        })
        requireView().findViewById<RecyclerView>(R.id.subject_lv).adapter = adapter
    }

    /**
     * With no listener set, a pick still reaches postSubject but no host hears it.
     */
    fun setListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(name: String, id: String)
    }

    companion object {

        @JvmStatic
        fun newInstance(subjectList: List<SubjectListModel>, subjectId: String = "") =
            SubjectListFragment().apply {
                arguments = Bundle().apply {
                    // The list is stored as Serializable, so its runtime class must implement it
                    // or this cast throws ClassCastException.
                    putSerializable(ARG_PARAM1, subjectList as Serializable)
                    putString(ARG_PARAM2, subjectId)
                }
            }
    }
}
