/*
 * Keeps in-memory data shared by the activities for the life of the process. It holds feeds keyed
 * by category id, each with a version counter. It also holds the exchange rate list and weather
 * maps keyed by location id.
 */
package vesti.bg;

import android.app.Application;
import android.util.SparseArray;

import feed.ExchangeRate;
import feed.Feed;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsApp extends Application {
	
	private SparseArray<Feed> feedHolder;
	private SparseArray<Integer> feedVersion;
	/**
	 * Stays null until setCurrencies; ExchangeRateActivity treats null as a reason to download.
	 */
	private ArrayList<ExchangeRate> currencies = null;
	private SparseArray<HashMap<String, Object>> weatherHolder;
	
    @Override
    public void onCreate() {
		super.onCreate();
	
		feedHolder = new SparseArray<Feed>();
		feedVersion = new SparseArray<Integer>();
		weatherHolder = new SparseArray<HashMap<String,Object>>();
	}

	public void addFeedForCat(Integer catId, Feed feed) {
    	// A category never added counts from 0, so its first feed gives version 1 and the next
    	// gives 2. getFeedVersion returns 0 for categories never added.
    	feedVersion.put(catId, Integer.valueOf(feedVersion.get(catId, Integer.valueOf(0)).intValue() + 1));
    	feedHolder.put(catId, feed);
    }
    
    public Feed getFeedByCat(Integer catId) {
    	// Returns null for an unknown category; a null catId throws on unboxing.
    	return feedHolder.get(catId.intValue());
    }
    
    public int getFeedVersion(Integer catId) {
    	return feedVersion.get(catId, 0);
    }
    
    public ArrayList<ExchangeRate> getCurrencies() {
    	return currencies;
    }
    
    public void setCurrencies(ArrayList<ExchangeRate> newCurrencies) {
    	currencies = newCurrencies;
    }
    
    public void setWeatherForLocation(Integer locationId, HashMap<String, Object> weatherInfo) {
    	weatherHolder.put(locationId, weatherInfo);
    }
    
    public HashMap<String, Object> getWeatherForLocation(Integer locationId) {
    	return weatherHolder.get(locationId);
    }
}
