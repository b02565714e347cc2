package com.velbenia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Timestamp;

/**
 * A simplified, efficient, and portable Java encoder and decoder.
 *
 * <br><br>Each encoded item begins with the "#" character, followed by the decimal length of
 * its content (or "n" for a null value), followed by a type character, followed by the content.
 *
 * <br><br>The following encoding types are supported:
 *
 * <br><br>String: "S", content is the String itself; a zero length String is "#0S" and a null
 * String is "#nS".
 *
 * <br><br>int: "I", content is the decimal digits, where the first character may be '-'.
 *
 * <br><br>long: "L", content is the decimal digits, where the first character may be '-'.
 *
 * <br><br>Timestamp: "T", content is Timestamp.toString(); a null Timestamp is "#nT".
 *
 * <br><br>float: "F", content is Float.toString().
 *
 * <br><br>double: "D", content is Double.toString().
 *
 * <br><br>boolean: "#1B0" indicates false while "#1B1" indicates true.
 *
 * <br><br>message mark: "##".
 *
 * <br><br>bytes: may not be supported by every implementation.
 *
 * <br><br>Each item is optionally followed by the system line separator.  Decoders skip any
 * characters found between items, since each content is accounted for by length.
 *
 * <p>All methods throwing IOException are provided in a version that throws Error instead, which
 * are distinguished by having "Qt" as part of their name.
 *
 * <br><br>If decode is called on input which ends before an item is complete, the returned
 * result is DECODE_IN_PROGRESS, and decoding continues with the next input given.
 */
public interface SimpleSerializer {


    /** See this.decode(). */
    public static final int DECODED_BYTE_ARRAY = 10;
    
    /**
     * Returned from decode() if the input ended before the next item was complete.
     */
    public static final int DECODE_IN_PROGRESS = 1;
    
    
    /** Returned from decode() when a message mark was decoded. */
    public static final int DECODED_MARK = 2;


    /** see this.decode(). */
    public static final int DECODED_STRING = 3;

    /** see this.decode(). */
    public static final int DECODED_INT = 4;

    /** see this.decode(). */
    public static final int DECODED_LONG = 5;

    /** see this.decode(). */
    public static final int DECODED_TIMESTAMP = 6;

    /** see this.decode(). */
    public static final int DECODED_FLOAT = 7;

    /** see this.decode(). */
    public static final int DECODED_DOUBLE = 8;
    
    /** see this.decode(). */
    public static final int DECODED_BOOLEAN = 9;



    //
    //================================================================================
    //   Output methods, for use when instantiated with one of the setOutput methods
    //================================================================================
    //

    /**
     * @return The output recorded since setOutputToRecordToString() was called, or null if
     * output is not being recorded to a String.
     */
    public abstract String getRecordedOutput();


    /**
     * Sets the output to a new String recorder, whose content is returned by getRecordedOutput().
     * 
     * @param estimatedOutputLength The expected length of the output.
     * @return this
     */
    public abstract SimpleSerializer setOutputToRecordToString( int estimatedOutputLength );


    /**
     * Sets the output destination for encodings.
     * 
     * @param output The output destination for encodings.
     * @return this
     */
    public abstract SimpleSerializer setOutput( Writer output );


    /**
     * Sets whether the system line separator is written after each encoding.  The default is true.
     * 
     * @param outputLineEndings Whether the System's line endings are written after each encoding
     * @return this
     */
    public abstract SimpleSerializer setOutputLineEndings( boolean outputLineEndings );


    
    /**
     * Encodes the given String, which may be null.
     * @param s The String to be encoded.
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeQt(String s);


    /**
     * Encodes the given String, which may be null, to be decoded later by decodeString().
     * 
     * @param s The String to be encoded.
     * @throws IOException if an IOException occurs.
     */
    public abstract void encode( String s ) throws IOException;


    /**
     * Encodes the given int value.
     * @param i The int to be encoded.
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeQt(int i);


    /**
     * Encodes the given int value to be decoded later by decodeInt().
     * 
     * @param i The int to be encoded
     * @throws IOException
     */
    public abstract void encode(int i) throws IOException;


