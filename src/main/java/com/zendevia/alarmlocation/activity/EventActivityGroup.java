/*
 * Hosts two child activities, CLASS_GOOGLE_MAPS and CLASS_EVENT_SET, inside one ActivityGroup by
 * swapping each child's decor view into the content layout, and overlays shared date and time
 * picker panels above them. The event being edited lives in the UserConfig singleton (editEvent,
 * editPlace, editSchedule). It is either built fresh here or requested from the Controller, whose
 * reply arrives in handleMessage. The Enter button either advances to the other child while
 * mIsNext is set, or puts the place and schedule into the event, sends it to be stored and
 * finishes. setContentView must have bound the views before any picker or child method runs.
 */
package com.zendevia.alarmlocation.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.cylinder.DatePickerListener;
import com.zendevia.alarmlocation.cylinder.DateView;
import com.zendevia.alarmlocation.cylinder.HourView;
import com.zendevia.alarmlocation.cylinder.MinuteView;
import com.zendevia.alarmlocation.cylinder.MonthView;
import com.zendevia.alarmlocation.cylinder.TimePickerListener;
import com.zendevia.alarmlocation.cylinder.YearView;
import com.zendevia.alarmlocation.database.ClassFactory;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Place;
import com.zendevia.alarmlocation.model.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EventActivityGroup extends ActivityGroup implements Handler.Callback, ControllerProtocol{
	public static final int PICK_CONTACT = 0;

	final public static Class<? extends Activity> CLASS_GOOGLE_MAPS = GoogleMapsActivity.class;
	final public static Class<? extends Activity> CLASS_EVENT_SET = EventSettingActivity.class;
	/**
	 * Built once in the static block and reused by every startChildActivity call, so each child
	 * view gets the same placement rules.
	 */
	final private static LayoutParams CURRENT_ACTIVITY_LAYOUT_PARAMS;
	final private static LayoutParams CURRENT_SHAWDOM_PARAMS;
	
	final public static String EVENT_ID = "EVENT_ID";
	final public static String IS_NEXT = "IS_NEXT";
	/**
	 * Saved as a boolean that is true only when the settings child was showing, not as a class
	 * name.
	 */
	final public static String CURRENT_ACTIVITY = "CURRENT_ACTIVITY";
	/**
	 * Intent extra read in onCreate only when there is no saved state, choosing which child opens
	 * first.
	 */
	final public static String IS_SHOW_SETT_ACT = "IS_SHOW_SETT_ACT";
	
	private Controller mController;
	private UserConfig mConfig;

	/**
	 * Tracks the shown child so onSaveInstanceState can record it.
	 */
	private Class<? extends Activity> mClassCurrentActivity = null;
	private Button mSwitchButton;
	private RelativeLayout mEnterButton;
	private RelativeLayout mContentLayout;
	private RelativeLayout mTitle;
	private Handler mHandler;
	private View mCurrentActivityView = null;
	private View mDatePicker;
	private View mTimePicker;
	
	/**
	 * True while a new event is being created: Enter then switches to the other child instead of
	 * saving. It is cleared by the switch button or by the first Enter press.
	 */
	private boolean mIsNext;
	private DateView mPickerDateView;
	private MonthView mPickerMonthView;
	private YearView mPickerYearView;
	private MinuteView mPickerMinuteView;
	private HourView mPickerHourView;
	/**
	 * The field that opened the date picker. Its tag must be a DatePickerListener, and its id is
	 * passed back so one listener can serve both the start and stop fields.
	 */
	private View mDatePickerViewClick;
	private View mPickerCancel;
	private View mPickerSet;
	/**
	 * Same role as mDatePickerViewClick, for the time picker and a TimePickerListener tag.
	 */
	private View mTimePickerViewClick;
	private RelativeLayout mShawdomBottom;
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mContentLayout = (RelativeLayout)findViewById(R.id.content);
		mTitle = (RelativeLayout)findViewById(R.id.event_title_layout);
		mSwitchButton = (Button) findViewById(R.id.switch_activity_button_edit);
		mEnterButton = (RelativeLayout)findViewById(R.id.enter_button);
		
		mDatePicker = findViewById(R.id.date_picker_panel);
		mTimePicker = findViewById(R.id.time_picker_panel);
		
		mPickerDateView = (DateView)mDatePicker.findViewById(R.id.date_picker_c);
		mPickerMonthView = (MonthView)mDatePicker.findViewById(R.id.month_picker_c);
		mPickerYearView = (YearView)mDatePicker.findViewById(R.id.year_picker_c);
		
		mPickerMinuteView = (MinuteView)mTimePicker.findViewById(R.id.minute_picker_c);
		mPickerHourView = (HourView)mTimePicker.findViewById(R.id.hour_picker_c);
		
		// The date column holds the month and year columns, and is registered as their scroll
		// listener, so it is told whenever either column scrolls.
		mPickerDateView.monthView = mPickerMonthView;
		mPickerDateView.yearView = mPickerYearView;
		
		mPickerMonthView.setOnScrolledListener(mPickerDateView);
		mPickerYearView.setOnScrolledListener(mPickerDateView);
		mPickerCancel = findViewById(R.id.cancel_packer_button);
		mPickerSet = findViewById(R.id.set_picker_button);
		
		mShawdomBottom = new RelativeLayout(this);
		mShawdomBottom.setBackgroundResource(R.drawable.shadow_action_bar);
	}
	
	static{
		// The child view fills the space between the title bar and the picker panel.
		CURRENT_ACTIVITY_LAYOUT_PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		CURRENT_ACTIVITY_LAYOUT_PARAMS.addRule(RelativeLayout.ABOVE, R.id.picker_panel);
		CURRENT_ACTIVITY_LAYOUT_PARAMS.addRule(RelativeLayout.BELOW, R.id.event_title_layout);
		
		CURRENT_SHAWDOM_PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		CURRENT_SHAWDOM_PARAMS.addRule(RelativeLayout.ABOVE, R.id.event_bot_panel);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity_group);
		
		mController = Controller.getInstance();
		mConfig = UserConfig.getInstance();
		
		mHandler = new Handler(this);
		mController.addOutboxHandler(mHandler);
		
		// Saved state takes priority over the intent extra. Otherwise the launching intent must
		// carry extras, because getExtras() returns null when it has none.
		if(savedInstanceState==null ? false : savedInstanceState.getBoolean(CURRENT_ACTIVITY)){
			mClassCurrentActivity = CLASS_EVENT_SET;
		}else{
			if(getIntent().getExtras().getBoolean(IS_SHOW_SETT_ACT)){
				mClassCurrentActivity = CLASS_EVENT_SET;
			}else{
				mClassCurrentActivity = CLASS_GOOGLE_MAPS;
			}
		}
		
		if(savedInstanceState==null){
			mIsNext = false;
		}else{
			mIsNext = savedInstanceState.getBoolean(IS_NEXT);
		}
		
		// Skipped when an edit is already in progress in the UserConfig singleton, so recreating
		// the activity keeps the event being edited.
		if (mConfig.editEvent == null){
			// The long id is cast to int. Zero, which is also the default when the extra is
			// missing, means a new event.
			int eventtID = (int) getIntent().getExtras().getLong(EVENT_ID, 0);
			
			if(eventtID == 0){
				mIsNext = true;
				mConfig.editEvent = new Event();
				mConfig.editSchedule = ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE,null);
				// Adds the default alarm action to a copy and reassigns the field rather than
				// changing the list the new Event holds.
				List<Action> actions = new ArrayList<Action>(mConfig.editEvent.actions);
				actions.add(ClassFactory.createAction(Action.TYPE_ALARM_ACTION,null));
				mConfig.editEvent.actions = actions;
			}else{
				// request the stored event for editing
				mController.sendInboxMessage(GET_EVENT_TO_EDIT,eventtID);
			}
		}
				
		// The child starts at once, even while a stored event is still being loaded. The
		// UPDATE_GUI sent from handleMessage refreshes it once the data arrives.
		startChildActivity(mClassCurrentActivity);
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the Controller stops delivering messages to this activity after it is
		// destroyed.
		mController.removeOutboxHandler(mHandler);
		super.onDestroy();
	}
	
	/**
	 * The child is started under its class name as its LocalActivityManager id, and its window's
	 * decor view replaces the previous child view in the content layout.
	 */
	public void startChildActivity(Class<? extends Activity> activity){
		mClassCurrentActivity = activity;
		Intent pointIntent = new Intent(this,activity);
		// Every child receives the edit flag, including the settings child.
		pointIntent.putExtra(GoogleMapsActivity.ACTION_FLAG, GoogleMapsActivity.EDIT_ACTION_FLAG);
		
		Window w = getLocalActivityManager().startActivity(
				activity.getName(),
				pointIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		);
		
		// Removing the previous view first keeps exactly one child view in the layout.
		if(mCurrentActivityView != null ){
			mContentLayout.removeView(mCurrentActivityView);
		}
		
		mCurrentActivityView = w.getDecorView();
		// Index 0 places the child beneath the other views in the content layout, such as the
		// picker panels and buttons.
		mContentLayout.addView(
				mCurrentActivityView,
				0,
				CURRENT_ACTIVITY_LAYOUT_PARAMS
			);
		
		if(CLASS_GOOGLE_MAPS.equals(activity)){
			mSwitchButton.setBackgroundResource(R.drawable.map_switch_button_point_xml);
			mTitle.setVisibility(View.GONE);
		}else{
			mSwitchButton.setBackgroundResource(R.drawable.map_switch_button_sett_xml);
			mTitle.setVisibility(View.VISIBLE);
		}
		// The button reflects mIsNext as it is at this moment, so callers must update mIsNext
		// before calling this method.
		mEnterButton.setBackgroundResource(mIsNext ? R.drawable.next_xml : R.drawable.enter_xml);
		((TextView)mEnterButton.findViewById(R.id.enter_button_text)).setText(mIsNext ? R.string.next : R.string.enter);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(CURRENT_ACTIVITY, CLASS_EVENT_SET.equals(mClassCurrentActivity));
		outState.putBoolean(IS_NEXT, mIsNext);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Dispatches clicks by view id. Any unlisted id just closes the pickers.
	 */
	public void onClick(View view){
		switch (view.getId()) {
			case R.id.switch_activity_button_edit:
				// A manual switch leaves the step-by-step creation mode, so Enter will save from
				// then on.
				mIsNext = false;
				startChildActivity(
					CLASS_GOOGLE_MAPS.equals(getCurrentActivity().getClass()) ?
					CLASS_EVENT_SET :
					CLASS_GOOGLE_MAPS);
				hidePickers();
				break;
			case R.id.schedule_start_date_id:
			case R.id.schedule_stop_date_id:
				showDatePicker(view);
				break;
			case R.id.schedule_start_time_id:
			case R.id.schedule_stop_time_id:
				showTimePicker(view);
				break;
			case R.id.cancel_packer_button:
				hidePickers();
				break;
			case R.id.set_picker_button:
				// Only the picker that is visible delivers its value, and it goes to the listener
				// of the field that opened it.
				if(getVisibleDatePicker() && mDatePickerViewClick != null){
					DatePickerListener lis = ((DatePickerListener)mDatePickerViewClick.getTag());
					lis.setDate(getCurrentDate(), mDatePickerViewClick.getId());
				}
				if(getVisibleTimePicker() && mTimePickerViewClick != null){
					TimePickerListener lis = (TimePickerListener)mTimePickerViewClick.getTag();
					lis.setTime(getCurrentTime(), mTimePickerViewClick.getId());
				}
				hidePickers();
				break;
			case R.id.enter_button:
				if(mIsNext){
					mIsNext = false;
					if(mConfig.editPlace == null){
						// Seeds a place from the last known fix when none is set, preferring GPS
						// over network. If neither provider has a fix, editPlace stays null.
						LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						Location lGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						Location lNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						Location l = null;
						if (lGPS != null || lNetwork != null){
							l = lGPS == null ? lNetwork : lGPS;
							
							mConfig.editPlace = new Place();
							mConfig.editPlace.accuracy = l.getAccuracy();
							// Coordinates are stored as integer micro-degrees: a latitude of
							// 48.858 becomes 48858000, and the cast truncates any remaining
							// fraction toward zero.
							mConfig.editPlace.latitude  = (int) (l.getLatitude() * 1E6);
							mConfig.editPlace.longitude = (int) (l.getLongitude() * 1E6);
						}
					}
					// mIsNext is already false here, so the new child shows the Enter label
					// instead of Next.
					startChildActivity(	CLASS_GOOGLE_MAPS.equals(getCurrentActivity().getClass()) ?
										CLASS_EVENT_SET :
										CLASS_GOOGLE_MAPS);
				}else{
					Event e = mConfig.editEvent;
					if (e != null){
						// type 0 is a place-based event
						if(mConfig.editPlace != null && e.type == Event.USER_ADD_TYPE){
							// Replaces any existing places with a single-element list holding the
							// edited place, which is linked back to the event.
							List<Place> places = new ArrayList<Place>(1);
							mConfig.editPlace.event = e;
							places.add(mConfig.editPlace);
							e.places = places;
						}
						if(e.generalSchedule && mConfig.editSchedule != null){
							// The id is reset to 0 before the same Schedule object is attached to
							// every action.
							mConfig.editSchedule.id = 0;
							
							for (Action a:e.actions) {
								// Each action gets its own list, but all the lists share one
								// schedule instance.
								List<Schedule> schedules = new ArrayList<Schedule>();
								schedules.add(mConfig.editSchedule);
								a.schedules = schedules;
							}
						}
						
						// save as a place event or as a time event
						mController.sendInboxMessage(e.type == Event.USER_ADD_TYPE ?
								STORE_EVENT : STORE_EVENT_NOT_STORE_POINT,
								e);
					}
					// Runs whether or not there was an event to store.
					finish();
				}
				hidePickers();
				break;
			default:
				hidePickers();
				break;
		}
	}
	
	public void hidePickers() {
		hideDatePicker();
		hideTimePicker();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case TAKE_EVENT_TO_EDIT:{
				// the requested event has been loaded
				mConfig.editEvent = (Event) msg.obj;
				// Only the first place is kept for editing.
				List<Place> places = mConfig.editEvent.places;
				if(mConfig.editEvent != null && !places.isEmpty()){
					mConfig.editPlace = places.get(0);
				}
				// With a general schedule, the first schedule found across all actions becomes the
				// shared editSchedule and every action's list is emptied. For example, with two
				// actions holding one schedule each, the first action's schedule is kept and both
				// lists end empty. Enter attaches the shared schedule to them again.
				if(mConfig.editEvent.generalSchedule){
					mConfig.editSchedule = null;
					for (Action a:mConfig.editEvent.actions) {
						for (Schedule s:a.schedules) {
							if(mConfig.editSchedule == null){
								mConfig.editSchedule = s;
							}
						}
						a.schedules = new ArrayList<Schedule>();
					}
					
					if(mConfig.editSchedule == null){
						mConfig.editSchedule = ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE,null);
					}
				}else{
					// Without a general schedule, each action that has no schedule gets a fresh
					// one, so every action has at least one schedule to edit.
					for (Action a:mConfig.editEvent.actions) {
						if(a.schedules.isEmpty()){
							List<Schedule> schedules = new ArrayList<Schedule>(1);
							schedules.add(ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE,null));
							a.schedules = schedules;
						}
					}
				}
				// refresh the edit interface
				mController.sendOutboxMessage(UPDATE_GUI);
				return true;
			}
			case REMOVE_ACTION_FROM_EVENT_IN_EDIT:{
				// delete an action, keeping at least one
				Action action = (Action) msg.obj;
				// Works on a copy and removes by equality. The list is reassigned only when more
				// than one action exists, and the message counts as handled either way.
				List<Action> actions = new ArrayList<Action>(mConfig.editEvent.actions);
				if(mConfig.editEvent != null && actions.size() > 1){
					actions.remove(action);
					mConfig.editEvent.actions = actions;
					mController.sendOutboxMessage(UPDATE_GUI);
					return true;
				}
				return true;
			}
			case VALIDATE_DATE_PICKER:{
				mPickerDateView.validateDate();
				return true;
			}
			default:
				break;
		}
		return false;
	}
	
	public void showDatePicker(View view){
		// Hiding the time panel first matters: it sets the shared cancel and set buttons to GONE,
		// and setVisibleDatePicker then shows them again.
		hideTimePicker();
		setVisibleDatePicker(true);
		
		if(mDatePickerViewClick != null){
			mDatePickerViewClick.setSelected(false);
		}
		mDatePickerViewClick = view;
		mDatePickerViewClick.setSelected(true);
		
		// Seeds the columns from the listener's date for this field, or from today when that date
		// is null.
		DatePickerListener lis = ((DatePickerListener)mDatePickerViewClick.getTag());
		
		Calendar now = new GregorianCalendar();
		Date date = lis.getDate(mDatePickerViewClick.getId());
		now.setTime(date == null ? new Date() : date );
		mPickerDateView.setValue	(now.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based (January is 0), and getCurrentDate passes the value back to
		// GregorianCalendar in the same form.
		mPickerMonthView.setValue	(now.get(Calendar.MONTH));
		mPickerYearView.setValue	(now.get(Calendar.YEAR));
		
		mPickerDateView.updateNowDate();
		mPickerMonthView.updateNowDate();
		mPickerYearView.updateNowDate();
		
		view.requestFocusFromTouch();
	}
	
	public void showTimePicker(View view){
		// Mirrors showDatePicker, so at most one picker panel is open at a time.
		hideDatePicker();
		setVisibleTimePicker(true);
		
		if(mTimePickerViewClick != null){
			mTimePickerViewClick.setSelected(false);
		}
		mTimePickerViewClick = view;
		mTimePickerViewClick.setSelected(true);
		
		TimePickerListener lis = ((TimePickerListener)mTimePickerViewClick.getTag());
		
		Calendar now = new GregorianCalendar();
		Date date = lis.getTime(mTimePickerViewClick.getId());
		now.setTime(date == null ? new Date() : date );
		// HOUR_OF_DAY gives 0 to 23, so the hour column works on the 24-hour clock.
		mPickerHourView.setValue	(now.get(Calendar.HOUR_OF_DAY));
		mPickerMinuteView.setValue	(now.get(Calendar.MINUTE));
		
		mPickerHourView.updateNowDate();
		mPickerMinuteView.updateNowDate();
		
		view.requestFocusFromTouch();
	}

	public void hideDatePicker() {
		setVisibleDatePicker(false);
		if(mDatePickerViewClick != null){
			mDatePickerViewClick.setSelected(false);
		}
	}
	
	public void hideTimePicker() {
		setVisibleTimePicker(false);
		if(mTimePickerViewClick != null){
			mTimePickerViewClick.setSelected(false);
		}
	}

	/**
	 * The shared cancel and set buttons follow the panel, while the switch and Enter buttons are
	 * hidden whenever the panel shows.
	 */
	public void setVisibleDatePicker(boolean visible){
		mPickerCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPickerSet.setVisibility(visible ? View.VISIBLE : View.GONE);
		mDatePicker.setVisibility(visible ? View.VISIBLE : View.GONE);
		mSwitchButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
		mEnterButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	public void setVisibleTimePicker(boolean visible){
		mPickerCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPickerSet.setVisibility(visible ? View.VISIBLE : View.GONE);
		mTimePicker.setVisibility(visible ? View.VISIBLE : View.GONE);
		mSwitchButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
		mEnterButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	public boolean getVisibleDatePicker(){
		return mDatePicker.getVisibility() == View.VISIBLE;
	}
	
	public boolean getVisibleTimePicker(){
		return mTimePicker.getVisibility() == View.VISIBLE;
	}

	/**
	 * The time of day is midnight in the default time zone. The month column's zero-based value
	 * matches what the GregorianCalendar constructor expects.
	 */
	public Date getCurrentDate() {
		Calendar now = new GregorianCalendar(
				mPickerYearView.getValue(),
				mPickerMonthView.getValue(),
				mPickerDateView.getValue()
				);
		return now.getTime();
	}
	
	/**
	 * Only the hour and minute are meaningful. The date part is fixed by the zero arguments, so
	 * receivers should read just the time fields.
	 */
	public Date getCurrentTime() {
		Calendar now = new GregorianCalendar(0, 0, 0,
				mPickerHourView.getValue(),
				mPickerMinuteView.getValue()
				);
		return now.getTime();
	}
	
	@Override
	public void onBackPressed() {
		if(getVisibleTimePicker()){
			hideTimePicker();
		}else{
			if(getVisibleDatePicker()){
				hideDatePicker();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// show the edit hint instead of a menu
		mController.sendOutboxMessage(SHOW_HELP);
		// Returning false means no options menu is shown.
		return false;
	}
}
