package com.velbenia.util;

/**
 * It is like java.lang.String but is backed by a char[] and 
 * does not use additional internal class to indirect 
 * access to the data.
 */
public class CharSequenceFromArray implements CharSequence
{
    /**
     * Parameterless constructor.
     * The object will be of zero length and should be
     * configured with init()
     *
     * @see init()
     */
    public CharSequenceFromArray()
    {
    }

    /**
     * Provides array of characters that will back
     * the object. If the array is modified after that,
     * it will change the underlying character sequence.
     * <b>DANGER!</b>
     * One has to be a good programmer to know when to
     * modify and effect the content.
     *
     * @param source Array of characters
     *
     * @see init()
     */
    public CharSequenceFromArray(char[] source)
    {
        // Nothing is checked here. A null source fails when init reads its length.
        init(source);
    }

    /**
     * Provides array of characters that will back
     * the object as well as the boundaries within the
     * array that will outline a character sequence.
     * If the array is modified after that,
     * it will change the underlying character sequence.
     * <b>DANGER!</b>
     * One has to be a good programmer to know when to
     * modify and effect the content.
     *
     * @param source Array of characters
     * @param floor Start of the content holding part of the array.
     *        This index is inclusive.
     * @param roof End of the content holding part of the array.
     *        This index is exclusive.
     *
     * @see init()
     */
    public CharSequenceFromArray(char[] source, int floor, int roof)
    {
        init(source, floor, roof);
    }

    /**
     * Provides array of characters that will back
     * the object. If the array is modified after that,
     * it will change the underlying character sequence.
     * <b>DANGER!</b>
     * One has to be a good programmer to know when to
     * modify and effect the content.
     *
     * @param source Array of characters
     * @return Reference to the same object reconfigured.
     */
    public CharSequenceFromArray init(char[] source)
    {
        // The array is kept by reference, which makes the whole array the content.
        this.source = source;
        this.floor = 0;
        this.roof = this.source.length;

        return this;
    }

    /**
     * Provides array of characters that will back
     * the object. If the array is modified after that,
     * it will change the underlying character sequence.
     * <b>DANGER!</b>
     * One has to be a good programmer to know when to
     * modify and effect the content.
     *
     * @param source Array of characters
     * @param floor Start of the content holding part of the array.
     *        This index is inclusive.
     * @param roof End of the content holding part of the array.
     *        This index is exclusive.
     * @return Reference to the same object reconfigured.
     */
    public CharSequenceFromArray init(char[] source, int floor, int roof)
    {
        // The bounds are stored unchecked. A floor above roof or a roof past the array surfaces
        // later as a negative length or an array index failure.
        this.source = source;
        this.floor = floor;
        this.roof = roof;

        return this;
    }

    /**
     * @see java.lang.CharSequence
     */
    public int length()
    {
        return roof - floor;
    }

    /**
     * @see java.lang.CharSequence
     */
    public char charAt(int index)
    {
        // The negative check runs before the floor is added. Without it, a negative index could
        // still land inside the array, before floor, and read chars outside the slice.
        if (index < 0) 
            throw new IndexOutOfBoundsException("Failing index = " + index);

        index += floor;
        // The reported index is relative to this sequence, not to the array.
        if (index >= roof) 
            throw new IndexOutOfBoundsException("Failing index = " + (index - floor));
        
        return source[index];
    }

    /**
     * @see java.lang.CharSequence
     */
    public CharSequenceFromArray subSequence(int start, int end)
    {
        if ((start < 0) || (end < 0)) 
            throw new IndexOutOfBoundsException("Either start or end is less than zero.");

        // The offsets are relative to this view and become absolute array positions. For example,
        // floor 4 with subSequence(1, 3) reads array[5..7).
        start += floor;
        end += floor;

        // end is exclusive, so it may reach the roof
        if ((start > roof) || (end > roof))
            throw new IndexOutOfBoundsException("Either start or end is too big.");

        // The result shares the source array rather than copying the slice.
        return new CharSequenceFromArray(source, start, end);
    }

    /**
     * @see java.lang.CharSequence
     */
    public String toString()
    {
        // This is the only place where the content is copied out of the array.
        return new String(source, floor, roof - floor);
    }


    private char[] source = null;
    private int roof = 0;
    private int floor = 0;
}
