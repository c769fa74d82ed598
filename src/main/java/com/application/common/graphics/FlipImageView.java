/*
 * Sizes and places the image view by editing its own layout params and setting them back, which
 * requests a new layout.
 */
package com.application.common.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base image view of CardView: sizes and places itself through its layout params.
 */
public class FlipImageView extends ImageView {

	public FlipImageView(Context context) {
		super(context);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSize(int width, int height) {
		// Layout params must already exist, as after the view is added to a parent. A view with
		// none throws here.
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = width;
		lp.height = height;
		this.setLayoutParams(lp);
	}

	public void moveTo(int left, int top) {
		// When the parent's params carry no margins, moveTo does nothing.
		if (this.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
			mlp.leftMargin = left;
			mlp.topMargin = top;
			this.setLayoutParams(mlp);
		}
	}
}
