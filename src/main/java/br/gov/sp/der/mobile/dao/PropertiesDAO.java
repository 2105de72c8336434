/*
 * Stores and reads Properties rows through the SQLiteDatabase from the inherited DBHandler. Each
 * method opens the writable database, runs one statement and closes the database again, so no
 * connection is held between calls. add puts only openTimes in the values and leaves id out.
 */
package br.gov.sp.der.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.gov.sp.der.mobile.dao.model.Properties;

import java.util.List;

public class PropertiesDAO extends DAO<Properties> {

    public PropertiesDAO(DBHandler handler) {
        super(handler);
    }

    public PropertiesDAO(Context context) {
        super(context);
    }

    @Override
    public void add(Properties obj) {
        ContentValues values = new ContentValues();
        values.put("openTimes", obj.getOpenTimes());
        SQLiteDatabase database = this.handler.getWritableDatabase();
        database.insert("Properties", null, values);
        database.close();
    }

    @Override
    public Properties findById(int id) {

        SQLiteDatabase db = this.handler.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Properties", null);

        Properties item = new Properties();

        // Fields come from the first row the query returns, parsed from text; with an empty table
        // the returned object keeps a null id and openTimes.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            item.setId(Integer.parseInt((cursor.getString(cursor.getColumnIndex("id")))));
            item.setOpenTimes(Integer.parseInt((cursor.getString(cursor.getColumnIndex("openTimes")))));
        }
        cursor.close();
        db.close();

        return item;
    }

    @Override
    public void delete(int id) {

    }

    @Override
    public void update(Properties obj) {
        ContentValues values = new ContentValues();
        values.put("openTimes", obj.getOpenTimes());
        SQLiteDatabase database = this.handler.getWritableDatabase();
        // Only openTimes is written, to the row whose id matches obj's id.
        database.update("Properties", values, "id =" + obj.getId(), null);
        database.close();
    }

    @Override
    public List<Properties> getAll() {
        return null;
    }
}
