/*
 * Wraps IntMap so that each public map operation runs while holding this map's monitor, by
 * overriding it as a synchronized method that delegates to the superclass. Iteration is handled by
 * two inner iterators that wrap the superclass's own iterator and take the same monitor on each
 * hasNext, next or remove call. Callers who need a hasNext/next pair, or a whole traversal, to see
 * a stable map must hold the map's monitor across those calls themselves.
 */
package com.velbenia.util;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class implements and IntMap, but that is workable for threads in
 * multi-threaded environments.
 * See IntMap for details on these methods.
 */
public class IntMapSync<T> extends IntMap<T>implements Iterable<IntMap.Item<T>>
{

  public IntMapSync(int expectedSize, float allowedLoadFactor)
  {
    super(expectedSize, allowedLoadFactor);
  }

  /**
   * The inner iterator's field initializer fetches the superclass iterator while this method holds
   * the monitor.
   */
  public synchronized Iterator<Item<T>> iterator() { return new ItemIteratorSync(); }
  /**
   * No lock is needed here, because the returned Iterable only creates its iterator inside a block
   * synchronized on this map.
   */
  public Iterable<T> valuesIterable() { return new ValuesIterableSync(); }
 
  public synchronized int size() { return super.size(); }
  public synchronized boolean isEmpty() { return super.isEmpty(); }
  public synchronized boolean containsKey(int key) { return super.containsKey(key); }
  public synchronized T get(int key) { return super.get(key); }
  public synchronized Item<T> getItem(int key) { return super.getItem(key); }
  /**
   * The one-argument form stores a null value under the key.
   */
  public synchronized T put(int key) { return super.put(key, null); }
  public synchronized T put(int key, T value) { return super.put(key, value); }
  public synchronized T remove(int key) { return super.remove(key); }
  public synchronized Vector<Item<T>> makeItemsVector() { return super.makeItemsVector(); }
  public synchronized IntVector makeKeysIntVector() { return super.makeKeysIntVector(); }
  public synchronized Vector<Integer> makeKeysVector() { return super.makeKeysVector(); }
  public synchronized Vector<T> makeValuesVector() { return super.makeValuesVector(); }
  public synchronized void clear() { super.clear(); }

  private final class ValuesIterableSync implements Iterable<T>
  {
    public Iterator<T> iterator() { synchronized(IntMapSync.this) { return new ValueIteratorSync(); } }
  }

  private class ValueIteratorSync implements Iterator<T>
  {
    /**
     * Calling through IntMapSync.super reaches the unsynchronized parent iterator rather than this
     * class's override, so no new wrapper is created.
     */
    private Iterator<Item<T>> it = IntMapSync.super.iterator();

    ValueIteratorSync() { }

    public boolean hasNext() { synchronized(IntMapSync.this) { return it.hasNext(); } }
    public T next() { synchronized(IntMapSync.this) { return it.next().getValue(); } }
    /**
     * Removal is unsupported for value iteration, unlike the item iterator below.
     */
    public void remove() { throw new UnsupportedOperationException(); }
  }

  private class ItemIteratorSync implements Iterator<Item<T>>
  {
    private Iterator<Item<T>> it = IntMapSync.super.iterator();

    ItemIteratorSync() { }

    public boolean hasNext() { synchronized(IntMapSync.this) { return it.hasNext(); } }
    public Item<T> next() { synchronized(IntMapSync.this) { return it.next(); } }
    /**
     * Removes through the wrapped iterator under the map's monitor, so the entry last returned by
     * next is dropped.
     */
    public void remove() { synchronized(IntMapSync.this) { it.remove(); } }
  }
}
