/*
 * Robolectric tests of the favorites list. Rows saved through DatabaseHelper must appear on start
 * with title-case names, '#' stop numbers, agency labels and rail line colour bars. The same holds
 * for rows from a hand-built version-1 database and from a legacy database file. A drag by the
 * handle must reorder rows both on screen and in the stored sort order, and a long press followed
 * by Discard must remove a row from the list and the database. Each test seeds storage before
 * calling startApp and then only reads views. names and savedOrder turn the list and the stored
 * favorites into string lists that one assertion can compare.
 */
package com.elsarel.android.sanfran;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.fragments.FavoritesRecyclerViewFragment;
import com.elsarel.android.sanfran.model.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

    @Test
    public void startShowsTheSavedFavorites() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Bus favorite whose provider id is 3_55880 but whose stop number is 55880; the row must
        // show the number, not the provider id, after a '#', with the upper-case name turned to
        // title case.
        db.createFavorite(favorite("3_55880", "SALESFORCE TRANSIT CENTER BAY 22", "BUS", 2, "55880", null));
        // Route list R,Y has two line codes, so exactly two colour bars must show (red, then
        // yellow) and the third must stay GONE.
        db.createFavorite(favorite("EMBR", "EMBARCADERO", "RAIL", 1, null, "R,Y"));

        MainActivity activity = startApp();

        // Favorites must be the first screen shown.
        assertTrue(shown(activity) instanceof FavoritesRecyclerViewFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View bus = row(list, 0);
        assertEquals("Salesforce Transit Center Bay 22", text(bus, R.id.itemName));
        assertEquals("#55880", text(bus, R.id.itemSub));
        assertEquals("AC TRANSIT", text(bus, R.id.itemAgency));
        View rail = row(list, 1);
        assertEquals("Embarcadero", text(rail, R.id.itemName));
        assertEquals(View.VISIBLE, rail.findViewById(R.id.line_color_0).getVisibility());
        assertEquals(View.VISIBLE, rail.findViewById(R.id.line_color_1).getVisibility());
        assertEquals(View.GONE, rail.findViewById(R.id.line_color_2).getVisibility());
        assertEquals(color(R.color.red), fill(rail.findViewById(R.id.line_color_0)));
        assertEquals(color(R.color.yellow), fill(rail.findViewById(R.id.line_color_1)));
    }

    @Test
    public void favoritesOfAnOlderDatabaseShowAfterItsUpgrade() {
        // Builds the app's database file, named metro, by hand with this older favorite table, so
        // that starting the app meets a schema it must upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("metro"), null);
        old.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY, name TEXT, custom_sname TEXT, provider_id TEXT UNIQUE,"
                + " latitude NUMERIC, longitude NUMERIC, sort_order NUMERIC, taps NUMERIC, type TEXT, created_at DATETIME)");
        // Only name, provider id, position, sort order and taps are set; type is left null, yet
        // after the upgrade the stored type must read BUS and the row must show MUNI.
        old.execSQL("INSERT INTO favorite (name, provider_id, latitude, longitude, sort_order, taps)"
                + " VALUES ('MISSION ST & 16TH ST', '15551', 37.76502, -122.41963, 1, 0)");
        // setVersion writes the version into the file, and SQLiteOpenHelper compares it with its
        // own version on open; closing releases the file before the app opens it.
        old.setVersion(1);
        old.close();

        View row = row(recycler(startApp()), 0);
        assertEquals("Mission St & 16th St", text(row, R.id.itemName));
        assertEquals("#15551", text(row, R.id.itemSub));
        assertEquals("MUNI", text(row, R.id.itemAgency));
        assertEquals("BUS", new DatabaseHelper(RuntimeEnvironment.getApplication()).getFavoriteByStopId("15551").getType());
    }

    /**
     * Collects the itemName text of every adapter position in order, so a whole ordering is
     * checked in one assertion.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.itemName));
        }
        return names;
    }

    /**
     * Each entry is providerId:sortOrder in the order getAllFavorites returns, e.g. 15552:1 once
     * that stop has been dragged to the top.
     */
    private static List<String> savedOrder() {
        List<String> ids = new ArrayList<>();
        for (Favorite favorite : new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllFavorites()) {
            ids.add(favorite.getProviderId() + ":" + favorite.getSortOrder());
        }
        return ids;
    }

    /**
     * Saves three favorites in the order 15551, 15552, EMBR, which is the order the drag test
     * starts from.
     */
    private static void saveThree() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createFavorite(favorite("15551", "MISSION ST & 16TH ST", "BUS", 0, null, null));
        db.createFavorite(favorite("15552", "MISSION ST & 18TH ST", "BUS", 0, null, null));
        db.createFavorite(favorite("EMBR", "EMBARCADERO", "RAIL", 1, null, "R,Y"));
    }

    /**
     * Down time and event time are both the current uptime; the last argument 0 is the meta state,
     * meaning no modifier keys.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        return MotionEvent.obtain(time, time, action, x, y, 0);
    }

    /** Drags the first row down by one, by its handle. */
    private static void dragFirstRowDown(RecyclerView list) {
        View first = row(list, 0);
        View handle = first.findViewById(R.id.drag_handle);
        // Aims at the handle's horizontal centre and the row's vertical centre, so that the down
        // event starts a drag from the handle.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;

        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Ten moves of 12% of a row height each add up to 1.2 row heights, past the middle of the
        // second row; e.g. a 100 px row moves 12 px per step and ends 120 px down.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.12f));
            // The returned view is ignored; only the effect of the call between move events is
            // needed.
            row(list, 0);
        }
        // Releases at the same 1.2-row offset the last move reached, so the drop lands where the
        // drag ended.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.2f));
        // Runs pending main-looper work before the assertions read the list and the database.
        idle();
    }

    @Test
    public void draggingARowByItsHandleReordersAndSavesTheFavorites() throws Exception {
        saveThree();
        MainActivity activity = startApp();
        RecyclerView list = recycler(activity);
        dragFirstRowDown(list);

        assertEquals(List.of("Mission St & 18th St", "Mission St & 16th St", "Embarcadero"), names(list));
        // Only the first two stops swap, but sort orders are stored counting from 1, so EMBR,
        // which was not moved, is stored as 3.
        assertEquals(List.of("15552:1", "15551:2", "EMBR:3"), savedOrder());

        // Visiting drawer rows 2 and then 1 leaves the favorites screen and returns, so the next
        // assertion checks the order that was saved, not the old adapter.
        openDrawerRow(activity, 2);
        openDrawerRow(activity, 1);
        assertEquals(List.of("Mission St & 18th St", "Mission St & 16th St", "Embarcadero"), names(recycler(activity)));
    }

    /**
     * Depth-first search for the first TextView whose text equals text; returns null when nothing
     * matches. contentEquals compares against the CharSequence, so styled text also matches.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void longPressAndDiscardDeletesTheFavoriteAlsoAfterADrag() throws Exception {
        saveThree();
        MainActivity activity = startApp();
        dragFirstRowDown(recycler(activity));
        // After the drag, row 0 is 15552, so that is the favorite the long press targets and the
        // one that must disappear.
        row(recycler(activity), 0).performLongClick();
        idle();

        // The Discard button is found by its label under the window's decor view; if none is
        // found, the call throws and the test fails.
        viewWithText(activity.getWindow().getDecorView(), "Discard").performClick();
        idle();

        assertEquals(List.of("Mission St & 16th St", "Embarcadero"), names(recycler(activity)));
        assertNull(new DatabaseHelper(activity).getFavoriteByStopId("15552"));
        assertEquals(2, new DatabaseHelper(activity).getAllFavorites().size());
    }

    @Test
    public void legacyFavoritesAreImportedOnce() throws Exception {
        // Builds data/data/<package> relative to the working directory as the place the legacy
        // file is read from; the assertFalse ensures the finally block never deletes a data folder
        // the test did not create.
        File top = new File("data");
        File dir = new File(top, "data/com.elsarel.android.sanfran");
        assertFalse(top.exists());
        try {
            assertTrue(dir.mkdirs());
            // Legacy file with a favorites table of id, name, lat and lon, holding two stops in
            // this order.
            SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(new File(dir, "app_database:dcmetrobus.db"), null);
            legacy.execSQL("CREATE TABLE favorites (id TEXT, name TEXT, lat REAL, lon REAL)");
            legacy.execSQL("INSERT INTO favorites VALUES ('15551', 'MISSION ST & 16TH ST', 37.76502, -122.41963)");
            legacy.execSQL("INSERT INTO favorites VALUES ('14601', '16TH ST & VALENCIA ST', 37.76493, -122.42196)");
            legacy.close();

            // Starting twice checks that the import happens once: a repeated import would list
            // each stop twice.
            startApp();
            MainActivity again = startApp();

            assertEquals(List.of("Mission St & 16th St", "16th St & Valencia St"), names(recycler(again)));
            assertEquals("#15551", text(row(recycler(again), 0), R.id.itemSub));
        } finally {
            // Deletes innermost first — the files, the package folder, data/data, then data —
            // because File.delete only removes empty directories.
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
            dir.getParentFile().delete();
            top.delete();
        }
    }
}
