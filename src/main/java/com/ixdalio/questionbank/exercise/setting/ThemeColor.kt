/*
 * Theme choices; ExerciseSetting stores and compares the constant's name string.
 */
package com.ixdalio.questionbank.exercise.setting

enum class ThemeColor {
    Day, Night
}
