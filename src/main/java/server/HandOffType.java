/*
 * Parses recognition data-type strings into typed objects. create picks a subclass by the first
 * character: N for a digit count, Y for yes and no DTMF keys, and C for named choices with keys.
 * Each subclass create checks the full syntax with a regular expression before splitting out the
 * parts. Failures go through error, which always throws HandOffTypeException. checkValid turns
 * that exception into a message string and returns null when parsing succeeds.
 */
package server;

/**
 *
 * HandOffType
 *
 *
 */

public class HandOffType
{
	static public final int htDigits = 0;
	static public final int htYesNo = 1;
	static public final int htChoice = 2;
	
	protected int iType;
	
	protected HandOffType(int iType)
	{
		this.iType = iType;
	}
	
	public int getTypeID()
	{
		return iType;
	}
	
	static public HandOffType create(String sType) throws HandOffTypeException
	{
		if (sType.startsWith("N"))
			return Digits.create(sType);
		else if (sType.startsWith("Y"))
			return YesNo.create(sType);
		else if (sType.startsWith("C"))
			return Choice.create(sType);
		else
		{
			// error always throws, so the return after it is never reached; the same holds in each
			// subclass create.
			error("Invalid data HandOff type: " + sType);
			return null;
		}			
	}

	public static String checkValid(String sType)
	{
		try
		{
			HandOffType.create(sType);
			return null;
		}
		catch (HandOffTypeException e)
		{
			return e.getMessage();
		}
	}
	
	static public class HandOffTypeException extends Exception
	{
		public HandOffTypeException(String sError)
		{
			super(sError);
		}
	}
	
	static protected void error(String s) throws HandOffTypeException
	{
		throw new HandOffTypeException(s);
	}

	static public class Digits extends HandOffType
	{
		public int cDigits;
		
		public Digits(int cDigits)
		{
			super(HandOffType.htDigits);
			this.cDigits = cDigits;
		}
		
		public int getCountDigits()
		{
			return cDigits;
		}
		
		static public HandOffType create(String sType) throws HandOffTypeException
		{
			try
			{
				// "N[4]" matches this. Splitting on "N[" and "]" gives ["", "4"] because the
				// trailing empty piece is dropped, so index 1 holds the count. A count too large
				// for an int still matches, but parseInt throws and the catch below turns that
				// into the syntax error.
				if (sType.matches("N\\[\\d+\\]"))
				{
					String[] saSplit = sType.split("N\\[|\\]");
					
					return new Digits(Integer.parseInt(saSplit[1]));
				}
			}
			catch (Exception e)
			{
			}
			
			error("Invalid Digits recognition datatype syntax: " + sType);
			return null;
		}
	}
	
	static public class YesNo extends HandOffType
	{
		public String sYesDTMF;
		public String sNoDTMF;
		
		public YesNo(String sYesDTMF, String sNoDTMF)
		{
			super(HandOffType.htYesNo);
			
			this.sYesDTMF = sYesDTMF;
			this.sNoDTMF = sNoDTMF;
		}
		
		static public HandOffType create(String sType) throws HandOffTypeException
		{
			// Keys may be digits, * or #. "Y[1,2]" splits into ["", "1", "2"], giving yes key 1
			// and no key 2.
			if (!sType.matches("Y\\[[0-9*#]+,[0-9*#]+\\]"))
				error("Invalid Yes-No recognition datatype syntax: " + sType);
			
			String[] saSplit = sType.split("Y\\[|\\]|,");
			return new YesNo(saSplit[1], saSplit[2]);
		}
		
		public String getYesDTMF()
		{
			return sYesDTMF;
		}
		
		public String getNoDTMF()
		{
			return sNoDTMF;
		}
	}
	
	static public class Choice extends HandOffType
	{
		public StringSet ssChoices;
		public StringSet ssDTMF;
		
		public Choice(StringSet ssChoices, StringSet ssDTMF)
		{
			super(HandOffType.htChoice);
			
			this.ssChoices = ssChoices;
			this.ssDTMF = ssDTMF;
		}
		
		public StringSet getChoices()
		{
			return ssChoices;
		}
		
		public String getDTMFForChoice(String sChoice)
		{
			// Choices and keys are added in pairs, so a choice's position in ssChoices is also its
			// key's position in ssDTMF.
			int i = ssChoices.find(sChoice);
			Debug.assertx(i != -1);
			return ssDTMF.elementAt(i);
		}
		
		static public HandOffType create(String sType) throws HandOffTypeException
		{
			if (!sType.matches("C\\[[a-zA-Z]+:[0-9*#]+(,[a-zA-Z]+:[0-9*#]+)*\\]"))
				error("Invalid Choice recognition datatype syntax: " + sType);
			
			StringSet ssChoices = new StringSet();
			StringSet ssDTMF = new StringSet();
			
			String[] saSplit = sType.split("C\\[|\\]|,");
			// For "C[yes:1,no:2]" the split gives ["", "yes:1", "no:2"]. Index 0 is the empty
			// piece before the bracket, so the loop starts at 1, and each later piece adds element
			// 0 of its pair to the choices and element 1 to the keys.
			for (int i = 1; i < saSplit.length; i++)
			{
				StringSet ssPair = StringSet.fromDelimited(saSplit[i], ":");
				ssChoices.addMulti(ssPair.elementAt(0));
				ssDTMF.addMulti(ssPair.elementAt(1));
			}
			
			return new Choice(ssChoices, ssDTMF);
		}
	}
}
