/*
 * Shows a blocking alert for one of two intent actions. An alarm plays looping sound and vibration
 * until OK is pressed; an SMS request posts a notification and asks whether to send the message.
 * The media player and vibrator are set up in onCreate before onAlert reads them. stopAlert
 * releases the sound, vibration and notification, and runs from every dialog button and again from
 * onDestroy. Both branches read strings from the intent's extras, so the intent must carry them.
 */
package com.zendevia.alarmlocation.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.Log;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;

public class DialogActivity extends ActivityGroup {

	public static final String ALARM_ACTION_DIAG = "ALARM_ACTION_DIAG";
	public static final String ALARM_ACTION_TEXT = "ALARM_ACTION_TEXT";
	public static final String ALARM_ACTION_TITLE = "ALARM_ACTION_TITLE";
	
	public static final String SEND_SMS_ACTION_DIAG = "SEND_SMS_ACTION_DIAG";
	public static final String SEND_SMS_ACTION_TEXT = "SEND_SMS_ACTION_TEXT";
	public static final String SEND_SMS_ACTION_NUMBER = "SEND_SMS_ACTION_NUMBER";
	public static final String SEND_SMS_ACTION_NAME = "SEND_SMS_ACTION_NAME";
	/**
	 * Shared by the SMS notification and the cancel call in stopAlert.
	 */
	public static final int NOTIFICATION_ID = 21122012;
	
	private Vibrator mVibrator;
	/**
	 * Stays null when MediaPlayer.create cannot prepare the configured sound, which is why each
	 * use is null-checked.
	 */
	private MediaPlayer mp;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The player and vibrator are obtained before onAlert runs, since the alarm branch starts
		// them immediately.
		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		mp	= MediaPlayer.create(this, UserConfig.getInstance().getUri(UserConfig.NOTIFICATION_SOUND_URI));
		super.onCreate(savedInstanceState);
		this.onAlert();
	}
	
	/**
	 * Can run twice, from a button and then from onDestroy. The player is nulled after release, so
	 * the second call skips it, and cancelling the vibrator and the notification again does no
	 * harm.
	 */
	private void stopAlert(){
		if (this.mp != null) {
			this.mp.stop();
			this.mp.release();
			this.mp = null;
		}
		this.mVibrator.cancel();
		
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);

	}
	
	@Override
	protected void onDestroy() {
		this.stopAlert();
		super.onDestroy();
	}

	public void onAlert() {
		Intent intent = this.getIntent();
		// The intent action selects the branch. Any other action shows no dialog.
		if (ALARM_ACTION_DIAG.equals(intent.getAction())){
			
			AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			int vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			// Sound plays only in normal ringer mode. In silent or vibrate mode the alarm only
			// vibrates.
			if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && this.mp != null){
				
				this.mp.setVolume(vol, vol);
				this.mp.setLooping(true);
				this.mp.start();
				
			}
	
			if (this.mVibrator != null){
				// Waits 2000 ms, vibrates for 1000 ms, then repeats from index 0. The vibration
				// loops until stopAlert cancels it.
				this.mVibrator.vibrate(new long[] {2000, 1000}, 0);
			}
			
			String title = intent.getExtras().getString(ALARM_ACTION_TITLE);
			// A missing or empty title falls back to the generic alarm string.
			if (title == null || "".equals(title)){
				title = this.getString(R.string.action_alarm);
			}
			
		   	// Not cancelable, so only OK closes it, and OK stops the alert and finishes the
		   	// activity.
		   	new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(intent.getExtras().getString(ALARM_ACTION_TEXT))
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   DialogActivity.this.stopAlert();
					   DialogActivity.this.finish();
				   }
			   	}).create().show();
			
		} else if (SEND_SMS_ACTION_DIAG.equals(intent.getAction())){
			
			// Declared final so the button listeners can use them.
			final String number = intent.getExtras().getString(SEND_SMS_ACTION_NUMBER);
			final String text = intent.getExtras().getString(SEND_SMS_ACTION_TEXT);
			final String name = intent.getExtras().getString(SEND_SMS_ACTION_NAME);

			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_stat_notify, this.getString(R.string.app_name), System.currentTimeMillis());
			Context context = this.getApplicationContext();
			CharSequence contentTitle = this.getString(R.string.app_name);
			// Serves as both the notification text and the dialog title.
			CharSequence contentText = String.format(this.getResources().getString(R.string.send_sms_to), name);
			Intent notificationIntent = new Intent(this, com.zendevia.alarmlocation.AL_MainActivityGroup.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			// The notification shares NOTIFICATION_ID with the cleanup in stopAlert, so it is
			// removed on either button or on destroy.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;
			notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
			notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
			notificationManager.notify(NOTIFICATION_ID, notification);
			

			
			
		   	new AlertDialog.Builder(this)
				.setTitle(contentText)
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
				   // A send failure is logged and the activity still closes. No sent or delivery
				   // intents are passed, so the outcome is not reported anywhere.
				   public void onClick(DialogInterface dialog, int id) {
						try {
							SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
						} catch (Exception e) {
							Log.e(com.zendevia.alarmlocation.AL_MainActivityGroup.class.getSimpleName(), "error send sms", e);
						}
					   
					   DialogActivity.this.stopAlert();
					   DialogActivity.this.finish();
				   }
			   	}).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				   // Cancel sends nothing and only stops the alert and closes.
				   public void onClick(DialogInterface dialog, int id) {
					   DialogActivity.this.stopAlert();
					   DialogActivity.this.finish();
				   }
			   	}).show();
		}
	}
	
}
