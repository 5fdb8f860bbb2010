/*
 * Shows weather for a chosen location, either reusing the forecast data cached in the application
 * object or downloading it again. onStart decides which path to take. A download runs on a
 * WeatherUpdater thread, which packs the results into a map under the keys "currentForecasts",
 * "forecastsForCity" and "locId" and posts it to the handler. handleMessage then fills the map
 * view and the forecast row on the main thread, caches the map, records the update time and saves
 * the location. The location comes from the stored setting, from the list dialog, or from a GPS
 * fix mapped to the nearest known location.
 */
package vesti.bg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import util.AppSettings;
import util.CSVReader;
import util.GPSLocationListener;
import util.GPSLocationProvider;
import util.Utils;

import weather.CurrentCountryForecastsProvider;
import weather.Locations;
import weather.LongtermCityForecastProvider;
import weather.LongtermForecast;
import weather.ShorttermForecast;

import widget.WeatherLongtermForecastItem;
import widget.WeatherMap;

public class WeatherActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener, GPSLocationListener {

	private WeatherMap map;
	private TextView selectedCityName;
	private ImageButton citySelectorButton;
	private AlertDialog locationListDialog;
	private TableRow forecastItems;
	private Locations.Location currentLocation;
	private Locations locations;

	private Handler handler;
	private GPSLocationProvider gpsProvider;
	private ImageView gpsPosition;

