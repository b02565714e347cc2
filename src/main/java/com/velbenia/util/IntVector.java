package com.velbenia.util;

import java.util.NoSuchElementException;

/**
 * Class IntVector describes int vectors, like <code>Vector</code>.
 * This class is not the same as a Java <code>Vector&lt;Integer></code>,
 * in that it does not automatically box or unbox the entities
 * there within. This class is optimized for the case where you are
 * sure you want ints, and don't want the performance penalty of
 * autoboxing, and type casting should that occur accidentally.
 *
 * @see     java.util.Vector
 */
public class IntVector implements java.lang.Comparable
{
  /**
   * Whenever default capacities are needed, and this value is used.
   */
  private static final int DEFAULT_CAPACITY = 16;

  /***
   * The argument within each created and managed instance of this class
   * manages the size to its called upon to hold in a contiguous
   * 'int' array.
   */
  private int[] data = null;
  
  /**
   * This is 'high water mark' of valid data within <code>data</code>.
   * Valid int indexes of <code>data</code> range from <code>0</code>
   * to <code>hwm - 1</code>.
   */
  private int hwm = 0;
  
  /**
   * Describes the amount to to increase the physical capacity, if
   * the <code>data</code> array argument needs to be otherwise increased.
   */
  private int growBy = 0;
  
  /**
   * Used to synchronize threaded access points. It is this vector itself, the monitor that the
   * synchronized methods hold, so that every method excludes every other.
   */
  private final Object objLock = this;

  /**
   * Constructs an empty <code>IntVector</code> with the specified
   * initial capacity and capacity increment.
   *
   * @param   initialCapacity     the initial capacity of the vector.
   * @param   capacityIncrement   the amount by which the capacity is
   *                              increased when the vector overflows.
   */
  public IntVector(int initialCapacity, int capacityIncrement)
  {
    super();
    
    if (capacityIncrement < 0)
    {
      capacityIncrement = 0;
    }
    
    if (initialCapacity < 0)
    {
      initialCapacity = 0;
    }
    
    this.data = new int[initialCapacity];
    this.growBy = capacityIncrement;
  }

  /**
   * Constructs an empty <code>IntVector</code> with the specified
   * initial capacity, and growth factor of 0.
   *
   * @param   initialCapacity   the initial capacity of the vector.
   */
  public IntVector(int initialCapacity)
  {
    this(initialCapacity, 0);
  }

  /**
   * Constructs an empty <code>IntVector</code> with a capacity of
   * <code>DEFAULT_CAPACITY</code> and a capacity increment of 0.
   */
  public IntVector()
  {
    this(DEFAULT_CAPACITY, 0);
  }
  
  /**
   * Constructs a newly allocated <code>IntVector</code> containing
   * the same data as the specified <code>IntVector</code>.
   *
   * @param   beLikeMe   the vector of 'int' data to be copied in
   *                     to like order from.
   */
  public IntVector(IntVector beLikeMe)
  {
    this(beLikeMe.data.length, beLikeMe.growBy);
    if (beLikeMe.hwm > 0)
    {
      this.addAll(beLikeMe);
    }
  }
  
  /**
   * Constructs a newly allocated <code>IntVector</code> containing
   * the same data as the specified <code>IntVector</code>.
   *
   * @param   initialData   the array of 'int' data to be copied in
   *                        to like order and position from.
   */
  public IntVector(int[] initialData)
  {
    this(initialData.length, 0);
    if (initialData.length > 0)
    {
      this.addAll(initialData);
    }
  }
  
  /**
   * Returns the logical size of the int vector, which is the size through
   * the <i>high water mark</i> indexed data, rather than the physical 
   * size of the representing arrays.
   * The caller must be assured, that the vector doesn't get changed,
   * or the results should be unexpected.
   *
   * @return   the size of the vector.
   */
  public int size()
  {
    synchronized(this.objLock)
    {
      return this.hwm;
    }
  }

