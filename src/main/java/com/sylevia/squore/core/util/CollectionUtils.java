package com.sylevia.squore.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class CollectionUtils {

  private CollectionUtils() {
  }

  /**
   * Return true if the 2 given collections have the same contents in any order.
   */
  public static boolean identic(Collection<?> c1, Collection<?> c2) {
    // Set comparison ignores duplicates: [a, a, b] and [a, b] count as identic.
    Set<?> s1 = new HashSet<>(c1);
    Set<?> s2 = new HashSet<>(c2);
    return s1.equals(s2);
  }

  public static <V> List<V> notNull(Collection<V> list) {
    List<V> newList = new ArrayList<>();

    for(V item : list) {
      if(item != null) {
        newList.add(item);
      }
    }

    return newList;
  }

  /**
   * Returns a new list with the last onlyLast items. Size 5 and onlyLast 2 keep the items at
   * indexes 3 and 4. A null or non-positive onlyLast copies the whole list.
   */
  public static <V> List<V> last(List<V> list, Integer onlyLast) {
    if(list.size() > 0 && onlyLast != null && onlyLast > 0) {
      list = list.subList(Math.max(0, list.size() - onlyLast), list.size());
    }

    return new ArrayList<>(list);
  }

  /**
   * Keeps the order and the duplicates of list1. Cost is a contains call on list2 for each item,
   * which is linear when list2 is a List.
   */
  public static <T> List<T> intersection(Collection<T> list1, Collection<T> list2) {
    List<T> list = new ArrayList<>();

    for (T t : list1) {
      if(list2.contains(t)) {
        list.add(t);
      }
    }

    return list;
  }

  /**
   * Same as guava's Iterables.filter but with result in a list, not lazy
   */
  public static <E, X> List<E> filteredCast(Collection<X> list, Class<E> clazz) {
    return list.stream().filter(clazz::isInstance).map(clazz::cast).collect(Collectors.toList());
  }

  /**
   * Compare 2 comparable lists:
   *
   * 1- [] == []
   * 2- [] < [1, 2]
   * 3- [2] > [1, 2]
   * 4- [1] < [2]
   *
   * In other words, the comparison is similar to string comparison but with elements that can be comparables of any type (T)
   */
  public static <T extends Comparable<T>> int compare(List<? extends T> x, List<? extends T> y) {
    int result = 0;
    boolean done = false;

    Iterator<? extends T> itX = x.iterator();
    Iterator<? extends T> itY = y.iterator();

    // Stops at the first non-zero element comparison, or when one list runs out. The longer list
    // wins a common prefix.
    do {
      if(itX.hasNext()) {
        if(itY.hasNext()) {
          result = itX.next().compareTo(itY.next());
        }
        else {
          result = +1;
        }
      }
      else {
        if(itY.hasNext()) {
          result = -1;
        }
        else {
          done = true;
        }
      }
    }
    while(result == 0 && !done);

    return result;
  }

  /**
   * Mutates the given list in place and returns it. Only the first element equal to data moves.
   * The first element or an absent one leaves the list unchanged.
   */
  public static <T> List<T> moveUp(List<T> list, T data) {
    int index = list.indexOf(data);
    if(index > 0) {
      T previousData = list.get(index - 1);
      list.set(index - 1, data);
      list.set(index, previousData);
    }
    return list;
  }

  /**
   * Same as moveUp in the other direction: the last element or an absent one leaves the list
   * unchanged.
   */
  public static <T> List<T> moveDown(List<T> list, T data) {
    int index = list.indexOf(data);
    if(index != -1 && index < list.size() - 1) {
      T nextData = list.get(index + 1);
      list.set(index + 1, data);
      list.set(index, nextData);
    }
    return list;
  }

  public static <T> List<T> emptyListIfNull(List<T> list) {
    // The empty list returned is immutable, so callers must not add to it.
    return list == null? Collections.emptyList(): list;
  }

  public static <T> List<T> emptyListIfNullOrEmpty(List<T> list) {
    return (list != null && !list.isEmpty())? list : Collections.emptyList();
  }

  public static <T> Set<T> emptySetIfNull(Set<T> set) {
    return set == null? Collections.emptySet(): set;
  }

  public static <T> Set<T> emptySetIfNullOrEmpty(Set<T> set) {
    return (set != null && !set.isEmpty())? set : Collections.emptySet();
  }

  /**
   * Mutates the list and replaces only the first occurrence of noneValue with null.
   */
  public static <T> List<T> convertNoneValueToNull(List<T> filters, T noneValue) {
    if(filters != null && filters.contains(noneValue)) {
      final int indexOf = filters.indexOf(noneValue);
      filters.set(indexOf, null);
    }
    return filters;
  }

  /**
   * Reverse of convertNoneValueToNull: only the first null becomes noneValue.
   */
  public static <T> List<T> convertNoneValueFromNull(List<T> filters, T noneValue) {
    if(filters != null && filters.contains(null)) {
      final int indexOf = filters.indexOf(null);
      filters.set(indexOf, noneValue);
    }
    return filters;
  }

  public static int safeSize(Collection<?> c) {
    return c == null || c.isEmpty()? 0 : c.size();
  }

  /**
   * Split a list into a list of sublist of the specified size (the last list have a size inferior or equal the specified parts size)
   *
   * @param list
   * @param size must be equal or superior to 1
   * @return a new list of sublist views of the given list
   */
  public static <T> List<List<T>> split(List<T> list, int size) {
    // A size of 0 would otherwise divide by zero when counting sublists.
    if(size < 1) {
      throw new IllegalArgumentException("the parts size cannot be inferior to 1");
    }

    List<List<T>> lists = new ArrayList<>();
    int listSize = list.size();
    // Number of parts, rounded up. 7 items with size 3 give 3 parts: [0,3), [3,6), [6,7). An empty
    // list gives none.
    int nbSubList = (int) Math.ceil((double) list.size() / size);

    for (int i = 0; i < nbSubList; i++) {
      int fromIndex = i * size;
      int toIndex = Math.min(listSize, (i + 1) * size);
      // Views, not copies: a structural change to the source list invalidates them.
      List<T> subList = list.subList(fromIndex, toIndex);
      lists.add(subList);
    }

    return lists;
  }
}
