/*
 * Builds a plain-text picture of the launched app: the tab titles, the drawer entries and each
 * site checkbox with [x] or [ ]. For each tab it then adds every row's headline and description,
 * plus the score when it is not blank, followed by the tab's message text. The try/finally stops
 * the server and clears the proxy settings even if a step fails.
 */
package com.lornerix.vibesnews;

import static com.lornerix.vibesnews.Support.*;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app in its host: Robolectric launches the real Vibes on Wi-Fi, reading the stand-in
 * news sites (stubs/newssites) with the articles of -Dnews.data (default
 * stubs/newssites/articles.tsv), and prints what its screen shows. Its name keeps it out of the
 * test suite; run it with: mvn -q test -Dtest=VibesHost
 */
@RunWith(RobolectricTestRunner.class)
public class VibesHost {

    @Test
    public void start() throws Exception {
        // Each line of the data file is one article line in the same form as FeedTest.SITES.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("news.data", "stubs/newssites/articles.tsv")));
        startSites(lines.toArray(new String[0]));
        try {
            wifi();
            Vibes vibes = launch();
            FragmentA recent = tab(vibes, 0);
            // Reading happens in the background, so the screen is captured only after the recent
            // tab has its list.
            waitFor(() -> recent.vibes_list != null);
            ViewPager pager = (ViewPager) vibes.findViewById(R.id.pager);
            StringBuilder screen = new StringBuilder("Vibes\nTabs:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                screen.append(" [").append(pager.getAdapter().getPageTitle(i)).append("]");
            }
            screen.append("\nDrawer: ").append(rows((ListView) vibes.findViewById(R.id.left_drawer))).append("\nSites:");
            // Each of the seven site checkboxes is reported with its label.
            for (int id : new int[] {R.id.check_cnn, R.id.check_fox, R.id.check_ap, R.id.check_reuters, R.id.check_yahoo, R.id.check_bing, R.id.check_google}) {
                CheckBox site = (CheckBox) vibes.findViewById(id);
                screen.append(" ").append(site.getText()).append(site.isChecked() ? " [x]" : " [ ]");
            }
            // Each pair gives a tab's list id and its message id, in pager order.
            int[][] views = {{R.id.vibes_new_items, R.id.no_recents}, {R.id.vibes_matched_items, R.id.no_matches},
                    {R.id.vibes_related_items, R.id.no_relateds}, {R.id.vibes_scored_items, R.id.no_scoreds}};
            for (int i = 0; i < views.length; i++) {
                android.view.View page = tab(vibes, i).getView();
                screen.append("\n\n== ").append(pager.getAdapter().getPageTitle(i)).append(" ==");
                ListView list = (ListView) page.findViewById(views[i][0]);
                for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                    android.view.View row = list.getAdapter().getView(r, null, list);
                    // The score is trimmed so that a blank score adds no line.
                    String score = ((TextView) row.findViewById(R.id.vibes_score)).getText().toString().trim();
                    screen.append("\n* ").append(((TextView) row.findViewById(R.id.vibes_headline)).getText())
                            .append("\n  ").append(((TextView) row.findViewById(R.id.vibes_desc)).getText())
                            .append(score.isEmpty() ? "" : "\n  " + score);
                }
                // The message text comes after the rows, with "\n\n" collapsed to a single
                // newline.
                screen.append(((TextView) page.findViewById(views[i][1])).getText().toString().replace("\n\n", "\n"));
            }
            System.out.println(screen);
        } finally {
            stopSites();
        }
    }
}
