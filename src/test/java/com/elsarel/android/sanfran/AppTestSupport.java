package com.elsarel.android.sanfran;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.model.Favorite;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.WebServiceStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web services stand-in, points the app at it, and lets a test wait for answers.
 */
public abstract class AppTestSupport {
    protected WebServiceStandIn standIn;

    @Before
    public void startStandIn() throws IOException {
        standIn = WebServiceStandIn.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MyVolley.WEB_SERVICE_URL, standIn.getBaseUrl()).commit();
    }

    @After
    public void stopStandIn() {
        MyVolley.getRequestQueue().stop();
        standIn.stop();
    }

    protected MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, as answers arrive from the network threads. The
     * looper clock moves on with real time, so delayed work (Picasso delivers in batches after a
     * delay on its own looper) runs as it would on a device.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            pass20ms();
        }
        idle();
        assertTrue("condition never held", condition.call());
    }

    private static void pass20ms() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    protected static Favorite favorite(String id, String name, String type, int agencyId, String stopNumber,
                                       String routes) {
        Favorite favorite = new Favorite();
        favorite.setProviderId(id);
        favorite.setProviderName(name);
        favorite.setType(type);
        favorite.setAgencyId(agencyId);
        favorite.setDisplayStopNumber(stopNumber);
        favorite.setRouteList(routes);
        favorite.setLatitude(37.8);
        favorite.setLongitude(-122.3);
        return favorite;
    }

    /** A pull on the list, as SwipeRefreshLayout reports it when the gesture ends. */
    protected static void pullToRefresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Starts with this one favourite saved, and taps it. */
    protected MainActivity openFavorite(Favorite favorite) {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).createFavorite(favorite);
        MainActivity activity = startApp();
        row(recycler(activity), 0).performClick();
        return activity;
    }

    /** Lets answers still on their way arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            pass20ms();
        }
    }

    protected static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The RecyclerView row at position, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A tap on the row at position, as a finger makes it. */
    protected static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static void openDrawerRow(MainActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        idle();
    }

    /** The options menu as it is now: a rebuilt menu waits for the next frame. */
    protected static Menu menu(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getOptionsMenu();
    }

    /** The list of the screen shown. */
    protected static RecyclerView recycler(MainActivity activity) {
        return (RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view);
    }

    /** Routes screen, Muni: taps the route at routePosition, then that route's stop at stopPosition. */
    protected static void openMuniRouteStop(MainActivity activity, int routePosition, int stopPosition) throws Exception {
        openDrawerRow(activity, 3);
        final RecyclerView routes = recycler(activity);
        waitUntil(() -> routes.getAdapter().getItemCount() > 0);
        tap(routes, routePosition);
        final ListView stops = (ListView) activity.findViewById(android.R.id.list);
        waitUntil(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0);
        shadowOf(stops).performItemClick(stopPosition);
        idle();
    }

    /** The colour of a view's shape background; shapes left sharing their state tell the last one set. */
    protected static int fill(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    protected static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
