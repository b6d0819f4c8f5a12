/*
 * Parses the updater's command-line options into one shared instance. parse builds it and reads
 * the options, and get returns it afterwards. Only "-uunp" followed by a file name is accepted.
 * Any other argument, or a trailing "-uunp", prints the arguments, the error and usage, then exits
 * with status 1.
 */
package updater;

import util.Util;

public class Arguments
{
	static Arguments instance;
	/**
	 * Static so that the static exceptionCleanUp can print the raw arguments.
	 */
	static String[] sArgs;
	private String sUUNPFileName;
	
	public static Arguments parse(
		String[] sArgs)
	{
		try
		{
			instance = new Arguments(sArgs);
			
			instance.parse();
			
			return instance;
		}
		catch (Exception e)
		{
			exceptionCleanUp("Arguments error: " + e.getMessage());
			
			return null;
		}
	}

	public static Arguments get()
	{
		return instance;
	}
	
	private Arguments(String[] sArgs)
	{
		// A null array becomes empty, so parsing finds nothing and getUUNPFileName returns null.
		if (sArgs == null)
		{
			sArgs = new String[0];
		}
		
		Arguments.sArgs = sArgs;				
	}

	private void parse()
	{
		try
		{
			parseTheArgs();			
			
			validateTheArgs();
		}
		catch (IndexOutOfBoundsException e)
		{
			exceptionCleanUp("Argument missing at end");			
		}
		catch (Exception ee)
		{
			exceptionCleanUp(ee.getMessage());			
		}
	}
	
	private static void exceptionCleanUp(String sText)
	{
		System.out.println("Args: " + Util.stringArrayToString(sArgs));
		
		System.out.println(sText);
	
		printArgumentsHelp();	
		
		System.exit(1);
	}

	final static String[] sArgsHelp =
	{"usage: java config.bcu [-uunp UUNPFileName]"};
	
	private static void printArgumentsHelp()
	{	
		for (int i = 0; i < sArgsHelp.length; i++)
		{
			System.out.println(sArgsHelp[i]);
		}
	}
	
	public String getUUNPFileName()
	{
		return sUUNPFileName;
	}
	
	public void logArguments()
	{
		System.out.println("Args: " + Util.stringArrayToString(sArgs));
	}

	// -------------------------------------------------------------
	
	private void parseTheArgs()
		throws Exception
	{		
		for (int i = 0; i < sArgs.length; i++)
		{
			String sArg = sArgs[i];
			
			// The match ignores case, and a repeated option keeps its last value.
			if (sArg.equalsIgnoreCase("-uunp"))
			{
				// The pre-increment takes the next argument as the value. For {"-uunp"}, i becomes
				// 1 and sArgs[1] throws IndexOutOfBoundsException, which parse reports as
				// "Argument missing at end".
				sUUNPFileName = sArgs[++i];
			}
			else
			{
				throw new RuntimeException(
					"Can't recognize argument: " + sArg);
			}
		}
	}

	private void validateTheArgs()
		throws Exception
	{
	}
	
}
