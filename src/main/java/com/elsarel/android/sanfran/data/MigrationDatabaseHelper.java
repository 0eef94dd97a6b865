/*
 * Reads favorites from older SQLite database files at fixed paths under the app's data directory
 * and turns each row into a Favorite for import. getLegacyData tries four candidate files in a set
 * order and returns the first result that is not null. getOldData opens a single file directly
 * with SQLiteDatabase.openDatabase and maps the name, id, lat and lon columns of its favorites
 * table. The SQLiteOpenHelper base is satisfied only by the constructors and empty lifecycle
 * methods, and the reads do not go through it.
 */
package com.elsarel.android.sanfran.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elsarel.android.sanfran.model.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to migrate from the old MUA app's favorites to the new one
 */
public class MigrationDatabaseHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;

    private final static String JB_DB_NAME = "app_database:dcmetrobus.db";
    
    private static String ICS_DB_NAME = "databases/admob/file__0/0000000000000001.db";
    
    private static String KK_DB_NAME = "app_webview/databases/file__0/1";
    
    private final static String DB_NAME = "app_database/file__0/0000000000000001.db";
    
    private static String DB_PATH = "data/data/com.elsarel.android.sanfran/";
    
    public MigrationDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
    
    public MigrationDatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    public List<Favorite> getLegacyData()
    {
        List<Favorite> favorites = null;
        
        // The order is JB_DB_NAME, DB_NAME, ICS_DB_NAME, KK_DB_NAME. A file that opens and has a
        // favorites table ends the search even when the table is empty, because getOldData then
        // returns an empty list rather than null.
        favorites = getOldData(JB_DB_NAME);
        
        if (favorites == null) {
            favorites = getOldData(DB_NAME);
        }
        
        if (favorites == null) {
            favorites = getOldData(ICS_DB_NAME);
        }
        
        if (favorites == null) {
            favorites = getOldData(KK_DB_NAME);
        }
        
        return favorites;
    }
    
    public List<Favorite> getOldData(String dbName) throws SQLException {
        List<Favorite> favorites = null;
        SQLiteDatabase db;
        
        try {
            // With CREATE_IF_NECESSARY, a missing file in an existing directory is created empty;
            // the query then fails because there is no favorites table, and the method returns
            // null so the caller tries the next path.
            db = SQLiteDatabase.openDatabase(DB_PATH + dbName, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch(SQLiteException e) {
            Log.e("DbHelper", e.getMessage());
            Log.i(getClass().getSimpleName(), e.getMessage());
            // A failure to open logs the message and returns null, which getLegacyData treats as
            // this file being absent.
            return null;
        }

        try {
            Cursor c = db.rawQuery("SELECT * FROM favorites", null);
            
            List<Favorite> allFavorites = new ArrayList<Favorite>();
            
            // looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                do {
                    Favorite favorite = new Favorite();
                    favorite.setProviderName(c.getString(c.getColumnIndex("name")));
                    // The old table's id column becomes the provider id; the Favorite's own row id
                    // is left unset.
                    favorite.setProviderId(c.getString(c.getColumnIndex("id")));
                    favorite.setLatitude(c.getDouble(c.getColumnIndex("lat")));
                    favorite.setLongitude(c.getDouble(c.getColumnIndex("lon")));
                    // Old rows carry no tap count, so every imported favorite starts at 0.
                    favorite.setTaps(0);
                    
                    allFavorites.add(favorite);
                } while (c.moveToNext());
            }
            c.close();
            
            // favorites is set only after every row has been read, so an exception anywhere in the
            // read leaves the result null.
            favorites = allFavorites;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
        
        return favorites;
    }
    
    /**
     * getOldData opens its files with openDatabase rather than through this helper, so there is no
     * schema to create or upgrade here.
     */
    public void onCreate(SQLiteDatabase database)
    {
    }
    
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }
 
}
