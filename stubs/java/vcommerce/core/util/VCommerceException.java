// Stand-in for the Nuance/vCommerce speech SDK: VCommerceException, the checked
// exception that speech channel operations throw (see nuance.core.sc.NuanceSpeechChannel).
package vcommerce.core.util;

public class VCommerceException extends Exception
{
	public VCommerceException( String sMessage )
	{
		super( sMessage );
	}
}
