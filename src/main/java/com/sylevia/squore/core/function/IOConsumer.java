package com.sylevia.squore.core.function;

import java.io.IOException;

/**
 * This functional interface defines a simpler version of the {@link java.util.function.Consumer}
 * interface allowing the use of lambda functions that throw {@link IOException}.
 * @param <T> the type of lambda function parameter
 */
@FunctionalInterface
public interface IOConsumer<T> {
    /**
     * Implementations may throw IOException, which callers must handle or propagate.
     */
    void accept(T value) throws IOException;
}
