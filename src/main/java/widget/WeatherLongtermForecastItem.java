/*
 * Draws one day of a long-term forecast as a card: a shared background bitmap, a weather icon, a
 * short day label, and the max and min temperatures, centered horizontally in the measured width.
 * Instances built from code with only a Context act as cards. They look up description views in
 * the hosting Activity and fill them in when the card is pressed. Instances inflated with
 * attributes draw only right-aligned "max." and "min." labels at the temperature rows' heights,
 * serving as a legend column. onMeasure computes the horizontal offset that onDraw and onTouch
 * both rely on.
 */
package widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import util.Utils;

import vesti.bg.R;

import weather.LongtermForecast;

public class WeatherLongtermForecastItem extends View implements View.OnTouchListener, DialogInterface.OnClickListener{
	private LongtermForecast forecast;
	private Paint paint ;
	private TextPaint textPaint ;
	private Bitmap icon;
	/**
	 * Static, so the background is decoded once and shared by all instances; its size drives both
	 * measuring and drawing.
	 */
	private static Bitmap forecastBackground;
	private int centeredX=0;
	private boolean showMinMaxOnly = false;
	private TextView forecastDescView;
	private View weatherDescView;


	public WeatherLongtermForecastItem(Context context) {
		super(context);
		// The context must be an Activity, because these views belong to the Activity's layout
		// rather than to this view; onTouch writes into them.
		forecastDescView = (TextView) ((Activity)context).findViewById(R.id.description);
		weatherDescView = ((Activity)context).findViewById(R.id.weatherDescWrapper);
		initView();
	}

	public WeatherLongtermForecastItem(Context context,AttributeSet attrs) {
		super(context,attrs);
		// XML-inflated instances become the label column: no touch listener, and text that is
		// right-aligned and white.
		showMinMaxOnly = true;
		initView();
	}