    /**
     * Encodes the given long value.
     * @param l The long to be encoded.
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeQt(long l);


    /**
     * Encodes the given long value to be decoded later by decodeLong().
     * 
     * @param l The long to be encoded
     * @throws IOException
     */
    public abstract void encode(long l) throws IOException;


   /**
    * Encodes the given Timestamp value.  Accepts null and Timestamp objects as input.
    * @param t The Timestamp object to be transmitted, which may be null.
    * @throws Error if an IOException occurs.
    */
    public abstract void encodeQt(Timestamp t);


    /**
     * Encodes the given Timestamp to be decoded later by decodeTimestamp().  Accepts null and
     * Timestamp objects as input.
     * 
     * @param t The Timestamp object to be transmitted, which may be null.
     * @throws IOException if an IOException occurs.
     */
    public abstract void encode(Timestamp t) throws IOException;


    /**
     * Encodes the given float value.
     * <br><br>Note that the value is encoded as the string Float.toString() returns, which may be
     * in scientific notation.
     * @param f The float to be encoded.
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeQt(float f);


    /**
     * Encodes the given float to be decoded later by decodeFloat().
     * 
     * @param f The float to be encoded.
     * @throws IOException if an IOException occurs.
     */
    public abstract void encode(float f) throws IOException;


    /**
     * Encodes the given double value.
     * 
     * <br><br>Note that the value is encoded as the string Double.toString() returns, which may be
     * in scientific notation.
     * @param d The double to be encoded.
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeQt(double d);


    /**
     * Encodes the given double value to be decoded later by decodeDouble().
     * 
     * @param d The double to be encoded.
     * @throws IOException
     */
    public abstract void encode(double d) throws IOException;


    /**
     * Encodes the given boolean value.
     * @param b The boolean to be encoded.
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeQt(boolean b);


    /**
     * Encodes the given byte[] value.
     * 
     * @param ba The byte[] to be encoded.
     * @throws UnsupportedOperationException if the implementation does not support byte[].
     */
    public abstract void encodeQt(byte[] ba);


    /**
     * Encodes the given boolean value to be decoded later by decodeBoolean().
     * 
     * @param b The boolean to be encoded.
     * @throws IOException
     */
    public abstract void encode(boolean b) throws IOException;


    /**
     * Encodes the given byte[] value to be decoded later by decodeByteArray().
     * 
     * @param ba the byte[] to be encoded.
     * @throws UnsupportedOperationException if the implementation does not support byte[].
     */
    public abstract void encode(byte[] ba) throws IOException;


    /**
     * Encodes a message mark, which decode() reports as DECODED_MARK.
     * 
     * @throws Error if an IOException occurs.
     */
    public abstract void encodeMarkQt();


    /**
     * Encodes a message mark, which decode() reports as DECODED_MARK.
     * 
     * @throws IOException if an IOException occurs.
     */
    public abstract void encodeMark() throws IOException;


    /**
     * Flushes the output.
     * 
     * @throws Error if an IOException occurs.
     */
    public abstract void flushQt();


    /**
     * Flushes the output.
     * 
     * @throws IOException if an IOException occurs.
     */
    public abstract void flush() throws IOException;


    /**
     * Closes the output.
     * @throws Error if an IOException occurs.
     */
    public abstract void closeQt();


    /**
     * Closes the output.
     * @throws IOException if an IOException occurs.
     */
    public abstract void close() throws IOException;




    //
    //================================================================================
    //   Input methods
    //================================================================================
    //

    
    /**
     * Resets the decoder so that the next character decoded is considered the first character
     * of an input message, and drops the current input.
     * 
     * @return this
     */
    public abstract SimpleSerializer resetDecoder();

    
    /**
     * Sets the given Reader as the next input to decode.
     * 
     * @param in The Reader to use for input.
     * @return this
     */
    public abstract SimpleSerializer setInput(Reader in);

    
    /**
     * Sets the whole of the given CharSequence as the next input to decode.
     * 
     * @param in This is the CharSequence to use for input.
     * @return this
     */
    public abstract SimpleSerializer setInput(CharSequence in);

    
    /**
     * Sets the given CharSequence subsequence as the next input to decode.  The characters
     * decoded are those in the interval [floor, roof).
     * 
     * @param in The CharSequence to use for input.
     * @param floor Index of first position in "in" to decode.
     * @param roof One character beyond the last character in "in" to decode
     * @return this
     */
    public abstract SimpleSerializer setInput(CharSequence in, int floor, int roof);

    
    /**
     * Returns the offset of the next character to be decoded.
     *
     * <br><br>After the last character decoded this is the offset of the character after that
     * last character.  Therefore this is not the offset of the last character decoded, nor
     * is it the offset of the first character of the last item decoded.
     * 
     * @return The offset in the current input where the next character to decode will be read.
     */
    public abstract int getInputPosition();


