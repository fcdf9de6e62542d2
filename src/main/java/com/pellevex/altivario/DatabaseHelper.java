/*
 * Creates the SQLite schema the first time the database is opened: a sessions table, plus samples
 * and checkpoints tables whose sessionId column references a session's _id.
 */
package com.pellevex.altivario;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY, name TEXT, date INTEGER, state INTEGER);");
        // rtime, atime and wclock hold the relative, absolute and wall-clock times that
        // SampleUpdateReceiver inserts with each pressure and elevation.
        db.execSQL("CREATE TABLE samples (_id INTEGER PRIMARY KEY, rtime INTEGER, atime INTEGER, wclock INTEGER, pressure REAL, elevation REAL, sessionId INTEGER, FOREIGN KEY (sessionId) REFERENCES sessions (_id));");
        db.execSQL("CREATE TABLE checkpoints (_id INTEGER PRIMARY KEY, type INTEGER, time INTEGER, wclock INTEGER, name TEXT, sessionId INTEGER, FOREIGN KEY (sessionId) REFERENCES sessions (_id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
