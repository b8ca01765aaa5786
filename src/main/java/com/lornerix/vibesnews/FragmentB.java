/*
 * Shows a ranked list of news articles taken from VibesDatabase and filtered by the rules saved in
 * VibesStoredDatabase. onCreateView sorts those rules into excluded words, include keywords and
 * excluded article URLs. It then shows a prompt when there are no include keywords, and otherwise
 * calls getData, which builds six index-aligned display lists ordered by the percentage in each
 * score and binds them to a VibesListViewAdapter. Tapping a row opens a dialog with an in-app
 * WebView and a save button. Two broadcast receivers reload the list or drop a blocked article,
 * and the lifecycle methods drive the ad, app indexing and database handles.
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentB extends Fragment {

	private AdView mAdView;

     TextView no_matches;
	 ListView vibes_items;

	 View v;
     /**
      * 1 while r_receiver is registered and 0 otherwise, so onDestroy unregisters it only when
      * that is still needed.
      */
     int r_indicater;

	 VibesListViewAdapter vibes_list;
	 VibesDatabase vDb;

	 /**
	  * Display lists filled by getData; index i in each of these seven names refers to the same
	  * article, so they must always be changed together.
	  */
	 ArrayList<String> minicons;
	 ArrayList<String> image_urls;
     ArrayList<String> headlines;
	 ArrayList<String> descriptions;
	 ArrayList<String> addresses;
	 ArrayList<String> vibes;
     ArrayList<String> dates;

     /**
      * Rule lists read from VibesStoredDatabase in onCreateView; exc_ids, key_dates, terms,
      * words_urls and inc_exc are parallel by row.
      */
     ArrayList<String> exc_ids = new ArrayList();
     ArrayList<String> terms = new ArrayList();
     ArrayList<String> words_urls = new ArrayList();
     ArrayList<String> inc_exc = new ArrayList();
     ArrayList<String> excluded = new ArrayList();
     ArrayList<String> x_ids = new ArrayList();
     ArrayList<String> excluded_articles = new ArrayList();
     ArrayList<String> excluded_ids = new ArrayList();
     ArrayList<String> key_dates = new ArrayList();
     ArrayList<String> fillers = new ArrayList();
     ArrayList<String> inc_dates = new ArrayList();
     ArrayList<String> keywords = new ArrayList();
     ArrayList<String> scanned = new ArrayList();
     ArrayList<Integer> numbers = new ArrayList();

	 Calendar c = Calendar.getInstance();

	/**
	 * Details of the tapped row, set by the item click listener and read later by webDialog and
	 * its save button.
	 */
	String v_headline;
	String v_desc;
	String v_url;
	String v_image_url;
	String v_fav_url;
	String v_vibes;
	String v_score;
	
	Cursor cursor_i;

	VibesStoredDatabase vStored;

	IntentFilter b_filter;
	BlockedReceiver b_receiver;

    IntentFilter r_filter;
    RefreshListReceiver r_receiver;

    int milliseconds;

    // App Indexing API client
    private GoogleApiClient client2;

    /**
     * The filters and receivers are built once per instance, so the same objects can later be
     * registered and unregistered.
     */
    public FragmentB() {
		b_filter = new IntentFilter("com.lornerix.BlockedArticle");
		b_receiver = new BlockedReceiver();
        r_filter = new IntentFilter("com.lornerix.RefreshList");
        r_receiver = new RefreshListReceiver();
        r_indicater = 0;
	}
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the view is created again, so it is
        // inflated only on the first call.
        if (v == null) v = inflater.inflate(R.layout.fragment_b, container, false);
        super.onCreate(savedInstanceState);

        MobileAds.initialize(getContext());
        mAdView = (AdView) v.findViewById(R.id.fb_adView);

        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The emulator and this device, identified by its ANDROID_ID, are marked as test devices
        // for the ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(android_id).build();
        mAdView.loadAd(adRequest);

        Vibes vibes = (Vibes)getActivity();
        // numbers must hold at least seven entries, because the loop below reads indexes 0 to 6.
        numbers = vibes.getSiteNumbers();

        String[] sites = {"cnn.com", "foxnews.com", "bbc", "reuters.com", "yahoo.com", "bing/app-icon.png", "google-favicon-icon.png"};

        // The view can be created again for this fragment, so these lists start empty here.
        scanned.clear();
        // A site whose entry is 1 goes into scanned under its own name, and any other gets "null".
        // For example, numbers [1,0,0,0,0,0,0] gives ["cnn.com","null",...], and getData then
        // drops every article whose URL or image URL contains "cnn.com".
        for (int j = 0; j < sites.length; j++){
            if (numbers.get(j) == 1) scanned.add(j, sites[j]);
            else scanned.add(j, "null");
        }

        // r_receiver stays registered until RefreshListReceiver first finds a non-empty list.
        getContext().registerReceiver(r_receiver, r_filter);
        r_indicater = 1;

        FacebookSdk.sdkInitialize(getContext());
		
		vibes_items = (ListView) v.findViewById(R.id.vibes_matched_items);

		milliseconds = Calendar.getInstance().get(Calendar.MILLISECOND);

        NotificationManager notifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 1 while this screen is shown.
        notifyMgr.cancel(1);

        // These fields outlive a recreated view and the reads below only append, so the lists are
        // emptied first to avoid duplicate rules.
        exc_ids.clear();
        key_dates.clear();
        terms.clear();
        words_urls.clear();
        inc_exc.clear();
        excluded.clear();
        x_ids.clear();
        fillers.clear();
        keywords.clear();
        inc_dates.clear();
        excluded_articles.clear();
        excluded_ids.clear();
		openStoredDb();

        Cursor exc_cursor = vStored.getAllRows();
		// The first row is read after moveToFirst and the rest in the loop. Each row adds one
		// entry to each of the five lists, so their indexes stay aligned.
		if (exc_cursor.getCount() > 0) {
			exc_cursor.moveToFirst();

            exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
            key_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex("dates")));
            terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
            words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
            inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));

			while (exc_cursor.moveToNext()) {

                exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
                key_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex("dates")));
                terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
                words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
                inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));

			}

            // String.matches needs the whole value to equal the pattern. Rows marked "url" and
            // "include", which webDialog's save button writes, fall into none of the three groups
            // and so take no part in filtering.
            for (int i = 0; i < terms.size(); i++) {
                if (words_urls.get(i).matches("word") && inc_exc.get(i).matches("exclude")) {
                    excluded.add(terms.get(i));
                    x_ids.add(exc_ids.get(i));
                    fillers.add("");
                }
                if (words_urls.get(i).matches("word") && inc_exc.get(i).matches("include")) {
                    keywords.add(terms.get(i));
                    inc_dates.add(key_dates.get(i));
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

        // Here only whether keywords is empty matters. getData never reads the keyword values.
        if (keywords.isEmpty()) {
            no_matches = (TextView) v.findViewById(R.id.no_matches);
            no_matches.setText("\n\nYou have not entered any search terms." +
                    "\n\nOnce you have entered some terms, Vibes will search for new articles and post them here.");
        }
        else getData();
        // openDB inside getData closes the vDb opened just above and opens a new one, so this
        // close acts on that newer handle.
        cursor_i.close();
        vDb.close();
		
		// The client is built here, connected in onStart and disconnected in onStop.
		client2 = new GoogleApiClient.Builder(getContext()).addApi(AppIndex.API).build();

        return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		client2.connect();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"VibesResults Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
		);
		// This start call is paired with AppIndexApi.end in onStop, which builds an identical
		// Action.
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

		// vStored is opened again by openStoredDb on the next onCreateView or save click.
		vStored.close();
	}
	 
	/**
	 * Rebuilds the display lists from every VibesDatabase row, keeping only articles that pass the
	 * site, excluded-word, MATCH and excluded-URL checks. It orders them from the highest score
	 * percentage down, then binds them to the list or shows the no-match message. It is called
	 * from onCreateView and from RefreshListReceiver.
	 */
	public void getData() {
        no_matches = (TextView) v.findViewById(R.id.no_matches);
     	
		ArrayList<String> articleURLs = new ArrayList();
		ArrayList<String> articleHeadlines = new ArrayList();
		ArrayList<String> articleDesc = new ArrayList();
		ArrayList<String> articleDates = new ArrayList();
		ArrayList<String> imageURLs = new ArrayList();
		ArrayList<String> favicons = new ArrayList();
		ArrayList<String> ids = new ArrayList();
        // New list objects are made on every call, and the adapter built below holds these new
        // objects.
        headlines = new ArrayList();
		descriptions = new ArrayList();
		dates = new ArrayList();
		addresses = new ArrayList();
		image_urls = new ArrayList();
		minicons = new ArrayList();
		vibes = new ArrayList();

        ArrayList<String> scores = new ArrayList();
 
		openDB();
		Cursor cursor = vDb.getAllRows();
		// Eight parallel lists are filled one row at a time, so index i refers to the same stored
		// article in each.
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

        // put stories with the highest Vibes scores at the top of the lists
        if(!articleDates.isEmpty()) {            
			// An article is kept only if it passes three checks in turn: its URLs contain no
			// scanned site, no excluded word appears in it, and its score starts with "MATCH".
			for (int i = 0; i < articleHeadlines.size(); i++) {

                int sb = 0;
                for (String s : scanned){
                    // The non-short-circuit | tests both URLs, and sb counts how many scanned
                    // entries match. Any count above zero drops the article.
                    sb = sb + (articleURLs.get(i).contains(s) | imageURLs.get(i).contains(s) ? 1 : 0);
                }
               if (sb == 0) {

                    int x_count = 0;
                    for (String s : excluded) {
                        // Excluded words are matched without regard to case in the headline or the
                        // description.
                        x_count = x_count + (containsIgnoreCase(articleHeadlines.get(i), s) | containsIgnoreCase(articleDesc.get(i), s) ? 1 : 0);
                    }
                    if (x_count == 0) {
                        if (scores.get(i).startsWith("MATCH")) {
                            // The percentage is the sixth space-separated word of the text before
                            // "prediction. ", with "%" removed. A sixth word of "87.5%" gives
                            // BigDecimal 87.5. Kept scores are parsed the same way, using the text
                            // before the first "[".
                            String[] first_split = scores.get(i).split("prediction. ");
                            String[] second_split = first_split[0].split(" ");
                            // The new article is placed by an insertion sort. With kept
                            // percentages [90, 70] and a new 80, n=0 fails, and n=1 finds 80 > 70
                            // and inserts at index 1, giving [90, 80, 70]. A new 60 fails every
                            // comparison until n reaches the last index, and is then appended.
                            if (headlines.size() != 0) {
                                for (int n = 0; n < headlines.size(); n++) {
                                    String[] first_desc = vibes.get(n).split("\\[");
                                    String[] second_desc = first_desc[0].split(" ");
                                    BigDecimal d = new BigDecimal(second_split[5].replace("%", ""));
                                    BigDecimal e = new BigDecimal(second_desc[5].replace("%", ""));
                                    // An article whose URL is already listed or is in
                                    // excluded_articles is never added, even when its score ranks
                                    // higher.
                                    if (d.compareTo(e) == 1 && !addresses.contains(articleURLs.get(i)) && !excluded_articles.contains(articleURLs.get(i))) {
                                        headlines.add(n, articleHeadlines.get(i));
                                        // Long descriptions are cut short. A 700-character
                                        // description becomes its first 599 characters plus "...",
                                        // 602 characters in total.
                                        if (articleDesc.get(i).length() >= 600)
                                            descriptions.add(n, articleDesc.get(i).substring(0, 599) + "...");
                                        else descriptions.add(n, articleDesc.get(i));
                                        addresses.add(n, articleURLs.get(i));
                                        image_urls.add(n, imageURLs.get(i));
                                        minicons.add(n, favicons.get(i));
                                        vibes.add(n, scores.get(i));
                                        break;
                                    } else if (d.compareTo(e) == 0 && !addresses.contains(articleURLs.get(i)) && !excluded_articles.contains(articleURLs.get(i))) {
                                        headlines.add(n, articleHeadlines.get(i));
                                        if (articleDesc.get(i).length() >= 600)
                                            descriptions.add(n, articleDesc.get(i).substring(0, 599) + "...");
                                        else descriptions.add(n, articleDesc.get(i));
                                        addresses.add(n, articleURLs.get(i));
                                        image_urls.add(n, imageURLs.get(i));
                                        minicons.add(n, favicons.get(i));
                                        vibes.add(n, scores.get(i));
                                        break;
                                    } else if (d.compareTo(e) == -1 && n == headlines.size() - 1 && !addresses.contains(articleURLs.get(i)) && !excluded_articles.contains(articleURLs.get(i))) {
                                        headlines.add(articleHeadlines.get(i));
                                        if (articleDesc.get(i).length() >= 600)
                                            descriptions.add(articleDesc.get(i).substring(0, 599) + "...");
                                        else descriptions.add(articleDesc.get(i));
                                        addresses.add(articleURLs.get(i));
                                        image_urls.add(imageURLs.get(i));
                                        minicons.add(favicons.get(i));
                                        vibes.add(scores.get(i));
                                    }
                                }
                            }
                            else if (!excluded_articles.contains(articleURLs.get(i))) {
                                headlines.add(articleHeadlines.get(i));
                                if (articleDesc.get(i).length() >= 600)
                                    descriptions.add(articleDesc.get(i).substring(0, 599) + "...");
                                else descriptions.add(articleDesc.get(i));
                                addresses.add(articleURLs.get(i));
                                image_urls.add(imageURLs.get(i));
                                minicons.add(favicons.get(i));
                                vibes.add(scores.get(i));
                            }
                        }
                    }
                }
            }
		}
		
	  	if (!headlines.isEmpty()) {    
	   		// The adapter receives the same list objects that the click listener and
	   		// BlockedReceiver read and change.
	   		vibes_list = new VibesListViewAdapter(getContext(), R.layout.vibes_row, R.id.vibes_headline, 
				headlines, descriptions, vibes, addresses, image_urls, minicons);
			vibes_items.setAdapter(vibes_list); 
            vibes_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) 
                {
                    v_headline = headlines.get(position);
                    v_desc = descriptions.get(position);
                    v_vibes = vibes.get(position);
                    v_image_url = image_urls.get(position);
                    v_fav_url = minicons.get(position);
		    		v_url = addresses.get(position);
                    v_score = vibes.get(position);  
                    if (!v_url.startsWith("http")) webDialog("http://" + v_url);
                    else webDialog(v_url);
                }
                    
            });
		 	vDb.close();

            // b_receiver is registered only when there is a list for it to trim, which onDestroy
            // relies on when it unregisters.
            getContext().registerReceiver(b_receiver, b_filter);

		} else {
            vDb.close();
            // Takes the earlier rows off the screen, since the lists behind them are now empty.
            vibes_items.setAdapter(null);
            no_matches.setText("\n\nNo matches yet to your items of interest, but Vibes will continue to search.");
		}
	
	}

    /**
     * Opens a dialog for the tapped article, with its score, a WebView showing url, and buttons to
     * close, open the article in an outside viewer, or save it to VibesStoredDatabase. It relies
     * on the v_ fields set by the click listener.
     */
    private void webDialog(String url) {

        Calendar c = Calendar.getInstance();

        // The timestamp is written as month/day/year, then a 12-hour time with seconds and an
        // AM/PM marker. It is stored as the saved row's date and shown in the toast.
        SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

        String dateTime = dtf.format(c.getTime());

		final String final_url = url;
        final Dialog webDialog = new Dialog(getContext());
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.webview_dialog, null, false);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(v);
        webDialog.setCancelable(true);
        ImageButton close = (ImageButton) v.findViewById(R.id.close);
        TextView vibes_score = (TextView) v.findViewById(R.id.vibes_score);
        // For MATCH scores only the text before the first blank line is shown, with "prediction:"
        // changed to "prediction.".
        if (v_score.startsWith("MATCH")) {
            String[] matched_zero = v_score.split("\n\n");
            String replaced_text = matched_zero[0].replaceAll("prediction:", "prediction.");
            vibes_score.setText(replaced_text);
        }
        else vibes_score.setText(v_score);
        ImageButton expand = (ImageButton) v.findViewById(R.id.expand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(final_url);
                // ACTION_VIEW passes the URL to whatever outside app handles it.
                Intent eIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(eIntent);                   
				}
            });
        ImageButton save = (ImageButton) v.findViewById(R.id.site_save);
        save.setOnClickListener(new View.OnClickListener() {          	
        	@Override
        	public void onClick(View v) {
        		// The database is reopened on each click, because onStop may already have closed
        		// vStored.
        		openStoredDb();
                    Toast.makeText(getContext(), v_headline + " saved to database on " + dateTime.toString(),
                            Toast.LENGTH_LONG).show();
        			// The article is stored as a single string with " qq " between its fields. It
        			// is tagged "url" and "include", so onCreateView does not treat it as a filter
        			// rule.
        			vStored.insertRow(dateTime, v_headline + " qq " + 
                    				v_desc + " qq " + final_url + " qq " + v_vibes + " qq " + v_image_url + " qq " + v_fav_url,
                    				"url", "include");
           }
         });
        WebView wv1 = (WebView) v.findViewById(R.id.google_results);
        // MyBrowser keeps links followed inside the page within this WebView.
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
     * Reports whether src contains what, ignoring case. A src shorter than what gives false,
     * because the loop never runs.
     */
    public static boolean containsIgnoreCase(String src, String what) {
        final int length = what.length();
        if (length == 0)
            return true; // Empty string is contained

        final char firstLo = Character.toLowerCase(what.charAt(0));
        final char firstUp = Character.toUpperCase(what.charAt(0));

        // Scans start positions from the last possible one back to 0. For "Hello World" and
        // "world", length is 5, so i starts at 6. 'W' passes the first-character check and
        // regionMatches confirms the match.
        for (int i = src.length() - length; i >= 0; i--) {
            // Quick check before calling the more expensive regionMatches() method:
            final char ch = src.charAt(i);
            if (ch != firstLo && ch != firstUp)
                continue;

            if (src.regionMatches(true, i, what, 0, length))
                return true;
        }

        return false;
     }

	private void openDB() { 
		
		// The earlier handle is closed before it is replaced, so each field holds at most one open
		// database.
		if (vDb != null) vDb.close();
		vDb = new VibesDatabase(getContext()); 
 		vDb.open(); 
		 
	}
    
    private void openStoredDb() { 
		
		if (vStored != null) vStored.close();
		vStored = new VibesStoredDatabase(getContext()); 
 		vStored.open(); 
		 
	}

    /**
     * Drops the article whose URL arrives in the "ResetVibes" extra. It removes the same index
     * from all six display lists so they stay aligned, then redraws the list.
     */
    public class BlockedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {	
		  	if(intent.getAction().equals("com.lornerix.BlockedArticle")){ 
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
     * Reloads the list when a refresh broadcast arrives. After the first reload that finds
     * articles, it unregisters itself and clears r_indicater.
     */
    public class RefreshListReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.lornerix.RefreshList")){
                getData();
                if (!headlines.isEmpty()) {
                    vibes_list.notifyDataSetChanged();
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException, so r_indicater is set to 0 to keep onDestroy from
                    // doing it a second time.
                    getContext().unregisterReceiver(r_receiver);
                    r_indicater = 0;
                }
            }
        }
    }
     
	/**
	 * Loads every link into the same WebView and returns true to mark the load as handled here.
	 */
	class MyBrowser extends WebViewClient {
    
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
    	          view.loadUrl(url);
    	          return true;
    	}
		
	}

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
 		if (vibes_items != null) {
 			// getData sets vibes_list only when it registers b_receiver.
 			if (vibes_list != null) getContext().unregisterReceiver(b_receiver);
 		}
         // The receiver is unregistered here only if RefreshListReceiver has not already done so.
         if (r_indicater == 1) getContext().unregisterReceiver(r_receiver);
    }

    /** Called when the fragment is paused */
    @Override
    public void onPause() {
        // mAdView stays null until onCreateView has run, so the null checks cover lifecycle calls
        // made before that.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when the fragment is resumed */
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad that onPause paused.
        if (mAdView != null) {
            mAdView.resume();
        }
    }


}
