/*
 * Robolectric tests that drive the app against the sample data set up by AppTestCase. They check
 * which options-menu entries each screen drops, how menu clicks flip between screens, and how back
 * finishes a screen or first warns before exit. They also check that analytics hits from two
 * screens fall into one session, and that the city forecast parser and the article link rewriter
 * work without any activity. The tests lean on the base class helpers start, loaded, flipped and
 * idle.
 */
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import util.AppSettings;

import vesti.bg.ArchivedFeedActivity;
import vesti.bg.CategoriesList;
import vesti.bg.ExchangeRateActivity;
import vesti.bg.NewsApp;
import vesti.bg.NewsDetails;
import vesti.bg.NewsFeed;
import vesti.bg.R;
import vesti.bg.WeatherActivity;

import weather.CurrentCityForecastProvider;
import weather.ShorttermForecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppJobsTest extends AppTestCase {

	/**
	 * Every entry is checked on every screen, so a new menu entry must be added here to be covered
	 * by assertMenuDrops.
	 */
	private static final int[] MENU = { R.id.menu_refresh, R.id.menu_feedpage, R.id.menu_weather, R.id.menu_rates,
			R.id.menu_sections, R.id.menu_archive, R.id.menu_settings };

	/** The screen's menu holds every entry but the dropped ones. */
	private static void assertMenuDrops(Activity screen, Integer... dropped) {
		// A PopupMenu gives a real Menu to fill through onCreateOptionsMenu without opening the
		// activity's own options menu.
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		for (int id : MENU) {
			// The resource entry name is the failure message, so a failing check names the entry.
			// For example, on the start feed menu_feedpage must be missing and the other six
			// present.
			assertEquals(screen.getResources().getResourceEntryName(id), !Arrays.asList(dropped).contains(id), menu.findItem(id) != null);
		}
	}

	@Test
	public void menuFlipsBetweenScreensThatDropTheirOwnEntriesAndBackFlipsOrExits() throws Exception {
		NewsFeed feed = start(NewsFeed.class, new Intent());
		loaded(feed);
		assertMenuDrops(feed, R.id.menu_feedpage);
		shadowOf(feed).clickMenuItem(R.id.menu_rates);
		// flipped idles 400 ms so the flip animation ends before the started intent is read.
		Intent rates = flipped(feed);
		assertEquals(ExchangeRateActivity.class.getName(), rates.getComponent().getClassName());
		ExchangeRateActivity ratesScreen = start(ExchangeRateActivity.class, rates);
		assertMenuDrops(ratesScreen, R.id.menu_rates, R.id.menu_settings);
		shadowOf(ratesScreen).clickMenuItem(R.id.menu_weather);
		assertEquals(WeatherActivity.class.getName(), flipped(ratesScreen).getComponent().getClassName());
		assertMenuDrops(start(WeatherActivity.class, new Intent()), R.id.menu_weather, R.id.menu_settings);
		assertMenuDrops(start(CategoriesList.class, new Intent()), R.id.menu_sections, R.id.menu_settings, R.id.menu_refresh);
		assertMenuDrops(start(ArchivedFeedActivity.class, new Intent()), R.id.menu_archive);
		// A feed opened for category 62 keeps all seven entries, unlike the default feed, which
		// drops menu_feedpage.
		assertMenuDrops(start(NewsFeed.class, new Intent().putExtra("categoryId", 62)));
		// The article reuses the first item of category 61's feed, which the app already holds
		// from the first screen, plus the extras NewsDetails reads.
		Intent article = new Intent().putExtra("FeedItem", ((NewsApp) app).getFeedByCat(61).getItem(0))
				.putExtra("categoryId", 61).putExtra("version", 1).putExtra("header_title", "България");
		assertMenuDrops(start(NewsDetails.class, article), R.id.menu_settings);

		// Once the rates screen is no longer marked as the task root, back is expected to finish
		// it after the 400 ms flip.
		shadowOf(ratesScreen).setIsTaskRoot(false);
		ratesScreen.onBackPressed();
		idle(400);
		assertTrue(ratesScreen.isFinishing());

		// On the feed, the first back only shows the exit toast and keeps the screen open; the
		// second back finishes it.
		feed.onBackPressed();
		assertEquals(feed.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(feed.isFinishing());
		feed.onBackPressed();
		assertTrue(feed.isFinishing());
	}

	@Test
	public void screensReportTheirPagesWithinOneAnalyticsSession() throws Exception {
		// The two screens start and then stop in this order, so the expected log has exactly one
		// session start and one stop. The session opens with the first screen and closes only when
		// the second one stops.
		ActivityController<NewsFeed> feed = Robolectric.buildActivity(NewsFeed.class).setup();
		loaded(feed.get());
		ActivityController<CategoriesList> categories = Robolectric.buildActivity(CategoriesList.class).setup();
		feed.pause().stop();
		categories.pause().stop();
		List<String> hits = new ArrayList<String>();
		// The whole list is compared below, so both the order and the count of log lines matter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			hits.add(item.msg);
		}
		// The 20 s dispatch period differs from EasyTracker's default of 10, so it shows that
		// ga_dispatchPeriod was read from the app's resources.
		assertEquals(Arrays.asList("startNewSession UA-00000000-1 dispatch 20s debug true", "trackPageView /cat-българия/61",
				"trackPageView /categories", "stopSession UA-00000000-1"), hits);
	}

	@Test
	public void cityForecastAndArticleLinksWithoutAScreen() throws Exception {
		// The provider is called directly on the test thread, with no screen, and its parsed
		// temperature, icon index and description are checked.
		ShorttermForecast now = new CurrentCityForecastProvider(app.getResources(), "100727011").obtainData();
		assertEquals(2, now.getTemp());
		assertEquals("3", now.getIconId());
		assertEquals("Облачно, слаб вятър", now.getDescription());

		// Relative hrefs, with or without a leading slash, are expected to gain
		// AppSettings.DOMAIN_URL, and an absolute href is expected to stay as it is.
		Spanned links = new NewsDetails().correctLinkPaths(Html.fromHtml(
				"<a href=\"/a/1\">a</a> <a href=\"b/2\">b</a> <a href=\"http://elsewhere.example/c\">c</a>"));
		List<String> urls = new ArrayList<String>();
		for (URLSpan span : links.getSpans(0, links.length(), URLSpan.class)) {
			urls.add(links.subSequence(links.getSpanStart(span), links.getSpanEnd(span)) + " " + span.getURL());
		}
		// Sorting makes the check independent of the order getSpans returns.
		urls.sort(null);
		assertEquals(Arrays.asList("a " + AppSettings.DOMAIN_URL + "/a/1", "b " + AppSettings.DOMAIN_URL + "/b/2",
				"c http://elsewhere.example/c"), urls);
	}
}
