/*
 * Writes android.util.Log lines under one tag.
 */
package im.getsocial.sdk.internal.billing.logging;

import android.util.Log;

public class Logger {
    private final String tag;

    /**
     * Package-private, so Loggers come from LoggerFactory.
     */
    Logger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }

    public void logError(Throwable error) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
