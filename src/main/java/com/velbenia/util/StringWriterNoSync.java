/*
 * Collects characters into one StringBuilder. All three write methods append to it, and toString
 * returns the contents. flush and close do nothing, so writing after close still appends. No lock
 * is taken, so one instance must not be written from several threads at once.
 */
package com.velbenia.util;

import java.io.Writer;

/**
 * A Writer that collects what is written in a StringBuilder, without the locking that
 * java.io.StringWriter does; toString() gives what was written.
 */
public class StringWriterNoSync extends Writer {

    private final StringBuilder sb;

    public StringWriterNoSync( int initialCapacity ) {
        sb = new StringBuilder( initialCapacity );
    }

    @Override
    public void write( char[] cbuf, int off, int len ) {
        sb.append( cbuf, off, len );
    }

    @Override
    public void write( int c ) {
        // The cast keeps only the low 16 bits of c, as Writer.write(int) specifies.
        sb.append( (char) c );
    }

    @Override
    public void write( String str, int off, int len ) {
        // StringBuilder.append takes an end index where Writer gives a length, so off + len
        // converts between them: off 2 with len 3 appends characters 2 to 4.
        sb.append( str, off, off + len );
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
