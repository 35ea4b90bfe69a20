package com.zendevia.alarmlocation.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.zendevia.alarmlocation.R;
import com.zendevia.alarmlocation.application.UserConfig;
import com.zendevia.alarmlocation.controller.Controller;
import com.zendevia.alarmlocation.controller.ControllerProtocol;
import com.zendevia.alarmlocation.model.Event;
import com.zendevia.alarmlocation.overlays.CurrentLocationOverlay;
import com.zendevia.alarmlocation.overlays.EditGeoPointOverlay;
import com.zendevia.alarmlocation.overlays.ShowPointsOverlay;

import java.util.List;

public class GoogleMapsActivity extends MapActivity implements Handler.Callback, ControllerProtocol {

  private UserConfig mUserConfig;
  private LocationManager mLocationManager;
  private MapView mMapView;
  private CurrentLocationOverlay mMyLocationOverlay;
  private ShowPointsOverlay mShowPointsOverlay;
  private EditGeoPointOverlay mEditGeoPointOverlay;
  private Controller mController;
  private RevalidateThread mRevalidateThread;
  private Handler mHandler;
  private Button mSwichViewMap;
  private View mHintView;

  public static final String ACTION_FLAG = "ACTION_FLAG";
  public static final String EDIT_ACTION_FLAG = "EDIT_ACTION";
  public static final String MAIN_ACTION_FLAG = "MAIN_ACTION";

  /**
   * This is overridden so the view references are set as soon as the layout loads, before onCreate
   * uses them.
   */
  @Override
  public void setContentView(int layoutResID) {
    /* Вызываем метод предка */
    super.setContentView(layoutResID);
    /* Получаем ссылки на элементы */
    mMapView = (MapView) findViewById(R.id.map_view);
    mSwichViewMap = (Button) findViewById(R.id.switch_view_map);
    mHintView = findViewById(R.id.hint);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    /* Вызываем метод предка */
    super.onCreate(savedInstanceState);
    /* Загружаем разметку */
    setContentView(R.layout.google_maps);
    /* Получаем ссылки на другие объекты */
    mController = Controller.getInstance();
    mUserConfig = UserConfig.getInstance();
    mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    
    mEditGeoPointOverlay = new EditGeoPointOverlay(this);
    mShowPointsOverlay = new ShowPointsOverlay(this, mMapView);
    mHandler = new Handler(this);
    mController.addOutboxHandler(mHandler);
    /* Восстанавливаем состояние карты */
    boolean isSat = mUserConfig.getBoolean(UserConfig.CURRENT_VIEW_MAP_IS_SAT);
    // Built-in zoom buttons are shown only when the device lacks multitouch. Otherwise pinch zoom
    // is used.
    if (!this.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
      /* Без мультитача используем зум контролы */
      mMapView.setBuiltInZoomControls(true);
    } else {
      mMapView.setBuiltInZoomControls(false);
    }
    mMapView.setSatellite(isSat);
    mSwichViewMap.setBackgroundResource(isSat ? R.drawable.sat_view_button_xml : R.drawable.map_view_button_xml);
    /* Создаем слой текущего местоположения */
    mMyLocationOverlay = new CurrentLocationOverlay(mMapView, this);
    /* Подготавливаем поток обновления карты */
    mRevalidateThread = new RevalidateThread();
    /* Определяемся с тем в какое место открыть карту на старте */
    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    Location myLocationN = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    // GPS is preferred and the network fix is used only when GPS has none. With neither, the map
    // keeps its default position.
    if ((myLocation != null) || (myLocationN != null)) {
      /* Местоположение известно, предпочитаем GPS */
      if (myLocation == null) {
        myLocation = myLocationN;
      }
      // GeoPoint takes microdegrees. For example, 55.75° becomes 55750000, and the cast truncates
      // rather than rounds.
      GeoPoint point = new GeoPoint((int)(myLocation.getLatitude()*1E6), (int)(myLocation.getLongitude()*1E6));
      /* Теперь в ту же точку перемещаем нашу карту */
      if (mMapView.getZoomLevel() < 7) {
        int zoom =mMapView.getMaxZoomLevel(); 
        if (zoom > 16) {
          zoom = 16;
        }
        mMapView.getController().setZoom(zoom);
        mMapView.getController().animateTo(point);
      }
    }
    // getExtras() must not be null here. The launching intent has to carry ACTION_FLAG, or this
    // throws.
    if (MAIN_ACTION_FLAG.equals(getIntent().getExtras().getString(ACTION_FLAG))) {
      /* Открываем показ точек */
      mShowPointsOverlay.showAll = true;
      setShowPoints(true);
    } else {
      if (mUserConfig.editEvent != null) {
        mShowPointsOverlay.showAll = false;
        // Type 0 opens the point editor. Any other type shows the stored points instead.
        setShowPoints(mUserConfig.editEvent.type != Event.USER_ADD_TYPE);
      }
    }
    /* Запускаем поток обновления карты */
    mRevalidateThread.start();
  }

