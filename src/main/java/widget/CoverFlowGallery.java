/*
 * Gallery that draws each child ImageView turned about the Y axis, pushed back in depth, faded and
 * possibly desaturated according to its horizontal distance from the gallery centre, and that
 * swaps drag scrolling for single-step D-pad moves. Every constructor enables static
 * transformations, so the Gallery asks getChildStaticTransformation for each child on draw; that
 * method derives an angle and hands it to transformImageBitmap, which builds the matrix with the
 * one shared Camera. mCoverFlowCenter is set only in onSizeChanged, so the angles depend on a size
 * pass having run. onTouchEvent turns a horizontal drag longer than scrollDistance into one key
 * event per gesture, while onScroll and onFling pass zero distances to the superclass.
 */
package widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class CoverFlowGallery extends Gallery {
	private Camera mCamera = new Camera();

	private int mMaxRotationAngle = 60;

	private int mMaxZoom = -120;

	private int mCoverFlowCenter;

	/**
	 * Becomes true once the step for the current gesture has been sent, or on finger up, so a
	 * single drag never moves more than one item; ACTION_DOWN clears it.
	 */
	private boolean distanceReached = false;

	private float screenTouchX = 0;

	private Rect tapUpHitRect;

	/**
	 * Stays 0 unless setScrollMaxDistance is called, in which case any horizontal movement at all
	 * triggers a step.
	 */
	private float scrollDistance;

	/**
	 * Built once for all instances; saturation 0 turns colours to gray.
	 */
	private static ColorMatrixColorFilter grayScaleFilter;
	
	static {
		ColorMatrix grayScaleMatrix = new ColorMatrix();
		grayScaleMatrix.setSaturation(0f);
		
		grayScaleFilter = new ColorMatrixColorFilter(grayScaleMatrix);
	}
	
	
	@SuppressLint("NewApi")
	public CoverFlowGallery(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	@SuppressLint("NewApi")
	public CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	@SuppressLint("NewApi")
	public CoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public int getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	public void setScrollMaxDistance(float value) {
		scrollDistance = value;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	/*
	 * Get the center of the Gallery, including the padding which is set to each
	 * of the child views.
	 */
	private int getCenterOfCoverflow() {
		// Example: width 480 with 20 padding on each side gives 440 / 2 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	/*
	 * Get the center of the View represented, as positioned in the Gallery.
	 */
	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.Gallery#getChildStaticTransformation(android.view.View,
	 * android.view.animation.Transformation)
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Every child is cast to ImageView, so the adapter must supply only ImageViews or a
		// ClassCastException follows.
		if (childCenter == mCoverFlowCenter) {
			transformImageBitmap((ImageView) child, t, 0);
		} else {	
			// Example: centre 240, child centre 340, child width 200, maximum 60 gives (240 - 340)
			// / 200 * 60 = -30 degrees; more than one child width away the result is clamped to
			// plus or minus the maximum.
			int rotationAngle = (int) ((float) (mCoverFlowCenter - childCenter) / childWidth * mMaxRotationAngle);

			if( Math.abs(rotationAngle) > mMaxRotationAngle ) {
				if( rotationAngle < 0 )
					rotationAngle = - mMaxRotationAngle;
				else
					rotationAngle = mMaxRotationAngle;
			}
			
			transformImageBitmap((ImageView) child, t, rotationAngle);
			
			ImageView ivChild = (ImageView)child;
			// With the default maximum of 60, only children turned by more than 30 degrees are
			// drawn in grayscale.
			if( Math.abs(rotationAngle) > mMaxRotationAngle/2 ) {
				ivChild.setColorFilter(grayScaleFilter);
			} else {
				ivChild.setColorFilter(null);
			}
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Gallery#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is stored before the superclass handles the new size.
		mCoverFlowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				screenTouchX = event.getX();
				distanceReached = false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!distanceReached
						&& Math.abs(screenTouchX - event.getX()) > scrollDistance) {
					// A finger moving left from its start (start x greater than current x) sends
					// DPAD_RIGHT, moving the selection one item forward; the event still reaches
					// the superclass afterwards.
					dispatchKeyEvent(new KeyEvent(
							KeyEvent.ACTION_DOWN,
							screenTouchX > event.getX() ? KeyEvent.KEYCODE_DPAD_RIGHT
									: KeyEvent.KEYCODE_DPAD_LEFT));
					distanceReached = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				distanceReached = true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A tap on the selected view's hit rectangle fires the item click; the method returns true
	 * whenever a selection exists, even if the tap missed it, and the rectangle is reused across
	 * taps.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		boolean hit = false;
		final int selPos = getSelectedItemPosition();

		if (isEnabled()) {

			if (tapUpHitRect == null)
				tapUpHitRect = new Rect();

			// only interested in the selected item (currently visible in the
			// center)
			if (getSelectedItemPosition() >= 0) {
				getSelectedView().getHitRect(tapUpHitRect);

				// check if the center item is clicked
				if (tapUpHitRect.contains((int) e.getX(), (int) e.getY()))
					performItemClick(getSelectedView(), selPos, getAdapter()
							.getItemId(selPos));
				hit = true;
			}
		}

		return hit;
	}

	/**
	 * Passes the first event twice with zero distance, so a drag never moves the strip; movement
	 * comes only from the key events sent in onTouchEvent.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// disable scrolling
		return super.onScroll(e1, e1, 0, 0);
	}

	/**
	 * Flings are likewise reduced to zero velocity.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// disable fling
		return super.onFling(e1, e1, 0, 0);
	}

	/**
	 * Transform the Image Bitmap by the Angle passed
	 * 
	 * @param child
	 *            ImageView the ImageView whose bitmap we want to rotate
	 * @param t
	 *            transformation
	 * @param rotationAngle
	 *            the Angle by which to rotate the Bitmap
	 */
	private void transformImageBitmap(ImageView child, Transformation t,
			int rotationAngle) {
		// Saving and restoring the shared Camera keeps each child's translation and rotation from
		// adding up across calls.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		// Example with maximum zoom -120 and maximum angle 60: at 0 degrees the depth is 120 - 120
		// = 0, at 30 degrees 120 - 120 + 45 = 45, and at 60 degrees only 120, so more-turned views
		// sit farther back.
		mCamera.translate(0.0f, 0.0f, Math.abs(mMaxZoom));

		// As the angle of the view gets less, zoom in
		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}

		mCamera.rotateY(rotationAngle);

		mCamera.getMatrix(imageMatrix);
		// Pre- and post-translating by half the size makes the rotation pivot on the view's
		// centre; the sizes come from the layout params, so these must be real pixel sizes rather
		// than MATCH_PARENT or WRAP_CONTENT.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));

		mCamera.restore();
		
		// Alpha drops linearly from 255 at 0 degrees to 53 at the maximum angle (255 - 202); a
		// maximum angle of 0 would divide by zero here.
		child.setAlpha(255 - (rotation * 202 / mMaxRotationAngle));
	}
}
