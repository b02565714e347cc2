/*
 * Tests IntMap and IntMapSync hashing, replacement, removal and iteration. It also tests IntVector
 * insertion, growth, gap filling, search and comparison, the vector's locking, and its list
 * iterator's remove and add.
 */
package com.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

/** IntMap, IntMapSync and IntVector, which the licence and the dialogs are kept in. */
public class IntCollectionsTest {

	@Test
	public void keysThatShareABucketStayApart() {
		// Keys 1, 3 and 5 are chosen to collide in so small a table. Putting 3 again replaces its
		// value, so the size stays 3.
		IntMap<String> map = new IntMapSync<String>(2, 1f); // two buckets
		map.put(1, "one");
		map.put(3, "three");
		map.put(5, "five");
		map.put(3, "THREE");
		assertEquals(3, map.size());
		assertEquals("THREE", map.get(3));
		assertEquals("five", map.remove(5));
		assertFalse(map.containsKey(5));
		// A key that was never put gives null, not an exception.
		assertNull(map.get(7));
		assertEquals(2, map.makeValuesVector().size());
		map.clear();
		assertTrue(map.isEmpty());
	}

	@Test
	public void removingThroughTheIteratorStillVisitsTheRest() {
		IntMap<String> map = new IntMap<String>(8, 0.5f);
		for (int k = 0; k < 6; k++) {
			map.put(k, "v" + k);
		}
		int visited = 0;
		// Even keys 0, 2 and 4 are removed while iterating. All six entries must still be visited,
		// and the odd keys that remain are listed in ascending order.
		for (Iterator<IntMap.Item<String>> it = map.iterator(); it.hasNext(); visited++) {
			if (it.next().getKey() % 2 == 0) {
				it.remove();
			}
		}
		assertEquals(6, visited);
		assertEquals(3, map.size());
		assertEquals("[1, 3, 5]", map.makeKeysVector().toString());
	}

	@Test
	public void insertsSetsAndRemovesShiftTheRest() {
		// Capacity 2 holds 1 and 3, so inserting 2 at index 1 must grow the array and shift 3
		// right.
		IntVector v = new IntVector(2);
		v.add(1);
		v.add(3);
		v.add(1, 2); // grows while inserting
		v.add(0, 0);
		assertEquals("0,1,2,3", v.toString());
		v.set(6, 6); // past the end: the gap reads 0
		assertEquals(7, v.size());
		assertEquals("0,1,2,3,0,0,6", v.toString());
		// Removes index 4, one of the gap zeros, leaving 0,1,2,3,0,6. indexOf then searches for
		// the value 0 from index 1 and finds it at 4.
		v.remove(4);
		assertEquals(4, v.indexOf(0, 1));
		// Comparison runs element by element. An equal array gives 0, and {0,1,3} is greater
		// because at the third element 2 < 3. The prefix {0,1,2} is otherwise equal but shorter,
		// so it compares as smaller.
		assertTrue(v.compareTo(new int[] {0, 1, 2, 3, 0, 6}) == 0);
		assertTrue(v.compareTo(new int[] {0, 1, 3}) < 0);
		assertTrue(v.compareTo(new IntVector(new int[] {0, 1, 2})) > 0);
	}

	@Test
	public void addWaitsForAThreadInsideAnotherOfTheVectorsMethods() throws Exception {
		IntVector v = new IntVector(4);
		Thread adder = new Thread(() -> v.add(1));
		// While this thread holds the vector's monitor, add(1) in the other thread must block,
		// which shows that add locks on the vector itself.
		synchronized (v) { // the monitor that set and the indexed add hold
			adder.start();
			// Polls until the adder blocks or ends. If add took no lock it would finish first, and
			// the next assert would fail.
			while (adder.isAlive() && adder.getState() != Thread.State.BLOCKED) {
				Thread.sleep(1);
			}
			assertEquals(Thread.State.BLOCKED, adder.getState());
		}
		adder.join();
		assertEquals(1, v.size());
	}

	@Test
	public void theListIteratorRemovesWithoutSkipping() {
		// Removing the current element must not skip the next one: all four values are seen, and
		// the odd ones are removed.
		IntVector v = new IntVector(new int[] {1, 2, 3, 4});
		IntVector.ListIterator it = v.listIterator();
		StringBuilder seen = new StringBuilder();
		while (it.hasNext()) {
			int n = it.next();
			seen.append(n);
			if (n % 2 == 1) {
				it.remove();
			}
		}
		assertEquals("1234", seen.toString());
		assertEquals("2,4", v.toString());
		// After the loop the cursor is at the end, so add appends 5, and previous returns it, as
		// java.util.ListIterator does.
		it.add(5);
		assertEquals("2,4,5", v.toString());
		assertEquals(5, it.previous());
	}
}
