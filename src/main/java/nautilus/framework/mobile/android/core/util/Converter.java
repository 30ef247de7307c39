package nautilus.framework.mobile.android.core.util;

/**
 * Converts an object to another.
 * @param <S> Source type
 * @param <T> Target type
 */
public interface Converter<S, T> {
    /**
     * Whether src may be null is up to each implementation.
     */
    public T convert(S src);
}
