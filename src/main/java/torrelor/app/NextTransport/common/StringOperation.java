/*
 * Replaces accented Latin-1 letters with plain substitutes through a lookup table indexed by code
 * point, and converts between yyyyMMdd strings and Date values. getDateFromString falls back to 1
 * January 1970 when parsing fails.
 */
package torrelor.app.NextTransport.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public abstract class StringOperation {
	/**
	 * MAX and MIN bound the U+00C0 to U+00FF range, where the table index is the character minus
	 * MIN.
	 */
	private final static int MAX = 0x00FF;
	private final static int MIN = 0x00C0;
	// map simplement un tableau final static
	private final static Vector<String> map = initMap();
	
	// la temps qu'on utilise pas le init de la classe il se passe rien
	private static Vector<String> initMap()
		{
			// Each add fills the next index, starting at U+00C0. Removing or reordering one entry
			// shifts every later mapping. For example, 'Ç' (U+00C7) uses index 7, "C", and 'é'
			// (U+00E9) uses index 41, "e".
			Vector<String> Result = new Vector<String>();
			String car=new String("A");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("AE");
			Result.add(car);
			
			car=new String("C");
			Result.add(car);
			
			car=new String("E");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("I");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("D");
			Result.add(car);
			
			car=new String("N");
			Result.add(car);
			
			car=new String("O");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("*");
			Result.add(car);
			
			car=new String("0");
			Result.add(car);
			
			car=new String("U");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("Y");
			Result.add(car);
			
			car=new String("Þ");
			Result.add(car);
			
			car=new String("B");
			Result.add(car);
			
			car=new String("a");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("ae");
			Result.add(car);
			
			car=new String("c");
			Result.add(car);
			
			car=new String("e");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("i");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("d");
			Result.add(car);
			
			car=new String("n");
			Result.add(car);
			
			car=new String("o");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("/");
			Result.add(car);
			
			car=new String("0");
			Result.add(car);
			
			car=new String("u");
			Result.add(car);
			Result.add(car);
			Result.add(car);
			Result.add(car);
			
			car=new String("y");
			Result.add(car);
			
			car=new String("þ");
			Result.add(car);
			
			car=new String("y");
			Result.add(car);
			Result.add(car);	
				
			return Result;
		}	
	
	public static String sansAccent(String chaine)
	{
        StringBuffer Result=new StringBuffer(chaine);
        int bcl,carVal;
        String newVal;

		// From the end, so a two-letter replacement (AE) shifts no index still to read.
		for (bcl=chaine.length()-1;bcl>=0;bcl--)
		{
			carVal=chaine.charAt(bcl);
			// Characters outside the range are kept as they are. A single character may become
			// two, as in "Æ" becoming "AE".
			if (carVal >= MIN && carVal <= MAX)
				{	
				newVal=map.get(carVal-MIN);
				Result.replace(bcl,bcl+1,newVal);
				}
		}
	return Result.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	//	Retirer les éventuels '|' de la date
	// ressortir la date idoine
	//	In : une période yyyyMMdd
	//	Out : la date associée
	////////////////////////////////////////////////////////////////////////////
	public static Date getDateFromString (final String dateStr) {
		SimpleDateFormat df;
		Date date;
		
		// Separators are removed first, so "2012|05|09" and "2012-05-09" both become "20120509"
		// before parsing.
		String dateString = dateStr.replace ("|", "");
		dateString = dateString.replace ("-", "");
		
		String formatDate = "yyyyMMdd";
		// SimpleDateFormat is lenient by default, so an out-of-range day such as "20120532" rolls
		// over to June 1 instead of failing.
		df = new SimpleDateFormat(formatDate, Locale.FRENCH);
		
		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			// The fallback string always parses, so this recursive call returns without recursing
			// again.
			date = getDateFromString("19700101");
		}
		
		return date;
	}

	////////////////////////////////////////////////////////////////////////////
	//	Ressortir la chaine correspondant a une date donnée
	//	In : une date donnée
	//	Out : la chaine correspondante sous le format yyyyMMdd
	////////////////////////////////////////////////////////////////////////////
	public static String getStringFromDate (final Date date) {
		// Formats in the default time zone, as getDateFromString parses, so
		// getStringFromDate(getDateFromString("20120509")) gives back "20120509".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);
		 
		return dateFormat.format( date );
	}

	
}
