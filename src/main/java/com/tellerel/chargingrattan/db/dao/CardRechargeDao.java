/*
 * Stores card identifiers in a local SQLite table named card and reads them back, either by
 * substring match or as the five most recently inserted rows. Each method gets a database from the
 * helper built in the constructor and closes it after the write or read. getMatchCard fills and
 * returns the shared list field, while getFiveCard builds a new list on each call.
 */
package com.tellerel.chargingrattan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellerel.chargingrattan.db.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CardRechargeDao {
   private DatabaseOpenHelper openHelper;
    /**
     * getMatchCard clears and refills this same instance, so a list returned by an earlier call
     * changes when getMatchCard runs again.
     */
    List<String> list = new ArrayList<>();
    public CardRechargeDao(Context context) {
        if (openHelper == null) {
            openHelper = new DatabaseOpenHelper(context);
        }
    }

    public void saveCard(String cardId) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            // The card id is bound as a parameter rather than joined into the SQL text. Any insert
            // error is only printed, so callers get no signal that the row was not saved.
            db.execSQL("INSERT INTO card" +
                    "(cardId) VALUES(?)", new Object[]{cardId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public List<String> getMatchCard( String cardId) {
        list.clear();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // The input is wrapped in wildcards, so any stored id containing it matches; for example
        // "12" matches "A1234".
        Cursor cursor = db.rawQuery("SELECT cardId FROM card WHERE cardId LIKE ?", new String[]{"%" + cardId + "%"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String card = cursor.getString(0);
                list.add(card);
            }if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    public List<String> getFiveCard() {
        // A fresh list per call, so results from earlier calls stay as they were.
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM card ORDER BY _id DESC LIMIT 5", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 1 reads the second column returned by SELECT *, whereas getMatchCard
                // selects cardId alone and reads index 0.
                String card = cursor.getString(1);
                list.add(card);
            }if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
