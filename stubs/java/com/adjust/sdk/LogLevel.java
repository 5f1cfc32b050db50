/** Stand-in for the Adjust SDK (not served here): log levels of the SDK. */
package com.adjust.sdk;

public enum LogLevel {
	VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