    /**
     * Starts recording each input character decoded, clearing any prior recording first.
     *
     * Upon completion of recording input the content may be retrieved using
     * getRecordedInput() or stopRecordingInput().
     * 
     * @throws Error if recording is already in progress.
     */
    public abstract void startRecordingInput();


    /**
     * Starts recording each input character decoded.
     *
     * Upon completion of recording input the content may be retrieved using
     * getRecordedInput() or stopRecordingInput().
     * 
     * @param clearExistingRecordingFirst If true, any prior recording is cleared first,
     *        otherwise the new recording is appended to it.
     * @throws Error if recording is already in progress.
     */
    public abstract void startRecordingInput( boolean clearExistingRecordingFirst );


    /**
     * Stops recording input.
     * 
     * @return the recorded input.
     */
    public abstract String stopRecordingInput();


    /**
     * May be used if recording decode input.
     * 
     * @return The input recorded so far, or null if recording has never been started.
     */
    public abstract String getRecordedInput();





    //
    //================================================================================
    //  Decode methods which return a simple-type value.
    //================================================================================
    //

    /**
     * Decodes the next item as an int.
     * @return int decoded from next input.
     * @throws Error if an IOException occurs or if the item decoded is not an int.
     */
    public abstract int decodeIntQt();


    /**
     * Decodes the next item as an int.
     * @return int decoded from next input.
     * @throws IOException if an IOException occurs.
     */
    public abstract int decodeInt() throws IOException;


    /**
     * Decodes the next item as a long.
     * @return long decoded from next input.
     * @throws Error if an IOException occurs or if the item decoded is not a long.
     */
    public abstract long decodeLongQt();


    /**
     * Decodes the next item as a long.
     * @return long decoded from next input.
     * @throws IOException if an IOException occurs.
     */
    public abstract long decodeLong() throws IOException;


    /**
     * Decodes the next item as a String.
     * @return Decoded String, which may be null.
     * @throws Error if an IOException occurs or if the item decoded is not a String.
     */
    public abstract String decodeStringQt();


    
    /**
     * Decodes the next item as a String.
     * @return Decoded String, which may be null.
     * @throws IOException if an IOException occurs.
     */
    public abstract String decodeString() throws IOException;


    /**
     * Decodes the next item as a Timestamp.
     * @return Decoded Timestamp, which may be null.
     * @throws Error if an IOException occurs or if the item decoded is not a Timestamp.
     */
    public abstract Timestamp decodeTimestampQt();



    /**
     * Decodes the next item as a Timestamp.
     * @return Decoded Timestamp, which may be null.
     * @throws IOException if an IOException occurs.
     */
    public abstract Timestamp decodeTimestamp() throws IOException;


    /**
     * Decodes the next item as a float.
     * @return float decoded from next input.
     * @throws Error if an IOException occurs or if the item decoded is not a float.
     */
    public abstract float decodeFloatQt();


    /**
     * Decodes the next item as a float.
     * @return float decoded from next input.
     * @throws IOException if an IOException occurs.
     */
    public abstract float decodeFloat() throws IOException;


    /**
     * Decodes the next item as a double.
     * @return double decoded from next input.
     * @throws Error if an IOException occurs or if the item decoded is not a double.
     */
    public abstract double decodeDoubleQt();


    /**
     * Decodes the next item as a double.
     * @return double decoded from next input.
     * @throws IOException if an IOException occurs.
     */
    public abstract double decodeDouble() throws IOException;


    /**
     * Decodes the next item as a boolean.
     * @return boolean decoded from next input.
     * @throws Error if an IOException occurs or if the item decoded is not a boolean.
     */
    public abstract boolean decodeBooleanQt();


    /**
     * Decodes the next item as a boolean.
     * @return boolean decoded from next input.
     * @throws IOException if an IOException occurs.
     */
    public abstract boolean decodeBoolean() throws IOException;


