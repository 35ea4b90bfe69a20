/*
 * Lets the user pick an installed launcher app and starts it when the event action runs. getView
 * builds the parameter row and keeps the context and label view. Tapping the row calls showAlert,
 * which records the chosen app's label, package and activity class. toMapValue and fromMapValue
 * persist those three strings under the ASA_ keys, and start launches the saved activity. getView
 * must run before the row is tapped, since showAlert and its click handler use what it stores.
 */
package com.zendevia.alarmlocation.model.actions;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;

import java.util.List;
import java.util.Map;

public class ActionStartApplication extends Action {

	/**
	 * Map keys under which toMapValue saves and fromMapValue restores the label, activity class
	 * and package.
	 */
	public static final String ACTION_START_APP_APP_NAME = "ASA_0";
	public static final String ACTION_START_APP_CLASS = "ASA_1";
	public static final String ACTION_START_APP_PACKAGE = "ASA_2";

	private String mApplicationName;
	private String mClassName;
	private String mClassPackage;
	private Context mContext;
	private TextView mTextView;
	
	
	/**
	 * Lists every activity that answers a MAIN/LAUNCHER intent and shows their app labels. items
	 * and list share indices, so the tapped position picks both the label and the component.
	 * Example: tapping item 2 takes items[2] as the name and list.get(2) for package and class.
	 */
	private void showAlert() {
	    final PackageManager pm = mContext.getPackageManager();

	    final Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    final String[] items = new String[list.size()];
	    for (int i = 0; i < list.size(); i++) {
	    	items[i] =  list.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
	    }

	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle(R.string.text_in_application_parametr);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	try 
	        	{
	        		mApplicationName = items[item];
	        		mTextView.setText(mApplicationName);
	        	    mClassPackage = list.get(item).activityInfo.applicationInfo.packageName;
	        	    mClassName =  list.get(item).activityInfo.name;
	        	} 
	        	catch (Exception e)
	        	{
	        		Log.e("error", "error", e);
	        	}
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	@Override
	public void start(Context context, Event event) {
		super.start(context, event);
		try 
		{
    		Intent res = new Intent();
    		// An explicit component built from the saved package and class; if nothing was chosen,
    		// these fields are null or empty, and the launch fails into the catch, which only
    		// logs.
    		res.setComponent(new ComponentName(mClassPackage, mClassName));
    		// NEW_TASK is set because the context passed to start need not be an Activity.
    		res.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(res);
		} 
		catch (Exception e)
		{
			Log.e("error", "error", e);
		}
	}

	@Override
	public int getType() {
		return TYPE_START_APPLICATION;
	}

	@Override
	public Map<String, String> toMapValue() {
		final Map<String, String> map = super.toMapValue();
		// Null fields are written as empty strings, so the map holds no null values for these
		// keys.
		map.put(ACTION_START_APP_APP_NAME, mApplicationName == null ? "" :  mApplicationName);
		map.put(ACTION_START_APP_CLASS, mClassName == null ? "" :  mClassName);
		map.put(ACTION_START_APP_PACKAGE, mClassPackage == null ? "" :  mClassPackage);
		return map;
	}

	@Override
	public void fromMapValue(Map<String, String> value) {
		super.fromMapValue(value);
		if(value != null) {
			mApplicationName = value.get(ACTION_START_APP_APP_NAME);
			mClassName = value.get(ACTION_START_APP_CLASS);
			mClassPackage = value.get(ACTION_START_APP_PACKAGE);
		}
	}

	@Override
	public View getView(LayoutInflater layoutInflater, Context context) {
		final View superView = super.getView(layoutInflater, context);
		final LinearLayout actionsLayout = (LinearLayout) superView.findViewById(R.id.parametrs_part);
		View view = layoutInflater.inflate(R.layout.text_parametr, null);
		view.setId(FIELD_0_ID);
		view.setOnClickListener(this);
		((TextView)view.findViewById(R.id.text_one)).setText(R.string.text_in_application_parametr);
		mTextView = (TextView) view.findViewById(R.id.text_two);
		mTextView.setText(mApplicationName);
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