  /**
   * Returns <code>true</code> if this <code>IntVector</code> object
   * contains no elements.
   *
   * @return   <code>true</code> if this <code>IntVector</code> object
   *           contains no elements; <code>false</code> otherwise.
   */
  public boolean isEmpty()
  {
    synchronized(this.objLock)
    {
      return (this.hwm == 0);
    }
  }

  /**
   * Returns <code>true</code> is this <code>IntVector</code> object
   * contains the specified element.
   *
   * @param   elem     the desired value.
   * @return  <code>true</code> if this <code>IntVector</code> object
   *          contains the specified element;
   *          <code>false</code> otherwise.
   */
  public boolean contains(int elem)
  {
    synchronized(this.objLock)
    {
      for (int i = 0;  i < this.hwm;  i++)
      {
        if (this.data[i] == elem)
        {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Searches for the first occurence of the given argument, beginning
   * at the 0-based index, and testing for equality using the
   * <code>==</code> method.
   *
   * @param   elem   the desired value.
   * @return  the index of the first occurrence of the argument in
   *          in this vector; returns <code>-1</code> if the value
   *          is not found.
   */
  public synchronized int indexOf(int elem)
  {
    return this.indexOf(elem, 0);
  }
  
  /**
   * Searches for the first occurence of the given argument, beginning
   * the search at <code>index</code>, and testing for equality using
   * the standard <code>==</code> method.
   *
   * @param   elem    the desired value.
   * @param   index   the index from which to begin searching.
   * @return  the index of the first occurrence of the element in
   *          this vector at position <code>index</code> or later 
   *          in the vector; returns <code>-1</code> if the value 
   *          is not found.
   */
  public int indexOf(int elem, int index)
  {
    synchronized(this.objLock)
    {
      if (index < this.hwm)
      {
        while (index < this.hwm)
        {
          if (this.data[index] == elem)
          {
            return index;
          }
          ++index;
        } 
      }
      return -1;
    }
  }
  
  /**
   * Returns an array containing all of the elements in this
   * <code>IntVector</code> in the correct order.
   * The caller must be assured, that the vector doesn't get changed,
   * or the results should be unexpected.
   *
   * @return   an array containing all of the elements in this
   *           <code>IntVector</code> in the correct order.
   */
  public int[] toArray()
  {
    synchronized(this.objLock)
    {
      int[] array = new int[this.hwm];
      if (this.hwm > 0)
      {
        System.arraycopy(this.data, 0, array, 0, this.hwm);
      }
      return array;
    }
  }

  /**
   * Returns an array containing all of the elements in this
   * <code>IntVector</code> in the correct order.
   * If the <code>IntVector</code> fits in the specified array, it is
   * returned therein. Otherwise, a new array is allocated with the
   * size of this <code>IntVector</code>.<p>
   * The caller must be assured, that the vector doesn't get changed,
   * or the results should be unexpected.<p>
   * If the int object array fits in array with room to spare (i.e., 
   * the array has more elements than the <code>IntVector</code>), 
   * the element in the array immediately following the end of the 
   * collection is set to a 0 object. This may be useful in 
   * determining the length of this <code>IntVector</code> only
   * if the caller knows that this <code>IntVector</code> does not
   * contain ay 0 objects.
   *
   * @param   dest   the array into which the elements of the
   *                 <code>IntVector</code> are to stored, if it is big
   *                 enough; otherwise, a new array is allocated
   *                 for this purpose.
   * @return  an array containing all of the elements in this
   *          <code>IntVector</code> in the correct order.
   */
  public synchronized int[] toArray(int[] dest)
  {
    if (dest.length < this.hwm)
    {
      dest = this.toArray();
    }
    else
    {
      if (this.hwm > 0)
      {
        System.arraycopy(this.data, 0, dest, 0, this.hwm);
      }
      if (dest.length > this.hwm)
      {
        dest[this.hwm] = 0;
      }
    }
    return dest;
  }

  /**
   * Adds the specified object to the end of this <code>IntVector</code>.
   * The size of this <code>IntVector</code> is increased by 1.
   *
   * @param elem   the desired value.
   */
  public boolean add(int elem)
  {
    synchronized(this.objLock)
    {
      if (this.hwm >= this.data.length)
      {
        this.incrementCapacity();
      }
      
      this.data[this.hwm++] = elem;
    }
    return true;
  }

  /**
   * Returns a reference to to the int object in this <code>IntVector</code>
   * at the ordinal position specified by the argument.
   *
   * @param index   specifies which element to retrieve.
   * @return  A reference to the object in this <code>IntVector</code>
   *          whose ordinal position is <code>index</code>.
   */
  public int get(int index)
  {
    synchronized(this.objLock)
    {
      if ((index < 0) || (index >= this.hwm))
      {
        throw new IndexOutOfBoundsException("IntVector: index out of bounds at index " + index + ", IntVector size is " + this.hwm);
      }
      return this.data[index];
    }
  }

  /**
   * Replaces the entry in this <code>IntVector</code> at an ordinal
   * position of <code>index</code> with <code>elem</code>.
   * Growth of this <code>IntVector</code>'s physical array, or size
   * through the high water mark is forced, if needed.
   *
   * @param index The ordinal position of the int in this
   *              <code>IntVector</code> to replace.
   * @param elem  The <code>int</code> replacing <code>elem</code>.
   */
  public synchronized boolean set(int index, int elem)
  {
    if (index >= this.data.length)
    {
      this.incrementCapacity(index + 1);
    }
    this.data[index] = elem;
    if (index >= this.hwm)
    {
      this.hwm = index + 1;
    }

    return true;
  }

  /**
   * Inserts the <code>elem</code> as an entry in this <code>IntVector</code>
   * at an ordinal position of <code>index</code>.
   *
   * @param index The ordinal position of the new int in this
   *              <code>IntVector</code> to be newly occupied.
   * @param elem  The <code>int</code> to insert into this
   *              <code>IntVector</code> at <code>index</code>.
   */
  public synchronized boolean add(int index, int elem)
  {
    if (index >= this.hwm)
    {
      return this.set(index, elem);
    }
    else if (this.hwm >= this.data.length)
    {
      int[] newData = new int[nextCapacity(this.hwm + 1)];
      if (index > 0)
      {
        System.arraycopy(this.data, 0, newData, 0, index);
      }
      if (this.hwm - index > 0)
      {
        System.arraycopy(this.data, index, newData, index + 1, 
            this.hwm - index);
      }
      this.data = newData;
    }
    else if (this.hwm - index > 0)
    {
      System.arraycopy(this.data, index, this.data, index + 1, this.hwm - index);
    }
    
    this.data[index] = elem;
    ++this.hwm;
    return true;
  }
  
  /**
   * This method appends all elements of an <code>IntVector</code>
   * to the end of this <code>IntVector</code>.
   *
   * @param   other   the elements to be appended to this
   *                  <code>IntVector</code>.
   * @return  <code>true</code> if this <code>IntVector</code> changed
   *          as a result of the call.
   */
  public synchronized boolean addAll(IntVector other)
  {
    return this.addArray(other.data, other.hwm);
  }
  
  /**
   * This method appends all elements of an <code>int</code> array
   * to the end of this <code>IntVector</code>.
   *
   * @param   other   the elements to be appended to this
   *                  <code>IntVector</code>.
   * @return  <code>true</code> if this <code>IntVector</code> changed
   *          as a result of the call.
   */
  public synchronized boolean addAll(int[] other)
  {
    return this.addArray(other, other.length);
  }
  
  /**
   * This method appends the first <code>otherLength</code> elements
   * of an <code>int</code> array to the end of this
   * <code>IntVector</code>.
   *
   * @param   other   the elements to be appended to this
   *                  <code>IntVector</code>.
   * @param   otherLength   the number of elements to append.
   * @return  <code>true</code> if this <code>IntVector</code> changed
   *          as a result of the call.
   */
  private synchronized boolean addArray(int[] other, int otherLength)
  {
    boolean changed = false;
    
    if (otherLength > 0)
    {
      this.ensureCapacity(this.hwm + otherLength);
      System.arraycopy(other, 0, this.data, this.hwm, otherLength);
      this.hwm += otherLength;
      changed = true;
    }
    return changed;
  }

  /**
   * Removes the element at the specified ordinal <code>index</code>
   * from this <code>IntVector</code> object.
   * The ordinal positions of any other elements in the array
   * (i.e. with larger <code>index</code>) are reduced by 1.<p>
   * The size of this <code>IntVector</code> is reduced by 1.
   *
   * @param index  The index of the object to remove.
   * @return <code>true</code> if this <code>IntVector</code>  changed
   *         as a result of the call.
   */
  public boolean remove(int index)
  {
    synchronized(this.objLock)
    {
      if ((index < 0) || (index >= this.hwm))
      {
        throw new IndexOutOfBoundsException("IntVector: index out of bounds at index " + index + ", IntVector size is " + this.hwm);
      }
      
      --this.hwm;
      if (index != this.hwm)
      {
        System.arraycopy(this.data, index + 1, this.data, index, this.hwm - index);
      }
    }
    return true;
  }

  /**
   * Removes all of the elements
   * from this <code>IntVector</code> object, leaving it empty.
   * This <code>IntVector</code>'s capacity and capacity increment
   * values remain until tha hwm is later increased.
   */
  public void clear()
  {
    synchronized(this.objLock)
    {
      this.hwm = 0;
    }
  }
  
  /**
   * Returns an iterator over the elements in this list in proper 
   * sequence.
   *
   * @return   an iterator over the elements in this list in proper 
   *           sequence.
   * @see   ListIterator
   */
  public ListIterator listIterator()
  {
    return new ListIterator(0);
  }

  /**
   * Returns a list-iterator of the elements in this list 
   * (in proper sequence), starting at the specified position in the list.
   * Obeys the general contract of ListIterator.next, and ListIterator.previous.
   *
   * @param   index   index of first element to be returned from 
   *                  the list-iterator (by a call to next).
   * @return  a ListIterator of the elements in this list in 
   *          proper sequence, starting at the specified position 
   *          in the list.
   * @see   ListIterator
   * @throws IndexOutOfBoundsException if the index is out of range 
   *        (index < 0 || index >= size()).
   */
  public ListIterator listIterator(int index)
  {
    synchronized(this.objLock)
    {
      if ((index < 0) || (index >= this.hwm))
      {
        throw new IndexOutOfBoundsException("IntVector: creating iterator at index " + index + ", IntVector size is " + this.hwm);
      }
      return new ListIterator(index);
    }
  }

  /**
   * Increases the capacity of this <code>IntVector</code>, if necessary,
   * to ensure that it can hold at least the capacity argument.
   *
   * @param   minCapacity   the desired minimum capacity.
   */
  public void ensureCapacity(int minCapacity)
  {
    synchronized(this.objLock)
    {
      if (this.data.length < minCapacity)
      {
        int[] newData = new int[minCapacity];
        if (this.hwm > 0)
        {
          System.arraycopy(this.data, 0, newData, 0, this.hwm);
        }
        newData[this.hwm] = 0;
        this.data = newData;
      }
    }
  }

  /**
   * Trims the capacity of this vector to be the vector's current
   * hwm. An application can use this operation to minimize 
   * the storage of a vector.
   */
  public void trimToSize()
  {
    synchronized(this.objLock)
    {
      if (this.hwm < this.data.length)
      {
        int[] newData = new int[this.hwm];
        if (this.hwm > 0)
        {
          System.arraycopy(this.data, 0, newData, 0, this.hwm);
        }
        this.data = newData;
      }
    }
  }
  
  /**
   * Returns a summary made up of the first at most
   * 128 int elements within this <code>IntVector</code> as a
   * comma separated list, followed by a count of the remaining
   * elements if there are more than 128. An empty vector gives
   * an empty string.
   *
   * @return  a summary of the beginning content of this
   *          <code>IntVector</code>.
   */
  public String toString()
  {
    synchronized(this.objLock)
    {
      if (this.hwm <= 0)
      {
        return "";
      }
      else
      {
        final int numScoops = (this.hwm < 128 ? hwm : 128);
        StringBuffer sb = new StringBuffer(32 + (12 * numScoops));
        sb.append(this.data[0]);
        for (int i = 1;  i < numScoops;  i++)
        {
          sb.append(',').append(this.data[i]);
        }
        if (this.hwm > 128)
        {
          sb.append(", ").append(this.hwm - 128).append(" more ...");
        }
      return sb.toString();
      }
    }
  }

  /**
   * Compares this object with the specified object for order.
   * Returns a negative integer, zero, or a positive integer as 
   * this object is less than, equal to, or greater than the 
   * specified object. An object that is neither an
   * <code>IntVector</code> nor an <code>int</code> array compares
   * as greater than this object.
   *
   * @param   o the object to be compared.
   * @return  a negative integer, zero, or a positive integer as 
   *          this object is less than, equal to, or greater than the 
   *          specified object.
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public synchronized int compareTo(Object o)
  {
    if (o == null)
    {
      return 1;
    }
    
    IntVector intVector;
    try
    {
      intVector = (IntVector) o;
    }
    catch (Exception e)
    {
      int[] intArray;
      try
      {
        intArray = (int[])o;
      }
      catch (Exception e2)
      {
        return -1;
      }
      return this.compareToArray(intArray, intArray.length);
    }
    return this.compareToArray(intVector.data, intVector.hwm);
  }
  
  /**
   * Compares this object with the specified object for order.
   * Returns a negative integer, zero, or a positive integer as 
   * this object is less than, equal to, or greater than the 
   * specified object.
   *
   * @param   intVector the object to be compared.
   * @return  a negative integer, zero, or a positive integer as 
   *          this object is less than, equal to, or greater than the 
   *          specified object.
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public synchronized int compareTo(IntVector intVector)
  {
    if (intVector == null)
    {
      return 1;
    }
    
    return compareToArray(intVector.data, intVector.hwm);
  }
  
  /**
   * Compares this object with the specified object for order.
   * Returns a negative integer, zero, or a positive integer as 
   * this object is less than, equal to, or greater than the 
   * specified object.
   *
   * @param   intArray the object to be compared.
   * @return  a negative integer, zero, or a positive integer as 
   *          this object is less than, equal to, or greater than the 
   *          specified object.
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public synchronized int compareTo(int[] intArray)
  {
    if (intArray == null)
    {
      return 1;
    }
    
    return compareToArray(intArray, intArray.length);
  }
  
  /**
   * Compares this object with the specified object for order.
   * Returns a negative integer, zero, or a positive integer as 
   * this object is less than, equal to, or greater than the 
   * specified object.
   *
   * @param   otherArray the array to be compared.
   * @param   otherLength the length of the array to be compared.
   * @return  a negative integer, zero, or a positive integer as 
   *          this object is less than, equal to, or greater than the 
   *          specified object.
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  private int compareToArray(int[] otherArray, int otherLength)
  {
    synchronized(this.objLock)
    {
      int commonLen = (this.hwm < otherLength ? this.hwm : otherLength);
      for (int index = 0;  index < commonLen; index++)
      {
        if (this.data[index] > otherArray[index])
        {
          return 1;
        }
        if (this.data[index] < otherArray[index])
        {
          return -1;
        }
      } 
      return this.hwm - otherLength;
    }
  }
  
  /**
   * Called when it is discovered that the space theoretically
   * allocated for the argumented physical <code>data</code> array
   * within this instance are insufficient to contain any
   * more 'int' data.
   */
  private synchronized void incrementCapacity()
  {
    ensureCapacity(nextCapacity(0));
  }
  
  /**
   * Called when it is discovered that the space theoretically
   * allocated for the argumented physical <code>data</code> array
   * within this instance are insufficient to contain the 
   * called for ordinal position <code>minCapacity</code>.
   *
   * @param  minCapacity, under-laying the call for this action.
   */
  private synchronized void incrementCapacity(int minCapacity)
  {
    ensureCapacity(nextCapacity(minCapacity));
  }
  
  /**
   * Determines the next capacity to allocate to <code>data[]</code>
   * for this instance.
   * If the <code>growBy</code> value isn't greater than zero,
   * the next size to be used is double the current. Otherwise,
   * any 'int' value 'x' found to be less than <code>minCapacity</code>
   * is ignored, and <code>minCapacity</code> is returned instead.
   *
   * @return  a useful new allocation size of the <code>data[]</code>
   *          array.
   */
  private int nextCapacity(int minCapacity)
  {
    synchronized(this.objLock)
    {
      int x = this.data.length + (this.growBy > 0 ? this.growBy : this.data.length);
      x = (x == 0 ? 1 : x);
      return (x < minCapacity ? minCapacity : x);
    }
  }

  /**
   * An iterator for lists that allows the programmer to traverse 
   * the list in either direction, modify the list during 
   * iteration, and obtain the iterator's current position in the 
   * list. A ListIterator has no current element; its cursor 
   * position always lies between the element that would be 
   * returned by a call to previous() and the element that 
   * would be returned by a call to next(). An iterator for a list 
   * of length 'n' has n+1 possible cursor positions, as illustrated 
   * by the carets (^) below:<pre>
   * 
   *                       Element(0)   Element(1)   Element(2)   ... Element(n-1)
   * cursor positions:  ^            ^            ^            ^                  ^
   *                  </pre>
   *
   * Note that the remove() and set(Object) methods are not 
   * defined in terms of the cursor position; they are defined to 
   * operate on the last element returned by a call to next() or 
   * previous().
   *
   * @see java.util.Collection
   * @see java.util.Iterator
   * @see java.util.Enumeration
   * @see java.util.Set
   * @see java.util.List
   * @see java.util.Map
   * @see java.util.SortedSet
   * @see java.util.SortedMap
   * @see java.util.Collection
   * @see java.util.Set#iterator()
   * @see java.util.List#listIterator()
   */
  public class ListIterator
  {
    private int iterationIndex = 0;
        
    private int changePoint = -1;
    
    private ListIterator(int startingPoint)
    {
      this.iterationIndex = startingPoint;
    }
    
    /**
     * Returns true if this list iterator has more elements 
     * when traversing the list in the forward direction.
     *
     * @return true if this list iterator has more elements 
     *          when traversing the list in the forward direction.
     * @see java.util.ListIterator#next()
     */
    public boolean hasNext()
    {
      return this.iterationIndex < hwm;
    }

    /**
     * Returns the next element in the list.
     *
     * @return  the next element in the list.
     */
    public int next()
    {
      if (this.iterationIndex >= hwm)
      {
        throw new NoSuchElementException("IntVector: iterating next int at index " + this.iterationIndex + ", IntVector size is " + hwm);
      }
      this.changePoint = this.iterationIndex;
      return data[this.iterationIndex++];
    }

    /**
     * Returns true if this list iterator has more elements when 
     * traversing the list in the reverse direction.
     *
     * @return  true if this list iterator has more elements when 
     *          traversing the list in the reverse direction.
     * @see java.util.ListIterator#previous()
     */
    public boolean hasPrevious()
    {
      if (this.iterationIndex > hwm)
      {
        this.iterationIndex = hwm;
      }
      return this.iterationIndex > 0;
    }

    /**
     * Returns the previous element in the list.
     *
     * @return  the previous element in the list.
     */
    public int previous()
    {
      if ((1 > this.iterationIndex) || (this.iterationIndex > hwm))
      {
        throw new NoSuchElementException("IntVector: iterating previous int at index " + (this.iterationIndex - 1) + ", IntVector size is " + hwm);
      }
      this.changePoint = --this.iterationIndex;
      return data[this.iterationIndex];
    }

    /**
     * Returns the index of the element that would be returned by a
     * subsequent call to <code>next</code>.
     * (Returns list size if the list iterator is at the
     * end of the list.)
     * 
     * @return  the index of the element that would be returned by a
     *          subsequent call to <code>next</code>,
     *          or list size if list iterator is at end of list.
     * @see java.util.ListIterator#previousIndex()
     */
    public int nextIndex()
    {
      if (this.iterationIndex > hwm)
      {
        this.iterationIndex = hwm;
      }
      return this.iterationIndex;
    }

    /**
     * Returns the index of the element that would be returned by a
     * subsequent call to <code>previous</code>.
     * (Returns -1 if the list iterator is at the
     * beginning of the list.)
     * 
     * @return   the index of the element that would be returned by a
     *           subsequent call to <code>previous</code>,
     *           or -1 if list iterator is at beginning of list.
     * @see java.util.ListIterator#nextIndex()
     */
    public int previousIndex()
    {
      if (this.iterationIndex > hwm)
      {
        this.iterationIndex = hwm;
      }
      return this.iterationIndex - 1;
    }

    /**
     * Removes from the list the last element that was returned 
     * by next() or previous() (optional operation). This call can 
     * be made only once per call to next or previous. It can be 
     * made only if add(Object) has not been called after the last 
     * call to next or previous.
     */
    public void remove()
    {
      if ((this.changePoint < 0) || (this.changePoint >= hwm))
      {
        throw new IllegalStateException("IntVector: attempt to remove through iterator, without first iterating to a valid point.");
      }
      IntVector.this.remove(this.changePoint);
      // After next() the removed element lay before the cursor, so the cursor moves back with it.
      if (this.changePoint < this.iterationIndex)
      {
        --this.iterationIndex;
      }
      this.changePoint = -1;
    }    

    /**
     * Replaces the last element returned by next() or previous() 
     * with the specified element (optional operation). This call 
     * can be made only if neither remove() nor add(Object) have been 
     * called after the last call to next or previous.
     *
     * @param elem   The object with which to replace the last element
     *               returned by next() or previous().
     */
    public void set(int elem)
    {
      if ((this.changePoint < 0) || (this.changePoint >= hwm))
      {
        throw new IllegalStateException("IntVector: attempt to set through iterator, without first iterating to a valid point.");
      }
      data[this.changePoint] = elem;
    }    

    /**
     * Inserts the specified element into the list (optional operation). 
     * The element is inserted immediately before the next element 
     * that would be returned by next(), if any, and after the next 
     * element that would be returned by previous(), if any. (If 
     * the list contains no elements, the new element becomes the 
     * sole element on the list.) The new element is inserted before 
     * the implicit cursor: a subsequent call to next would be 
     * unaffected, and a subsequent call to previous would return 
     * the new element. (This call increases by one the value that 
     * would be returned by a call to nextIndex or previousIndex.)
     *
     * @param elem   The new element to be added.
     */
    public void add(int elem)
    {
      this.iterationIndex = (this.iterationIndex > hwm ? hwm : this.iterationIndex);
      IntVector.this.add(this.iterationIndex++, elem);
      this.changePoint = -1;
    }
  }
}
