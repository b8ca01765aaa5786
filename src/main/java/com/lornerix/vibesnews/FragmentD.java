/*
 * Builds a ranked list of stored news articles and opens each one in an in-app web dialog.
 * onCreateView reads site flags and word weights from the host Vibes activity and loads excluded
 * words and URLs from VibesStoredDatabase. It then calls getData, which scores each article in
 * VibesDatabase by the weighted words in its headline and description, and keeps six parallel
 * lists in descending score order for VibesListViewAdapter. Tapping a row sets the v_ fields and
 * opens webDialog, whose save button writes the article back to the stored database. Two broadcast
 * receivers either drop a blocked article from the lists or rerun getData, and onDestroy
 * unregisters whichever of them is still registered.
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
import android.os.Build;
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

public class FragmentD extends Fragment {

    ignoreCapitalsList placeholder = new ignoreCapitalsList();
    /**
     * word_only and wordCounts are replaced by the host activity's lists in onCreateView. getData
     * treats them as parallel: it adds wordCounts.get(j) to an article's score when
     * word_only.get(j) appears in it.
     */
    ignoreCapitalsList word_only = new ignoreCapitalsList();
    ignoreCapitalsList doNotCount = new ignoreCapitalsList();
    ArrayList<Integer> wordCounts = new ArrayList<Integer>();

    VibesStoredDatabase vStored;

    /**
     * Filled from the stored database in onCreateView, one entry per row, so index i of exc_ids,
     * terms, words_urls and inc_exc describes the same row.
     */
    ArrayList<String> exc_ids = new ArrayList<String>();
    ArrayList<String> terms = new ArrayList<String>();

    ArrayList<String> words_urls = new ArrayList<String>();
    ArrayList<String> inc_exc = new ArrayList<String>();
    /**
     * excluded holds words that drop any article containing them, matched without regard to case;
     * excluded_articles holds article URLs, dropped only on an exact match.
     */
    ArrayList<String> excluded = new ArrayList<String>();
    ArrayList<String> x_ids = new ArrayList<String>();
    ArrayList<String> excluded_articles = new ArrayList<String>();
    ArrayList<String> excluded_ids = new ArrayList<String>();
    ArrayList<String> fillers = new ArrayList<String>();
    ArrayList<String> scanned = new ArrayList<String>();

    ArrayList<Integer> numbers = new ArrayList<Integer>();

    String[] ignoredWords = { "the", "to", "and", "a", "an", "be", "am", "is", "are", "was", "were", "of", "from", "for", "by", "in", "on",
            "than", "then", "about", "when", "as", "at", "but", "into", "onto", "through", "with", "without", "I", "me", "you", "has", "have", "had", "how",
            "hasn't", "haven't", "do", "don't", "that", "this", "he", "she", "it", "them", "they", "those", "not", "we", "us", "my", "his", "hers", "theirs", "their",
            "himself", "herself", "themselves", "him", "her", "or", "who", "whom", "whose", "who's", "it", "its", "it's", "cannot", "can't", "would", "could", "wouldn't",
            "couldn't", "should", "shouldn't", "'", "isn't", "wasn't", "weren't", "aren't", "won't", "these", "he's", "she's", "we've", "they've", "you've", "that's", "doesn't", "if", "either", "neither",
            "nor", "you're", "your", "our", "ours", "such", "update", "too", "b", "c", "d", "e", "f", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "Yahoo", "Trending", "Number", "News", "AP" };

    /**
     * Display lists rebuilt by getData: index i of vibes, headlines, descriptions, addresses,
     * image_urls and minicons describes one article, in descending score order. BlockedReceiver
     * removes from all six together, and onItemClick reads them by row position.
     */
    ArrayList<String> vibes;
    ArrayList<String> headlines;
    ArrayList<String> descriptions;
    ArrayList<String> dates;
    ArrayList<String> addresses;
    ArrayList<String> image_urls;
    ArrayList<String> minicons;

    ListView vibes_items;
    VibesDatabase vDb;
    Cursor cursor_i;

    String v_score;
    String v_url;
    String v_headline;
    String v_desc;
    String v_image_url;
    String v_fav_url;
    String v_vibes;

    int version = Build.VERSION.SDK_INT;
    Calendar c = Calendar.getInstance();

    VibesListViewAdapter vibes_list;
    TextView no_scoreds;
    int milliseconds;

    /**
     * Broadcast action for a blocked article; the intent carries the article URL in its ResetVibes
     * extra, which BlockedReceiver looks up in addresses.
     */
    IntentFilter b_filter = new IntentFilter("com.lornerix.BlockedArticle");
    BlockedReceiver b_receiver = new BlockedReceiver();

    IntentFilter r_filter = new IntentFilter("com.lornerix.RefreshList");
    RefreshListReceiver r_receiver = new RefreshListReceiver();
    /**
     * 1 while r_receiver is registered. RefreshListReceiver sets it to 0 when it unregisters
     * itself, so onDestroy does not unregister it a second time, which Android rejects with an
     * IllegalArgumentException.
     */
    int r_indicater = 0;

    private AdView mAdView;
    View v;

    private GoogleApiClient client2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in v, so when this fragment instance creates its view again it
        // reuses the same view tree instead of inflating a new one.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_d, container, false);
        }

        super.onCreate(savedInstanceState);

        MobileAds.initialize(getContext());
        mAdView = (AdView) v.findViewById(R.id.fd_adView);

        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The emulator and this device's ANDROID_ID are added as test devices, so on them the
        // banner is served as a test ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(android_id)
                .build();

        mAdView.loadAd(adRequest);

        // r_indicater records the registration so that onDestroy knows to unregister it.
        getContext().registerReceiver(r_receiver, r_filter);
        r_indicater = 1;

        FacebookSdk.sdkInitialize(getContext());

        no_scoreds = (TextView) v.findViewById(R.id.no_scoreds);
        vibes_items = (ListView) v.findViewById(R.id.vibes_scored_items);

        Calendar cal = Calendar.getInstance();
        milliseconds = cal.get(Calendar.MILLISECOND);

        Vibes vibes = (Vibes) getActivity();
        placeholder = vibes.getPlaceholder();
        word_only = vibes.getWord_Only();
        wordCounts = vibes.getWordCounts();
        numbers = vibes.getSiteNumbers();

        // Index j of sites pairs with numbers.get(j), so numbers needs at least seven entries or
        // the loop below throws IndexOutOfBoundsException.
        String[] sites = {"cnn.com", "foxnews.com", "bbc", "reuters.com", "yahoo.com", "bing/app-icon.png", "google-favicon-icon.png"};

        // A flag of 1 puts the site string in scanned; any other value puts the literal text
        // "null". getData skips articles whose URL or image URL contains any scanned entry, so
        // URLs containing "null" are skipped too.
        // The view can be created again for this fragment, so these lists start empty here.
        scanned.clear();
        for (int j = 0; j < sites.length; j++) {
            if(numbers.get(j) == 1) {
                scanned.add(j, sites[j]);
            } else {
                scanned.add(j, "null");
            }
        }

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels this app's notification with id 1 each time the list view is built.
        notificationManager.cancel(1);

        exc_ids.clear();
        terms.clear();
        words_urls.clear();
        inc_exc.clear();
        excluded.clear();
        x_ids.clear();
        fillers.clear();
        excluded_articles.clear();
        excluded_ids.clear();
        // openStoredDb closes any earlier vStored handle before opening a new one; this handle
        // stays open until onStop or the next openStoredDb call.
        openStoredDb();

        Cursor exc_cursor = vStored.getAllRows();

        if (exc_cursor.getCount() > 0) {
            // The first row is read before the loop because moveToNext then advances from it; an
            // empty cursor skips the whole block.
            exc_cursor.moveToFirst();

            exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
            terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
            words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
            inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));

            while (exc_cursor.moveToNext()) {

                exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
                terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
                words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
                inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));

            }

            for (int i = 0; i < terms.size(); i++) {
                // matches tests the whole string as a regular expression, so only rows whose type
                // is exactly word and whose flag is exactly exclude qualify. Rows saved by
                // webDialog carry url and include and fall into neither branch.
                if (words_urls.get(i).matches("word") && inc_exc.get(i).matches("exclude")) {
                    excluded.add(terms.get(i));
                    // x_ids and fillers grow in step with excluded, one entry per excluded word.
                    x_ids.add(exc_ids.get(i));
                    fillers.add("");
                }
                if (words_urls.get(i).matches("url") && inc_exc.get(i).matches("exclude")) {
                    excluded_articles.add(terms.get(i));
                    excluded_ids.add(exc_ids.get(i));
                }
            }
        }
        exc_cursor.close();

        openDB();

        cursor_i = vDb.getAllRows();

        // This cursor is only used to test for rows. getData opens the database again, closing this
        // handle, and runs its own query.
        if (cursor_i.getCount() != 0) {
            getData();
        } else {
            no_scoreds.setText("\n\nArticles are scored by their relevance and posted here.");
        }
        cursor_i.close();
        vDb.close();

        // Built here and connected in onStart, which the fragment lifecycle calls after
        // onCreateView, so client2 is set before it is used.
        client2 = new GoogleApiClient.Builder(getContext()).addApi(AppIndex.API).build();

        return v;

    }

    @Override
    public void onStart() {
        super.onStart();

        client2.connect();
        // Reports the page view to App Indexing; onStop ends the same action before disconnecting
        // the client.
        Action viewAction2 = Action.newAction(
                Action.TYPE_VIEW,
                "VibesResults Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
        );
        AppIndex.AppIndexApi.start(client2, viewAction2);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction2 = Action.newAction(
                Action.TYPE_VIEW,
                "VibesResults Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
        );
        AppIndex.AppIndexApi.end(client2, viewAction2);
        client2.disconnect();

        // Closes the stored database opened in onCreateView or by a save button.
        vStored.close();
    }

    /**
     * Reads every article in VibesDatabase and rebuilds the display lists from scratch. It skips
     * articles from scanned sites, articles scoring 1 or less, articles containing an excluded
     * word and articles with an excluded URL. A new adapter is set when any article survives;
     * otherwise the list is emptied and the placeholder text is shown. vDb is opened at the start
     * and closed on both paths.
     */
    public void getData() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar now = Calendar.getInstance();

        ArrayList<String> articleURLs = new ArrayList<String>();
        ArrayList<String> articleHeadlines = new ArrayList<String>();
        ArrayList<String> articleDesc = new ArrayList<String>();
        ArrayList<String> articleDates = new ArrayList<String>();
        ArrayList<String> imageURLs = new ArrayList<String>();
        ArrayList<String> favicons = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();

        headlines = new ArrayList<String>();
        descriptions = new ArrayList<String>();
        dates = new ArrayList<String>();
        addresses = new ArrayList<String>();
        image_urls = new ArrayList<String>();
        minicons = new ArrayList<String>();

        vibes = new ArrayList<String>();
        // headlineScores holds each kept article's score at the same index as the display lists,
        // in descending order, and is used only to place new entries.
        ArrayList<Integer> headlineScores = new ArrayList<Integer>();
        ArrayList<String> scores = new ArrayList<String>();

        openDB();

        // Cursor to see if database has any articles stored.
        Cursor cursor = vDb.getAllRows();

        // Read every stored article row if there are any.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            ids.add(cursor.getString(cursor.getColumnIndex("_id")));
            articleDates.add(cursor.getString(cursor.getColumnIndex("date")));
            articleHeadlines.add(cursor.getString(cursor.getColumnIndex("headline")));
            articleDesc.add(cursor.getString(cursor.getColumnIndex("description")));
            articleURLs.add(cursor.getString(cursor.getColumnIndex("articleUrl")));
            imageURLs.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
            favicons.add(cursor.getString(cursor.getColumnIndex("faviconUrl")));
            scores.add(cursor.getString(cursor.getColumnIndex("score")));

            while (cursor.moveToNext()) {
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

        if (!articleDates.isEmpty()) {

            for (int i = 0; i < articleHeadlines.size(); i++) {

                // siteCount counts the scanned sites found in this article's URL or image URL.
                int siteCount = 0;

                for (String s : scanned) {
                    boolean ac = articleURLs.get(i).contains(s);
                    boolean ic = imageURLs.get(i).contains(s);
                    if (ac | ic) {
                            ++siteCount;
                    }
                }

                // Only articles from sites that were not scanned are scored.
                if (siteCount == 0) {


                    // k is the article's score: the sum of the weights of the listed words found
                    // in its headline or description. This match is case-sensitive, unlike the
                    // exclusion check. Example: if word_only starts with Senate and budget,
                    // weighted 4 and 3, and only budget appears, k is 3.
                    int k = 0;
                    int test;

                    if (!word_only.isEmpty()) {

                        // Only the first 100 words count, which caps the work per article;
                        // wordCounts must hold at least test entries.
                        if(word_only.size() < 100) {
                            test = word_only.size();
                        } else {
                            test = 100;
                        }

                        for (int j = 0; j < test; j++) {

                            boolean ac = articleHeadlines.get(i).contains(word_only.get(j));
                            boolean ic = articleDesc.get(i).contains(word_only.get(j));

                            if (ac | ic) {
                                k += wordCounts.get(j);
                            }
                        }

                        // With entries already kept, the article goes before the first kept score
                        // that is not larger than k, or to the end if every score is larger.
                        // Example: with scores 9, 5, 2 and k of 5, l of 0 fails (9 is larger and
                        // not last) and l of 1 inserts, giving 9, 5, 5, 2; a tie goes ahead of the
                        // earlier article.
                        if (headlineScores.size() != 0) {

                            for (int l = 0; l < headlineScores.size(); l++) {

                                // Scores of 0 or 1 are not listed on either branch.
                                if (k > 1) {
                                    int x_count = 0;
                                    for (String c : excluded) {

                                        boolean c_headline = containsIgnoreCase(articleHeadlines.get(i), c);
                                        boolean c_desc = containsIgnoreCase(articleDesc.get(i), c);

                                        if (c_headline | c_desc) {
                                            ++x_count;
                                        }

                                    }

                                    if (x_count == 0) {

                                        // addresses.contains keeps a URL from being placed twice.
                                        // After an append it also ends the loop quietly: the next
                                        // l finds the appended score equal to k, but the URL is
                                        // already present.
                                        if (headlineScores.get(l) <= k
                                                && !addresses.contains(articleURLs.get(i))
                                                && !excluded_articles.contains(articleURLs.get(i))) {

                                            headlineScores.add(l, k);
                                            headlines.add(l, articleHeadlines.get(i));
                                            descriptions.add(l, articleDesc.get(i));
                                            vibes.add(l, "Vibes score: " + String.valueOf(k));
                                            addresses.add(l, articleURLs.get(i));
                                            image_urls.add(l, imageURLs.get(i));
                                            minicons.add(l, favicons.get(i));

                                            // Stops the scan once the article is placed, leaving
                                            // the later scores untouched.
                                            break;

                                        } else if (headlineScores.get(l) > k && l == headlineScores.size() - 1
                                                && !addresses.contains(articleURLs.get(i))
                                                && !excluded_articles.contains(articleURLs.get(i))) {

                                            // Reached only at the last index when every kept score
                                            // is larger than k, so the article is appended.
                                            // Example: scores 9, 5 and k of 3 give 9, 5, 3.
                                            headlineScores.add(k);
                                            headlines.add(articleHeadlines.get(i));
                                            descriptions.add(articleDesc.get(i));
                                            vibes.add("Vibes score: " + String.valueOf(k));
                                            addresses.add(articleURLs.get(i));
                                            image_urls.add(imageURLs.get(i));
                                            minicons.add(favicons.get(i));

                                        }
                                    }
                                }
                            }
                        } else if (k > 1) {
                            // First article to pass: no ordering is needed, and with the lists
                            // empty no duplicate check is needed either.
                            int x_count = 0;
                            for (String c : excluded) {

                                boolean c_headline = containsIgnoreCase(articleHeadlines.get(i), c);
                                boolean c_desc = containsIgnoreCase(articleDesc.get(i), c);

                                if (c_headline | c_desc) {
                                    ++x_count;
                                }

                            }

                            if (x_count == 0 && !excluded_articles.contains(articleURLs.get(i))) {
                                headlineScores.add(k);
                                headlines.add(articleHeadlines.get(i));
                                descriptions.add(articleDesc.get(i));
                                vibes.add("Vibes score: " + String.valueOf(k));
                                addresses.add(articleURLs.get(i));
                                image_urls.add(imageURLs.get(i));
                                minicons.add(favicons.get(i));
                            }

                        }
                    }
                }
            }
        }

        if (!headlines.isEmpty()) {
            // onItemClick reads headlines and the other lists by the clicked position, so each row
            // must come from the same index of every list.
            vibes_list = new VibesListViewAdapter(getContext(), R.layout.vibes_row, R.id.vibes_headline, headlines, descriptions, vibes, addresses, image_urls, minicons);
            vibes_items.setAdapter(vibes_list);
            vibes_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    v_headline = headlines.get(position);
                    v_desc = descriptions.get(position);
                    v_vibes = vibes.get(position);
                    v_image_url = image_urls.get(position);
                    v_fav_url = minicons.get(position);
                    v_url = addresses.get(position);

                    // Every entry built by getData starts with the 13 characters Vibes score: and
                    // a space, which substring(13) drops; for Vibes score: 42 it yields 42. SDK 23
                    // and above get the Daily News wording, lower versions the Browser History
                    // wording.
                    if (vibes.get(position).startsWith("Vibes")) {
                        v_score = "Words in the title & description of this site add up to a score of " + vibes.get(position).substring(13) + " from the Daily News Word Count.";

                        if (version < 23) {

                            v_score = "Words in the title & description of this site add up to a score of " + vibes.get(position).substring(13) + " from the Browser History Word Count.";

                        }

                    } else {
                        v_score = vibes.get(position);
                    }

                    if (!v_url.startsWith("http")) {
                        webDialog("http://" + v_url);
                    } else {
                        webDialog(v_url);
                    }

                }
            });

            vDb.close();

            // b_receiver is registered only when the list has rows, together with vibes_list, which
            // onDestroy checks before unregistering it.
            getContext().registerReceiver(b_receiver, b_filter);

        } else {
            vDb.close();
            // Takes the earlier rows off the screen, since the lists behind them are now empty.
            vibes_items.setAdapter(null);
            no_scoreds.setText("\n\nArticles are scored by their relevance and posted here.");
        }
    }

    /**
     * Shows url in a dialog WebView together with the current v_score. The expand button hands the
     * URL to another app through ACTION_VIEW, and the save button stores the article. It reads the
     * v_ fields, so callers set them first, as onItemClick does.
     */
    private void webDialog(final String url) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        // Taken when the dialog opens, so every save from this dialog records this time, not the
        // time of the click.
        final String dateTime = dtf.format(c.getTime());

        final Dialog webDialog = new Dialog(getContext());
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.webview_dialog, null, false);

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

                Uri uri = Uri.parse(url);
                Intent eIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(eIntent);

            }
        });

        ImageButton save = (ImageButton) v.findViewById(R.id.site_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reopening closes the previous vStored handle first, so the insert works even
                // after onStop has closed the stored database.
                openStoredDb();

                Toast.makeText(getContext(), v_headline + " saved to database on " + dateTime.toString(), Toast.LENGTH_LONG).show();

                // Stores the article as one text joined by qq, with url and include as type and
                // flag, so the exclusion pass in onCreateView ignores it. The v_ fields are read
                // at click time and hold the row tapped last.
                vStored.insertRow(dateTime, v_headline + " qq " + v_desc + " qq " + url + " qq " + v_vibes + " qq " + v_image_url + " qq " + v_fav_url, "url", "include");
            }
        });

        WebView wv1 = (WebView) v.findViewById(R.id.google_results);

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
     * Keeps at most one open VibesDatabase in vDb by closing the previous handle before opening a
     * new one; getData relies on this when it reopens the database.
     */
    private void openDB() {
        if (vDb != null) {
            vDb.close();
        }
        vDb = new VibesDatabase(getContext());
        vDb.open();
    }

    private void openStoredDb() {
        if (vStored != null) {
            vStored.close();
        }
        vStored = new VibesStoredDatabase(getContext());
        vStored.open();
    }

    /**
     * Scans start positions from the last one that fits down to 0, checking the first character
     * before calling regionMatches. Example: src Hello World and what world give start 6, where W
     * equals the upper-case first letter and regionMatches confirms the match. If what is longer
     * than src, the loop does not run and the result is false; null for either argument throws
     * NullPointerException.
     */
    public static boolean containsIgnoreCase(String src, String what) {
        final int length = what.length();
        if (length == 0)
            return true; // Empty string is contained

        final char firstLo = Character.toLowerCase(what.charAt(0));
        final char firstUp = Character.toUpperCase(what.charAt(0));

        for (int i = src.length() - length; i >= 0; i--) {
            // Quick check before calling the more expensive String.regionMatches() method:
            final char ch = src.charAt(i);
            if (ch != firstLo && ch != firstUp)
                continue;

            if (src.regionMatches(true, i, what, 0, length))
                return true;
        }

        return false;
    }

    // Keeps link navigation inside the dialog's WebView.
    class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the app has handled the navigation, since it
            // has already loaded the URL in the same view.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onDestroy() {

        // Releases the ad view before super.onDestroy; the null check covers the case where
        // onCreateView never ran.
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();

        // getData sets vibes_list when it registers b_receiver, so this holds even after every row
        // has been blocked.
        if (vibes_items != null && vibes_list != null) {
            getContext().unregisterReceiver(b_receiver);
        }

        if(r_indicater == 1) {
            getContext().unregisterReceiver(r_receiver);
        }
    }

    @Override
    public void onPause() {

        // Pauses ads while the fragment is not in the foreground; onResume restarts them after
        // super.onResume.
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

    /**
     * Removes the article whose URL equals the ResetVibes extra from all six display lists at the
     * same index, keeping them aligned, then refreshes the adapter. getData does not keep a URL
     * twice, so at most one index matches.
     */
    public class BlockedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context con, Intent intent) {

            if (intent.getAction().equals("com.lornerix.BlockedArticle")) {
                String reset = intent.getExtras().getString("ResetVibes");

                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).equals(reset)) {
                        headlines.remove(i);
                        descriptions.remove(i);
                        addresses.remove(i);
                        vibes.remove(i);
                        image_urls.remove(i);
                        minicons.remove(i);
                    }
                }

                vibes_list.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reruns getData on each refresh broadcast until it yields at least one article. It then
     * unregisters itself and clears r_indicater, so later broadcasts are ignored and onDestroy
     * skips it. While the list stays empty, it stays registered and tries again on the next
     * broadcast.
     */
    public class RefreshListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context con, Intent intent) {

            if (intent.getAction().equals("com.lornerix.RefreshList")) {

                getData();

                if (!headlines.isEmpty()) {

                    // getData has already set a new adapter on the ListView, so this notify goes
                    // to that new adapter.
                    vibes_list.notifyDataSetChanged();

                    getContext().unregisterReceiver(r_receiver);

                    r_indicater = 0;
                }
            }
        }
    }
}
