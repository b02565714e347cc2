package com.velbenia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Timestamp;

/**
 * Portable Java implementation of SimpleSerializer which can be used on both J2SE and Android.
 *
 * <br><br>This implementation does not require any external libraries.
 *
 * <br><br>See SimpleSerializer for overall information about the protocol and API.
 *
 * <br><br>The *Qt methods do everything non-Qt versions do, but suppress checked exceptions by
 * catching them and throwing Errors if any occur.
 *
 * <br><br>byte[] encoding and decoding are not supported by this implementation.
 */
public class SerializerJ implements SimpleSerializer {


    //================================================================================
    // Private constants
    //================================================================================

    /** The tag for the Android log. */
    private static final String TAG = "velbeNia";

    /** Verbose diagnostics flag; currently off. */
    private static final boolean VERBOSE = false;

    /** System end of line sequence */
    private static final String systemLineSeparator = System.getProperty("line.separator");


    /**
     * Size of the input buffer allocated for Reader input.
     */
    private static int BUFFER_LEN = 2048;
    
    
    /**
     * State for being between items, waiting for the next '#'.
     */
    private static final int ST_QUIESCENT = 1;
    
    /**
     * State while reading the length of an item.
     */
    private static final int ST_LENGTH = 2;
    
    
    /** State for accumulating a String decode. */
    private static final int ST_STRING = 3;
    
    /** State for accumulating an int decode. */
    private static final int ST_INT = 4;

    /** State for accumulating a long decode. */
    private static final int ST_LONG = 5;
    
    /** State for accumulating a Timestamp decode. */
    private static final int ST_TIMESTAMP = 6;

    /** State for accumulating a float decode. */
    private static final int ST_FLOAT = 7;
    
    /** State for accumulating a double decode. */
    private static final int ST_DOUBLE = 8;

    /** State for reading a boolean decode. */
    private static final int ST_BOOLEAN = 9;

    
    
    //================================================================================
    // Input fields
    //================================================================================

    /**
     * Input set by setInput(CharSequence), if any.
     */
    private CharSequence inStr = null;


    /**
     * Initially null.
     * The Reader set by setInput(Reader), if any.
     */
    private Reader inReader = null;

    /**
     * Initially null.  Lazy allocated by setInput(Reader) to receive Reader input.
     */
    private char[] inBuffer = null;

    /**
     * Initially 0.  Reset to zero when starting to re-buffer from an input Reader.
     * 
     * Index of the next input character to decode.
     */
    private int inFloor = 0;
    
    /**
     * Initially 0.  Set to the number of characters read when re-buffering from an input Reader.
     * 
     * Index of the first location in the input which is beyond usable input.  The character at
     * this index is not part of the unparsed input.
     */
    private int inRoof = 0;
    
    /**
     * Number of input characters consumed from earlier buffers of Reader input.
     */
    private int inPosAtLastRebuffer = 0;
    
    /**
     * Lazy allocated, and reused on each rebuffer while setInput(Reader) remains in effect.
     * The input sequence presented to decode if there is a Reader input.
     */
    private CharSequenceFromArray inCharSeq = null;
    
    
    //================================================================================
    // Decoder state
    //================================================================================
    
    
    /**
     * Initially ST_QUIESCENT.  Reset to ST_QUIESCENT upon completion of decoding each item,
     * and by resetDecoder().
     */ 
    private int state = ST_QUIESCENT;

    /**
     * Length of the item being decoded, being accumulated or counted down, or -1 for a null item.
     */
    private int len = 0;

    /**
     * Received state corresponding to ST_* for the most recent decode().
     */
    private int rxItemState = DECODE_IN_PROGRESS;
    
    /**
     * Used while accumulating a decoded String, Timestamp, float or double.
     * 
     * Initially null.  Lazy allocated by clearRxStringEtc(), and reused thereafter.
     */
    private StringBuilder rxStringBuilder = null;
    
    
    /**
     * Initially null.  Reset to null by clearRxStringEtc().
     * 
     * Set from rxStringBuilder on the first request for the decoded String.
     */
    private String rxString = null;

