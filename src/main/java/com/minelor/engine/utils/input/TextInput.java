package com.minelor.engine.utils.input;

/**
 * Whether the engine's text input is showing.
 */
public class TextInput {
	public static boolean isShowing = false;
}
