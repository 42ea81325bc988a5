/*
 * Bottom sheet that lets the user pick the exercise theme and text size. Each radio selection
 * writes straight to ExerciseSetting, so views that added callbacks there update through its
 * preference change listener, not through this fragment.
 */
package com.ixdalio.questionbank.exercise.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.FragmentManager
import com.ixdalio.questionbank.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExerciseViewSettingDialogFragment : BottomSheetDialogFragment() {

    companion object {
        fun showSettingDialog(manager: FragmentManager) {
            ExerciseViewSettingDialogFragment().show(manager, "ExerciseViewSettingDialogFragment")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_view_setting_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any checked id other than the day or night button leaves the theme unchanged.
        view.findViewById<RadioGroup>(R.id.dialog_display_group).setOnCheckedChangeListener { _, id ->
            if (id == R.id.dialog_display_day) {
                ExerciseSetting.themeColor = ThemeColor.Day
            } else if (id == R.id.dialog_display_night) {
                ExerciseSetting.themeColor = ThemeColor.Night
            }
        }
        // Maps the three size buttons to 14f, 16f and 18f; 14f is also textSize's default. Other
        // ids write nothing.
        view.findViewById<RadioGroup>(R.id.dialog_size_group).setOnCheckedChangeListener { _, id ->
            if (id == R.id.dialog_size_normal) {
                ExerciseSetting.textSize = 14f
            } else if (id == R.id.dialog_size_middle) {
                ExerciseSetting.textSize = 16f
            } else if (id == R.id.dialog_size_big) {
                ExerciseSetting.textSize = 18f
            }
        }
    }
}
