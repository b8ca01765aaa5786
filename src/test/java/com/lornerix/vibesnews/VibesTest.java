/*
 * Robolectric tests that drive the Vibes activity and the MakePrediction screen by clicking menu
 * items, drawer rows, views and dialog buttons. They then check what the app left behind: views,
 * toasts, started activities and services, shared preferences and stored rows. Each test seeds its
 * articles or rows before calling launch, so the activity starts with that data. Several flows end
 * in a confirmation dialog that is reached through ShadowDialog.getLatestDialog, so the dialog
 * under test must be the one shown most recently.
 */
package com.lornerix.vibesnews;

import static com.lornerix.vibesnews.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VibesTest {

    /**
     * Asks the DrawerLayout whether its drawer_holder child is open; the first test uses it to see
     * the menu item toggle the drawer.
     */
    static boolean drawerOpen(Vibes vibes) {
        return ((DrawerLayout) vibes.findViewById(R.id.vibes_drawer)).isDrawerOpen(vibes.findViewById(R.id.drawer_holder));
    }

    /**
     * Clicks the main menu item and then calls frames before returning, so callers check the
     * drawer only after that step.
     */
    static void menu(Vibes vibes) {
        shadowOf(vibes).clickMenuItem(R.id.vibes_menu_main);
        frames(vibes);
    }

    /**
     * Confirms whichever dialog was shown last by clicking its reset_yes view, then calls idle.
     * The refresh, delete and clear flows all share it, so each of their confirmation dialogs must
     * hold a view with that id.
     */
    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_yes).performClick();
        idle();
    }

    /**
     * On a fresh launch every one of the seven site boxes is expected to be checked. Two menu
     * clicks must open the drawer and then close it again.
     */
    @Test
    public void mainScreenHasFourTabsADrawerTheMenuOpensAndTheAlarm() {
        Vibes vibes = launch();
        ViewPager pager = (ViewPager) vibes.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"RECENT", "MATCHES", "RELATED", "SCORED"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // Tab index 3 is the fourth page, titled SCORED.
        assertTrue(tab(vibes, 3) instanceof FragmentD);
        assertEquals("[Enter Search Terms, Exclude Terms, Saved Articles, Daily News Word Count, Clear Blocked Articles]",
                rows((ListView) vibes.findViewById(R.id.left_drawer)).toString());
        for (int id : new int[] {R.id.check_cnn, R.id.check_fox, R.id.check_ap, R.id.check_reuters, R.id.check_yahoo, R.id.check_bing, R.id.check_google}) {
            assertTrue(((CheckBox) vibes.findViewById(id)).isChecked());
        }
        menu(vibes);
        assertTrue(drawerOpen(vibes));
        menu(vibes);
        assertFalse(drawerOpen(vibes));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) vibes.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 8 × 60 × 60 × 1000 = 28,800,000 ms, which is eight hours. The L suffix keeps the product
        // a long, which is the type getIntervalMs returns.
        assertEquals(8 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent must target AlarmReceiver; the shadow hands back the intent
        // that was saved in it.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSiteSwitchIsStoredRestartsVibesAndTheTabsHideThatSite() {
        // Seeds one CNN article and one Fox article at tab index 0, so that the Recent tab of a
        // later launch shows which sites were kept.
        article(0, "CNN story", "d", "http://www.cnn.com/a", "http://www.cnn.com/a.jpg", "0");
        article(0, "Fox story", "d", "http://www.foxnews.com/b", "http://www.foxnews.com", "0");
        Vibes vibes = launch();
        menu(vibes);
        vibes.findViewById(R.id.check_fox).performClick();
        // Unchecking the box stores 1 under "Fox Checked". The default of 0 makes this check pass
        // only if that value was really written.
        assertEquals(1, vibes.getSharedPreferences("feedPrefs", Context.MODE_PRIVATE).getInt("Fox Checked", 0));
        menu(vibes);
        // Closing the drawer after a switch must restart Vibes.
        assertEquals(Vibes.class.getName(), shadowOf(vibes).getNextStartedActivity().getComponent().getClassName());

        Vibes restarted = launch();
        assertFalse(((CheckBox) restarted.findViewById(R.id.check_fox)).isChecked());
        // With Fox switched off, the restarted Recent tab lists only the CNN headline.
        assertEquals(Arrays.asList("CNN story"), ((FragmentA) tab(restarted, 0)).headlines);

        restarted.findViewById(R.id.check_fox).performClick();
        assertEquals("Fox News stories will be included in future scans.", ShadowToast.getTextOfLatestToast());
        // Re-checking the box stores 0. The default of 1 keeps a missing key from passing.
        assertEquals(0, vibes.getSharedPreferences("feedPrefs", Context.MODE_PRIVATE).getInt("Fox Checked", 1));
        // A new launch shows both seeded articles again.
        assertEquals(2, ((FragmentA) tab(launch(), 0)).headlines.size());
    }

    @Test
    public void refreshWithoutWifiAsksAndForcesTheServiceOrWarnsWithoutNetwork() {
        article(0, "Stored story", "d", "http://www.cnn.com/a", "http://www.cnn.com/a.jpg", "0");
        // Sets up a fast mobile connection and no wifi. In that state refresh must ask for
        // confirmation before it loads anything.
        fastMobile();
        Vibes vibes = launch();
        shadowOf(vibes).clickMenuItem(R.id.action_refresh);
        assertEquals("Continue loading articles? \n\nData charges may apply.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.are_you_sure)).getText().toString());
        yes();
        // The service may start later, so this polls for it. peek leaves the recorded service in
        // place, and getNextStartedService on the next line still returns it.
        waitFor(() -> shadowOf(vibes.getApplication()).peekNextStartedService() != null);
        assertEquals("force", shadowOf(vibes.getApplication()).getNextStartedService().getStringExtra("Force Refresh"));

        noNetwork();
        shadowOf(vibes).clickMenuItem(R.id.action_refresh);
        // With no network, refresh shows a toast instead of a dialog.
        assertEquals("You have no internet connection. Cannot retrieve any articles at this time.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchTermsAreAddedListedDeletedAndSpoken() {
        // Seeds an exclude row. It must stay stored and must not show in the list of search terms.
        stored("secret", "word", "exclude");
        Vibes vibes = launch();
        drawer(vibes, 0);
        Intent open = shadowOf(vibes).getNextStartedActivity();
        // Each pass builds a new MakePrediction from the same intent, because adding a term
        // finishes the screen and starts a new one.
        MakePrediction terms = Robolectric.buildActivity(MakePrediction.class, open).setup().get();
        ((EditText) terms.findViewById(R.id.keyword_i)).setText("climate change");
        terms.findViewById(R.id.vibes_add).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(MakePrediction.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());

        terms = Robolectric.buildActivity(MakePrediction.class, open).setup().get();
        EditText field = (EditText) terms.findViewById(R.id.keyword_i);
        field.setText("storm");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Rows read as term|type|flag. Both entry paths, the add button and the IME Done action,
        // store the term as an include word after the existing row.
        assertEquals(Arrays.asList("secret|word|exclude", "climate change|word|include", "storm|word|include"), storedRows());

        terms = Robolectric.buildActivity(MakePrediction.class, open).setup().get();
        ListView list = (ListView) terms.findViewById(R.id.prediction_keywords);
        // Only the include terms are listed.
        assertEquals(Arrays.asList("climate change", "storm"), rows(list));
        View row = list.getAdapter().getView(0, null, list);
        // The row's date text must be 22 characters long, the length of the sample timestamp.
        assertEquals("12/18/2026 10:00:00 AM".length(), ((TextView) row.findViewById(R.id.dates)).getText().length());
        list.performItemClick(row, 0, 0);
        assertEquals("Would you like to delete this entry?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.are_you_sure)).getText().toString());
        yes();
        // Deleting row 0 removes "climate change" and keeps the exclude row.
        assertEquals(Arrays.asList("secret|word|exclude", "storm|word|include"), storedRows());

        // With this flag Robolectric throws when no activity resolves an intent. The app is
        // expected to catch that and show speech_not_supported.
        shadowOf(terms.getApplication()).checkActivities(true);
        terms.findViewById(R.id.vibes_mike).performClick();
        assertEquals(terms.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());

        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new android.content.pm.ActivityInfo();
        recogniser.activityInfo.packageName = "speech";
        recogniser.activityInfo.name = "speech.Recogniser";
        recogniser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        recogniser.activityInfo.applicationInfo.packageName = "speech";
        // Registers a speech recogniser, so the same click now starts an activity for a result.
        shadowOf(terms.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        terms.findViewById(R.id.vibes_mike).performClick();
        Intent asked = shadowOf(terms).getNextStartedActivityForResult().intent;
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("weather today"));
        shadowOf(terms).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // The heard phrase is written into the field with its first letter capitalised.
        assertEquals("Weather today", ((EditText) terms.findViewById(R.id.keyword_i)).getText().toString());
    }

    @Test
    public void excludeTermsAreAddedButNotBlankListedAndRemoved() {
        Vibes vibes = launch();
        drawer(vibes, 1);
        // Adding a blank term is refused with a toast.
        vibes.excDialog.findViewById(R.id.exclude_add).performClick();
        assertEquals("Excluded terms cannot be blank.", ShadowToast.getTextOfLatestToast());
        ((EditText) vibes.excDialog.findViewById(R.id.exclude_entry)).setText("Secret");
        vibes.excDialog.findViewById(R.id.exclude_add).performClick();
        // The term keeps its letter case when stored, and the activity finishes afterwards.
        assertEquals(Arrays.asList("Secret|word|exclude"), storedRows());
        assertTrue(vibes.isFinishing());

        vibes = launch();
        drawer(vibes, 1);
        // The dialog is dismissed and opened again, to check that the drawer still opens it after
        // a dismissal.
        vibes.excDialog.dismiss();
        drawer(vibes, 1);
        ListView list = (ListView) vibes.excDialog.findViewById(R.id.excluded_list);
        assertEquals(Arrays.asList("Secret"), rows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The prompt quotes the term and ends with a newline.
        assertEquals("\"Secret\" will no longer be excluded. Continue?\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.are_you_sure)).getText().toString());
        yes();
        assertTrue(storedRows().isEmpty());
    }

    @Test
    public void savedArticlesAreListedOpenedSharedAndDeleted() {
        Vibes vibes = launch();
        drawer(vibes, 2);
        // With no saved rows, the drawer only shows a toast.
        assertEquals("You have no saved articles.", ShadowToast.getTextOfLatestToast());

        // A saved article is a url/include row whose text splits on " qq ". The first field
        // appears as the list headline, and the third field is the link that is later loaded and
        // shared.
        stored("First qq One. qq http://www.cnn.com/1 qq   qq http://www.cnn.com/1.jpg qq http://www.cnn.com/favicon.ico", "url", "include");
        stored("Second qq Two. qq http://www.cnn.com/2 qq   qq http://www.cnn.com/2.jpg qq http://www.cnn.com/favicon.ico", "url", "include");
        drawer(vibes, 2);
        ListView list = (ListView) vibes.sDialog.findViewById(R.id.saved_list);
        assertEquals(Arrays.asList("First", "Second"), rows(list));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        // Clicking row 1 opens a dialog whose WebView loads the second article's link.
        assertEquals("http://www.cnn.com/2", shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.google_results)).getLastLoadedUrl());

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.vibes_share).performClick();
        Intent chooser = shadowOf(vibes).getNextStartedActivity();
        // Share starts a chooser. The wrapped intent in EXTRA_INTENT carries the link as
        // EXTRA_TEXT.
        assertEquals("http://www.cnn.com/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row.findViewById(R.id.vibes_delete).performClick();
        yes();
        // The same list object reflects the deletion, so its adapter must be updated in place.
        assertEquals(Arrays.asList("Second"), rows(list));
        assertEquals(1, storedRows().size());

        list.getAdapter().getView(0, null, list).findViewById(R.id.vibes_delete).performClick();
        yes();
        // Deleting the last article closes the dialog and shows the empty toast again.
        assertFalse(vibes.sDialog.isShowing());
        assertEquals("You have no saved articles.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordCountListsTheDaysWordsThenTheIgnoredWords() {
        VibesBHDatabase words = new VibesBHDatabase(context()).open();
        // Stores Storm 3 times, Election 2 times and Oil once, so three distinct words.
        for (String w : new String[] {"Oil", "Storm", "Election", "Storm", "Election", "Storm"}) {
            words.insertRow(w, "date", "url");
        }
        words.close();
        article(0, "Storm", "d", "http://www.cnn.com/a", "http://www.cnn.com/a.jpg", "0");
        Vibes vibes = launch();
        // The test waits until Vibes reports three distinct words before it opens the count
        // dialog.
        waitFor(() -> vibes.getWord_Only().size() == 3);
        drawer(vibes, 3);
        Dialog counts = ShadowDialog.getLatestDialog();
        // Rows are sorted by count, highest first. Each count is right-aligned to six characters
        // (five spaces and one digit), followed by a space and the word.
        assertEquals("[     3 Storm,      2 Election,      1 Oil]", rows((ListView) counts.findViewById(R.id.word_list)).toString());

        counts.findViewById(R.id.excluded_words).performClick();
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Excluded Words", shadowOf(explanation).getTitle());
        // Accepting the explanation opens a dialog listing the ignored words.
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<String> ignored = rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_details));
        List<String> sorted = new ArrayList<>(ignored);
        // Collections.sort uses natural, case-sensitive String order. The shown list must already
        // be in exactly that order.
        java.util.Collections.sort(sorted);
        assertEquals(sorted, ignored);
        // The list must include "the" and must not include a lone apostrophe.
        assertTrue(ignored.contains("the") && !ignored.contains("'"));
    }

    @Test
    public void clearBlockedArticlesDeletesThemAfterConfirmation() {
        Vibes vibes = launch();
        drawer(vibes, 4);
        // With nothing blocked, the drawer row only shows a toast.
        assertEquals("You have no articles blocked at this time.", ShadowToast.getTextOfLatestToast());

        stored("http://www.cnn.com/blocked", "url", "exclude");
        stored("storm", "word", "include");
        drawer(vibes, 4);
        yes();
        // Clearing removes only the url/exclude row; the word/include row survives. Vibes then
        // finishes.
        assertEquals(Arrays.asList("storm|word|include"), storedRows());
        assertTrue(vibes.isFinishing());
    }
}
