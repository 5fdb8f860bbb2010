/*
 * Robolectric tests of the news feed screens. The start page is downloaded and cached, and the
 * app's feed version counts each refresh. A recycled list row must not show a late thumbnail that
 * belongs to its earlier article. Settings switch the feed to drawn cards, the header leads to the
 * category tiles and a tile leads to its feed, and the article screen steps and wraps through the
 * feed, by buttons or by swipe, keeping its article on refresh.
 */
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import feed.Feed;
import feed.FeedItem;
import feed.NewsFeedProvider;

import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import util.AppSettings;
import util.Utils;

import vesti.bg.CategoriesList;
import vesti.bg.NewsApp;
import vesti.bg.NewsDetails;
import vesti.bg.NewsFeed;
import vesti.bg.R;

import widget.CoverFlowGallery;
import widget.FeedListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class FeedJobsTest extends AppTestCase {

	@Test
	public void startPageFeedIsDownloadedCachedAndRefreshed() throws Exception {
		NewsFeed feed = start(NewsFeed.class, new Intent());
		loaded(feed);
		ListView rows = (ListView) feed.findViewById(R.id.feedListView);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.feedListViewWrapper).getVisibility());
		// The sample start page, category 61, has four articles; the header shows the category
		// name and today's date formatted without time.
		assertEquals(4, rows.getCount());
		assertEquals("Парламентът прие бюджета за следващата година", ((FeedItem) rows.getItemAtPosition(0)).getTitle());
		assertEquals("България", text(feed, R.id.headerTitle));
		assertEquals(Utils.getFormattedDate(feed.getResources(), new Date(), false), text(feed, R.id.today));
		View row = rows.getChildAt(0);
		assertEquals("Парламентът прие бюджета за следващата година", text(row, R.id.feedlititle));
		// Thumbnails load in the background, so the test waits until a BitmapDrawable replaces
		// whatever the row shows first.
		idleUntil(() -> ((ImageView) row.findViewById(R.id.feedliimg)).getDrawable() instanceof BitmapDrawable);

		NewsApp newsApp = (NewsApp) app;
		Feed first = newsApp.getFeedByCat(61);
		// A second screen shows the list at once without a new download: NewsApp returns the same
		// Feed object, still at version 1.
		NewsFeed again = start(NewsFeed.class, new Intent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.feedListViewWrapper).getVisibility());
		assertSame(first, newsApp.getFeedByCat(61));
		assertEquals(1, newsApp.getFeedVersion(61));

		// A refresh from the menu and a click on the header logo each download again and raise the
		// version, from 1 to 2 to 3.
		shadowOf(again).clickMenuItem(R.id.menu_refresh);
		loaded(again);
		assertEquals(2, newsApp.getFeedVersion(61));
		again.findViewById(R.id.headerLogo).performClick();
		loaded(again);
		assertEquals(3, newsApp.getFeedVersion(61));

		// Category 18 is expected to fail to download, which shows an alert with
		// message_downloaderror.
		NewsFeed missing = start(NewsFeed.class, new Intent().putExtra("categoryId", 18));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(missing.getString(R.string.message_downloaderror),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRecycledListRowShowsOnlyItsOwnThumbnail() throws Exception {
		// The feed is built by hand: row 0 holds category 1030's article, which shows no thumbnail
		// here, and row 1 holds category 61's article, which has one.
		Feed feed = new Feed();
		feed.addItem(new NewsFeedProvider(app.getResources(), 1030, 20).obtainData().getItem(0));
		feed.addItem(new NewsFeedProvider(app.getResources(), 61, 20).obtainData().getItem(0));
		FeedListAdapter adapter = new FeedListAdapter(app);
		adapter.setFeed(feed);
		ListView list = new ListView(app);
		View row = adapter.getView(0, null, list);
		// The view made for row 0 is recycled for row 1, whose thumbnail starts loading, so the
		// loader shows.
		adapter.getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemImageLoader).getVisibility());
		// The thumbnail's download ends while the row shows it, and is delivered after the row
		// has gone back to the article without one.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// Rebinding to row 0 happens after the download has posted its result but before the
		// looper delivers it.
		adapter.getView(0, row, list);
		idle(10);
		// idle(10) delivers the late result, and the row must still hide the image view of the
		// article that has no thumbnail.
		assertEquals(View.GONE, row.findViewById(R.id.feedliimg).getVisibility());
	}

	/**
	 * Native graphics mode gives the card bitmap real pixels to sample.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsSwitchToCardsDrawnWithThumbnails() throws Exception {
		NewsFeed feed = start(NewsFeed.class, new Intent());
		loaded(feed);
		shadowOf(feed).clickMenuItem(R.id.menu_settings);
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.feedviewmode_card).performClick();
		// Choosing cards is stored in AppSettings at once, and the open screen swaps the list for
		// the cover flow.
		assertEquals(AppSettings.FEEDVIEWMODE_CARD, AppSettings.getFeedViewMode(feed));
		CoverFlowGallery cards = (CoverFlowGallery) feed.findViewById(R.id.feedCoverFlow);
		assertEquals(View.VISIBLE, cards.getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.feedListViewWrapper).getVisibility());
		idle(100);
		// The card image (red for the first article) is drawn into the top of the card.
		ImageView card = (ImageView) cards.getSelectedView();
		Bitmap tile = ((BitmapDrawable) card.getDrawable()).getBitmap();
		// The pixel at the horizontal centre, 12 px from the top, must become red-dominant, with
		// red more than twice green, once the first article's image is drawn in.
		idleUntil(() -> Color.red(tile.getPixel(tile.getWidth() / 2, 12)) > 2 * Color.green(tile.getPixel(tile.getWidth() / 2, 12)));

		// A new screen reads the stored mode and opens in cards.
		NewsFeed again = start(NewsFeed.class, new Intent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.feedCoverFlow).getVisibility());
		CoverFlowGallery againCards = (CoverFlowGallery) again.findViewById(R.id.feedCoverFlow);
		againCards.performItemClick(againCards.getSelectedView(), againCards.getSelectedItemPosition(), 0);
		Intent article = flipped(again);
		assertEquals(NewsDetails.class.getName(), article.getComponent().getClassName());
		// The selected card is the first article, 5101.
		assertEquals("5101", ((FeedItem) article.getSerializableExtra("FeedItem")).getArticleId());
	}

	@Test
	public void headerTitleOpensCategoriesAndATileOpensItsFeed() throws Exception {
		NewsFeed feed = start(NewsFeed.class, new Intent());
		loaded(feed);
		feed.findViewById(R.id.headerTitle).performClick();
		Intent categories = flipped(feed);
		CategoriesList list = start(CategoriesList.class, categories);
		GridView tiles = (GridView) list.findViewById(R.id.feedSelector);
		// The sample data has nine category tiles; tile 1 is "Свят", opens category 62, and that
		// feed lists two articles.
		assertEquals(9, tiles.getCount());
		assertEquals("Свят", text(tiles.getChildAt(1), R.id.icon_text));
		tiles.performItemClick(tiles.getChildAt(1), 1, 1);
		Intent world = flipped(list);
		assertEquals(62, world.getIntExtra("categoryId", 0));
		NewsFeed worldFeed = start(NewsFeed.class, world);
		loaded(worldFeed);
		assertEquals("Свят", text(worldFeed, R.id.headerTitle));
		assertEquals(2, ((ListView) worldFeed.findViewById(R.id.feedListView)).getCount());
	}

	@Test
	public void rowOpensArticleThatStepsWrapsAndKeepsItOnRefresh() throws Exception {
		NewsFeed feed = start(NewsFeed.class, new Intent());
		loaded(feed);
		ListView rows = (ListView) feed.findViewById(R.id.feedListView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		NewsDetails article = start(NewsDetails.class, flipped(feed));
		assertEquals("Парламентът прие бюджета за следващата година", text(article, R.id.title));
		// The publication time is shown with hour and minute through getFormattedDate.
		assertEquals(Utils.getFormattedDate(article.getResources(), new Date(1797400800000L), true), text(article, R.id.pubDate));
		assertEquals("Депутатите гласуваха окончателно бюджета след двудневен дебат.", text(article, R.id.excerpt));
		// trim drops any whitespace around the body text before it is compared.
		assertEquals("Бюджетът беше приет на второ четене. Още по темата.", text(article, R.id.body).trim());
		idleUntil(() -> ((ImageView) article.findViewById(R.id.articleImageBig)).getDrawable() != null);

		// Left from the first article wraps to the last one, and right wraps back; idle(800) lets
		// each transition end.
		article.findViewById(R.id.article_cmd_left).performClick();
		idle(800);
		assertEquals("Зимната ваканция започва по-рано", text(article, R.id.title));
		article.findViewById(R.id.article_cmd_right).performClick();
		idle(800);
		assertEquals("Парламентът прие бюджета за следващата година", text(article, R.id.title));
		View scroll = article.findViewById(R.id.articleScrollView);
		long t = android.os.SystemClock.uptimeMillis();
		// A swipe from right to left at y 100: the first point is DOWN, the last is UP, the ones
		// between are MOVE, each 10 ms apart. It steps to the next article.
		float[] xs = {250, 200, 120, 40};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 100, 0));
		}
		idle(800);
		assertEquals("Снегът затвори проходите в Балкана", text(article, R.id.title));

		// A refresh from the article raises the feed to version 2 but keeps the same article
		// shown, with the right button still visible.
		shadowOf(article).clickMenuItem(R.id.menu_refresh);
		loaded(article);
		assertEquals(2, ((NewsApp) app).getFeedVersion(61));
		assertEquals("Снегът затвори проходите в Балкана", text(article, R.id.title));
		assertEquals(View.VISIBLE, article.findViewById(R.id.article_cmd_right).getVisibility());
	}
}