  @Override
  protected void onDestroy() {
    mController.removeOutboxHandler(mHandler);
    /* Вырубаем наш поток */
    mRevalidateThread.run = false;
    /* Вызываем предка для очистки  */
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    /* Если нужно прячем окошечко */
    if (mShowPointsOverlay != null) {
      mShowPointsOverlay.clearPopup();
    }
    /* Отключаем отслеживание местоположения */
    mMyLocationOverlay.disableMyLocation();
    /* Вызываем метод предка */
    super.onPause();
  }

  @Override
  protected void onResume() {
    mMyLocationOverlay.enableMyLocation();
    super.onResume();
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  @Override
  public void onBackPressed() {
    // Back is passed to the parent activity, so this activity must be hosted inside one.
    // getParent() is otherwise null.
    getParent().onBackPressed();
  }

  /**
   * Метод вызывается при клике на элемент экрана
   * @param v элемент экрана на котором был клик
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.switch_view_map:
        boolean isSat = !(mUserConfig.getBoolean(UserConfig.CURRENT_VIEW_MAP_IS_SAT));
        /* Сохраняем то на чем остановились */
        mUserConfig.setBoolean(UserConfig.CURRENT_VIEW_MAP_IS_SAT, isSat);
        /* Выставляем спутниковый режим */
        mMapView.setSatellite(isSat);
        v.setBackgroundResource(isSat ? R.drawable.sat_view_button_xml : R.drawable.map_view_button_xml);
        break;
      case R.id.my_location_button:
        Location myLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location myLocationN = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if ((myLocation != null) || (myLocationN != null)) {
          /* Местоположение известно, предпочитаем GPS */
          if (myLocation == null) {
            myLocation = myLocationN;
          }
          GeoPoint point = new GeoPoint((int)(myLocation.getLatitude()*1E6), (int)(myLocation.getLongitude()*1E6));
          /* Теперь в ту же точку перемещаем нашу карту */
          mMapView.getController().animateTo(point);
        }
        break;
    }
  }

  private void setShowPoints(boolean showPoints) {
    // Overlays are rebuilt from scratch each time, with the location overlay always added last so
    // it is drawn on top.
    mMapView.getOverlays().clear();
    if (showPoints) {
      mMapView.getOverlays().add(mShowPointsOverlay);
      /* Запрашиваем список событий */
      mController.sendInboxMessage(GET_EVENTS);
      mHintView.setVisibility(View.GONE);
    } else {
      // The hint is shown only while the user has added fewer than 3 points. It is never hidden on
      // this branch, only on the show-points branch.
      if (mUserConfig.getLong(UserConfig.COUNT_USER_ADD_POINT) < 3) {
        mHintView.setVisibility(View.VISIBLE);
      }
      mMapView.getOverlays().add(mEditGeoPointOverlay);
      // The editor view centres on the place being edited when there is one, using the same zoom
      // rule as onCreate.
      if (mUserConfig.editPlace != null) {
        /* Теперь в ту же точку перемещаем нашу карту */
        GeoPoint point = new GeoPoint(mUserConfig.editPlace.latitude, mUserConfig.editPlace.longitude);
        mMapView.getController().animateTo(point);
        /* Подбираем масштаб карты */
        if (mMapView.getZoomLevel() < 7) {
          int zoom =mMapView.getMaxZoomLevel(); 
          if (zoom > 16) {
            zoom = 16;
          }
          mMapView.getController().setZoom(zoom);
        }
      }
    }
    mMapView.getOverlays().add(mMyLocationOverlay);
  }

  @Override
  public boolean handleMessage(Message msg) {
    boolean handle = true;
    switch (msg.what) {
      case TAKE_EVENTS:
        /* Приняли список пойнтов */
        if (mShowPointsOverlay != null) {
          mShowPointsOverlay.setEvents((List<Event>)msg.obj);
          mRevalidateThread.needUpdate = true;
        }
        break;
      case UPDATE_GUI:
        /* Пора обновиться */
        if (EDIT_ACTION_FLAG.equals(getIntent().getExtras().getString(ACTION_FLAG))) {
          /* Открываем показ точек */
          mShowPointsOverlay.showAll = true;
          setShowPoints(true);
          if (mUserConfig.editEvent != null) {
            mShowPointsOverlay.showAll = false;
            setShowPoints(mUserConfig.editEvent.type != Event.USER_ADD_TYPE);
          }
        }
        break;
      case SHOW_HELP:
        /* Если мы не в режиме показа всех точек, покажем подсказку */
        if (!MAIN_ACTION_FLAG.equals(getIntent().getExtras().getString(ACTION_FLAG))) {
          mHintView.setVisibility(View.VISIBLE);
        }
        break;
      default:
        handle = false;
        break;
    }
    return handle;
  }

  /**
   * Метод возвращает расстояние в метрах между двумя точками на карте,
   * расчет происходит только для координат на поверхности Земли
   * @param firstPoint первая точка 
   * @param secondPoint вторая точка
   * @return возвращает расстояние в метрах 
   */
  public float calculateDistance(GeoPoint firstPoint, GeoPoint secondPoint) {
    // Coordinates are converted from microdegrees back to degrees. The distance comes back in
    // metres in the first element of the array.
    float[] results = new float[1];
    double lat1 = firstPoint.getLatitudeE6()/1e6;
    double lon1 = firstPoint.getLongitudeE6()/1e6;
    double lat2 = secondPoint.getLatitudeE6()/1e6;
    double lon2 = secondPoint.getLongitudeE6()/1e6;
    Location.distanceBetween(lat1, lon1, lat2, lon2, results);
    return results[0];
  }

  /**
   * Поток, обновляющий точки на карте
   */
  class RevalidateThread extends Thread {
    private int mZoomLevel;
    private GeoPoint mMapCenter;
    private int mapH;
    private int mapW;
    public volatile boolean run = true;
    public final Double DISTANCE_CHANGE = 0.01;
    private boolean mFireOverlayUpdater;
    public boolean needUpdate = false;
    @Override
    public void run() {
      mZoomLevel = -1;
      mMapCenter = null;
      mapH = -1;
      mapW = -1;
      /* Периодически проверяем карту и при изменениях перерисовываем точки */
      while (run) {
        try {
          // The map is polled every 1.5 s, so a change can take up to that long to show up. Any
          // exception inside the loop is swallowed and the loop continues until run becomes false.
          Thread.sleep(1500);
          if ((mShowPointsOverlay != null) && 
              (mMapView != null)) {
            /* Проверяем, изменилась ли карта */
            mFireOverlayUpdater = false;
            // Zoom is re-read every pass so a zoom change alone is enough to redraw the points.
            // The stored level starts at -1 so the first pass always counts as a change.
            if (mZoomLevel != mMapView.getZoomLevel()) {
              mZoomLevel = mMapView.getZoomLevel();
              mFireOverlayUpdater = true;
            }
            // A null center forces the first redraw. After that, a pan of more than
            // DISTANCE_CHANGE metres (0.01, i.e. one centimetre) counts, as do a resize or
            // needUpdate set by TAKE_EVENTS. needUpdate is cleared only here, so a flag set during
            // a pass is picked up on the next one.
            if ((mMapCenter == null) ||
                (calculateDistance(mMapCenter, mMapView.getMapCenter()) > DISTANCE_CHANGE)||
                (mapH != mMapView.getHeight()) ||
                (mapW != mMapView.getWidth()) || 
                needUpdate) {
              mMapCenter = mMapView.getMapCenter();
              mFireOverlayUpdater = true;
              mapH = mMapView.getHeight();
              mapW = mMapView.getWidth();
              needUpdate = false;
            }
            if (mFireOverlayUpdater) {
              mShowPointsOverlay.invalidate();
            }
          }
        } catch (Exception e) {
        }
      }
    }
  }
}
