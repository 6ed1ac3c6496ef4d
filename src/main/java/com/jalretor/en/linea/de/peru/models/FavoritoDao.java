/*
 * Keeps a table of favourite radio names ("favoritos") and answers membership and list queries
 * over it, using the database helper, cursor, SQL and ContentValues fields it inherits. Each query
 * or write opens the helper, runs one statement and closes the helper in finally, so those fields
 * are overwritten by every call on the shared instance. procesar links the in-memory radio list to
 * the table: it reads a radio's favorito flag, then inserts or deletes that radio's name.
 */
package com.jalretor.en.linea.de.peru.models;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.jalretor.en.linea.de.peru.helpers.BaseDAO;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

import java.util.ArrayList;

public class FavoritoDao extends BaseDAO {

    private static FavoritoDao favDao;
    private static final String TAG = FavoritoDao.class.getSimpleName();

    /**
     * Lazily creates one shared instance and keeps the context of the first call; later contexts
     * are ignored. The constructor is public, so other instances can still be made beside this
     * one.
     */
    public static synchronized FavoritoDao getInstance(Context c) {
        if (favDao == null) {
            favDao = new FavoritoDao(c);
        }
        return favDao;
    }

    public FavoritoDao(Context context) {
        this.initDBHelper(context);
    }

    /**
     * Reports whether any row has the given position: true when the cursor has a first row, false
     * when there is none or the query throws.
     */
    public boolean get(int position) {
        boolean flag = false;
        try {
            Log.v(TAG, "Start getFavorito");
            openDBHelper();
            SQL = "select * from favoritos where position=" + position;
            cursor = dbHelper.getDatabase().rawQuery(SQL, null);
            if (cursor.moveToFirst()) {
                flag = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error when getFavorito");
            ex.printStackTrace();
        } finally {
            // Runs even when the query failed; cursor then holds whatever the previous query left,
            // already closed, or null on the first call.
            if (cursor != null) cursor.close();
            closeDBHelper();
            Log.v(TAG, "End getFavorito");
        }
        return flag;
    }

    /**
     * Collects the "nombre" column of every row in cursor order; on an exception the names read so
     * far are returned, so an early failure yields an empty list.
     */
    public ArrayList<String> getAll() {
        ArrayList<String> listaRadios = new ArrayList<>();
        try {
            Log.v(TAG, "Start getAllFavs");
            openDBHelper();
            SQL = "select * from favoritos";
            cursor = dbHelper.getDatabase().rawQuery(SQL, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    listaRadios.add(cursor.getString(cursor.getColumnIndex("nombre")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error when getAllFavoritos");
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDBHelper();
            Log.v(TAG, "End getAllFavoritos");
        }
        return listaRadios;
    }

    /**
     * Toggles a favourite: the radio at position in the shared list is deleted by name when marked
     * favorito, otherwise added. The radio's favorito flag is not changed here.
     */
    public void procesar(int position) {
        RadioEntity radio = ListaRadio.instance(dbHelper.mContext).lista.get(position);
        if (radio.favorito) delete(radio.nombre);
        else add(radio.nombre);
    }

    /**
     * Inserts one row whose "nombre" is the given string; returns false only if an exception is
     * thrown.
     */
    public boolean add(String nombre) {
        boolean flag = true;
        Log.v(TAG, "Start addFavorito");
        try {
            openDBHelper();
            contentValues = new ContentValues();
            contentValues.put("nombre", nombre);
            dbHelper.getDatabase().insert("favoritos", null, contentValues);
            dbHelper.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "Error when addFavorito");
            ex.printStackTrace();
            flag = false;
        } finally {
            Log.v(TAG, "End addFavorito");
            closeDBHelper();
        }
        return flag;
    }

    /**
     * Removes every row whose nombre equals the argument, which is bound as a parameter; matching
     * no row is not an error, so the result is still true.
     */
    public boolean delete(String nombre) {
        boolean flag = true;
        String SQL = " nombre=?";
        Log.i("wuu", "query " + SQL);
        try {
            openDBHelper();
            Log.v(TAG, "Start deleteFavorito");
            dbHelper.getDatabase().delete("favoritos", SQL, new String[]{nombre});
            dbHelper.setTransactionSuccessful();
        } catch (Exception ex) {
            flag = false;
            Log.e(TAG, "Error when deleteFavorito");
            ex.printStackTrace();
        } finally {
            closeDBHelper();
            Log.v(TAG, "End delete deleteFavorito");
        }
        return flag;
    }
}
