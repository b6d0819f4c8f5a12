// Stand-in for the Nuance/vCommerce speech SDK: AbortException, thrown by a pending
// channel operation that abort("") ended.
package vcommerce.core.util;

public class AbortException extends VCommerceException
{
	public AbortException( String sMessage )
	{
		super( sMessage );
	}
}
