/*
 * Runs the news feed end to end under Robolectric. Each test starts the local NewsSites server
 * with the SITES lines, picks a network type through Support, and then either launches Vibes or
 * calls VibesService directly; it finally reads back the article table, the word table and the tab
 * fragments. The network type decides whether articles are read at once, after a confirmation
 * dialog, or only when the service gets a "Force Refresh" extra. tearDown stops the server and
 * clears the proxy properties after every test, so one test's sites never serve the next one.
 */
package com.lornerix.vibesnews;

import static com.lornerix.vibesnews.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Each line holds tab-separated fields: a site key, how many days old the article is, its
     * headline and its description. assertSitesStored's expected rows show the day field at work:
     * a line with 1 becomes a day(1) row.
     */
    static final String[] SITES = {
            "cnn\t0\tElection results draw record crowds\tVoters lined up for hours to welcome the count.",
            "cnn\t1\tMarkets close higher\tStocks rose for a third day.",
            "fox\t0\tSenate passes the budget bill\tThe bill goes to the House.",
            "reuters\t0\tOil prices fall\tDemand forecasts were cut.",
            "reuters\t1\tCentral bank holds rates\tRates are unchanged.",
            "bbc\t0\tScientists map the ocean floor\tA new survey of the deep.",
    };

    /** Checks that each stand-in article is stored as the sites' reading code takes it apart. */
    static void assertSitesStored() {
        // Each row has the form "date|headline|description|url|image|score", as built by
        // Support.articles().
        List<String> rows = articles();
        String cnn = "http://www.cnn.com/", reuters = "http://www.reuters.com/article/", image = "http://s1.reutersmedia.net/resources/r/?m=";
        // The expected rows follow each site's own URL and image shapes. The headline becomes a
        // lowercase, hyphen-joined slug, and path(n) is placed inside the dated URLs. The third
        // row keeps an empty description and the score "Score". The last row keeps two trailing
        // spaces after its headline.
        List<String> expected = Arrays.asList(
                day(0) + "|Election results draw record crowds|Voters lined up for hours to welcome the count.|" + cnn + path(0)
                        + "/world/election-results-draw-record-crowds/index.html|" + cnn + "images/election-results-draw-record-crowds.jpg|0",
                day(1) + "|Markets close higher|Stocks rose for a third day.|" + cnn + path(1)
                        + "/world/markets-close-higher/index.html|" + cnn + "images/markets-close-higher.jpg|0",
                day(0) + "|Senate passes the budget bill||http://www.foxnews.com/world/" + path(0)
                        + "/senate-passes-the-budget-bill.html|http://www.foxnews.com|Score",
                day(0) + "|Oil prices fall|Demand forecasts were cut.|" + reuters + "oil-prices-fall|" + image + "oil-prices-fall&w=200|0",
                day(1) + "|Central bank holds rates|Rates are unchanged.|" + reuters + "central-bank-holds-rates|" + image + "central-bank-holds-rates&w=200|0",
                day(0) + "|Scientists map the ocean floor  |A new survey of the deep.|http://www.bbc.com/news/scientists-map-the-ocean-floor"
                        + "|http://ichef.bbci.co.uk/news/250/scientists-map-the-ocean-floor.jpg|0");
        // containsAll ignores the order in which the sites were stored, and the size check that
        // follows rules out extra rows.
        assertTrue(rows.toString(), rows.containsAll(expected));
        assertEquals(6, rows.size());
    }

    /** The day daysAgo as the sites write it in their URLs. */
    static String path(int daysAgo) {
        String day = day(daysAgo);
        // day() gives "MM/dd/yyyy". substring(6) takes the year and substring(0, 5) takes "MM/dd",
        // so the result is "yyyy/MM/dd".
        return day.substring(6) + "/" + day.substring(0, 5);
    }

    /** The words of the day's word table. */
    static List<String> words() {
        VibesBHDatabase db = new VibesBHDatabase(context()).open();
        List<String> words = new ArrayList<>();
        for (Cursor c = db.getAllRows(); !c.isAfterLast(); c.moveToNext()) {
            // Only column 1 of each row is collected, so the list holds the words themselves.
            words.add(c.getString(1));
        }
        db.close();
        return words;
    }

    @After
    public void tearDown() {
        stopSites();
    }

    @Test
    public void firstRunOnWifiReadsEverySiteAndShowsTheArticles() throws Exception {
        startSites(SITES);
        wifi();
        Vibes vibes = launch();
        FragmentA recent = tab(vibes, 0);
        // Articles are read in the background, so the test drives the looper until the recent tab
        // has built its list.
        waitFor(() -> recent.vibes_list != null);

        assertSitesStored();
        // Words come from descriptions as well as headlines ("welcome"), while "the" is not in the
        // table.
        assertTrue(words().contains("Election") && words().contains("Oil") && words().contains("welcome") && !words().contains("the"));

        // The recent tab shows only today's articles, and four of the six SITES lines have a day
        // field of 0.
        assertEquals(4, recent.headlines.size());
        assertTrue(recent.headlines.contains("Senate passes the budget bill"));
    }

    @Test
    public void withoutWifiTheFirstRunAsksBeforeMobileDataAndWarnsWithoutNetwork() throws Exception {
        startSites(SITES);
        noNetwork();
        launch();
        // With no active network, the first launch shows only this toast and reads nothing.
        assertEquals("You have no internet connection. Cannot retrieve any articles at this time.", ShadowToast.getTextOfLatestToast());

        fastMobile();
        Vibes vibes = launch();
        // On mobile data, the first launch asks before reading, and the article table stays empty
        // until the user answers.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Continue loading articles? \n\nData charges may apply.", ((TextView) ask.findViewById(R.id.are_you_sure)).getText().toString());
        assertTrue(articles().isEmpty());
        ask.findViewById(R.id.reset_yes).performClick();
        FragmentA recent = tab(vibes, 0);
        waitFor(() -> recent.vibes_list != null);
        assertEquals(6, articles().size());
    }

    @Test
    public void refreshOnWifiRunsTheServiceBehindRefreshDialogAndTheTabsReload() throws Exception {
        startSites(SITES);
        wifi();
        // The old article is seeded so the test can check that the refresh replaces the table. The
        // two terms give one full match and one partial match.
        article(0, "Old story", "Gone after the refresh.", "http://www.cnn.com/old", "http://www.cnn.com/old.jpg", "0");
        stored("election crowds", "word", "include");
        stored("oil prices rise", "word", "include");
        Vibes vibes = launch();
        FragmentB matches = tab(vibes, 1);
        // Before the refresh the only article has score "0", so the matches tab is empty.
        assertTrue(matches.headlines.isEmpty());

        shadowOf(vibes).clickMenuItem(R.id.action_refresh);
        // Robolectric records started services without running them. The test therefore waits for
        // the start, then builds the service and calls onHandleIntent itself.
        waitFor(() -> shadowOf(vibes.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(vibes.getApplication()).getNextStartedService();
        assertEquals(VibesService.class.getName(), started.getComponent().getClassName());

        RefreshDialog refreshDialog = Robolectric.buildActivity(RefreshDialog.class).setup().get();
        Robolectric.buildService(VibesService.class, started).create().get().onHandleIntent(started);
        idle();
        assertEquals(RefreshDialog.class.getName(), shadowOf(vibes).getNextStartedActivity().getComponent().getClassName());
        assertTrue(refreshDialog.isFinishing());

        assertFalse(articles().toString().contains("Old story"));
        assertTrue(words().contains("Scientists"));
        assertEquals("Election results draw record crowds", matches.headlines.get(0));
        // Both words of "election crowds" appear in the headline, so the score is 100%.
        assertTrue(matches.vibes.get(0).startsWith("MATCH found: this article is 100% relevant to your prediction: [election crowds]"));
        assertEquals("Oil prices fall", matches.headlines.get(1));
        // Two of the three words in "oil prices rise" appear ("oil", "prices"). 2/3 shows as 66%
        // because the fraction is truncated.
        assertTrue(matches.vibes.get(1).startsWith("MATCH found: this article is 66% relevant"));
        assertEquals(2, matches.headlines.size());

        FragmentC related = tab(vibes, 2);
        assertEquals("[Election results draw record crowds]", related.headlines.toString());
        assertEquals("Related to your search term: election crowds", related.vibes.get(0));
        assertTrue(related.addresses.get(0).startsWith("www.cnn.com/"));
    }

    @Test
    public void onMobileTheServiceDownloadsOnlyWhenForced() throws Exception {
        startSites(SITES);
        fastMobile();
        // On mobile data without the force extra, the service leaves the table as it is, so the
        // single old row remains.
        article(0, "Old story", "Kept without Wi-Fi.", "http://www.cnn.com/old", "http://www.cnn.com/old.jpg", "0");
        VibesService service = Robolectric.buildService(VibesService.class).create().get();
        service.onHandleIntent(new Intent(context(), VibesService.class));
        assertEquals(1, articles().size());

        service.onHandleIntent(new Intent(context(), VibesService.class).putExtra("Force Refresh", "force"));
        assertSitesStored();
        assertTrue(words().contains("Election"));
        // The fourth broadcast sent during the forced run is the stop action.
        assertEquals("com.lornerix.StopService", shadowOf(vibesApp()).getBroadcastIntents().get(3).getAction());
    }

    @Test
    public void theAlarmStartsTheServiceOnANetworkAndOtherwiseNotifiesUntilATabOpens() {
        wifi();
        new AlarmReceiver().onReceive(context(), new Intent());
        // On Wi-Fi, the alarm starts the service straight away.
        assertEquals(VibesService.class.getName(), shadowOf(vibesApp()).getNextStartedService().getComponent().getClassName());

        noNetwork();
        new AlarmReceiver().onReceive(context(), new Intent());
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1));
        // With no network, the alarm posts notification 1 and vibrates for 500 ms instead.
        assertEquals(500, shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        launch();
        // Launching the app cancels that notification.
        assertEquals(null, shadowOf(nm).getNotification(1));
    }

    static android.app.Application vibesApp() {
        // context() returns the application itself, so this cast lets shadowOf read its broadcasts
        // and started services.
        return (android.app.Application) context();
    }
}
