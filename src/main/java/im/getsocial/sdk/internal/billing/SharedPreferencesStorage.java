/*
 * Keeps values in the application's SharedPreferences, so that they outlive the process.
 */
package im.getsocial.sdk.internal.billing;

import android.content.Context;
import android.content.SharedPreferences;

import im.getsocial.sdk.internal.billing.injection.Inject;

public class SharedPreferencesStorage implements KeyValueStorage {
    private final SharedPreferences preferences;

    /**
     * The Injector makes this with the Context handed to Injector.init. Every instance opens the
     * same private preferences file, so they share values.
     */
    @Inject
    SharedPreferencesStorage(Context context) {
        this.preferences = context.getSharedPreferences("billing_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public final long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    @Override
    public final void putLong(String key, long value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getLong sees the new value.
        preferences.edit().putLong(key, value).apply();
    }
}
