// Stand-in for the Nuance/vCommerce speech SDK: CoreDynamicGrammarControl, the dynamic
// grammar database (grammars of voice-enrolled phrases, by key) and voice enrollment
// on a speech channel (see nuance.core.sc.NuanceDynamicGrammarControl).
package vcommerce.core.sc;

import vcommerce.core.util.RecResult;
import vcommerce.core.util.VCommerceException;
import vcommerce.core.util.VoicePhrase;

public interface CoreDynamicGrammarControl
{
	// database
	public String getPrimaryDynamicGrammarDatabase();
	public int openDynamicGrammarDatabase( String sDatabase ) throws VCommerceException;

	// grammars
	public boolean queryDynamicGrammarExists( int iDB, String sKey ) throws VCommerceException;
	public void newDynamicGrammar( int iDB, String sKey, boolean bOverwrite ) throws VCommerceException;
	public void deleteDynamicGrammar( int iDB, String sKey ) throws VCommerceException;
	public void removePhraseFromDynamicGrammar( int iDB, String sKey, String sPhraseID, String sText ) throws VCommerceException;
	public String queryDynamicGrammarContents( int iDB, String sKey, String sPhraseID ) throws VCommerceException;

	// enrollment
	public void enrollNewPhrase( int iDB, String sKey, String sGrammar ) throws VCommerceException;
	public RecResult playAndEnrollUtterance() throws VCommerceException;
	public void enrollAbortPhrase() throws VCommerceException;
	public void enrollCommitPhrase( VoicePhrase vp ) throws VCommerceException;
}
