/*
 * Measures the video view with the width constraint in both directions, so its height follows its
 * width.
 */
package com.jalrovio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView as high as it is wide.
 */
public class SquareVideoView extends VideoView {
	public SquareVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec twice means a width of exactly 300 also gives a height of 300.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
