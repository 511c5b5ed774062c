package com.sylevia.squore.core.function;

import java.io.IOException;

/**
 * This functional interface defines a simpler version of the {@link java.util.function.Supplier}
 * interface allowing the use of lambda functions that throw {@link IOException}.
 * @param <T> the type of lambda function result
 */
@FunctionalInterface
public interface IOSupplier<T> {
    /**
     * Implementations may throw IOException, which callers must handle or propagate.
     */
    T get() throws IOException;
}
