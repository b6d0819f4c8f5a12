package server;

// This class is the master class for the result classes associated with
// the SingleNameGrammar grammar
//

abstract class SingleNameResult extends NameResult {

  protected String sName = "";
  
  public SingleNameResult( SpeechDialog d, int iResult ) {
    super( d, iResult );
    // The name comes from the "snName1" slot; it stays "" only if getName returns that.
    sName = getName( "snName1" );
  }

  protected String getName() { return sName; }
  
  public Prompt getSingleNamePrompt() {
    return Entity.getEntity(getParty().getServer(),sName)
                 .getNamePrompt( getParty() );
  }

  public Prompt getConfirmPrompt( CallMan cm ) {
    return new FatPrompt( "P.itys,1", getNamesPrompt(0) );
  }
  
  protected void reevaluateNames() {
    super.reevaluateNames();
    // This is re-read after the superclass re-evaluates, so sName follows the updated result.
    sName = getName( "snName1" );
  }
    
}
