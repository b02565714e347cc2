/*
 * Fetches one URL over HTTP into a local file chosen by the subclass, optionally posting a body.
 * The last fully successful result is kept in a single static cache shared by all instances.
 * Callers either block on blockAndFetch, or use fetchAndNotify, which starts a daemon thread that
 * runs the same fetch and then tells a NotificationReceiver, through a Handler when one is given.
 * The uncache variants first compare the cache with the URL and post body: a match is returned or
 * reported at once, and otherwise the cached file is deleted and a new fetch starts.
 */
package com.velbenia.android.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velbenia.util.SimpleWebPost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Common facilities for managing the caching and fetching of a file using HTTP
 * methods.
 */
public abstract class FileGetterCommon implements Runnable {

  private static final String TAG = "velbeNia";
  private static final boolean VERBOSE = true;

  //***************************************************************************
  //
  // Single item caching and fetching facilities
  //
  //***************************************************************************

  //
  // The following item is an item located in a URL. It caches the most recently
  // fetched file.
  //

  private static volatile FileInfo cachedFi = null;

  protected Context ctx = null;

  public FileGetterCommon(Context ctx){
    this.ctx = ctx;
  }

  public static interface NotificationReceiver{
    public void fileGetterFileReceived(FileInfo fi, boolean fromCache);
  }

  /**
   * The request being handled and its outcome. The background thread's run reads this field, so it
   * must be set before the thread starts, as fetchAndNotify does.
   */
  protected FileInfo fi = null;
  private HttpURLConnection con = null;

  public static class FileInfo implements Runnable {

    private Handler handler = null;
    private NotificationReceiver receiver = null;
    private Object userParam = null;

    private String url = null;
    private SimpleWebPost swp = null;

    private int responseCode = 0;
    private Exception error = null;
    private File f = null;
    private int len = 0;
    private long whenWritten = -1;

    /**
     * The constructor is private, so FileInfo objects are created only by the fetching methods of
     * the outer class.
     */
    private FileInfo(String url, SimpleWebPost swp, Handler handler, NotificationReceiver receiver, Object userParam) {

      this.url = url;
      this.swp = swp;

      this.handler = handler;
      this.receiver = receiver;
      this.userParam = userParam;
    }

    public Object getUserParam(){
      return userParam;
    }

    /**
     * whenWritten is set only after the whole body has been copied to the file, so this is true
     * only for a completed transfer.
     */
    public boolean transferredOK(){
      return whenWritten != -1;
    }

    public boolean responseCodeIsOK(){
      return httpResponseCodeIsOK(responseCode);
    }

    public int getResponseCode(){
      return responseCode;
    }
    
    public Exception getError(){
      return error;
    }

    public File getFile(){
      return f;
    }

    public int getLen(){
      return len;
    }

    public long getWhenWritten(){
      return whenWritten;
    }

    private boolean hasSameHttpRequestAs(String url, SimpleWebPost swp){

      // Null-aware equality on both the URL and the post body. The same URL with a different body
      // counts as a different request.
      return (this.url == null ? url == null : this.url.equals(url))
          && (this.swp == null ? swp == null : this.swp.equals(swp));
    }

    /**
     * The receiver, userParam and the handler come from this call, so the one who asks again is
     * told, whoever fetched the file.
     */
    private void notifyCached(Object userParam, Handler handler, NotificationReceiver receiver){

      this.userParam = userParam;
      this.receiver = receiver;
      if (receiver != null){
        if (handler != null){
          final FileInfo info = this;
          handler.post(new Runnable() {
          public void run() {
            receiver.fileGetterFileReceived(info, true);
          }
        });
        }
        else {
          receiver.fileGetterFileReceived(this, true);
        }
      }
    }

    /**
     * With a handler, the FileInfo itself is posted, and its run reports fromCache as false on the
     * handler's thread.
     */
    private void notifyFetched(){
      if (receiver != null) {
        if (handler != null) {
          handler.post(this);
        }
        else {
          receiver.fileGetterFileReceived(this, false);
        }
      }
    }

    /**
     * Posted only by notifyFetched, and only when receiver is non-null.
     */
    public void run() {
      receiver.fileGetterFileReceived(this, false);
    }
  }

  /**
   * Returns true when the cached result was reported, either directly or posted. Returns false
   * when a background fetch was started instead.
   */
  public boolean uncacheOrFetchAndNotify(String url, SimpleWebPost swp, Handler handler, NotificationReceiver receiver, Object userParam) {

    fi = cachedFi;

    if (fi != null){

      if (fi.hasSameHttpRequestAs(url, swp)){

        fi.notifyCached(userParam, handler, receiver);
        return true;
      }
      else {

        // A cached entry for a different request is dropped, and its file is deleted, before the
        // new fetch starts.
        fi.getFile().delete();
        cachedFi = fi = null;
      }
    }

    fetchAndNotify(url, swp, handler, receiver, userParam);
    return false;
  }

