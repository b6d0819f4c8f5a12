// Stand-in for the Nuance/vCommerce speech SDK: CoreSpeakerVerificationControl, the
// speaker verification models (by key) and their training and use on a speech channel
// (see nuance.core.sc.NuanceSpeakerVerificationControl).
package vcommerce.core.sc;

import vcommerce.core.util.RecResult;
import vcommerce.core.util.VCommerceException;

public interface CoreSpeakerVerificationControl
{
	// database
	public String getPrimarySVDatabase();
	public int openSVDatabase( String sDatabase ) throws VCommerceException;
	public void closeSVDatabase( int iDB ) throws VCommerceException;

	// models
	public boolean querySVModelExists( int iDB, String sKey ) throws VCommerceException;
	public void deleteSVModel( int iDB, String sKey ) throws VCommerceException;

	// training
	public void startSVTraining( int iDB, String sKey ) throws VCommerceException;
	public void stopSVTraining() throws VCommerceException;
	public void abortSVTraining() throws VCommerceException;

	// verification
	public void startVerification( int iDB, String sKey ) throws VCommerceException;
	public void stopVerification() throws VCommerceException;
	public void ignoreLastSVUtterance() throws VCommerceException;
	public void startBufferingData() throws VCommerceException;
	public void stopBufferingData() throws VCommerceException;
	public void removeLastBufferedUtterance() throws VCommerceException;
	public RecResult verifyBufferedData() throws VCommerceException;
}
