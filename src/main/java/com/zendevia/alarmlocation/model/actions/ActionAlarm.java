/*
 * When started, this action opens DialogActivity in a new task, with the stored alert text and the
 * event name as title. The user edits the text through a row added to the base action's parameter
 * area; clicking the row opens an input dialog, and the text is stored under one map key. getView
 * must run before a click, since it sets the context and the text view that showAlert and its
 * button handler use.
 */
package com.zendevia.alarmlocation.model.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.activity.DialogActivity;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;

import java.util.Map;

public class ActionAlarm extends Action {

	public static final String ACTION_TEXT_ALERT = "AA_0";

	private TextView mTextView;
	private String mTextAlert = "";
	private Context mContext;
	/**
	 * Builds the input dialog prefilled with the current text. OK stores the trimmed input and
	 * updates the row, while Cancel leaves both unchanged.
	 */
	private void showAlert() {
		AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.edit_text, null);
		final EditText input = (EditText) view.findViewById(R.id.edit_text);
		input.setText(mTextAlert);
		
		
		mAlert.setView(view);

		mAlert.setTitle(R.string.text_in_text_parametr);
		
		mAlert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				mTextAlert = value;
				mTextView.setText(mTextAlert);
			}
		});

		mAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		final AlertDialog dialog = mAlert.create();
		
		// The listener captures the created dialog, so it is set after create; it keeps the soft
		// keyboard shown while the field has focus.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		dialog.show();
	}
	@Override
	public void start(Context context, Event event) {
		super.start(context, event);

		Intent intent = new Intent(context, DialogActivity.class);
		intent.setAction(DialogActivity.ALARM_ACTION_DIAG);
		intent.putExtra(DialogActivity.ALARM_ACTION_TEXT, mTextAlert);
		intent.putExtra(DialogActivity.ALARM_ACTION_TITLE, event.name);
		// Android requires a new task when an activity is started from a context that is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
		
	}

	@Override
	public int getType() {
		return TYPE_ALARM_ACTION;
	}

	@Override
	public Map<String, String> toMapValue() {
		// Null becomes an empty string, so the stored value is never null; fromMapValue can bring
		// back null when the key is missing.
		mTextAlert = mTextAlert == null ? "" : mTextAlert;
		Map<String, String> map = super.toMapValue();
		map.put(ACTION_TEXT_ALERT, mTextAlert);
		return map;
	}

	@Override
	public void fromMapValue(Map<String, String> map) {
		super.fromMapValue(map);
		if (map != null) {
			mTextAlert = map.get(ACTION_TEXT_ALERT);
		}
	}
	
	@Override
	public View getView(LayoutInflater inflater, Context context) {
		View superView = super.getView(inflater, context);
		LinearLayout linearLayout = (LinearLayout)superView.findViewById(R.id.parametrs_part);
		
		View view = inflater.inflate(R.layout.text_parametr, null);
		// The id lets onClick tell this row apart from views the base class handles, and the base
		// class receives each click first.
		view.setId(FIELD_0_ID);
		view.setOnClickListener(this);
		((TextView) view.findViewById(R.id.text_one)).setText(R.string.text_in_text_parametr);
		mTextView = (TextView) view.findViewById(R.id.text_two);
		mTextView.setText(mTextAlert);
		
		linearLayout.addView(view, sParams);
		
		this.mContext = context;
		return superView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == FIELD_0_ID) {
			showAlert();
		}
	}
}
