/*
 * Tests the feed layer's parsing and collection rules directly, with no activity involved. XML
 * strings go in through a pull parser, and results are read back from Feed, EditableFeed and
 * ArchivedFeedDBManager. The @Before step gives DataProvider a disk cache folder before any
 * provider is built. The archive test clears the manager's static instance by reflection, so a
 * second getInstance reopens the stored rows as a new start would.
 */
package feed;

import android.content.res.Resources;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import util.DataProvider;
import util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	private Resources res;

	@Before
	public void cache() {
		res = RuntimeEnvironment.getApplication().getResources();
		DataProvider.setDiskCacheDir(RuntimeEnvironment.getApplication().getCacheDir());
	}

	static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	private static String article(String id, boolean card) {
		return "<article><articleId>" + id + "</articleId><title>T" + id + "</title><created>100</created><excerpt>E</excerpt>"
				+ (card ? "<image_card>http://x/" + id + "c.png</image_card>" : "") + "<image_body>http://x/" + id + "b.png</image_body></article>";
	}

	private static FeedItem item(String id, long created) {
		FeedItem item = new FeedItem();
		item.setArticleId(id);
		item.setCreated(new Date(created));
		return item;
	}

	@Test
	public void newsFeedStopsAtItsLimitOrTheSectionEndAndTakesTheCardFromTheBody() throws Exception {
		// Section A holds three articles and B holds one, so the section end and the item limit
		// can each be the stopping point.
		String doc = "<section name=\"A\">" + article("1", true) + article("2", false) + article("3", true) + "</section>"
				+ "<section name=\"B\">" + article("4", true) + "</section>";
		// The second argument comes back as getCategoryId and the third caps the count: with 20
		// parsing stops at A's end (3 items, title A), and with 2 it stops after two.
		Feed feed = new NewsFeedProvider(res, 5, 20).parseXML(parser(doc));
		assertEquals(3, feed.getCount());
		assertEquals("A", feed.getFeedTitle());
		assertEquals(5, feed.getCategoryId());
		assertEquals(new URL("http://x/1c.png"), feed.getItem(0).getThumbnailUrl());
		// Article 2 has no image_card, so its thumbnail is taken from image_body.
		assertEquals(new URL("http://x/2b.png"), feed.getItem(1).getThumbnailUrl());
		assertEquals(2, new NewsFeedProvider(res, 5, 2).parseXML(parser(doc)).getCount());
	}

	@Test
	public void favouredCurrenciesComeFirstInFeedOrder() throws Exception {
		StringBuilder doc = new StringBuilder("<rates>");
		for (String id : new String[] { "GBP", "AUD", "USD", "CHF", "EUR" }) {
			doc.append("<item><currency>").append(id).append("</currency><unit>1</unit><cdata>2</cdata></item>");
		}
		List<String> ids = new ArrayList<String>();
		for (ExchangeRate rate : new ExchangeRatesProvider(res).parseXML(parser(doc + "</rates>"))) {
			ids.add(rate.getCurrencyId());
		}
		// Favoured ids come first and keep their feed order among themselves, with the rest
		// following in feed order: GBP, AUD, USD, CHF, EUR gives GBP, USD, EUR, AUD, CHF.
		assertEquals(Arrays.asList("GBP", "USD", "EUR", "AUD", "CHF"), ids);
	}

	@Test
	public void feedFindsItemsByArticleIdAndEditableFeedKeepsOnePerId() {
		Feed feed = new Feed();
		for (String id : new String[] { "a", "b", "c" }) {
			feed.addItem(item(id, 0));
		}
		assertSame(feed.getItem(1), feed.getItemByArticleId("b"));
		// foundPos holds the index of the last lookup: 1 for "b", and the item count, 3, when
		// nothing matched.
		assertEquals(1, feed.foundPos);
		assertNull(feed.getItemByArticleId("x"));
		assertEquals(3, feed.foundPos);

		EditableFeed archive = new EditableFeed();
		FeedItem first = archive.addItem(item("a", 0));
		// Items with the same article id count as one whatever their created date, so the second
		// "a" is not added and hasFeedItem matches a new "a"; the item returned by addItem is the
		// one removeItem takes.
		archive.addItem(item("a", 1));
		assertEquals(1, archive.getCount());
		assertTrue(archive.hasFeedItem(item("a", 2)));
		archive.removeItem(first);
		assertEquals(0, archive.getCount());
		assertFalse(archive.hasFeedItem(first));
	}

	@Test
	public void itemsSortNewestFirst() {
		List<FeedItem> items = new ArrayList<FeedItem>(Arrays.asList(item("old", 1000), item("new", 3000), item("mid", 2000)));
		// created 3000, 2000 and 1000 sort as new, mid, old, so the natural order is newest first.
		Collections.sort(items);
		assertEquals("new", items.get(0).getArticleId());
		assertEquals("old", items.get(2).getArticleId());
	}

	@Test
	public void archiveReadsSavedRowsBackAfterANewStart() throws Exception {
		Field instance = ArchivedFeedDBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the instance before the write and again after it means the read below comes
		// from storage and not from the manager that wrote the row.
		instance.set(null, null);
		FeedItem saved = item("77", 1234567000L);
		saved.setTitle("Заглавие");
		saved.setExcerpt("Откъс");
		saved.setBody("Текст");
		saved.setLinkUrl("http://x/77");
		saved.setThumbnailUrl("http://x/77c.png");
		assertTrue(ArchivedFeedDBManager.getInstance(RuntimeEnvironment.getApplication()).addFeedItem(saved));
		instance.set(null, null);

		// Rows come back as LocalFeedItem, and the thumbnail URL comes back as the local file name
		// that getFileNamefromURL builds with prefix image_.
		LocalFeedItem read = (LocalFeedItem) ArchivedFeedDBManager.getInstance(RuntimeEnvironment.getApplication()).getFeed().getItemByArticleId("77");
		assertEquals("Заглавие", read.getTitle());
		assertEquals("Текст", read.getBody());
		assertEquals(new Date(1234567000L), read.getCreated());
		assertEquals(new URL("http://x/77"), read.getLinkUrl());
		// No body image was set, so none is read back.
		assertNull(read.getBodyImageUrl());
		assertEquals(Utils.getFileNamefromURL("image_", new URL("http://x/77c.png")), read.getThumbnailFile());
	}
}
