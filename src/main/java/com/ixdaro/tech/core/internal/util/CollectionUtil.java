package com.ixdaro.tech.core.internal.util;

import com.ixdaro.tech.core.internal.collections.impl.StreamUtil;

import jakarta.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Various utilities for collection manipulations.
 */
public class CollectionUtil {

  private CollectionUtil() {
    // Private constructor: utility class
  }

  /**
   * Returns a new list consisting of the elements from the original {@code list} that match the
   * given {@code filter}.
   *
   * <p>Returned list is mutable, elements order is preserved.
   *
   * @param list the original list to filter
   * @param filter predicate all elements of the returned list should satisfy
   * @param <T> list element type
   *
   * @return filtered list
   *
   * @see Stream#filter(Predicate)
   */
  public static <T> List<T> filter(Collection<T> list, Predicate<T> filter) {
    return list.stream()
        .filter(filter)
        .collect(Collectors.toList());
  }

  /**
   * Returns a new Map built from the original map's `entrySet()`. The keys of the result are
   * filtered based on the provided predicate.
   *
   * <p>Returned map is mutable. See {@link #filter(Collection, Predicate)}
   *
   * @param map the original map to filter
   * @param predicate predicate all keys of the returned map should satisfy
   * @param <KeyT> the mapped keys type
   * @param <ValueT> the mapped values' type
   * @return filtered map its key set matches the given predicate
   * @see #filter(Collection, Predicate)
   */
  public static <KeyT, ValueT> Map<KeyT, ValueT> filterKeys(Map<KeyT, ValueT> map,
                                                            Predicate<KeyT> predicate) {
    // Collectors.toMap throws NullPointerException for a null value among the kept entries. The
    // keys come from a map, so they never clash.
    return map.entrySet().stream()
        .filter(e -> predicate.test(e.getKey()))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  /**
   * Returns a new Map built from the original map's `entrySet()`. The values of the result are
   * filtered based on the provided predicate.
   *
   * <p>Returned map is mutable, see {@link #filter(Collection, Predicate)}
   *
   * @param map the original map to filter
   * @param predicate predicate all values of the returned map should satisfy
   * @param <KeyT> the mapped keys type
   * @param <ValueT> the mapped values' type
   *
   * @return filtered map its values set matches the given predicate
   *
   * @see #filter(Collection, Predicate)
   */
  public static <KeyT, ValueT> Map<KeyT, ValueT> filterValues(final Map<KeyT, ValueT> map,
                                                              final Predicate<ValueT> predicate) {
    // Same null-value rule as filterKeys. The predicate itself still receives null values.
    return map.entrySet().stream()
        .filter(e -> predicate.test(e.getValue()))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  /**
   * Returns a new list consisting of the elements of the given {@code list}, each mapped with the
   * given {@code t} transform function.
   *
   * <p>Returned list is mutable, elements order is preserved.
   *
   * @param l the original list to transform
   * @param t function to apply to each element of the given list
   * @param <I> transformer input type
   * @param <O> transformer result type
   *
   * @return filtered list
   *
   * @see Stream#map(java.util.function.Function)
   */
  public static <I, O> List<O> map(Collection<? extends I> l, Function<I, O> t) {
    return l.stream()
        .map(t)
        .collect(Collectors.toList());
  }


  /**
   * Returns a new Map built from the original map's `entrySet()`. The keys of the result are
   * mapped based on the provided transformation.
   *
   * <p>Returned map is unmodifiable. See {@link #map(Collection, Function)}
   *
   * @param map the original map to transform
   * @param transformation the transformation to apply to each key of the given map
   * @param <OldKeyT> keys type before transformation
   * @param <NewKeyT> keys type after transformation
   * @param <ValueT> the values type
   *
   * @return the new map keys' having being transformed
   *
   * @see #map(Collection, Function)
   */
  public static <OldKeyT, NewKeyT, ValueT> Map<NewKeyT, ValueT> mapKeys(
      Map<OldKeyT, ValueT> map, Function<OldKeyT, NewKeyT> transformation) {
    // Two old keys that transform to the same new key throw IllegalStateException, e.g. "a" and
    // "A" under toLowerCase. A null new key or a null value throws NullPointerException.
    return map.entrySet()
        .stream()
        .collect(Collectors.toUnmodifiableMap(
            e -> transformation.apply(e.getKey()), Map.Entry::getValue));
  }

  /**
   * Returns a new Map built from the original map's `entrySet()`. The values of the result are
   * mapped based on the provided transformation.
   *
   * <p>Returned map is unmodifiable, see {@link #map(Collection, Function)}
   *
   * @param map the original map to transform
   * @param transformation the transformation to apply to each value of the given map
   * @param <KeyT> the keys type
   * @param <OldValueT> values type before transformation
   * @param <NewValueT> values type after transformation
   *
   * @return the new map values' having being transformed
   *
   * @see #map(Collection, Function)
   */
  public static <KeyT, OldValueT, NewValueT> Map<KeyT, NewValueT> mapValues(final Map<KeyT,
      OldValueT> map, final Function<OldValueT, NewValueT> transformation) {
    // The keys stay unique, so only a null transformed value can fail, with NullPointerException.
    return map.entrySet()
        .stream()
        .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey,
            e -> transformation.apply(e.getValue())));
  }

