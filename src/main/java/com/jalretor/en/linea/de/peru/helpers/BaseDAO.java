package com.jalretor.en.linea.de.peru.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Base of the DAOs: holds the database helper and the working query, cursor and values.
 */
public class BaseDAO {

    protected String SQL;
    protected Cursor cursor;
    protected ContentValues contentValues;
    protected DBHelper dbHelper;

    protected void initDBHelper(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Requires initDBHelper first. Each open must be paired with closeDBHelper, which ends the
     * transaction that open began.
     */
    protected void openDBHelper() {
        dbHelper.open();
    }

    protected void closeDBHelper() {
        dbHelper.close();
    }
}
