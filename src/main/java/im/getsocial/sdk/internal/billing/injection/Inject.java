/*
 * Marks a field that Injector.inject fills, or the constructor that the Injector uses to create a
 * class.
 */
package im.getsocial.sdk.internal.billing.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface Inject {
}
