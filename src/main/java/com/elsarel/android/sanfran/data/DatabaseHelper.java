/*
 * Stores favorite stops in one SQLite table, favorite, through SQLiteOpenHelper, with create,
 * read, update and delete methods that map rows to and from Favorite objects. onCreate builds the
 * full current schema. onUpgrade runs every migration statement without looking at the version
 * numbers, catching each SQL failure so one statement that cannot apply does not stop the rest.
 * The create, read and update methods take the helper's database handle, run one statement and
 * then call closeDB; the two delete methods leave the handle open. Rows are read by column name,
 * so the select methods need every column in the schema to exist.
 */
package com.elsarel.android.sanfran.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elsarel.android.sanfran.model.Favorite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class to handle database management
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

    /************************************************************
     **************** MUA DATABASE CONSTANTS *********************
     *************************************************************/

    /************************************************************
     **************************** GENERAL **********************
     *************************************************************/
    // Database Version
    private static final int DATABASE_VERSION = 4;

    /**
     * File name handed to SQLiteOpenHelper; together with DATABASE_VERSION it decides whether
     * onCreate or onUpgrade runs when the database is first opened.
     */
    private static final String DATABASE_NAME = "metro";

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /************************************************************
     ********************* FAVORITE BLOCK ************************
     *************************************************************/

    // Table Names
    private static final String TABLE_FAVORITE = "favorite";

    // Common column names
    private static final String KEY_ID = "id";

    private static final String KEY_CREATED_AT = "created_at";

    // Favorite Table - column names
    private static final String KEY_FAVORITE_NAME = "name";

    private static final String KEY_FAVORITE_CUSTOM_NAME = "custom_sname";

    private static final String KEY_FAVORITE_LATITUDE = "latitude";

    private static final String KEY_FAVORITE_LONGITUDE = "longitude";

    private static final String KEY_FAVORITE_SORT_ORDER = "sort_order";

    private static final String KEY_FAVORITE_TAPS = "taps";

    private static final String KEY_FAVORITE_TYPE = "type";

    private static final String KEY_FAVORITE_ROUTES = "routes";

    private static final String KEY_FAVORITE_PROVIDER_ID = "provider_id";

    private static final String KEY_FAVORITE_AGENCY_ID = "agency_id";

    private static final String KEY_FAVORITE_DISPLAY_STOP_NUMBER = "dislay_stop_number";

    /**
     * Gives every row with a NULL type the value 'BUS'; rows that already have a type keep it.
     */
    private static final String UPGRADE2_1 =
        "UPDATE " +
            TABLE_FAVORITE +
            " SET " +
            KEY_FAVORITE_TYPE +
            " = 'BUS' " +
            "WHERE " +
            KEY_FAVORITE_TYPE +
            " IS NULL";

    /**
     * SQLite rejects this with an error if the routes column already exists; onUpgrade catches
     * that error.
     */
    private static final String UPGRADE2_2 =
        "ALTER TABLE " +
            TABLE_FAVORITE +
            " ADD COLUMN " +
            KEY_FAVORITE_ROUTES +
            " TEXT";

    private static final String UPGRADE6_1 =
        "ALTER TABLE " +
            TABLE_FAVORITE +
            " ADD COLUMN " +
            KEY_FAVORITE_AGENCY_ID +
            " INTEGER";

    private static final String UPGRADE6_2 =
        "ALTER TABLE " +
            TABLE_FAVORITE +
            " ADD COLUMN " +
            KEY_FAVORITE_DISPLAY_STOP_NUMBER +
            " TEXT";

    /**
     * ifnull turns NULL into '', so both NULL and empty-string agency ids compare equal to '' and
     * become 0; a row with agency_id 5 is left alone.
     */
    private static final String UPGRADE6_3 =
        "UPDATE " +
            TABLE_FAVORITE +
            " SET " +
            KEY_FAVORITE_AGENCY_ID +
            " = 0 " +
            "WHERE ifnull(" +
            KEY_FAVORITE_AGENCY_ID +
            ", '') = ''";

    /**
     * Holds every column that the upgrade statements add; provider_id is UNIQUE, so no two
     * favorites can share a stop id.
     */
    private static final String CREATE_TABLE_FAVORITE =
        "CREATE TABLE " +
            TABLE_FAVORITE +
            "(" +
            KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_FAVORITE_NAME + " TEXT," +
            KEY_FAVORITE_CUSTOM_NAME + " TEXT," +
            KEY_FAVORITE_PROVIDER_ID + " TEXT UNIQUE," +
            KEY_FAVORITE_LATITUDE + " NUMERIC," +
            KEY_FAVORITE_LONGITUDE + " NUMERIC," +
            KEY_FAVORITE_SORT_ORDER + " NUMERIC," +
            KEY_FAVORITE_DISPLAY_STOP_NUMBER + " TEXT," +
            KEY_FAVORITE_TAPS + " NUMERIC," +
            KEY_FAVORITE_TYPE + " TEXT," +
            KEY_FAVORITE_AGENCY_ID  +" INTEGER," +
            KEY_FAVORITE_ROUTES + " TEXT," +
            KEY_CREATED_AT + " DATETIME" +
            ")";

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs only when the database file is first created; existing files go through onUpgrade
        // instead.
        database.execSQL(CREATE_TABLE_FAVORITE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // migration for Version 2
        try {
            // Each statement has its own try, so a failure such as a column that already exists
            // does not skip the statements after it.
            database.execSQL(UPGRADE2_1);
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        try {
            database.execSQL(UPGRADE2_2);
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        //----------------------------------------------------------------------------------
        //migration for Version 6; failures (e.g. column already exists) are ignored

        try {
            //add new column "agency_id"
            database.execSQL(UPGRADE6_1);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            //add new column "dislay_stop_number"
            database.execSQL(UPGRADE6_2);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            //set default agency id to 0
            database.execSQL(UPGRADE6_3);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        //-------------------------------------------------------------------------------------

        if (newVersion == 2) {
            database.execSQL(UPGRADE2_1);
            database.execSQL(UPGRADE2_2);
        }
    }

    /**
     * Create a new favorite
     */
    public long createFavorite(Favorite favorite)
    {
        // get writable database as we want to write data
        SQLiteDatabase database = this.getWritableDatabase();

        // `id` will be inserted automatically
        ContentValues values = new ContentValues();
        values.put(KEY_FAVORITE_NAME, favorite.getProviderName());
        values.put(KEY_FAVORITE_CUSTOM_NAME, favorite.getCustomName());
        values.put(KEY_FAVORITE_PROVIDER_ID, favorite.getProviderId());
        values.put(KEY_FAVORITE_DISPLAY_STOP_NUMBER, favorite.getDisplayStopNumber());
        values.put(KEY_FAVORITE_LATITUDE, favorite.getLatitude());
        values.put(KEY_FAVORITE_LONGITUDE, favorite.getLongitude());
        values.put(KEY_FAVORITE_SORT_ORDER, favorite.getSortOrder());
        values.put(KEY_FAVORITE_TAPS, favorite.getTaps());
        values.put(KEY_FAVORITE_TYPE, favorite.getType());
        values.put(KEY_FAVORITE_ROUTES, favorite.getRouteList());
        // created_at is stamped from the device clock as formatted text, not taken from the
        // Favorite.
        values.put(KEY_CREATED_AT, getNowDateTime());
        values.put(KEY_FAVORITE_AGENCY_ID, favorite.getAgencyId());

        // insert row
        long favorite_id = database.insert(TABLE_FAVORITE, null, values);

        // insert returns the new row id, or -1 if the row was rejected, for example a second
        // favorite whose provider_id already exists under the UNIQUE constraint; the handle is
        // closed before that value is returned.
        closeDB();

        return favorite_id;
    }

    /**
     * get single favorite
     */
    public Favorite getFavorite(long favorite_id)
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE + " WHERE "
            + KEY_ID + " = " + favorite_id;

        // Callers must pass an id that exists, because the columns are read right after
        // moveToFirst without checking its result; the id is a long, so it is placed directly into
        // the SQL text.
        Cursor c = database.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        Favorite favorite = new Favorite();
        // getColumnIndex finds each column by name, so the column order of SELECT * does not
        // matter.
        favorite.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        favorite.setProviderName(c.getString(c.getColumnIndex(KEY_FAVORITE_NAME)));
        favorite.setCustomName(c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME)));
        favorite.setProviderId(c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID)));
        favorite.setDisplayStopNumber(c.getString(c.getColumnIndex(KEY_FAVORITE_DISPLAY_STOP_NUMBER)));
        favorite.setLatitude(c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE)));
        favorite.setLongitude(c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE)));
        favorite.setSortOrder(c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER)));
        favorite.setTaps(c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS)));
        favorite.setType(c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE)));
        favorite.setRouteList(c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES)));
        favorite.setAgencyId(c.getInt(c.getColumnIndex(KEY_FAVORITE_AGENCY_ID)));

        c.close();
        // The Favorite has already copied every value, so the cursor and database can be closed
        // before it is returned.
        closeDB();

        return favorite;
    }

    /**
     * Looks a favorite up by provider_id with a bound argument and returns null when no row
     * matches; because provider_id is UNIQUE there is at most one row.
     */
    public Favorite getFavoriteByStopId(String stopId)
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE + " WHERE "
            + KEY_FAVORITE_PROVIDER_ID + " = ?";

        Cursor c = database.rawQuery(selectQuery, new String[] { String.valueOf(stopId) });

        Favorite favorite = new Favorite();

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            favorite.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            favorite.setProviderName(c.getString(c.getColumnIndex(KEY_FAVORITE_NAME)));
            favorite.setCustomName(c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME)));
            favorite.setProviderId(c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID)));
            favorite.setDisplayStopNumber(c.getString(c.getColumnIndex(KEY_FAVORITE_DISPLAY_STOP_NUMBER)));
            favorite.setLatitude(c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE)));
            favorite.setLongitude(c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE)));
            favorite.setSortOrder(c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER)));
            favorite.setTaps(c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS)));
            favorite.setType(c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE)));
            favorite.setRouteList(c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES)));
            favorite.setAgencyId(c.getInt(c.getColumnIndex(KEY_FAVORITE_AGENCY_ID)));
        }
        else {
            favorite = null;
        }

        c.close();
        closeDB();

        return favorite;
    }

    /**
     * getting all favorites
     */
    public List<Favorite> getAllFavorites()
    {
        List<Favorite> favorites = new ArrayList<Favorite>();
        // Rows are sorted by sort_order ascending, then taps descending: favorites with
        // (sort_order, taps) of (1, 5), (1, 9) and (2, 0) come out as (1, 9), (1, 5), (2, 0).
        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE + " ORDER BY " + KEY_FAVORITE_SORT_ORDER + " ASC, " + KEY_FAVORITE_TAPS + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Favorite favorite = new Favorite();
                favorite.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                favorite.setProviderName(c.getString(c.getColumnIndex(KEY_FAVORITE_NAME)));
                favorite.setCustomName(c.getString(c.getColumnIndex(KEY_FAVORITE_CUSTOM_NAME)));
                favorite.setProviderId(c.getString(c.getColumnIndex(KEY_FAVORITE_PROVIDER_ID)));
                favorite.setDisplayStopNumber(c.getString(c.getColumnIndex(KEY_FAVORITE_DISPLAY_STOP_NUMBER)));
                favorite.setLatitude(c.getDouble(c.getColumnIndex(KEY_FAVORITE_LATITUDE)));
                favorite.setLongitude(c.getDouble(c.getColumnIndex(KEY_FAVORITE_LONGITUDE)));
                favorite.setSortOrder(c.getInt(c.getColumnIndex(KEY_FAVORITE_SORT_ORDER)));
                favorite.setTaps(c.getInt(c.getColumnIndex(KEY_FAVORITE_TAPS)));
                favorite.setType(c.getString(c.getColumnIndex(KEY_FAVORITE_TYPE)));
                favorite.setRouteList(c.getString(c.getColumnIndex(KEY_FAVORITE_ROUTES)));
                favorite.setAgencyId(c.getInt(c.getColumnIndex(KEY_FAVORITE_AGENCY_ID)));

                favorites.add(favorite);
            } while (c.moveToNext());
        }

        c.close();
        closeDB();

        return favorites;
    }

    /**
     * Updating a favorite
     */
    public int updateFavorite(Favorite favorite)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FAVORITE_NAME, favorite.getProviderName());
        values.put(KEY_FAVORITE_CUSTOM_NAME, favorite.getCustomName());
        values.put(KEY_FAVORITE_PROVIDER_ID, favorite.getProviderId());
        values.put(KEY_FAVORITE_DISPLAY_STOP_NUMBER, favorite.getDisplayStopNumber());
        values.put(KEY_FAVORITE_LATITUDE, favorite.getLatitude());
        values.put(KEY_FAVORITE_LONGITUDE, favorite.getLongitude());
        values.put(KEY_FAVORITE_SORT_ORDER, favorite.getSortOrder());
        values.put(KEY_FAVORITE_TAPS, favorite.getTaps());
        values.put(KEY_FAVORITE_TYPE, favorite.getType());
        values.put(KEY_FAVORITE_ROUTES, favorite.getRouteList());
        // created_at is reset to the current time on each update, so it ends up holding the time
        // of the last write rather than the insert time.
        values.put(KEY_CREATED_AT, getNowDateTime());
        values.put(KEY_FAVORITE_AGENCY_ID, favorite.getAgencyId());

        // updating row
        int result =  db.update(TABLE_FAVORITE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(favorite.getId()) });

        // result counts the rows whose id matched, so 0 means no row had favorite.getId(); every
        // column, provider_id included, is overwritten from the Favorite.
        closeDB();

        return result;
    }

    /**
     * Deleting a favorite
     */
    public void deleteFavorite(long favorite_Id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by primary key. Unlike the create and update methods, it does not call closeDB,
        // so the shared handle stays open.
        db.delete(TABLE_FAVORITE, KEY_ID + " = ?",
                new String[] { String.valueOf(favorite_Id) });
    }

    //
    // Delete favorite by provider ID
    //
    public void deleteFavoriteByStopId(String providerId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row for one provider id; with the UNIQUE constraint that is at most one row.
        db.delete(TABLE_FAVORITE, KEY_FAVORITE_PROVIDER_ID + " = ?",
                new String[] { providerId });
    }

    public void closeDB()
    {
        // SQLiteOpenHelper hands back the same cached handle that getReadableDatabase and
        // getWritableDatabase use, so closing it ends the connection those methods share, and the
        // next call reopens it. If the handle was already closed, this call opens it first and
        // then closes it again.
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * get datetime
     * */
    private String getNowDateTime()
    {
        String now = null;

        // The stored text uses a 24-hour yyyy-MM-dd HH:mm:ss layout in the device's default time
        // zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        now = dateFormat.format(date);

        return now;
    }

    private String getDateTimeString(Date date)
    {
        String dateString = null;

        // A null date gives a null string.
        if (date == null)
            return null;

        dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);

        return dateString;
    }

    private Date getDateTimeFromString(String dateString) {
        if (dateString == null) {
            return null;
        }

        // date starts as the current time, so text that fails to parse yields now instead of null;
        // only a null string yields null.
        Date date = new Date();

        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateString);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

}
