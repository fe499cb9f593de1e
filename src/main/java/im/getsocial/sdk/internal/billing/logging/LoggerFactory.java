/*
 * Makes Loggers tagged with the simple name of the class that logs.
 */
package im.getsocial.sdk.internal.billing.logging;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }
}
