/*
 * Keeps events in the event table of EventDatabaseHelper. add inserts one row, getAll returns (id,
 * JSON) pairs in ascending autoincrement id, which is the order of insertion, and delete removes
 * rows by those same ids.
 */
package co.ab180.airbridge.internal.data.db

import android.content.ContentValues

/**
 * Keeps events, in the order they came, until they are deleted.
 */
internal interface EventStore {
    fun add(event: String)

    fun getAll(): List<Pair<Long, String>>

    fun delete(ids: List<Long>)
}

internal class EventStoreImpl(private val helper: EventDatabaseHelper) : EventStore {
    override fun add(event: String) {
        helper.writableDatabase.insert(TABLE, null, ContentValues().apply { put("body", event) })
    }

    override fun getAll(): List<Pair<Long, String>> {
        return helper.readableDatabase.query(TABLE, arrayOf("id", "body"), null, null, null, null, "id").use {
            buildList {
                while (it.moveToNext()) add(it.getLong(0) to it.getString(1))
            }
        }
    }

    override fun delete(ids: List<Long>) {
        val db = helper.writableDatabase
        // Each id gets its own DELETE with no surrounding transaction; an unknown id matches no
        // row, and an empty list does nothing.
        ids.forEach { db.delete(TABLE, "id = ?", arrayOf(it.toString())) }
    }

    companion object {
        private const val TABLE = "event"
    }
}
