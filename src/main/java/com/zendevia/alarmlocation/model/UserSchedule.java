/*
 * Decides whether a user-defined schedule is active at a given moment, and lets the user edit it
 * through a form. isActive requires the moment to fit an hour-and-minute window and an optional
 * date range, and its weekday to be enabled in dayOfWeek. toMapValue and fromMapValue store the
 * same bounds as formatted strings, with empty text for a missing bound. getView binds the form's
 * text views and context, and validateText and the date and time setters rely on them.
 * validateTextForPerfomanceInList builds the compact textForList summary and can run before any
 * view exists.
 */
package com.zendevia.alarmlocation.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.cylinder.DatePickerListener;
import com.zendevia.alarmlocation.cylinder.TimePickerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class UserSchedule extends Schedule implements DatePickerListener, TimePickerListener {

	public static final String SCHEDULE_USER_START_DATE = "SU_0";
	public static final String SCHEDULE_USER_STOP_DATE = "SU_1";
	public static final String SCHEDULE_USER_START_TIME = "SU_2";
	public static final String SCHEDULE_USER_STOP_TIME = "SU_3";
	public static final String SCHEDULE_USER_DAY_WEEK = "SU_4";

	/**
	 * These two formats are the stored forms that toMapValue writes and fromMapValue reads. A time
	 * parsed with HH:mm keeps only hour and minute, and isActForDate reads nothing else from it.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Used only in textForList, where a date shows as day.month/two-digit year.
	 */
	public static final SimpleDateFormat dateFormatForPerfomance = new SimpleDateFormat("dd.MM/yy", Locale.getDefault());

	/**
	 * These are set by getView and stay null until then, so validateText must not run before
	 * getView.
	 */
	private TextView mStartTextDate, mStopTextDate, mStartTextTime, mStopTextTime, mDayOfWeek;

	public Date startDate, stopDate, startTime, stopTime;
	/**
	 * Index 0 is Monday through index 6 Sunday, the order isActForWeek maps to and the order the
	 * short day-name array must follow.
	 */
	public final boolean[] dayOfWeek = new boolean[7];

	private Context mContext;
	private String[] mNameDayOfWeekShort;

	/**
	 * A new schedule has no date or time bounds and every weekday enabled, so it is active at any
	 * moment.
	 */
	public UserSchedule() {
		for (int i = 0; i < 7; i++) {
			dayOfWeek[i] = true;
		}
	}

	@Override
	public boolean isActive(Date date) {
		return isActForDate(date) && isActForWeek(date);
	}

	/**
	 * Maps the Calendar weekday constant, which counts Sunday first, to the Monday-first index of
	 * dayOfWeek; the default branch leaves the result false.
	 */
	private boolean isActForWeek(Date date) {
		boolean result = false;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				result = dayOfWeek[0];
				break;
			case Calendar.TUESDAY:
				result = dayOfWeek[1];
				break;
			case Calendar.WEDNESDAY:
				result = dayOfWeek[2];
				break;
			case Calendar.THURSDAY:
				result = dayOfWeek[3];
				break;
			case Calendar.FRIDAY:
				result = dayOfWeek[4];
				break;
			case Calendar.SATURDAY:
				result = dayOfWeek[5];
				break;
			case Calendar.SUNDAY:
				result = dayOfWeek[6];
				break;
			default:
				break;

		}
		return result;
	}

	/**
	 * Each bound is compared field by field and inclusively, so a date equal to a bound passes.
	 * Time and date are checked separately: a start time later than the stop time, such as 22:00
	 * to 06:00, is a window over midnight.
	 */
	private boolean isActForDate(Date date) {
		boolean result = true;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		GregorianCalendar calendarCompare = new GregorianCalendar();
		boolean beforeStart = false, afterStop = false;
		// Stays -1 without a start time, so overnight can only become true when both times are
		// set.
		int startMinutes = -1;
		if (startTime != null) {
			calendarCompare.setTime(startTime);
			startMinutes = calendarCompare.get(Calendar.HOUR_OF_DAY) * 60 + calendarCompare.get(Calendar.MINUTE);
			if (calendar.get(Calendar.HOUR_OF_DAY) < calendarCompare.get(Calendar.HOUR_OF_DAY))
				beforeStart = true;
			else if (calendar.get(Calendar.HOUR_OF_DAY) == calendarCompare.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) < calendarCompare.get(Calendar.MINUTE))
				beforeStart = true;
		}
		boolean overnight = false;
		if (stopTime != null) {
			calendarCompare.setTime(stopTime);
			// Example: a start of 22:00 is 1320 minutes and a stop of 06:00 is 360, so overnight
			// is true; at 23:00 only afterStop is set and the moment stays inside, while at 12:00
			// both flags are set and it falls outside.
			overnight = startMinutes > calendarCompare.get(Calendar.HOUR_OF_DAY) * 60 + calendarCompare.get(Calendar.MINUTE);
			if (calendar.get(Calendar.HOUR_OF_DAY) > calendarCompare.get(Calendar.HOUR_OF_DAY))
				afterStop = true;
			else if (calendar.get(Calendar.HOUR_OF_DAY) == calendarCompare.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) > calendarCompare.get(Calendar.MINUTE))
				afterStop = true;
		}
		// Over midnight only a time both before the start and after the stop is outside.
		if (overnight ? beforeStart && afterStop : beforeStart || afterStop)
			result = false;
		// Date bounds only ever clear result, so they cannot undo a failed time check, and they
		// compare only year, month and day.
		if (startDate != null) {
			calendarCompare.setTime(startDate);
			if (calendar.get(Calendar.YEAR) < calendarCompare.get(Calendar.YEAR))
				result = false;
			else if (calendar.get(Calendar.YEAR) == calendarCompare.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) < calendarCompare.get(Calendar.MONTH))
				result = false;
			else if (calendar.get(Calendar.YEAR) == calendarCompare.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendarCompare.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) < calendarCompare.get(Calendar.DAY_OF_MONTH))
				result = false;
		}
		if (stopDate != null) {
			calendarCompare.setTime(stopDate);
			if (calendar.get(Calendar.YEAR) > calendarCompare.get(Calendar.YEAR))
				result = false;
			else if (calendar.get(Calendar.YEAR) == calendarCompare.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) > calendarCompare.get(Calendar.MONTH))
				result = false;
			else if (calendar.get(Calendar.YEAR) == calendarCompare.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendarCompare.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) > calendarCompare.get(Calendar.DAY_OF_MONTH))
				result = false;
		}
		return result;
	}

	@Override
	public int getType() {
		return TYPE_USER_SCHEDULE;
	}

	@Override
	public Map<String, String> toMapValue() {
		// Adds this schedule's keys to the base map. A null bound is written as an empty string,
		// which fromMapValue fails to parse and so reads back as null.
		Map<String, String> map = super.toMapValue();
		map.put(SCHEDULE_USER_START_DATE, startDate == null ? "" : dateFormat.format(startDate));
		map.put(SCHEDULE_USER_STOP_DATE, stopDate == null ? "" : dateFormat.format(stopDate));
		map.put(SCHEDULE_USER_START_TIME, startTime == null ? "" : timeFormat.format(startTime));
		map.put(SCHEDULE_USER_STOP_TIME, stopTime == null ? "" : timeFormat.format(stopTime));

		// Writes the seven flags Monday first, each followed by a space, for example "true true
		// true true true false false " for weekdays only.
		String dayOfWeek = "";
		for (int i = 0; i < 7; i++) {
			dayOfWeek += this.dayOfWeek[i] + " ";
		}
		map.put(SCHEDULE_USER_DAY_WEEK, dayOfWeek);
		return map;
	}

	@Override
	public void fromMapValue(Map<String, String> map) {
		try {
			// Any parse that throws, as an empty stored string does, leaves that bound null, which
			// means unbounded.
			startDate = dateFormat.parse(map.get(SCHEDULE_USER_START_DATE));
		} catch (Exception e) {
			startDate = null;
		}
		try {
			stopDate = dateFormat.parse(map.get(SCHEDULE_USER_STOP_DATE));
		} catch (Exception e) {
			stopDate = null;
		}
		try {
			startTime = timeFormat.parse(map.get(SCHEDULE_USER_START_TIME));
		} catch (Exception e) {
			startTime = null;
		}
		try {
			stopTime = timeFormat.parse(map.get(SCHEDULE_USER_STOP_TIME));
		} catch (Exception e) {
			stopTime = null;
		}
		// split drops the trailing empty token left by the final space, which leaves the seven
		// tokens; parseBoolean turns anything other than "true", ignoring case, into false.
		String[] dayOfWeek = map.get(SCHEDULE_USER_DAY_WEEK).split(" ");
		for (int i = 0; i < 7; i++) {
			this.dayOfWeek[i] = Boolean.parseBoolean(dayOfWeek[i]);
		}
		// Refreshes the list summary, which needs no view and so also works for a schedule loaded
		// without the form.
		validateTextForPerfomanceInList();
	}

	@Override
	public View getView(LayoutInflater inflater, Context context) {
		// Each editable row is tagged with this schedule; these row ids are the ids that getDate,
		// setDate, getTime and setTime switch on.
		View view = inflater.inflate(R.layout.schedule_layout, null);
		View child = view.findViewById(R.id.schedule_start_date_id);
		child.setTag(this);
		child = view.findViewById(R.id.schedule_stop_date_id);
		child.setTag(this);
		child = view.findViewById(R.id.schedule_start_time_id);
		child.setTag(this);
		child = view.findViewById(R.id.schedule_stop_time_id);
		child.setTag(this);
		child = view.findViewById(R.id.schedule_days_week_id);
		child.setTag(this);

		mStartTextDate = (TextView) view.findViewById(R.id.text_start_date);
		mStopTextDate = (TextView) view.findViewById(R.id.text_stop_date);
		mStartTextTime = (TextView) view.findViewById(R.id.text_start_time);
		mStopTextTime = (TextView) view.findViewById(R.id.text_stop_time);
		mDayOfWeek = (TextView) view.findViewById(R.id.text_schedule_days_week);

		// validateText reads the context and text views kept here, so it and the setters that call
		// it need getView to have run first.
		mContext = context;
		mNameDayOfWeekShort = mContext.getResources().getStringArray(R.array.day_of_week_name_short);

		validateText();
		return view;
	}

	@Override
	public Date getDate(int id) {
		// Returns the stored bound, possibly null, for the two date row ids, and the current
		// moment for any other id.
		switch (id) {
			case R.id.schedule_start_date_id:
				return startDate;
			case R.id.schedule_stop_date_id:
				return stopDate;
		}
		return new Date();
	}

	@Override
	public void setDate(Date date, int id) {
		// An unknown id changes nothing, but the form and summary text are still refreshed.
		switch (id) {
			case R.id.schedule_start_date_id:
				startDate = date;
				break;
			case R.id.schedule_stop_date_id:
				stopDate = date;
				break;
		}
		validateText();
	}

	public void validateText() {
		validateTextForPerfomanceInList();
		GregorianCalendar calendar;
		// Month names are indexed by Calendar.MONTH, which counts from 0, so the array must start
		// with January; day 5 of month index 2 shows as "5 " + monthsName[2] + " " + the year.
		String[] monthsName = mContext.getResources().getStringArray(R.array.month_s_array);
		if (startDate == null)
			mStartTextDate.setText("");
		else {
			calendar = new GregorianCalendar();
			calendar.setTime(startDate);
			mStartTextDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthsName[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
		}
		if (stopDate == null)
			mStopTextDate.setText("");
		else {
			calendar = new GregorianCalendar();
			calendar.setTime(stopDate);
			mStopTextDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthsName[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
		}

		if (startTime == null)
			mStartTextTime.setText("");
		else {
			mStartTextTime.setText(timeFormat.format(startTime));
		}
		if (stopTime == null)
			mStopTextTime.setText("");
		else {
			mStopTextTime.setText(timeFormat.format(stopTime));
		}
		// Lists the short names of enabled days only, Monday first, each with a trailing space;
		// with no day enabled the text is empty.
		String dayOfWeek = "";
		for (int i = 0; i < 7; i++) {
			if (this.dayOfWeek[i]) {
				dayOfWeek += mNameDayOfWeekShort[i] + " ";
			}
		}
		mDayOfWeek.setText(dayOfWeek);
	}

	@Override
	public Date getTime(int id) {
		switch (id) {
			case R.id.schedule_start_time_id:
				return startTime;
			case R.id.schedule_stop_time_id:
				return stopTime;
		}
		return new Date();
	}

	@Override
	public void setTime(Date date, int id) {
		switch (id) {
			case R.id.schedule_start_time_id:
				startTime = date;
				break;
			case R.id.schedule_stop_time_id:
				stopTime = date;
				break;
		}
		validateText();
	}

	public void validateTextForPerfomanceInList() {
		// Names come from the application-wide context rather than mContext, so this runs even
		// before getView has been called.
		mNameDayOfWeekShort = UserConfig.getInstance().getContext().getResources().getStringArray(R.array.day_of_week_name_short);
		textForList = "";

		// With no bounds the summary is the list of enabled days. All seven enabled gives null,
		// while none enabled leaves an empty string.
		if (startDate == null && startTime == null && stopDate == null && stopTime == null) {
			boolean isWholeWeek = true;
			for (int i = 0; i < 7; i++) {
				if (dayOfWeek[i]) {
					textForList += mNameDayOfWeekShort[i] + " ";
				} else
					isWholeWeek = false;
			}
			if (isWholeWeek)
				textForList = null;
		} else {
			// Otherwise the summary has two lines, start then stop, each a time or "--:-- "
			// followed by a short date when one is set; a start of 08:30 and a stop of 17:00
			// without dates gives "08:30 ", a line break, then "17:00 ".
			textForList += startTime == null ? "--:-- " : timeFormat.format(startTime) + " ";
			textForList += startDate == null ? "" : dateFormatForPerfomance.format(startDate) + " ";
			textForList += '\n';
			textForList += stopTime == null ? "--:-- " : timeFormat.format(stopTime) + " ";
			textForList += stopDate == null ? "" : dateFormatForPerfomance.format(stopDate) + " ";
		}
	}

}