    /**
     * Initially false.  Set if an int or long being decoded is negative.
     */
    private boolean rxNegative = false;
    
    /**
     * Initially 0.  Reset to 0 when starting an int or long decode, and accumulates its digits.
     */
    private long rxLong = 0L;
    
    /**
     * Initially null.  Reset to null by clearRxStringEtc().
     * 
     * Set from rxStringBuilder on the first request for the decoded Timestamp.
     */
    private Timestamp rxTimestamp = null;
    
    
    /*
     * Float and double decoding are done by accumulating the corresponding characters from the
     * input and then using "Float.parseFloat(rxStringBuilder.toString())" and 
     * "Double.parseDouble(rxStringBuilder.toString())" respectively.
     */ 
    

    /**
     * Initially Float.NaN.
     * Reset to NaN by clearRxStringEtc().
     * 
     * Set when the first request for the corresponding value occurs.
     */
    private float rxFloat = Float.NaN;
    
    /**
     * Initially Double.NaN.
     * Reset to NaN by clearRxStringEtc().
     * 
     * Set when the first request for the corresponding value occurs.
     */
    private double rxDouble = Double.NaN;
    
    
    /**
     * If ST_BOOLEAN, the value.
     */
    private boolean rxBoolean = false;
    
    
    //================================================================================
    // Recorder state
    //================================================================================

    /**
     * Initially false, set to true by startRecordingInput, and set to false by stopRecordingInput.
     */
    private boolean recordInput = false;
    
    /**
     * Lazy allocated on the first call to startRecordingInput, re-used thereafter.
     */
    private StringBuilder recorder = null;


    //================================================================================
    // Output operation state
    //================================================================================

    /**
     * Used for encoding operations.  Initially null.
     */
    private Writer out = null;

    /**
     * line separator to include with each encoding, or null if omitting end of line markers.
     */
    private String lineSeparator = systemLineSeparator;
	

    //================================================================================
    // Output configuration
    //================================================================================



    @Override
    public SerializerJ setOutputToRecordToString( int estimatedOutputLength ) {
        // Replaces any earlier output without flushing or closing it.
        this.out = new StringWriterNoSync( estimatedOutputLength );
        
        return this;
    }

    @Override
    public String getRecordedOutput() {
        // Only a Writer whose exact class is StringWriterNoSync counts. Any other Writer given to
        // setOutput(), including a subclass, gives null.
        return out != null && StringWriterNoSync.class.equals( out.getClass() ) ? out.toString() : null;
    }


    @Override
    public SerializerJ setOutput(Writer output) {
        this.out = output;
        return this;
    }


    @Override
    public SerializerJ setOutputLineEndings(boolean outputLineEndings) {
        this.lineSeparator = outputLineEndings ? systemLineSeparator : null;
        return this;
    }



    //================================================================================
    // Encoder methods
    //================================================================================

