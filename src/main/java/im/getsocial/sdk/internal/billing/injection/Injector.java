/*
 * Fills @Inject fields. The library's caller hands in the Context and the PurchaseListener through
 * init; every other type is made once through its @Inject constructor, whose parameters are
 * injected the same way, and then shared.
 */
package im.getsocial.sdk.internal.billing.injection;

import android.content.Context;

import im.getsocial.sdk.internal.billing.DeviceInfo;
import im.getsocial.sdk.internal.billing.DeviceInfoProvider;
import im.getsocial.sdk.internal.billing.KeyValueStorage;
import im.getsocial.sdk.internal.billing.SharedPreferencesStorage;
import im.getsocial.sdk.internal.iap.purchase.PurchaseListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class Injector {
    /**
     * Maps a requested interface to the class to build; a type without an entry is built as
     * itself.
     */
    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<>();
    /**
     * Holds the objects already made or handed in, keyed by the requested type, so asking for
     * DeviceInfo and for DeviceInfoProvider yields two separate objects.
     */
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    static {
        IMPLEMENTATIONS.put(DeviceInfo.class, DeviceInfoProvider.class);
        IMPLEMENTATIONS.put(KeyValueStorage.class, SharedPreferencesStorage.class);
    }

    private Injector() {
    }

    public static synchronized void init(Context context, PurchaseListener purchaseListener) {
        // Clearing drops every object made since the last init, so later injections build fresh
        // ones with the new Context and listener.
        INSTANCES.clear();
        INSTANCES.put(Context.class, context);
        INSTANCES.put(PurchaseListener.class, purchaseListener);
    }

    public static synchronized void inject(Object target) {
        // Walks the class and each superclass, so @Inject fields declared in a parent, private
        // ones included, are filled too.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(target, get(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot inject " + field, e);
                    }
                }
            }
        }
    }

    private static Object get(Class<?> type) {
        // A stored null counts as missing. After init with a null listener, a PurchaseListener
        // field goes to create, which finds no constructor on the interface and throws.
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            instance = create(IMPLEMENTATIONS.getOrDefault(type, type));
            INSTANCES.put(type, instance);
        }
        return instance;
    }

    private static Object create(Class<?> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(Inject.class)) {
                Class<?>[] parameterTypes = constructor.getParameterTypes();
                Object[] parameters = new Object[parameterTypes.length];
                for (int i = 0; i < parameters.length; i++) {
                    parameters[i] = get(parameterTypes[i]);
                }
                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(parameters);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + type, e);
                }
            }
        }
        throw new IllegalStateException("No instance and no @Inject constructor for " + type);
    }
}
