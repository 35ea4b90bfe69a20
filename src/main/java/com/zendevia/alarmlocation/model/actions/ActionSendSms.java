/*
 * When started, this action texts the stored message to the stored contact number. With asking on,
 * it instead opens DialogActivity in a new task with the contact name, number and text; with
 * asking off it sends at once through SmsManager and logs any failure. getView adds three rows:
 * the contact, which is handed to the Controller, the text, edited in a dialog, and the ask
 * checkbox, which only row clicks may change. All four settings round-trip through the map.
 */
package com.zendevia.alarmlocation.model.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevia.alarmlocation.AL_MainActivityGroup;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.activity.DialogActivity;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;

import java.util.Map;

public class ActionSendSms extends Action implements CompoundButton.OnCheckedChangeListener {

	public static final String ACTION_TEXT_SMS = "ASS_0";
	public static final String ACTION_ASK_USER = "ASS_1";
	public static final String ACTION_NUMBER_CONTACT = "ASS_2";
	public static final String ACTION_CONTACT_NAME = "ASS_3";

	private TextView mTextView;
	private CheckBox mCheckBox;
	private String mTextSms = "";
	private boolean mAskUser = true;
	public String numberContact, nameContact;

	private Context mContext;

	/**
	 * Same input dialog as for the alarm text: OK stores the trimmed text and updates the text
	 * row, and Cancel keeps the old text. It needs getView to have set mContext and mTextView
	 * first.
	 */
	private void showAlert() {
		AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.edit_text, null);
		final EditText input = (EditText) view.findViewById(R.id.edit_text);
		input.setText(mTextSms);

		mAlert.setView(view);

		mAlert.setTitle(R.string.text_in_text_parametr);

		mAlert.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				mTextSms = value;
				mTextView.setText(mTextSms);
			}
		});

		mAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		final AlertDialog dialog = mAlert.create();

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
	public Map<String, String> toMapValue() {
		// Nulls become empty strings so every stored value is text; the ask flag is stored as
		// "true" or "false".
		mTextSms = mTextSms == null ? "" : mTextSms;
		nameContact = nameContact == null ? "" : nameContact;
		numberContact = numberContact == null ? "" : numberContact;
		Map<String, String> map = super.toMapValue();
		map.put(ACTION_TEXT_SMS, mTextSms);
		map.put(ACTION_ASK_USER, String.valueOf(mAskUser));
		map.put(ACTION_CONTACT_NAME, nameContact);
		map.put(ACTION_NUMBER_CONTACT, numberContact);
		return map;
	}

	@Override
	public void fromMapValue(Map<String, String> map) {
		super.fromMapValue(map);
		if (map != null) {
			mTextSms = map.get(ACTION_TEXT_SMS);
			// parseBoolean gives false for a missing key, so such a map turns asking off even
			// though a new action asks by default.
			mAskUser = Boolean.parseBoolean(map.get(ACTION_ASK_USER));
			nameContact = map.get(ACTION_CONTACT_NAME);
			numberContact = map.get(ACTION_NUMBER_CONTACT);
		}
	}

	@Override
	public void start(Context context, Event event) {
		super.start(context, event);

		// With asking on, nothing is sent here; the activity receives name, number and text, plus
		// the new-task flag Android needs outside an Activity context.
		if (mAskUser) {
			Intent intent = new Intent(context, DialogActivity.class);
			intent.setAction(DialogActivity.SEND_SMS_ACTION_DIAG);
			intent.putExtra(DialogActivity.SEND_SMS_ACTION_NAME, nameContact);
			intent.putExtra(DialogActivity.SEND_SMS_ACTION_NUMBER, numberContact);
			intent.putExtra(DialogActivity.SEND_SMS_ACTION_TEXT, mTextSms);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		} else {
			try {
				// Sends a single text with no service centre and no sent or delivery callbacks.
				// Any exception is only logged, so start returns normally on failure.
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(numberContact, null, mTextSms, null, null);
			} catch (Exception e) {
				Log.e(AL_MainActivityGroup.class.getSimpleName(), "error send sms", e);
			}
		}
	}

	@Override
	public int getType() {
		return TYPE_SEND_SMS;
	}

	@Override
	public View getView(LayoutInflater inflater, Context context) {
		View superView = super.getView(inflater, context);
		LinearLayout linearLayout = (LinearLayout) superView.findViewById(R.id.parametrs_part);
		View view;
		{
			view = inflater.inflate(R.layout.text_parametr, null);
			view.setId(FIELD_0_ID);
			view.setOnClickListener(this);
			((TextView) view.findViewById(R.id.text_one)).setText(R.string.text_in_contact_parametr);
			// Blank instead of null so the row never shows "null"; a name with no number shows the
			// name followed by a space.
			nameContact = nameContact == null ? "" : nameContact;
			numberContact = numberContact == null ? "" : numberContact;
			((TextView) view.findViewById(R.id.text_two)).setText(nameContact + " " + numberContact);

			linearLayout.addView(view, sParams);
		}
		{
			view = inflater.inflate(R.layout.text_parametr, null);
			// The second row edits the message through showAlert, and its text view is kept so the
			// dialog can update it.
			view.setId(FIELD_1_ID);
			view.setOnClickListener(this);
			((TextView) view.findViewById(R.id.text_one)).setText(R.string.text_in_text_parametr);
			mTextView = (TextView) view.findViewById(R.id.text_two);
			mTextView.setText(mTextSms);

			linearLayout.addView(view, sParams);
		}
		{
			view = inflater.inflate(R.layout.check_parametr, null);
			// The third row toggles asking; the checkbox shows mAskUser and reports changes to
			// onCheckedChanged.
			view.setId(FIELD_2_ID);
			view.setOnClickListener(this);
			((TextView) view.findViewById(R.id.text_one)).setText(R.string.ask);
			((TextView) view.findViewById(R.id.text_two)).setText(R.string.or_execute_immediately);
			mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
			mCheckBox.setChecked(mAskUser);
			mCheckBox.setOnCheckedChangeListener(this);

			linearLayout.addView(view, sParams);
		}
		this.mContext = context;
		return superView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == FIELD_0_ID) {
			// SHOW_CHOISE_CONTACT is passed to the controller together with this action to handle
			// contact choice.
			Controller.getInstance().sendOutboxMessage(SHOW_CHOISE_CONTACT, this);
		} else if (v.getId() == FIELD_1_ID) {
			showAlert();
		} else if (v.getId() == FIELD_2_ID) {
			// Flips the flag from the box's current state, then shows the new value;
			// onCheckedChanged then sees that state equal to mAskUser and leaves it alone.
			mAskUser = !mCheckBox.isChecked();
			mCheckBox.setChecked(mAskUser);
		}
	}

	// The checkbox only changes through row clicks; direct toggles are reverted
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: tapping the box while asking is on reports false, which differs from true, so
		// the box is set back to checked; that inner call reports true and stops.
		if (isChecked != mAskUser)
			mCheckBox.setChecked(mAskUser);
	}
}
