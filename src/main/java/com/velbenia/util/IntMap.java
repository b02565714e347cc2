/*
 * Maps nonnegative int keys to values through a fixed array of buckets, where a key lands in
 * bucket key % itemsLen and each bucket is a Vector searched linearly. Buckets start as null and
 * are created only when a key is first stored in them. A single shared ItemRef cursor remembers
 * where the last looked-up key lives, so get, put and remove first call dereference and then act
 * on that remembered bucket and position. contentsCount is updated by put, remove, clear and
 * iterator removal, and the iterators use it to decide when they are done.
 */
package com.velbenia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Hash map which maps integers to any type of values.
 * Type of the values is parameter in template fashion.
 * Keys are required to be nonnegative.
 */
public class IntMap<T> implements Iterable<IntMap.Item<T>>
{
	/**
	 * It is a simplified Map.Entry counterpart.
	 *
	 *@param <T> Value type
	 */
	public static class Item <T>
	{
		private Item(int key) { this.key = key; }

		public int getKey() { return key; }
		public T getValue() { return value; }
		public String toString() {
			return "IntMap.Item[key=" + key + ", value=" + value + "]";
		}

		private T value;
		private int key;
	}  // Item<T>


	{  // It is convenient to have this as sort of constructor
		ref = new ItemRef();
	}
	
	public IntMap(int capacity, float max_load) {
		// The bucket count is capacity divided by max_load, rounded up: for capacity 100 and
		// max_load 0.75 this is ceil(133.33) = 134. Nothing here changes it later, so the table
		// never grows.
		itemsLen = (int)java.lang.Math.ceil(1F / max_load * (float)capacity);
		items = new java.util.Vector<java.util.Vector<Item<T> > >(itemsLen);
		// A Vector built with a capacity still has size zero, so it is filled with nulls to make
		// items.get(index) valid for every bucket index.
		for (int i=itemsLen; i-- > 0; ) items.add(null);
	}

	public int size()
	{ return contentsCount; }

	/**
	 * A little bit iffy implementation in terms of resisting 
	 * modifications while iterating. Thus user must be alerted that it 
	 * does not throw ConcurrentModificationException under any circumstances.
	 */
	public Iterator<Item<T> > iterator() { return new ItemIterator(); }

	/**
	 * Covenient iterable for the map's values
	 */
	public Iterable<T> valuesIterable() { return new ValuesIterable(); }


	public boolean isEmpty() 
			{ return (0 == contentsCount); }

	public boolean containsKey(int key)
			{ return ref.dereference(key).itemAlreadyExists(); }

	public T get(int key) { 
		Item<T> i = ref.dereference(key).getExistingItem();
		if (null != i) return i.value;
		return null;
	}

	/**
	 * @param key
	 * @return Map.Entry object or null in case the key cannot be found
	 */
	public Item<T> getItem(int key)
    { return ref.dereference(key).getExistingItem(); }

	public T put(int key)
    { return put(key, null); }

	public T put(int key, T value)
    {
		// Adding has its side effects:
		ref.dereference(key);
		// This must run before getOrAddItem, because that call sets secondaryIndex and would then
		// report the new item as already existing.
		if (!ref.itemAlreadyExists()) contentsCount++;
		// Returns the value just stored, not the value it replaced.
		return ref.getOrAddItem().value = value;
    }

	public T remove(int key) {
		T rslt;
		ref.dereference(key);
		if (ref.itemAlreadyExists()) {
			contentsCount--;
			rslt = ref.removeExistingItem().value;
		}
		else rslt = null;
		return rslt;
	}

	public java.util.Vector<Item<T> > makeItemsVector() {
		java.util.Vector<Item<T> > thru = new java.util.Vector<Item<T> >(contentsCount);
		for (java.util.Vector<Item<T> > bucket : items) {
			if (null != bucket) {
				for (Item<T> i : bucket) {
					thru.add(i);
				}
			}
		}
		return thru;
	}
	
	public IntVector makeKeysIntVector() {
		IntVector thru = new IntVector(contentsCount);
		for (java.util.Vector<Item<T> > bucket : items) {
			if (null != bucket) {
				for (Item<T> i : bucket) {
					thru.add(i.key);
				}
			}
		}
		return thru;
	}
	
	public java.util.Vector<Integer> makeKeysVector() {
		java.util.Vector<Integer> thru = new java.util.Vector<Integer>(contentsCount);
		for (java.util.Vector<Item<T> > bucket : items) {
			if (null != bucket) {
				for (Item<T> i : bucket) {
					thru.add(i.key);
				}
			}
		}
		return thru;
	}
	
