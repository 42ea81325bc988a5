/*
 * Adds or removes launcher dynamic shortcuts, but only on API 25 and above and only while
 * shortcutEnable is on. addShortcut asks createShortcutById to build a ShortcutInfo for a known
 * id; unknown ids yield null, so nothing is added. removeShortcut first checks that the id is
 * among the current dynamic shortcuts and removes it only then.
 */
package com.ixdalio.rx.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi
import com.ixdalio.qx.R

object AppShortcut {

    /**
     * Starts false, and both public methods return at once while it is false, so callers must set
     * it before shortcuts appear.
     */
    var shortcutEnable = false

    const val SHORTCUT_SCAN = "SHORTCUT_SCAN"

    fun addShortcut(context: Context, shortcutId: String) {
        // Dynamic shortcuts need API 25 (N_MR1). This check also covers the @RequiresApi on the
        // private builders.
        if (!shortcutEnable || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return

        val shortcutManager: ShortcutManager? =
            context.getSystemService(ShortcutManager::class.java)

        // An id with no builder ends the call here, before the manager is used.
        val shortcut = createShortcutById(context, shortcutId) ?: return

        shortcutManager?.run {
            addDynamicShortcuts(arrayListOf(shortcut))
        }
    }

    fun removeShortcut(context: Context, shortcutId: String) {
        if (!shortcutEnable || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return

        val shortcutManager: ShortcutManager? =
            context.getSystemService(ShortcutManager::class.java)

        shortcutManager?.run {
            shortcutManager.dynamicShortcuts?.let { dynamicShortcuts ->
                val findItem = dynamicShortcuts.firstOrNull { it.id == shortcutId }
                // This return leaves removeShortcut entirely when the id is not among the current
                // dynamic shortcuts.
                findItem ?: return
                removeDynamicShortcuts(arrayListOf(shortcutId))
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcutById(context: Context, shortcutId: String): ShortcutInfo? {
        // SHORTCUT_SCAN is the only id mapped; any other id gives null.
        return when (shortcutId) {
            SHORTCUT_SCAN -> {
                createScan(context)
            }
            else -> null
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun createScan(context: Context): ShortcutInfo {
        // The shortcut's id is SHORTCUT_SCAN, so removeShortcut can find it by that same id. The
        // intent carries only an action, so the system resolves it to whatever activity handles
        // that action.
        return ShortcutInfo.Builder(context, SHORTCUT_SCAN)
            .setShortLabel(context.getString(R.string.label_scan))
            .setLongLabel(context.getString(R.string.label_scan_with_app_name))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_qrcode_scan_shortcut))
            .setIntent(Intent("com.ixdalio.intent.action.SCAN"))
            .build()
    }
}
