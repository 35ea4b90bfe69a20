/*
 * Hosts the main screen, which embeds one of two child activities (the map or the list) in a
 * content layout above a bottom panel and swaps them through the LocalActivityManager, saving the
 * choice in UserConfig. onCreate builds the layout, registers a Handler with the shared
 * Controller, starts the background service and reopens the last chosen child. An overlay menu,
 * toggled by the options-menu key, sends bulk commands to the Controller or opens dialogs and
 * other screens. setContentView must run before startChildActivity, because it caches the content
 * layout and switch button that startChildActivity uses.
 */
package com.zendevia.alarmlocation;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendevia.alarmlocation.activity.AboutActivity;
import com.zendevia.alarmlocation.activity.EventActivityGroup;
import com.zendevia.alarmlocation.activity.GoogleMapsActivity;
import com.zendevia.alarmlocation.activity.ListViewActivity;
import com.zendevia.alarmlocation.activity.SettingsActivity;
import com.zendevia.alarmlocation.application.GeotaskerApplication;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.service.GeotaskerService;

public class AL_MainActivityGroup extends ActivityGroup implements Handler.Callback,
		ControllerProtocol {

	/**
	 * Стартовые классы
	 */
	@SuppressWarnings("unchecked")
	public static final Class<? extends Activity> CLASS_GOOGLE_MAPS = GoogleMapsActivity.class,
			CLASS_LIST = ListViewActivity.class;

	/**
	 * Dialog ids matched in onCreateDialog; the menu handler shows the delete-all and close
	 * dialogs.
	 */
	public static final int ID_ZENDEVIA_DIALOG = 1, ID_DELETE_ALL_DIALOG = 2,
			ID_CLOSE_APPLICATION = 3;

	/**
	 * Bundle keys; only the menu key is written and read in this class.
	 */
	public static final String MENU_VISIBILITY_STATE = "MENU_VISIBILITY_STATE",
			HELP_VISIBILITY_STATE = "HELP_VISIBILITY_STATE",
			ABOUT_VISIBILITY_STATE = "ABOUT_VISIBILITY_STATE";

	/**
	 * Параметры расположения активити, для контролла
	 */
	private static final RelativeLayout.LayoutParams CURRENT_ACTIVITY_LAYOUT_PARAMS,
			CURRENT_SHAWDOM_PARAMS;
	static {
		// The child's decor view fills the parent but is anchored above the bottom panel, so the
		// panel stays visible; these static params are reused for every child that is added.
		CURRENT_ACTIVITY_LAYOUT_PARAMS = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		CURRENT_ACTIVITY_LAYOUT_PARAMS.addRule(
				RelativeLayout.ABOVE, R.id.buttom_panel);

		// The shadow strip takes its height from its background and sits directly above the bottom
		// panel.
		CURRENT_SHAWDOM_PARAMS = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		CURRENT_SHAWDOM_PARAMS.addRule(
				RelativeLayout.ABOVE, R.id.buttom_panel);
	}

	private Controller mController;
	private UserConfig mConfig;
	private Handler mHandler;
	private View mCurrentActivityView = null, mMenuBackend,
			mMenuView;
	private Button mSwitchButton;
	private String mWebDeveloper, mOtherApplications;
	private RelativeLayout mContentLayout;
	private RelativeLayout mShawdomBottom;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views are cached here, so they exist as soon as any layout is set.
		mContentLayout = (RelativeLayout) super.findViewById(R.id.content);
		mSwitchButton = (Button) super.findViewById(R.id.switch_activity_button);

		mMenuView = super.findViewById(R.id.menu);
		mMenuBackend = super.findViewById(R.id.menu_back_and);

		/*
		 * Добавляем тень в нижней части приложения
		 */
		mShawdomBottom = new RelativeLayout(this);
		mShawdomBottom.setBackgroundResource(R.drawable.shadow_action_bar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede startChildActivity, which needs mContentLayout and mSwitchButton.
		this.setContentView(R.layout.main_activity_group);

		/*
		 * инициализируем контроллер
		 */
		this.mController = Controller.getInstance();
		this.mConfig = UserConfig.getInstance();

		this.mWebDeveloper = this.getString(R.string.web_developer);
		this.mOtherApplications = this.getString(R.string.other_applications);

		this.mHandler = new Handler(this);
		// Paired with removeOutboxHandler in onDestroy.
		this.mController.addOutboxHandler(this.mHandler);

		/*
		 * Старт сервис сразу при запуске
		 */
		Intent intentService = new Intent(this.getBaseContext(),
				GeotaskerService.class);
		// Runs on every onCreate, including recreation after a configuration change.
		this.startService(intentService);

		/*
		 * Открываем на последней активити проиложения
		 */
		this.startChildActivity(this.mConfig.getCurrentActivity());
	}

	@Override
	protected void onDestroy() {
		// Unregisters the handler added in onCreate, so the Controller no longer holds this
		// activity's handler.
		this.mController.removeOutboxHandler(this.mHandler);

		super.onDestroy();
	}

	/**
	 * Используется для запуска дочернмх активитей, с возможностью удаления
	 * предыдущей активности, если таковая имеется
	 */
	public void startChildActivity(Class<? extends Activity> clazz) {
		// Persisted so the next onCreate reopens this child.
		this.mConfig.setCurrentActivity(clazz);

		Intent intent = new Intent(this, clazz);
		// Every embedded child receives MAIN_ACTION_FLAG under ACTION_FLAG.
		intent.putExtra(GoogleMapsActivity.ACTION_FLAG, GoogleMapsActivity.MAIN_ACTION_FLAG);
		// The class name is the record id, so each class has a single record in the local activity
		// manager.
		Window w = super.getLocalActivityManager().startActivity(
				clazz.getName(),
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		/*
		 * Проверяем есть ли текущая активность, если да, то убираем ее с
		 * макета, для последующего полного убийства
		 */
		if (this.mCurrentActivityView != null)
			this.mContentLayout.removeView(this.mCurrentActivityView);

		this.mCurrentActivityView = w.getDecorView();
		// Index 0 places the child first, so it is drawn beneath the other views of the content
		// layout.
		this.mContentLayout.addView(this.mCurrentActivityView, 0,
				AL_MainActivityGroup.CURRENT_ACTIVITY_LAYOUT_PARAMS);

		// Removing and re-adding makes the shadow the last child, drawn over the new child view;
		// on the first call it is not attached yet, and removeView simply does nothing.
		this.mContentLayout.removeView(this.mShawdomBottom);
		this.mContentLayout.addView(this.mShawdomBottom,
				AL_MainActivityGroup.CURRENT_SHAWDOM_PARAMS);

		// The button background shows the current child: opening the map class selects the map
		// drawable, and any other class selects the list drawable.
		if (AL_MainActivityGroup.CLASS_GOOGLE_MAPS.equals(clazz))
			this.mSwitchButton
					.setBackgroundResource(R.drawable.main_switch_button_map_xml);
		else
			this.mSwitchButton
					.setBackgroundResource(R.drawable.main_switch_button_list_xml);
	}

	public void onClick(View v) {
		// Any button click closes the overlay menu and its backdrop first.
		this.mMenuView.setVisibility(View.GONE);
		this.mMenuBackend.setVisibility(View.GONE);

		switch (v.getId()) {
		case R.id.switch_activity_button:
			// Toggles on the class of the group's current child: the map switches to the list, and
			// anything else switches to the map.
			this.startChildActivity(AL_MainActivityGroup.CLASS_GOOGLE_MAPS
					.equals(this.getCurrentActivity().getClass()) ? AL_MainActivityGroup.CLASS_LIST
					: AL_MainActivityGroup.CLASS_GOOGLE_MAPS);
			break;
		case R.id.add_button:
			// Clears pending edit state in the shared config before opening EventActivityGroup
			// with event id 0.
			this.mConfig.editEvent = null;
			this.mConfig.editPlace = null;
			this.mConfig.editSchedule = null;

			Intent intent = new Intent(this.getApplicationContext(),
					EventActivityGroup.class);
			intent.putExtra(EventActivityGroup.EVENT_ID, 0);
			this.startActivity(intent);
			break;
		}
	}

	public void onMenuClick(View v) {
		this.mMenuView.setVisibility(View.GONE);
		this.mMenuBackend.setVisibility(View.GONE);

		switch (v.getId()) {
		case R.id.menu_start_all_id:
			// START_ALL, STOP_ALL and DELETE_ALL_BY_TYPE come from ControllerProtocol.
			this.mController
					.sendInboxMessage(START_ALL);
			break;
		case R.id.menu_stop_all_id:
			this.mController
					.sendInboxMessage(STOP_ALL);
			break;
		case R.id.menu_delete_all_id:
			// Deleting goes through a confirmation dialog; the Controller message is sent only
			// from its positive button.
			this.showDialog(ID_DELETE_ALL_DIALOG);
			break;
		case R.id.menu_about_id:
			Intent intent = new Intent(this, AboutActivity.class);
			this.startActivity(intent);
			break;
		case R.id.menu_settings_id:
			Intent intent2 = new Intent(this, SettingsActivity.class);
			this.startActivity(intent2);
			break;
		case R.id.menu_exit_id:
			this.showDialog(ID_CLOSE_APPLICATION);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open overlay menu instead of leaving the screen.
		if (this.mMenuView.getVisibility() == View.VISIBLE) {
			this.mMenuView.setVisibility(View.GONE);
			this.mMenuBackend.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the raw visibility int; on restore it defaults to GONE, and the backdrop mirrors
		// the menu.
		outState.putInt(MENU_VISIBILITY_STATE, this.mMenuView.getVisibility());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.mMenuView.setVisibility(savedInstanceState.getInt(
				MENU_VISIBILITY_STATE, View.GONE));
		this.mMenuBackend.setVisibility(this.mMenuView.getVisibility());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the custom overlay. Returning false means no system options menu is
		// shown.
		this.mMenuView
				.setVisibility(this.mMenuView.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
		this.mMenuBackend.setVisibility(this.mMenuView.getVisibility());
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Under showDialog, each id is built once and then reused by the Activity, so the texts
		// are fixed at first creation.
		switch (id) {
		case ID_ZENDEVIA_DIALOG:
			final CharSequence[] items = { this.mWebDeveloper,
					this.mOtherApplications };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("exampleapps");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://exampleapps.example"));
						AL_MainActivityGroup.this.startActivity(intent);
						break;
					case 1:
						Intent intent2 = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:ExampleApps"));
						AL_MainActivityGroup.this.startActivity(intent2);
						break;
					}
				}
			});
			dialog = builder.create();
			break;
		case ID_DELETE_ALL_DIALOG:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(this.getString(R.string.del_title))
					.setPositiveButton(this.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Sent with 0 and null as its arguments.
									AL_MainActivityGroup.this.mController
											.sendInboxMessage(
													DELETE_ALL_BY_TYPE,
													0, null);
								}
							})
					.setNegativeButton(this.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder3.create();
			break;
		case ID_CLOSE_APPLICATION:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(
					String.format(this.getString(R.string.switch_off),
							this.getString(R.string.app_name)))
					.setMessage(R.string.close_info)
					.setPositiveButton(this.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Confirming shuts the application down through
									// GeotaskerApplication.
									GeotaskerApplication
											.killApplication(AL_MainActivityGroup.this);
								}
							})
					.setNegativeButton(this.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder2.create();
			break;
		default:
			// Unknown ids fall back to the default implementation.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message, so none are consumed here.
		return false;
	}
}
