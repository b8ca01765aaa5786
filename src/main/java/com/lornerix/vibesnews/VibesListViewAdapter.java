/*
 * Adds save and block actions to each row of the news tabs while savedVibesAdapter builds and
 * fills the row. getView takes the parent's row, shows the save button and wires it to write the
 * whole article into the stored table as one " qq "-joined string tagged "url"/"include". The
 * delete button opens blockDialog, which on confirmation writes the URL as a "url"/"exclude" row
 * and broadcasts it. Each click opens and closes its own VibesStoredDatabase through the inherited
 * vStored field.
 */
package com.lornerix.vibesnews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the articles of the four tabs. A row is drawn and shared as savedVibesAdapter draws a
 * saved article; here its save button saves the article and its delete button blocks it. The
 * tabs remove blocked rows from these same lists.
 */
public class VibesListViewAdapter extends savedVibesAdapter {

	/**
	 * All lists go straight to savedVibesAdapter; they must be index-aligned, since getView here
	 * reads headlines, descriptions, scores, urls, site_images and favicons at the same position.
	 */
	public VibesListViewAdapter(Context context, int vg, int id, ArrayList<String> headlines, ArrayList<String> descriptions, ArrayList<String> vibes, ArrayList<String> urls, ArrayList<String> site_images, ArrayList<String> favicons){
		super(context, vg, id, headlines, descriptions, vibes, urls, site_images, favicons);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// The parent inflates and fills the row; only the save and delete buttons are changed
		// here, so the rest of the row looks as it does in savedVibesAdapter.
		View itemView = super.getView(position, convertView, parent);
		// Captured as finals so the click listeners keep this row's values; a recycled view gets
		// fresh listeners on its next getView call.
		final String headline = headlines.get(position);
		final String url = urls.get(position);

		ImageButton vibes_save = (ImageButton) itemView.findViewById(R.id.vibes_save);
		vibes_save.setVisibility(View.VISIBLE);
		// A focusable button inside a list row would take focus from the row, so the list's own
		// item clicks would stop reaching it.
		vibes_save.setFocusable(false);
		vibes_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 12-hour clock with an AM/PM marker.
				String dateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(Calendar.getInstance().getTime());
				vStored = new VibesStoredDatabase(context).open();
				// Stored as the article dialogs store it, so that Saved Articles lists it.
				vStored.insertRow(dateTime, headline + " qq " + descriptions.get(position) + " qq " + url + " qq " + scores.get(position)
						+ " qq " + site_images.get(position) + " qq " + favicons.get(position), "url", "include");
				// Closed right after the single insert, so no connection stays open between
				// clicks.
				vStored.close();
				Toast.makeText(getContext(), headline + " saved to database on " + dateTime, Toast.LENGTH_LONG).show();
			}
		});

		ImageButton vibes_delete = (ImageButton) itemView.findViewById(R.id.vibes_delete);
		vibes_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Blocking waits for confirmation in a dialog instead of happening on the tap.
				blockDialog(url, headline);
			}
		});

        return itemView;
    }

	/**
	 * On confirmation, stores url as a "url"/"exclude" row and broadcasts
	 * "com.lornerix.BlockedArticle" with the url under "ResetVibes", so the open tabs drop it.
	 */
	public void blockDialog(final String url, final String headline) {

		// Built anew on each call; it reuses the reset_score layout, so only the prompt text below
		// differs.
		final Dialog sureDialog = new Dialog(getContext());
		LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = inflater1.inflate(R.layout.reset_score, null, false);
		sureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sureDialog.setContentView(v1);
		sureDialog.setCancelable(true);

		TextView areYouSure = (TextView) v1.findViewById(R.id.are_you_sure);
		areYouSure.setText("Are you sure you want to block this article from your news feed?\n");

		Button yes = (Button) v1.findViewById(R.id.reset_yes);
		Button no = (Button) v1.findViewById(R.id.reset_no);

		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
				String dateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(Calendar.getInstance().getTime());
				vStored = new VibesStoredDatabase(context).open();
				// The URL goes in the terms column tagged "url"/"exclude", the same table the save
				// button fills with "include" rows.
				vStored.insertRow(dateTime, url, "url", "exclude");
				vStored.close();
				Toast.makeText(getContext(), "\"" + headline + "\" blocked." , Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers of apps in
				// the stopped state.
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.setAction("com.lornerix.BlockedArticle");
				intent.putExtra("ResetVibes", url);
				getContext().sendBroadcast(intent);
			}
		});

		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining only closes the dialog; nothing is written or broadcast.
				sureDialog.dismiss();
			}
		});

		sureDialog.show();
    }
}
