package com.miteza.Txingudi.eu.utils;

/**
 * Reference portrait screen size, 320 wide by 480 high.
 */
public class LayoutHelper {
	// Width and Height of the normal dimension of the screen
	public static final int NORMAL_PORTRAIT_HEIGHT = 480;
	public static final int NORMAL_PORTRAIT_WIDTH = 320;
}
