/*
 * Shows the result text passed in as "param2" inside a formatted line and closes on its button.
 */
package com.ixdalio.examkit.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.examkit.R

/**
 * 考试结果: shows the result that the server gave for the submitted paper, passed in "param2".
 */
class ExamResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_result)
        // A missing extra shows the format with an empty result.
        val result = intent.getStringExtra("param2") ?: ""
        findViewById<TextView>(R.id.exam_result_score).text = getString(R.string.exam_format_result, result)
        findViewById<Button>(R.id.exam_result_done).setOnClickListener { finish() }
    }
}
