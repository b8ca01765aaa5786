/*
 * Keeps a progress screen up while the feed rebuilds, listening for "com.lornerix.StopService"
 * between onCreate and onDestroy. When that broadcast arrives, it sends "com.lornerix.RefreshList"
 * and then finishes.
 */
package com.lornerix.vibesnews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown while the news feed is rebuilt. It stays open until a "com.lornerix.StopService" broadcast
 * arrives.
 */
public class RefreshDialog extends Activity {
	
	TextView progress_text;
	ProgressBar progress;
	
	IntentFilter stop_filter = new IntentFilter("com.lornerix.StopService");
	/**
	 * The receiver is a field so that the instance registered in onCreate is the same one
	 * unregistered in onDestroy.
	 */
	ServiceReceiver stop_receiver = new ServiceReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.progress_dialog);
	    
	    progress = (ProgressBar) findViewById(R.id.progressBar1);
	    progress_text = (TextView) findViewById(R.id.progress_text);
	    progress_text.setText("\n  Rebuilding your news feed. This might take thirty seconds" +
	    		" or so depending on your device.");
	    progress_text.setTextColor(Color.BLACK);
	    
	    // Registered at runtime, so the stop broadcast is only heard while this activity exists.
	    registerReceiver(stop_receiver, stop_filter);
	}
	
	@Override 
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(stop_receiver);
	}
	
	public class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent i) {
			
			if(i.getAction().equals("com.lornerix.StopService")){
				Intent refresh = new Intent();
				// FLAG_INCLUDE_STOPPED_PACKAGES lets the refresh broadcast also reach applications
				// in the stopped state.
				refresh.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				refresh.setAction("com.lornerix.RefreshList");
				sendBroadcast(refresh);
				// Finishing leads to onDestroy, which unregisters this receiver.
				finish();
			}
		}	
	}
}
