/*
 * Shows today's stored articles in a list, dropping those from switched-on sites and those that
 * match excluded words or blocked URLs, and falls back to yesterday's articles when nothing is
 * left. onCreateView reads the exclusion rules from VibesStoredDatabase into parallel lists and
 * builds the scanned site list from the activity's site numbers. It then calls getData, which
 * reads VibesDatabase and fills the six parallel lists the adapter shows. Tapping a row opens a
 * dialog with a web view and a save button that writes the article to the stored database. Two
 * broadcast receivers act on the same lists: one removes a blocked URL's rows in place, and the
 * other rebuilds the list once and then unregisters itself.
 */
package com.lornerix.vibesnews;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds all list state in fields, so the click listener and both receivers see the lists that
 * getData built last.
 */
public class FragmentA extends Fragment {

    View v;
    /**
     * r_indicater is 1 while r_receiver is registered and 0 after the receiver has unregistered
     * itself.
     */
    int milliseconds, r_indicater;

    ListView vibes_items;
    /**
     * headlines, descriptions, minicons, addresses, vibes and image_urls are parallel: index i of
     * each describes the same row, so every add or remove has to touch all six together.
     */
    ArrayList<String> headlines, descriptions, dates, minicons;
    ArrayList<String> addresses, vibes, image_urls;

    private GoogleApiClient client2;
    Calendar c = Calendar.getInstance();

    VibesDatabase vDb;
    VibesStoredDatabase vStored; //for bookmarking sites

    Cursor cursor_i;

    TextView no_recents;

    String v_headline, v_desc, v_url;
    String v_image_url, v_score, v_vibes;
    String v_fav_url;

    ignoreCapitalsList placeholder = new ignoreCapitalsList();
    /**
     * exc_ids, terms, words_urls and inc_exc are parallel copies of the stored rule table's
     * columns, with one entry per row.
     */
    ArrayList<String> exc_ids = new ArrayList<>();
    ArrayList<String> terms = new ArrayList<>();
    ArrayList<String> words_urls = new ArrayList<>();
    ArrayList<String> inc_exc = new ArrayList<>();

    /**
     * excluded holds word terms and excluded_articles holds URL terms from rules marked exclude,
     * and getData checks each of today's articles against both.
     */
    ArrayList<String> excluded = new ArrayList<>();
    ArrayList<String> x_ids = new ArrayList<>();
    ArrayList<String> excluded_articles = new ArrayList<>();
    ArrayList<String> excluded_ids = new ArrayList<>();
    ArrayList<String> fillers = new ArrayList<>();
    ArrayList<String> scanned = new ArrayList<>();
    ArrayList<Integer> numbers = new ArrayList<>();

    VibesListViewAdapter vibes_list;

    /**
     * These action strings must match the ones checked again in BlockedReceiver and
     * RefreshListReceiver.
     */
    IntentFilter b_filter = new IntentFilter("com.lornerix.BlockedArticle");
    BlockedReceiver b_receiver = new BlockedReceiver();

