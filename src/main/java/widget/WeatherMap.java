/*
 * Draws a map bitmap centered horizontally and overlays weather icons and temperatures at fixed
 * positions given in map coordinates. Tapping a position shows a dialog with that location's name
 * and forecast description. setMapPositions must come before setCurrentForecasts, which walks the
 * positions, looks each locId up in the SparseArray and stores the resolved icon on the
 * MapPosition. onDraw and onTouch then read those stored icons, shifting map coordinates by
 * centerX to get screen coordinates.
 */
package widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import util.AlertBox;
import util.Utils;

import vesti.bg.R;

import weather.Locations;
import weather.ShorttermForecast;

public class WeatherMap extends View implements View.OnTouchListener , DialogInterface.OnClickListener{
    private Paint paint ;
    private TextPaint textPaint;
    private SparseArray<ShorttermForecast> forecasts;
    private Bitmap map;
    private ArrayList<MapPosition> mapPositions;
    private int centerX = 0;

    public WeatherMap(Context context) {
        super(context);
        initView();
    }

    public WeatherMap(Context context,AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    private void initView(){
        setOnTouchListener(this);
        map = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.weathermap)).getBitmap();
        paint = new Paint(); 
        textPaint = new TextPaint();
        textPaint.setColor(0xFF000000);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Utils.getPixelForDp(12,getContext()));
        textPaint.setTextAlign(Paint.Align.CENTER); 
        // The white shadow gives the black text a halo so it stays readable over the map.
        textPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same centering as the forecast card: the leftover width split evenly, e.g. (480 - 400) /
        // 2 = 40.
        centerX = (MeasureSpec.getSize(widthMeasureSpec) - map.getWidth())/2;
        setMeasuredDimension(Math.max(MeasureSpec.getSize(widthMeasureSpec), map.getWidth()), map.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    public void setMapPositions(ArrayList<MapPosition> mapPositions){
        this.mapPositions = mapPositions;
    }

    public void setCurrentForecasts(SparseArray<ShorttermForecast> forecasts){
        this.forecasts = forecasts; 
        // Positions with no entry in the array are left as they are.
        for(int i=0;i<mapPositions.size();i++){
            MapPosition pos = mapPositions.get(i);
            ShorttermForecast forecast = forecasts.get(pos.locId);
            if(forecast!=null) {
                pos.icon = Utils.getWeatherIcon(getContext().getResources(), forecast.getIconId()).getBitmap();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop();
        canvas.drawBitmap(map,centerX,y,paint);


        Paint iconpaint = new Paint();
        iconpaint.setFilterBitmap(true);


        if(forecasts!=null){
            
            for(int i=0;i<mapPositions.size();i++){
                MapPosition pos = mapPositions.get(i);
                ShorttermForecast forecast = forecasts.get(pos.locId);
                if(pos.icon!=null) {
                    // The bitmap's size is passed through Utils.getPixelForDp, so the drawn size
                    // follows the screen density rather than the raw bitmap size.
                    int width = Utils.getPixelForDp(pos.icon.getWidth(),getContext());
                    int height = Utils.getPixelForDp(pos.icon.getHeight(),getContext());
                    int xpos = (int) (centerX+pos.centerX - width/2);
                    // The icon is centered on the position and shifted 5 px down; only x gets the
                    // centerX offset, since the map is centered only horizontally.
                    int ypos = (int) (pos.centerY - height/2 +5f);
                    canvas.drawBitmap(pos.icon,null,new Rect(xpos, ypos , xpos + width,ypos + height),iconpaint);
                }
                if(forecast!=null)
                    canvas.drawText(forecast.getTemp()!=Integer.MIN_VALUE? forecast.getTemp()+"\u00b0C":"-",centerX + pos.centerX,pos.centerY + pos.icon.getHeight()/6 -textPaint.ascent(),textPaint);
            }
        }
    }



    private void displayWeatherDesc(int locId){

        final String title = Locations.getInstance(null).getLocation(locId).getName();
        final String message = forecasts.get(locId).getDescription();
        // Passing this as the button listener makes the button dismiss the dialog through onClick.
        AlertBox.showAlertDialog(getContext(),title,message,getContext().getResources().getString(R.string.infodialog_button),this,null,null,null);
    }

    public boolean onTouch(View v, MotionEvent event) {
        if(v==this && event.getAction()==MotionEvent.ACTION_DOWN && mapPositions!=null) {
            for(int i=0;i<mapPositions.size();i++){
                // The touch x is converted to map coordinates before the hit test; the first
                // matching position wins.
                if(mapPositions.get(i).intersects(event.getX()-centerX,event.getY())) {
                    // A failure while building the dialog is logged, and the touch still counts as
                    // handled.
                    try{
                        displayWeatherDesc(mapPositions.get(i).locId);
                    } catch (Exception e){
                        Log.e(getClass().getSimpleName(),"Error displaying city info",e);
                    }
                    return true;
                }
            }

        }
        return false;
    }


    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * One location on the map: its center in map coordinates, its location id, and the icon that
     * setCurrentForecasts caches for drawing and hit testing.
     */
    public static class MapPosition{
        private float centerX;
        private float centerY;
        private int locId;
        private Bitmap icon;

        public MapPosition(float centerX,float centerY,int locId){
            this.centerX = centerX;
            this.centerY = centerY;
            this.locId = locId;
        }

        /**
         * Hits a square around the center with half-side equal to half the icon width. E.g. center
         * (100, 50) with a 40 px icon accepts x in (80, 120) and y in (30, 70), bounds excluded;
         * without an icon it never hits.
         */
        public boolean intersects(float clickX,float clickY){

            boolean intersects = false;
            if(icon!=null){
                int rectSize = icon.getWidth()/2;
                if((centerX-rectSize < clickX && clickX  < centerX+rectSize ) &&
                        (centerY-rectSize < clickY && clickY < centerY+rectSize )) {
                    intersects = true;
                }
            }            
            return intersects;

        }
    }

}