	/**
	 * Never reassigned in this class, so every download asks both providers for an update
	 * frequency of zero.
	 */
	private boolean forceUpdate = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weatherbrowser);		
		setHeaderViewContent();
		setHeaderTitle(getResources().getString(R.string.weather_header));
		
		handler = new Handler(this);
		
		// getInstance uses its argument only when no instance exists yet, so passing null relies
		// on the singleton having been built before this call.
		AppSettings.setLocations(this);
		locations = Locations.getInstance(null);

		map =  (WeatherMap)findViewById(R.id.weathermap);
		// Must run after map is assigned, since the positions are handed to it.
		loadMapPositions();
		
		gpsPosition = (ImageView)findViewById(R.id.gpsposition);
		gpsPosition.setOnClickListener(this);
		gpsProvider = new GPSLocationProvider(this, this);

		citySelectorButton = (ImageButton)findViewById(R.id.weather_cityselector);
		citySelectorButton.setOnClickListener(this);
		selectedCityName = (TextView)findViewById(R.id.weather_city_name);
		 
		forecastItems = (TableRow) findViewById(R.id.forecasts);
		// These five items go after any children the layout already defines;
		// setWeatherActivityContent starts filling at child index 1.
		for (int i = 0; i < 5; i++) {
			WeatherLongtermForecastItem item = new WeatherLongtermForecastItem(this);			
			forecastItems.addView(item);
		}
		
		// Built once, so the dialog lists the location names as loaded at this point.
		locationListDialog = createLocationListDialog();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		HashMap<String, Object> holder = null;
		if (getApplicationContext() != null) {
			holder = ((NewsApp)getApplicationContext()).getWeatherForLocation(AppSettings.
					getWeatherLocation(this));
		}
		// reuse cached data if it is less than three minutes old
		if (holder != null && (System.currentTimeMillis() - UPDATE_INTERVAL) < AppSettings.
				getLastUpdated(this, AppSettings.LAST_UPDATED_WEATHER + 
						AppSettings.getWeatherLocation(this))) {
			setWeatherActivityContent(holder);
		} else {
			downloadData(AppSettings.getWeatherLocation(this));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gpsProvider.stopProvider();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.menu_weather);
		menu.removeItem(R.id.menu_settings);
		
		return true;
	}
	
	/**
	 * Each CSV row is read as id, x, y. On screens with density 1 or more, x and y are treated as
	 * dp and converted to pixels; on lower densities they are used as given. Any parse error or
	 * short row stops the loop, and setMapPositions is then skipped entirely, so the map receives
	 * either every row or none.
	 */
	private void loadMapPositions() {
	CSVReader reader = null;
	ArrayList<WeatherMap.MapPosition> positions = new ArrayList<WeatherMap.MapPosition>();
	try {
		reader = new CSVReader(getResources().getStringArray(R.array.mapPositions));
		String[] row = null;
		while((row = reader.readRowValues()) != null) {
			WeatherMap.MapPosition pos;
			if (getResources().getDisplayMetrics().density >= 1) {
				pos = new WeatherMap.MapPosition(Utils.getPixelForDp(
						Integer.parseInt(row[1]), this), Utils.getPixelForDp(Integer.parseInt(row[2]), this), 
						Integer.parseInt(row[0]));	
			} else {
				pos = new WeatherMap.MapPosition(
						Integer.parseInt(row[1]), Integer.parseInt(row[2]), 
						Integer.parseInt(row[0]));
			}
			positions.add(pos);
		}
		map.setMapPositions(positions);
	} catch (Exception e) {
		Log.e(getClass().getName(), "Error loading map positions " + e);
	} finally {
		if (reader != null) {
			reader.close();
		}
	}
	}
	
	private AlertDialog createLocationListDialog() {	
		// The names come back sorted alphabetically, so a dialog index does not match the list
		// order; the click handler maps back through the name instead.
		final CharSequence[] items = locations.getLocationNames();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	    
		builder.setTitle(getResources().getString(R.string.weather_location_selector));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// getLocationIdByName returns -1 for an unknown name, and downloadData passes that
		    	// id on unchanged.
		    	downloadData(locations.getLocationIdByName(items[item]));
		    }
		});
		return builder.create();
	}

	/**
	 * The WeatherUpdater constructor starts the thread itself, so the request is already running
	 * when setCurrentThread receives it.
	 */
	private void downloadData(int locId) {			
		findViewById(R.id.weatherDescWrapper).setVisibility(View.GONE);		
		showProgressDialog();
		setCurrentThread(new WeatherUpdater(locId));
	}
	
	private void setWeatherActivityContent(HashMap<String, Object> holder) {
		int locId = (Integer)holder.get("locId");
		currentLocation = locations.getLocation(locId);		
		selectedCityName.setText(currentLocation.getName());
		
		ArrayList<LongtermForecast> forecastsForCity = 
				(ArrayList)holder.get("forecastsForCity");
		// Child i receives forecast i - 1, so with the five added items the first four forecasts
		// are shown. A list shorter than childCount - 1 throws IndexOutOfBoundsException.
		for ( int i = 1; i < forecastItems.getChildCount(); i++) {
			WeatherLongtermForecastItem v = (WeatherLongtermForecastItem) forecastItems
					.getChildAt(i);
			v.setLongtermForecast(forecastsForCity.get(i - 1));
		}	
		
		SparseArray<ShorttermForecast> currentForecasts = 
				(SparseArray<ShorttermForecast>)holder.get("currentForecasts");
		map.setCurrentForecasts(currentForecasts);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// WeatherUpdater posts what 1 together with the data map on success, and what -1 with no
		// object on failure.
		if (msg.what == 1) {
			HashMap<String, Object> holder = (HashMap<String, Object>)msg.obj;			
			setWeatherActivityContent(holder);	
			int locId = (Integer)holder.get("locId");
			if (getApplicationContext() != null) {
				((NewsApp)getApplicationContext()).setWeatherForLocation(locId, holder);
			}
			
			// The key is built per location, matching the key that onStart checks before reusing
			// the cache.
			AppSettings.setLastUpdated(this, System.currentTimeMillis(), 
					AppSettings.LAST_UPDATED_WEATHER + locId);
			
			// Saving the location makes the next onStart and the refresh menu item use the
			// location just shown.
			AppSettings.setWeatherLocation(this, locId);
			hideProgressDialog();
		} else {
			hideProgressDialog();
			showAlertDialog(R.string.title_error, R.string.message_downloaderror);
		}
		
		return true;		
	}

	@Override
	public void onClick(View v) {
	   if (v == citySelectorButton) {
			// Stops GPS so that a late fix cannot replace the city picked from the dialog.
			gpsProvider.stopProvider();
		   locationListDialog.show();
	   } else if (v == gpsPosition) {
			// A true result only means the request started; the fix arrives later through
			// locationUpdated.
			if (!gpsProvider.obtainLocation()) {
				Toast.makeText(this, R.string.weather_gps_fail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.weather_gps_progress, Toast.LENGTH_SHORT).show();
			}
	   }
	}

	@Override
	public void locationUpdated(boolean available, Location loc) {	
		if (available) {
			// Returns null when no known location lies within 500 km of the fix.
			Locations.Location l = locations.getNearestLocationTo(loc);
			if (l != null) {
				downloadData(l.getId());				
			} else {
				Toast.makeText(this, R.string.weather_gps_fail, Toast.LENGTH_SHORT).show();
			}
		} else {
			// if all fails show toast message
			Toast.makeText(this, R.string.weather_gps_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				downloadData(AppSettings.getWeatherLocation(this));
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Does both downloads off the main thread. Any exception from either provider drops all the
	 * data and sends what -1 instead.
	 */
	private class WeatherUpdater extends Thread {

		private int locId;
		
		public WeatherUpdater(int locId) {
			this.locId = locId;
			start();
		}

		@Override
		public void run() {
			try {			
				HashMap<String, Object> dataHolder = new HashMap<String, Object>();		
				Object data = new CurrentCountryForecastsProvider(
						getResources(), forceUpdate).obtainData();
				dataHolder.put("currentForecasts", data);
				data = new LongtermCityForecastProvider(
						getResources(), locId, forceUpdate).obtainData();
				dataHolder.put("forecastsForCity", data);
				dataHolder.put("locId", locId);
				// The handler was created on the main thread in onCreate, so handleMessage runs
				// there and can touch the views.
				handler.sendMessage(handler.obtainMessage(1, dataHolder));
			} catch (Exception e) {
				Log.e(getClass().getName(), "Error obtaining weather data", e);
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}	
	}
}