    IntentFilter r_filter = new IntentFilter("com.lornerix.RefreshList");
    RefreshListReceiver r_receiver = new RefreshListReceiver();


    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in v, so a recreated view returns the same hierarchy instead
        // of inflating a second one.
        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_a, container, false);
        }

        super.onCreate(savedInstanceState);

        MobileAds.initialize(getContext());
        mAdView = (AdView) v.findViewById(R.id.fa_adView);
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        // The emulator and this device's ANDROID_ID are both registered as test devices, so
        // requests from them are served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(android_id)
                .build();
        mAdView.loadAd(adRequest);

        // Registered on every view creation, and r_indicater records it so onDestroy can
        // unregister it unless the receiver already did.
        getContext().registerReceiver(r_receiver, r_filter);
        r_indicater = 1;

        FacebookSdk.sdkInitialize(getContext());


        no_recents = (TextView) v.findViewById(R.id.no_recents);

        vibes_items = (ListView) v.findViewById(R.id.vibes_new_items);
        milliseconds = Calendar.getInstance().get(Calendar.MILLISECOND);

        placeholder = ((Vibes)getActivity()).getPlaceholder();
        numbers = ((Vibes)getActivity()).getSiteNumbers();

        String[] sites = {"cnn.com", "foxnews.com", "bbc", "reuters.com", "yahoo.com", "bing/app-icon.png", "google-favicon-icon.png"};

        // numbers must have at least sites.length (7) entries, with index h belonging to sites[h].
        // scanned keeps the same positions and puts the text "null" in slots that are not set to
        // 1.
        // The view can be created again for this fragment, so these lists start empty here.
        scanned.clear();
        // Since scanned was just cleared, each add(h, …) lands at the end. For example, numbers
        // starting 1, 0 make scanned start "cnn.com", "null".
        for (int h = 0; h < sites.length; h++)
        {
            if (numbers.get(h) == 1)
            {
                scanned.add(h, sites[h]);
            }
            else
            {
                scanned.add(h, "null");
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the offline notice that AlarmReceiver posts under the same id 1 once the user is
        // looking at the list.
        mNotificationManager.cancel(1);

        // As with scanned, the rule lists are emptied so that a second view creation does not
        // append the same rules again.
        exc_ids.clear();
        terms.clear();
        words_urls.clear();
        inc_exc.clear();
        excluded.clear();
        x_ids.clear();
        fillers.clear();
        excluded_articles.clear();
        excluded_ids.clear();
        openStoredDb();
        Cursor exc_cursor = vStored.getAllRows();

        if (exc_cursor.getCount() > 0)
        {
            // moveToFirst reads the first row and moveToNext walks the rest, so each row is copied
            // once into the four parallel lists.
            exc_cursor.moveToFirst();
            exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
            terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
            words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
            inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));


            while (exc_cursor.moveToNext())
            {
                exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
                terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
                words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
                inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));

            }

            for (int e = 0; e < terms.size(); e++)
            {
                if (words_urls.get(e).matches("word") && inc_exc.get(e).matches("exclude"))
                {
                    excluded.add(terms.get(e));
                    x_ids.add(exc_ids.get(e));
                    fillers.add("");
                }

                if (words_urls.get(e).matches("url") && inc_exc.get(e).matches("exclude"))
                {
                    excluded_articles.add(terms.get(e));
                    excluded_ids.add(exc_ids.get(e));
                }
            }
        }
        exc_cursor.close();

        openDB();
        cursor_i = vDb.getAllRows();
        // getData only runs when the table has rows. It opens its own cursor on a fresh database
        // handle, and openDB closes this one.
        if (cursor_i.getCount() != 0)
        {
            getData();
        } else
            {
            no_recents.setText("\n\nThere are no recent articles right now. Try again later.");
            }
        cursor_i.close();
        vDb.close();
        // client2 is built last here and used by onStart, which the fragment lifecycle runs after
        // onCreateView.
        client2 = new GoogleApiClient.Builder(getContext()).addApi(AppIndex.API).build();
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Connects before starting the view action; onStop ends the same action and then
        // disconnects.
        client2.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "VibesResults Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
        );
        AppIndex.AppIndexApi.start(client2, viewAction);

    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "VibesResults Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
        );
        AppIndex.AppIndexApi.end(client2, viewAction);
        client2.disconnect();
        // vStored is closed here, but openStoredDb reopens it on the next save, so the save button
        // still works after a stop and restart.
        vStored.close();

    }

    /**
     * Rebuilds the six display lists from scratch from VibesDatabase and replaces the adapter, so
     * the click listener and receivers read fresh list objects through the fields.
     */
    public void getData()
    {

        // Stored dates are matched as exact strings, so a row only counts as today or yesterday if
        // its date uses this same two-digit month and day and four-digit year form.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Calendar c = Calendar.getInstance();

        String current = df.format(c.getTime());

        // Calendar.add rolls back across month and year ends, so yesterday is still right on the
        // first day of a month.
        c.add(Calendar.DATE, -1); // minus number would decrement the days
        String yesterday = df.format(c.getTime());

        ArrayList<String> articleURLs = new ArrayList<>();
        ArrayList<String> articleHeadlines = new ArrayList<>();
        ArrayList<String> articleDesc = new ArrayList<>();
        ArrayList<String> articleDates = new ArrayList<>();
        ArrayList<String> imageURLs = new ArrayList<>();
        ArrayList<String> favicons = new ArrayList<>();

        ArrayList<String> yestURLs = new ArrayList<>();
        ArrayList<String> yestHeadlines = new ArrayList<>();
        ArrayList<String> yestDesc = new ArrayList<>();
        ArrayList<String> yestDates = new ArrayList<>();
        ArrayList<String> yest_imageURLs = new ArrayList<>();
        ArrayList<String> yest_favicons = new ArrayList<>();

        ArrayList<String> keywords = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        headlines = new ArrayList<>();
        descriptions = new ArrayList<>();
        dates = new ArrayList<>();
        addresses = new ArrayList<>();
        image_urls = new ArrayList<>();
        minicons = new ArrayList<>();
        vibes = new ArrayList<>();
        ArrayList<String> scores = new ArrayList<>();


        // The handle opened here is closed in either branch at the end of this method.
        openDB();

        Cursor cursor = vDb.getAllRows();

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            ids.add(cursor.getString(cursor.getColumnIndex("_id")));
            articleDates.add(cursor.getString(cursor.getColumnIndex("date")));
            articleHeadlines.add(cursor.getString(cursor.getColumnIndex("headline")));
            articleDesc.add(cursor.getString(cursor.getColumnIndex("description")));
            articleURLs.add(cursor.getString(cursor.getColumnIndex("articleUrl")));
            imageURLs.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
            favicons.add(cursor.getString(cursor.getColumnIndex("faviconUrl")));
            scores.add(cursor.getString(cursor.getColumnIndex("score")));

            while (cursor.moveToNext())
            {
                ids.add(cursor.getString(cursor.getColumnIndex("_id")));
                articleDates.add(cursor.getString(cursor.getColumnIndex("date")));
                articleHeadlines.add(cursor.getString(cursor.getColumnIndex("headline")));
                articleDesc.add(cursor.getString(cursor.getColumnIndex("description")));
                articleURLs.add(cursor.getString(cursor.getColumnIndex("articleUrl")));
                imageURLs.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
                favicons.add(cursor.getString(cursor.getColumnIndex("faviconUrl")));
                scores.add(cursor.getString(cursor.getColumnIndex("score")));
            }
        }
        cursor.close();


        if (!articleDates.isEmpty())
        {
            for (int j = 0; j < articleHeadlines.size(); j++)
            {
                // skip articles from sites that are switched on in the scanned list
                int sb = 0;
                // Any entry of scanned found in either the image URL or the article URL drops the
                // row from both today's and yesterday's lists. The | operator evaluates both sides
                // but gives the same result as ||.
                for (String h : scanned) {

                    if (imageURLs.get(j).contains(h) | articleURLs.get(j).contains(h)) {
                        sb += 1;
                    }

                }

                if (sb == 0)
                {
                    if (articleDates.get(j).equals(current))
                    {
                        int x_count = 0;

                        // x_count counts excluded words found, ignoring case, in the headline or
                        // description. One hit hides the row, and an empty word matches every row
                        // because containsIgnoreCase treats it as contained.
                        for (String p : excluded)
                        {
                            if (containsIgnoreCase(articleHeadlines.get(j), p) | containsIgnoreCase(articleDesc.get(j), p))
                            {
                                x_count += 1;
                            }
                        }

                        // addresses.contains keeps the first row for a repeated URL and drops
                        // later ones, and excluded_articles hides URLs saved as exclude rules;
                        // both checks match exact strings.
                        if (x_count == 0 && (!addresses.contains(articleURLs.get(j))) && (!excluded_articles.contains(articleURLs.get(j))))
                        {
                            headlines.add(articleHeadlines.get(j));
                            // The shown description is the date, a space, then the summary. vibes
                            // gets a single space, so all six lists gain one entry per row.
                            descriptions.add(articleDates.get(j) + " " + articleDesc.get(j));
                            vibes.add(" ");
                            addresses.add(articleURLs.get(j));
                            image_urls.add(imageURLs.get(j));
                            minicons.add(favicons.get(j));
                        }


                    }

                    // Yesterday's rows are gathered without the word, duplicate and blocked-URL
                    // checks above, and only the fallback below uses them.
                    if (articleDates.get(j).equals(yesterday))
                    {
                        yestHeadlines.add(articleHeadlines.get(j));
                        yestDesc.add(articleDesc.get(j));
                        yestDates.add(articleDates.get(j));
                        yestURLs.add(articleURLs.get(j));
                        yest_imageURLs.add(imageURLs.get(j));
                        yest_favicons.add(favicons.get(j));
                    }
                }
            }
        }

        // fall back to yesterday's articles when none are left for today
        if (headlines.size() == 0)
        {

            for (int k = 0; k < yestHeadlines.size(); k++)
            {
                headlines.add(yestHeadlines.get(k));
                descriptions.add(yestDates.get(k) + " " + yestDesc.get(k));
                vibes.add(" ");
                addresses.add(yestURLs.get(k));
                image_urls.add(yest_imageURLs.get(k));
                minicons.add(yest_favicons.get(k));
            }

        }

        // The adapter receives these same list objects, which the receivers later change in place.
        if (headlines.size() != 0)
        {
            vibes_list = new VibesListViewAdapter(getActivity(), R.layout.vibes_row, R.id.vibes_headline, headlines, descriptions, vibes, addresses, image_urls, minicons);
            vibes_items.setAdapter(vibes_list);

            vibes_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, final View v, int position, long arg3) {
                    // position indexes the parallel lists. The values are stored in fields because
                    // webDialog and its save button read them later.
                    v_headline = headlines.get(position);
                    v_desc = descriptions.get(position);
                    v_vibes = vibes.get(position);
                    v_image_url = image_urls.get(position);
                    v_fav_url = minicons.get(position);

                    // Entries starting with "Vibes" lose their first 13 characters and the rest is
                    // put into the sentence. Any other entry, such as the single space getData
                    // stores, is shown as it is.
                    if (vibes.get(position).startsWith("Vibes"))
                    {
                        v_score = "Words in the title & description of this site occur " + vibes.get(position).substring(13) + " times in the last 7 days of your browser history.";
                    }
                    else
                    {
                        v_score = vibes.get(position);
                    }

                    v_url = addresses.get(position);

                    if (!v_url.startsWith("http"))
                    {
                        webDialog("http://" + v_url);
                    }
                    else
                    {
                        webDialog(v_url);
                    }
                }
            });

            // The blocked-article receiver is registered only when the list has items, together
            // with vibes_list, which onDestroy checks before unregistering it.
            vDb.close();
            getContext().registerReceiver(b_receiver, b_filter);
        }
        else
        {
            vDb.close();
            // Takes the earlier rows off the screen, since the lists behind them are now empty.
            vibes_items.setAdapter(null);
            no_recents.setText("\n\nThere are no recent articles right now. Try again later.");
        }
    }

    //display web dialog w/ site bookmarking
    private void webDialog(final String url)
    {
        Calendar c = Calendar.getInstance();
        // hh with a gives a 12-hour clock with an AM/PM marker. The one timestamp is shared by the
        // toast and the saved row.
        SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        final String dateTime = dtf.format(c.getTime());

        final Dialog webDialog = new Dialog(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.webview_dialog, null, false);

        // requestWindowFeature has to come before setContentView, since Android throws when a
        // feature is requested after content is added.
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(v);
        webDialog.setCancelable(true);
        ImageButton close = (ImageButton) v.findViewById(R.id.close);
        TextView vibes_score = (TextView) v.findViewById(R.id.vibes_score);
        vibes_score.setText(v_score);
        ImageButton expand = (ImageButton) v.findViewById(R.id.expand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the same URL to whichever app handles ACTION_VIEW, outside the dialog.
                Uri uri = Uri.parse(url);
                Intent eIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(eIntent);
            }
        });

        ImageButton save = (ImageButton) v.findViewById(R.id.site_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openStoredDb closes any previous handle first, so repeated saves do not leave
                // more than one handle from this fragment open.
                openStoredDb();
                Toast.makeText(getContext(), v_headline + " saved to database on " + dateTime.toString(), Toast.LENGTH_LONG).show();
                // The six values are joined with " qq " between them, in the order headline,
                // description, url, vibes, image URL and favicon URL.
                vStored.insertRow(dateTime, v_headline + " qq " + v_desc + " qq "+ url + " qq " + v_vibes + " qq " + v_image_url + " qq " + v_fav_url, "url", "include");
            }
        });

        WebView wv1 = (WebView) v.findViewById(R.id.google_results);
        // MyBrowser keeps followed links inside this web view, and JavaScript is enabled so that
        // script-driven pages render.
        wv1.setWebViewClient(new MyBrowser());
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv1.loadUrl(url);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                webDialog.dismiss();
            }
        });

        webDialog.show();
    }
    /**
     * Removes every row whose URL equals the ResetVibes extra from all six lists, then tells the
     * adapter to redraw.
     */
    public class BlockedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.lornerix.BlockedArticle"))
            {
                Bundle extra = intent.getExtras();
                String reset = extra.getString("ResetVibes");

                // size() is read on each pass, so the bound shrinks as rows are removed.
                for (int z = 0; z < addresses.size(); z++)
                {
                    if (addresses.get(z).equals(reset))
                    {
                        headlines.remove(z);
                        descriptions.remove(z);
                        addresses.remove(z);
                        vibes.remove(z);
                        image_urls.remove(z);
                        minicons.remove(z);
                        // The next row has moved into index z, so it is checked too.
                        z--;
                    }
                }
                // vibes_list is set whenever this receiver is registered, because getData sets
                // both in the same branch.
                vibes_list.notifyDataSetChanged();
            }
        }
    }

    /**
     * A one-shot receiver: after the first matching broadcast it rebuilds the list, then
     * unregisters itself and clears r_indicater.
     */
    public class RefreshListReceiver extends BroadcastReceiver
    {
        @Override

        public void onReceive(Context context, Intent intent)

        {
            if (intent.getAction().equals("com.lornerix.RefreshList"))
            {
                // Replaces the list fields and sets a new adapter, or none when there are no
                // results.
                getData();

                // getData has just set vibes_list to a new adapter over the new lists whenever
                // headlines is non-empty.
                if (!headlines.isEmpty())
                {
                    vibes_list.notifyDataSetChanged();
                } else
                    {
                    Toast.makeText(getContext(), "No relevant recent articles are being returned at this time.", Toast.LENGTH_LONG).show();
                    }
                // Clearing r_indicater as well makes onDestroy skip a second unregisterReceiver,
                // which would throw IllegalArgumentException.
                getContext().unregisterReceiver(r_receiver);
                r_indicater = 0;

            }
        }
    }

    /**
     * Closing the old handle before replacing it means vDb never leaves an earlier database handle
     * open.
     */
    private void openDB() {
        if (vDb != null) {
            vDb.close();
        }
        vDb = new VibesDatabase(getContext());
        vDb.open();
    }

    /**
     * Uses the same close-then-open pattern as openDB, for the stored rules and bookmarks table.
     */
    private void openStoredDb() {
        if (vStored != null) {
            vStored.close();
        }
        vStored = new VibesStoredDatabase(getContext());
        vStored.open();
    }

    /**
     * Returns whether what occurs in src, ignoring case. For example, with src "Breaking News" and
     * what "news", length is 4 and i starts at 13 - 4 = 9. There 'N' equals firstUp, regionMatches
     * succeeds, and the result is true.
     */
    public static boolean containsIgnoreCase(String src, String what)
    {
        final int length = what.length();
        if (length == 0)
            return true; // Empty string is contained

        final char firstLo = Character.toLowerCase(what.charAt(0));
        final char firstUp = Character.toUpperCase(what.charAt(0));

        // Walks start positions from the last one that fits down to 0. When what is longer than
        // src, i starts negative and the method returns false.
        for (int i = src.length() - length; i >= 0; i--) {
            // Quick check before calling the more expensive regionMatches() method:
            final char ch = src.charAt(i);
            if (ch != firstLo && ch != firstUp)
                continue;

            // regionMatches with ignoreCase true compares the full length, so a match on the first
            // letter alone is not enough.
            if (src.regionMatches(true, i, what, 0, length))
                return true;
        }

        return false;
    }



    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        // getData sets vibes_list only when it registers b_receiver, so vibes_list doubles as the
        // registration flag, even after every row has been blocked.
        if (vibes_items != null && vibes_list != null)
        {
            getContext().unregisterReceiver(b_receiver);
        }
        // Skipped once RefreshListReceiver has unregistered itself.
        if (r_indicater == 1)
        {
            getContext().unregisterReceiver(r_receiver);
        }
    }

    /**
     * The ad view is paused before, and resumed after, the fragment's own handling, following the
     * fragment's lifecycle.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    // keeps page navigation inside the dialog's web view
    class MyBrowser extends WebViewClient
    {
        /**
         * Loading the URL here and returning true stops the web view from handing the link to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }
}
