/*
 * Opens the local SQLite file "card.db" at version 1 and, on first creation, makes a `card` table
 * holding one auto-numbered row per card id string.
 */
package com.tellerel.chargingrattan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 充值卡号数据库
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context) {
        super(context, "card.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // `_id` is auto-incremented, so each inserted card id gets a new row. Nothing here stops
        // the same `cardId` from being stored twice.
        db.execSQL("CREATE TABLE card (_id INTEGER PRIMARY KEY AUTOINCREMENT, cardId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
