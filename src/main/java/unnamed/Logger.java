/*
 * Static logging helpers controlled by two fixed level constants, both 1. log returns immediately,
 * so logBytes produces output only through its exception path; logException prints stack traces
 * when the levels match.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class Logger
{
  private static final int debug_level = 1;
  private static final int log_threshold = 1;
  private static final String tag = Logger.class.getSimpleName();

  public static void log(String message)
  {
    return;
  }

  public static void logBytes(byte[] data)
  {
    if ((debug_level == 1) && (data != null) && (data.length != 0))
    try
    {
      // The charset-name constructor declares the checked exception caught below.
      String str = new String(data, "UTF-8");
      // A fixed marker line comes before and after the decoded text.
      log("*************\u6536\u5230\u6570\u636e\u5f00\u59cb*****************");
      log(str);
      log("*************\u6536\u5230\u6570\u636e\u7ed3\u675f******************");
      return;
    }
    catch (UnsupportedEncodingException e)
    {
      logException(e);
    }
  }

  public static void logException(Exception exception)
  {
    if ((debug_level == log_threshold) && (exception != null))
      exception.printStackTrace();
  }
}