  public void fetchAndNotify(String url, SimpleWebPost swp, Handler handler, NotificationReceiver receiver, Object userParam) {

    fi = new FileInfo(url, swp, handler, receiver, userParam);
    Thread thd = new Thread(this, "FileGetter - " + url);
    thd.setDaemon(true);
    thd.start();
  }

  public void run() {
    blockAndFetch();
  }

  public FileInfo uncacheOrBlockAndFetch(String url, SimpleWebPost swp) throws IOException {

    fi = cachedFi;

    if (fi != null){

      if (fi.hasSameHttpRequestAs(url, swp)){

        return fi;
      }
      else {

        fi.getFile().delete();
        cachedFi = fi = null;
      }
    }

    return blockAndFetch(url, swp);
  }

  public FileInfo blockAndFetch(String url, SimpleWebPost swp) throws IOException {

    // The cache is cleared first, so when this fetch fails nothing is left cached.
    cachedFi = null;
    fi = new FileInfo(url, swp, null, null, null);
    blockAndFetch();
    return fi;
  }

  private void blockAndFetch() {

    if (VERBOSE)
      Log.d(TAG, "FileGetterCommon blockAndFetch URL = " + fi.url);
    if (VERBOSE)
      Log.d(TAG, "FileGetterCommon blockAndFetch SimpleWebPost = " + (fi.swp != null ? fi.swp.toString() : "n/a"));

    try {

      // -1 stands for no response. It stays -1 when openFile or the connection fails, and
      // httpResponseCodeIsOK rejects it.
      fi.responseCode = -1;
      fi.error = null;
      fi.len = 0;
      fi.whenWritten = -1;

      try{

        fi.f = openFile(fi.url);
        if (VERBOSE)
          Log.d(TAG, "FileGetterCommon blockAndFetch File = " + fi.f.getCanonicalPath());

        fi.responseCode = fetchFile();
      }
      catch (Exception e){
        // Exceptions are not rethrown. They are kept in fi.error for the caller or receiver to
        // inspect.
        fi.error = e;
      }
    }
    finally {

      // Only a complete success becomes the cached entry: a status below 300, no error, and the
      // file fully written.
      if (httpResponseCodeIsOK(fi.responseCode) &&
         fi.error == null &&
         fi.whenWritten != -1){
        cachedFi = fi;
      }

      // This runs in finally, so the receiver is told even when the fetch failed.
      fi.notifyFetched();
    }
  }
  
  private int fetchFile() throws IOException {

    if (VERBOSE)
      Log.d(TAG, "FileGetterCommon fetchFile");

    int responseCode;

    try {

      responseCode = openConnectionAndGetResponseCode();
      if (VERBOSE)
        Log.d(TAG, "FileGetterCommon fetchFile responseCode = " + responseCode);

      // The body is read only for an OK status; for any other code only the code is returned. The
      // connection is disconnected in finally either way.
      if (httpResponseCodeIsOK(responseCode))
        fetchData(con.getInputStream());
    }
    finally {
      if (con != null)
        con.disconnect();
    }

    return responseCode;
  }

  private void fetchData(InputStream in) throws IOException {

    if (VERBOSE)
      Log.d(TAG, "FileGetterCommon fetchData");

    OutputStream out = null;

    try {

      // The old file is removed first so that the output starts empty.
      fi.f.delete();

      out = new FileOutputStream(fi.f);

      byte[] buffer = new byte[65536];

      for (;;) {
        // A read of zero bytes is skipped; only a negative result ends the transfer.
        int roof = in.read(buffer);
        if (roof < 0) break;
        if (roof == 0) continue;
        out.write(buffer, 0, roof);
        fi.len += roof;
      }

      // The timestamp is set only when the loop ends normally. An exception while reading or
      // writing leaves it at -1.
      fi.whenWritten = System.currentTimeMillis();
    }
    finally {

      if (out != null) out.close();
    }
  }

  private int openConnectionAndGetResponseCode() {

    if (VERBOSE)
      Log.d(TAG, "FileGetterCommon openConnectionAndGetResponseCode swp == null is " + (fi.swp == null));

    int responseCode;
    try {
      con = SimpleWebPost.post(fi.swp, new URL(fi.url));
      responseCode = con.getResponseCode();
    }
    catch (IOException e) {
      if (VERBOSE)
        Log.d(TAG, "FileGetterCommon openConnectionAndGetResponseCode EXCEPTION", e);
      // Connection failures return -1 instead of throwing, so fetchFile skips reading the body
      // while the error is kept.
      fi.error = e;
      responseCode = -1;
    }

    return responseCode;
  }

  private static boolean httpResponseCodeIsOK(int responseCode){

    // Every code from 0 to 299 counts as success, informational codes included. For example, 204
    // passes and 304 fails.
    return responseCode >= 0 && responseCode < 300;
  }

  protected abstract File openFile(String url) throws Exception;
}
