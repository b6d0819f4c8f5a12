package updater;

//
// tokenize bootparams lines
//

public class BPLineTokenizer
{
	BPLineTokenizer()
	{
	}

	/**
	 * Returns null for blank and comment lines, otherwise {key, value}. For example, "name a\
	 * b\\c" gives "name" and "a b\c". A key with no value gives an empty value.
	 */
	String[] tokenizeLine(
		String sLine)
		throws RuntimeException
	{
		String[] sResults = new String[2];

		//
		// trim whitespace
		//
		sLine = sLine.trim();

		int nChars = sLine.length();

		//
		// non-parsable line - blank line
		//
		if (nChars == 0)
		{
			return null;
		}

		//
		// non-parsable line - comment line
		//
		char ch = sLine.charAt(0);
		
		// Only a leading ';' or '#' marks a comment; later ones are part of the value.
		if (ch == ';' || ch == '#')
		{
			return null;
		}

        //
        // read key until first whitespace
        //
		int iChar = 0;

		while (iChar < nChars)
		{
			ch = sLine.charAt(iChar);
			
			if (Character.isWhitespace(ch))
			{
				break;
			}
			
			iChar++;
		}

		//
		// save key
		//
		sResults[0] = sLine.substring(0,iChar);

		//
		// truncate line, trim leading whitespace
		//
		sLine = sLine.substring(iChar);
		// Drops the whitespace between key and value. An escaped leading space such as "\ x"
		// survives because the backslash is not whitespace.
		sLine = sLine.trim();

		//
		// unescape the value
		//
		StringBuffer sb = new StringBuffer();

		nChars = sLine.length();
		
		for (iChar = 0; iChar < nChars; iChar++)
		{
			ch = sLine.charAt(iChar);

			//
			// process \ escapes
			//
			if (ch == '\\')
			{
				//
				// no escaped char at end of string
				//
				if (iChar + 1 == nChars)
				{
					throw new RuntimeException(
						"Invalid escape sequence at end of string");				
				}
				
				//
				// eat the back slash
				//
				iChar++;
				
				ch = sLine.charAt(iChar);
			
				//
				// process \ escapes - only allowed characters
				// after a backslash are space and \
				//
				if (ch != ' ' && ch != '\\')
				{
					// Only "\ " and "\\" are accepted, and a lone trailing backslash throws as
					// well.
					throw new RuntimeException(
						"Invalid escape sequence character");				
				}					
			}
			
			sb.append(ch);
		}

		sResults[1] = new String(sb);
		
		return sResults;
	}

}
