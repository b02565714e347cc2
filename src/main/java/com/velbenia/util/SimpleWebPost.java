/*
 * Builds an application/x-www-form-urlencoded request body in memory and sends it as an HTTP POST.
 * Each parameter is URL-encoded with the chosen charset and written through a character writer
 * into a byte buffer, with '&' between parameters. Calling post, getContentByteLength or
 * writeContent locks the body, and addParam then fails until reset is called. The static post
 * helpers open a plain connection instead when there is nothing to send.
 */
package com.velbenia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Crea el formato de petici√≥n
 */

public class SimpleWebPost {
    private static final String TAG = "velbeNia";
    private static final boolean VERBOSE = false;

    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String OWN_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String CHARSET_HTTP_SEPARATOR = "; charset=";
    private static final String CONTENT_TYPE_HTTP_HEADER = "content-type";
    private static final String CONTENT_LENGTH_HTTP_HEADER = "content-length";

    private String charset = null;
    private String contentTypeWithCharset = null;
    /**
     * Cleared by every method that reads the body; addParam checks it so that the length already
     * sent in a header still matches the bytes written.
     */
    private boolean addingParams = true;
    private ByteArrayOutputStream bytesOut = null;
    /**
     * Writes into bytesOut, which holds the encoded body.
     */
    private OutputStreamWriter charsOut = null;
    /**
     * Counts parameters added since the last reset; while it is zero, every method that reads the
     * body throws.
     */
    private int paramCount = 0;

    public SimpleWebPost() {
        this.reset();
    }

    public SimpleWebPost(String charset) {
        this.reset(charset);
    }

    public SimpleWebPost reset() {
        return reset(DEFAULT_CHARSET);
    }

    /**
     * A null charset falls back to UTF-8. The writer is rebuilt only when the charset changes;
     * with the same charset, only the buffer is emptied. An unsupported charset is raised as an
     * Error.
     */
    public SimpleWebPost reset(String charset) {
        if (charset == null) charset = DEFAULT_CHARSET;
        if (!charset.equals(this.charset)) {
            this.charset = charset;
            this.contentTypeWithCharset = OWN_CONTENT_TYPE + CHARSET_HTTP_SEPARATOR + charset;
            if (this.bytesOut == null) this.bytesOut = new ByteArrayOutputStream(100);
            else this.bytesOut.reset();
            try {
                // A new writer is needed because an OutputStreamWriter fixes its charset when it
                // is created.
                this.charsOut = new OutputStreamWriter(this.bytesOut, charset);
            }
            catch (UnsupportedEncodingException e) {
                throw new Error(e);
            }
        } else this.bytesOut.reset();
        this.paramCount = 0;
        this.addingParams = true;
        return this;
    }

    public SimpleWebPost addParam(String name,int value) {
        return addParam(name,Integer.toString(value));
    }

    public SimpleWebPost addParam(String name,long value) {
        return addParam(name,Long.toString(value));
    }

    public SimpleWebPost addParam(String name,float value) {
        return addParam(name,Float.toString(value));
    }

    public SimpleWebPost addParam(String name,double value) {
        return addParam(name,Double.toString(value));
    }

    public SimpleWebPost addParam(String name,String value) {
        if (!this.addingParams) throw new Error("Can't add a parameter after using them without calling reset() first");
        if ((name == null) || (name.length() == 0)) throw new Error("Name parameter must not be empty.");
        String s;
        try {
            // A null or empty value gives just "name=", so the name is still sent.
            if ((value == null) || (value.length() <= 0)) s = URLEncoder.encode(name,this.charset) + "=";
            else s = URLEncoder.encode(name,this.charset) + "=" + URLEncoder.encode(value,this.charset);
        }
        catch (UnsupportedEncodingException e) {
            throw new Error(e);
        }
        try {
            // The buffer size tells whether this is the first parameter. For example,
            // addParam("a",1) then addParam("b","x y") yields "a=1&b=x+y", because URLEncoder
            // turns a space into '+'.
            if (this.bytesOut.size() > 0) this.charsOut.write('&');
            this.charsOut.write(s);
            // Without this flush the writer could hold back characters, and bytesOut.size() would
            // undercount both the '&' check and Content-Length.
            this.charsOut.flush();
        }
        catch (IOException e) {
            throw new Error(e);
        }
        this.paramCount ++;
        return this;
    }

