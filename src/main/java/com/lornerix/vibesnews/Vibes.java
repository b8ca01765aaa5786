/*
 * Runs the main news-feed screen: a four-page pager, a side drawer of actions and per-site
 * checkboxes, and background tasks that fill an article table, start a refresh service and count
 * frequent words. onCreate checks the network and the article table to choose between building the
 * feed in place, starting the service, asking before using mobile data, or only rebuilding the
 * word count. Word counts come from recent browser-history titles below API 23 or from the stored
 * word table at API 23 and up, and land in the shared placeholder and word_only lists that other
 * classes read through getters. A separate stored table holds excluded words, saved articles and
 * blocked article URLs, told apart by its words_or_urls and include_or_exclude columns. Changes to
 * that table, or to the site selection, restart the activity so every list reloads.
 */
package com.lornerix.vibesnews;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Browser;
import android.provider.Browser.BookmarkColumns;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Most state lives in fields shared between onCreate, the dialog methods, the broadcast receivers
 * and the AsyncTask inner classes, which read and overwrite the same lists.
 */
public class Vibes extends AppCompatActivity {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Helpers for the article table, the stored-terms table and the word table; the open methods
     * below each assign a newly opened instance to these fields.
     */
    VibesDatabase vDb;
    VibesStoredDatabase vStored;
    VibesBHDatabase vBHDb;
    /**
     * Cursor over the article table, used in onCreate and the refresh prompt only to test whether
     * the table has rows.
     */
    Cursor cursor_i;
    /**
     * Parallel lists filled from the stored table when clearing blocked articles, so index i in
     * each of the three describes the same row.
     */
    ArrayList<String> exc_ids = new ArrayList<>();
    ArrayList<String> words_urls = new ArrayList<>();
    ArrayList<String> inc_exc = new ArrayList<>();
    /**
     * Parallel lists for the exclusion dialog: the excluded term, its row id as text, and one
     * empty string per row for the adapter's third column.
     */
    ArrayList<String> excluded = new ArrayList<>();
    ArrayList<String> x_ids = new ArrayList<>();
    ArrayList<String> fillers = new ArrayList<>();
    ArrayList<String> terms = new ArrayList<>();
    ArrayList<String> key_dates = new ArrayList<>();
    ArrayList<String> articleURLs = new ArrayList<>();
    ArrayList<String> articleHeadlines = new ArrayList<>();
    ArrayList<String> articleDesc = new ArrayList<>();
    ArrayList<String> articleDates = new ArrayList<>();
    ArrayList<String> imageURLs = new ArrayList<>();
    ArrayList<String> favicons = new ArrayList<>();
    ArrayList<String> result_scores = new ArrayList<>();
    ArrayList<String> scanned = new ArrayList<>();
    /**
     * Seven site flags in the fixed order used by the sum arrays below, exposed through
     * getSiteNumbers; 0 means the site is included in scans.
     */
    ArrayList<Integer> numbers = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mDrawerTitles = new String[5];
    ActionBarDrawerToggle mDrawerToggle;
    int open_int = 0;
    int close_int = 0;
    /**
     * Parallel lists for the saved-articles dialog; DeletionReceiver removes the same index from
     * each, which keeps them aligned with the adapter.
     */
    ArrayList<String> s_dates;
    ArrayList<String> s_data;
    ArrayList<String> s_ids;
    ArrayList<String> s_headlines;
    ArrayList<String> s_descriptions;
    ArrayList<String> s_minicons;
    ArrayList<String> s_image_urls;
    ArrayList<String> s_addresses;
    ArrayList<String> s_vibes;
    /**
     * Kept as fields so that sureDialog can dismiss the exclusion dialog and DeletionReceiver can
     * dismiss the saved dialog.
     */
    Dialog excDialog;
    Dialog sDialog;
    Dialog progressDialog;
    RelativeLayout drawer_holder;
    String v_desc;
    String v_headline;
    String v_url;
    String v_vibes;
    String v_fav_url;
    String v_image_url;
    String v_score;
    /**
     * Filter and receiver pairs for custom broadcast actions; the deletion pair is registered only
     * while the saved dialog shows, the start pair from onCreate to onDestroy.
     */
    IntentFilter d_filter = new IntentFilter("com.lornerix.Broadcast");
    DeletionReceiver d_receiver = new DeletionReceiver();
    IntentFilter start_filter = new IntentFilter("com.lornerix.StartService");
    ServiceReceiver start_receiver = new ServiceReceiver();
    IntentFilter stop_filter = new IntentFilter("com.lornerix.StopService");
    ServiceReceiver stop_receiver = new ServiceReceiver();
    savedVibesAdapter vLAdapter;
    int service_check = 0;
    /**
     * Stop-word list filled from ignoredWords in onCreate; tokens it contains are left out of the
     * browser-history count, and it is handed to storeTodaysWords for the news count.
     */
    ignoreCapitalsList doNotCount = new ignoreCapitalsList();
    /**
     * Static source for doNotCount, copied entry by entry in onCreate before any counting task
     * starts.
     */
    static String ignoredWords[] = {"the", "to", "and", "a", "an", "be", "am", "is", "are", "was", "were", "of", "from", "for", "by", "in", "on", "than", "then", "about", "when", "as", "at", "but", "into", "onto",
            "through", "with", "without", "I", "me", "you", "has", "have", "had", "how", "hasn't", "haven't", "do", "don't", "that", "this", "he", "she", "it",
            "them", "they", "those", "not", "we", "us", "my", "his", "hers", "theirs", "their", "himself", "herself", "themselves", "him", "her",
            "or", "who", "whom", "whose", "who's", "it", "its", "it's", "cannot", "can't", "would", "could", "wouldn't", "couldn't", "should", "shouldn't",
            "'", "isn't", "wasn't", "weren't", "aren't", "won't", "these", "he's", "she's", "we've", "they've", "you've", "that's", "doesn't",
            "if", "either", "neither", "nor", "you're", "your", "our", "ours", "such", "update", "too", "b", "c", "d", "e", "f", "h", "j", "k", "l", "m", "n", "o", "p",
            "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "Yahoo", "Trending", "Number", "News", "AP"};
    /**
     * After a count, holds display strings such as "     2 vote", ordered from most to least
     * frequent; the word-count dialog shows this list as is.
     */
    ignoreCapitalsList placeholder = new ignoreCapitalsList();
    /**
     * Receives the words of placeholder with counts and spaces removed, in the same order, and is
     * passed to VibesSiteReader when the feed is built.
     */
    ignoreCapitalsList word_only = new ignoreCapitalsList();
    /**
     * Snapshot of the seven site flags taken when the drawer opens, checked against the current
     * flags when it closes.
     */
    Integer[] compare;
    /**
     * Count for each distinct word; after a count it is sorted high to low, so wordCounts[k]
     * matches the count shown in placeholder[k].
     */
    ArrayList<Integer> wordCounts = new ArrayList<>();
    /**
     * Every counted word occurrence with duplicates kept, so a word's frequency is its number of
     * case-insensitive matches in this list.
     */
    ArrayList<String> words = new ArrayList<>();
    /**
     * The date strings below are formatted once, when the activity instance is created;
     * formattedDate goes to the site reader and dateTime stamps new exclusions.
     */
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
    String formattedDate = df.format(c.getTime());
    String dateTime = dtf.format(c.getTime());
    Date convertedDate = new Date();
    /**
     * Preferences file holding one int per site under keys ending in " Checked"; a missing key
     * reads as 0, so every site starts included.
     */
    public static final String feedPREFERENCES = "feedPrefs";
    SharedPreferences feedPreferences;
    CheckBox check_cnn;
    CheckBox check_bing;
    CheckBox check_ap;
    CheckBox check_fox;
    CheckBox check_google;
    CheckBox check_reuters;
    CheckBox check_yahoo;
    /**
     * In-memory copies of the per-site preference values: 0 keeps the site in scans and shows its
     * box checked, 1 leaves it out.
     */
    int cnnInt;
    int bbcInt;
    int foxInt;
    int reutersInt;
    int yahooInt;
    int bingInt;
    int googleInt;
    ImageView drawer_header;
    /**
     * Device API level; 23 and above switches the word count from browser history to the stored
     * word table and changes the drawer wording.
     */
    int version = Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibes_main);
        // Stop words must be loaded before any counting task runs, since the tasks read
        // doNotCount.
        for (int m = 0; m < ignoredWords.length; m++) {
            doNotCount.add(ignoredWords[m]);
        }

