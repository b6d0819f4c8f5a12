package server;

import java.io.File;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

// A prompt identified by a file name and optional text. If a recording for
// the file name exists in the prompt path it is played; otherwise the text
// (or the prompt text resource for the file name) is spoken with TTS.

class AtomPrompt extends Prompt
{
   protected String sPrompt;
   protected String sFileName;
   protected String sText;

   public AtomPrompt(String sPrompt, String sText)
   {
      this.sPrompt = sPrompt;
      // sPrompt must start with a two-character prefix such as "P."; a shorter string throws
      // StringIndexOutOfBoundsException and null throws NullPointerException.
      this.sFileName = sPrompt.substring(2);
      this.sText = sText;
   }

   public AtomPrompt(String sPrompt)
   {
      this(sPrompt, null);
   }

   /**
    * Leaves every field null; subclasses using this must set them.
    */
   public AtomPrompt()
   {
   }

   public String getFileName()
   {
      return sFileName;
   }

   public String getText()
   {
      return sText;
   }

   public String getTTSText(CorePromptPlayer pp)
   {
      // Checks the base file only, not the variations; null means a recording will be played.
      if (fileExists(sFileName, pp)) return null;
      return sText;
   }

   public void appendTo(CorePromptPlayer pp, PartyInfo pi)
      throws VCommerceException
   {
      // Select a variation of the prompt text (if there are variations).
      String sVariation = getVariation(pi);

      // If the binary prompt is present just append it and note its use.
      if (fileExists(sVariation, pp))
      {
         pp.appendPrompt(sVariation);
         // The hint reports the base file name even when a numbered variation played.
         sendHint(sFileName, pi);
      }

      // Otherwise speak the text, looking it up if none was supplied.
      else
      {
         // The looked-up text is stored in sText, so later calls reuse whichever variation's text
         // was found first.
         if (sText == null) sText = pi.lm.getString("resources.prompttext", pi.sLocale, sVariation);

         appendTTS(pp, sText);
         sendHint(sText, pi);
      }
   }

   // Prompts that leverage this class can have more than one variation.
   // For example, P.atom:text can actually have the variations P.atom,
   // P.atom1, P.atom2, ...
   
   protected String getVariation(PartyInfo pi)
   {
      int cVariations = getCountVariations(pi);
      if (cVariations == 1) return sFileName;

      // Chosen by the clock: with 3 variations and a time ending in ...7, 7 % 3 = 1 gives
      // sFileName + "1"; 0 means the unsuffixed name.
      int iVariation = (int) (System.currentTimeMillis() % cVariations);
      return (iVariation == 0) ? sFileName : (sFileName + iVariation);
   }

   // The file exists if any directory in the path contains the file.

   private boolean fileExists(String sFileName, CorePromptPlayer pp)
   {
      String[] sPath = pp.getPromptPath();
      for (int i = 0; i < sPath.length; i++)
         if (new File(sPath[i], sFileName + ".wav").isFile()) return true;
      return false;
   }

   // A fairly slow routine to count the number of variations of a atom prompt.

   public int getCountVariations(PartyInfo pi)
   {
      // Counts the base plus consecutive numbered text resources up to the first gap: if atom1 and
      // atom2 exist but atom3 does not, the result is 3.
      int cVariations = 0;
      do { cVariations++; }
      while (existsVariation(pi, cVariations));

      return cVariations;
   }

   private boolean existsVariation(PartyInfo pi, int iVariation)
   {
      String sPromptVariation = sFileName + iVariation;
      return pi.lm.getString("resources.prompttext", pi.sLocale, sPromptVariation) != null;
   }
}
