/*
 * Paints article preview cards into bitmaps. createFeedThumbnail draws the card's background,
 * border, title and excerpt, and drawFeedImage later paints the article image into the same bitmap
 * held by an ImageView. Both place content using feedImgScaleRatio and feedImgScaleSpacingRatio:
 * the image band reaches height / (2.15 - 0.3), that is height / 1.85, and the text starts there.
 */
package feed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.ImageView;

import util.Utils;

import vesti.bg.R;

public abstract class FeedExcerptFactory {
	
	public static final String AD_FEED_TAG = "ad";
	
	public static float feedImgScaleRatio = 2.15f;
	public static float feedImgScaleSpacingRatio = 0.3f;

	private static final float TITLE_TEXTSIZE = 14;
	private static final float PUBDATE_TEXTSIZE = 10;
	private static final float DESCRIPTION_TEXTSIZE = 12;
	
	/**
	 * Paints onto the bitmap the ImageView already shows, so its drawable must be a BitmapDrawable
	 * with a mutable bitmap. Ads take 7/8 of the width, keep the image's aspect and are centred
	 * vertically; others take height / 2.15, keep the aspect and are centred in the top band.
	 * Example: a 300x400 card and a 640x480 image give h = 186, w = 248, x = 26, y = (216 - 186)
	 * >> 1 = 15.
	 */
	public static final void drawFeedImage(ImageView iv, Bitmap feedBmp) {
		Bitmap destBmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w, h, x, y = 0;
        if (AD_FEED_TAG.equals(iv.getTag())) {
        	w = destBmp.getWidth() - (destBmp.getWidth() >> 3);
        	h = w * feedBmp.getHeight() / feedBmp.getWidth();
        	y = (destBmp.getHeight() - h) >> 1;
        }
        else {
			h = (int)(destBmp.getHeight() / feedImgScaleRatio);
			w = h * feedBmp.getWidth() / feedBmp.getHeight();
        }
		x = (destBmp.getWidth() - w) >> 1;
		if (y == 0) {
			y = ((int)(destBmp.getHeight() / (feedImgScaleRatio - feedImgScaleSpacingRatio)) - h) >> 1;
		}
		Canvas c = new Canvas(destBmp);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		c.drawBitmap(feedBmp, null, new Rect(x, y, x + w, y + h), p); 
    }
	
	/**
	 * Wraps text to width, draws it at the canvas origin and returns the height used. A positive
	 * height replaces maxLines with the number of lines reaching that height. When the text has
	 * more lines than that, drawing is clipped after the last kept line, "..." is drawn after its
	 * end and the previous clip is restored. Zero for both height and maxLines draws every line.
	 */
	private static final float renderText(Canvas canvas, String text, int width, int height, int maxLines, TextPaint tpaint) {
        StaticLayout txt = new StaticLayout(text, tpaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        float h = txt.getHeight();
        Rect clipTemp = canvas.getClipBounds();
        if (height > 0) {
	        maxLines = txt.getLineForVertical(height) + 1;
        }
        boolean clipped = maxLines > 0 && maxLines < txt.getLineCount();
        if (clipped) {
        	canvas.clipRect(clipTemp.left, 0, clipTemp.right, txt.getLineBottom(maxLines - 1), Region.Op.REPLACE);
	        h = txt.getLineBottom(maxLines - 1);
        }
        txt.draw(canvas);
        if (clipped) {
        	canvas.drawText("...", txt.getLineWidth(maxLines - 1), txt.getLineBaseline(maxLines - 1), tpaint);
        }
        canvas.clipRect(clipTemp, Region.Op.REPLACE);
        return h;
	}
	
	/**
	 * The card is 4/3 as tall as it is wide, and text is indented by a twelfth of the width on
	 * each side. Example: width 300 gives a 300x400 bitmap, a text width of 250 and an indent of
	 * 25.
	 */
	public static final Bitmap createFeedThumbnail(FeedItem item, int width, Resources res) {
		Bitmap bmp = Bitmap.createBitmap(width, (width * 4) / 3, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		float scale = res.getDisplayMetrics().density;
		int textBorderWidth = bmp.getWidth() / 6;
		int maxTextWidth = bmp.getWidth() - textBorderWidth;
        
        //draw white article background
		Paint paint = new Paint();
		paint.setColor(res.getColor(R.color.article_background));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(2, 2, bmp.getWidth() - 4, bmp.getHeight() - 4), 8, 8, paint);
		
		//draw rounded rect border around white background
		paint.reset();
		paint.setColor(res.getColor(R.color.article_border));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 * scale);
		canvas.drawRoundRect(new RectF(2, 2, bmp.getWidth() - 4, bmp.getHeight() - 4), 8, 8, paint);
		
		TextPaint tpaint = new TextPaint();
        tpaint.setColor(res.getColor(R.color.article_pubdate));
        tpaint.setTextSize(PUBDATE_TEXTSIZE * scale);
        tpaint.setAntiAlias(true);
        
        float h = 0, y = bmp.getHeight() / (feedImgScaleRatio - feedImgScaleSpacingRatio);
        canvas.translate(textBorderWidth / 2, y);
        
        tpaint.setTypeface(Typeface.DEFAULT_BOLD);
        tpaint.setTextSize(TITLE_TEXTSIZE * scale);
        tpaint.setColor(res.getColor(R.color.article_title));
        y += h;
        canvas.translate(0, h);
        h = renderText(canvas, item.getTitle(), maxTextWidth, 0, 0, tpaint);
        
        tpaint.setTypeface(Typeface.DEFAULT_BOLD);
        tpaint.setColor(res.getColor(R.color.article_description));
        tpaint.setTextSize(DESCRIPTION_TEXTSIZE * scale);
        // y tracks the total drop so that the excerpt limit leaves the bottom eighth empty.
        // Example: a 400 px card starts at 216.2; a 40 px title gives y = 256.2 and a limit of
        // (int)(400 - 256.2 - 50) = 93.
        y += h;
        canvas.translate(0, h);
        renderText(canvas,
        		Utils.stripUnderlines(Html.fromHtml(item.getExcerpt())).toString(),
        		maxTextWidth, (int)(bmp.getHeight() - y - bmp.getHeight() / 8), 0, tpaint);
		return bmp;
	}
}
