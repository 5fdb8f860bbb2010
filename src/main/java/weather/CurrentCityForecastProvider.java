/*
 * Fetches and parses the current forecast for a single city, and holds the tag names and the
 * shared parseForecastAttribute that the country-wide and long-term providers also use. parseXML
 * creates a ShorttermForecast at the "now" start tag. It then feeds the text of every later
 * element except "weather" to parseForecastAttribute, and stops at the first end tag whose name
 * starts with "now".
 */
package weather;

import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.DataProvider;

import vesti.bg.R;

public class CurrentCityForecastProvider extends DataProvider<ShorttermForecast> {

	/**
	 * 1800000 ms is 30 minutes; the other providers use it too unless forceUpdate is set.
	 */
	static final long UPDATE_FREQUENCY = 1800000L;
	static final String MAIN_TAG = "weather";
	static final String SECTION_NOW = "now";
	static final String SECTION_DAY_PREFIX = "day";
	// common tags
	static final String ICONID = "sky";
	static final String DESCRIPTION_PREFIX = "desc";
	// currentforecast tags
	static final String TEMP = "temp";
	// longtermforecast tags
	static final String DAYNAME = "name";
	static final String TEMP_MIN = "min";
	static final String TEMP_MAX = "max";
	static final String CITY = "city";
	
	private String cityId;

	public CurrentCityForecastProvider(Resources res, String cityId) {
		super(res, UPDATE_FREQUENCY);
		this.cityId = cityId;
	}	
	
	@Override
	protected String buildUrl() {
		// Appends the city id and "/1" to the same base URL that CurrentCountryForecastsProvider
		// uses on its own.
		return res.getString(R.string.currentForecastUrl) + cityId + "/" + "1";
	}
	
	
	
	/**
	 * Tag names match case-insensitively, except the description, which takes any tag starting
	 * with lowercase "desc". Type-specific tags cast forecast to the subtype, so a cast failure, a
	 * non-numeric temperature or a null forecast is logged and that one value is skipped. Unknown
	 * tags are ignored.
	 */
	static final void parseForecastAttribute(Forecast forecast, final String attrName, 
			final String text) {
		try {
		
			if (attrName.equalsIgnoreCase(ICONID)) {
				forecast.setIconId(text);
			} else if (attrName.startsWith(DESCRIPTION_PREFIX)) {
				forecast.setDescription(text);
			} else if (attrName.equalsIgnoreCase(DAYNAME)) {
				((LongtermForecast)forecast).setDate(text);
			} else if (attrName.equalsIgnoreCase(TEMP)) {
				((ShorttermForecast)forecast).setTemp(Integer.parseInt(text));
			} else if (attrName.equalsIgnoreCase(TEMP_MIN)) {
				((LongtermForecast)forecast).setMinTemp(Integer.parseInt(text));
			} else if (attrName.equalsIgnoreCase(TEMP_MAX)) {
				((LongtermForecast)forecast).setMaxTemp(Integer.parseInt(text));
			} 
			
		} catch (Exception e) {
			Log.e("parseForecastAttribute", "Error parsing data", e);
		}
	}

	@Override
	protected ShorttermForecast parseXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {		
		ShorttermForecast forecast = null;
		int current = parser.getEventType();
		boolean stopParsing = false;
		
		while (current != XmlPullParser.END_DOCUMENT && !stopParsing) {
			String tagName = null;
			switch (current) {
			case XmlPullParser.START_TAG:			
				tagName = parser.getName();				
				if (tagName.equalsIgnoreCase(SECTION_NOW)) {
					forecast = new ShorttermForecast();
				} else if (!tagName.equalsIgnoreCase(MAIN_TAG)) {
					// nextText consumes the element's text and end tag. A tag before "now" reaches
					// the helper with a null forecast and only produces a log entry.
					parseForecastAttribute(forecast, tagName, parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG :
				String name = parser.getName();			
				if (name.startsWith(SECTION_NOW)) {
					stopParsing = true;
				}
				break;
			}	
			current = parser.next();
		}		
		// Stays null when the document has no "now" element.
		return forecast;
	}
}