    /**
     * Decodes the next item as a byte[].
     * 
     * @return byte[] decoded from next input.
     * @throws UnsupportedOperationException if the implementation does not support byte[].
     */
    public abstract byte[] decodeByteArrayQt();


    /**
     * Decodes the next item as a byte[].
     * @return byte[] decoded from next input.
     * @throws UnsupportedOperationException if the implementation does not support byte[].
     */
    public abstract byte[] decodeByteArray() throws IOException;


    /**
     * Decodes the next item from the current input.  Then you can use getDecoded*() to get the value.
     *
     * @return The type of the item decoded, as one of the DECODE_IN_PROGRESS or DECODED_* constants.
     * @throws Error if an IOException occurs.
     */
    public abstract int decodeQt();


    /**
     * Decodes the next item from the current input.  Then you can use getDecoded*() to get the value.
     * @return The type of the item decoded, as one of the DECODE_IN_PROGRESS or DECODED_* constants.
     * @throws IOException
     */
    public abstract int decode() throws IOException;


    /**
     * Decodes characters from the given array until an item is complete or the characters are
     * exhausted.  Then getTypeOfDecode() and getDecoded*() give the result.
     *
     * @param cbuf The array of char to read for this decode.
     * @param floor Index of the element in "cbuf" to read first.
     * @param roof One more than the index of the last element in "cbuf" to read.
     * @return The position after the last character consumed, counted from floor.
     */
    public abstract int decode( char[] cbuf, int floor, int roof );


    /**
     * Decodes characters from the given sequence until an item is complete or the characters are
     * exhausted.  Then getTypeOfDecode() and getDecoded*() give the result.
     *
     * @param cbuf The CharSequence input to read.
     * @param floor Index of first element in "cbuf" to read.
     * @param roof One more than the index of the last element in "cbuf" to read.
     * @return The index in "cbuf" after the last character consumed.
     */
    public abstract int decode( CharSequence cbuf, int floor, int roof );



    //
    //================================================================================
    //  Accessors for the most recently decoded item.
    //================================================================================
    //

    /**
     * @return The type of the most recently decoded item, or DECODE_IN_PROGRESS.
     */
    public abstract int getTypeOfDecode();


    /**
     * @return int decoded by the most recent decode.
     * @throws Error if the last item decoded was not an int.
     */
    public abstract int getDecodedInt();


    /**
     * @return long decoded by the most recent decode.
     * @throws Error if the last item decoded was not a long.
     */
    public abstract long getDecodedLong();


    /**
     * @return String decoded by the most recent decode, which may be null.
     * @throws Error if the last item decoded was not a String.
     */
    public abstract String getDecodedString();


    /**
     * @return Timestamp decoded by the most recent decode, which may be null.
     * @throws Error if the last item decoded was not a Timestamp.
     */
    public abstract Timestamp getDecodedTimestamp();


    /**
     * @return float decoded by the most recent decode.
     * @throws Error if the last item decoded was not a float.
     */
    public abstract float getDecodedFloat();


    /**
     * @return double decoded by the most recent decode.
     * @throws Error if the last item decoded was not a double.
     */
    public abstract double getDecodedDouble();


    /**
     * @return boolean decoded by the most recent decode.
     * @throws Error if the last item decoded was not a boolean.
     */
    public abstract boolean getDecodedBoolean();


    /**
     * Get the most recently decoded byte[].
     * @return The most recently decoded byte[].
     */
	public abstract byte[] getDecodedByteArray();


	
	
	//
	//================================================================================
	// Debug methods
	//================================================================================
	//

    /**
     * Writes a summary of the most recently decoded item and a line separator into the given
     * Writer, then flushes it.
     * @param out The destination for the content to write.
     */
    public abstract void dumpDecode( Writer out );


    /**
     * @return A description of the type of the decoded item, or its initial decode in progress state.
     */
    public abstract String formatTypeOfDecode();


    /**
     * @return A description of the given type of decoded item, or of the decode in progress state.
     */
    public abstract String formatTypeOfDecode( int typeOfDecode );


    /**
     * @return A summary of the most recently decoded item
     */
    public abstract String formatDecode();


}  // interface SimpleSerializer