  /**
   * Filters out the input elements which are not subtypes of the given class. All the filtered
   * elements are cast into the given class and returned as a list with an
   * <em>undefined but stable</em> order.
   *
   * @param elements the input list containing actual elements.
   * @param clazz the class of elements held by the output list.
   * @param <T> the element type.
   *
   * @return the filtered list.
   */
  public static <T> List<T> filterAndCast(final Collection<?> elements, final Class<T> clazz) {
    // Stream.toList returns an unmodifiable list, unlike the mutable list from filter.
    return StreamUtil.filter(elements.stream(), clazz).toList();
  }

  /**
   * Elaborates the items of <code>items</code> by applying <code>t</code>.
   *
   * @param items the items to elaborate
   * @param initial the initial result state
   * @param t the function to be applied on each item
   *
   * @return the result of elaborating over all items
   */
  public static <T, ResultT> ResultT reduce(
      Collection<T> items, ResultT initial, BiFunction<T, ResultT, ResultT> t) {
    // This is a left fold in which t receives the item first and the running result second. Empty
    // items return initial unchanged.
    ResultT result = initial;
    for (T i : items) {
      result = t.apply(i, result);
    }
    return result;
  }

  /**
   * Elaborates each item of <code>items</code> by applying <code>t
   * </code>, which iteratively fills the
   * result <code>initial</code>. Unlike the other version of this
   * method, the function does not return
   * intermediate results.
   *
   * @param items the items to elaborate
   * @param t the function to be applied on each item, where the second
   *            argument is the result so far. The result can be modified inline.
   * @param initial the initial result state
   *
   * @return the result of elaborating over all items
   */
  public static <T, ResultT> ResultT reduce(
      Collection<T> items, BiFunction<T, ResultT, Void> t, ResultT initial) {
    // The return value of t is ignored. The same initial instance is mutated and returned.
    for (T i : items) {
      t.apply(i, initial);
    }
    return initial;
  }

  /**
   * A Set operand is returned as the same instance, so later changes to either one show in both.
   * Arrays and other collections are copied into a new HashSet, dropping duplicates. Primitive
   * arrays are not Object[], so they reach the exception, and so does null.
   */
  public static Set<Object> castToSet(final Object operand) {
    final Set<Object> set;
    if (operand instanceof Object[] arrayOperand) {
      set = new HashSet<>(Arrays.asList(arrayOperand));
    }
    else if (operand instanceof Set) {
      set = (Set<Object>) operand;
    } else if (operand instanceof Collection) {
      set = new HashSet<>((Collection<Object>) operand);
    } else {
      throw new IllegalArgumentException(operand + "is neither a collection nor a set.");
    }
    return set;
  }