        // Browser-history counting runs only below API 23 and only when VibesService is not
        // already running.
        if (!isMyServiceRunning(VibesService.class) && version < 23) {
            (new ListViewBHistoryLoader()).execute();
        }

        // The pager holds four pages, supplied by SectionsPagerAdapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Re-arms the eight-hour refresh alarm on every creation of the activity.
        setRecurringAlarm(getApplicationContext());

        // Unregistered in onDestroy, so a start broadcast opens RefreshDialog for as long as this
        // activity exists.
        registerReceiver(start_receiver, start_filter);

        boolean isWiFi = false;
        boolean isNetwork = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

                // isNetwork is true only for a connected mobile network and isWiFi only for
                // connected Wi-Fi; with no active network both stay false and the no-connection
                // toast is shown below.
                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                    isNetwork = true;
                } else {
                    isNetwork = false;
                }

                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                    isWiFi = true;
                } else {
                    isWiFi = false;
                }


        // Both tables are opened here only to test for rows; the cursors and helpers are closed
        // again further down, before onCreate returns.
        openDB();
        openStoredDb();
        cursor_i = vDb.getAllRows();
        final Cursor exc_cursor = vStored.getAllRows();

            // Empty article table: fetch only when the service is not already doing it. Wi-Fi
            // builds the table in place if the stored table is also empty, otherwise starts the
            // service; a fast mobile link asks first because of data use; anything else only shows
            // a toast.
            if (cursor_i.getCount() == 0) {
                if (!isMyServiceRunning(VibesService.class)) {
                    if (isWiFi) {
                        if (exc_cursor.getCount() == 0) {
                            (new buildDatabase()).execute();
                        } else {
                            (new refreshCount()).execute();
                        }
                    } else if (isNetwork && isConnectedFast(this)) {
                        // Reuses the reset_score layout as a generic yes/no prompt, replacing its
                        // text.
                        final Dialog nowifiDialog = new Dialog(this);
                        nowifiDialog.setTitle("No Wifi Connection");
                        LayoutInflater l = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
                        View v1 = l.inflate(R.layout.reset_score, null, false);
                        nowifiDialog.setContentView(v1);
                        nowifiDialog.setCancelable(true);
                        TextView sure = (TextView)v1.findViewById(R.id.are_you_sure);
                        sure.setText("Continue loading articles? \n\nData charges may apply.");
                        Button yes = (Button) v1.findViewById(R.id.reset_yes);
                        Button no = (Button) v1.findViewById(R.id.reset_no);

                        nowifiDialog.show();

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nowifiDialog.dismiss();
                                // Same choice as on Wi-Fi, except that the stored-rows case starts
                                // the service with the force-refresh extra.
                                if (exc_cursor.getCount() == 0) {
                                    (new buildDatabase()).execute();
                                } else {
                                    (new forceRefreshCount()).execute();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getApplicationContext(), "Articles can be loaded once you have a network connection.", Toast.LENGTH_LONG).show();
                                nowifiDialog.dismiss();
                            }
                        });
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "You have no internet connection. Cannot retrieve any articles at this time.", Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    Toast.makeText(getApplicationContext(), "Service is running.", Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Articles already stored: at API 23 and up only the word count is rebuilt, from
                // the word table.
                if (version >= 23) {
                    (new getNewsCount()).execute();
                }
            }

        cursor_i.close();
        exc_cursor.close();
        vStored.close();
        vDb.close();

        drawer_header = (ImageView) findViewById(R.id.drawer_header_image);
        drawer_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Drawer entries; selectItem depends on this index order: 0 search terms, 1 exclusions, 2
        // saved articles, 3 word count, 4 clear blocked articles.
        mDrawerTitles[0] = "Enter Search Terms";
        mDrawerTitles[1] = "Exclude Terms";
        mDrawerTitles[2] = "Saved Articles";
        if (version >= 23) {
            mDrawerTitles[3] = "Daily News Word Count";
        } else {
            mDrawerTitles[3] = "Browser History Word Count";
        }
        mDrawerTitles[4] = "Clear Blocked Articles";
        mDrawerLayout = (DrawerLayout) findViewById(R.id.vibes_drawer);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        drawer_holder = (RelativeLayout) findViewById(R.id.drawer_holder);

        feedPreferences = getSharedPreferences(feedPREFERENCES, Context.MODE_PRIVATE);

        // Each site's flag is read under its own key with default 0.
        cnnInt = feedPreferences.getInt("CNN Checked", 0);
        foxInt = feedPreferences.getInt("Fox Checked", 0);
        bbcInt = feedPreferences.getInt("BBC Checked", 0);
        reutersInt = feedPreferences.getInt("Reuters Checked", 0);
        yahooInt = feedPreferences.getInt("Yahoo Checked", 0);
        bingInt = feedPreferences.getInt("Bing Checked", 0);
        googleInt = feedPreferences.getInt("Google Checked", 0);

        // Flags gathered in fixed site order, index 0 to 6, the same order numbers, compare and
        // the drawer callbacks use.
        final Integer[] sum = new Integer[7];
        sum[0] = cnnInt;
        sum[1] = foxInt;
        sum[2] = bbcInt;
        sum[3] = reutersInt;
        sum[4] = yahooInt;
        sum[5] = bingInt;
        sum[6] = googleInt;
        String[] ss = new String[7];
        ss[0] = "http://www.cnn.com";
        ss[1] = "http://www.foxnews.com";
        ss[2] = "http://hosted.ap.org";
        ss[3] = "http://www.reuters.com";
        ss[4] = "https://www.yahoo.com";
        ss[5] = "http://www.bing.com";
        ss[6] = "http://www.google.com";

        // numbers starts from the stored flags, so getSiteNumbers is valid before the drawer has
        // ever been opened.
        for (int i = 0; i < sum.length; i++) {
            numbers.add(i, sum[i]);
        }

        check_cnn = (CheckBox) findViewById(R.id.check_cnn);

        // Stored 0 shows the box checked; any other value shows it unchecked.
        if (cnnInt == 0) {
            check_cnn.setChecked(true);
        } else {
            check_cnn.setChecked(false);
        }

        // onClick runs after the box has toggled, so isChecked is the new state: unchecking stores
        // 1 and leaves the site out, checking stores 0 and shows a toast; commit writes the file
        // before returning. The other six boxes follow the same pattern with their own key and
        // field.
        check_cnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_cnn.isChecked()) {
                    cnnInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("CNN Checked", cnnInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "CNN stories will be included in future scans.", Toast.LENGTH_LONG).show();
                    cnnInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("CNN Checked", cnnInt);
                    prefsEditor.commit();
                }
            }
        });

        check_fox = (CheckBox) findViewById(R.id.check_fox);

        if (foxInt == 0) {
            check_fox.setChecked(true);
        } else {
            check_fox.setChecked(false);
        }

        check_fox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_fox.isChecked()) {
                    foxInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Fox Checked", foxInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "Fox News stories will be included in future scans.", Toast.LENGTH_LONG).show();
                    foxInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Fox Checked", foxInt);
                    prefsEditor.commit();
                }
            }
        });

        check_ap = (CheckBox) findViewById(R.id.check_ap);

        if (bbcInt == 0) {
            check_ap.setChecked(true);
        } else {
            check_ap.setChecked(false);
        }

        check_ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_ap.isChecked()) {
                    bbcInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("BBC Checked", bbcInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "BBC stories will be included in future scans.", Toast.LENGTH_LONG).show();
                    bbcInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("BBC Checked", bbcInt);
                    prefsEditor.commit();
                }
            }
        });

        check_reuters = (CheckBox) findViewById(R.id.check_reuters);

        if (reutersInt == 0) {
            check_reuters.setChecked(true);
        } else {
            check_reuters.setChecked(false);
        }

        check_reuters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_reuters.isChecked()) {
                    reutersInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Reuters Checked", reutersInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "Reuters stories will be included in future scans.", Toast.LENGTH_LONG).show();
                    reutersInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Reuters Checked", reutersInt);
                    prefsEditor.commit();
                }
            }
        });

        check_yahoo = (CheckBox) findViewById(R.id.check_yahoo);

        if (yahooInt == 0) {
            check_yahoo.setChecked(true);
        } else {
            check_yahoo.setChecked(false);
        }

        check_yahoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_yahoo.isChecked()) {
                    yahooInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Yahoo Checked", yahooInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "Yahoo Trending items will be included in future scans.", Toast.LENGTH_LONG).show();
                    yahooInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Yahoo Checked", yahooInt);
                    prefsEditor.commit();
                }
            }
        });

        check_bing = (CheckBox) findViewById(R.id.check_bing);

        if (bingInt == 0) {
            check_bing.setChecked(true);
        } else {
            check_bing.setChecked(false);
        }

        check_bing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_bing.isChecked()) {
                    bingInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Bing Checked", bingInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "Bing search results will be included in future scans.", Toast.LENGTH_LONG).show();
                    bingInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Bing Checked", bingInt);
                    prefsEditor.commit();
                }
            }
        });

        check_google = (CheckBox) findViewById(R.id.check_google);

        if (googleInt == 0) {
            check_google.setChecked(true);
        } else {
            check_google.setChecked(false);
        }

        check_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_google.isChecked()) {
                    googleInt = 1;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Google Checked", googleInt);
                    prefsEditor.commit();
                } else {
                    Toast.makeText(getApplicationContext(), "Google search results will be included in future scans.", Toast.LENGTH_LONG).show();
                    googleInt = 0;
                    SharedPreferences.Editor prefsEditor = feedPreferences.edit();
                    prefsEditor.putInt("Google Checked", googleInt);
                    prefsEditor.commit();
                }
            }
        });

        // Drawer rows show mDrawerTitles in index order, so a tap position maps directly to
        // selectItem's cases.
        mDrawerList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.detail_row, mDrawerTitles));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The toggle also acts as the drawer listener, which is how the open and close callbacks
        // below get called.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds numbers from the current flags, then restarts the activity with
                // CLEAR_TOP and NEW_TASK if any flag differs from the snapshot taken on opening.
                // Example: all seven flags 0 on opening; unchecking one box sets its flag to 1,
                // the loop finds that index unequal, restarts once and breaks.
                numbers.clear();
                Integer[] sum = new Integer[7];
                sum[0] = cnnInt;
                sum[1] = foxInt;
                sum[2] = bbcInt;
                sum[3] = reutersInt;
                sum[4] = yahooInt;
                sum[5] = bingInt;
                sum[6] = googleInt;

                for (int i = 0; i < sum.length; i++) {
                    numbers.add(i, sum[i]);
                }

                for (int e = 0;e<sum.length;e++) {
                    if (sum[e] != compare[e]) {
                        Intent restart = new Intent(Vibes.this, Vibes.class);
                        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(restart);
                        break;
                    }
                }

                 // Refreshes the action bar menu to match the drawer state.
                 invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                open_int = 0;
                // A fresh array holding boxed copies, so later changes to the int fields leave the
                // snapshot as it was when the drawer opened.
                Integer[] sum = new Integer[7];
                sum[0] = cnnInt;
                sum[1] = foxInt;
                sum[2] = bbcInt;
                sum[3] = reutersInt;
                sum[4] = yahooInt;
                sum[5] = bingInt;
                sum[6] = googleInt;

                compare = sum;
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Handles a drawer tap by position, matching the order of mDrawerTitles, then marks the row
     * checked and closes the drawer.
     */
    private void selectItem(int position) {
        if (position == 0) {
            Intent addKeyword = new Intent(getApplicationContext(),MakePrediction.class);
            startActivity(addKeyword);
        }

        if (position == 1) {
            setExcludedDialog();
        }

        if (position == 2) {
            savedDialog();
        }

        if (position == 3) {
            // Shows placeholder, which holds nothing until one of the counting tasks has filled
            // it.
            final Dialog wordDialog = new Dialog(this, R.style.SevenDayDialog);
            if (version >= 23) {
                wordDialog.setTitle("Count of Today's Words from the Scanned News Sites");
            } else {
                wordDialog.setTitle("Count of Words from the Past 7 Days of Your Browser History");
            }
            LayoutInflater li = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.word_usage, null, false);
            wordDialog.setContentView(v);
            wordDialog.setCancelable(true);
            Button excluded_words = (Button) wordDialog.findViewById(R.id.excluded_words);
            excluded_words.setText("Some words don't add value to the count. Click here to see the excluded words.");
            ListView word_list = (ListView)wordDialog.findViewById(R.id.word_list);
            // Closes the count dialog before opening the explanation of excluded words, so the two
            // do not stack.
            excluded_words.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wordDialog.dismiss();
                    excludedDialog();
                }
            });
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, placeholder);
            word_list.setAdapter(arrayAdapter);

            wordDialog.show();
        }

        if (position == 4) {
            // Reads every stored row into the three parallel lists in cursor order, so index c
            // refers to one row in all three.
            openStoredDb();
            final Cursor clear_cursor = vStored.getAllRows();
            if (clear_cursor.getCount() > 0) {
                clear_cursor.moveToFirst();
                exc_ids.add(clear_cursor.getString(clear_cursor.getColumnIndex("_id")));
                words_urls.add(clear_cursor.getString(clear_cursor.getColumnIndex("words_or_urls")));
                inc_exc.add(clear_cursor.getString(clear_cursor.getColumnIndex("include_or_exclude")));
                while (clear_cursor.moveToNext()) {
                    exc_ids.add(clear_cursor.getString(clear_cursor.getColumnIndex("_id")));
                    words_urls.add(clear_cursor.getString(clear_cursor.getColumnIndex("words_or_urls")));
                    inc_exc.add(clear_cursor.getString(clear_cursor.getColumnIndex("include_or_exclude")));
                }

                // The prompt appears only when url and exclude values are both present among the
                // rows; otherwise the same toast as for an empty table is shown.
                if (words_urls.contains("url") && inc_exc.contains("exclude")) {
                    final Dialog clearDialog = new Dialog(this);
                    LayoutInflater l = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
                    View v1 = l.inflate(R.layout.reset_score, null, false);
                    clearDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    clearDialog.setContentView(v1);
                    clearDialog.setCancelable(true);
                    TextView sure = (TextView)v1.findViewById(R.id.are_you_sure);
                    sure.setText("This could potentially restore all the articles you've blocked out of your news feed. \n\n This will not affect articles containing excluded terms. \n\n Only do this if you need to clear out some space in your device's memory. \n\n Do you want to continue?\n");
                    Button yes = (Button) v1.findViewById(R.id.reset_yes);
                    Button no = (Button) v1.findViewById(R.id.reset_no);

                    clearDialog.show();

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearDialog.dismiss();
                            // Deletes only rows that are both url and exclude, leaving excluded
                            // words and saved articles in place; matches with a plain literal
                            // pattern acts as a whole-string equality test.
                            for (int c = 0;c<exc_ids.size();c++) {
                                if (words_urls.get(c).matches("url") && inc_exc.get(c).matches("exclude")) {
                                    vStored.deleteRow(Long.parseLong(exc_ids.get(c)));
                                }
                            }

                            // Finishing and restarting with the same intent makes the feed reload
                            // without the removed blocks.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearDialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "You have no articles blocked at this time.", Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(getApplicationContext(), "You have no articles blocked at this time.", Toast.LENGTH_LONG).show();

            }
            clear_cursor.close();
        }

        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(drawer_holder);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Lists excluded words from the stored table, adds a new one on request, and opens a
     * confirmation to remove a tapped one.
     */
    public void setExcludedDialog() {
        excDialog = new Dialog(this);
        LayoutInflater li = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.exclude_dialog, null, false);
        excDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        excDialog.setContentView(v);
        excDialog.setCancelable(true);
        TextView view1 = (TextView) v.findViewById(R.id.excluded_header);
        // The dialog lists what is stored now, not what an earlier opening listed as well.
        excluded.clear();
        x_ids.clear();
        fillers.clear();

        ArrayList<String> ex_ids = new ArrayList<>();
        ArrayList<String> ex_dates = new ArrayList<>();
        ArrayList<String> ex_terms = new ArrayList<>();
        ArrayList<String> ex_urls = new ArrayList<>();
        ArrayList<String> in_ex = new ArrayList<>();

        openStoredDb();
        Cursor exc_cursor = vStored.getAllRows();

        // Reads the first row, then the rest; the count check keeps moveToFirst from running on an
        // empty cursor.
        if (exc_cursor.getCount() > 0) {
            exc_cursor.moveToFirst();

            ex_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
            ex_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex("dates")));
            ex_terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
            ex_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
            in_ex.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));

            while (exc_cursor.moveToNext()) {
                ex_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
                ex_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex("dates")));
                ex_terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
                ex_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
                in_ex.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));
            }

            // Keeps only rows marked word and exclude, so saved and blocked articles sharing the
            // table are not listed.
            for (int i = 0;i<ex_terms.size();i++) {
                if (ex_urls.get(i).matches("word") && in_ex.get(i).matches("exclude")) {
                    excluded.add(ex_terms.get(i));
                    x_ids.add(ex_ids.get(i));
                    fillers.add("");
                }
            }
        }
        exc_cursor.close();

        ListView excluded_list = (ListView) v.findViewById(R.id.excluded_list);
        // The adapter gets ids, terms and fillers as parallel lists, so position i in the list
        // view is index i in each.
        ListAdapterModel adapter = new ListAdapterModel(this, R.layout.list_row, R.id.titles,x_ids, excluded, fillers);
        excluded_list.setAdapter(adapter);

        final EditText enter_exclude = (EditText) v.findViewById(R.id.exclude_entry);

        Button exclude = (Button) v.findViewById(R.id.exclude_add);

        excDialog.show();

        exclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty entry is refused; any other text is stored as typed.
                if (!enter_exclude.getText().toString().matches("")) {
                    openStoredDb();
                    // Stamps the row with dateTime, the time this activity instance was created,
                    // then restarts so the feed reloads with the new exclusion.
                    vStored.insertRow(dateTime, enter_exclude.getText().toString(), "word", "exclude");
                    Toast.makeText(getApplicationContext(), enter_exclude.getText().toString() + " has been excluded on " + dateTime.toString(), Toast.LENGTH_LONG).show();
                    excDialog.dismiss();
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Excluded terms cannot be blank.", Toast.LENGTH_LONG).show();
                }
            }
        });

        excluded_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The tapped position indexes x_ids and excluded together, giving the row id to
                // delete and the term to name in the prompt.
                sureDialog(Long.parseLong(x_ids.get(position)), excluded.get(position));
            }
        });
    }

    /**
     * Confirms removal of one excluded term; on yes it deletes the row by id, closes both dialogs
     * and restarts the activity so the term no longer filters the feed.
     */
    public void sureDialog(final long id, String term) {
        final Dialog sureDialog = new Dialog(this);
        LayoutInflater l = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View v1 = l.inflate(R.layout.reset_score, null, false);
        sureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sureDialog.setContentView(v1);
        sureDialog.setCancelable(true);
        TextView sure = (TextView)v1.findViewById(R.id.are_you_sure);
        sure.setText( "\"" + term + "\" will no longer be excluded. Continue?\n");
        Button yes = (Button) v1.findViewById(R.id.reset_yes);
        Button no = (Button) v1.findViewById(R.id.reset_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDialog.dismiss();
                if (excDialog != null) {
                    excDialog.dismiss();
                }
                openStoredDb();
                vStored.deleteRow(id);
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDialog.dismiss();
            }
        });

        sureDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vibes_main, menu);
        return true;
    }

    /**
     * Handles the two menu items; refresh repeats onCreate's network test, but on Wi-Fi it always
     * starts the service rather than building the table in place.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isWiFi;
        boolean isNetwork;

        switch(item.getItemId()) {
            case R.id.action_refresh:
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                    isNetwork = true;
                } else {
                    isNetwork = false;
                }

                if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                    isWiFi = true;
                } else {
                    isWiFi = false;
                }

                if (isWiFi) {
                    (new refreshCount()).execute();
                } else if (isNetwork && isConnectedFast(this)) {
                        final Dialog nowifiDialog = new Dialog(this);
                        nowifiDialog.setTitle("No Wifi Connection");
                        LayoutInflater l = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
                        View v1 = l.inflate(R.layout.reset_score, null, false);
                        nowifiDialog.setContentView(v1);
                        nowifiDialog.setCancelable(true);
                        TextView sure = (TextView)v1.findViewById(R.id.are_you_sure);
                        sure.setText("Continue loading articles? \n\nData charges may apply.");
                        Button yes = (Button) v1.findViewById(R.id.reset_yes);
                        Button no = (Button) v1.findViewById(R.id.reset_no);

                        nowifiDialog.show();

                        yes.setOnClickListener(new View.OnClickListener() {
                            // The article table is checked only when yes is tapped: empty builds
                            // the feed here, otherwise the service is started with the
                            // force-refresh extra.
                            @Override
                            public void onClick(View v) {
                                nowifiDialog.dismiss();
                                openDB();
                                cursor_i = vDb.getAllRows();
                                if (cursor_i.getCount() == 0) {
                                    (new buildDatabase()).execute();
                                } else {
                                    (new forceRefreshCount()).execute();
                                }
                                cursor_i.close();
                                vDb.close();
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getApplicationContext(), "Articles can be loaded once you have a network connection.", Toast.LENGTH_LONG).show();
                                nowifiDialog.dismiss();
                            }
                        });
                } else {
                    Toast.makeText(getApplicationContext(), "You have no internet connection. Cannot retrieve any articles at this time.", Toast.LENGTH_LONG).show();
                    }
                    break;

            // The menu button toggles the drawer open or closed.
            case R.id.vibes_menu_main:
                if (mDrawerLayout.isDrawerOpen(drawer_holder)) {
                    mDrawerLayout.closeDrawer(drawer_holder);
                } else {
                    mDrawerLayout.openDrawer(drawer_holder);
                    mDrawerLayout.bringToFront();
                }
                break;

            default:
                // Unhandled items, including the drawer toggle's home button, fall through to the
                // default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * True only for a connected active network whose type and subtype isConnectionFast accepts; it
     * queries the application context's connectivity service.
     */
    public boolean isConnectedFast(Context context){
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected() && isConnectionFast(info.getType(),info.getSubtype()));
    }

    /**
     * Wi-Fi is always fast; on mobile, the 2G-class subtypes 1xRTT, CDMA, EDGE, GPRS and iDEN and
     * any unlisted subtype return false, while EVDO, the HSPA family, UMTS, eHRPD and LTE return
     * true; any other network type is slow. Example: a mobile link reporting NETWORK_TYPE_EDGE
     * makes onCreate show the no-connection toast instead of the data-charge prompt.
     */
    public static boolean isConnectionFast(int type, int subType){
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                default:
                    return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Builds the saved-articles list from stored rows marked url and include; each such row's
     * terms value packs six fields joined by " qq ".
     */
    public void savedDialog() {
        sDialog = new Dialog(this, R.style.SevenDayDialog);
        LayoutInflater li = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.saved_dialog, null, false);
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setContentView(v);
        sDialog.setCancelable(true);
        TextView view1 = (TextView) v.findViewById(R.id.saved_header);

        openStoredDb();

        Cursor s_cursor = vStored.getAllRows();

        ArrayList<String> ex_ids = new ArrayList<>();
        ArrayList<String> ex_dates = new ArrayList<>();
        ArrayList<String> s_terms = new ArrayList<>();
        ArrayList<String> s_words_urls = new ArrayList<>();
        ArrayList<String> s_inc_exc = new ArrayList<>();

        // Fresh lists on each opening replace any left from an earlier one, which DeletionReceiver
        // then edits.
        s_ids = new ArrayList<>();
        s_data = new ArrayList<>();
        s_dates = new ArrayList<>();

        if (s_cursor.getCount() > 0) {
            s_cursor.moveToFirst();

            ex_ids.add(s_cursor.getString(s_cursor.getColumnIndex("_id")));
            ex_dates.add(s_cursor.getString(s_cursor.getColumnIndex("dates")));
            s_terms.add(s_cursor.getString(s_cursor.getColumnIndex("terms")));
            s_words_urls.add(s_cursor.getString(s_cursor.getColumnIndex("words_or_urls")));
            s_inc_exc.add(s_cursor.getString(s_cursor.getColumnIndex("include_or_exclude")));

            while (s_cursor.moveToNext()) {
                ex_ids.add(s_cursor.getString(s_cursor.getColumnIndex("_id")));
                ex_dates.add(s_cursor.getString(s_cursor.getColumnIndex("dates")));
                s_terms.add(s_cursor.getString(s_cursor.getColumnIndex("terms")));
                s_words_urls.add(s_cursor.getString(s_cursor.getColumnIndex("words_or_urls")));
                s_inc_exc.add(s_cursor.getString(s_cursor.getColumnIndex("include_or_exclude")));
            }

            // Keeps only url and include rows, carrying their save date and row id along at the
            // same index.
            for (int i = 0;i<s_terms.size();i++) {
                if (s_words_urls.get(i).matches("url") && s_inc_exc.get(i).matches("include")) {
                    s_data.add(s_terms.get(i));
                    s_dates.add(ex_dates.get(i));
                    s_ids.add(ex_ids.get(i));
                }
            }
        }
        s_cursor.close();

        s_headlines = new ArrayList<>();
        s_descriptions = new ArrayList<>();
        s_vibes = new ArrayList<>();
        s_addresses = new ArrayList<>();
        s_image_urls = new ArrayList<>();
        s_minicons = new ArrayList<>();

        if (s_ids.size() != 0) {
            for (int i = 0;i<s_ids.size();i++) {
                // Splits on the literal separator " qq "; parts 0 to 5 are headline, description,
                // address, score text, image URL and icon, so each stored value needs at least six
                // parts.
                String[] data = s_data.get(i).split(" qq ");
                s_headlines.add(data[0]);
                s_descriptions.add(data[1]);
                s_addresses.add(data[2]);
                // The save date is prefixed to the score text for display.
                s_vibes.add("Saved date: " +s_dates.get(i) + "\n\n" + data[3]);
                s_image_urls.add(data[4]);
                s_minicons.add(data[5]);
            }

            ListView saved_list = (ListView) v.findViewById(R.id.saved_list);

            vLAdapter = new savedVibesAdapter(this, R.layout.vibes_row, R.id.vibes_headline, s_headlines, s_descriptions, s_vibes, s_addresses, s_image_urls, s_minicons);
            saved_list.setAdapter(vLAdapter);

            saved_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    // Opens the tapped article's address in the in-app web dialog.
                    webDialog(s_addresses.get(position));
                }
            });

            // Registered only while this dialog shows and unregistered on dismiss, so deletion
            // broadcasts edit the lists only while they are on screen.
            registerReceiver(d_receiver, d_filter);

            sDialog.show();

            sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface sDialog) {
                    unregisterReceiver(d_receiver);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(),"You have no saved articles.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles a deletion broadcast that carries the removed row id under ResetList: it drops that
     * index from all seven saved lists, refreshes the adapter, and closes the dialog once no saved
     * articles remain.
     */
    public class DeletionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lornerix.Broadcast")) {
                String reset = intent.getExtras().getString("ResetList");
                for (int i = 0;i<s_ids.size();i++) {
                    if (s_ids.get(i).equals(reset)) {
                        s_ids.remove(i);
                        s_headlines.remove(i);
                        s_descriptions.remove(i);
                        s_addresses.remove(i);
                        s_vibes.remove(i);
                        s_image_urls.remove(i);
                        s_minicons.remove(i);
                    }
                }
                // The adapter holds these same list objects, so notifying it is enough to redraw
                // without the removed row.
                vLAdapter.notifyDataSetChanged();

                if (s_ids.size() == 0) {
                    sDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"You have no saved articles.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Explains which words the count skips and, on OK, shows the local ignored_words list in
     * sorted order.
     */
    public void excludedDialog() {
       String[] ignored_words = {"the", "to", "and", "a", "an", "be", "am", "is", "are", "was", "were", "of", "from", "for", "by", "in", "on", "than",
               "then", "about", "when", "as", "at", "but", "into", "onto", "through", "with", "without", "I", "me", "you", "has", "have", "had", "how",
               "hasn't", "haven't", "do", "don't", "that", "this", "he", "she", "them", "they", "those", "not", "we", "us", "his", "hers", "theirs",
               "their", "himself", "herself", "themselves", "him", "her", "or", "who", "whom", "whose", "who's", "it", "its", "it's", "cannot", "can't",
               "would", "could", "wouldn't", "couldn't", "should", "shouldn't", "'", "isn't", "wasn't", "weren't", "aren't", "won't", "these",
               "he's", "she's", "we've", "they've", "you've", "that's", "doesn't", "if", "either", "neither", "nor", "you're", "your", "our", "ours",
               "such", "update", "too", "Yahoo", "Trending", "Number", "News"};


        AlertDialog.Builder excludedDialog = new AlertDialog.Builder(this);
        excludedDialog.setTitle("Excluded Words");
        LayoutInflater l = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View v = l.inflate(R.layout.sure_dialog, null, false);
        excludedDialog.setView(v);
        excludedDialog.setCancelable(true);
        excludedDialog.setMessage("Articles (a, an, the), pronouns (I, he, she, etc.), and some prepositions (to, in, on, from, etc.), are excluded from the browser history word count. " +
                "\n\nWould you like to see a complete list of the excluded words?");
        excludedDialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Dialog excluded = new Dialog(Vibes.this,R.style.SevenDayDialog);
                excluded.setTitle("Excluded words");
                LayoutInflater p = (LayoutInflater)getSystemService(Vibes.this.LAYOUT_INFLATER_SERVICE);
                View v = p.inflate(R.layout.detail_list, null, false);
                excluded.setContentView(v);
                excluded.setCancelable(true);

                ListView excluded_list = (ListView) excluded.findViewById(R.id.contact_details);
                // Local list for display only; the doNotCount field used for counting is left
                // unchanged.
                ArrayList<String> doNotCount = new ArrayList<String>();
                for (int k = 0; k < ignored_words.length; k++) {
                    // Sorting on the first pass, before index 0 is read, means the loop walks the
                    // whole array in sorted order; natural String order puts the apostrophe first
                    // and capitalized words before lowercase ones. The lone apostrophe entry is
                    // left out of the shown list.
                    Arrays.sort(ignored_words);
                    if (!ignored_words[k].equals("\'")) {
                        doNotCount.add(ignored_words[k]);
                    }
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Vibes.this, android.R.layout.simple_list_item_1, doNotCount);
                excluded_list.setAdapter(arrayAdapter);
                excluded.show();
            }
        });

        excludedDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        excludedDialog.show();
    }

    /**
     * Shows one URL in an in-app WebView with close, open-externally and score controls; the save
     * button is hidden because this dialog is opened from the saved-articles list.
     */
    private void webDialog(final String url) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        String dateTime = dtf.format(c.getTime());

        final Dialog webDialog = new Dialog(this);
        LayoutInflater li = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.webview_dialog, null, false);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(v);
        webDialog.setCancelable(true);

        ImageButton close = (ImageButton) v.findViewById(R.id.close);

        final TextView vibes_score = (TextView) v.findViewById(R.id.vibes_score);
        vibes_score.setText(v_score);

        ImageButton expand = (ImageButton) v.findViewById(R.id.expand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the URL to whichever app handles it, outside this dialog.
                Uri uri = Uri.parse(url);
                Intent eIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(eIntent);
            }
        });

        ImageButton save = (ImageButton) v.findViewById(R.id.site_save);
        save.setVisibility(View.GONE);

        WebView wv1 = (WebView) v.findViewById(R.id.google_results);
        // MyBrowser keeps followed links inside this WebView, and JavaScript is enabled for the
        // loaded pages.
        wv1.setWebViewClient(new MyBrowser());
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv1.loadUrl(url);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webDialog.dismiss();
            }
        });

        webDialog.show();
    }

    /**
     * Whole-string match for an optional sign, optional digits, an optional dot and at least one
     * digit: "42", "-3.5" and ".5" match, while "3." and the empty string do not.
     */
    public static boolean isNumeric(String s) {
        return s.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Sets an inexact repeating alarm that broadcasts to AlarmReceiver every 1000*60*60*8 =
     * 28,800,000 ms, eight hours, first firing eight hours from now on the elapsed-realtime clock,
     * which does not wake the device.
     */
    private void setRecurringAlarm(Context context) {

        Intent downloader = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any matching pending intent, and cancel
        // clears an alarm set with a matching intent before the new one is set.
        PendingIntent recurringDownload = PendingIntent.getBroadcast(context,
                0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            alarms.cancel(recurringDownload);
        }

        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, 11);
        updateTime.set(Calendar.MINUTE,0);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000*60*60*8,
                1000*60*60*8, recurringDownload);
    }

    /**
     * Back closes an open drawer first; only a press with the drawer closed leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(drawer_holder)) {
            mDrawerLayout.closeDrawer(drawer_holder);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(start_receiver);
    }

    /**
     * On the start-service action, opens RefreshDialog as a new activity.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            if (i.getAction().equals("com.lornerix.StartService")) {
                Intent refresh = new Intent(getApplicationContext(),RefreshDialog.class);
                startActivity(refresh);
            }
        }
    }

    /**
     * The getters return the live fields, not copies, so callers see later counts and flag
     * changes.
     */
    public ignoreCapitalsList getPlaceholder() {
        return placeholder;
    }

    public ignoreCapitalsList getWord_Only() {
        return word_only;
    }

    public ArrayList getWordCounts() {
        return wordCounts;
    }

    public ArrayList getSiteNumbers() {
        return numbers;
    }

    /**
     * Reduces one title token to letters and digits, then drops the digits. Text from http or www
     * onward and text up to a .com, .html, .net, .org or .gov is removed, then image extensions,
     * digits and every remaining non-letter character. Example: "site.com/page" loses "site.com"
     * leaving "/page", and the slash goes last, giving "page"; "2016" becomes the empty string.
     */
    public static String cleanUpText(String s) {
        String cleaned = s.replaceAll("http.*", "").replaceAll("www.*", "").replaceAll(".*\\.com","").replaceAll(".*\\.html","")
                .replaceAll(".*\\.net","").replaceAll(".*\\.org","").replaceAll(".*\\.gov","")
                .replaceAll("\\.jpg","").replaceAll("\\.png","").replaceAll("\\.gif","")
                .replaceAll("\\d", "").replaceAll("[^\\p{L}\\p{Nd}]+","");
        return cleaned;
    }

    /**
     * Creates and opens a new helper on each call; callers close vDb when they are done.
     */
    private void openDB() {
        vDb = new VibesDatabase(getApplicationContext());
        vDb.open();
    }

    /**
     * Closes any earlier instance first, so the many dialogs that call this keep one open
     * stored-table helper at a time.
     */
    private void openStoredDb() {
        if (vStored != null) {
            vStored.close();
        }
        vStored = new VibesStoredDatabase(this);
        vStored.open();
    }

    private void openvBHDb() {
        vBHDb = new VibesBHDatabase(getApplicationContext());
        vBHDb.open();
    }

    /**
     * Scans every running service reported by ActivityManager for one whose class name equals
     * serviceClass's name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads each followed link in the same WebView and returns true so the link is not handed to
     * another app.
     */
    class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Fallback page that shows its section number from its arguments; the empty public constructor
     * lets the framework re-create it.
     */
    public static class DummySectionFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";


        public DummySectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_vibes_main_dummy, container, false);
            TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_label);
            // Reads ARG_SECTION_NUMBER, which getItem sets to position + 1.
            dummyTextView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A numbered dummy is built first, but each of the four positions getCount allows replaces
         * it with FragmentA to FragmentD, so the dummy is returned only for a position above 3.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
            fragment.setArguments(args);
            if (position == 0) {
                fragment = new FragmentA();
            }
            if (position == 1) {
                fragment = new FragmentB();
            }
            if (position == 2) {
                fragment = new FragmentC();
            }
            if (position == 3) {
                fragment = new FragmentD();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are uppercased with the default locale's case rules.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.vibes_title1).toUpperCase(l);
                case 1:
                    return getString(R.string.vibes_title2).toUpperCase(l);
                case 2:
                    return getString(R.string.vibes_title3).toUpperCase(l);
                case 3:
                    return getString(R.string.vibes_title4).toUpperCase();
            }
            return null;
        }

    }

    /**
     * Fetches articles in the background behind a progress dialog, stores each one in the article
     * table, at API 23 and up counts today's words, and finally broadcasts RefreshList.
     */
    private class buildDatabase extends AsyncTask<Void, Void, Void> {
        Dialog buildDialog;
        int bh_word_count = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            buildDialog = new Dialog(Vibes.this,R.style.SevenDayDialog);
            buildDialog.setTitle("Building your news feed...");
            LayoutInflater paper = (LayoutInflater)getSystemService(Vibes.this.LAYOUT_INFLATER_SERVICE);
            View v = paper.inflate(R.layout.progress_dialog, null, false);
            buildDialog.setContentView(v);
            buildDialog.setCancelable(true);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBar1);
            TextView progress = (TextView) v.findViewById(R.id.progress_text);
            progress.setText("This can take a little while depending on your device, but don't worry, it will be much faster next time.");
            buildDialog.show();
            // bh_word_count is word_only.size() - 1 capped at 9: 4 words give 3, 15 give 9, an
            // empty list gives -1; readSites receives this value.
            if (word_only.size() <= 9) {
                bh_word_count = word_only.size()-1;
            } else {
                bh_word_count = 9;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The reader gets the current word_only list and the creation-time date string.
            VibesSiteReader reader = new VibesSiteReader(word_only, formattedDate);
            reader.readSites(bh_word_count);
            // Takes the reader's lists by reference; index i across all seven describes one
            // article, which the insert loop relies on.
            articleURLs = reader.articleURLs;
            articleHeadlines = reader.articleHeadlines;
            articleDesc = reader.articleDesc;
            articleDates = reader.articleDates;
            imageURLs = reader.imageURLs;
            favicons = reader.favicons;
            result_scores = reader.result_scores;

            openDB();

             // One row per headline, so the other six lists need at least as many entries as
             // articleHeadlines.
             for (int i = 0;i<articleHeadlines.size();i++) {
                 vDb.insertRow(articleDates.get(i),articleHeadlines.get(i),articleDesc.get(i),articleURLs.get(i),
                         imageURLs.get(i),favicons.get(i),result_scores.get(i));
             }

            vDb.close();

            if (version >= 23) {
                // storeTodaysWords receives doNotCount and the shared words list; whatever words
                // holds afterwards is counted the same way the other tasks count.
                reader.storeTodaysWords(getApplicationContext(), doNotCount, words);

                {
                    // Adds each distinct word once to placeholder and counts its case-insensitive
                    // occurrences in words, so placeholder and wordCounts share indices. Example:
                    // words [vote, tax, vote] gives placeholder [vote, tax] and wordCounts [2, 1].
                    if (words.size() > 0) {
                        for (String t : words) {
                            if (!(placeholder.contains(t))) {
                                placeholder.add(t);
                                int count = 0;
                                for (int j = 0; j < words.size(); j++) {
                                    if (words.get(j).equalsIgnoreCase(t)) {
                                        count++;
                                    }
                                }
                                wordCounts.add(count);
                            }
                        }

                        // Rewrites each entry as five spaces, the count, a space and the word,
                        // e.g. "     2 vote"; the sort below reads every digit in the string, so
                        // the count stands alone only when the word has no digits.
                        for (int k = 0; k < wordCounts.size(); k++) {
                            placeholder.set(k, "     " + String.valueOf(wordCounts.get(k)) + " " + placeholder.get(k));
                        }

                        // Both lists are sorted by count and then reversed, so wordCounts[k] keeps
                        // equalling the count shown in placeholder[k].
                        Collections.sort(wordCounts);

                        // Orders by the number formed from all digits in the string, ascending.
                        // Example: "     1 tax" gives 1 and "     2 vote" gives 2, so tax sorts
                        // first and, after the reverse below, vote leads.
                        Collections.sort(placeholder, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return extractInt(o1) - extractInt(o2);
                            }

                            int extractInt(String s) {
                                String num = s.replaceAll("\\D", "");
                                // return 0 if no digits found
                                return num.isEmpty() ? 0 : Integer.parseInt(num);
                            }
                        });

                        Collections.reverse(wordCounts);
                        Collections.reverse(placeholder);

                        // Strips digits and then spaces, so "     2 vote" becomes "vote"; these
                        // are appended to word_only in placeholder's order.
                        for (String s : placeholder) {
                            String new_string = s.replaceAll("\\d","");
                            new_string = new_string.replaceAll(" ","");
                            word_only.add(new_string);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Broadcasts RefreshList once the table is filled; FLAG_INCLUDE_STOPPED_PACKAGES lets
            // the broadcast also reach receivers in stopped packages.
            buildDialog.dismiss();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setAction("com.lornerix.RefreshList");
            sendBroadcast(intent);
        }
    }

    /**
     * Starts VibesService to do the fetch, then at API 23 and up runs getNewsCount if nothing has
     * been counted into words yet.
     */
    private class refreshCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent startS = new Intent(getApplicationContext(), VibesService.class);
            startService(startS);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            {
                if (version >= 23) {
                    if (words.size() == 0) {
                        (new getNewsCount()).execute();
                    }
                }
            }
        }
    }

    /**
     * Same as refreshCount, but the service intent carries the extra "Force Refresh" set to
     * "force".
     */
    private class forceRefreshCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String force_refresh = "force";

            Intent service = new Intent(getApplicationContext(), VibesService.class);

            service.putExtra("Force Refresh",force_refresh);

            startService(service);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            {
                if (version >= 23) {
                    if (words.size() == 0) {
                        (new getNewsCount()).execute();
                    }
                }
            }
        }
    }

    /**
     * Below API 23 only: rebuilds the word table from the titles of browser-history entries from
     * the past seven days, then counts the words the same way buildDatabase does.
     */
    private class ListViewBHistoryLoader extends AsyncTask<ignoreCapitalsList, Void, ignoreCapitalsList>
    {
        ArrayList<String> titles;
        ArrayList<String> urls;
        ArrayList<String> dates;
        ArrayList<Bitmap> bitmaps;
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        /**
         * Flags for onPostExecute: no_bh when the history query returns nothing, short_bh when it
         * returns rows but none from the past week.
         */
        int no_bh = 0;
        int short_bh = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The word table is opened here on the UI thread and closed at the end of
            // doInBackground.
            openvBHDb();

            progressDialog = new Dialog(Vibes.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater pop = (LayoutInflater)getSystemService(Vibes.this.LAYOUT_INFLATER_SERVICE);
            View v = pop.inflate(R.layout.progress_dialog, null, false);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBar1);
            progressDialog.setContentView(v);
            progressDialog.show();
            titles = new ArrayList<>();
            urls = new ArrayList<>();
            dates = new ArrayList<>();
            bitmaps = new ArrayList<>();
        }

        @Override
        protected ignoreCapitalsList doInBackground(ignoreCapitalsList... params) {
            // Clears the word table before rebuilding, so it holds only words from the current
            // run.
            Cursor open_cursor = vBHDb.getAllRows();
            if (open_cursor.getCount() > 0) {
                vBHDb.deleteAll();
            }
            open_cursor.close();

            ContentResolver cr = getContentResolver();

            // Newest entries first.
            String sortOrder = BookmarkColumns.DATE + " DESC";

            String[] projection = new String[] {
                    BookmarkColumns.TITLE,
                    BookmarkColumns.URL,
                    BookmarkColumns.DATE,
                    BookmarkColumns.FAVICON
            };

            Calendar c = Calendar.getInstance();
            Date current = c.getTime();

            Cursor rows = null;
            // The provider query may return null, which is treated the same as an empty history.
            rows = cr.query(Browser.BOOKMARKS_URI, projection, null, null, sortOrder);
            if (rows != null && rows.getCount()>0) {
                while (rows.moveToNext())
                {
                    String title = rows.getString(rows.getColumnIndex(projection[0]));
                    String url = rows.getString(rows.getColumnIndex(projection[1]));
                    String date_number = rows.getString(rows.getColumnIndex(projection[2]));
                    Calendar calendar = Calendar.getInstance();
                    // DATE holds epoch milliseconds as text; a value that does not parse as a long
                    // is skipped by the NumberFormatException catch.
                    if (date_number != null && !date_number.isEmpty() && !date_number.equals("")) {
                        try {
                            long date_difference = Long.parseLong(date_number);
                            calendar.setTimeInMillis(Long.parseLong(date_number));
                            String date_url = sdfDateTime.format(calendar.getTime());
                            try {
                                convertedDate = sdfDateTime.parse(date_number);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // keep only entries from the last seven days
                            if ((current.getTime() - date_difference) <= DateUtils.WEEK_IN_MILLIS) {
                                titles.add(title);
                                urls.add(url);
                                dates.add(date_url);
                            }
                        } catch (NumberFormatException e) {
                        }

                    }
                }
                rows.close();

                if (titles.size() != 0) {
                    for (int t = 0;t<titles.size();t++) {
                        // Splits each title on single spaces and passes every token through
                        // cleanUpText; empty results, stop words and numbers are dropped, and the
                        // rest go into both the word table and words.
                        String[] line = titles.get(t).split(" ");
                        for (int i = 0; i < line.length; i++) {
                            String s = cleanUpText(line[i]);
                            if (s.equals("") || doNotCount.contains(s) || isNumeric(s)) {
                            } else {
                                // The word is stored with the literal strings "date" and "url" in
                                // the other two columns.
                                vBHDb.insertRow(s, "date", "url");
                                words.add(s);
                            }
                        }
                    }
                } else {
                    short_bh++;
                }
            } else {
                no_bh++;
            }

            // Same count, formatting, sort and word_only steps as in buildDatabase, with the same
            // worked example.
            if (words.size() > 0) {
                for (String t : words) {
                    if (!(placeholder.contains(t))) {
                        placeholder.add(t);
                        int count = 0;
                        for (int j = 0; j < words.size(); j++) {
                            if (words.get(j).equalsIgnoreCase(t)) {
                                count++;
                            }
                        }
                        wordCounts.add(count);
                    }
                }

                for (int k = 0; k < wordCounts.size(); k++) {
                    placeholder.set(k, "     " + String.valueOf(wordCounts.get(k)) + " " + placeholder.get(k));
                }

                Collections.sort(wordCounts);

                Collections.sort(placeholder, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return extractInt(o1) - extractInt(o2);
                    }

                    int extractInt(String s) {
                        String num = s.replaceAll("\\D", "");
                        // return 0 if no digits found
                        return num.isEmpty() ? 0 : Integer.parseInt(num);
                    }
                });

                Collections.reverse(wordCounts);
                Collections.reverse(placeholder);

                for (String s : placeholder) {
                    String new_string = s.replaceAll("\\d","");
                    new_string = new_string.replaceAll(" ","");
                    word_only.add(new_string);
                }
            }
            vBHDb.close();
            // Returns the shared placeholder list itself.
            return placeholder;
        }

        @Override
        protected void onPostExecute(ignoreCapitalsList result) {
            // no_bh takes precedence over short_bh; with both at zero no toast appears.
            progressDialog.dismiss();
            if (no_bh != 0) {
                Toast.makeText(getApplicationContext(),"No browser history. Vibes will generate article scores once you have a browser history built up.",Toast.LENGTH_LONG).show();
            } else if (short_bh != 0) {
                Toast.makeText(getApplicationContext(),"Looks like you haven't been online for a while. Vibes will generate article scores once you have a browser history built up.",Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * At API 23 and up, rebuilds the count from the word table's titles column behind a progress
     * dialog, appending every stored row to words before counting.
     */
    private class getNewsCount extends AsyncTask<ignoreCapitalsList, Void, ignoreCapitalsList>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(Vibes.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater pop = (LayoutInflater)getSystemService(Vibes.this.LAYOUT_INFLATER_SERVICE);
            View v = pop.inflate(R.layout.progress_dialog, null, false);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBar1);
            progressDialog.setContentView(v);
            progressDialog.show();
        }

        @Override
        protected ignoreCapitalsList doInBackground(ignoreCapitalsList... params) {
            // Opened and closed inside doInBackground, so the table is read off the UI thread.
            openvBHDb();
            Cursor open_cursor = vBHDb.getAllRows();

            if (open_cursor.getCount() > 0) {
                open_cursor.moveToFirst();
                words.add(open_cursor.getString(open_cursor.getColumnIndex("titles")));

                while (open_cursor.moveToNext()) {
                    words.add(open_cursor.getString(open_cursor.getColumnIndex("titles")));
                }


            }
            open_cursor.close();

            // Same count, formatting, sort and word_only steps as in buildDatabase.
            if (words.size() > 0) {
                for (String t : words) {
                    if (!(placeholder.contains(t))) {
                        placeholder.add(t);
                        int count = 0;
                        for (int j = 0; j < words.size(); j++) {
                            if (words.get(j).equalsIgnoreCase(t)) {
                                count++;
                            }
                        }
                        wordCounts.add(count);
                    }
                }

                for (int k = 0; k < wordCounts.size(); k++) {
                    placeholder.set(k, "     " + String.valueOf(wordCounts.get(k)) + " " + placeholder.get(k));
                }

                Collections.sort(wordCounts);

                Collections.sort(placeholder, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return extractInt(o1) - extractInt(o2);
                    }

                    int extractInt(String s) {
                        String num = s.replaceAll("\\D", "");
                        // return 0 if no digits found
                        return num.isEmpty() ? 0 : Integer.parseInt(num);
                    }
                });

                Collections.reverse(wordCounts);
                Collections.reverse(placeholder);

                for (String s : placeholder) {
                    String new_string = s.replaceAll("\\d","");
                    new_string = new_string.replaceAll(" ","");
                    word_only.add(new_string);
                }
            }

            vBHDb.close();
            return placeholder;
        }

        @Override
        protected void onPostExecute(ignoreCapitalsList result) {
            progressDialog.dismiss();
        }
    }
}
