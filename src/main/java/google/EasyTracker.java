package google;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Opens the analytics session when the first activity starts and closes it when the last one
 * stops. Its settings are the app's resources ga_api_key, ga_debug and ga_dispatchPeriod.
 */
public class EasyTracker {

	private static EasyTracker instance;

	private GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	private Context appContext;
	private ParameterLoader parameters;
	/** Activities started and not yet stopped */
	private int activeActivities = 0;

	public static EasyTracker getTracker() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * The tracker belongs to the application: a context of another application starts it over.
	 */
	public void setContext(Context context) {
		if (context.getApplicationContext() != appContext) {
			appContext = context.getApplicationContext();
			parameters = new ResourceParameterLoader(appContext);
			activeActivities = 0;
		}
	}

	public void trackActivityStart(Activity activity) {
		if (activeActivities++ == 0) {
			tracker.setDebug(parameters.getBoolean("ga_debug"));
			tracker.startNewSession(parameters.getString("ga_api_key"), parameters.getInt("ga_dispatchPeriod", 10), appContext);
		}
	}

	public void trackActivityStop(Activity activity) {
		if (activeActivities > 0 && --activeActivities == 0) {
			tracker.stopSession();
		}
	}

	public void trackPageView(String page) {
		tracker.trackPageView(page);
	}

	/**
	 * Reads the parameters from the app's string, integer and bool resources of the same name.
	 */
	private static class ResourceParameterLoader implements ParameterLoader {

		private Context context;

		ResourceParameterLoader(Context context) {
			this.context = context;
		}

		private int id(String key, String type) {
			return context.getResources().getIdentifier(key, type, context.getPackageName());
		}

		public String getString(String key) {
			int id = id(key, "string");
			return id == 0 ? null : context.getResources().getString(id);
		}

		public int getInt(String key, int defaultValue) {
			int id = id(key, "integer");
			return id == 0 ? defaultValue : context.getResources().getInteger(id);
		}

		public boolean getBoolean(String key) {
			int id = id(key, "bool");
			return id != 0 && context.getResources().getBoolean(id);
		}
	}
}