  /**
   * Adds a given of elements in a provided set. If the set is null, creates a HashSet and returns
   * it with added elements.
   *
   * @param set the set to add the element in
   * @param elem the element to add into the set
   * @param <T> the type of the elements
   *
   * @return the non null set containing the given element.
   */
  public static <T> Set<T> addToSet(final @Nullable Set<T> set, T elem) {
    // When set is given it is mutated and returned. Callers must keep the returned value, because
    // it differs from the argument when the argument was null.
    final Set<T> newSet = set == null ? new HashSet<>() : set;
    newSet.add(elem);
    return newSet;
  }

  /**
   * Checks that the input collection is neither null nor empty.
   *
   * <p>If the input collection <code>obj</code> is null, then the method throws a {@link
   * NullPointerException}; if it is empty, it throws an {@link IllegalArgumentException}.
   * Otherwise it returns <code>obj</code> itself.
   *
   * @param <T> the type of elements of the collection
   *
   * @return the given collection <code>obj</code>
   */
  public static <T> Collection<T> requireNonEmpty(Collection<T> obj, String message)
      throws NullPointerException, IllegalArgumentException {

    // Null gives NullPointerException and empty gives IllegalArgumentException, both with the same
    // message.
    Objects.requireNonNull(obj, message);
    if (obj.isEmpty()) {
      throw new IllegalArgumentException(message);
    }
    return obj;
  }

  /**
   * Computes the union of <code>col1</code> and <code>col2</code> with duplicates.
   *
   * <p>The result is built in a new collection created by <code>colConstructor</code>.
   *
   * <p>If one argument is <code>null</code>, returns the other.
   *
   * @param colConstructor the supplier of the result collection
   * @param col1 The first collection
   * @param col2 The second collection
   *
   * @return The union of <code>col1</code> and <code>col2</code>.
   */
  public static <E> Collection<? extends E> merge(
          Supplier<Collection<E>> colConstructor,
          final Collection<? extends E> col1,
          final Collection<? extends E> col2) {

    // The non-null argument is returned as is, not copied, and colConstructor is not called. If
    // both are null, the result is null.
    if (col1 == null) {
      return col2;
    } else if (col2 == null) {
      return col1;
    }
    // col1 comes before col2. Duplicates survive only if the supplied collection allows them, so a
    // Set supplier collapses them.
    final Collection<E> result = colConstructor.get();
    result.addAll(col1);
    result.addAll(col2);
    return result;
  }

  /**
   * Creates a new {@link MergeIterator} with the given <code>iterators</code>.
   *
   * @param iterators the iterators to be merged.
   *
   * @return a new {@link MergeIterator}.
   */
  @SafeVarargs
  public static <E> Iterator<E> merge(Iterator<? extends E>... iterators) {
    return new MergeIterator<>(iterators);
  }

  /**
   * Returns an iterator on the specified <code>iterables</code>.
   *
   * @param iterables the iterables to scan.
   * @return an <code>Iterator</code> that scans over the given <code>
   * Iterables</code>.
   */
  public static <E> Iterator<? extends E> iterator(Iterable<? extends E>... iterables) {
    // A single iterable is returned unwrapped. Zero iterables give a merge over no iterators,
    // which is empty from the start.
    if (iterables.length == 1) {
      return iterables[0].iterator();
    }
    // Generic arrays cannot be created directly, hence the raw array and the unchecked
    // suppression.
    @SuppressWarnings("unchecked") final Iterator<? extends E>[] iters = new Iterator[iterables.length];
    for (int i = 0; i < iters.length; i++) {
      iters[i] = iterables[i].iterator();
    }
    return CollectionUtil.merge(iters);
  }

  /**
   * Finds all values which appear more than once in the input values
   *
   * @param inputValues a {@link Collection collection} of values
   *
   * @return the {@link Set set} of all duplicated input values.
   */
  public static <T> Set<T> findDuplicates(Collection<T> inputValues) {

    return inputValues
        .stream()
        .collect(StreamUtil.toDuplicatesCollector());
  }

