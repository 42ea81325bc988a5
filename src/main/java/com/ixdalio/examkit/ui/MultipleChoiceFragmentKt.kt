@file:JvmName("MultipleChoiceFragmentKt")

package com.ixdalio.examkit.ui

import android.os.Bundle

/**
 * Use this factory method to create a new instance of
 * this fragment using the provided parameters.
 *
 * @param index Question index.
 * @return A new instance of fragment MultipleChoiceFragment.
 */
fun newMultipleChoiceFragment(index: Int) =
    MultipleChoiceFragment().apply {
        // The index goes in under "param1", the key the base fragment is expected to read back.
        arguments = Bundle().apply {
            putInt("param1", index)
        }
    }
