// Stand-in for the Nuance/vCommerce speech SDK: NonFatalException, a failed request
// after which the channel is still usable.
package vcommerce.core.util;

public class NonFatalException extends VCommerceException
{
	public NonFatalException( String sMessage )
	{
		super( sMessage );
	}
}
