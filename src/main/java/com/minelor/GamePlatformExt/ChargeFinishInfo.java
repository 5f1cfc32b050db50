package com.minelor.GamePlatformExt;

/**
 * A finished charge for PlatformExtInterface.ChargeFinish.
 */
public class ChargeFinishInfo {
}
