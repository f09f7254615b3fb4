/*
 * Starts in FIT_CENTER and moves to a MATRIX scale type at the first pinch, copying the fitted
 * image matrix into mMatrix. Pinch events from the ScaleGestureDetector call zoomBy, which scales
 * mMatrix around the focus point. One-finger moves call panBy, which translates the matrix and
 * then pulls the image back over the view. mZoom tracks the scale relative to the fitted image,
 * and resetZoom returns both it and the scale type to the fitted state.
 */
package pt.ixvilix.amate.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted to the view. Pinching zooms in and out, up to four times
 * the fitted size, and dragging pans while zoomed in.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/** 1 is the fitted image. */
	private float mZoom = 1f;
	private float mLastX, mLastY;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * @return true while the image is zoomed in
	 */
	public boolean isZooming() {
		return mZoom > 1f;
	}

	/**
	 * Puts the image back to fit the view.
	 */
	public void resetZoom() {
		mZoom = 1f;
		setScaleType(ScaleType.FIT_CENTER);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamped to [1, 4]: mZoom 3.5 with factor 1.5 gives 5.25, which becomes 4. Pinching back
		// below 1 resets to the fitted image.
		float zoom = Math.max(1f, Math.min(mZoom * factor, MAX_ZOOM));
		if (zoom == 1f || getDrawable() == null) {
			resetZoom();
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// Zooming starts from the fitted image.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Scaling by the ratio keeps the total scale at zoom times the fitted one; going from 2 to
		// 3 scales by 1.5, and the focus point stays under the fingers.
		mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
		mZoom = zoom;
		// A zero pan applies only the edge correction after the scale.
		panBy(0, 0);
	}

	private void panBy(float dx, float dy) {
		Drawable d = getDrawable();
		mMatrix.postTranslate(dx, dy);
		// The image stays over the view: centred along a side where it is smaller than the view,
		// edge to edge where it is larger.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int pointer = 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Panning needs exactly one finger and no pinch in progress, so a pinch never pans as
			// well.
			if (isZooming() && !mScaleDetector.isInProgress() && event.getPointerCount() == 1)
				panBy(event.getX() - mLastX, event.getY() - mLastY);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Panning goes on from the finger that stays down.
			pointer = event.getActionIndex() == 0 ? 1 : 0;
			break;
		}
		// Updated on every event, including down, so the first move pans from where the finger
		// landed.
		mLastX = event.getX(pointer);
		mLastY = event.getY(pointer);
		return true;
	}
}
