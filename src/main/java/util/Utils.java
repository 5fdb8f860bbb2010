package util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vesti.bg.R;

/**
 * Static helpers shared by the screens, the providers and the caches.
 */
public class Utils {

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The same URL always gives the same name, and different URLs different names.
	 */
	public static String getFileNamefromURL(String prefix, URL url) {
		return prefix + md5(url.toString());
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * A failed request (404 and the like) throws instead of giving an error page.
	 */
	public static InputStream getURLInputStream(URL url) throws IOException {
		return url.openConnection().getInputStream();
	}

	public static int getPixelForDp(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Keeps the text and its links, drawn without underline.
	 */
	public static Spannable stripUnderlines(Spanned text) {
		Spannable s = new SpannableString(text);
		for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
		}
		return s;
	}

	private static class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * "Day, d Month yyyy", followed by " HH:mm" when withTime is set.
	 */
	public static String getFormattedDate(Resources res, Date date, boolean withTime) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String text = res.getStringArray(R.array.calendarDays)[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY] + ", "
				+ c.get(Calendar.DAY_OF_MONTH) + " "
				+ res.getStringArray(R.array.calendarMonths)[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
		if (withTime) {
			text += String.format(Locale.US, " %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
		return text;
	}

	/**
	 * The icon id is the index into R.array.weather_icons.
	 */
	public static BitmapDrawable getWeatherIcon(Resources res, String iconId) {
		TypedArray icons = res.obtainTypedArray(R.array.weather_icons);
		int resId = icons.getResourceId(Integer.parseInt(iconId.trim()), 0);
		icons.recycle();
		return (BitmapDrawable) res.getDrawable(resId);
	}
}
