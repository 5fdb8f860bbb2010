package transitions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import vesti.bg.BaseActivity;

public class AnimatedRelativeLayout extends RelativeLayout {

	public boolean stopAnimationFlag = false;
	
	public AnimatedRelativeLayout(Context context) {
		super(context);
	}

	public AnimatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		// Rotates in once per instance, on the first focus gain.
		if (hasWindowFocus && !stopAnimationFlag) {
			// Sets fromDegrees direction depending on last direction
			int fromDegrees = (BaseActivity.currentDirection == BaseActivity.LEFT_DIRECTION) ? -90 : 90;
			Rotate3dAnimation rotation = 
                new Rotate3dAnimation(fromDegrees, 0, this.getWidth()/ 2.0f, this.getHeight()/ 2.0f, 310.0f, false);
	        rotation.setDuration(BaseActivity.ROTATE_DURATION);
		    this.startAnimation(rotation);
		    stopAnimationFlag = true;
		    // Resets the direction so the next layout turns from 90 unless currentDirection is set
		    // to LEFT_DIRECTION again.
		    BaseActivity.currentDirection = BaseActivity.RIGHT_DIRECTION;
		}
	}
	
}
