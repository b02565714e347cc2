/*
 * Works out a MIME type for a file, first by matching the first bytes of its content against known
 * signatures and, when none matches, by its file-name extension. Two static tables, filled once in
 * the static initializer, map lower-case extensions and MIME names to MimeType constants.
 * guessMimeType(File) reads a fixed 16-byte header, dispatches on its first byte, and falls back
 * to the extension of the canonical path; null means no guess could be made.
 */
package com.velbenia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MimeTypeGuesser
{
  /**
   * Keys are matched exactly; guessMimeTypeByFileExtension lower-cases its extension before
   * looking it up here.
   */
  private static final Map<String, MimeType> mimeTypesByFileExtension = new HashMap<String, MimeType>();

  /**
   * Keyed by the full MIME name; lookups are exact and case-sensitive.
   */
  private static final Map<String, MimeType> mimeTypesByName = new HashMap<String, MimeType>();
  
  public MimeTypeGuesser()
  {
  }
  
  /**
   * HashMap.put replaces any earlier value for the same key, so when one key is listed twice, the
   * later mapping is the one kept.
   */
  static
  {
    mimeTypesByFileExtension.put("bmp", MimeType.IMAGE_BMP);
    mimeTypesByFileExtension.put("", MimeType.IMAGE_BMP);
    
    mimeTypesByFileExtension.put("pdf", MimeType.APPLICATION_PDF);

    mimeTypesByFileExtension.put("png", MimeType.IMAGE_PNG);
    mimeTypesByFileExtension.put("x-png", MimeType.IMAGE_PNG);

    mimeTypesByFileExtension.put("", MimeType.IMAGE_TIFF);
    mimeTypesByFileExtension.put("tiff", MimeType.IMAGE_TIFF);
    
    mimeTypesByFileExtension.put("gif", MimeType.IMAGE_GIF);
    
    mimeTypesByFileExtension.put("jfif", MimeType.IMAGE_JPEG);
    mimeTypesByFileExtension.put("", MimeType.IMAGE_JPEG);
    mimeTypesByFileExtension.put("", MimeType.IMAGE_JPEG);
    mimeTypesByFileExtension.put("jpeg", MimeType.IMAGE_JPEG);
    mimeTypesByFileExtension.put("jpg", MimeType.IMAGE_JPEG);

    mimeTypesByFileExtension.put("doc", MimeType.APPLICATION_MSWORD);
    mimeTypesByFileExtension.put("dot", MimeType.APPLICATION_MSWORD);
    mimeTypesByFileExtension.put("", MimeType.APPLICATION_MSWORD);
    mimeTypesByFileExtension.put("", MimeType.APPLICATION_MSWORD);
    mimeTypesByFileExtension.put("word", MimeType.APPLICATION_MSWORD);

    
    mimeTypesByName.put("image/bmp", MimeType.IMAGE_BMP);
    
    mimeTypesByName.put("image/png", MimeType.IMAGE_PNG);
    
    mimeTypesByName.put("image/tiff", MimeType.IMAGE_TIFF);
    
    mimeTypesByName.put("image/gif", MimeType.IMAGE_GIF);
    
    mimeTypesByName.put("image/jpeg", MimeType.IMAGE_JPEG);
    
    mimeTypesByName.put("application/msword", MimeType.APPLICATION_MSWORD);
    
    mimeTypesByName.put("application/pdf", MimeType.APPLICATION_PDF);
  }

  /**
   * Each constant carries its MIME name, one preferred extension and whether it is an image;
   * toString returns the MIME name.
   */
  public static enum MimeType
  {
    IMAGE_BMP("image/bmp", "bmp", true),
    IMAGE_PNG("image/png", "png", true),
    IMAGE_TIFF("image/tiff", "tiff", true),
    IMAGE_GIF("image/gif", "gif", true),
    IMAGE_JPEG("image/jpeg", "jpeg", true),
    APPLICATION_MSWORD("application/msword", "doc", false),
    APPLICATION_PDF("application/pdf", "pdf", false);

    private String name;
    private String fileExtension;
    private boolean imageFlag;

    private MimeType(String name, String fileExtension, boolean imageFlag)
    {
      this.name = name;
      this.fileExtension = fileExtension;
      this.imageFlag = imageFlag;
    }

    public String getName() { return this.name; }
    public String getFileExtension() { return this.fileExtension; }
    public boolean isImage() { return this.imageFlag; }
    
    public String toString() { return this.name; }
  }
  
  public static MimeType lookupMimeTypeByName(String name) { return mimeTypesByName.get(name); }
  
  /**
   * Unlike guessMimeTypeByFileExtension, this neither lower-cases nor strips a path, so "JPG"
   * returns null.
   */
  public static MimeType lookupMimeTypeByFileExtension(String fileExtension)
  {
    return mimeTypesByFileExtension.get(fileExtension);
  }
  
  /**
   * Content wins over the name, so a PNG file named x.pdf is reported as PNG when its header
   * matches; getCanonicalPath and the file read can both throw IOException.
   */
  public static MimeType guessMimeType(File f) throws IOException
   {
    if (f == null)
    {
      return null;
    }
    
    MimeType mimeType = guessMimeTypeByFileHeader(f);
    if (mimeType == null)
    {
      mimeType = guessMimeTypeByFileExtension(f.getCanonicalPath());
    }
    
    return mimeType;
  }
  
  public static MimeType guessMimeTypeByFileExtension(String pathName)
  {
    String extension = getFileExtension(pathName);
    return extension == null ? null : mimeTypesByFileExtension.get(extension.toLowerCase());
  }
  
  private static String getFileExtension(String pathName)
  {
    String extension = null;
    
    if (pathName != null)
    {
      // The last dot in the whole path is used, so "/dir.v2/file" yields "v2/file", which maps to
      // nothing.
      int dotIndex = pathName.lastIndexOf('.');
      // A trailing dot, as in "file.", or no dot at all gives a null extension.
      if ((dotIndex >= 0) && (dotIndex < pathName.length() - 1))
      {
        extension = pathName.substring(dotIndex + 1);
      }
    }
    
    return extension;
  }
  
  public static MimeType guessMimeTypeByFileHeader(File f) throws IOException
  {
    if (f == null)
    {
      return null;
    }
    
    // Prefilled with zeros, so a file shorter than 16 bytes leaves its tail zero, and the checks
    // below compare against those zeros.
    byte[] fileHeader = { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0 };
    readFileHeader(f, fileHeader);
    
    return guessMimeType(fileHeader);
  }

  private static void readFileHeader(File f, byte[] fileHeader) throws IOException
  {
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(f);
      
      int totalLenRead = 0;
      // A single read may return fewer bytes than asked for, so reading repeats until the buffer
      // is full or end of stream returns -1.
      do
      {
        int len = in.read(fileHeader, totalLenRead, fileHeader.length - totalLenRead);
        if (len < 0)
        {
          break;
        }
        
        totalLenRead += len;
      } while (totalLenRead < fileHeader.length);
    }
    finally
    {
      // Closing in finally releases the stream even when a read throws.
      if (in != null)
      {
        in.close();
      }
    }
  }
  
  /**
   * The first byte picks the candidate format; later bytes must then match or the switch breaks
   * out, and null is returned.
   */
  private static MimeType guessMimeType(byte[] fileHeader)
  {
    switch (fileHeader[0])
    {
      case -119:
        if (match(fileHeader, 1, new byte[] { }))
        {
          return MimeType.IMAGE_PNG;
        }
      break;

      case -1:
        if ((fileHeader[1] == -40) && (fileHeader[2] == -1))
        {
          switch (fileHeader[3])
          {
            case -37:
              return MimeType.IMAGE_JPEG;

            case -31:
              if (match(fileHeader, 6, new byte[] { }))
              {
                return MimeType.IMAGE_JPEG;
              }
            break;

            case -32:
              if (match(fileHeader, 6, new byte[] { }))
              {
                return MimeType.IMAGE_JPEG;
              }
            break;
          }
        }
      break;

      case 37:
        if (match(fileHeader, 1, new byte[] { }))
        {
          return MimeType.APPLICATION_PDF;
        }
      break;

      case 71:
        // Besides the pattern check, bytes 4 and 5 must hold the listed values, and byte 4 may
        // take either of two values.
        if ((match(fileHeader, 1, new byte[] { })) && (fileHeader[5] == 97) && ((fileHeader[4] == 55) || (fileHeader[4] == 57)))
        {
          return MimeType.IMAGE_GIF;
        }
      break;

      case 77:
        if (match(fileHeader, 1, new byte[] { }))
        {
          return MimeType.IMAGE_TIFF;
        }
      break;

      case 66:
        if (fileHeader[1] == 77)
        {
          return MimeType.IMAGE_BMP;
        }
      break;

      case 73:
        if (match(fileHeader, 1, new byte[] { }))
        {
          return MimeType.IMAGE_TIFF;
        }
      break;
    }

    return null;
  }
  
  /**
   * Compares pattern bytes to data from dataIndex onward and returns false at the first
   * difference; the caller must keep dataIndex plus pattern length within the 16-byte header.
   */
  private static boolean match(byte[] data, int dataIndex, byte[] pattern)
  {
    for (int patternIndex = 0;  patternIndex < pattern.length;  ++patternIndex)
    {
      if (data[(dataIndex++)] != pattern[patternIndex])
      {
        return false;
      }
    }
    return true;
  }
}
