/*
 * Shows a list of exchange rates, reusing the list cached in NewsApp while it is fresh and
 * otherwise downloading it on a background thread. The thread reports back through a Handler built
 * with this activity as its callback, sending what=1 with the list or -1 on failure. handleMessage
 * then runs on the thread that created the Handler, the main thread. On success it caches the
 * list, records the update time and shows it. On failure it hides the list and shows an alert. The
 * refresh menu entry forces a new download.
 */
package vesti.bg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import feed.ExchangeRate;
import feed.ExchangeRatesProvider;

import java.util.ArrayList;

import util.AppSettings;

import widget.ExchangeRatesAdapter;

public class ExchangeRateActivity extends BaseActivity implements Handler.Callback {
	
	private ListView currencyList;
	private ExchangeRatesAdapter currencyListAdapter;
	private Handler handler;
	private View exchangeWrapperView;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created in onCreate, before onStart can start a downloader that posts to it.
		handler = new Handler(this);
		
		setContentView(R.layout.excratesbrowser);
		
		setHeaderViewContent();
		
		setHeaderTitle(getResources().getString(R.string.exchange_rates_header));
		
		currencyList = (ListView)findViewById(R.id.currencylist);
		exchangeWrapperView = findViewById(R.id.exchangeWrapper);

		currencyListAdapter = new ExchangeRatesAdapter(this);
		currencyList.setAdapter(currencyListAdapter);
		
		currencyList.setDrawingCacheEnabled(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A null context, null list or empty list leads to a download. Freshness example with
		// UPDATE_INTERVAL 180000: last update at 1,000,000 and now 1,150,000 gives 970,000 <
		// 1,000,000, so the cache is used. At now 1,200,000 it gives 1,020,000, so it downloads.
		ArrayList<ExchangeRate> currentCurrencies = (getApplicationContext() == null) ? null : ((NewsApp)getApplicationContext()).getCurrencies();

		/*
		 * use cached only if it's cached value which is in our interval range.
		 * if older -> download
		 */
		if(currentCurrencies != null
					&& currentCurrencies.size() > 0 
					&& System.currentTimeMillis() - UPDATE_INTERVAL < AppSettings.getLastUpdated(this, AppSettings.LAST_UPDATED_EX_RATES)) {
			setAndShowCurrencyList(currentCurrencies);
		} else {
			downloadData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.menu_rates);
		menu.removeItem(R.id.menu_settings);
    	return true;
	}
	
	/**
	 * setCurrentThread interrupts any earlier tracked thread. The downloader starts itself in its
	 * constructor, so it is already running when stored.
	 */
	private void downloadData() {
		showProgressDialog();
		setCurrentThread(new ExchangeRatesDownloader());
	}
	
	private void setAndShowCurrencyList(ArrayList<ExchangeRate> currencies) {
		// The wrapper is made visible again because the error path in handleMessage hides it.
		currencyListAdapter.setExchangeRates(currencies);
		exchangeWrapperView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1) {
			@SuppressWarnings("unchecked")
			ArrayList<ExchangeRate> newCurrencies = (ArrayList<ExchangeRate>) msg.obj;
			((NewsApp)getApplicationContext()).setCurrencies(newCurrencies);
			// This timestamp is what onStart compares against UPDATE_INTERVAL.
			AppSettings.setLastUpdated(this, System.currentTimeMillis(), AppSettings.LAST_UPDATED_EX_RATES);
			setAndShowCurrencyList(newCurrencies);
		} else {
			exchangeWrapperView.setVisibility(View.GONE);
			showAlertDialog(R.string.title_error, R.string.message_downloaderror);
		}
		// Runs for both outcomes, so the loading bar never stays up after a reply.
		hideProgressDialog();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		// Only refresh is handled here; every other item falls through to BaseActivity's
		// navigation.
		case R.id.menu_refresh:
			result = true;
			downloadData();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
		
	/**
	 * Any exception while obtaining the rates becomes an empty message with what=-1, which
	 * handleMessage treats as a download error.
	 */
	private class ExchangeRatesDownloader extends Thread {
		
		public ExchangeRatesDownloader() {
			start();
		}
		
		public void run() {
			ArrayList<ExchangeRate> currencies;
			
			try {
				currencies = new ExchangeRatesProvider(ExchangeRateActivity.this.getResources()).obtainData();
				handler.sendMessage(handler.obtainMessage(1, currencies));
			} catch (Exception e) {
				Log.e(ExchangeRateActivity.class.getName(), e.getMessage(), e);
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
