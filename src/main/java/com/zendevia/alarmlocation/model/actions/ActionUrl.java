/*
 * Holds a URL that an event opens in a viewer app when the action runs. getView adds a row showing
 * the URL and keeps the context and label view that showAlert later edits. toMapValue and
 * fromMapValue store the URL under AU_0, and start hands it to an ACTION_VIEW intent. The row must
 * be built by getView before a tap reaches showAlert.
 */
package com.zendevia.alarmlocation.model.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;

import java.util.Map;

public class ActionUrl extends Action{
	
	public static final String ACTION_URL = "AU_0";
	
	/**
	 * Default shown in the row and pre-filled in the edit box until the user sets a value or a map
	 * restores one.
	 */
	private String mUrl = "http://";
	private Context mContext;
	private TextView mTextView;
	
	private void showAlert()
	{
    	AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);
    	final EditText input = new EditText(mContext);
    	input.setText(mUrl);
    	mAlert.setView(input);
    	mAlert.setTitle(R.string.text_in_text_parametr);
		mAlert.setPositiveButton(R.string.set,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Surrounding spaces are trimmed before the value replaces mUrl and the
						// label; an empty entry is kept as an empty string.
						String text = input.getText().toString().trim();
						mUrl = text;
						mTextView.setText(mUrl);
					}
				});
    	
		mAlert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		final AlertDialog dialog = mAlert.create();
		
		// Forces the soft keyboard open once the input gains focus, so typing can start without
		// another tap.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					dialog.getWindow().setSoftInputMode(
				            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		dialog.show();
	}

	@Override
	public Map<String, String> toMapValue() {
		// fromMapValue sets mUrl to null when the key is absent; this turns it into an empty
		// string in the field itself, not just in the map.
		mUrl = (mUrl == null ? "" : mUrl);
		final Map<String, String> map = super.toMapValue();
		map.put(ACTION_URL, mUrl);
		return map;
	}

	@Override
	public void fromMapValue(Map<String, String> value) {
		super.fromMapValue(value);
		if(value != null) {
			mUrl = value.get(ACTION_URL);
		}
	}

	@Override
	public void start(Context context, Event event) {
		super.start(context, event);
		try
		{
		    Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is needed because start may be given a non-Activity context; any failure to
			// parse or launch is only logged.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "error open url", e);
		}
	}

	@Override
	public int getType() {
		return TYPE_URL;
	}

	@Override
	public View getView(LayoutInflater layoutInflater, Context context) {
		final View superView = super.getView(layoutInflater, context);
		final LinearLayout actionsLayout = (LinearLayout) superView.findViewById(R.id.parametrs_part);
		View view = layoutInflater.inflate(R.layout.text_parametr, null);
		view.setId(FIELD_0_ID);
		view.setOnClickListener(this);
		((TextView)view.findViewById(R.id.text_one)).setText(R.string.url);
		mTextView = (TextView) view.findViewById(R.id.text_two);
		mTextView.setText(mUrl);
		actionsLayout.addView(view, sParams);
		this.mContext = context;
		return superView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == FIELD_0_ID) {
			showAlert();
		}
	}
}
