/*
 * Shows a vote count beside a thumb image in a menu action view and passes image taps to a
 * registered OnClickLister. The fields are set only in onCreateActionView, so setVote and
 * setVoteBg must be called after it.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ActionProvider

import com.ixdalio.qx.R

class DocumentActionProvider(context: Context) : ActionProvider(context) {

    private lateinit var voteText: TextView
    private lateinit var voteIm: ImageView
    private var listener: OnClickLister?=null

    override fun onCreateActionView(): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.menu_zan_layout, null, false)
        voteText = view.findViewById(R.id.zan_count)
        voteIm = view.findViewById(R.id.zan_im)
        // The lambda reads listener when the tap happens, so a listener set later through
        // setVoteClick is still used.
        voteIm.setOnClickListener { listener?.onClick() }
        return view
    }

    fun setVote(votes: String) {
        voteText.text = votes
    }

    fun setVoteClick(mListener: OnClickLister) {
        listener = mListener
    }

    /**
     * true shows the red thumb and stops further taps on it; false only swaps the image and leaves
     * clickability as it was.
     */
    fun setVoteBg(isVote: Boolean) {
        if (isVote) {
            voteIm.setImageResource(R.drawable.ic_thumb_up_red_24dp)
            voteIm.isClickable = false
        } else {
            voteIm.setImageResource(R.drawable.ic_thumb_up_white_24dp)
        }
    }


}
