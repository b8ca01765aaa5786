/*
 * Builds each row of a saved-articles list from parallel lists given to the constructor
 * (headlines, descriptions, scores, urls, site images, favicons), all read at the row's position.
 * For each row, getView loads the images with Picasso and reads the stored database to collect the
 * ids of rows marked "url" and "include". It also wires a share button and a delete button, and
 * hides the save button. Delete asks for confirmation, then broadcasts the id and removes that row
 * from the stored database.
 */
package com.lornerix.vibesnews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class savedVibesAdapter extends ArrayAdapter<String>{
	Context context;
	int groupid;
	String path;
	ArrayList<String> headlines, scores, urls, descriptions, favicons, site_images;
	VibesStoredDatabase vStored;
	
	/**
	 * Only headlines goes to the superclass, so the row count follows its size; the other lists
	 * must hold at least as many entries.
	 */
	public savedVibesAdapter(Context context, int vg, int id, ArrayList<String> headlines, ArrayList<String> descriptions, ArrayList<String> scores, ArrayList<String> urls, ArrayList<String> site_images, ArrayList<String> favicons){
		super(context, vg, id, headlines);
		this.context=context;
        groupid=vg;
        this.headlines = headlines;
        this.scores = scores;
        this.urls = urls;
        this.descriptions = descriptions;
        this.site_images = site_images;
        this.favicons = favicons;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
	    	
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Every call inflates a new row view from the layout id given as vg.
		View itemView=inflater.inflate(groupid, parent, false); 
		
		ImageView siteImage = (ImageView) itemView.findViewById(R.id.vibes_site_image);
		try {
			// A NullPointerException while loading is caught and ignored, so the row still shows
			// its text without the image.
			Picasso.with(getContext()).load(site_images.get(position)).into(siteImage);
		} catch (NullPointerException e){
			
		}
	
		ImageView favicon = (ImageView) itemView.findViewById(R.id.vibes_favicon);
		try {
			Picasso.with(getContext()).load(favicons.get(position)).into(favicon);
		} catch (NullPointerException e){
		}
		
		
	
		// Opened for this row's read and closed again once the cursor is done.
		openStoredDb();
		Cursor exc_cursor = vStored.getAllRows();
	 
		final ArrayList<String> exc_ids = new ArrayList<>(), words_urls = new ArrayList<>(), inc_exc = new ArrayList<>(), saved_ids = new ArrayList<>();
		
		if(exc_cursor.getCount() > 0){
			exc_cursor.moveToFirst();
    		exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_ROWID)));
    		words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_WORD_OR_URL)));
    		inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_INCLUDE_OR_EXCLUDE)));
    		while(exc_cursor.moveToNext()){
    			exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_ROWID)));
	    		words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_WORD_OR_URL)));
	    		inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_INCLUDE_OR_EXCLUDE)));
    		}
    		for(int i=0; i < exc_ids.size(); i++){
    			// Keeps only rows stored as "url" and "include". saved_ids follows the cursor's
    			// row order.
    			if(words_urls.get(i).matches("url") && inc_exc.get(i).matches("include")){
    				saved_ids.add(exc_ids.get(i));
    			}
    		}
    	}
		exc_cursor.close();
		vStored.close();
	 
		TextView textTitle = (TextView)itemView.findViewById(R.id.vibes_headline); 
		final String headline = headlines.get(position); 
		textTitle.setText(headline);
		textTitle.setTextColor(Color.BLACK);
			
		TextView textURL = (TextView)itemView.findViewById(R.id.vibes_score); 
		String score = scores.get(position); 
		textURL.setText(score);
		textURL.setTextColor(Color.BLACK);
		
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		dtf.format(c.getTime());
		
		TextView description = (TextView)itemView.findViewById(R.id.vibes_desc);
		String desc = descriptions.get(position);
		description.setText(desc);
		description.setTextColor(Color.BLACK);
		
		TextView address = (TextView)itemView.findViewById(R.id.vibes_url);
		final String url = urls.get(position);
		address.setText(url);
		// The URL is still set on the view but drawn in a transparent colour, so it takes space
		// without being visible.
		address.setTextColor(Color.TRANSPARENT);
		
		ImageButton vibes_share = (ImageButton) itemView.findViewById(R.id.vibes_share);
		// Buttons inside list rows are made non-focusable so the row itself can still receive
		// clicks.
		vibes_share.setFocusable(false);
		
		vibes_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, url);
				// A chooser lets the user pick which app shares the URL as plain text.
				context.startActivity(Intent.createChooser(sendIntent, "Share Article"));
			}
		});
		
		ImageButton vibes_delete = (ImageButton) itemView.findViewById(R.id.vibes_delete);
		vibes_delete.setFocusable(false);
		vibes_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Passes the saved id at this row's position, and the headline shown in the toast.
				sureDialog(saved_ids.get(position), headline);	
			}
		});
		
		ImageButton vibes_save = (ImageButton) itemView.findViewById(R.id.vibes_save);
		// GONE removes the save button from the layout, not just from view.
		vibes_save.setVisibility(View.GONE);
		
        return itemView; 
    }

	private void openStoredDb() {
		vStored = new VibesStoredDatabase(context);
		vStored.open();
	}
	
	/**
	 * On confirmation, broadcasts "com.lornerix.Broadcast" with the id under "ResetList", then
	 * deletes that row from the stored database.
	 */
	public void sureDialog(final String id, final String headline) {
		
		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	    
		final Dialog sureDialog = new Dialog(getContext());
		LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = inflater1.inflate(R.layout.reset_score, null, false);
		sureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sureDialog.setContentView(v1);
		sureDialog.setCancelable(true);
		
		TextView areYouSure = (TextView) v1.findViewById(R.id.are_you_sure);
		areYouSure.setText("Are you sure you want to delete this saved article?\n");
		
		Button yes = (Button) v1.findViewById(R.id.reset_yes);
		Button no = (Button) v1.findViewById(R.id.reset_no);
		sureDialog.show();
		
		yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed and the toast shown first. The broadcast goes out before
				// the row is deleted from the database.
				sureDialog.dismiss();
				Toast.makeText(getContext(), "\"" + headline + "\" deleted." , Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.setAction("com.lornerix.Broadcast");
				intent.putExtra("ResetList", id);
				getContext().sendBroadcast(intent);
				
				openStoredDb();
				// The id must be a numeric string; otherwise parseLong throws
				// NumberFormatException.
				vStored.deleteRow(Long.parseLong(id));
				vStored.close();
			}
		});
		
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog without deleting anything.
				sureDialog.dismiss();
			}
		});
		
		sureDialog.show();
    }
}
