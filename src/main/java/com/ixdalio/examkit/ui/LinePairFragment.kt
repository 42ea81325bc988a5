/*
 * Shows a line-pairing question and keeps the user's pairing as a string of choice codes. When the
 * view is created, it splits the question text and rebuilds the saved answer into per-slot codes
 * and choice texts. It then feeds both sides to the LinePairView and registers a drag-end
 * callback. That callback maps the text in each slot back to a code in userAnswerList and reports
 * the joined codes through listener.
 */
package com.ixdalio.examkit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdalio.examkit.R
import com.ixdalio.examkit.ui.widget.LinePairView
import com.ixdalio.examkit.ui.widget.OnDragEndListener

class LinePairFragment : BaseQuestionFragment() {
    /**
     * Holds one choice code per answer slot and is shared by answer restoration and the drag-end
     * callback. Blank slots hold a single space.
     */
    val userAnswerList = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_line_pair, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(questionModel != null) {
            // The second "##"-separated segment is split on "|" below to give the items to pair.
            val question = questionModel!!.question.split("##").toTypedArray()
            if (!question.isNullOrEmpty() && question[1].isNotEmpty()) {
                var myAnswer = questionModel!!.myAnswer

                questionModel!!.choices?.also { choice ->

                    val preChoices = question[1].split("|")

                    if (!myAnswer.isNullOrEmpty()) {
                        userAnswerList.clear()
                        // Codes are read back one character each, so "BA" becomes slots B and A. A
                        // saved answer only round-trips when every code is a single character.
                        for (i in myAnswer.indices) {
                            userAnswerList.add(myAnswer[i].toString())
                        }
                    }

                    var mappedValue = ArrayList<String>()
                    // For each slot, every choice appends a blank, and the matching choice's text
                    // is inserted at the slot index. With slots B, A and choices A="x", B="y", the
                    // list ends as y, x followed by four blanks.
                    userAnswerList.forEachIndexed { index, str ->
                        choice.list?.also { list ->
                            list.forEach{
                                mappedValue.add(" ")
                                if (it.code == str) {
                                    mappedValue.add(index, it.choice)
                                }
                            }
                        }
                    }

                    requireView().findViewById<LinePairView>(R.id.drag_line_pair)
                        .setQuestion(ArrayList(preChoices.toMutableList()), mappedValue)

                    var rightChoices = ArrayList<String>()
                    choice.list?.also { list ->
                        list.forEach {
                            rightChoices.add(it.choice)
                        }
                    }
                    requireView().findViewById<LinePairView>(R.id.drag_line_pair)
                        .setChoice(rightChoices)

                    requireView().findViewById<LinePairView>(R.id.drag_line_pair)
                        .setListener(object : OnDragEndListener {
                            override fun onDragEnd(answerList: ArrayList<String>) {
                                // When the slot count changes, all slots are reset to blanks
                                // before mapping. Otherwise a slot whose text matches no choice
                                // keeps its previous code.
                                if (userAnswerList.size != answerList.size) {
                                    userAnswerList.clear()
                                    answerList.forEach {
                                        userAnswerList.add(" ")
                                    }
                                }
                                answerList.forEachIndexed { index, str ->
                                    questionModel?.choices?.list?.forEach { choice ->
                                        if (choice.choice == str) {
                                            userAnswerList[index] = choice.code
                                        }
                                    }
                                }
                                // Codes are joined with no separator, so slots "B", " ", "A" give
                                // "B A".
                                var newAnswerStr = ""
                                for (item in userAnswerList) {
                                    newAnswerStr += item
                                }
                                // Only trailing blank slots are removed, so "A B" keeps the slot
                                // positions of later codes.
                                newAnswerStr = newAnswerStr.trimEnd(' ')
                                listener?.onAnswerChanged(questionModel?.id?:"", newAnswerStr)
                            }
                        })
                }
            }
        }

    }
}
