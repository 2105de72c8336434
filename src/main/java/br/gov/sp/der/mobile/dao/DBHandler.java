/*
 * Gives the app a single SQLite file, der.db, at schema version 1, and builds the Properties table
 * when that file is first created.
 */
package br.gov.sp.der.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.gov.sp.der.mobile.dao.model.Properties;

/**
 * Opens the app's database and creates its tables from the model classes through BaseORM.
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "der.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file, and calls onUpgrade
     * rather than onCreate when it is higher.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when der.db does not exist yet, so the table is created once per install.
        db.execSQL(new Properties().getCreateSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
