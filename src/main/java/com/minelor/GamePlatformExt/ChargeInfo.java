package com.minelor.GamePlatformExt;

/**
 * A charge request for PlatformExtInterface.Charge.
 */
public class ChargeInfo {
}
