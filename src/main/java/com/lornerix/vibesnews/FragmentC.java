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

public class FragmentC extends Fragment {
	VibesDatabase vDb;
	VibesStoredDatabase vStored;
	private AdView mAdView;
	int milliseconds;
	View v;
	ArrayList<String> exc_ids = new ArrayList<String>();
	ArrayList<String> terms = new ArrayList<String>();
	ArrayList<String> words_urls = new ArrayList<String>();
	ArrayList<String> inc_exc = new ArrayList<String>();
	ArrayList<String> excluded = new ArrayList<String>();
	ArrayList<String> x_ids = new ArrayList<String>();
	ArrayList<String> excluded_articles = new ArrayList<String>();
	ArrayList<String> excluded_ids = new ArrayList<String>();
	ArrayList<String> key_dates = new ArrayList<String>();
	ArrayList<String> fillers = new ArrayList<String>();
	ArrayList<String> inc_dates = new ArrayList<String>();
	ArrayList<String> keywords = new ArrayList<String>();
	ArrayList<String> scanned = new ArrayList<String>();
	ArrayList<Integer> numbers = new ArrayList<Integer>();
	String v_headline, v_desc, v_vibes, v_url, v_image_url, v_fav_url, v_score;
	ArrayList<String> headlines;
	ArrayList<String> descriptions;
	ArrayList<String> dates;
	ArrayList<String> addresses;
	ArrayList<String> image_urls;
	ArrayList<String> minicons;
	ArrayList<String> vibes;
	ListView vibes_items;
	TextView no_relateds;
	VibesListViewAdapter vibes_list;
	Calendar c = Calendar.getInstance();
	private GoogleApiClient client2;
	IntentFilter b_filter = new IntentFilter("com.lornerix.BlockedArticle");
	BlockedReceiver b_receiver = new BlockedReceiver();
	IntentFilter r_filter = new IntentFilter("com.lornerix.RefreshList");
	RefreshListReceiver r_receiver = new RefreshListReceiver();
	int r_indicater = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across onCreateView calls, so later calls work on the
        // same widgets.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_c, container, false);
        }

		super.onCreate(savedInstanceState);
		//*** Load the ad using the ad request object adding the test device ***//
		MobileAds.initialize(getContext());
		mAdView = (AdView) v.findViewById(R.id.fc_adView);
		String android_id = Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID); 
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(android_id)
				.build();
		mAdView.loadAd(adRequest);
		// Do the site choices
		Vibes vibes=(Vibes)getActivity();
		numbers = vibes.getSiteNumbers();
		String[] sites = new String[]{"cnn.com", "foxnews.com", "bbc", "reuters.com", "yahoo.com", "bing/app-icon.png", "google-favicon-icon.png"};
		// The view can be created again for this fragment, so these lists start empty here.
		scanned.clear();
		for (int j = 0; j < sites.length; j++) {
			if (numbers.get(j) ==1){
				// Slot j is sites[j] when numbers[j] is 1, otherwise the placeholder "null", so
				// scanned holds seven entries in site order and numbers must hold at least seven.
				// add(j, ...) appends only because scanned holds exactly j entries at this point.
				scanned.add(j,sites[j]);
			}
			else{
				scanned.add(j,"null");}
		}
		getContext().registerReceiver(r_receiver, r_filter);
		// Marks r_receiver as registered; onDestroy and the refresh receiver rely on this flag.
		r_indicater = 1;
		FacebookSdk.sdkInitialize(getContext());
		no_relateds=(TextView) v.findViewById(R.id.no_relateds);
		vibes_items=(ListView) v.findViewById(R.id.vibes_related_items);
		milliseconds = Calendar.getInstance().get(Calendar.MILLISECOND);
    	NotificationManager notificationManager=(NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    	// Clears the notification posted with id 1 whenever this screen is built.
    	notificationManager.cancel(1);
		// get exclusion lists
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
		//retreive and display
		Cursor exc_cursor = vStored.getAllRows();
		// The first row is read before the loop because moveToNext would skip it. An empty table
		// leaves keywords empty, which shows the no-search-terms message below.
		if (exc_cursor.getCount() > 0) {
			exc_cursor.moveToFirst();
			// do the first row
			exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
			key_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex("dates")));
			terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
			words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
			inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));
			//loop through the remaining rows
			while (exc_cursor.moveToNext()) {
				exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex("_id")));
				key_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex("dates")));
				terms.add(exc_cursor.getString(exc_cursor.getColumnIndex("terms")));
				words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex("words_or_urls")));
				inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex("include_or_exclude")));
			}
			//create array lists for 3 possible groups
			for (int i = 0; i < terms.size(); i++) {
				// String.matches tests the whole value as a regex, so the column must be exactly
				// "word", "url", "include" or "exclude". A row fitting none of the three groups is
				// read but ignored, such as the "url"/"include" rows saved from the web dialog.
				if (words_urls.get(i).matches("word") && (inc_exc.get(i)).matches("exclude")) {
					excluded.add(terms.get(i));
					x_ids.add(exc_ids.get(i));
					// fillers gets one empty entry per excluded word, so it stays as long as
					// excluded and x_ids.
					fillers.add("");
				}
				    if (words_urls.get(i).matches("word") && (inc_exc.get(i)).matches("include")) {
				    	keywords.add(terms.get(i));
				    	inc_dates.add(key_dates.get(i));
				    }
				    if (words_urls.get(i).matches("url") && (inc_exc.get(i).matches("exclude"))) {
				    	excluded_articles.add(terms.get(i));
				    	excluded_ids.add(exc_ids.get(i));
				    }
				} // end for
		} //end if Detect
		exc_cursor.close();
		    	
    	// now get displayed items
		openDB();
		vDb.close(); // getData opens its own
		if (!keywords.isEmpty()) {
			getData();
		}
		else {
			no_relateds.setText("\n\nOlder articles will appear here once you enter some search terms."); // do this if no search terms exist
		}
		// onStart and onStop use client2, which relies on onCreateView having run first, as the
		// fragment lifecycle ensures.
		client2 = new GoogleApiClient.Builder(getContext()).addApi(AppIndex.API).build();
		return v;
		}
	

	@Override
	public void onStart() {
		super.onStart();
	
		// ATTENTION: This was auto-generated to implement the App Indexing API.
		client2.connect();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW, // TODO: choose an action type.
				"VibesResults Page", // TODO: Define a title for the content shown.
				// TODO: If you have web page content that matches this app activity's content,
				// make sure this auto-generated web page URL is correct.
				// Otherwise, set the URL to null.
				Uri.parse("http://host/path"),
				// TODO: Make sure this auto-generated app URL is correct.
				Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
				);
		AppIndex.AppIndexApi.start(client2, viewAction);
		}

	@Override
	public void onStop() {
		super.onStop();

		// ATTENTION: This was auto-generated to implement the App Indexing API.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW, // TODO: choose an action type.
				"VibesResults Page", // TODO: Define a title for the content shown.
				// TODO: If you have web page content that matches this app activity's content,
				// make sure this auto-generated web page URL is correct.
				// Otherwise, set the URL to null.
				Uri.parse("http://host/path"),
				// TODO: Make sure this auto-generated app URL is correct.
				Uri.parse("android-app://com.lornerix.vibesnews/http/host/path")
				);
		AppIndex.AppIndexApi.end(client2, viewAction);
		client2.disconnect();
		vStored.close();
		}
	  
	public void getData () {
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy"); //format todays date
		df.format(Calendar.getInstance().getTime());
		//arrays for unfiltered site data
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
		ArrayList<String> scores = new ArrayList<String>(); //score will be Related
		ArrayList<String> headlineRelateds = new ArrayList<String>();
		ArrayList<String> descRelateds = new ArrayList<String>();
		ArrayList<String> addressRelateds = new ArrayList<String>();
		ArrayList<String> imageRelateds = new ArrayList<String>();
		ArrayList<String> favRelateds = new ArrayList<String>();
		ArrayList<String> scoreRelateds = new ArrayList<String>();
						//Now grab all the news search items			
			openDB();
			//retreive and display
			Cursor cursor = vDb.getAllRows();
			 if (cursor.getCount() > 0) {
				 cursor.moveToFirst();
				 // do the first row
				 ids.add(cursor.getString(cursor.getColumnIndex("_id")));
				 articleDates.add(cursor.getString(cursor.getColumnIndex("date")));
				 articleHeadlines.add(cursor.getString(cursor.getColumnIndex("headline")));
				 articleDesc.add(cursor.getString(cursor.getColumnIndex("description")));
				 articleURLs.add(cursor.getString(cursor.getColumnIndex("articleUrl")));
				 imageURLs.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
				 favicons.add(cursor.getString(cursor.getColumnIndex("faviconUrl")));
				 scores.add(cursor.getString(cursor.getColumnIndex("score")));
				 //loop through the remaining rows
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
			}  //end if news is not null; now adjust the arrays
			cursor.close();
			if (!articleDates.isEmpty()) {
				for (int i = 0; i < articleHeadlines.size(); i++){
					int scanned_status=0;
					// An article is dropped when its URL or image URL contains any entry of
					// scanned, that is, any site whose number is 1.
					for (String site:scanned){ //eliminate any unnecessary news items
						if (articleURLs.get(i).contains(site)|imageURLs.get(i).contains(site)){
							scanned_status ++;
						}

					}
					if(scanned_status==0){
						int x_count = 0;
						for (String excl:excluded){
							// An excluded word in either the headline or the description, in any
							// letter case, drops the article. Both sides are always evaluated
							// because | does not short-circuit.
							if(containsIgnoreCase(articleHeadlines.get(i),excl)|containsIgnoreCase(articleDesc.get(i),excl)){
								x_count++;
							}
						}
						// collect all the items without the excluded words first
						if (x_count == 0) {
				    		// Only rows whose score starts with "Related" are kept, each URL once
				    		// and none listed as an excluded article.
				    		if (scores.get(i).startsWith("Related") && !excluded_articles.contains(articleURLs.get(i)) && !addressRelateds.contains(articleURLs.get(i))){
				    			headlineRelateds.add(articleHeadlines.get(i));
				    			descRelateds.add(articleDesc.get(i));
				    			addressRelateds.add(articleURLs.get(i));
				    			imageRelateds.add(imageURLs.get(i));
				    			favRelateds.add(favicons.get(i));
				    			scoreRelateds.add(scores.get(i));
				    		}
						}
					}
				}
				// now put the Related ones first in line
				for (int m = 0; m < headlineRelateds.size(); m++){
		    		// The first pass already dropped blocked and repeated URLs, and addresses
		    		// starts empty here, so this test always passes. add(m, ...) then always
		    		// appends at index m, and the six display lists stay aligned by position.
		    		if (!excluded_articles.contains(addressRelateds.get(m)) && !addresses.contains(addressRelateds.get(m))){ // do not reproduce dups
		    			headlines.add(m,headlineRelateds.get(m));
		    			descriptions.add(m,descRelateds.get(m));
		    			vibes.add(m,scoreRelateds.get(m));
		    			addresses.add(m,addressRelateds.get(m));
		    			image_urls.add(m,imageRelateds.get(m));
		    			minicons.add(m,favRelateds.get(m));
		    		} 
				} //end for
			}//end if 
				//list out into listview
		   if (!headlines.isEmpty()) {
		    	vibes_list = new VibesListViewAdapter(getContext(),R.layout.vibes_row,R.id.vibes_headline, headlines, descriptions, vibes, addresses, image_urls, minicons);
		    	vibes_items.setAdapter(vibes_list);
		    	vibes_items.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    { 
		         public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		          {
		        	  v_headline=headlines.get(position);
		        	  v_desc=descriptions.get(position);
		        	  v_vibes=vibes.get(position);
		        	  v_image_url=image_urls.get(position);
		        	  v_fav_url=minicons.get(position);
		        	  v_url=addresses.get(position);
		        	  if (vibes.get(position).startsWith("Vibes")) {
							// The count shown is everything after the first 13 characters of the
							// score, so such a score must be at least 13 characters long.
							v_score="Words in the title & description of this site occur " 
				        			+vibes.get(position).substring(13)
				        			+ " times in the last 7 days of your browser history.";
		        	  }
		        	  else {
		        		  v_score=vibes.get(position);
		        	  }

		        	  if (!v_url.startsWith("http")) { //add the missing scheme
		        		  webDialog("http://" + v_url);

		        	  }
		        	  else {
		        		  webDialog(v_url);
		        	  }
		                
		          }
		    } );
				vDb.close(); //close the read database
				getContext().registerReceiver(b_receiver, b_filter);
			} //end if news was found
		   	else {
		   		vDb.close();
		   		// Takes the earlier rows off the screen, since the lists behind them are now empty.
		   		vibes_items.setAdapter(null);
		   		no_relateds.setText("\n\nNo related articles have yet been found, but Vibes will continue to scan the internet and post any results here."); //do this if nothing is found
		   	}

	} //end getData
	
	/**
	 * Case-insensitive substring test. An empty what matches everything, so an empty excluded term
	 * would drop every article. If what is longer than src, the loop never runs and the result is
	 * false.
	 */
	public static boolean containsIgnoreCase(String src, String what) {
	    final int length = what.length();
	    if (length == 0)
	        return true; // Empty string is contained
	    final char firstLo = Character.toLowerCase(what.charAt(0));
	    final char firstUp = Character.toUpperCase(what.charAt(0));

	    // Start positions run from the last one where what still fits down to 0. Example: src
	    // "Hello", what "LL": i=3 gives "lo", no match; i=2 gives "ll", which matches ignoring
	    // case.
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

	private void webDialog(final String url) {
	 
		Calendar c = Calendar.getInstance(); //set the date & time format
		SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		final String dateTime = dtf.format(c.getTime());
		
	  final Dialog webDialog = new Dialog(getContext()); //create context for a dialog
	  LayoutInflater layoutInflater
	   = (LayoutInflater) getContext()
	   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.webview_dialog, null, false);
	 
	  // set the content of the dialog from a layout(R.layout.yourdialog)
	  webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //must be before setContentView
	  webDialog.setContentView(v); //must be after requestWindowFeature
	  webDialog.setCancelable(true);
	 
	  ImageButton close = 
	    (ImageButton) v.findViewById(R.id.close);
	  TextView vibes_score = (TextView) v.findViewById(R.id.vibes_score);
	  vibes_score.setText(v_score);
	  ImageButton expand = 
		(ImageButton) v.findViewById(R.id.expand); // lauch external browser intent
	  expand.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(url); // calls the browser
				Intent eIntent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(eIntent);
			}
		});



	  ImageButton save = //save webpage to the database
	    (ImageButton) v.findViewById(R.id.site_save);
	  save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// vStored is closed in onStop, so it is reopened before each insert.
				openStoredDb();
				Toast.makeText(getContext(), v_headline + " saved to database" + " on " + dateTime.toString(), Toast.LENGTH_LONG).show();
				// Fields are joined with " qq " and stored as type "url" and "include". The v_
				// fields hold the row clicked last, while url and dateTime were fixed when this
				// dialog opened.
				vStored.insertRow(dateTime, v_headline + " qq " + v_desc + " qq " + url
								+ " qq " + v_vibes + " qq " + v_image_url + " qq " + v_fav_url, "url", "include");

			}
		});

	  WebView wv1=(WebView) v.findViewById(R.id.google_results); // load the page within the app
	  wv1.setWebViewClient(new MyBrowser());

		wv1.getSettings().setLoadsImagesAutomatically(true);
		wv1.getSettings().setJavaScriptEnabled(true);
		wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv1.loadUrl(url);
	 
	  close.setOnClickListener(new View.OnClickListener(){

	   @Override
	   public void onClick(View v) {

	    webDialog.dismiss();

	   }

	  });
	 
	  // now that the dialog is set up, it's time to show it 
	  webDialog.show();
	 
	 } // end url dialog

	    class MyBrowser extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Returning true after loading the link keeps navigation inside this WebView
	            // instead of handing it to another app.
	            view.loadUrl(url);
	            return true;
	        }
	    }
	    
	  private void openDB() {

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
	    
		@Override
		public void onDestroy() {
			  if (mAdView != null) {
				mAdView.destroy();
			  }
			super.onDestroy();
			  if (vibes_items!=null){
				   // getData sets vibes_list only when the list got rows and it registers
				   // b_receiver, so this check still holds after every row has been blocked.
				   if (vibes_list != null){
					   getContext().unregisterReceiver(b_receiver);
					  }
				  }
			// r_indicater is 1 only while r_receiver is registered. The refresh receiver clears it
			// when it unregisters itself, so this never unregisters twice, which would throw
			// IllegalArgumentException.
			if (r_indicater == 1){
				getContext().unregisterReceiver(r_receiver);
			}
		}

		public class BlockedReceiver extends BroadcastReceiver{
			 
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.lornerix.BlockedArticle")) {
					String reset = intent.getExtras().getString("ResetVibes");
					// getData keeps each address once, so at most one row matches. Removing it
					// shifts the next row into index i, which the loop then skips, but that row
					// cannot match as well.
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

		public class RefreshListReceiver extends BroadcastReceiver{
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.lornerix.RefreshList")) {
					getData();
					// The receiver stays registered until a refresh produces rows, then
					// unregisters itself. In that case getData has already set a new adapter.
					if (!headlines.isEmpty()) {
						vibes_list.notifyDataSetChanged();
						getContext().unregisterReceiver(r_receiver);
						r_indicater = 0;
					}
				}
			}
		}
		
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
	}
