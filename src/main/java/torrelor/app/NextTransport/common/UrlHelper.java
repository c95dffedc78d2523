/*
 * Fetches content through URL connections and converts text between encodings. downloadFile copies
 * a response body into a file and reports 0 or -1. The downloadString variants read a body into a
 * String; they differ in timeout and in how bytes become characters, and each reports failure
 * through its return value instead of throwing. The other static helpers percent-encode or
 * percent-decode strings, replace numeric entities for French letters, and expand backslash-u
 * escapes. Calls share no state beyond the log tag constant.
 */
package torrelor.app.NextTransport.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlHelper {

	/**
	 * Tag used by every Log.v call in this class.
	 */
	public static final String LOG_TAG = "NextTransport";
	
	/**
	 * Lets downloadFile pick the destination from the last path segment of the URL.
	 */
	public static int downloadFile(String adresse)
	{
		return downloadFile(adresse, null);
	}

	/**
	 * Returns 0 once the whole body has been written, and -1 if opening, reading, writing or
	 * closing threw. A file that was already opened keeps whatever bytes were written before the
	 * failure.
	 */
	public static int downloadFile(String adresse, File dest)
	{
		int erreur = 0;
		BufferedReader in = null;
		FileOutputStream out = null;
		try 
		{
			URL url =  new URL(adresse);
			URLConnection connexion = url.openConnection();
			// Both timeouts are 10 seconds; when one expires an exception is thrown, which gives
			// -1.
			connexion.setConnectTimeout(10000);
			connexion.setReadTimeout(10000);

			InputStream lInputStream = connexion.getInputStream();
			in =  new BufferedReader(new InputStreamReader(lInputStream));
			
			if(dest==null)
			{
				String fileName = url.getFile();
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
				dest = new File(fileName);
			}
			out = new FileOutputStream(dest);
			int read;
			byte[] buff = new byte[65535];
			// Bytes are read straight from the connection stream, not through the reader, so the
			// file is a byte-for-byte copy. read returns -1 at the end, which stops the loop.
			read = lInputStream.read(buff);
			while (read > 0)
			{
				out.write(buff, 0, read);
				read = lInputStream.read(buff);
			}
		} 
		catch (Exception e) 
		{
			erreur = -1;			
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
				{
					// This runs after a failure too, and an error while closing also turns the
					// result into -1.
					out.flush();
					out.close();
				}
				if (in != null)
				{
					in.close();
				}
			} 
			catch (Exception e)
			{
				erreur = -1;			
				e.printStackTrace();
			}
		}
		
		return erreur;
		
	}

	/** Closes the connection's stream of a download, once read or after a failure. */
	private static void close(InputStream in)
	{
		try
		{
			if (in != null)
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each byte becomes one char with the same value (0 to 255), so no charset is applied: UTF-8
	 * "é" (bytes C3 A9) comes back as the two chars "Ã©". Timeouts are 30 seconds, and any
	 * exception returns "".
	 */
	public static String downloadString(String adresse)
	{
		InputStream lInputStream = null;
		String outString = "";

		try
		{
	        // Only spaces are escaped, as %20; every other character must already be valid in the
	        // URL.
	        String encodedString = adresse.replace(" ","%20");

			URL url =  new URL(encodedString);
			URLConnection connexion = url.openConnection();
			connexion.setConnectTimeout(30000);
			connexion.setReadTimeout(30000);

			lInputStream = connexion.getInputStream();

			int c = lInputStream.read();
			StringBuilder build = new StringBuilder();
			while(c != -1) 
			{
				build.append((char) c);
				c = lInputStream.read();
			} 
			outString = build.toString();
		}
		catch (Exception e)
		{
			outString = "";
			e.printStackTrace();
		}
		finally
		{
			close(lInputStream);
		}

	 return outString;
	}
	
	/**
	 * Decodes as UTF-8. Once a U+FFFD appears, the whole body is read again from its start
	 * through the ISO-8859-1 reader. Returns "oupsConnectionError" on an exception.
	 */
	public static String downloadStringEncodage(String adresse)
	{

		InputStream lInputStream = null;
		String outString = "";

		try
		{
	        String encodedString = adresse.replace(" ","%20");

			URL url =  new URL(encodedString);
			URLConnection connexion = url.openConnection();
			connexion.setConnectTimeout(10000);
			connexion.setReadTimeout(10000);

			Log.v(LOG_TAG,"GetCharEnc - urlHlp: avt getInputString");
			// marked at its start, so the ISO-8859-1 fallback can read the body again from there
			lInputStream = new BufferedInputStream(connexion.getInputStream());
			lInputStream.mark(Integer.MAX_VALUE);
			Log.v(LOG_TAG,"GetCharEnc - urlHlp: apr getInputString");

			Charset charsetIso = Charset.forName("ISO-8859-1");
			Charset charset = Charset.forName("UTF-8");
			Log.v(LOG_TAG, "charsetName: " + charset.displayName());

			//for UTF
			BufferedReader in =  new BufferedReader(new InputStreamReader(lInputStream,charset));
			// Both readers share lInputStream; inIso is not read until reset has rewound the
			// stream to the mark.
			BufferedReader inIso =  new BufferedReader(new InputStreamReader(lInputStream,charsetIso));

			int c = in.read();
			StringBuilder buildUtf = new StringBuilder();
			StringBuilder buildIso = new StringBuilder();
			
			boolean isUTFok = true;
			StringBuilder mybuild = new StringBuilder();
	
			String MyChar;
			String MyCharEnc;
			Log.v(LOG_TAG, "start utf8 charset");
			// a U+FFFD replacement character (%EF%BF%BD) means the bytes are not valid UTF-8
			while(c != -1 && isUTFok)
			{
				buildUtf.append((char) c);
				c = in.read();
                // mybuild holds only the char just read and is emptied at the end of each pass, so
                // each char is tested on its own. The test runs on the lookahead char, so a bad
                // char ends the loop before it is appended to buildUtf.
                MyChar = mybuild.append((char) c).toString();
				MyCharEnc = URLEncoder.encode(MyChar);
				if(MyCharEnc.contains("%EF%BF%BD"))
					isUTFok=false;
				mybuild.deleteCharAt(0);
			} 

			// The first char, read before the loop, is never tested inside it; encoding all of the
			// collected text here covers it.
			MyCharEnc = URLEncoder.encode(buildUtf.toString());
			if(MyCharEnc.contains("%EF%BF%BD"))
				isUTFok=false;
	
			if(!isUTFok)
			{
				//for ISO
				Log.v(LOG_TAG, "start iso charset");
				// Rewinds to the mark set when the stream was opened, so ISO-8859-1 decoding
				// starts again from the first byte and the partial UTF-8 text is dropped.
				lInputStream.reset();
				c = inIso.read();
				while(c != -1)
				{
					buildIso.append((char) c);
					c = inIso.read();
				} 
				
				outString = buildIso.toString();
			}
			else
			{
				outString = buildUtf.toString();
			}
		}
		catch (Exception e)
		{
			// Network, URL and charset failures return this marker instead of an empty string, so
			// callers must compare against it.
			outString = "oupsConnectionError";
			e.printStackTrace();
			Log.v(LOG_TAG,"downStringEnc_1 - urlHelper :Exception + erreur " + e.getMessage());
		}
		finally
		{
			close(lInputStream);
		}

		// patch
		outString = outString.replace("&#039;", "'");

	 return outString;
	}
	
	/**
	 * Works like downloadStringEncodage but has no fallback: any U+FFFD in the decoded text
	 * returns "oupsEncodingError", and any exception returns "oupsConnectionError".
	 */
	public static String downloadStringUTF8(String adresse)
	{

		InputStream lInputStream = null;
		String outString = "";

		try
		{
	        String encodedString = adresse.replace(" ","%20");

			URL url =  new URL(encodedString);
			URLConnection connexion = url.openConnection();
			connexion.setConnectTimeout(10000);
			connexion.setReadTimeout(10000);

			Log.v(LOG_TAG,"GetCharEnc - urlHlp: avt getInputString");
			lInputStream = connexion.getInputStream();
			Log.v(LOG_TAG,"GetCharEnc - urlHlp: apr getInputString");

			Charset charset = Charset.forName("UTF-8");
			Log.v(LOG_TAG, "charsetName: " + charset.displayName());

			//for UTF
			BufferedReader in =  new BufferedReader(new InputStreamReader(lInputStream,charset));

			int c = in.read();
			StringBuilder buildUtf = new StringBuilder();

			boolean isUTFok = true;
			StringBuilder mybuild = new StringBuilder();

			String MyChar;
			String MyCharEnc;
			Log.v(LOG_TAG, "start utf8 charset");
			// a U+FFFD replacement character (%EF%BF%BD) means the bytes are not valid UTF-8
			while(c != -1 && isUTFok)
			{
				buildUtf.append((char) c);
				c = in.read();
				// At end of stream c is -1 and (char) -1 is U+FFFF, which encodes as %EF%BF%BF
				// rather than %EF%BF%BD, so reaching the end does not clear isUTFok.
				MyChar = mybuild.append((char) c).toString();
				MyCharEnc = URLEncoder.encode(MyChar,"UTF-8");
				if(MyCharEnc.contains("%EF%BF%BD"))
					isUTFok=false;
				mybuild.deleteCharAt(0);
			}

			MyCharEnc = URLEncoder.encode(buildUtf.toString(),"UTF-8");
			if(MyCharEnc.contains("%EF%BF%BD"))
				isUTFok=false;

			if(!isUTFok)
			{
				outString = "oupsEncodingError";
			}
			else
			{
				outString = buildUtf.toString();
			}
		}
		catch (Exception e)
		{
			outString = "oupsConnectionError";
			e.printStackTrace();
			Log.v(LOG_TAG,"downStringEnc_1 - urlHelper :Exception + erreur " + e.getMessage());
		}
		finally
		{
			close(lInputStream);
		}

		// patch
		outString = outString.replace("&#039;", "'");

		return outString;
	}
	

	/**
	 * Decodes the body as ISO-8859-1 with 10-second timeouts; any exception returns
	 * "oupsConnectionError".
	 */
	public static  String downloadStringEncodageISO(String adresse)
	{

		InputStream lInputStream = null;
		String outString = "";

		try
		{
	        String encodedString = adresse.replace(" ","%20");

			URL url =  new URL(encodedString);
			URLConnection connexion = url.openConnection();
			connexion.setConnectTimeout(10000);
			connexion.setReadTimeout(10000);

			Log.v(LOG_TAG,"GetCharEnc - urlHlp: avt getInputString");
			lInputStream = connexion.getInputStream();
			Log.v(LOG_TAG,"GetCharEnc - urlHlp: apr getInputString");

			Charset charsetIso = Charset.forName("ISO-8859-1");

			BufferedReader inIso =  new BufferedReader(new InputStreamReader(lInputStream,charsetIso));

			StringBuilder buildIso = new StringBuilder();

			int c = inIso.read();
			boolean isUTFok = true;
			StringBuilder mybuild = new StringBuilder();
	
			String MyChar;
			String MyCharEnc;
			// a U+FFFD replacement character (%EF%BF%BD) marks an undecodable sequence
			while(c != -1 && isUTFok)
			{
				buildIso.append((char) c);
				c = inIso.read();
                MyChar = mybuild.append((char) c).toString();
				MyCharEnc = URLEncoder.encode(MyChar);
				if(MyCharEnc.contains("%EF%BF%BD"))
					isUTFok=false;
				mybuild.deleteCharAt(0);
			} 

			MyCharEnc = URLEncoder.encode(buildIso.toString());
			if(MyCharEnc.contains("%EF%BF%BD"))
				isUTFok=false;
	

			if(isUTFok)
			{
				outString = buildIso.toString();

			}
			else
			{
				// When a U+FFFD was found, outString keeps its initial "" and only this log entry
				// records why.
				Log.v(LOG_TAG, "suiteRevelatrice ISO" );		
			}
		}
		catch (Exception e)
		{
			outString = "oupsConnectionError";
			e.printStackTrace();
			Log.v(LOG_TAG,"downStringEnc_1 - urlHelper :Exception + erreur " + e.getMessage());
		}
		finally
		{
			close(lInputStream);
		}

		// patch
		outString = outString.replace("&#039;", "'");

	 return outString;
	}
	
	/**
	 * Returns its argument unchanged, null included.
	 */
	public static  String decode(String inStr)
	{
		return inStr;
		
	}
	
	/**
	 * Replaces only the listed numeric entities for French accented letters, so "&#233;t&#233;"
	 * becomes "été". Other entities remain. A null input is returned as null.
	 */
	public static  String decodeStras(String inStr)
	{
		String outStr = inStr;
		
		try
		{

			outStr = outStr.replace("&#194;","Â");
			outStr = outStr.replace("&#198;","Æ");
			outStr = outStr.replace("&#199;","Ç");
			outStr = outStr.replace("&#200;","È");
			outStr = outStr.replace("&#201;","É");
			outStr = outStr.replace("&#202;","Ê");
			outStr = outStr.replace("&#203;","Ë");
			outStr = outStr.replace("&#206;","Î");
			outStr = outStr.replace("&#207;","Ï");
			outStr = outStr.replace("&#212;","Ô");
			outStr = outStr.replace("&#338;","Œ");
			outStr = outStr.replace("&#217;","Ù");
			outStr = outStr.replace("&#219;","Û");
			outStr = outStr.replace("&#220;","Ü");
			outStr = outStr.replace("&#376;","Ÿ");
			outStr = outStr.replace("&#224;","à");
			outStr = outStr.replace("&#226;","â");
			outStr = outStr.replace("&#230;","æ");
			outStr = outStr.replace("&#231;","ç");
			outStr = outStr.replace("&#232;","è");
			outStr = outStr.replace("&#233;","é");
			outStr = outStr.replace("&#234;","ê");
			outStr = outStr.replace("&#235;","ë");
			outStr = outStr.replace("&#238;","î");
			outStr = outStr.replace("&#239;","ï");
			outStr = outStr.replace("&#244;","ô");
			outStr = outStr.replace("&#339;","œ");
			outStr = outStr.replace("&#249;","ù");
			outStr = outStr.replace("&#251;","û");
			outStr = outStr.replace("&#252;","ü");
			outStr = outStr.replace("&#255;","ÿ");
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG,"decode: " + inStr);
			outStr = inStr;
		}
		
		return outStr;
		
	}
		

	/**
	 * "%C3%A9" becomes "é" and "+" becomes a space. If URLDecoder throws, for example on a
	 * malformed "%" sequence, the input is logged and returned unchanged.
	 */
	public static  String decodeUTF8(String inStr)
	{
		String outStr = inStr;
		
		try
		{
			outStr = URLDecoder.decode(outStr, "utf-8");    
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG,"decode: " + inStr);
		}
		
		return outStr;
	}
	
    /**
     * "é" becomes "%C3%A9" and a space becomes "+"; if encoding fails, the input is returned
     * unchanged.
     */
    public static  String encodeUTF8(String inStr)
	{
		String outStr = inStr;
		
		try
		{
			outStr = URLEncoder.encode(outStr, "utf-8");    
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG,"decode: " + inStr);
		}
		
		return outStr;
	}
    
    /**
     * "é" becomes the single escape "%E9" instead of the two UTF-8 escapes; if encoding fails, the
     * input is returned unchanged.
     */
    public static  String encodeISO(String inStr)
	{
		String outStr = inStr;
		
		try
		{
			outStr = URLEncoder.encode(outStr, "ISO-8859-1");    
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG,"decode: " + inStr);
		}
		
		return outStr;
	}
       

	/**
	 * "%E9" becomes "é"; a failure returns the input unchanged, as in decodeUTF8.
	 */
	public static String decodeISO(String inStr) 
	{
		
		String outStr = inStr;
		
		try
		{
			outStr = URLDecoder.decode(outStr, "ISO-8859-1");    
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.v(LOG_TAG,"decode: " + inStr);
		}
		
		return outStr;
		
	}
	
	/**
	 * Expands literal escapes made of a backslash, the letter u and four hex digits, so a
	 * backslash followed by u00e9 becomes "é". A surrogate pair written as two escapes is rebuilt,
	 * since each half becomes one char. If nothing matches, the same input string is returned.
	 */
	public static String decodeUnicode(String input) {
	    Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
	    Matcher m = p.matcher(input);
	    if(!m.find())
	        return input;
	    StringBuffer sb=new StringBuffer(input.length());
	    do
	    {
	        int ch=Integer.parseInt(m.group(1), 16);
	        String repl=new String(Character.toChars(ch));
	        // quoteReplacement is needed because appendReplacement treats '$' and backslash
	        // specially; without it, an escape for '$' (0024) would throw.
	        m.appendReplacement(sb, Matcher.quoteReplacement(repl));
	    } while(m.find());
	    m.appendTail(sb);
	    return sb.toString();
	}
	
}