    public static HttpURLConnection post(SimpleWebPost swp,URL target) throws IOException {
        // With a null builder or no parameters, the connection is only opened: no method, headers
        // or body are set.
        if ((swp == null) || (swp.paramCount <= 0)) return (HttpURLConnection)target.openConnection();
        else return swp.post(target);
    }

    public static HttpURLConnection post(SimpleWebPost swp,URL target,boolean flushAfterwards) throws IOException {
        if ((swp == null) || (swp.paramCount <= 0)) return (HttpURLConnection)target.openConnection();
        else return swp.post(target,flushAfterwards);
    }

    public HttpURLConnection post(URL target) throws IOException {
        return post(target,true);
    }

    public HttpURLConnection post(URL target,boolean flushAfterwards) throws IOException {
        if (this.paramCount == 0) throw new Error("No parameters have been added to this SimpleWebPost object.");
        this.addingParams = false;
        // Input and output are enabled so the body can be written and the response read on the
        // same connection.
        HttpURLConnection con = (HttpURLConnection)target.openConnection();
        con.setDoInput(true);
        con.setDoOutput(true);
        this.post(con,flushAfterwards);
        return con;
    }

    public void post(HttpURLConnection con) throws IOException {
        post(con,true);
    }

    public void post(HttpURLConnection con,boolean flushAfterwards) throws IOException {
        if (this.paramCount == 0) throw new Error("No parameters have been added to this SimpleWebPost object.");
        this.addingParams = false;
        con.setRequestMethod("POST");
        // Both headers must be added before getOutputStream, since the request properties can't be
        // changed once the connection is connected.
        con.addRequestProperty(CONTENT_TYPE_HTTP_HEADER,getContentType(true));
        // The length is the count of encoded bytes, not characters, so it matches what
        // writeContent sends for any charset.
        con.addRequestProperty(CONTENT_LENGTH_HTTP_HEADER,Integer.toString(getContentByteLength()));
        OutputStream out = con.getOutputStream();
        writeContent(out);
        // Passing false leaves flushing and closing the stream to the caller.
        if (flushAfterwards) out.flush();
    }

    public String getContentType(boolean withCharset) {
        if (withCharset) return this.contentTypeWithCharset;
        else return OWN_CONTENT_TYPE;
    }

    public int getContentByteLength() {
        if (this.paramCount == 0) throw new Error("No parameters have been added to this SimpleWebPost object.");
        // Reading the length locks the body, so it can't grow after a Content-Length header has
        // been built from it.
        this.addingParams = false;
        return this.bytesOut.size();
    }

    /**
     * Same as writeContent, but IOException is rethrown as an unchecked Error, for callers that
     * can't declare checked exceptions.
     */
    public void writeContentQt(OutputStream out) {
        try {
            writeContent(out);
        }
        catch (IOException e) {
            throw new Error(e);
        }
    }
    
    public void writeContent(OutputStream out) throws IOException {
        if (this.paramCount == 0) throw new Error("No parameters have been added to this SimpleWebPost object.");
        this.addingParams = false;
        this.bytesOut.writeTo(out);
    }

    public boolean equals(Object obj) {
        boolean isEq = false;
        // Only the encoded bytes are compared, so charset and parameter count are ignored, and a
        // subclass instance can be equal.
        if ((obj != null) && (SimpleWebPost.class.isAssignableFrom(obj.getClass()))) {
            SimpleWebPost other = (SimpleWebPost)obj;
            if (this.bytesOut == null) isEq = other.bytesOut == null;
            else if (other.bytesOut != null) {
                int len = this.bytesOut.size();
                if (len == other.bytesOut.size()) {
                    if (len == 0) isEq = true;
                    else isEq = Arrays.equals(this.bytesOut.toByteArray(),other.bytesOut.toByteArray());
                }
            }
        }
        return isEq;
    }

    public int hashCode() {
        // From the same encoded bytes that equals compares.
        return this.bytesOut == null ? 0 : Arrays.hashCode(this.bytesOut.toByteArray());
    }
    
    public String toString() {
        String s;
        // Decodes the buffer back with the same charset; unlike the body readers, it doesn't lock
        // further additions.
        if (this.bytesOut.size() == 0) s = "";
        else {
            try {
                s = new String(this.bytesOut.toByteArray(),this.charset);
            }
            catch (UnsupportedEncodingException e) {
                throw new Error(e);
            }
        }
        return s;
    }

}
