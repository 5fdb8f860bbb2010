/*
 * Image view that plays a one-time 3D turn-in when its window gains focus while it is the item
 * selected in the host activity's cover-flow gallery. A static flag shared by every instance lets
 * other code suppress the next such animation; the selected view then clears that flag instead of
 * animating.
 */
package transitions;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import vesti.bg.BaseActivity;
import vesti.bg.R;

import widget.CoverFlowGallery;

public class AnimatedImageView extends ImageView {

	public static boolean globalStopFlag = false;
	public boolean stopAnimationFlag = false;
	/**
	 * Must be the Activity that holds the feedCoverFlow gallery, since onWindowFocusChanged casts
	 * it to one.
	 */
	private Context context;
	
	public AnimatedImageView(Context context) {
		super(context);
		this.context = context;
	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (hasWindowFocus && !stopAnimationFlag) {
			if (this == ((CoverFlowGallery) ((Activity) context).findViewById(R.id.feedCoverFlow)).getSelectedView() && !globalStopFlag) {
				// Turns from 90 degrees edge-on to flat around the view's centre, with a depth of
				// 310.
				Rotate3dAnimation rotation = 
                    new Rotate3dAnimation(90, 0, 
                    		this.getWidth()/ 2.0f, this.getHeight()/ 2.0f, 310.0f, false);
		        rotation.setDuration(BaseActivity.ROTATE_DURATION);
			    this.startAnimation(rotation);
			    stopAnimationFlag = true;
			}
			else if (this == ((CoverFlowGallery) ((Activity) context).findViewById(R.id.feedCoverFlow)).getSelectedView()) {
				globalStopFlag = false;
			}
		} else {
			// Losing focus also disables the animation for this view from then on.
			stopAnimationFlag = true;
		}
	}
	
}
