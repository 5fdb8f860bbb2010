/*
 * Downloads the multi-day forecast for one city and returns one LongtermForecast per "day…"
 * element, in document order. Elements inside a section whose tag starts with "now" are skipped by
 * setting skipShortTerm on entry and clearing it on exit.
 */
package weather;

import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.DataProvider;

import vesti.bg.R;

public class LongtermCityForecastProvider extends DataProvider<ArrayList<LongtermForecast>> {

	private int cityId;
	
	public LongtermCityForecastProvider(Resources res, int cityId, boolean forceUpdate) {
		super(res, forceUpdate ? 0L :CurrentCityForecastProvider.UPDATE_FREQUENCY);
		this.cityId = cityId;
	}

	@Override
	protected String buildUrl() {
		// Unlike the current-forecast URL, the base URL here gets "/" and the numeric city id
		// appended.
		return res.getString(R.string.longtermForecastUrl) + "/" + cityId;
	}

	@Override
	protected ArrayList<LongtermForecast> parseXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ArrayList<LongtermForecast> forecasts = new ArrayList<LongtermForecast>();	
		int current = parser.getEventType();
		LongtermForecast forecast = null;
		boolean stopParsing = false;
		boolean skipShortTerm = false;
		
		while (current != XmlPullParser.END_DOCUMENT && !stopParsing) {
			String tagName;
			switch (current) {
			case XmlPullParser.START_TAG:			
				tagName = parser.getName();				
				if (tagName.startsWith(CurrentCityForecastProvider.SECTION_DAY_PREFIX)) {
					forecast = new LongtermForecast();
				} else if (tagName.startsWith(CurrentCityForecastProvider.SECTION_NOW)) {
					skipShortTerm = true;
				} else if (!skipShortTerm && !tagName.equalsIgnoreCase(
							CurrentCityForecastProvider.MAIN_TAG)) {
					// A tag that appears before the first day section reaches the helper with a
					// null forecast and is only logged.
					CurrentCityForecastProvider.parseForecastAttribute(forecast, tagName, 
							parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG :
				String name = parser.getName();			
				if (name.startsWith(CurrentCityForecastProvider.SECTION_DAY_PREFIX)) {
					// The forecast is added when its day element closes, so an unclosed last day
					// is not returned.
					forecasts.add(forecast);					
				} else if (name.startsWith(CurrentCityForecastProvider.SECTION_NOW)) {
					skipShortTerm = false;	
				}				
				break;
			}	
			current = parser.next();
		}		
		return forecasts;
	}
}
