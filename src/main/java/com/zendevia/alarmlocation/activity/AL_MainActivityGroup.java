/*
 * Hosts one of two child screens, the map or the list, inside its own content layout through the
 * local activity manager, with a bottom button that swaps them and a custom overlay menu in place
 * of the system options menu. On create it registers a Handler with the shared Controller, starts
 * the background service and shows whichever child UserConfig last recorded. startChildActivity
 * keeps UserConfig, the embedded view and the switch button in step. Menu actions either send
 * inbox messages to the Controller or open other screens and confirmation dialogs. setContentView
 * must run first, because it caches the views every other method uses.
 */
package com.zendevia.alarmlocation.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.GeotaskerApplication;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.service.GeotaskerService;

public class AL_MainActivityGroup extends ActivityGroup implements Callback, ControllerProtocol {

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	public static final int ID_ZENDEVIA_DIALOG = 1;
	public static final int ID_DELETE_ALL_DIALOG = 2;
	public static final int ID_CLOSE_APPLICATION = 3;
	/**
	 * Bundle key under which onSaveInstanceState stores the overlay menu's visibility.
	 */
	public static final String MENU_VISIBILITY_STATE = "MENU_VISIBILITY_STATE";
	public static final String ABOUT_VISIBILITY_STATE = "ABOUT_VISIBILITY_STATE";
	public static final String HELP_VISIBILITY_STATE = "HELP_VISIBILITY_STATE";
	public static final Class<? extends Activity> CLASS_GOOGLE_MAPS = GoogleMapsActivity.class;
	public static final Class<? extends Activity> CLASS_LIST = ListViewActivity.class;
	private UserConfig mConfig;
	private RelativeLayout mContentLayout;
	private View mCurrentActivityView = null;
	private Button mSwitchButton;
	private View mMenuView;
	private View mMenuBackend;
	private RelativeLayout mShawdomBottom;
	private Controller mController;
	private Handler mHandler;
	private String mWebDeveloper;
	private String mOtherApplications;
	
	/**
	 * Shared by every child view: it fills the width and the height left above the bottom panel.
	 * The rule is added in the static block because addRule cannot be chained in the field
	 * initializer.
	 */
	private static final LayoutParams CURRENT_ACTIVITY_LAYOUT_PARAMS = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private static final LayoutParams CURRENT_SHAWDOM_PARAMS;
	static {
		CURRENT_ACTIVITY_LAYOUT_PARAMS.addRule(RelativeLayout.ABOVE, R.id.buttom_panel);

		// The shadow strip keeps its drawable's height and sits directly above the bottom panel.
		CURRENT_SHAWDOM_PARAMS = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		CURRENT_SHAWDOM_PARAMS.addRule(RelativeLayout.ABOVE, R.id.buttom_panel);
	}
	
	/**
	 * Caches the inflated views right after inflation, so any code that runs before this call sees
	 * null fields. The shadow strip is built in code rather than inflated.
	 */
	@Override
	public void setContentView(int layoutResID){
		super.setContentView(layoutResID);
		mContentLayout = (RelativeLayout) this.findViewById(R.id.content);
		mSwitchButton = (Button) this.findViewById(R.id.switch_activity_button);
		mMenuView = this.findViewById(R.id.menu);
		mMenuBackend = this.findViewById(R.id.menu_back_and);
		mShawdomBottom = new RelativeLayout(this);
		mShawdomBottom.setBackgroundResource(R.drawable.shadow_action_bar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_activity_group);
		//init vars
		this.mController = Controller.getInstance();
		this.mConfig = UserConfig.getInstance();
		this.mWebDeveloper = this.getString(R.string.web_developer);
		this.mOtherApplications = this.getString(R.string.other_applications);
		this.mHandler = new Handler(this);
		// The Controller keeps this handler until onDestroy removes it. handleMessage returns
		// false, so the Controller's messages are not consumed here.
		this.mController.addOutboxHandler(this.mHandler);
		//start service
		Intent intentService = new Intent(this.getBaseContext(), GeotaskerService.class);
		// Started on every create. For a service that is already running, this only delivers
		// another start request.
		this.startService(intentService);
		//start hildren activity
		this.startChildActivity(this.mConfig.getCurrentActivity());
	}
	
	@Override
	protected void onDestroy() {
		this.mController.removeOutboxHandler(this.mHandler);
		super.onDestroy();
	}
	
