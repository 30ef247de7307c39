/*
 * A Guice binding annotation kept at runtime and allowed on fields, parameters and methods, used
 * to tell apart injected bindings of the same type.
 */
package nautilus.framework.mobile.android.core.cache.persistent;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface PrivatePersistent {
}
