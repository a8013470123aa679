/*
 * Declares a tagged logging contract across error, warning, debug, info and verbose levels; error
 * and warning also take an exception, with or without a message.
 */
package com.branoren.k1.helpers.utils;

public interface Logger {
	void logErr(String tag, String message, Exception e);
    void logErr(String tag, Exception e);
    void logErr(String tag, String message);
    void logWarning(String tag, String message, Exception e);
    void logWarning(String tag, Exception e);
    void logWarning(String tag, String message);
    void logDebug(String tag, String message);
    void logInfo(String tag, String message);
    void logVerbose(String tag, String message);
}
