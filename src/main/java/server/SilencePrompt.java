/*
 * Prompt that adds a pause of dSecs seconds to the player and ignores the party info.
 */
package server;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

// This prompt inserts silence between the prompts
//

class SilencePrompt extends Prompt {

  private double dSecs;

  public SilencePrompt( double dSecs ) { this.dSecs = dSecs; }
  
  public void appendTo( CorePromptPlayer pp, PartyInfo pi )
    throws VCommerceException
  {
    pp.appendSilence( dSecs );
  }

}
