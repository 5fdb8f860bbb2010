/*
 * Downloads the current forecasts for all cities and returns them keyed by city id. Each "city"
 * start tag creates a new ShorttermForecast and reads its "id" attribute. Child elements are
 * parsed by the shared CurrentCityForecastProvider helper, and the closing "city" tag stores the
 * forecast under that id.
 */
package weather;

import android.content.res.Resources;
import android.util.SparseArray;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.DataProvider;

import vesti.bg.R;

public class CurrentCountryForecastsProvider extends DataProvider<SparseArray<ShorttermForecast>> {

	public CurrentCountryForecastsProvider(Resources res, boolean forceUpdate) {
		// When forceUpdate is true the update frequency is zero; otherwise it is the shared
		// 30-minute value.
		super(res, forceUpdate ? 0L :CurrentCityForecastProvider.UPDATE_FREQUENCY);
	}

	@Override
	protected String buildUrl() {
		return res.getString(R.string.currentForecastUrl);
	}

	@Override
	protected SparseArray<ShorttermForecast> parseXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		SparseArray<ShorttermForecast> forecasts = new SparseArray<ShorttermForecast>();	
		int current = parser.getEventType();
		ShorttermForecast currentForecast = null;
		Integer cityID = null;
		boolean stopParsing = false;
		
		while (current != XmlPullParser.END_DOCUMENT && !stopParsing) {
			String tagName;
			switch (current) {
			case XmlPullParser.START_TAG:			
				tagName = parser.getName();				
				if (tagName.equalsIgnoreCase(CurrentCityForecastProvider.CITY)) {
					currentForecast = new ShorttermForecast();
					// A missing or non-numeric id throws NumberFormatException, which escapes
					// parseXML.
					cityID = new Integer(parser.getAttributeValue(null, "id"));
				} else if (!tagName.equalsIgnoreCase(
							CurrentCityForecastProvider.MAIN_TAG)) { 
					CurrentCityForecastProvider.parseForecastAttribute(currentForecast, tagName, 
							parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG :
				String name = parser.getName();			
				if (name.equalsIgnoreCase(CurrentCityForecastProvider.CITY)) {
					// A repeated city id replaces the earlier forecast.
					forecasts.put(cityID, currentForecast);
				}				
				break;
			}	
			current = parser.next();
		}		
		return forecasts;
	}
}
