package com.minelor.GamePlatformExt;

/**
 * The game's side of the platform extension, handed to PlatformExtInterface.onStart.
 */
public interface PlatformExtGameInterface {
}
