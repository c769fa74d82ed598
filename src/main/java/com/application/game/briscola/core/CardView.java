/*
 * A card image view that can move itself inside a RelativeLayout or FrameLayout parent and keeps
 * its own record of where it was last placed. moveTo turns a requested left/top into layout
 * margins and saves that pair as the stored location. refreshLocation replaces it with the
 * measured screen position, less the status bar height when the bar is visible. setImageDrawable,
 * setImageBitmap and onLayout all update the last known size, and the attached Card object is kept
 * only for callers to read back.
 */
package com.application.game.briscola.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.application.common.graphics.FlipImageView;
import com.application.game.briscola.R;

import unnamed.Card;
import unnamed.DeviceUtils;
import unnamed.ImageUtils;

public class CardView extends FlipImageView {

	public interface AnimationListener {}

	private static final String TAG = CardView.class.getSimpleName();

	/**
	 * Set from the XML cardTag attribute in the three-argument constructor, with -1 when the
	 * attribute is absent.
	 */
	private int tagValue = -1;

	/**
	 * Last recorded left/top pair; moveTo stores the requested position here, and refreshLocation
	 * stores the corrected screen position.
	 */
	private int[] location = new int[] { 0, 0 };

	private Handler handler = null;

	private Card cardObj = null;

	@SuppressWarnings("unused")
	private CardView.AnimationListener listener = null;

	public interface LocationListener {}

	@SuppressWarnings("unused")
	private CardView.LocationListener callback = null;

