/*
 * Screen for editing the event held in the shared UserConfig.editEvent: its name, its list of
 * actions, and whether it uses one general schedule or a schedule per action. Edits are written
 * straight into editEvent and editSchedule, and the views are then rebuilt by updateGui, often
 * through an UPDATE_GUI message sent via the Controller and delivered back to handleMessage on the
 * Handler registered in onCreate. Messages whose obj carries an Action open the action-type dialog
 * or a phone-contact picker, whose result is written into a pending SMS action. Clicks are handled
 * locally and then forwarded to the parent EventActivityGroup, and back presses go straight to the
 * parent.
 */
package com.zendevia.alarmlocation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.database.ClassFactory;
import com.zendevia.alarmlocation.model.Action;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.model.Schedule;
import com.zendevia.alarmlocation.model.UserSchedule;
import com.zendevia.alarmlocation.model.actions.ActionSendSms;
import com.zendevia.alarmlocation.otherclass.BounceScrollView;
import com.zendevia.alarmlocation.otherclass.DayOfWeekListAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventSettingActivity extends Activity implements Handler.Callback,
        ControllerProtocol, TextWatcher, OnClickListener, OnEditorActionListener {

    /**
     * Dialog ids given to showDialog and dispatched in onCreateDialog.
     */
    public static final int ACTION_TYPE_DIALOG = 0;
    public static final int SCHEDULE_TYPE_DIALOG = 1;
    /**
     * Shared layout params, full width and wrapped height, used for every view added to the
     * actions container and the general-schedule container.
     */
    private static final ViewGroup.LayoutParams sParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private LayoutInflater mLayoutInflater;
    private InputMethodManager mInputMethodManager;
    private Controller mController;
    private UserConfig mConfig;
    private Handler mHandler;
    private Toast mToastActionAdded;
    private BounceScrollView mBounceScrollView;
    private EditText mEditText;
    private TextView mScheduleComboText;
    private RelativeLayout mScheduleForGen;
    private LinearLayout mActionsGroup;
    /**
     * SMS action waiting for a contact choice; set when the picker is launched and filled in
     * through showSelectedNumber once the result comes back.
     */
    private ActionSendSms mChooseContactAction;
    /**
     * Index of the action the type dialog will replace, or -1 when that dialog should add a new
     * action instead.
     */
    private int mPositionActionInList;

    private Dialog mDayOfWeekDialog;
    private DayOfWeekListAdapter mDayOfWeekListAdapter;
    private ListView mDayOfWeekListView;

    /**
     * Schedule whose weekdays the day-of-week dialog is editing; taken from the tag of the clicked
     * view.
     */
    private UserSchedule mScheduleDayWeek;

    /**
     * Looks up and wires the views every time a layout is set. onCreate calls it before the
     * controller, config and inflater exist, so only view lookups and listener wiring belong here.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mEditText = (EditText) findViewById(R.id.edit_name_place);
        mBounceScrollView = (BounceScrollView) findViewById(R.id.bounce_scroll);
        // The bounce scroll view needs its header and footer views handed to its detector before
        // it can use them.
        mBounceScrollView.bounceDetector.headerView = mBounceScrollView
                .findViewById(R.id.header_scroll);
        mBounceScrollView.bounceDetector.footerView = mBounceScrollView
                .findViewById(R.id.footer_scroll);
        mActionsGroup = (LinearLayout) findViewById(R.id.actions_part);
        mScheduleComboText = (TextView) findViewById(R.id.text_schedule_combo);
        mScheduleForGen = (RelativeLayout) findViewById(R.id.schedule_gen_layout);
        mEditText.setOnClickListener(this);
        mEditText.setOnEditorActionListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addTextChangedListener below, because mEditText is only assigned inside
        // setContentView.
        setContentView(R.layout.event_setting_activity);
        mController = Controller.getInstance();
        mConfig = UserConfig.getInstance();
        mHandler = new Handler(this);
        // Registering the Handler lets UPDATE_GUI and the other outbox messages reach
        // handleMessage; onDestroy removes it again.
        mController.addOutboxHandler(mHandler);
        mEditText.addTextChangedListener(this);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The adapter must exist before createAndInitCategoryDialog, which binds it to the
        // dialog's list.
        mDayOfWeekListAdapter = new DayOfWeekListAdapter(this);
        mDayOfWeekDialog = createAndInitCategoryDialog();

        mToastActionAdded = Toast.makeText(this, R.string.action_of_added, Toast.LENGTH_SHORT);
        updateGui();
    }

    @Override
    protected void onDestroy() {
        mDayOfWeekDialog.cancel();
        // Unregisters the Handler so the controller stops delivering messages to a destroyed
        // screen.
        mController.removeOutboxHandler(mHandler);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mBounceScrollView.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_name_place:
                Event event = mConfig.editEvent;
                // updateGui makes the name field non-focusable, so the first tap on a user-added
                // event turns focus on and opens the keyboard; events of other types keep the
                // field read-only.
                if (event != null && event.type == Event.USER_ADD_TYPE && mEditText.isFocusable() == false) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mBounceScrollView.focusableViewAvailable(mEditText);
                    mEditText.requestFocus();
                    mInputMethodManager.showSoftInput(mEditText, 0);
                }
                break;
            case R.id.action_schedule_combo:
                showDialog(SCHEDULE_TYPE_DIALOG);
                break;
            case R.id.addaction_button:
                mPositionActionInList = -1;
                showDialog(ACTION_TYPE_DIALOG);
                break;
            case R.id.ok_button_dialog:
                // OK copies the seven day flags from the adapter back into the schedule being
                // edited; cancel only hides, so the adapter's changes are dropped.
                for (int i = 0; i < 7; i++) {
                    mScheduleDayWeek.dayOfWeek[i] = mDayOfWeekListAdapter.selectItems[i];
                }
                mScheduleDayWeek.validateText();
                // Hiding rather than dismissing keeps the single dialog instance for reuse.
                mDayOfWeekDialog.hide();
                break;
            case R.id.cancel_button_dialog:
                mDayOfWeekDialog.hide();
                break;
            case R.id.schedule_days_week_id:
                mScheduleDayWeek = (UserSchedule) v.getTag();
                // Loads the schedule's seven flags into the adapter, so the dialog opens showing
                // that schedule's current days.
                for (int i = 0; i < 7; i++) {
                    mDayOfWeekListAdapter.selectItems[i] = mScheduleDayWeek.dayOfWeek[i];
                }
                mDayOfWeekListAdapter.notifyDataSetChanged();
                mDayOfWeekDialog.show();
                break;
            default:
                break;
        }
        ((EventActivityGroup) getParent()).onClick(v);
    }

    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }

    /**
     * Rebuilds the action list from scratch. Each action view is preceded by a divider, so three
     * actions give six children. With exactly one action its remove control is hidden and its
     * combo gets a different background. The general-schedule area is cleared and refilled only
     * while an event is set.
     */
    private void updateGui() {
        Event event = mConfig.editEvent;
        mActionsGroup.removeAllViews();
        if (event != null) {
            mEditText.setFocusable(false);
            mEditText.setText(event.name);
            List<Action> localActions = event.actions;
            for (int i = 0; i < localActions.size(); i++) {
                mActionsGroup.addView(mLayoutInflater.inflate(R.layout.devider, null), sParams);
                View view = localActions.get(i).getView(mLayoutInflater, this);
                if (localActions.size() == 1) {
                    view.findViewById(R.id.action_remove).setVisibility(View.GONE);
                    view.findViewById(R.id.action_combo).setBackgroundResource(R.drawable.combo_xml);
                }
                mActionsGroup.addView(view, sParams);
            }
            mScheduleForGen.removeAllViews();
            if (event.generalSchedule) {
                mScheduleComboText.setText(R.string.general_schedule);
                mScheduleForGen.addView(mConfig.editSchedule.getView(mLayoutInflater, getApplicationContext()), sParams);
                // The embedded general schedule hides its own label; the combo text above already
                // names it.
                mScheduleForGen.findViewById(R.id.label_schedule).setVisibility(View.GONE);
            } else {
                mScheduleComboText.setText(R.string.individual_schedule);
            }
        } else {
            mEditText.setText(null);
        }
    }

    /**
     * Returns true for the three handled message types and false for any other, so those fall
     * through to the Handler's default processing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean returnValue = true;
        switch (msg.what) {
            case SHOW_CHOISE_TYPE_ACTION:
                Action action = (Action) msg.obj;
                // Finds the sender's action by identity, not equals. If it is not in the list the
                // index stays 0, and the dialog then replaces the first action. Any index of 0 or
                // above makes the dialog replace rather than add.
                mPositionActionInList = 0;
                List<Action> localActions = mConfig.editEvent.actions;
                for (int i = 0; i < localActions.size(); i++) {
                    if (action == localActions.get(i)) {
                        mPositionActionInList = i;
                        break;
                    }
                }
                showDialog(ACTION_TYPE_DIALOG);
                break;
            case UPDATE_GUI:
                updateGui();
                break;
            case SHOW_CHOISE_CONTACT:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(Phone.CONTENT_ITEM_TYPE);
                // The result arrives later on the main thread, so storing mChooseContactAction
                // after launching the picker is still in time.
                startActivityForResult(intent, 1);
                mChooseContactAction = (ActionSendSms) msg.obj;
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Copies the field into the event name on every change. It also fires when updateGui calls
     * setText, which writes the same name back.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Event event = mConfig.editEvent;
        if (event != null) {
            event.name = mEditText.getText().toString();
        }
    }

    /**
     * The Activity creates each dialog once and reuses it, so the listeners read
     * mPositionActionInList at click time and one dialog serves both adding and replacing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ACTION_TYPE_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.action_title));
                // Item order follows Action.TYPE_NAMES, so the clicked index maps straight back to
                // a type name.
                String[] items = new String[Action.TYPE_NAMES.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = getString(Action.getStringResoursesByTypeForName(Action.TYPE_NAMES[i]));
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (mPositionActionInList == -1) {
                            // Adding builds a new list with the new action first, e.g. [A, B]
                            // becomes [N, A, B]. With individual schedules the new action starts
                            // with one default user schedule.
                            if (mConfig.editEvent != null) {
                                Action action = ClassFactory.createAction(Action.TYPE_NAMES[item], null);
                                if (mConfig.editEvent.generalSchedule == false) {
                                    List<Schedule> localSchedules = new ArrayList<Schedule>();
                                    localSchedules.add(ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE, null));
                                    action.schedules = localSchedules;
                                }
                                List<Action> localActions = new ArrayList<Action>();
                                localActions.add(action);
                                localActions.addAll(mConfig.editEvent.actions);
                                mConfig.editEvent.actions = localActions;
                                mToastActionAdded.show();
                            }
                            updateGui();
                        } else {
                            // Replacing works on a copy and keeps the old action's schedules, so
                            // changing the type at index 1 of [A, B, C] gives [A, N, C] with B's
                            // schedules on N.
                            List<Action> localActions = new ArrayList<Action>(mConfig.editEvent.actions);
                            Action oldAction = localActions.get(mPositionActionInList);
                            localActions.remove(mPositionActionInList);
                            Action newAction = ClassFactory.createAction(Action.TYPE_NAMES[item], null);
                            newAction.schedules = oldAction.schedules;
                            localActions.add(mPositionActionInList, newAction);
                            mConfig.editEvent.actions = localActions;
                            mController.sendOutboxMessage(UPDATE_GUI);
                        }
                    }
                });
                return builder.create();
            case SCHEDULE_TYPE_DIALOG:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.schedule_title));
                String[] itemsCombo = new String[]{getString(R.string.general_schedule),
                        getString(R.string.individual_schedule)};
                builder.setItems(itemsCombo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        synchronized (mConfig.editEvent) {
                            // Item 0 selects the general schedule and item 1 individual ones.
                            // Either way every action's existing schedules are thrown away.
                            mConfig.editEvent.generalSchedule = (item == 0);
                            if (mConfig.editEvent.generalSchedule) {
                                // A fresh default schedule becomes the shared general one, and
                                // each action's list is left empty below.
                                mConfig.editSchedule = ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE, null);
                            }
                            List<Action> actions = mConfig.editEvent.actions;
                            for (Action action : actions) {
                                List<Schedule> localSchedules = new ArrayList<Schedule>();
                                if (item == 1) {
                                    // In individual mode each action gets its own single fresh
                                    // default schedule.
                                    localSchedules.add(ClassFactory.createSchedule(Schedule.TYPE_USER_SCHEDULE, null));
                                }
                                action.schedules = localSchedules;
                            }
                        }
                        mController.sendOutboxMessage(UPDATE_GUI);
                    }
                });
                return builder.create();
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Assigns the field itself as well as returning it, so the assignment in onCreate stores the
     * same dialog.
     */
    private Dialog createAndInitCategoryDialog() {
        mDayOfWeekDialog = new Dialog(this);
        mDayOfWeekDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        mDayOfWeekDialog.setTitle(R.string.day_of_week_title);
        View categoryLayout = LayoutInflater.from(this).inflate(
                R.layout.day_of_week_layout, null);
        mDayOfWeekListView = (ListView) categoryLayout
                .findViewById(R.id.day_of_week_list);
        mDayOfWeekListView.setAdapter(mDayOfWeekListAdapter);
        mDayOfWeekListView.setOnItemClickListener(mDayOfWeekListAdapter);
        mDayOfWeekDialog.setContentView(categoryLayout);
        mDayOfWeekDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.ic_dialog_menu_generic);
        Button okButton = (Button) categoryLayout.findViewById(R.id.ok_button_dialog);
        Button cancelButton = (Button) categoryLayout.findViewById(R.id.cancel_button_dialog);
        // Both buttons route to this activity's onClick, where their ids are handled.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The shorter label gets weight 1.2 and the longer 0.8, with ties giving OK 1.2. For
        // example, labels of 2 and 6 characters make cancelIsShorter false, so OK gets 1.2 and
        // cancel 0.8. The casts require both buttons to sit in a LinearLayout.
        boolean cancelIsShorter = cancelButton.getText().length() < okButton.getText().length();
        ((LinearLayout.LayoutParams) okButton.getLayoutParams()).weight = cancelIsShorter ? 0.8f : 1.2f;
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).weight = cancelIsShorter ? 1.2f : 0.8f;
        return mDayOfWeekDialog;
    }

    /**
     * Request and result codes are not checked; any returned data carrying a URI is queried.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                Cursor c = null;
                try {
                    // The projection fixes the column order, so index 0 is the number and index 2
                    // the display name.
                    c = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Data.DISPLAY_NAME}, null, null, null);

                    // Only the first row is read, and an empty or null cursor changes nothing.
                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        String name = c.getString(2);
                        showSelectedNumber(name, number);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Writes the chosen contact into the pending SMS action if there is one; the screen is
     * refreshed either way. The pending action is not cleared afterwards.
     */
    public void showSelectedNumber(String name, String number) {
        if (mChooseContactAction != null) {
            mChooseContactAction.nameContact = name;
            mChooseContactAction.numberContact = number;
        }
        mController.sendOutboxMessage(UPDATE_GUI);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Key events can be null for IME actions, and then nothing happens here. The Enter key
        // only hides the keyboard, and returning false leaves the default editor handling in
        // place.
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
        return false;
    }

}
