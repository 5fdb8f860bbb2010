/*
 * Keeps app-wide settings in the private SharedPreferences file named by PREFS_NAME and shows the
 * settings dialog. initApp must run before any DataProvider is built, because it sets the disk
 * cache directory whose absence makes that constructor throw. showSettingsDialog stores the dialog
 * in a static field that RadioButtonListener later dismisses, after saving the chosen view mode
 * and, for a NewsFeed activity, applying it at once.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import vesti.bg.NewsFeed;
import vesti.bg.R;

import weather.Locations;

public class AppSettings {

	public static final String DOMAIN_URL = "http://www.newsportal.example";
	
	/**
	 * Stored as an int under "FeedViewMode"; list mode is the default when nothing has been saved.
	 */
	public static final byte FEEDVIEWMODE_CARD = 0;
	public static final byte FEEDVIEWMODE_LIST = 1;	

	/** Tricky and quick way to track if user modified any settings via "Settings" screen */
	public static boolean settingsChanged = false;
	
	/**
	 * Serves only as a marker that initApp has already run, so the cache directories are set once.
	 */
	private static AppSettings instance;
	/**
	 * Last dialog shown by showSettingsDialog; the radio listener dismisses this one.
	 */
	private static Dialog dialog;
	
	public final static String PREFS_NAME = "Vesti.bg";
	
	public static String LAST_UPDATED = "lastUpdated";
	public static String LAST_UPDATED_EX_RATES = "lastUpdatedExRates";
	public static String LAST_UPDATED_WEATHER = "lastUpdatedWeather";
	
	public static void initApp(Activity activity){
		if (instance == null) {
			instance = new AppSettings();
			// initializes disk cache dirs for cached copies of data
			DataProvider.setDiskCacheDir(activity.getCacheDir());
			DrawableCache.setDiskCacheDir(activity.getCacheDir());
		}
	}
	
	public static int getFeedViewMode(Activity activity){
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getInt("FeedViewMode", FEEDVIEWMODE_LIST);
	}

	public static void setFeedViewMode(Activity activity, byte value){
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("FeedViewMode", value);
		// commit writes synchronously; its success result is ignored here and in the other
		// setters.
		editor.commit();
		// Any mode change, even to the current value, flags settingsChanged.
		settingsChanged = true;
	}

	public static int getWeatherLocation(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		// Default location id used until setWeatherLocation stores one.
		return prefs.getInt("WeatherLocationId", 100727011);
	}

	public static void setWeatherLocation(Activity activity, int locId) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("WeatherLocationId", locId);
		editor.commit();
	}
	
	public static void showSettingsDialog(Activity activity){
		dialog = new Dialog(activity, R.style.cust_dialog);
		dialog.setContentView(R.layout.settings);
		
		/*
		 * feed view mode settings
		 */
		int currentFeedView = getFeedViewMode(activity);
		RadioButton cardFeedViewModeButton = (RadioButton) dialog.findViewById(R.id.feedviewmode_card);
		RadioButton listFeedViewModeButton = (RadioButton) dialog.findViewById(R.id.feedviewmode_list);
		
		// The stored int is cast back to byte; both mode values fit, so the comparison is exact.
		cardFeedViewModeButton.setChecked((byte)currentFeedView == FEEDVIEWMODE_CARD);
		listFeedViewModeButton.setChecked((byte)currentFeedView == FEEDVIEWMODE_LIST);
		
		// listener
		RadioButtonListener rbListener = new RadioButtonListener(activity);

		cardFeedViewModeButton.setOnClickListener(rbListener);
		listFeedViewModeButton.setOnClickListener(rbListener);

		dialog.show();
	}
	
	public static void setLastUpdated(Activity activity, long lastUpdated, String key) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, lastUpdated);
		editor.commit();
	}
	
	public static long getLastUpdated(Activity c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		// Returns 0 when the key has never been stored, so callers see data as last updated at
		// time zero.
		return prefs.getLong(key, 0);
	}
	
	public static class RadioButtonListener implements View.OnClickListener {

		private Activity activity;
		
		public RadioButtonListener(Activity activity) {
			this.activity = activity;
		}
		
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			
			// Any button other than the card one selects list mode.
			switch (rb.getId()) {
			case R.id.feedviewmode_card:
				AppSettings.setFeedViewMode(activity, FEEDVIEWMODE_CARD);
				break;
			default:
				AppSettings.setFeedViewMode(activity, FEEDVIEWMODE_LIST);
			}
			// Relies on showSettingsDialog having set the static dialog; it is dismissed before
			// the feed view is refreshed.
			dialog.dismiss();
			
			// re_set View mode
			if (activity instanceof NewsFeed){
				((NewsFeed)activity).setFeedViewMode(AppSettings.getFeedViewMode(activity), true);
				// Runs while the blank wrapper is hidden or gone.
				if(activity.findViewById(R.id.blankWrapper).getVisibility() != View.VISIBLE){
					((NewsFeed)activity).setVisCurrentFeedView(View.VISIBLE);
				}
			}
			
		}
	}

	public static void setLocations(Activity p) {
		try {
			// Passes the weatherLocations string array to Locations.getInstance; any exception is
			// logged and swallowed.
			Locations.getInstance(p.getResources().getStringArray(R.array.weatherLocations));
		} catch (Exception e) {
			Log.e("AppSettings", "Error opening locations.csv: " + e);
		}
	}
}
