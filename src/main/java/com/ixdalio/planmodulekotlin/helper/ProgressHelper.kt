/*
 * Keeps one shared SQLite helper for the whole process, built on Anko's ManagedSQLiteOpenHelper.
 * When the database file is first created, it lays out a single table that records a study
 * position, an upload flag, and the plan, course, chapter and login each position belongs to.
 */
package com.ixdalio.planmodulekotlin.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.ixdalio.planmodulekotlin.entities.LocalProgressTable

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable

class ProgressHelper(ctx : Context) : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
    companion object {
        val DB_NAME = "rongxue_train.db"

        val DB_VERSION = 1

        private var instance : ProgressHelper? = null

        /**
         * Synchronized so two threads arriving together cannot each build a helper; holding the
         * application context keeps the singleton from pinning an Activity in memory.
         */
        @Synchronized
        fun getInstance(ctx : Context) : ProgressHelper {
            if (instance == null) {
                instance = ProgressHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The true argument makes creation conditional on the table not existing yet; UPLOADED is
        // INTEGER because SQLite has no boolean column type.
        db!!.createTable(LocalProgressTable.TABLE_NAME, true,
                LocalProgressTable.ID to INTEGER + PRIMARY_KEY + UNIQUE,
                LocalProgressTable.STATUS to TEXT,
                LocalProgressTable.LOCATION to REAL,
                LocalProgressTable.UPLOADED to INTEGER,
                LocalProgressTable.PLAN_ID to TEXT,
                LocalProgressTable.COURSE_ID to TEXT,
                LocalProgressTable.CHAPTER_ID to TEXT,
                LocalProgressTable.LOGIN_NAME to TEXT)
    }
}