	/**
	 * Last known width and height, written by setImageDrawable, setImageBitmap and onLayout; both
	 * are 0 until one of them runs.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	// -------------------------------------------------------------------------

	public CardView(Context context) {
		super(context);

	}

	// -------------------------------------------------------------------------

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// -------------------------------------------------------------------------

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The TypedArray must be recycled once reading is done, which is why the reads sit in a
		// try with the recycle in finally, so it runs even if a read throws.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView);

		try {
			// attributes of the CardView styleable
			this.tagValue = a.getInt(R.styleable.CardView_cardTag, -1);

			Drawable drawable = a.getDrawable(R.styleable.CardView_cardDrawable);
			if (drawable != null) {
				// The drawable's callback is cleared before it is handed to setImageDrawable,
				// which then takes over as the view that shows it.
				drawable.setCallback(null);
				this.setImageDrawable(drawable);
			}

		} finally {
			a.recycle();
		}

		String.format("Constructor #3 - tag=%d", this.tagValue);
	}

	// -------------------------------------------------------------------------

	Rect viewRect = new Rect();

	// -------------------------------------------------------------------------

	@Override
	public void setImageDrawable(final Drawable drawable) {
		super.setImageDrawable(drawable);

		// A null drawable resets the stored size to 0x0, so onLayout treats the next non-empty
		// layout as a size change.
		if (drawable == null) {
			String.format("setImageDrawable: drawable is null");
			this.viewWidth = this.viewHeight = 0;
		} else {
			int imgW = ImageUtils.getBitmapWidth(drawable);
			int imgH = ImageUtils.getBitmapHeight(drawable);

			String.format("setImageDrawable: size: %dx%d, view: %dx%d --- %s", imgW, imgH, this.getWidth(), this.getHeight(), toString());

			// The stored size is the view's current laid-out size, not the image's pixel size read
			// just above; before the first layout both are 0.
			this.viewWidth = this.getWidth();
			this.viewHeight = this.getHeight();
		}
	}

	// -------------------------------------------------------------------------

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);

		// Unlike setImageDrawable, this path records the bitmap's own pixel size and then
		// remeasures and redraws the view.
		this.viewWidth = bitmap.getWidth();
		this.viewHeight = bitmap.getHeight();

		this.measure(this.viewWidth, this.viewHeight);

		this.invalidate();
	}

	// -------------------------------------------------------------------------

	@Override
	public final void setSize(int width, int height) {
		// The existing layout params are read and changed in place, so the view must already have
		// params (for example from being added to a parent) before this is called.
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = width;
		lp.height = height;
		this.setLayoutParams(lp);

		this.requestLayout();

		this.invalidate();
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();

		if (this.listener != null) {
			this.listener = null;
		}
	}

	// -------------------------------------------------------------------------

	public void setCardObj(Card cardObject) {
		this.cardObj = cardObject;
	}

	// -------------------------------------------------------------------------

	public Card getCardObj() {
		return this.cardObj;
	}

	// -------------------------------------------------------------------------

	public final boolean isVisible() {
		return this.getVisibility() == View.VISIBLE;
	}

	// -------------------------------------------------------------------------

	@SuppressWarnings("unused")
	private void setPosition(final int[] pos) {
		this.moveTo(pos[0], pos[1]);
	}

	// -------------------------------------------------------------------------

	@Override
	public final void moveTo(int left, int top) {
		int[] iLocation = { 0, 0 };

		// The parent is matched on its simple class name, so a subclass of RelativeLayout or
		// FrameLayout has a different name and the move is skipped.
		String parentName = this.getParent().getClass().getSimpleName();

		if (!parentName.equals(RelativeLayout.class.getSimpleName()) && !parentName.equals(FrameLayout.class.getSimpleName())) {
			String.format("setPosition: WARN: invalid parent type! A RelativeLayout is required! found: %s", parentName);
		} else {
			Rect parentRect = new Rect();
			((View) this.getParent()).getLocalVisibleRect(parentRect);

			int[] location = { 0, 0 };
			((View) this.getParent()).getLocationOnScreen(location);

			int[] viewLocation = { 0, 0 };
			this.getLocationOnScreen(viewLocation);

			int right = 0, bottom = 0;

			// right and bottom margins are only kept when the view would reach past the screen
			{
				// Example with a 1080-pixel-wide screen and a 100-pixel-wide view: left 200 gives
				// 300, which fits, so the right margin is 0; left 1000 gives 1100, which is past
				// the edge, so the right margin stays 1100.
				right += this.getWidth() + left;
				if (!(right > DeviceUtils.getScreenWidth(this.getContext()))) {
					right = 0;
				}

				bottom += this.getHeight() + top;
				if (!(bottom > DeviceUtils.getScreenHeight(this.getContext()))) {
					bottom = 0;
				}
			}

			String.format("SetPosition:: parent: %s, location: %dx%d, view location: %dx%d", parentRect.toString(), location[0], location[1], viewLocation[0], viewLocation[1]);
			if (left == viewLocation[0] && top == viewLocation[1]) {
				String.format("SetPosition:: WARN!! already is at wanted position %dx%d", left, top);
			}

			String.format("SetPosition:: view size: %dx%d, position wanted: (%dx%d) going to %dx%d", this.getWidth(), this.getHeight(), left, top, left, top);
			// The margins are built on a copy of the current params; that copy is then wrapped in
			// the params type that matches the parent, because each of the two layouts reads its
			// own type.
			ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(this.getLayoutParams());

			mlp.setMargins(left, top, right, bottom);

			ViewGroup.LayoutParams lp = null;
			if (parentName.equals(RelativeLayout.class.getSimpleName())) {
				lp = new RelativeLayout.LayoutParams(mlp);
			} else {
				lp = new FrameLayout.LayoutParams(mlp);
			}

			this.setLayoutParams(lp);

			this.requestLayout();
			this.invalidate();

			// A fresh array is stored here, so the saved location is the requested left/top, not a
			// measured position; it can differ from the screen position until refreshLocation
			// runs.
			iLocation[0] = left;
			iLocation[1] = top;
			this.setLocation(iLocation);
		}
	}

	// -------------------------------------------------------------------------

	public final void refreshLocation() {
		this.setLocation(this.getLocationOnScreenEx());
	}

	// -------------------------------------------------------------------------

	public void setLocation(int[] newLocation) {
		String.format("setLocation: DEBUG: location change: current (internal)=%s, new=%dx%d, screen=%s", getLocationStr(), newLocation[0], newLocation[1], getLocationOnScreenStr());

		// The caller's array is kept by reference and getLocation hands the same array back, so
		// changing either array afterwards changes the stored location.
		this.location = newLocation;
	}

	// -------------------------------------------------------------------------

	public int[] getLocation() {
		return this.location;
	}

	// -------------------------------------------------------------------------

	public String getLocationStr() {
		// A null location is shown as -1 for both coordinates instead of throwing.
		return String.format("{%dx%d}", this.location == null ? -1 : this.location[0], this.location == null ? -1 : this.location[1]);
	}

	// -------------------------------------------------------------------------

	public int[] getLocationOnScreenEx() {
		// Example: a view at screen y 300 with a visible 60-pixel status bar gives y 240, a
		// position measured below the bar.
		int[] loc = { 0, 0 };
		this.getLocationOnScreen(loc);

		try {
			// The context is cast to Activity; when it is not one, the cast throws, the handler
			// below catches it, and the unadjusted screen position is returned.
			if (DeviceUtils.isStatusBarVisible((Activity) this.getContext())) {
				loc[1] -= DeviceUtils.getStatusBarHeight(this.getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loc;
	}

	// -------------------------------------------------------------------------

	public Point getLocationOnScreenPoint() {
		int[] loc = this.getLocationOnScreenEx();
		Point p = new Point(loc[0], loc[1]);

		return p;
	}

	// -------------------------------------------------------------------------

	public String getLocationOnScreenStr() {
		int[] loc = this.getLocationOnScreenEx();

		return String.format("{%dx%d}", loc[0], loc[1]);
	}

	// -------------------------------------------------------------------------

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		@SuppressWarnings("unused")
		Object tag = this.getTag();

		// The rectangle is refreshed only when the layout bounds changed; it is reused on every
		// pass.
		if (changed) {
			this.viewRect.set(left, top, right, bottom);

			if (this.viewRect.width() > 0 && this.viewRect.height() > 0) {
				// Example: a stored size of 0x0 and a new layout of 120x180 records 120x180; an
				// empty rectangle never overwrites the stored size.
				if (this.viewRect.width() != this.viewWidth || this.viewRect.height() != this.viewHeight) {
					String.format("onLayout:: old view size: %dx%d, new view size: %dx%d", this.viewWidth, this.viewHeight, this.viewRect.width(), this.viewRect.height());
					View parent = ((View) CardView.this.getParent());
					String.format("onLayout:: recalculate position. Parent: %dx%d", parent.getWidth(), parent.getHeight());

					this.viewWidth = this.viewRect.width();
					this.viewHeight = this.viewRect.height();
				}
			}
		}
	}

	// -------------------------------------------------------------------------

	@Override
	public String toString() {
		// This builds its text through getLocationOnScreenStr, so it also applies the status-bar
		// correction and reads the status bar when the context is an Activity.
		return String.format("{tag=%s, cardObj=%s, screen_pos=%s, internal_pos=%s, size=%dx%d, visible=%s}", this.getTag(), this.getCardObj(), this.getLocationOnScreenStr(), this.getLocationStr(), this.getWidth(), this.getHeight(), this.isVisible());
	}
}
