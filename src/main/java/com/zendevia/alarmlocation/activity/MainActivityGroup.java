/*
 * Hosts the main screen as an activity group that embeds one child activity at a time (the map or
 * the list) in a content area above a bottom button panel, with a shadow strip laid over the
 * panel's top edge. The screen to show is kept in UserConfig by startChildActivity, so onCreate
 * reopens the last chosen child. A custom menu panel and its backdrop are shown or hidden together
 * by the menu key, back key, clicks and saved state. Menu actions and dialog confirmations reach
 * the rest of the app through Controller inbox messages, and a Handler stays registered on the
 * Controller outbox from onCreate until onDestroy.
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
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.GeotaskerApplication;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.service.GeotaskerService;

public class MainActivityGroup extends ActivityGroup implements Handler.Callback, ControllerProtocol {
	/**
	 * Fills the parent but ends above the bottom panel, so a child screen
	 * never covers the buttons.
	 */
	private static final RelativeLayout.LayoutParams CURRENT_ACTIVITY_LAYOUT_PARAMS;
	static {
		CURRENT_ACTIVITY_LAYOUT_PARAMS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		CURRENT_ACTIVITY_LAYOUT_PARAMS.addRule(RelativeLayout.ABOVE, R.id.buttom_panel);
	}
	
	/**
	 * Also anchored above the bottom panel, so the strip's bottom edge sits on the panel's top
	 * edge; both static params objects are reused on every addView call.
	 */
	private static final RelativeLayout.LayoutParams CURRENT_SHAWDOM_PARAMS;
	static {
		// The height wraps its content, so the shadow strip is only as tall as its drawable.
		CURRENT_SHAWDOM_PARAMS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		CURRENT_SHAWDOM_PARAMS.addRule(RelativeLayout.ABOVE, R.id.buttom_panel);
	}
	
	public static final Class<? extends Activity> CLASS_GOOGLE_MAPS = GoogleMapsActivity.class;
	public static final Class<? extends Activity> CLASS_LIST = ListViewActivity.class;
	
	public static final int ID_ZENDEVIA_DIALOG = 1;
	public static final int ID_DELETE_ALL_DIALOG = 2;
	public static final int ID_CLOSE_APPLICATION = 3;
	
	public static final String MENU_VISIBILITY_STATE = "MENU_VISIBILITY_STATE";

	//Для сохранения состояний
	public static final String ABOUT_VISIBILITY_STATE = "ABOUT_VISIBILITY_STATE";
	public static final String HELP_VISIBILITY_STATE = "HELP_VISIBILITY_STATE";
	
	/**
	 * Registered on the Controller outbox in onCreate and removed in onDestroy; both calls must
	 * use this same instance.
	 */
	private Handler mHandler;
	private Button mSwitchButton;
	private Controller mController;
	/**
	 * Decor view of the embedded child, or null before the first child starts; kept so it can be
	 * removed when another child replaces it.
	 */
	private View mCurrentActivityView = null;
	private RelativeLayout mContentLayout;
	private RelativeLayout mShawdomBottom;
	private View mMenuView;
	private View mMenuBackend;
	private UserConfig mConfig;
	
	//Для диалога "О программе"
	private String mWebDeveloper;
	private String mOtherApplications;

	/**
	 * Looks up views from the inflated layout right after inflation, so onCreate must call this
	 * before startChildActivity, which uses mContentLayout and mSwitchButton.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mContentLayout = (RelativeLayout) findViewById(R.id.content);
		mSwitchButton = (Button) findViewById(R.id.switch_activity_button);
		mMenuView = findViewById(R.id.menu);
		mMenuBackend = findViewById(R.id.menu_back_and);

		// The shadow view is built in code, not in the layout, so startChildActivity can move it
		// to the end of the child list.
		mShawdomBottom = new RelativeLayout(this);
		mShawdomBottom.setBackgroundResource(R.drawable.shadow_action_bar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_group);
		
		mController = Controller.getInstance();
		mConfig = UserConfig.getInstance();
		
		mWebDeveloper = getString(R.string.web_developer);
		mOtherApplications = getString(R.string.other_applications);

		// Messages posted to the outbox arrive on handleMessage through this Handler, which runs
		// on the thread that created it, here the UI thread.
		mHandler = new Handler(this);
		mController.addOutboxHandler(mHandler);

		// The service is started on every creation of this screen.
		Intent intentService = new Intent(getBaseContext(), GeotaskerService.class);
		startService(intentService);

		// Restores whichever child was last selected.
		startChildActivity(mConfig.getCurrentActivity());
	}

	@Override
	protected void onDestroy() {
		mController.removeOutboxHandler(mHandler);
		super.onDestroy();
	}

	/**
	 * Child activities are keyed by class name in the local activity manager, so starting the same
	 * class again reuses that entry. Order matters: the new decor view is added before the shadow
	 * is re-added, so the shadow stays drawn on top.
	 */
	public void startChildActivity(Class<? extends Activity> clazz) {
		// Пишем класс текущей activity в конфиг
		mConfig.setCurrentActivity(clazz);
		Intent intent = new Intent(this, clazz);
		intent.putExtra(GoogleMapsActivity.ACTION_FLAG, GoogleMapsActivity.MAIN_ACTION_FLAG);
		Window w = getLocalActivityManager().startActivity(clazz.getName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); // При старте каждой активности удаляем из ее стека все активити над ней, т.е если мы заглянули в детали события, а потом переключились на другую активность, то стек в старой очистится, в следующий раз мы не увидим детали события, а сразу основную активность
		if (mCurrentActivityView != null) {
			mContentLayout.removeView(mCurrentActivityView);
		}
		mCurrentActivityView = w.getDecorView();
		mContentLayout.addView(mCurrentActivityView, 0, CURRENT_ACTIVITY_LAYOUT_PARAMS); //Добавляем новое activity всегда с нулевым индексом. Остальные мы удаляем

		// Добавляем тень
		mContentLayout.removeView(mShawdomBottom);
		mContentLayout.addView(mShawdomBottom, CURRENT_SHAWDOM_PARAMS); //Каждый раз обновляем тень, чтобы лежала выше
		
		// The switch button's look follows the child now shown: one drawable for the map, another
		// for every other class.
		if (CLASS_GOOGLE_MAPS.equals(clazz))
			mSwitchButton.setBackgroundResource(R.drawable.main_switch_button_map_xml);
		else
			mSwitchButton.setBackgroundResource(R.drawable.main_switch_button_list_xml);
	}

	/**
	 * Each click first hides the menu panel and its backdrop, whichever button was pressed.
	 */
	public void onClick(View v) {
		mMenuView.setVisibility(View.GONE);
		mMenuBackend.setVisibility(View.GONE);
		switch (v.getId()) {
			// Обработка нажатия на кнопку переключения Activity
			case R.id.switch_activity_button:
				// The class is read from the live child rather than from the config. Example: the
				// map is showing, so the list is started; anything that is not the map leads back
				// to the map.
				Class<? extends Activity> currentActivityClass = getCurrentActivity().getClass();
				// Выбираем какой класс загрузить
				Class<? extends Activity> activityClass = CLASS_GOOGLE_MAPS.equals(currentActivityClass) ? CLASS_LIST : CLASS_GOOGLE_MAPS;
				startChildActivity(activityClass);
				break;
			case R.id.add_button:
				// Чистим конфиг
				mConfig.editEvent = null;
				mConfig.editPlace = null;
				mConfig.editSchedule = null;
				Intent intentAdd = new Intent(getApplicationContext(), EventActivityGroup.class);
				intentAdd.putExtra(EventActivityGroup.EVENT_ID, 0); //Передаем что это добавление
				startActivity(intentAdd);
				break;
		}
	}

	// Обработка нажатия на пункты меню
	public void onMenuClick(View v) {
		mMenuView.setVisibility(View.GONE);
		mMenuBackend.setVisibility(View.GONE);
		switch (v.getId()) {
			// START_ALL, STOP_ALL and DELETE_ALL_BY_TYPE come from ControllerProtocol, which this
			// class implements.
			case R.id.menu_start_all_id:
				mController.sendInboxMessage(START_ALL);
				break;
			case R.id.menu_stop_all_id:
				mController.sendInboxMessage(STOP_ALL);
				break;
			// Deleting is not sent directly; it only happens after the confirmation dialog's
			// positive button.
			case R.id.menu_delete_all_id:
				showDialog(ID_DELETE_ALL_DIALOG);
				break;
			case R.id.menu_about_id:
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_settings_id:
				Intent intentSettings = new Intent(this, SettingsActivity.class);
				startActivity(intentSettings);
				break;
			case R.id.menu_exit_id:
				showDialog(ID_CLOSE_APPLICATION);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu panel; only when it is not visible does the normal back
		// handling run.
		if (mMenuView.getVisibility() == View.VISIBLE) {
			mMenuView.setVisibility(View.GONE);
			mMenuBackend.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the panel's visibility is saved; the backdrop is set to match it on restore.
		outState.putInt(MENU_VISIBILITY_STATE, mMenuView.getVisibility());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to GONE when the key is missing.
		mMenuView.setVisibility(savedInstanceState.getInt(MENU_VISIBILITY_STATE, View.GONE));
		mMenuBackend.setVisibility(mMenuView.getVisibility());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Показываем кнопки если их нет на экране и исчезают если они есть
		mMenuView.setVisibility(mMenuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		mMenuBackend.setVisibility(mMenuView.getVisibility());
		// Returning false keeps the system options menu from being displayed, so only the custom
		// panel appears.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ID_ZENDEVIA_DIALOG:
				final CharSequence items[] = { mWebDeveloper, mOtherApplications };
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle("devstudio");
				builder2.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent intent;
						switch (item) {
							case 0:
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://devstudio.example"));
								startActivity(intent);
								break;
							case 1:
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:DevStudio"));
								startActivity(intent);
								break;
						}
					}
				});
				dialog = builder2.create();
				break;
			case ID_DELETE_ALL_DIALOG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.del_title)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Runs only on the positive button of the delete-all confirmation.
						mController.sendInboxMessage(DELETE_ALL_BY_TYPE, 0, null);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dialog = builder.create();
				break;
			case ID_CLOSE_APPLICATION:
				AlertDialog.Builder closeBuilder = new AlertDialog.Builder(this);
				closeBuilder.setTitle(String.format(getString(R.string.switch_off), getString(R.string.app_name)))
						.setMessage(R.string.close_info)
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Runs only when the user confirms the close dialog.
								GeotaskerApplication.killApplication(MainActivityGroup.this);
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				dialog = closeBuilder.create();
				break;
			default:
				// Ids not handled here go to the base class.
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	// Обрабатываем сообщения от Controller
	public boolean handleMessage(Message msg) {
		return false;
	}
}
