package app.inject;

import z9.a_2;

// Caches the first value produced by the wrapped provider.
public final class SingletonProvider<T> implements a_2<T> {
    private static final Object UNINITIALIZED;
    private volatile Object instance;
    private volatile a_2<T> provider;

    public static <P extends a_2<T>, T> a_2<T> of(final P p) {
        Checks.checkNotNull(p);
        // An already-wrapped provider is returned as is, so it is not wrapped twice.
        if (p instanceof SingletonProvider) {
            return p;
        }
        return new SingletonProvider<T>(p);
    }

    private SingletonProvider(final a_2<T> provider) {
        this.instance = SingletonProvider.UNINITIALIZED;
        this.provider = provider;
    }

    @Override
    public T get() {
        // Double-checked locking. The volatile field makes the unlocked read see a fully published
        // value.
        Object instance = this.instance;
        if (instance == SingletonProvider.UNINITIALIZED) {
            synchronized (this) {
                instance = this.instance;
                if (instance == SingletonProvider.UNINITIALIZED) {
                    instance = this.provider.get();
                    // If provider.get() re-entered and stored a value, resolve accepts it only
                    // when it is the same object.
                    this.instance = resolve(this.instance, instance);
                    // After the first success the provider is never called again, so its reference
                    // is dropped.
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
