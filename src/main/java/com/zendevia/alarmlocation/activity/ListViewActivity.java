/*
 * Shows the events as a list filled by ListAdapter. The list is loaded when the Controller answers
 * the GET_EVENTS request with TAKE_EVENTS on the handler registered in onCreate and removed in
 * onDestroy. Row taps and the Edit context item open an event through Utils.openEvent. Delete and
 * checkbox taps go back to the Controller as inbox messages.
 */
package com.zendevia.alarmlocation.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.application.Utils;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.otherclass.BounceListView;
import com.zendevia.alarmlocation.otherclass.ListAdapter;
import com.zendevia.alarmlocation.otherclass.ViewHolden;

import java.util.List;

public class ListViewActivity extends ListActivity implements Handler.Callback, ControllerProtocol {
  private Handler mHandler;
  private ListAdapter mListAdapter;
  private Controller mController;
  private UserConfig mConfig;
  private BounceListView mBounceListView;

  private final static int NUMBER_EDIT_ITEM = 0;
  private final static int NUMBER_DEL_ITEM = 1;

  @Override
  public void setContentView(int layoutResID) {
    /* Вызываем метод предка */
    super.setContentView(layoutResID);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    /* Вызываем метод предка */
    super.onCreate(savedInstanceState);
    /* Загружаем разметку */
    setContentView(R.layout.list_activity);
    /* Получаем стандартный адаптер */
    mListAdapter = new ListAdapter(this);
    /* Получаем контроллер и настройки */
    mController = Controller.getInstance();
    mConfig = UserConfig.getInstance();
    /* Получаем список */
    mBounceListView = (BounceListView)getListView();
    /* Добавляем заголовок и подвал для детектирования события  */
    mBounceListView.bounceDetector.headerView = new LinearLayout(this);
    mBounceListView.bounceDetector.footerView = new LinearLayout(this);
    // The header and footer are added as non-selectable views (false), so taps on them do not
    // count as list items. They do shift adapter positions by one, which is why clicks are
    // resolved by id and not by position.
    mBounceListView.addHeaderView(mBounceListView.bounceDetector.headerView, null, false);
    mBounceListView.addFooterView(mBounceListView.bounceDetector.footerView, null, false);
    /* Устанавливаем наш адаптер */
    mBounceListView.listAdapter = mListAdapter;
    setListAdapter(mListAdapter);
    // The handler is registered before GET_EVENTS is sent so that the TAKE_EVENTS reply has a
    // receiver.
    mHandler = new Handler(this);
    mController.addOutboxHandler(mHandler);
    /* Теперь зарегим менюшку контекстную для элемента */
    mBounceListView.setOnCreateContextMenuListener(this);
    /* Шлем сообщение на получение всех событий */
    mController.sendInboxMessage(GET_EVENTS);
  }

  @Override
  protected void onDestroy() {
    // Unregistering here stops the Controller from delivering messages to a destroyed activity.
    mController.removeOutboxHandler(mHandler);
    super.onDestroy();
  }
  
  @Override
  protected void onResume() {
    /* Восстанавливаем состояние списка */
    mBounceListView.onResume();
    super.onResume();
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.item_checkbox:
        /* Пользователь нажал чекбокс */
        mController.sendInboxMessage(CHANGE_RUN_STATE_EVENT, v.getTag());
        break;
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    boolean handle = true;
    switch (msg.what) {
      case TAKE_EVENTS:
        /* Получен список всех событий */
        mListAdapter.setEvents((List<Event>)msg.obj);
        break;
      default:
        handle = false;
        break;
    }
    return handle;
  }

  @Override
  public void onBackPressed() {
    getParent().onBackPressed();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    Event event = getEventFromMenuInfo(menuInfo);
    // A null or empty name falls back to the default place name.
    if ((event.name != null) && (!event.name.equals(""))) {
      menu.setHeaderTitle(event.name);
    } else {
      menu.setHeaderTitle(getString(R.string.default_place_name));
    }
    menu.add(0, NUMBER_EDIT_ITEM, 0, getString(R.string.edit));
    // Only events of USER_ADD_TYPE get a Delete item; other events can only be edited.
    if (event.type == Event.USER_ADD_TYPE) {
      menu.add(0, NUMBER_DEL_ITEM, 0, getString(R.string.delete));
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Utils.openEvent(id, mConfig, this, false);
  }

  @Override
  public boolean onContextItemSelected(MenuItem aItem) {
    boolean handle = true;
    switch (aItem.getItemId()) {
      case NUMBER_EDIT_ITEM:
        // This reuses the row-click path with a null view and position 0, because onListItemClick
        // only reads the id.
        onListItemClick(null, null, 0, getEventFromMenuInfo(aItem.getMenuInfo()).id);
        break;
      case NUMBER_DEL_ITEM:
        // The event id is boxed as an Integer payload for the DELETE_EVENT message.
        mController.sendInboxMessage(DELETE_EVENT, Integer.valueOf(getEventFromMenuInfo(aItem.getMenuInfo()).id));
        break;
      default:
        handle = false;
        break;
    }
    return handle;
  }

  private Event getEventFromMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
    // This assumes menuInfo is an AdapterContextMenuInfo and that each row view has a ViewHolden
    // set as its tag.
    ViewHolden viewHolden =
        (ViewHolden)((AdapterView.AdapterContextMenuInfo)menuInfo).targetView.getTag();
    return viewHolden.getEvent();
  }
}
