package com.lornerix.vibesnews;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Refreshes the news feed off the main thread, started by AlarmReceiver, the refresh button and
 * the first run. It sends "com.lornerix.StartService" as it starts and "com.lornerix.StopService"
 * as it ends. It downloads only on Wi-Fi, unless the intent carries "Force Refresh" = "force".
 */
public class VibesService extends IntentService {

	VibesDatabase vDb;
	VibesStoredDatabase vStored;

	public VibesService() {
		super("VibesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent start = new Intent();
		start.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		start.setAction("com.lornerix.StartService");
		sendBroadcast(start);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isWiFi = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		boolean force = intent != null && "force".equals(intent.getStringExtra("Force Refresh"));

		if (isWiFi || force) {
			refresh();
		}

		Intent stop = new Intent();
		stop.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		stop.setAction("com.lornerix.StopService");
		sendBroadcast(stop);
	}

	/**
	 * Reads the sites and, when they brought articles, rebuilds the article table: articles that
	 * hold a search term's words are scored "MATCH", each term's first Bing and Google result is
	 * stored as "Related", and from API 23 on the word table is rebuilt from today's articles.
	 */
	private void refresh() {
		ArrayList<String> keywords = new ArrayList<>();
		vStored = new VibesStoredDatabase(this).open();
		Cursor exc_cursor = vStored.getAllRows();
		if (exc_cursor.getCount() > 0) {
			do {
				if (exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_WORD_OR_URL)).equals("word")
						&& exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_INCLUDE_OR_EXCLUDE)).equals("include")) {
					keywords.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_TERMS)));
				}
			} while (exc_cursor.moveToNext());
		}
		exc_cursor.close();
		vStored.close();

		String formattedDate = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
		VibesSiteReader reader = new VibesSiteReader(new ignoreCapitalsList(), formattedDate);
		reader.readSites(-1);
		if (reader.articleHeadlines.isEmpty()) {
			return;
		}

		for (int i = 0; i < reader.articleHeadlines.size(); i++) {
			String match = matchScore(reader.articleHeadlines.get(i) + " " + reader.articleDesc.get(i), keywords);
			if (match != null) {
				reader.result_scores.set(i, match);
			}
		}

		for (String term : keywords) {
			try {
				reader.searchBing(term, "Bing result for your search term: " + term + ".\n\n", "Related to your search term: " + term);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				reader.searchGoogle(term, "Google result for your search term: " + term + ".\n\n", "Related to your search term: " + term);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		vDb = new VibesDatabase(this).open();
		vDb.deleteAll();
		for (int i = 0; i < reader.articleHeadlines.size(); i++) {
			vDb.insertRow(reader.articleDates.get(i), reader.articleHeadlines.get(i), reader.articleDesc.get(i), reader.articleURLs.get(i),
					reader.imageURLs.get(i), reader.favicons.get(i), reader.result_scores.get(i));
		}
		vDb.close();

		if (Build.VERSION.SDK_INT >= 23) {
			ignoreCapitalsList doNotCount = new ignoreCapitalsList();
			Collections.addAll(doNotCount, Vibes.ignoredWords);
			reader.storeTodaysWords(this, doNotCount, new ArrayList<String>());
		}
	}

	/**
	 * Scores an article's text against the search terms, or returns null when it holds none of
	 * their words. The term whose words it holds the largest share of counts; that percentage is
	 * the sixth word of the score, where FragmentB reads it to sort the Matches tab.
	 */
	static String matchScore(String text, ArrayList<String> keywords) {
		ignoreCapitalsList articleWords = new ignoreCapitalsList();
		Collections.addAll(articleWords, text.split("[^\\p{L}\\p{Nd}']+"));
		int best = 0;
		String bestTerm = null;
		ArrayList<String> bestWords = null;
		for (String term : keywords) {
			ArrayList<String> termWords = new ArrayList<>(), found = new ArrayList<>();
			for (String w : term.split("[^\\p{L}\\p{Nd}']+")) {
				if (!w.isEmpty()) {
					termWords.add(w);
					if (articleWords.contains(w)) {
						found.add(w);
					}
				}
			}
			if (!termWords.isEmpty() && found.size() * 100 / termWords.size() > best) {
				best = found.size() * 100 / termWords.size();
				bestTerm = term;
				bestWords = found;
			}
		}
		if (bestTerm == null) {
			return null;
		}
		return "MATCH found: this article is " + best + "% relevant to your prediction: [" + bestTerm + "]\n\nMatched words: "
				+ TextUtils.join(", ", bestWords);
	}
}
