package com.sylevia.squore.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utility functions for {@code List}.
 */
public class Lists {

    private Lists() {
    }

    /**
     * Searches the element {@code key} in the collection {@code col}.
     * Returns {@code null} if {@code col} doesn't contains it.
     *
     * @param col the {@link Collection} to search.
     * @param key the key to search.
     * @return the element found or {@code null} if it isn't found.
     */
    public static <T> T search(Collection<T> col, T key) {
        // key must not be null. The element stored in col is returned, which may be a different
        // instance equal to key. Null elements never match.
        T found = null;
        Iterator<T> it = col.iterator();
        while (found == null && it.hasNext()) {
            T e = it.next();
            if (key.equals(e)) {
                found = e;
            }
        }
        return found;
    }

    /**
     * Checks if two {@code Collection} contain the same elements.
     *
     * @param c1 the first {@link Collection} to compare.
     * @param c2 the second {@link Collection} to compare.
     * @return {@code true} if they are identic, else {@code false}.
     */
    public static boolean identic(Collection<?> c1, Collection<?> c2) {
        // Order and duplicates are ignored, e.g. [a, a, b] and [b, a] count as identic.
        Set<?> s1 = new HashSet<>(c1);
        Set<?> s2 = new HashSet<>(c2);
        return s1.equals(s2);
    }

    /**
     * Removes the {@code null} elements of a list.
     *
     * @param list the list to filter. This one is not modified.
     * @return a new list containing the same elements than {@code list} without the {@code null} elements.
     */
    public static <V> List<V> notNull(Collection<V> list) {
        List<V> newList = new ArrayList<>();
        for (V item : list) {
            if (item != null) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Only keep the {@code #onlyLast} last elements of a list (in the same order).
     *
     * @param list the list to shorten.
     * @return the resulting list.
     */
    public static <V> List<V> last(List<V> list, Integer onlyLast) {
        // For example, a size of 5 with onlyLast 3 keeps indexes 2 to 4. A null or non-positive
        // onlyLast, or one larger than the size, keeps everything. The result is always a new
        // list.
        if (list.size() > 0 && onlyLast != null && onlyLast > 0) {
            list = list.subList(Math.max(0, list.size() - onlyLast), list.size());
        }
        return new ArrayList<>(list);
    }

    /**
     * Performs a cast inside a {@link java.util.List} using parameterized types.
     *
     * @param list the list to cast.
     * @return the list contain.
     */
    public static <E, X extends E> List<X> cast(List<E> list) {
        // No element is checked, and the same list instance is returned rather than a copy.
        return (List<X>) list;
    }

    /**
     * Execute union between a and b.
     *
     * @param list1 the first list
     * @param list2 the second list
     * @return the resulting list
     */
    public static <T> List<T> union(List<T> list1, List<T> list2) {
        // Duplicates are dropped, and the result follows HashSet iteration order, not the input
        // order.
        Set<T> set = new HashSet<>();

        set.addAll(list1);
        set.addAll(list2);

        return new ArrayList<>(set);
    }

    /**
     * Execute intersection between a and b.
     *
     * @param list1 the first list
     * @param list2 the second list
     * @return the resulting list
     */
    public static <T> List<T> intersection(Collection<T> list1, Collection<T> list2) {
        List<T> list = new ArrayList<>();
        // The order and duplicates of list1 are kept, e.g. [a, a, b] with [a] gives [a, a].
        for (T t : list1) {
            if (list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * Cast the items of a list from type X to type E using the flavor {@link Class#isInstance} to filter.
     *
     * @param list  the list to cast. This one will not be modified.
     * @param clazz the {@link Class} used to cast.
     * @return the casted list.
     */
    public static <E, X> List<E> filteredCast(Collection<X> list, Class<E> clazz) {
        return list.stream().filter(clazz::isInstance).map(clazz::cast).collect(Collectors.toList());
    }

    /**
     * Compares two {@link List} which contains {@link Comparable} elements.
     *
     * @param x the first element to compare.
     * @param y the second element to compare.
     * @return a value using the following conventions according to what is
     * sorted first :
     * <ul>
     * <li>negative if {@code x} before {@code y}</li>
     * <li>positive if {@code x} after {@code y}</li>
     * <li>zero if {@code x} equals {@code y}</li>
     * </ul>
     */
    public static <T extends Comparable<T>> int compare(List<? extends T> x, List<? extends T> y) {
        // This is a lexicographic comparison: the first unequal pair decides. A strict prefix
        // sorts first, e.g. [1, 2] is before [1, 2, 3]. Two empty lists are equal.
        int result = 0;
        boolean done = false;
        Iterator<? extends T> itX = x.iterator();
        Iterator<? extends T> itY = y.iterator();
        do {
            if (itX.hasNext()) {
                if (itY.hasNext()) {
                    result = itX.next().compareTo(itY.next());
                } else {
                    result = 1;
                }
            } else if (itY.hasNext()) {
                result = -1;
            } else {
                done = true;
            }
        }
        while (result == 0 && !done);
        return result;
    }

    /**
     * Moves an element up.
     *
     * @param list the list into which will move the object.
     * @param data object to move up.
     * @return {@code list}.
     */
    public static <T> List<T> moveUp(List<T> list, T data) {
        // indexOf finds the first equal element. Nothing changes when data is absent or already
        // first, and the list must support set().
        int index = list.indexOf(data);
        if (index > 0) {
            T previousData = list.get(index - 1);
            list.set(index - 1, data);
            list.set(index, previousData);
        }
        return list;
    }

    /**
     * Moves an element down.
     *
     * @param list the list into which will move the object.
     * @param data object to move down.
     * @return {@code list}.
     */
    public static <T> List<T> moveDown(List<T> list, T data) {
        int index = list.indexOf(data);
        // Nothing changes when data is absent or already last.
        if (index != -1 && index < list.size() - 1) {
            T nextData = list.get(index + 1);
            list.set(index + 1, data);
            list.set(index, nextData);
        }
        return list;
    }
}