	/**
	 * Records the class in UserConfig first, so the next onCreate reopens the same child. The
	 * class name serves as the local activity id, so each child class has at most one embedded
	 * instance.
	 */
	public void startChildActivity(Class<? extends Activity> clazzActivity){
		this.mConfig.setCurrentActivity(clazzActivity);
		Intent newActivity = new Intent(this, clazzActivity);
		newActivity.putExtra(GoogleMapsActivity.ACTION_FLAG, GoogleMapsActivity.MAIN_ACTION_FLAG);
		Window window = this.getLocalActivityManager().startActivity(clazzActivity.getName(), newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (this.mCurrentActivityView != null){
			// The old decor view must leave the layout before the new one is added. Otherwise both
			// children would stack in the content area.
			this.mContentLayout.removeView(this.mCurrentActivityView);
		}
		this.mCurrentActivityView = window.getDecorView();
		// Index 0 puts the child at the bottom of the z-order, beneath the bottom panel, the menu
		// and the shadow.
		this.mContentLayout.addView(this.mCurrentActivityView, 0, CURRENT_ACTIVITY_LAYOUT_PARAMS);
		// The shadow is removed and re-added so it is always the last child and is drawn over the
		// new child view. On the first call it is not a child yet, and removeView has no effect.
		// Adding a view that already has a parent throws, which is why it is removed first.
		this.mContentLayout.removeView(this.mShawdomBottom);
		this.mContentLayout.addView(this.mShawdomBottom, CURRENT_SHAWDOM_PARAMS);
		// The button background shows which child is currently displayed.
		if (CLASS_GOOGLE_MAPS.equals(clazzActivity)){
			this.mSwitchButton.setBackgroundResource(R.drawable.main_switch_button_map_xml);
		} else {
			this.mSwitchButton.setBackgroundResource(R.drawable.main_switch_button_list_xml);
		}
		
	}
	
	/**
	 * Every click first closes the overlay menu. The switch button picks the list when the current
	 * child is the map, and the map otherwise.
	 */
	public void onClick(View v){
		this.mMenuView.setVisibility(View.GONE);
		this.mMenuBackend.setVisibility(View.GONE);
		switch (v.getId()) {
			case R.id.switch_activity_button:
				this.startChildActivity(CLASS_GOOGLE_MAPS.equals(this.getCurrentActivity().getClass()) ? CLASS_LIST : CLASS_GOOGLE_MAPS);
				break;
			case R.id.add_button:
				// Clears the shared edit fields and passes EVENT_ID 0, so EventActivityGroup opens
				// with no existing event loaded.
				this.mConfig.editEvent = null;
				this.mConfig.editPlace = null;
				this.mConfig.editSchedule = null;
				//open EventActivityGroup
				Intent eventActivityGroupIntent = new Intent(this.getApplicationContext(), EventActivityGroup.class);
				eventActivityGroupIntent.putExtra(EventActivityGroup.EVENT_ID, 0);
				this.startActivity(eventActivityGroupIntent);
			default:
				break;
		}
	}

	
	/**
	 * Start all and stop all go straight to the Controller. Delete all and exit first ask for
	 * confirmation through dialogs.
	 */
	public void onMenuClick(View v){
		this.mMenuView.setVisibility(View.GONE);
		this.mMenuBackend.setVisibility(View.GONE);
		switch(v.getId()){
			case R.id.menu_start_all_id: 
				this.mController.sendInboxMessage(START_ALL);
			break;
			case R.id.menu_stop_all_id:
				this.mController.sendInboxMessage(STOP_ALL);
			break;
			case R.id.menu_delete_all_id:
				this.showDialog(AL_MainActivityGroup.ID_DELETE_ALL_DIALOG);
			break;
			case R.id.menu_about_id:
				Intent intentAbout = new Intent(this, AboutActivity.class);
				this.startActivity(intentAbout);
			break;
			case R.id.menu_settings_id:
				Intent intentSettings = new Intent(this, SettingsActivity.class);
				this.startActivity(intentSettings);
			break;
			case R.id.menu_exit_id:
				this.showDialog(AL_MainActivityGroup.ID_CLOSE_APPLICATION);
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back closes the overlay menu first. Only when the menu is already hidden does the
		// default back handling run.
		if (this.mMenuView.getVisibility() == View.VISIBLE){
			this.mMenuView.setVisibility(View.GONE);
			this.mMenuBackend.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the menu's visibility value is saved. The backdrop is derived from it on restore.
		outState.putInt(MENU_VISIBILITY_STATE, this.mMenuView.getVisibility());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to GONE when the key is absent. The backdrop copies the menu's visibility, so
		// the two never differ.
		this.mMenuView.setVisibility(savedInstanceState.getInt(MENU_VISIBILITY_STATE, View.GONE));
		this.mMenuBackend.setVisibility(this.mMenuView.getVisibility());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the custom overlay and its backdrop together. Returning false keeps
		// the system options menu from appearing.
		this.mMenuView.setVisibility( (this.mMenuView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE );
		this.mMenuBackend.setVisibility(this.mMenuView.getVisibility());
		return false;
	}	
	
	
	/**
	 * Builds the dialog for each id that showDialog requests. Unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case ID_DELETE_ALL_DIALOG:
			AlertDialog.Builder builderDiag = new AlertDialog.Builder(this);
			builderDiag.setTitle(this.getString(R.string.del_title))
			   	.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Sends DELETE_ALL_BY_TYPE with argument 0 and no payload. The
						// controller's handler decides what gets removed.
						AL_MainActivityGroup.this.mController.sendInboxMessage(DELETE_ALL_BY_TYPE, 0, null);
					}
			   }).setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
			   });
			dialog = builderDiag.create();
		break;
		case ID_CLOSE_APPLICATION: 
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			
			// The title is a resource pattern filled with the application name.
			builder2.setTitle(String.format(this.getString(R.string.switch_off), this.getString(R.string.app_name)))
				.setMessage(R.string.close_info)
			   	.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Yes ends the whole application through GeotaskerApplication, not just
						// this activity.
						GeotaskerApplication.killApplication(AL_MainActivityGroup.this);
					}
			   }).setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
			   });
			dialog = builder2.create();
		break;
		case ID_ZENDEVIA_DIALOG:
			final CharSequence[] items = {this.mWebDeveloper, this.mOtherApplications};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("examplestudio");
			// Item index 0 opens the developer's website in a browser, and index 1 opens a search
			// in the app store. Any other index does nothing.
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	Intent newIntent;
			    	switch (item) {
			    		case 0:
				    		newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplestudio.example"));
				    		AL_MainActivityGroup.this.startActivity(newIntent);
			    			break;
			    			
			    		case 1:
				    		newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio"));
				    		AL_MainActivityGroup.this.startActivity(newIntent);
				    		break;
				    	default:
				    		break;
			    	}

			    }
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Returns false, so messages the Controller posts to this handler are left unhandled here.
	 */
	public boolean handleMessage(Message msg) {
		return false;
	}
}
