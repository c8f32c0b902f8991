package com.zentalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the dial pad.
 */
public class ImageButtonEx extends ImageButton {

	/**
	 * Only the XML-inflation constructor exists, so new ImageButtonEx(context) alone does not
	 * compile.
	 */
	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
