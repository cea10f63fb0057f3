package co.ab180.airbridge.internal.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's database; table `event` holds each event's JSON until the server takes it.
 */
internal class EventDatabaseHelper(context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps ids rising and unused after deletes, so ordering by id gives the
        // order events were added.
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private const val NAME = "airbridge-events.db"
    }
}
