/*
 * Stores exercise display settings, a float text size and a Day/Night theme, in a private
 * preferences file and passes changes on to in-process callbacks. Writers such as the settings
 * dialog assign textSize or themeColor. The preferences change listener then matches the changed
 * key and runs every callback in the matching list. Callbacks fire only between register() and
 * unregister(), and unregister() also drops all callbacks that were added.
 */
package com.ixdalio.questionbank.exercise.setting

import android.content.Context
import android.content.SharedPreferences
import com.ixdalio.questionbank.appApplication

object ExerciseSetting {

    /**
     * Keys are compared with the property names, which equal the stored key strings, for example
     * "TEXT_SIZE".
     */
    private val spListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == ExerciseSetting::TEXT_SIZE.name) {
            textSizeChangedListener.forEach { it.invoke() }
        } else if (key == ExerciseSetting::THEME_COLOR.name) {
            themeColorChangedListener.forEach { it.invoke() }
        }
    }

    fun addTextSizeChangedListener(listener: () -> Unit) {
        textSizeChangedListener.add(listener)
    }

    fun addThemeColorChangedListener(listener: () -> Unit) {
        themeColorChangedListener.add(listener)
    }

    fun removeTextSizeChangedListener(listener: () -> Unit) {
        textSizeChangedListener.remove(listener)
    }

    fun removeThemeColorChangedListener(listener: () -> Unit) {
        themeColorChangedListener.remove(listener)
    }

    private val textSizeChangedListener = ArrayList<() -> Unit>()
    private val themeColorChangedListener = ArrayList<() -> Unit>()

    /**
     * The preferences are looked up again on each access. When appApplication() gives null, reads
     * return the defaults and writes are discarded.
     */
    private val sp
        get() = appApplication()?.applicationContext?.getSharedPreferences("ExerciseSetting", Context.MODE_PRIVATE)

    fun register() {
        sp?.registerOnSharedPreferenceChangeListener(spListener)
    }

    /**
     * The callback lists are emptied before the preference listener is removed, so a later
     * register() starts with no callbacks.
     */
    fun unregister() {
        textSizeChangedListener.clear()
        themeColorChangedListener.clear()
        sp?.unregisterOnSharedPreferenceChangeListener(spListener)
    }

    private const val TEXT_SIZE = "TEXT_SIZE"

    /**
     * Defaults to 14f, the same value the dialog's normal size button writes.
     */
    var textSize
        get() = sp?.getFloat(TEXT_SIZE, 14f) ?: 14f
        set(value) {
            sp?.edit()?.putFloat(TEXT_SIZE, value)?.apply()
        }

    private const val THEME_COLOR = "THEME_COLOR"

    // Any stored value other than Night falls back to Day
    var themeColor
        get() =
            if ((sp?.getString(THEME_COLOR, ThemeColor.Day.name) ?: ThemeColor.Day.name) == ThemeColor.Night.name) {
                ThemeColor.Night
            } else {
                ThemeColor.Day
            }
        set(value) {
            sp?.edit()?.putString(THEME_COLOR, value.name)?.apply()
        }

}
