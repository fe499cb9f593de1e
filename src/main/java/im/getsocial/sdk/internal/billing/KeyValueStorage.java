/*
 * Values kept between runs of the application.
 */
package im.getsocial.sdk.internal.billing;

public interface KeyValueStorage {
    /**
     * Returns the value stored under the key, or 0 when the key was never written.
     */
    long getLong(String key);

    void putLong(String key, long value);
}