	public java.util.Vector<T> makeValuesVector() {
		java.util.Vector<T> thru = new java.util.Vector<T>(contentsCount);
		for (java.util.Vector<Item<T> > bucket : items) {
			if (null != bucket) {
				for (Item<T> i : bucket) {
					thru.add(i.value);
				}
			}
		}
		return thru;
	}
	
	public void clear() {
		for (java.util.Vector<Item<T> > bucket : items) {
			if (null != bucket) bucket.clear();
		}
		contentsCount = 0;
	}
	  
  
	private java.util.Vector<java.util.Vector<Item<T> > > items = null;
	private int itemsLen = 0;
	private int contentsCount = 0;
	
	private class ItemRef {
		IntMap<T>.ItemRef dereference(int key) {
			this.key = key;
			// A negative key gives a negative remainder, which items.get rejects with an
			// exception. For example, with 134 buckets, key 270 goes to bucket 2.
			mainIndex = key % itemsLen;
			java.util.Vector<Item<T> > bucket = items.get(mainIndex);
			if (null != bucket) {
				int len = bucket.size();
				for (secondaryIndex = 0; secondaryIndex < len; ++secondaryIndex) {
					if (bucket.get(secondaryIndex).key == key) return this;
				}
			}
			// -1 is the marker that itemAlreadyExists tests for an absent key.
			secondaryIndex = -1;
			return this;
		}

		boolean itemAlreadyExists() { return (secondaryIndex >= 0); }

		Item<T> getExistingItem() {
			// Valid only for the key most recently passed to dereference, since mainIndex and
			// secondaryIndex are shared across calls.
			return (itemAlreadyExists()) ? items.get(mainIndex).get(secondaryIndex) : null;
		}

		Item<T> removeExistingItem() {
			java.util.Vector<Item<T> > bucket;
			bucket = items.get(mainIndex);
			return bucket.remove(secondaryIndex);
		}
		
		Item<T> getOrAddItem() {
			Item<T> i;
			if (itemAlreadyExists()) {
				i = items.get(mainIndex).get(secondaryIndex);
			}
			else {
				java.util.Vector<Item<T> > bucket = items.get(mainIndex);
				if (null == bucket) {
					bucket = new java.util.Vector<Item<T> >(8);
					items.set(mainIndex, bucket);
				}
				i = new Item<T>(key);
				// Records the new item's position, so later calls on this cursor see the key as
				// present.
				secondaryIndex = bucket.size();
				bucket.add(i);
			}
			return i;
		}

		int key = 0, mainIndex = 0, secondaryIndex = -1;
	}  // class ItemRef


	private ItemRef ref;
	

	private class ValuesIterable implements Iterable<T>
	{
		public Iterator<T> iterator() {
			return new ValueIterator();
		}
	}  // class ValuesIterable
	

	
	private class ValueIterator implements Iterator<T>
	{
		ValueIterator() {
			iter = new ItemIterator();
		}
		
		public boolean hasNext() { return iter.hasNext(); }
		public T next() { return iter.next().value; }
		public void remove() { throw new UnsupportedOperationException(); }
		
		private ItemIterator iter = null;
	}
	

	private class ItemIterator implements Iterator<Item<T> >
	{
		/**
		 * Compares counts instead of scanning ahead, so the result depends on contentsCount
		 * staying in step with the buckets.
		 */
		public boolean hasNext()
			{ return (contentsCount > iteratedCount); }

		public Item<T> next() {
			Item<T> rslt = null;
			int items_len;

			// Moves past the item returned last time. Because it starts at -1, the first call
			// looks at index 0.
			++secondaryIndex;
		
			for (items_len = items.size(); mainIndex < items_len; ++mainIndex) {
				java.util.Vector<Item<T> > bucket = items.get(mainIndex);
				if (null != bucket) {
					int bucket_len = bucket.size();
					while (secondaryIndex < bucket_len) {
						rslt = bucket.get(secondaryIndex);
						if (null != rslt) { 
							iteratedCount++;
							removePossible = true;
							return rslt;
						}
						secondaryIndex++;
					}
				}
				// The next bucket is scanned from its first element.
				secondaryIndex = 0;
			}

			// No more items
			throw new NoSuchElementException();
		}

		public void remove() {
			if (!removePossible) throw new IllegalStateException();
			items.get(mainIndex).remove(secondaryIndex);
			// Removal shifts later elements down by one, so stepping back lets the next call's
			// increment land on the element that moved into the freed slot.
			secondaryIndex--;
			// The removed item no longer counts as iterated, so hasNext still sees the rest.
			iteratedCount--;
			contentsCount--;
			removePossible = false;
		}

		private int iteratedCount = 0;
		private int mainIndex = 0;
		private int secondaryIndex = -1;
		private boolean removePossible = false;
	}  // class ItemIterator
}
