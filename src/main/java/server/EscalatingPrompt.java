package server;

import java.util.Vector;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

/**
  * Escalating Prompt made out of other prompts.
  * 
  * Escalating Prompt appends the current prompt and moves on to the next
  * one once the current one is played out; the last one keeps playing.
  */
class EscalatingPrompt extends Prompt {

  // Prompts that make up prompt.
  private Vector vPrompts;

  // Number of prompt to be played next or last prompt played.
  private int iToPlay;

  public EscalatingPrompt(){
    vPrompts = new Vector();
  }

  public EscalatingPrompt(String sPrompt){
    this();
    add(sPrompt);
  }

  public EscalatingPrompt(Prompt p1, Prompt p2) {
    this();
    add(p1);
    add(p2);
  }

  public EscalatingPrompt(String sPrompt, Prompt pr) {
    this();
    add(sPrompt);
    add(pr);
  }

  public EscalatingPrompt(Prompt pr, String sPrompt) {
    this();
    add(pr);
    add(sPrompt);
  }

  public EscalatingPrompt(String sPrompt1, String sPrompt2) {
    this();
    add(sPrompt1);
    add(sPrompt2);
  }

  public void appendTo(CorePromptPlayer pp, PartyInfo pi) throws VCommerceException {
    // At least one prompt must be added first, or elementAt(0) fails its assertion.
    Prompt pr = elementAt(iToPlay);
    
    pr.appendTo(pp, pi);

    // Moves on only after the current prompt is played out, and never past the last one. The last
    // prompt then keeps repeating.
    if (pr.isPlayedOut() && iToPlay < size()-1)
      iToPlay++;
  }

  /**
   * Played out only when the last prompt is current and is itself played out.
   */
  protected boolean isPlayedOut() {
    return iToPlay == size()-1 && elementAt(iToPlay).isPlayedOut();
  }
  
  private boolean isEscalating() {
    return true;
  }

  public void add(Prompt p) {
    vPrompts.addElement(p);
  }

  public void add(String sPrompt) {
    add(new EscalatingAtomPrompt(sPrompt));
  }

  private Prompt elementAt(int i) {
    Debug.assertx(0 <= i && i < vPrompts.size());
    return (Prompt) vPrompts.elementAt(i);
  }
  
  private int size() {
    return vPrompts.size();
  }
}
