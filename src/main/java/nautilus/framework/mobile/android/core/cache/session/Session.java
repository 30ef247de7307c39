/*
 * A Guice binding annotation that selects the TimedCache binding, which CoreConfigModule maps to
 * the in-memory DefaultSessionCache.
 */
package nautilus.framework.mobile.android.core.cache.session;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface Session {
}
