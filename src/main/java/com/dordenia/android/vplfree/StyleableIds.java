package com.dordenia.android.vplfree;

/**
 * Attribute arrays of the custom views, from res/values/attrs.xml.
 */
public final class StyleableIds {
	/** CircleViewGroup: index 0 number of circles */
	public static final int[] attrGroupA = R.styleable.attrGroupA;

	/**
	 * CustomSeekBar: 0 base, 1 max, 2 current, 3 step, 4 left label, 5 right label,
	 * 6 display value, 7 value step, 8 calibration drawable, 9 icon drawable
	 */
	public static final int[] customSeekBar = R.styleable.customSeekBar;

	private StyleableIds() {
	}
}
