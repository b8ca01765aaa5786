package com.lornerix.vibesnews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

/**
 * Shows the articles of the four tabs. headlines, descriptions, vibes, urls, site_images and
 * favicons are parallel lists indexed by list position; the tabs remove blocked rows from these
 * same lists.
 */
public class VibesListViewAdapter extends ArrayAdapter<String>{
	Context context;
	int groupid;
	ArrayList<String> headlines, vibes, urls, descriptions, favicons, site_images;
	VibesStoredDatabase vStored;

	public VibesListViewAdapter(Context context, int vg, int id, ArrayList<String> headlines, ArrayList<String> descriptions, ArrayList<String> vibes, ArrayList<String> urls, ArrayList<String> site_images, ArrayList<String> favicons){
		super(context, vg, id, headlines);
		this.context=context;
        groupid=vg;
        this.headlines = headlines;
        this.vibes = vibes;
        this.urls = urls;
        this.descriptions = descriptions;
        this.site_images = site_images;
        this.favicons = favicons;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){

		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView=inflater.inflate(groupid, parent, false);

		ImageView siteImage = (ImageView) itemView.findViewById(R.id.vibes_site_image);
		try {
			Picasso.with(getContext()).load(site_images.get(position)).into(siteImage);
		} catch (NullPointerException e){
		}

		ImageView favicon = (ImageView) itemView.findViewById(R.id.vibes_favicon);
		try {
			Picasso.with(getContext()).load(favicons.get(position)).into(favicon);
		} catch (NullPointerException e){
		}

		TextView textTitle = (TextView)itemView.findViewById(R.id.vibes_headline);
		final String headline = headlines.get(position);
		textTitle.setText(headline);
		textTitle.setTextColor(Color.BLACK);

		TextView textScore = (TextView)itemView.findViewById(R.id.vibes_score);
		final String score = vibes.get(position);
		textScore.setText(score);
		textScore.setTextColor(Color.BLACK);

		TextView description = (TextView)itemView.findViewById(R.id.vibes_desc);
		final String desc = descriptions.get(position);
		description.setText(desc);
		description.setTextColor(Color.BLACK);

		TextView address = (TextView)itemView.findViewById(R.id.vibes_url);
		final String url = urls.get(position);
		address.setText(url);
		address.setTextColor(Color.TRANSPARENT);

		ImageButton vibes_share = (ImageButton) itemView.findViewById(R.id.vibes_share);
		vibes_share.setFocusable(false);
		vibes_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, url);
				context.startActivity(Intent.createChooser(sendIntent, "Share Article"));
			}
		});

		ImageButton vibes_save = (ImageButton) itemView.findViewById(R.id.vibes_save);
		vibes_save.setFocusable(false);
		vibes_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String dateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(Calendar.getInstance().getTime());
				openStoredDb();
				// Stored as the article dialogs store it, so that Saved Articles lists it.
				vStored.insertRow(dateTime, headline + " qq " + desc + " qq " + url + " qq " + score + " qq " + site_images.get(position) + " qq " + favicons.get(position), "url", "include");
				vStored.close();
				Toast.makeText(getContext(), headline + " saved to database on " + dateTime, Toast.LENGTH_LONG).show();
			}
		});

		ImageButton vibes_delete = (ImageButton) itemView.findViewById(R.id.vibes_delete);
		vibes_delete.setFocusable(false);
		vibes_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sureDialog(url, headline);
			}
		});

        return itemView;
    }

	private void openStoredDb() {
		vStored = new VibesStoredDatabase(context);
		vStored.open();
	}

	/**
	 * On confirmation, stores url as a "url"/"exclude" row and broadcasts
	 * "com.lornerix.BlockedArticle" with the url under "ResetVibes", so the open tabs drop it.
	 */
	public void sureDialog(final String url, final String headline) {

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
				openStoredDb();
				vStored.insertRow(dateTime, url, "url", "exclude");
				vStored.close();
				Toast.makeText(getContext(), "\"" + headline + "\" blocked." , Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.setAction("com.lornerix.BlockedArticle");
				intent.putExtra("ResetVibes", url);
				getContext().sendBroadcast(intent);
			}
		});

		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
			}
		});

		sureDialog.show();
    }
}
