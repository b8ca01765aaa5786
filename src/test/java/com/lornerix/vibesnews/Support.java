/*
 * Static helpers shared by the Robolectric tests. They set the active network through a shadow
 * ConnectivityManager, run the NewsSites server and route the app's plain HTTP traffic to it
 * through JVM proxy properties, and write or read rows in the app's databases. They also drive the
 * main looper. The sites field is the one piece of shared state: startSites sets it and stopSites
 * closes and clears it, so any test that starts sites must stop them too. Each reading helper
 * opens a database, copies the rows into strings and closes it again, so tests compare plain
 * strings.
 */
package com.lornerix.vibesnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import newssites.NewsSites;

/** What the tests share: the network, the stand-in news sites, stored rows, the tabs and waiting. */
class Support {

    /**
     * There is one server for the whole JVM, and it is null whenever no sites are running.
     */
    static ServerSocket sites;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means there is no active network: noNetwork passes -1, so
        // getActiveNetworkInfo returns null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    static void fastMobile() {
        // The LTE subtype marks the mobile connection as a fast one.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    }

    static void noNetwork() {
        network(-1, 0);
    }

    /** Starts the stand-in news sites with the given article lines and points the JVM at them. */
    static void startSites(String... lines) throws IOException {
        // Port 0 lets the system pick a free port. The proxy properties then send plain http
        // requests to that port, so article URLs keep their usual hosts.
        sites = NewsSites.start(0, Arrays.asList(lines));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.getLocalPort()));
    }

    static void stopSites() {
        // Safe to call when no sites were started. The proxy properties below are cleared in
        // either case.
        if (sites != null) {
            try {
                sites.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            sites = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // For example, daysAgo 1 gives yesterday's date. The "MM/dd/yyyy" format matches the dates
        // the app stores.
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
    }

    static void article(int daysAgo, String headline, String description, String url, String image, String score) {
        VibesDatabase db = new VibesDatabase(context()).open();
        // The favicon argument never appears in articles() strings, because that method skips
        // column 6.
        db.insertRow(day(daysAgo), headline, description, url, image, "http://www.cnn.com/favicon.ico", score);
        db.close();
    }

    static long stored(String term, String wordOrUrl, String includeOrExclude) {
        VibesStoredDatabase db = new VibesStoredDatabase(context()).open();
        // The date column is never read back: storedRows() reads only columns 2 to 4.
        long id = db.insertRow("12/18/2026 10:00:00 AM", term, wordOrUrl, includeOrExclude);
        db.close();
        return id;
    }

    /** The stored rows, each as "terms|words_or_urls|include_or_exclude". */
    static List<String> storedRows() {
        VibesStoredDatabase db = new VibesStoredDatabase(context()).open();
        List<String> rows = new ArrayList<>();
        for (Cursor c = db.getAllRows(); !c.isAfterLast(); c.moveToNext()) {
            // Columns 2, 3 and 4 follow ALL_KEYS: terms, words_or_urls, include_or_exclude.
            rows.add(c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        }
        db.close();
        return rows;
    }

    /** The stored articles, each as "date|headline|description|url|image|score". */
    static List<String> articles() {
        VibesDatabase db = new VibesDatabase(context()).open();
        List<String> rows = new ArrayList<>();
        for (Cursor c = db.getAllRows(); !c.isAfterLast(); c.moveToNext()) {
            rows.add(c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(7));
        }
        db.close();
        return rows;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    static void waitFor(BooleanSupplier condition) {
        // 600 tries of 50 ms each give background work about 30 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            // Idling first runs the callbacks that background work posted to the main thread,
            // before the condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static Vibes launch() {
        // setup() runs the activity through create, start, resume and becoming visible. idle()
        // then runs whatever the activity posted.
        Vibes vibes = Robolectric.buildActivity(Vibes.class).setup().get();
        idle();
        return vibes;
    }

    /** Swipes to tab position and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Vibes vibes, int position) {
        ((ViewPager) vibes.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
        // The tag is the "android:switcher:<pager id>:<position>" form that FragmentPagerAdapter
        // gives its fragments.
        return (T) vibes.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Lets the screen draw frames for a second, as a display would, so that animations run. */
    static void frames(android.app.Activity activity) {
        // 60 steps of 16 ms each come to about one second of frames, drawn onto an offscreen
        // 480×800 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Taps entry position of the drawer's list. */
    static void drawer(Vibes vibes, int position) {
        ListView list = (ListView) vibes.findViewById(R.id.left_drawer);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The headlines a list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }
}
