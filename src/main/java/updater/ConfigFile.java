/*
 * Writes a device's config file: a version line, plus UniqueUserNamePassword when -uunp was given.
 * Arguments.parse must run first.
 */
package updater;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;

class ConfigFile
{
	static void create(
		Device d)
		throws IOException
	{
		PrintWriter pw = new PrintWriter(new BufferedWriter(
			FU.newFileWriter(d.getConfigFileName())), false);
					
		pw.println("InternalVersion 1");
		
		if (Arguments.get().getUUNPFileName() != null)
		{
			pw.println("UniqueUserNamePassword");
		}
		
		pw.close();
	}

}
