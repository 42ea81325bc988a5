// Stand-in for Anko SQLite (org.jetbrains.anko.db, not served by any registry): a small working
// layer over android.database.sqlite - a reference-counted open helper, column types, createTable,
// insert, select ... whereArgs ... parseOpt(MapRowParser)/parseList { }, and update ... whereArgs ... exec.
// Rows come back as maps: INTEGER as Long, REAL as Double, TEXT as String, BLOB as ByteArray.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.atomic.AtomicInteger

abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private val counter = AtomicInteger()
    private var db: SQLiteDatabase? = null

    /** Opens the database (shared between nested or concurrent users), runs f, and closes it again. */
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        val current = db
        if (counter.incrementAndGet() == 1 || current == null || !current.isOpen) {
            db = writableDatabase
        }
        return db!!
    }

    @Synchronized
    private fun closeDatabase() {
        if (counter.decrementAndGet() == 0) {
            db?.close()
            db = null
        }
    }
}

interface SqlTypeModifier {
    val modifier: String
}

interface SqlType {
    val name: String
    operator fun plus(m: SqlTypeModifier): SqlType
    fun render(): String
}

private class SqlTypeImpl(override val name: String, private val modifiers: String = "") : SqlType {
    override fun plus(m: SqlTypeModifier): SqlType =
        SqlTypeImpl(name, if (modifiers.isEmpty()) m.modifier else "$modifiers ${m.modifier}")

    override fun render(): String = if (modifiers.isEmpty()) name else "$name $modifiers"
}

private class SqlTypeModifierImpl(override val modifier: String) : SqlTypeModifier

val INTEGER: SqlType = SqlTypeImpl("INTEGER")
val REAL: SqlType = SqlTypeImpl("REAL")
val TEXT: SqlType = SqlTypeImpl("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")
val UNIQUE: SqlTypeModifier = SqlTypeModifierImpl("UNIQUE")

private fun quoteName(name: String) = "`" + name.replace("`", "``") + "`"

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    require(columns.isNotEmpty()) { "createTable needs at least one column" }
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val body = columns.joinToString(", ") { (col, type) -> "${quoteName(col)} ${type.render()}" }
    execSQL("CREATE TABLE $ifNot${quoteName(tableName)} ($body)")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

/** Turns one row, as a column-name to value map, into a T. */
interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null

    /** select may hold {name} placeholders, filled from args with SQL-escaped values. */
    fun whereArgs(select: String, vararg args: Pair<String, Any?>): SelectQueryBuilder {
        selection = applyArguments(select, args)
        return this
    }

    /** The single matching row, or null when none matches; more than one row is an error. */
    fun <T : Any> parseOpt(parser: MapRowParser<T>): T? {
        val rows = query()
        if (rows.size > 1) throw SQLiteException("parseOpt: ${rows.size} rows, expected one or none")
        return rows.firstOrNull()?.let { parser.parseRow(it) }
    }

    fun <T : Any> parseList(parser: (Map<String, Any?>) -> T): List<T> = query().map(parser)

    private fun query(): List<Map<String, Any?>> {
        val cursor = db.query(tableName, null, selection, null, null, null, null)
        return cursor.use { c ->
            val rows = ArrayList<Map<String, Any?>>()
            while (c.moveToNext()) {
                rows.add(readRow(c))
            }
            rows
        }
    }
}

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any?>): UpdateQueryBuilder {
        selection = applyArguments(select, args)
        return this
    }

    /** Runs the update and returns the number of rows changed. */
    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, null)
}

private fun readRow(c: Cursor): Map<String, Any?> {
    val row = LinkedHashMap<String, Any?>()
    for (i in 0 until c.columnCount) {
        row[c.getColumnName(i)] = when (c.getType(i)) {
            Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
            Cursor.FIELD_TYPE_STRING -> c.getString(i)
            Cursor.FIELD_TYPE_BLOB -> c.getBlob(i)
            else -> null
        }
    }
    return row
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val cv = ContentValues()
    for ((key, value) in this) {
        // A value of any type not listed here is stored as its toString() text, whereas Anko
        // throws IllegalArgumentException for an unsupported value type.
        when (value) {
            null -> cv.putNull(key)
            is Boolean -> cv.put(key, if (value) 1 else 0)
            is Byte -> cv.put(key, value)
            is ByteArray -> cv.put(key, value)
            is Double -> cv.put(key, value)
            is Float -> cv.put(key, value)
            is Int -> cv.put(key, value)
            is Long -> cv.put(key, value)
            is Short -> cv.put(key, value)
            is String -> cv.put(key, value)
            else -> cv.put(key, value.toString())
        }
    }
    return cv
}

private val PLACEHOLDER = Regex("\\{([^}]+)\\}")

private fun applyArguments(whereClause: String, args: Array<out Pair<String, Any?>>): String {
    val values = args.toMap()
    return PLACEHOLDER.replace(whereClause) { m ->
        val name = m.groupValues[1]
        if (!values.containsKey(name)) throw IllegalStateException("Can't find a value for {$name} in the where arguments")
        when (val v = values[name]) {
            null -> "NULL"
            is Boolean -> if (v) "1" else "0"
            is Number -> v.toString()
            else -> "'" + v.toString().replace("'", "''") + "'"
        }
    }
}