	private void initView(){		
		if(forecastBackground==null)
			forecastBackground = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.wforecast_back)).getBitmap();
		if(!showMinMaxOnly)
			setOnTouchListener(this);
		paint = new Paint();
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(Utils.getPixelForDp(12,getContext()));
		if(!showMinMaxOnly) {
			textPaint.setTextAlign(Paint.Align.CENTER);
		} else {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textPaint.setColor(getContext().getResources().getColor(android.R.color.white));
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		// Left offset that centers the background, e.g. 480 px available and a 100 px background
		// give (480 - 100) / 2 = 190.
		centeredX = (MeasureSpec.getSize(widthMeasureSpec) - forecastBackground.getWidth())/2;
		int w = getPaddingLeft() + getPaddingRight() + forecastBackground.getWidth();
		int h = getPaddingTop() + getPaddingBottom() + forecastBackground.getHeight();
		// The width is at least the available size so the card can be centered inside it; the
		// height is fixed to the background plus padding.
		setMeasuredDimension(Math.max(w,MeasureSpec.getSize(widthMeasureSpec)),h);		
	}

	public void setLongtermForecast(LongtermForecast forecast){
		this.forecast = forecast;
		if(forecast.getIconId()!=null)
			icon = Utils.getWeatherIcon(getResources(),forecast.getIconId()).getBitmap();
		invalidate();
	}

	public LongtermForecast getLongtermForecast(){
		return forecast;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The vertical gap between rows is one twentieth of the view height.
		int yspacing = getHeight()/20;
		int x = getPaddingLeft()+centeredX;
		int y = getPaddingTop();
		// The icon is 7/8 of the background width, e.g. a 96 px background gives 96 - 12 = 84 px,
		// inset by (96 - 84) / 2 = 6 px.
		int iconScaledSize = forecastBackground.getWidth() - (forecastBackground.getWidth()>>3);
		int iconX = (forecastBackground.getWidth()-iconScaledSize)/2;
		int textPositionX = forecastBackground.getWidth()/2;

		if(!showMinMaxOnly){
			canvas.drawBitmap(forecastBackground, x, y, paint);
			y+=yspacing;
			if(forecast!=null){
				if(icon!=null) 
					canvas.drawBitmap(icon,null,new Rect(x+iconX,y,x+iconX+iconScaledSize,y+iconScaledSize),paint);
				y += iconScaledSize;
				textPaint.setColor(getContext().getResources().getColor(R.color.weatherforecast_text));
				String tmpDayLabel = forecast.getDate().toUpperCase();

				tmpDayLabel = getShortDayNameByFull(tmpDayLabel);


				// Subtracting the negative ascent moves the baseline down so the top of the text
				// sits at y.
				canvas.drawText(tmpDayLabel, x+textPositionX, y-textPaint.ascent(), textPaint);
				y += textPaint.getTextSize()+yspacing;
				textPaint.setColor(getContext().getResources().getColor(R.color.weatherforecast_max));
				// Integer.MAX_VALUE marks a missing maximum and is drawn as "-"; the minimum uses
				// Integer.MIN_VALUE the same way.
				canvas.drawText(forecast.getMaxTemp()!=Integer.MAX_VALUE? forecast.getMaxTemp()+"\u00baC":"-",x+textPositionX,y-textPaint.ascent(),textPaint);
				y += textPaint.getTextSize()+yspacing;
				textPaint.setColor(getContext().getResources().getColor(R.color.weatherforecast_min));
				canvas.drawText(forecast.getMinTemp()!=Integer.MIN_VALUE? forecast.getMinTemp()+"\u00baC":"-",x+textPositionX,y-textPaint.ascent(),textPaint);
			}

		} else {
			// Advances by the same amount a card uses for its leading gap, icon and day label, so
			// these labels line up with a card's max and min rows at equal height.
			y += iconScaledSize + yspacing*2 + textPaint.getTextSize();
			canvas.drawText("max.",x+forecastBackground.getWidth()-1,y-textPaint.ascent(),textPaint);
			y += textPaint.getTextSize()+yspacing;
			canvas.drawText("min.",x+forecastBackground.getWidth()-1,y-textPaint.ascent(),textPaint);
		}
	}





	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		if(v==this && forecast!=null && event.getAction() == MotionEvent.ACTION_DOWN &&
				event.getX()>centeredX && event.getX()<(centeredX + forecastBackground.getWidth())) {
			String tmpWeatherText = forecast.getDate() + " - "+forecast.getDescription();
			char[] stringArray = tmpWeatherText.toCharArray();
			// The text always contains " - ", so index 0 exists even when the date is empty.
			stringArray[0] = Character.toUpperCase(stringArray[0]);
			tmpWeatherText = new String(stringArray);
			forecastDescView.setText(tmpWeatherText);
			weatherDescView.setVisibility(View.VISIBLE);
			handled=true;
		}
		return handled;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}


	/**
	 * Maps uppercase full weekday names to short forms ending in a dot. Any other label falls back
	 * to the first three characters of the forecast date in uppercase, which needs a forecast set
	 * and a date of at least three characters.
	 */
	public String getShortDayNameByFull(String tmpDayLabel){
		if(tmpDayLabel.equals("ПОНЕДЕЛНИК")){
			tmpDayLabel = "Пн.";
		} else if(tmpDayLabel.equals("ВТОРНИК")){
			tmpDayLabel = "Вт.";	
		} else if(tmpDayLabel.equals("СРЯДА")){
			tmpDayLabel = "Ср.";
		} else if(tmpDayLabel.equals("ЧЕТВЪРТЪК")){
			tmpDayLabel = "Чт.";
		} else if(tmpDayLabel.equals("ПЕТЪК")){
			tmpDayLabel = "Пт.";	
		} else if(tmpDayLabel.equals("СЪБОТА")){
			tmpDayLabel = "Сб.";
		} else if(tmpDayLabel.equals("НЕДЕЛЯ")){
			tmpDayLabel = "Нд.";
		} else {
			tmpDayLabel = forecast.getDate().substring(0,3).toUpperCase();	
		}	
		return tmpDayLabel;
	}
}
