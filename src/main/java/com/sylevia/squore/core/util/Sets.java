package com.sylevia.squore.core.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility functions for {@code Set}.
 */
public class Sets {

    private Sets() {
    }

    /**
     * Creates a set from an array of elements.
     *
     * @param args the array of elements to put in the set.
     * @return a new set containing the {@code args}.
     */
    public static <T> Set<T> asSet(T... args) {
        final Set<T> result;
        // Empty input returns the immutable Collections.emptySet(), while non-empty input returns
        // a mutable HashSet. Callers therefore cannot rely on adding to the result.
        if (args.length == 0) {
            result = Collections.emptySet();
        } else {
            result = new HashSet<>(args.length);
            for (T e : args) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Creates a set from an collection. Duplicate items are kept one time only.
     *
     * @param c the collection to transform in a set.
     * @return a new set containing the items of {@code c}.
     */
    public static <T> Set<T> asSet(Collection<? extends T> c) {
        final Set<T> result;
        // As in the array variant, an empty collection yields an immutable empty set.
        if (c.isEmpty()) {
            result = Collections.emptySet();
        } else {
            result = new HashSet<>(c.size());
            result.addAll(c);
        }
        return result;
    }
}