    @Override
    public void encodeQt(String s) {
        // Only IOException is wrapped; runtime exceptions pass through unchanged.
        try { encode( s ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encode(String s) throws IOException {
        encodeCommon( 'S', s );
    }    
    
    @Override
    public void encodeQt(int i) {
        try { encode( i ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encode(int i) throws IOException {
        encodeCommon( 'I', Integer.toString( i ) );
    }

    @Override
    public void encodeQt(long l) {
        try { encode( l ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encode(long l) throws IOException {
        encodeCommon( 'L', Long.toString( l ) );
    }

    @Override
    public void encodeQt(Timestamp t) {
        try { encode( t ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encode(Timestamp t) throws IOException {
        encodeCommon( 'T', t != null ? t.toString() : null );
    }

    
    
    @Override
    public void encodeQt(float f) {
        try { encode( f ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encode(float f) throws IOException {
        encodeCommon( 'F', Float.toString( f ) );
    }


    @Override
    public void encodeQt(double d) {
        try { encode( d ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }

    
    @Override
    public void encode(double d) throws IOException {
        encodeCommon( 'D', Double.toString( d ) );
    }

    
    @Override
    public void encodeQt(boolean b) {
        try { encode( b ); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encodeQt(byte[] ba) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void encode(boolean b) throws IOException {
        // Booleans are written as fixed literals rather than through encodeCommon(), and have no
        // null form.
        out.append( b ? "#1B1" : "#1B0" );
        finishEncoding();
    }
    
    @Override
    public void encode(byte[] ba) throws IOException {
        throw new UnsupportedOperationException();
    }
    
    
    @Override
    public void encodeMarkQt() {
        try { encodeMark(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    @Override
    public void encodeMark() throws IOException {
        out.append( "##" );
        finishEncoding();
    }
    
    
    /**
     * Writes '#', then the length of the data (or 'n' if the data is null), then the type char,
     * then the data.  The encoded output is written directly.
     * 
     * @param type One of the type codes 'S', 'I', 'L', 'T', 'F' or 'D'.
     * @param data The data to transmit, which may be null.
     * @throws IOException 
     */
    private void encodeCommon( char type, CharSequence data ) throws IOException {
        // out must have been set by setOutput() or setOutputToRecordToString() before any encode,
        // flush or close.
        out.append( '#' );
        if ( data == null ) {
            out.append( 'n' );
            out.append( type );
        }
        else {
            // The length is data.length() in chars, matching the decoder's one-per-character
            // countdown: "abc" becomes "#3Sabc".
            out.append( Integer.toString( data.length() ) );
            out.append( type );
            out.append( data );
        }
        finishEncoding();
    }
    
    
    private void finishEncoding() throws IOException {
        // The decoder skips these between items, so they never affect decoding.
        if ( lineSeparator != null ) out.append( lineSeparator );
    }
    
    
    @Override
    public void flushQt() {
        try { out.flush(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public void flush() throws IOException {
        out.flush();
    }
    
    
    @Override
    public void closeQt() {
        try { out.close(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public void close() throws IOException {
        out.close();
    }
    
    
    //================================================================================
    // Decoder methods
    //================================================================================


    /**
     * Re-initializes decoder state so that the next character decoded is considered the first
     * character of an input message, and drops the current input.
     * 
     * Keeps pre-allocated buffers and subordinate implementation objects rather than
     * discarding and later re-allocating them.
     * 
     * Does not affect output operation state (including lineSeparator).
     * 
     * @return this
     */
    @Override
    public SerializerJ resetDecoder() {
        // ST_QUIESCENT equals DECODE_IN_PROGRESS, so the getters throw until a new item completes.
        state = rxItemState = ST_QUIESCENT;
        len = 0;
        clearRxStringEtc();
        rxNegative = false;
        rxLong = 0L;
        // inBuffer, inCharSeq, rxStringBuilder and the recorder are kept; only the positions and
        // the input references are cleared.
        inPosAtLastRebuffer = inFloor = inRoof = 0;
        inStr = null;
        inReader = null;
        return this;
    }
    
    
    /**
     * Sets the given Reader as the current input to decode.
     *
     * <br><br>On first use this method allocates a buffer of BUFFER_LEN characters for receiving
     * input from the Reader.
     * 
     * @param in This is the Reader to use for input.
     * @return this
     */
    @Override
    public SerializerJ setInput(Reader in) {
    	
        if (inBuffer == null) inBuffer = new char[ BUFFER_LEN ];
        if ( inCharSeq == null ) inCharSeq = new CharSequenceFromArray();

        inReader = in;
        // A null inStr is what selects the Reader path in decode(). Emptying the buffer's window
        // makes decode() refill from this Reader first, not from what was left of earlier input.
        inStr = null;
        inFloor = inRoof = 0;
        
        return this;
    }

    
    /**
     * Sets the whole of the given CharSequence as the next input to decode.
     * 
     * @param in This is the CharSequence to use for input.
     * @return this
     */
    @Override
    public SerializerJ setInput(CharSequence in) {
        return setInput( in, 0, in.length() );
    }

    
    /**
     * Sets the given CharSequence subsequence as the next input to decode.  The characters
     * decoded are those in the interval [floor, roof).
     * 
     * <br><br>This method keeps the floor and roof parameters rather than creating and copying a
     * sub-sequence.
     *
     * @param in The sequence from which to decode.
     * @param floor The index in "in" of the first character to decode.
     * @param roof The index in "in" beyond the last character to decode, i.e. of the first character not to decode.
     * @return this
     */
    @Override
    public SerializerJ setInput(CharSequence in, int floor, int roof) {
        
        inStr = in;
        inFloor = floor;
        inRoof = roof;
        
        // inPosAtLastRebuffer is left as is and only resetDecoder() clears it, so
        // getInputPosition() adds it to positions within this sequence.
        inReader = null;
        
        return this;
    }

    
    /**
     * Returns the offset of the next character to be decoded, i.e. the characters consumed
     * from earlier Reader buffers plus the position in the current input.
     *
     * <br><br>After the last character decoded this is the offset of the character after that
     * last character.
     * 
     * @return The offset in the current input where the next character to decode will be read.
     */
    @Override
    public int getInputPosition() {
        return inPosAtLastRebuffer + inFloor;
    }

    
    @Override
    public void startRecordingInput() { startRecordingInput( true ); }
    
   
    @Override
    public void startRecordingInput( boolean clearExistingRecordingFirst ) {
        
        // Recordings do not nest, so the current one must be stopped first.
        if ( recordInput ) throw new Error( "Input recording already in progress" );
        
        if ( recorder == null ) recorder = new StringBuilder( 512 );
        else if ( clearExistingRecordingFirst ) recorder.delete( 0, recorder.length() );
        
        recordInput = true;
    }
    
    
    @Override
    public String stopRecordingInput() {
        // The recorder keeps its content, so getRecordedInput() returns the same text until a new
        // recording clears it.
        recordInput = false;
        return getRecordedInput();
    }
    
    
    @Override
    public String getRecordedInput() {
        return recorder != null ? recorder.toString() : null;
    }

    
    //================================================================================
    // decode()
    //================================================================================

    @Override
    public int decodeIntQt() {
        try { return decodeInt(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }

    
    @Override
    public int decodeInt() throws IOException {
        // If decode() returns DECODE_IN_PROGRESS, the getter throws Error as though the type were
        // wrong.
        decode();
        return getDecodedInt();
    }
    
    
    @Override
    public long decodeLongQt() {
        try { return decodeLong(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public long decodeLong() throws IOException {
        decode();
        return getDecodedLong();
    }
    

    @Override
    public String decodeStringQt() {
        try { return decodeString(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public String decodeString() throws IOException {
        decode();
        return getDecodedString();
    }

    
    @Override
    public Timestamp decodeTimestampQt() {
        try { return decodeTimestamp(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public Timestamp decodeTimestamp() throws IOException {
        decode();
        return getDecodedTimestamp();
    }

    
    @Override
    public float decodeFloatQt() {
        try { return decodeFloat(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public float decodeFloat() throws IOException {
        decode();
        return getDecodedFloat();
    }

    
    @Override
    public double decodeDoubleQt() {
        try { return decodeDouble(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public double decodeDouble() throws IOException {
        decode();
        return getDecodedDouble();
    }
    
    
    @Override
    public boolean decodeBooleanQt() {
        try { return decodeBoolean(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public boolean decodeBoolean() throws IOException {
        decode();
        return getDecodedBoolean();
    }
    
    
    @Override
    public byte[] decodeByteArrayQt() {
        throw new UnsupportedOperationException();
    }
    
    
    @Override
    public byte[] decodeByteArray() throws IOException {
        throw new UnsupportedOperationException();
    }
    
    
    @Override
    public int decodeQt() {
        try { return decode(); }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    
    
    @Override
    public int decode() throws IOException {
    	
        if ( inStr != null ) {
        	
        	// With CharSequence input, decode() makes a single pass. If the input ends mid-item it
        	// returns DECODE_IN_PROGRESS, and a further call throws here.
        	if ( inFloor >= inRoof ) throw new Error( "Attempt to read past the end of the input" );
            inFloor = decode( inStr, inFloor, inRoof );
        }
        else {
        	
            // With a Reader, decode() keeps refilling until an item completes, so it never returns
            // DECODE_IN_PROGRESS.
            while ( true ) {
            	
            	if ( inFloor >= inRoof ) {
                	// Refill the buffer from the Reader, keeping a running input position.
                    inPosAtLastRebuffer += inFloor;
            		inFloor = 0;
            		inRoof = inReader.read( inBuffer );
            		// Reader.read returns -1 at end of stream, and 0 is treated the same. Any
            		// partly decoded item stays in the decoder state.
            		if ( inRoof <= 0 ) throw new Error( "Attempt to read past the end of the input" );
            		inCharSeq.init( inBuffer, 0, inRoof );
            	}
            	
            	inFloor = decode( inCharSeq, inFloor, inRoof );
            	
            	if ( rxItemState != DECODE_IN_PROGRESS ) break;
            }
        }
        return rxItemState;
    }

    
    @Override
    public int decode( char[] cbuf, int floor, int roof ) {
        
        if ( inCharSeq == null ) inCharSeq = new CharSequenceFromArray();
        inCharSeq.init( cbuf, floor, roof );
        // The array slice is seen as indices 0 to roof - floor, so the return value is relative to
        // floor: with floor 10 and roof 30, an item ending at cbuf[17] returns 8. This re-points
        // inCharSeq, which Reader input also decodes from until its next refill.
        return decode( inCharSeq, 0, roof - floor );
    }
    
    
    /**
     * Decodes input from the given sequence until an item is complete or the input is exhausted,
     * in which case the decode state is kept for continuing with further input.
     * 
     * @param in The zero-indexed input sequence to decode.
     * @param floor The first location of "in" which is part of the <b>unprocessed</b> input.
     * @param roof One index higher than the last location of "in" which is part of the <b>unprocessed</b> input.
     * @return The new floor.
     */
    @Override
    public int decode( CharSequence in, int floor, int roof ) {
        
        for ( char c; floor < roof; ) {

            c = in.charAt( floor++ );
            // Every consumed character is recorded, including the separators skipped between
            // items.
            if ( recordInput ) recorder.append( c );

            switch ( state ) {

            
            case ST_QUIESCENT:

                // Everything between items, including the line separators finishEncoding() writes,
                // is skipped here and only recorded.
                if ( c != '#' ) continue;
                
                state = ST_LENGTH;
                len = 0;
                break;


            case ST_LENGTH:
                
                // Digits build the decimal length, so "#12S" gives 12; 'n' marks a null item with
                // -1.
                if ( '0' <= c && c <= '9' ) len = len * 10 + c - '0';
                else if ( c == 'n' ) len = -1;
                else if ( c == '#' ) {
                	
            		// A second '#' completes a message mark.
                	
                    floor = decodeDone( floor );
                    return floor;
                }
                else if ( len == 0 ) {
                    
                    // When finishing the length then zero length values other than for Strings
                    // are not allowed.
                    
                    if ( c != 'S' ) throw new Error( "Message Format Wrong" );
                    
                    state = ST_STRING;
                    clearRxStringEtc();
                    // No content follows, so the result is set here. len stays 0, which
                    // getDecodedString() treats as empty rather than null.
                    rxString = "";
                    
                    floor = decodeDone( floor );
                    return floor;
                }
                else {  // transition to the appropriate accumulating state
                    
                    switch ( c ) {
                    // The boolean state reads exactly one content character after the type and
                    // never counts len down.
                    case 'B': state = ST_BOOLEAN; break;
                    case 'D': state = ST_DOUBLE; clearRxStringEtc(); break;
                    case 'F': state = ST_FLOAT; clearRxStringEtc(); break;
                    case 'I': state = ST_INT; rxLong = 0L; rxNegative = false; break;
                    case 'L': state = ST_LONG; rxLong = 0L; rxNegative = false; break;
                    case 'S': state = ST_STRING; clearRxStringEtc(); break;
                    case 'T': state = ST_TIMESTAMP; clearRxStringEtc(); break;
                    default: throw new Error( "Message Format Wrong" );
                    }

                    // If we got 'n' then we are not expecting more content,
                    // i.e. that decoding is done, so finish early.
                    
                    if ( len == -1 ) {
                        floor = decodeDone( floor );
                        return floor;
                    }
                }
                
                break;


            case ST_STRING:
            case ST_TIMESTAMP:
            case ST_FLOAT:
            case ST_DOUBLE:
                
                // Accumulate into rxStringBuilder
                
                rxStringBuilder.append( c );
                
                // Content ends purely by count, so it may contain '#' or line separators: "#3Sa#b"
                // decodes to "a#b". The call returns right after the last content character,
                // leaving later input for the next call.
                if ( --len == 0 ) {
                    floor = decodeDone( floor );
                    return floor;
                }
                
                break;


            case ST_INT:
            case ST_LONG:
                
                // Accumulate into rxLong.
                
                if ( c == '-' ) rxNegative = true;
                else if ( '0' <= c && c <= '9' ) rxLong = 10 * rxLong + c - '0';
                else throw new Error( "Message Format Wrong" );
                
                if ( --len == 0 ) {
                    floor = decodeDone( floor );
                    return floor;
                }
                break;

                
            case ST_BOOLEAN:
                
                switch ( c ) {
                case '0': rxBoolean = false; break;
                case '1': rxBoolean = true; break;
                default: throw new Error( "Message Format Wrong" );
                }
                
                floor = decodeDone( floor );
                return floor;
            
            
            default:
                
                break;
            }
        }
        
        // Input ran out mid-item or between items. state, len and the partial accumulators are
        // kept so the next call continues the same item, and the getters throw until it completes.
        rxItemState = DECODE_IN_PROGRESS;
        return floor;
    }
    
    
    /**
     * Saves the type of the item just decoded and returns to ST_QUIESCENT.
     * 
     * @param floor The new floor.
     * @return The value for floor which decode should return.
     */
    private int decodeDone( int floor ) {
        
        // The ST_* values equal the matching DECODED_* codes (ST_LENGTH is 2, the same as
        // DECODED_MARK; ST_STRING is 3, DECODED_STRING; and so on up to ST_BOOLEAN at 9). Copying
        // the state therefore gives the code decode() returns, and renumbering either set breaks
        // this.
        rxItemState = state;
        state = ST_QUIESCENT;
        
        return floor;
    }

    
    /**
     * Cleans-up rxStringBuilder, rxString, rxTimestamp, rxFloat, and rxDouble, in preparation for
     * decoding a string, timestamp, float, or double.
     */
    private void clearRxStringEtc() {
        
        if ( rxStringBuilder != null ) {
            // This local len shadows the field. The field must keep its -1 null marker and its
            // countdown, so this declaration has to stay local.
            int len = rxStringBuilder.length(); 
            if ( len > 0 ) rxStringBuilder.delete( 0, len );
        }
        else rxStringBuilder = new StringBuilder();

        rxString = null;
        rxTimestamp = null;
        rxDouble = Double.NaN;
        rxFloat = Float.NaN;
    }
    

    /**
     * @return The type of the item decoded, or DECODE_IN_PROGRESS if the entire item has
     * not been seen.
     */
    @Override
    public int getTypeOfDecode() { return rxItemState; }

    
    @Override
    public int getDecodedInt() {
        
        if ( rxItemState != DECODED_INT ) throw new Error( "The last item decoded was not an int." );
        
        // The cast happens before the negation. For "-2147483648", rxLong is 2147483648, the cast
        // gives Integer.MIN_VALUE, and negating keeps it there.
        return rxNegative ? - (int) rxLong : (int) rxLong;
    }

    
    @Override
    public long getDecodedLong() {
        
        if ( rxItemState != DECODED_LONG ) throw new Error( "The last item decoded was not a long." );
        
        return rxNegative ? - rxLong : rxLong;
    }
    
    
    @Override
    public String getDecodedString() {
        
        if ( rxItemState != DECODED_STRING ) throw new Error( "The last item decoded was not a string." );
        
        // len stays -1 after a null item until the next item's '#' resets it, so -1 here means the
        // encoder sent 'n'.
        return len == -1 ? null
             : rxString != null ? rxString : (rxString = rxStringBuilder.toString());
    }

    
    @Override
    public Timestamp getDecodedTimestamp() {
        
        if ( rxItemState != DECODED_TIMESTAMP ) throw new Error( "The last item decoded was not a timestamp." );
        
        return len == -1 ? null
             : rxTimestamp != null ? rxTimestamp : (rxTimestamp = Timestamp.valueOf( rxStringBuilder.toString() ));
    }
    

    @Override
    public float getDecodedFloat() {
        
        if ( rxItemState != DECODED_FLOAT ) throw new Error( "The last item decoded was not a float." );
        
        // NaN marks "not yet parsed", so parsing happens on the first request, and a value that is
        // itself NaN is reparsed on every call. Malformed content throws NumberFormatException
        // here rather than in decode().
        if ( Float.isNaN( rxFloat ) ) rxFloat = Float.parseFloat( rxStringBuilder.toString() );
        
        return rxFloat;
    }
    

    @Override
    public double getDecodedDouble() {
        
        if ( rxItemState != DECODED_DOUBLE ) throw new Error( "The last item decoded was not a double." );
        
        if ( Double.isNaN( rxDouble ) ) rxDouble = Double.parseDouble( rxStringBuilder.toString() );
        
        return rxDouble;
    }
    
    
    @Override
    public boolean getDecodedBoolean() {
        
        if ( rxItemState != DECODED_BOOLEAN ) throw new Error( "The last item decoded was not a boolean." );
        
        return rxBoolean;
    }
    

    @Override
    public byte[] getDecodedByteArray() {
        throw new UnsupportedOperationException();
    }
    
    
	//================================================================================
	// Debug methods
	//================================================================================
	

    @Override
    public void dumpDecode( Writer out ) {
        
        try {
            // Writes to the given Writer, not to the encoding output field of the same name.
            out.write( formatDecode() );
            out.write( systemLineSeparator );
            out.flush();
        }
        catch ( IOException ioe ) { throw new Error( ioe ); }
    }
    

    /**
     * @return A description of the type of the decoded item, or its initial decode in progress state.
     */
    @Override
    public String formatTypeOfDecode() { return formatTypeOfDecode( getTypeOfDecode() ); }
    

    /**
     * @return A description of the given type of decoded item, or of the decode in progress state.
     */
    @Override
    public String formatTypeOfDecode( int typeOfDecode ) {
        
        String s;
        
        switch ( typeOfDecode ) {
        
        case DECODE_IN_PROGRESS: s = "<Decode In Progress>"; break;
        case DECODED_INT: s = "int"; break;
        case DECODED_LONG: s = "long"; break;
        case DECODED_FLOAT: s = "float"; break;
        case DECODED_DOUBLE: s = "double"; break;
        case DECODED_BOOLEAN: s = "boolean"; break;
        case DECODED_MARK: s = "<Message Mark>"; break;
        case DECODED_STRING: s = "String"; break;
        case DECODED_TIMESTAMP: s = "Timestamp"; break;
        // DECODED_BYTE_ARRAY is not listed, so it throws here too.
        default: throw new Error( "Invalid decode type" );
        }
        
        return s;
    }

    
    @Override
    public String formatDecode() {
        
        String s;
        int typeOfDecode = getTypeOfDecode();
        
        switch ( typeOfDecode ) {
        
        case DECODE_IN_PROGRESS: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ); break;
        case DECODED_MARK: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ); break;

        // The getters parse lazily and may throw on malformed content, so formatting a float,
        // double or Timestamp can throw as well.
        case DECODED_BOOLEAN: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedBoolean(); break;
        case DECODED_FLOAT: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedFloat(); break;
        case DECODED_DOUBLE: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedDouble(); break;
        case DECODED_INT: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedInt(); break;
        case DECODED_LONG: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedLong(); break;
        case DECODED_STRING: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedString(); break;
        case DECODED_TIMESTAMP: s = "SerializerJ: Decoded " + formatTypeOfDecode( typeOfDecode ) + " " + getDecodedTimestamp(); break;
        
        default: throw new Error( "Invalid decode type" );
        }
        
        return s;
    }

    
}  // class SerializerJ
