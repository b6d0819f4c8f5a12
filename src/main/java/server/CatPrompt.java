/*
 * Holds a list of prompts played back to back. String arguments are wrapped as AtomPrompt and null
 * prompts are skipped. appendTo works on a shallow copy, so merging neighbouring TTS texts never
 * changes the stored list, and then hands each remaining prompt to the player in order.
 */
package server;

import java.util.Vector;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

class CatPrompt extends Prompt
{ 
  private   Vector 		vPrompts = new Vector();

  public 			   CatPrompt() 
  { 
  }

  public			   CatPrompt(String saPrompts[])
  { this();
    for (int i = 0; i < saPrompts.length; i++)
    {
      add(saPrompts[i]); 
    }
  }
    
  public 			   CatPrompt(Prompt p1, Prompt p2) 
  { this();
    add(p1);
    add(p2);
  }

  public 			   CatPrompt(String sPrompt, Prompt p) 
  { this();
    add(sPrompt);
    add(p);
  }
  
  public 			   CatPrompt(Prompt p, String sPrompt) 
  { this();
    add(p);
    add(sPrompt);
  }
    
  public 			   CatPrompt(String sPrompt1, String sPrompt2) 
  { this();
    add(sPrompt1);
    add(sPrompt2);
  }
  
  public CatPrompt             copy          () 
                               {
                                 CatPrompt p = new CatPrompt();
                                 for (int i = 0; i < size(); i++) 
                                 {
                                   p.add(elementAt(i));
                                 }
                                 return p;
                               }

  /**
   * Null prompts are dropped, so the constructors can pass optional prompts without checks.
   */
  public void 		           add           (Prompt p) 
  { if (p != null)
    {
      vPrompts.addElement(p); 
    }
  }

  public void 		           add           (String sPrompt) 
  { add(new AtomPrompt(sPrompt));
  }

  public Prompt                elementAt     (int i) 
                               {
                                 Debug.assertx((0 <= i) && (i < vPrompts.size()));
                                 return (Prompt) vPrompts.elementAt(i);
                               }

  public int 			       size          (){ return vPrompts.size();}
    
  public void                  appendTo      (CorePromptPlayer pp,
    	                                            PartyInfo pi) 
    	                                            throws VCommerceException
                               {
                                 // The copy gets a new Vector that shares the prompt objects.
                                 // mergeAppendTo removes and replaces entries only in that copy,
                                 // so this prompt can be played again unchanged.
                                 copy().mergeAppendTo(pp, pi);
                               }
    
  // Adjacent TTS prompts are merged into one before being appended.
  private void 			       mergeAppendTo (CorePromptPlayer pp, 
    	                                            PartyInfo pi)
    	                                            throws VCommerceException
  { int i = vPrompts.size();
    // The walk runs backward from the last pair, so a merged entry at i-1 can merge again with
    // i-2. For example, TTS texts a, b, c become [a, bc] and then [abc]. A null from getTTSText on
    // either side leaves the pair apart. The texts are joined with no separator.
    while (--i > 0) 
    { String sA = elementAt(i - 1).getTTSText(pp);
      if (sA != null)
      {
        String sB = elementAt(i).getTTSText(pp);
        if (sB != null)
        { vPrompts.removeElementAt(i);  
          vPrompts.setElementAt(new TTSPrompt(sA + sB), i - 1);
        }
      }
    }
                                          
    // Each prompt left after merging is appended to the player in list order.
    for (int i1 = 0; i1 < vPrompts.size(); i1++) 
    { elementAt(i1).appendTo(pp, pi); 
    }
  }
    
}
