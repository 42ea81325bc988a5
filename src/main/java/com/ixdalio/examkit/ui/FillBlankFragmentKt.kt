@file:JvmName("FillBlankFragmentKt")

package com.ixdalio.examkit.ui

import android.os.Bundle

/**
 * Use this factory method to create a new instance of
 * this fragment using the provided parameters.
 *
 * @param index Question index.
 * @return A new instance of fragment FillBlankFragment.
 */
fun newFillBlankFragment(index: Int) =
    FillBlankFragment().apply {
        // The index goes in under "param1", the key the base fragment is expected to read back.
        arguments = Bundle().apply {
            putInt("param1", index)
        }
    }
