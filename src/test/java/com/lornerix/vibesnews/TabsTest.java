/*
 * Checks what each of the four tabs shows and how its rows respond: 0 is recent, 1 matches, 2
 * related and 3 scored. Rows are seeded with Support's article and stored helpers before a launch,
 * because the fragments read the tables when they are built. That is why tests call launch() again
 * after seeding. Row views come from the adapters, and taps, dialogs and started intents are
 * checked through Robolectric shadows.
 */
package com.lornerix.vibesnews;

import static com.lornerix.vibesnews.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Reusing one URL lets the tests cover a duplicate URL and blocking that URL.
     */
    static final String CNN = "http://www.cnn.com/a", CNN_IMAGE = "http://www.cnn.com/a.jpg";

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps row position of a tab's list, as a user does. */
    static void tap(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter, and the looper then
        // runs the click's work.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void recentShowsTodaysFilteredArticlesElseYesterdaysElseAMessage() {
        Vibes vibes = launch();
        // With an empty database, the recent tab shows only its message.
        assertEquals("\n\nThere are no recent articles right now. Try again later.", text(tab(vibes, 0).getView(), R.id.no_recents));

        // Each seeded row tests one rule: yesterday's article is a fallback, a duplicate URL, an
        // excluded word written in capitals while the stored word is lowercase, and a blocked URL.
        article(1, "Yesterday's story", "From yesterday.", "http://www.bbc.com/y", "http://www.bbc.com/y.jpg", "0");
        article(0, "Kept story", "Plain news.", CNN, CNN_IMAGE, "0");
        article(0, "Kept story again", "The same URL twice.", CNN, CNN_IMAGE, "0");
        article(0, "A top SECRET plan", "Dropped for its excluded word.", "http://www.cnn.com/b", CNN_IMAGE, "0");
        article(0, "Blocked story", "Dropped for its blocked URL.", "http://www.cnn.com/c", CNN_IMAGE, "0");
        stored("secret", "word", "exclude");
        stored("http://www.cnn.com/c", "url", "exclude");
        FragmentA recent = tab(launch(), 0);
        // Only "Kept story" survives. Its duplicate, the article with the excluded word and the
        // blocked URL are all dropped, and yesterday's article is hidden because today has
        // articles.
        assertEquals(Arrays.asList("Kept story"), recent.headlines);
        assertEquals(1, recent.vibes_items.getChildCount());
        // The description is shown after the article's date and a space.
        assertEquals(day(0) + " Plain news.", recent.descriptions.get(0));

        stored(CNN, "url", "exclude");
        recent = tab(launch(), 0);
        // Once the shared URL is blocked too, no article from today is left, so the tab falls back
        // to yesterday's.
        assertEquals(Arrays.asList("Yesterday's story"), recent.headlines);

        VibesDatabase db = new VibesDatabase(context()).open();
        db.deleteAll();
        db.close();
        // The RefreshList broadcast makes the same fragment instance reload from the now empty
        // table.
        context().sendBroadcast(new Intent("com.lornerix.RefreshList"));
        idle();
        assertEquals(0, recent.vibes_items.getCount());
        assertEquals("\n\nThere are no recent articles right now. Try again later.", text(recent.getView(), R.id.no_recents));
    }

    @Test
    public void matchesListsMatchScoresHighestFirstWithMessagesOtherwise() {
        // Scores are stored as text. "0" is not a match, and the three MATCH rows give 50%, 100%
        // and 75%.
        article(0, "Half match", "d", "http://www.cnn.com/half", CNN_IMAGE, "MATCH found: this article is 50% relevant to your prediction: [a b]\n\nMatched words: a");
        article(0, "Full match", "d", "http://www.cnn.com/full", CNN_IMAGE, "MATCH found: this article is 100% relevant to your prediction: [a b]\n\nMatched words: a, b");
        article(0, "No match", "d", "http://www.cnn.com/none", CNN_IMAGE, "0");
        article(0, "Third match", "d", "http://www.cnn.com/third", CNN_IMAGE, "MATCH found: this article is 75% relevant to your prediction: [a b c d]\n\nMatched words: a, b, c");
        Vibes vibes = launch();
        // Without stored terms, both the matches tab and the related tab explain that none have
        // been entered.
        assertTrue(text(tab(vibes, 1).getView(), R.id.no_matches).startsWith("\n\nYou have not entered any search terms."));
        assertTrue(text(tab(vibes, 2).getView(), R.id.no_relateds).startsWith("\n\nOlder articles will appear here once you enter"));

        stored("a b", "word", "include");
        vibes = launch();
        FragmentB matches = tab(vibes, 1);
        // Matches sort highest first: 100, then 75, then 50.
        assertEquals(Arrays.asList("Full match", "Third match", "Half match"), matches.headlines);
        View row = matches.vibes_list.getView(0, null, matches.vibes_items);
        assertEquals("Full match", text(row, R.id.vibes_headline));
        assertTrue(text(row, R.id.vibes_score).startsWith("MATCH found: this article is 100%"));
        assertTrue(text(tab(vibes, 2).getView(), R.id.no_relateds).startsWith("\n\nNo related articles have yet been found"));

        MakePrediction terms = Robolectric.buildActivity(MakePrediction.class).setup().get();
        // Tapping the only term and confirming deletes it. The check after switching tabs then
        // sees no terms again.
        tap((ListView) terms.findViewById(R.id.prediction_keywords), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_yes).performClick();
        tab(vibes, 3);
        assertTrue(text(tab(vibes, 1).getView(), R.id.no_matches).startsWith("\n\nYou have not entered any search terms."));
    }

    @Test
    public void relatedListsRelatedScoresAndMatchesSaysWhenThereAreNone() {
        stored("storm", "word", "include");
        article(0, "Storm result", "From a search.", "www.cnn.com/storm", "http://img.eagleget.com/BOOKS_AND_REFERENCE/com.microsoft.bing/app-icon.png", "Related to your search term: storm");
        article(0, "Other story", "d", "http://www.cnn.com/other", CNN_IMAGE, "0");
        Vibes vibes = launch();
        // A stored term with no MATCH scores gives a different message from having no terms at
        // all.
        assertTrue(text(tab(vibes, 1).getView(), R.id.no_matches).startsWith("\n\nNo matches yet to your items of interest"));
        FragmentC related = tab(vibes, 2);
        assertEquals(Arrays.asList("Storm result"), related.headlines);

        tap(related.vibes_items, 0);
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.google_results);
        assertEquals("http://www.cnn.com/storm", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scoredListsArticlesByTheDaysWordCountsHighestFirst() {
        assertEquals("\n\nArticles are scored by their relevance and posted here.", text(tab(launch(), 3).getView(), R.id.no_scoreds));
        VibesBHDatabase words = new VibesBHDatabase(context()).open();
        // Word counts become Storm 3, Election 2 and Oil 1.
        for (String w : new String[] {"Storm", "Storm", "Storm", "Election", "Election", "Oil"}) {
            words.insertRow(w, "date", "url");
        }
        words.close();
        article(0, "Oil news", "Only one counted word.", "http://www.cnn.com/oil", CNN_IMAGE, "0");
        article(0, "Storm warning", "Snow ahead.", "http://www.cnn.com/storm", CNN_IMAGE, "0");
        article(0, "Storm delays the Election", "Both words.", "http://www.cnn.com/both", CNN_IMAGE, "0");
        Vibes vibes = launch();
        // Three entries are expected, one per distinct word, and the test waits for background
        // work to produce them.
        waitFor(() -> vibes.getWord_Only().size() == 3);
        FragmentD scored = tab(vibes, 3);
        // "Storm delays the Election" scores 3 + 2 = 5 and "Storm warning" scores 3. "Oil news"
        // counts only 1 and is not listed.
        assertEquals(Arrays.asList("Storm delays the Election", "Storm warning"), scored.headlines);
        assertEquals(Arrays.asList("Vibes score: 5", "Vibes score: 3"), scored.vibes);
    }

    @Test
    public void anArticleOpensInTheWebDialogWhichExpandsAndSaves() {
        stored("a b", "word", "include");
        article(0, "Full match", "Match text.", "http://www.cnn.com/full", CNN_IMAGE, "MATCH found: this article is 100% relevant to your prediction: [a b]\n\nMatched words: a, b");
        Vibes vibes = launch();
        FragmentB matches = tab(vibes, 1);
        tap(matches.vibes_items, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("http://www.cnn.com/full", shadowOf((WebView) dialog.findViewById(R.id.google_results)).getLastLoadedUrl());
        // In the dialog, the first ": " becomes ". " and the "Matched words" part is left out.
        assertEquals("MATCH found: this article is 100% relevant to your prediction. [a b]", text(dialog.getWindow().getDecorView(), R.id.vibes_score));

        dialog.findViewById(R.id.expand).performClick();
        Intent view = shadowOf(vibes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.cnn.com/full", view.getDataString());

        dialog.findViewById(R.id.site_save).performClick();
        // Index 1 is used because index 0 holds the "a b" term stored at the start of the test.
        String saved = storedRows().get(1);
        // A saved article is one stored row whose fields are joined by " qq ".
        assertTrue(saved, saved.startsWith("Full match qq Match text. qq http://www.cnn.com/full qq MATCH found"));
        assertTrue(saved, saved.endsWith(" qq " + CNN_IMAGE + " qq http://www.cnn.com/favicon.ico|url|include"));
    }

    @Test
    public void rowButtonsShareSaveAndBlock() {
        article(0, "First story", "One.", CNN, CNN_IMAGE, "0");
        article(0, "Second story", "Two.", "http://www.cnn.com/2", CNN_IMAGE, "0");
        Vibes vibes = launch();
        FragmentA recent = tab(vibes, 0);
        int first = recent.headlines.indexOf("First story");
        View row = recent.vibes_list.getView(first, null, recent.vibes_items);
        assertEquals("First story", text(row, R.id.vibes_headline));

        row.findViewById(R.id.vibes_share).performClick();
        Intent chooser = shadowOf(vibes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(CNN, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.vibes_save).performClick();
        // With score "0", the fourth field is a single space, which gives "qq   qq".
        assertEquals("First story qq " + day(0) + " One. qq " + CNN + " qq   qq " + CNN_IMAGE + " qq http://www.cnn.com/favicon.ico|url|include", storedRows().get(0));
        drawer(vibes, 2);
        // Drawer entry 2 opens the saved-articles dialog, held in sDialog.
        ListView saved = (ListView) vibes.sDialog.findViewById(R.id.saved_list);
        assertEquals(Arrays.asList("First story"), rows(saved));

        row.findViewById(R.id.vibes_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_yes).performClick();
        idle();
        // Blocking stores the URL with "exclude" at index 1, after the save at index 0.
        assertEquals(CNN + "|url|exclude", storedRows().get(1));
        assertEquals(Arrays.asList("Second story"), recent.headlines);
        assertEquals(1, recent.vibes_items.getAdapter().getCount());
        // The blocked article leaves the live list at once and stays out after a relaunch.
        assertEquals(Arrays.asList("Second story"), ((FragmentA) tab(launch(), 0)).headlines);
    }
}
