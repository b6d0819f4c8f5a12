/*
 * Builds a spoken prompt for an integer: values below 10, negatives included, use a digits prompt,
 * and all other values use text-to-speech.
 */
package server;

class NumberPrompt extends CatPrompt {

  public NumberPrompt (int i) {
    String s = Integer.toString(i);
    if (i < 10)
      add(new DigitsPrompt(s));
    else
      add(new TTSPrompt(s));
  }

} // class NumberPrompt
