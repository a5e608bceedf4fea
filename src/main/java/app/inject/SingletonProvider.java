/*
 * Wraps a Provider so its value is computed at most once and then returned to every caller. get
 * uses double-checked locking on volatile fields, with a private sentinel marking the unset state,
 * and then drops the wrapped provider. of avoids wrapping a SingletonProvider twice, and resolve
 * rejects a reentrant call that produced a different value.
 */
package app.inject;

import javax.inject.Provider;

// Caches the first value produced by the wrapped provider.
public final class SingletonProvider<T> implements Provider<T> {
    /**
     * Unique sentinel, so a provider that returns null still counts as initialized.
     */
    private static final Object UNINITIALIZED;
    private volatile Object instance;
    private volatile Provider<T> provider;

    public static <P extends Provider<T>, T> Provider<T> of(final P p) {
        Checks.checkNotNull(p);
        if (p instanceof SingletonProvider) {
            return p;
        }
        return new SingletonProvider<T>(p);
    }

    private SingletonProvider(final Provider<T> provider) {
        this.instance = SingletonProvider.UNINITIALIZED;
        this.provider = provider;
    }

    @Override
    public T get() {
        Object instance = this.instance;
        if (instance == SingletonProvider.UNINITIALIZED) {
            synchronized (this) {
                instance = this.instance;
                if (instance == SingletonProvider.UNINITIALIZED) {
                    instance = this.provider.get();
                    // Re-reads the field because a recursive get on the same thread may already
                    // have stored a value, and resolve throws if that value differs from this one.
                    this.instance = resolve(this.instance, instance);
                    this.provider = null;
                }
            }
        }
        return (T) instance;
    }

    public static Object resolve(final Object o, final Object o2) {
        if (o != SingletonProvider.UNINITIALIZED && o != o2) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + o + " & " + o2 + ". This is likely due to a circular dependency.");
        }
        return o2;
    }

    static {
        UNINITIALIZED = new Object();
    }
}
