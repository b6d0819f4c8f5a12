// Stand-in for the Nuance/vCommerce speech SDK: FatalException, a failure that leaves
// the channel unusable.
package vcommerce.core.util;

public class FatalException extends VCommerceException
{
	public FatalException( String sMessage )
	{
		super( sMessage );
	}
}
