/*
 * Turns an exchange-rate XML document, fetched from a URL read from resources, into a list of
 * ExchangeRate objects. Each item element becomes one rate, filled from its name, unit, value and
 * currency child tags. Items whose currency id is one of the favoured ids are placed at the front
 * in document order; the others follow in document order.
 */
package feed;

import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.DataProvider;

import vesti.bg.R;

public class ExchangeRatesProvider extends DataProvider<ArrayList<ExchangeRate>> {

	/**
	 * 2 minutes is 120000 ms, passed to DataProvider as the update frequency.
	 */
	static final long UPDATE_FREQUENCY = 1000 * 60 * 2; // 2 minutes

	static final String TAG_ITEM = "item";
	static final String TAG_NAME = "name";
	static final String TAG_UNIT = "unit";
	static final String TAG_VALUE = "cdata";
	static final String TAG_CURRENCY = "currency";
	
	private HashSet<String> favouredCurrencyIDs = new HashSet<String>();
	/**
	 * Next insert slot for a favoured currency; reset at the start of each parse so a new list
	 * starts filling from 0.
	 */
	private int favouredCurrencyIndex = 0;

	public ExchangeRatesProvider(Resources res) {
		super(res, UPDATE_FREQUENCY);
		favouredCurrencyIDs.add("EUR");
		favouredCurrencyIDs.add("GBP");
		favouredCurrencyIDs.add("USD");
	}

	@Override
	protected String buildUrl() {
		return res.getString(R.string.exchangeRatesUrl);
	}

	@Override
	protected ArrayList<ExchangeRate> parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		ExchangeRate currency = null;
		ArrayList<ExchangeRate> currencies = new ArrayList<ExchangeRate>();
		int eventType = xpp.getEventType();
		boolean parsing = true;
		String tagText, currencyId = null;
		favouredCurrencyIndex = 0;
		while (eventType != XmlPullParser.END_DOCUMENT && parsing) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagText = xpp.getName();
				if (tagText.equalsIgnoreCase(TAG_ITEM)) {
					currency = new ExchangeRate();
				}
				else if (tagText.equalsIgnoreCase(TAG_NAME)) {
					currency.setCurrencyName(xpp.nextText());
				}
				else if (tagText.equalsIgnoreCase(TAG_VALUE)) {
					// The value text gets the base currency name appended after a space.
					currency.setCurrencyValue(xpp.nextText() + " " + res.getString(R.string.baseCurrency));
				}
				else if (tagText.equalsIgnoreCase(TAG_CURRENCY)) {
					currency.setCurrencyId(currencyId = xpp.nextText());
				}
				else if (tagText.equalsIgnoreCase(TAG_UNIT)) {
					currency.setCurrencyUnit(xpp.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (xpp.getName().equalsIgnoreCase(TAG_ITEM)) {
					// favoured currencies are kept at the front of the list
					if(favouredCurrencyIDs.contains(currencyId)) {
						// Example: items USD, CHF, EUR give USD at 0 (index becomes 1), CHF
						// appended at 1, then EUR inserted at 1, so the list reads USD, EUR, CHF.
						currencies.add(favouredCurrencyIndex++, currency);
					}
					else
						currencies.add(currency);
				}
				break;
			}
			eventType = xpp.next();
		}
		return currencies;
	}
}