  /**
   * Returns an unmodifiable {@link Set Set&lt;T&gt;} containing the elements of the given {@link
   * Collection Collection&lt;T&gt; collection} or an empty {@link Set Set&lt;T&gt;} if the given
   * input collection is {@code null}.
   * <p>
   * @param collection the possibly null collection to safely make a set copy of
   * @param <T> the element type
   * @return {@code Set.copyOf()} the input collection or an empty {@code Set}
   */
  @NonNull
  public static <T> Set<T> safeSetCopyOf(final @Nullable Collection<T> collection) {
    // Set.copyOf collapses duplicates and throws NullPointerException on a null element.
    return collection != null ? Set.copyOf(collection) : Set.of();
  }

  /**
   * Returns an unmodifiable {@link Map Map&lt;K,V&gt;} copy of the given {@link Map
   * Map&lt;K,V&gt;} or an empty {@link Map Map&lt;K,V&gt;} if the given input map is {@code null}.
   * <p>
   * @param map the possibly null map to safely make a copy of
   * @param <K> key type
   * @param <V> value type
   * @return the input map safely copied to an unmodifiable {@code Map} or empty {@code Map}
   */
  @NonNull
  public static <K, V> Map<K, V> safeMapCopyOf(final @Nullable Map<K, V> map) {
    // Map.copyOf throws NullPointerException on a null key or value.
    return map != null ? Map.copyOf(map) : Map.of();
  }

  /**
   * Chains the underlying iterators in array order, yielding every element of one before moving to
   * the next.
   */
  protected static class MergeIterator<E> implements Iterator<E> {

    /**
     * Index of the iterator that produced the latest element, or -1 before the first next.
     */
    protected int last;

    /**
     * The currently used iterator.
     */
    protected int current;

    /**
     * The array is held by reference, not copied.
     */
    protected final Iterator<? extends E>[] underlyings;

    /**
     * Instanciates this iterator on the specified
     * <code>underlyings</code>.
     *
     * @param underlyings the iterators to iterate on.
     */
    @SafeVarargs
    public MergeIterator(Iterator<? extends E>... underlyings) {
      this.underlyings = underlyings;
      this.current = 0;
      this.last = -1;
    }

    @Override
    public boolean hasNext() {
      // Exhausted iterators are skipped by advancing current, and they are never revisited. Each
      // consecutive empty iterator adds one level of recursion.
      if (this.current < this.underlyings.length) {
        if (this.underlyings[this.current].hasNext()) {
          return true;
        } else {
          this.current++;
          return hasNext();
        }
      }
      return false;
    }

    @Override
    public E next() {
      if (hasNext()) {
        // Recorded because a later hasNext may move current past this iterator, yet remove must
        // still reach the one that produced the element.
        this.last = this.current;
        return this.underlyings[this.current].next();
      } else {
        throw new NoSuchElementException();
      }
    }

    @Override
    public void remove() {
      // Before any next there is nothing to remove. A second remove for the same element is left
      // to the underlying iterator's own check.
      if (this.last < 0) {
        throw new IllegalStateException();
      }
      this.underlyings[this.last].remove();
    }
  }

  /**
   *
   * @param values the values array
   * @param prefixSequence the searched prefix sequence
   * @return true if the <code>sequence</code> is a prefix of the <code>values</code> sequence.
   */
  public static <T> boolean startsWith(List<T> values, List<T> prefixSequence) {
    // A prefix longer than values cannot match. This check also ensures valueIt.next never runs
    // out. An empty prefix always matches.
    if (values.size() < prefixSequence.size()) {
      return false;
    }

    var valueIt = values.iterator();
    for (T t : prefixSequence) {
      T actual = valueIt.next();
      // Objects.equals lets null elements match each other.
      if (!Objects.equals(actual, t)) {
        return false;
      }
    }

    return true;
  }

  public static <K, T> Map<K, T> indexBy(Collection<T> values, Function<T, K> keyExtractor) {
    // Two values with the same key throw IllegalStateException, and a null value throws
    // NullPointerException.
    return values.stream().collect(Collectors.toMap(keyExtractor, Function.identity()));
  }

}
