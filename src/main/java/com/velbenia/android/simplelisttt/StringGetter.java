/*
 * Fetches a server response as a String, attaching a password and enterprise id taken from an
 * EnterpriseInfo or a License to every request. Callers build the request with an
 * addPasswordAndEtc overload and then call a read method. Each read opens a connection through the
 * shared con field, optionally shows a no-network dialog and retries until the server answers 200,
 * then readData pulls the body from that same con. Because con is instance state, two reads on one
 * instance must not overlap.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.net.Uri;

import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.license.License;
import com.velbenia.license.LicenseParameterTypeIds;
import com.velbenia.util.SimpleWebPost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StringGetter {

  private static final boolean VERBOSE = false;

  private static final String TAG = "velbeNia";

  /**
   * A null password is left out of URLs built by addPasswordAndEtc(String, boolean).
   */
  protected String password = null;

  /**
   * An id of 0 is left out of URLs built by addPasswordAndEtc(String, boolean).
   */
  protected int enterpriseId = 0;

  protected HttpURLConnection con = null;

  protected StringGetter(EnterpriseInfo entInfo) {

    if (entInfo != null) {

      password = entInfo.password;
      enterpriseId = entInfo.id;
    }
  }

  protected StringGetter(License lic) {

    if (lic != null) {

      password = lic.get1stStringParameter(LicenseParameterTypeIds.LICENSE_PARAMETER_PASSWORD, null);

      enterpriseId = lic.get1stIntParameter(LicenseParameterTypeIds.LICENSE_PARAMETER_ENTERPRISE_ID, 0);
    }
  }

  /**
   * For example, with urlAlreadyHasParams false, password "a&b" and id 7, the result is url + "?"
   * + password name + "=a%26b&" + id name + "=7". With urlAlreadyHasParams true the first
   * separator is "&" instead.
   */
  protected String addPasswordAndEtc(String url, boolean urlAlreadyHasParams) {

    StringBuilder sb = new StringBuilder(url);

    String s;

    if (urlAlreadyHasParams) {

      s = "&";
    }

    else {

      s = "?";
    }

    if (password != null) {

      sb.append(s);

      sb.append(Constants.PASSWORD_PARAMETER_NAME);

      sb.append("=");

      // Encoded, so that characters such as '&', '=' and spaces stay part of the password.
      sb.append(Uri.encode(password));

      // Once one parameter is written, the next must be joined with "&".
      s = "&";
    }

    if (enterpriseId != 0) {

      sb.append(s);

      sb.append(Constants.ENTERPRISE_ID_PARAMETER_NAME);

      sb.append("=");

      sb.append(enterpriseId);
    }

    return sb.toString();
  }

  /**
   * Unlike the URL variant, both parameters are always added, even when the password is null or
   * the id is 0.
   */
  protected void addPasswordAndEtc(SimpleWebPost swp) {

    swp.addParam(Constants.PASSWORD_PARAMETER_NAME, password);

    swp.addParam(Constants.ENTERPRISE_ID_PARAMETER_NAME, Integer.toString(enterpriseId));
  }

  /**
   * With no dialog shower, a non-OK status returns null and an IOException while reading the body
   * propagates.
   */
  protected String read(String urlStr) throws MalformedURLException, IOException {

    return read(urlStr, null, null);
  }

  /**
   * With a shower, this only returns once an attempt gets status 200 and its body is read in full.
   * appContext is used only to build the dialog.
   */
  protected String read(String urlStr, InterThreadDialogShower itdShower, Context appContext)
   throws MalformedURLException, IOException{

    URL urlObj = new URL(urlStr);

    try {

      // A value of -1 means the connection itself failed, and it counts as non-OK like any other
      // status.
      int responseCode = openConnectionAndGetResponseCode(urlObj);

      if (itdShower != null) {

        if (responseCode != HttpURLConnection.HTTP_OK) {

          NoNetInterThreadDialog nnItd = new NoNetInterThreadDialog(appContext);

          // keep asking the user until the server answers OK
          do {

            itdShower.showInterThreadDialog(nnItd);

          } while ( (responseCode = openConnectionAndGetResponseCode(urlObj))
                         != HttpURLConnection.HTTP_OK );
        }
      }

      try {

        // Null is possible only when no shower is given.
        return responseCode == HttpURLConnection.HTTP_OK ? readData() : null;
      }
      catch (IOException ioe) {

        // An answer that the network cuts off is offered for retry, as a failed connection is.
        if (itdShower == null) throw ioe;

        itdShower.showInterThreadDialog(new NoNetInterThreadDialog(appContext));

        // The retry opens a new connection and repeats the whole request, so repeated cut-offs
        // nest one call per failure.
        return read(urlStr, itdShower, appContext);
      }
    }
    finally {
      
      // con stays null when no attempt got a connection.
      if (con != null) con.disconnect();
    }
  }

  /**
   * Returns the HTTP status, or -1 if opening the connection or reading the status throws. In both
   * cases con keeps the last connection that was assigned.
   */
  private int openConnectionAndGetResponseCode(URL urlObj) {

    try {

      // A retry first releases the connection of the attempt before it.
      if (con != null) con.disconnect();
      con = (HttpURLConnection) urlObj.openConnection();

      return con.getResponseCode();
    }
    catch (IOException ioe) {

      return -1;
    }
  }

  /**
   * Reads con's input in chunks of up to 1024 chars, using the platform default charset because no
   * charset is given to the reader.
   */
  private String readData() throws IOException {

    Reader in = new InputStreamReader(con.getInputStream());

    char[] buffer = new char[1024];

    StringBuilder sb = new StringBuilder(1024);

    for (int roof; ; ) {

      roof = in.read(buffer);

      // A read returns -1 at end of stream, and a result of 0 is also taken as the end.
      if (roof <= 0) {

        return sb.toString();
      }

       sb.append(buffer, 0, roof);
     }
  }

  /**
   * This works like the GET variant, but every attempt, including each retry, sends swp again
   * through swp.post.
   */
  protected String read(String urlStr, SimpleWebPost swp, InterThreadDialogShower itdShower,
   Context appContext) throws MalformedURLException, IOException{

    URL urlObj = new URL(urlStr);

    try {

      int responseCode = openConnectionAndGetResponseCode(urlObj, swp);

      if (itdShower != null) {

        if (responseCode != HttpURLConnection.HTTP_OK) {

          NoNetInterThreadDialog nnItd = new NoNetInterThreadDialog(appContext);

          // keep asking the user until the server answers OK
          do {

            itdShower.showInterThreadDialog(nnItd);

          } while ((responseCode = openConnectionAndGetResponseCode(urlObj, swp))
                      != HttpURLConnection.HTTP_OK );
        }
      }

      try {

        return responseCode == HttpURLConnection.HTTP_OK ? readData() : null;
      }
      catch (IOException ioe) {

        // An answer that the network cuts off is offered for retry, as a failed connection is.
        if (itdShower == null) throw ioe;

        itdShower.showInterThreadDialog(new NoNetInterThreadDialog(appContext));

        return read(urlStr, swp, itdShower, appContext);
      }
    }
    finally {
      
      // con stays null when no attempt got a connection.
      if (con != null) con.disconnect();
    }
  }

  private int openConnectionAndGetResponseCode(URL urlObj, SimpleWebPost swp) {

    try {

      if (con != null) con.disconnect();
      // swp.post is expected to return the connection it sent the request on, so the status and
      // the body are read from it.
      con = swp.post(urlObj);

      return con.getResponseCode();
    }
    catch (IOException ioe) {

      return -1;
    }
  }
}
