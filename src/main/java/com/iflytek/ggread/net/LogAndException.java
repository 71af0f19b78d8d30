/*
 * Appends log text and exception details to a fixed file path and also prints exceptions to
 * standard error. Every public entry point first compares nCurrState with nOpenState; both start
 * at 1, so writing stays on unless one changes. The byte[] printLog decodes UTF-8 and forwards to
 * the String version, which re-encodes with the platform charset before saveToFile appends it.
 */
package com.iflytek.ggread.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogAndException {
	private static String saveFileName = "/sdcard/log.txt";
	private static int nOpenState = 1;//1打开;0不打开 
	private static int nCurrState = nOpenState;//默认为打开状态
	public static void printException(Exception e)
	{
		if(nCurrState != nOpenState)
		{  
			return;
		}
		if(e == null)
			return;
		
		if(null != saveFileName)
		{
			LogAndException logHelper = new LogAndException();
			logHelper.saveToFile(null, e);
		}
		e.printStackTrace();
	}

	public static void printLog(String log,Exception e)
	{
		if(nCurrState != nOpenState)
		{
			return;
		}
			
		if(log == null && e == null)
		{
			return;
		}
			
		if(null == saveFileName)
		{
			return;
		}

		LogAndException logHelper = new LogAndException();
		byte [] logData = log == null? null : log.getBytes();
		logHelper.saveToFile(logData,e);
	}
	
	public static void printLog(byte[] log,Exception e)
	{
		if(nCurrState != nOpenState)
		{
			return;
		}
		// An empty byte array still passes when an exception is given; only the exception details
		// are then written.
		if((log == null || log.length == 0) && e == null )
		{
			return;
		}
			
		try{

			String srcString = log == null ? null : 
				new String(log,"UTF-8");
			printLog(srcString,e);
		}catch(Exception ex)
		{
			printException(ex);
		}
	}
	
	private static void saveToFile(byte[] LogData ,Exception e )
	{
		try
		{
			FileOutputStream saveFile = new FileOutputStream(saveFileName,true);//追加的方式
			
			if(LogData != null && LogData.length != 0)
			{
				saveFile.write(LogData);	
			}
			if(e != null)
			{
				// The PrintWriter buffers its text, so it must be flushed before saveFile is
				// closed or the exception details would be lost.
				PrintWriter pw = new PrintWriter(saveFile);
				pw.println("\n\n=== toString() ===\n"+e.toString()+"\n");

				String tempStr = e.getLocalizedMessage();
				if(null != tempStr)
				{
					pw.println("=== getLocalizedMessage() ===\n"+tempStr+"\n");
				}

				tempStr = e.getMessage();
				if(null != tempStr)
				{
					pw.println("=== getMessage() ===\n"+tempStr+"\n");
				}

				pw.println("=== printStackTrace() ===");
				e.printStackTrace(pw);
				pw.flush();
			}
			saveFile.close();

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static boolean savedFileExist()
	{
		// Returns true without touching disk when logging is off or no path is set, otherwise
		// whether the file exists.
		if(nCurrState != nOpenState || null == saveFileName)
			return true;
		File saveFile = new File(saveFileName);
		return saveFile.exists();
	}
}
