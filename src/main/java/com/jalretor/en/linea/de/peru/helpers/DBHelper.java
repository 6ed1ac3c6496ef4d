/*
 * Creates the favoritos table the first time the file is opened, and holds the one writable
 * connection that open sets and close releases; getDatabase returns it only between those two
 * calls.
 */
package com.jalretor.en.linea.de.peru.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database for the DAOs; each open begins a transaction that close ends, keeping
 * the changes only when setTransactionSuccessful was called.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "radios.db";
    private static final int DB_VERSION = 1;

    public Context mContext;
    private SQLiteDatabase database;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so the same name can be stored in several rows.
        db.execSQL("create table favoritos (position integer, nombre text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
        database.beginTransaction();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Needs an earlier open, since database is assigned only there; the transaction is ended
     * before the helper closes the connection.
     */
    @Override
    public synchronized void close() {
        database.endTransaction();
        super.close();
    }
}
