/*
 * Lets the user keep a list of keywords in VibesStoredDatabase, and shows the ones stored as
 * "word" plus "include" in a ListView through ListAdapterModel. onCreate reads every stored row
 * into parallel lists, filters them, and binds the filtered lists to the adapter. Adding a keyword
 * (the keyboard's Done action or the add button) and deleting one (a confirm dialog) each write to
 * the database and then finish and relaunch this activity with its own intent, so onCreate runs
 * again and rebuilds the list. Every database action opens a new VibesStoredDatabase through
 * openStoredDb and closes it when done. The mike button fills the text field from the speech
 * recognizer.
 */
package com.lornerix.vibesnews;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MakePrediction extends AppCompatActivity {
	
	VibesStoredDatabase vStored;
	ImageButton	mike;
	EditText keyword_i;
	ListView prediction_keywords;
	Button add;
	Animation fade_in, fade_out;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult to pick
	 * out the speech result.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * The first five lists run in parallel: index i of exc_ids, key_dates, terms, words_urls and
	 * inc_exc all describe the same database row. keyword_ids, keywords and inc_dates hold only the
	 * rows that pass the filter in onCreate.
	 */
	ArrayList<String> exc_ids = new ArrayList<>(), terms = new ArrayList<>(), words_urls = new ArrayList<>(), inc_exc = new ArrayList<>(), key_dates = new ArrayList<>(), inc_dates = new ArrayList<>(), keywords = new ArrayList<>();
	/**
	 * Row ids kept as strings, in the same order as the ListView rows, so a tapped position maps
	 * straight to a database id.
	 */
	ArrayList<String> keyword_ids = new ArrayList<>();
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.make_prediction);
	    	// The database must be open before the cursor read further down. It is closed again
	    	// once the adapter is set.
	    	openStoredDb();
	    	keyword_i = (EditText) findViewById(R.id.keyword_i);
			prediction_keywords = (ListView) findViewById(R.id.prediction_keywords);
			add = (Button) findViewById(R.id.vibes_add);
			mike = (ImageButton) findViewById(R.id.vibes_mike);
			
			fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			
			// Turning off horizontal scrolling makes long input wrap, showing up to 10 lines
			// before it scrolls.
			keyword_i.setHorizontallyScrolling(false);
			keyword_i.setMaxLines(10);
			keyword_i.setOnEditorActionListener(new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
					boolean handled = false;
					// Only the Done action is handled. Any other action returns false, so the
					// editor's default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_DONE){
						Calendar c = Calendar.getInstance();
						SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
						String dateTime = dtf.format(c.getTime());
						keyword_i.getText().toString().split(" ");
						openStoredDb();
						// The new row is stored as "word" and "include", so it passes the filter
						// in onCreate and appears in the list after the relaunch.
						vStored.insertRow(dateTime, keyword_i.getText().toString(), "word", "include");
						vStored.close();
						Toast.makeText(getApplicationContext(), "\"" + keyword_i.getText().toString() + "\" added to Vibes" +
								" database on " + dateTime + ".", Toast.LENGTH_LONG).show();
						// Finishing and then starting the same intent recreates the activity, so
						// the list is read again from the database and includes the new row.
						final Intent intent = getIntent();
						finish();
						startActivity(intent);
						handled = true;
					}
					return handled;
				}
			});
			
			Cursor exc_cursor = vStored.getAllRows();
		 
			// With an empty table all lists stay empty and the adapter shows no rows.
			if(exc_cursor.getCount() > 0){
				// The first row is read before the loop because moveToNext advances before each
				// read in the loop; together they read every row exactly once.
				exc_cursor.moveToFirst();
	    		exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_ROWID)));
	    		key_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_DATES)));
	    		terms.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_TERMS)));
	    		words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_WORD_OR_URL)));
	    		inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_INCLUDE_OR_EXCLUDE)));
	    		while(exc_cursor.moveToNext()){
	    			exc_ids.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_ROWID)));
	    			key_dates.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_DATES)));
		    		terms.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_TERMS)));
		    		words_urls.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_WORD_OR_URL)));
		    		inc_exc.add(exc_cursor.getString(exc_cursor.getColumnIndex(VibesStoredDatabase.KEY_INCLUDE_OR_EXCLUDE)));
	    		}
	    		for(int i=0; i < terms.size(); i++){
	    			// matches() tests the whole string as a pattern, and these patterns have no
	    			// special characters, so this is an exact compare. For example, a row with
	    			// "url" and "include" is skipped.
	    			if(words_urls.get(i).matches("word") && inc_exc.get(i).matches("include")){
	    				keyword_ids.add(exc_ids.get(i));
	    				keywords.add(terms.get(i));
						inc_dates.add(key_dates.get(i));
	    			}
	    		}
	    	}
			
			exc_cursor.close();
			// The adapter receives only the filtered lists, whose index i all describe the same
			// row.
			ListAdapterModel adapter = new ListAdapterModel(MakePrediction.this, R.layout.list_row, R.id.titles, keyword_ids, keywords, inc_dates);
	    	prediction_keywords.setAdapter(adapter);
	    	vStored.close();
			
			prediction_keywords.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					// The tapped position is looked up in keyword_ids, and the stored row id is
					// parsed back to a long for the delete.
					sureDialog(Long.parseLong(keyword_ids.get(position)));
					
				}
			});
			
			add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
					String dateTime = dtf.format(c.getTime());
					keyword_i.getText().toString().split(" ");
					openStoredDb();
					// Same insert as the Done action: the text field becomes a "word"/"include"
					// row stamped with the current time, followed by the same relaunch.
					vStored.insertRow(dateTime, keyword_i.getText().toString(), "word", "include");
					Toast.makeText(getApplicationContext(), "\"" + keyword_i.getText().toString() + "\" added to Vibes" +
							" database on " + dateTime + ".", Toast.LENGTH_LONG).show();
					vStored.close();
					final Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			});
			
			mike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					promptSpeechInput();
				}
			});
		}
	
	/**
	 * Asks for free-form recognition in the device's default locale. The result comes back to
	 * onActivityResult under REQ_CODE_SPEECH_INPUT. If no activity can handle the intent, a short
	 * toast is shown instead.
	 */
	private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say what you want to search for:");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(
                    R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
        switch (requestCode) {
        case REQ_CODE_SPEECH_INPUT: {
            // If the user cancels or no data comes back, the text field is left as it is.
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Takes the first candidate and upper-cases only its first character; "weather
                // today" becomes "Weather today".
                String fromSpeech = result.get(0).substring(0,1).toUpperCase() + result.get(0).substring(1);
                keyword_i.setText(fromSpeech);
            }
            break;
        }
        }
    }
    
    /**
     * Shows a confirm dialog for one keyword row. Yes deletes that row and relaunches the
     * activity, so the list is rebuilt. No, or Back since the dialog is cancelable, just closes
     * it.
     */
    public void sureDialog(final long id) {
	    
		final Dialog sureDialog = new Dialog(this);
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v1 = inflater1.inflate(R.layout.reset_score, null, false);
		sureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sureDialog.setContentView(v1);
		sureDialog.setCancelable(true);
		
		TextView areYouSure = (TextView) v1.findViewById(R.id.are_you_sure);
		areYouSure.setText("Would you like to delete this entry?");
		
		Button yes = (Button) v1.findViewById(R.id.reset_yes);
		Button no = (Button) v1.findViewById(R.id.reset_no);
		sureDialog.show();
		
		yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openStoredDb();
				vStored.deleteRow(id);
				sureDialog.dismiss();
				vStored.close();
				Intent intent = getIntent();
				finish();
				startActivity(intent);		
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
	    
	/**
	 * Each call replaces vStored with a newly opened instance, and the caller closes it after use.
	 */
	private void openStoredDb() {
		vStored = new VibesStoredDatabase(this);
		vStored.open();
	}
	
	/**
	 * Consumes the Enter key-up with a toast. Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean handled = false;
		switch(keyCode) {
			
			case KeyEvent.KEYCODE_ENTER:
				Toast.makeText(getApplicationContext(), "TextWatcher test.", Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		if(!handled) {
			handled =  super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}
