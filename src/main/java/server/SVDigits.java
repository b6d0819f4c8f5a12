package server;

/**
  * Used for prompting user to speak random digits during speaker verification.
  */
class SVDigits
{
  /* This is just to randomize the order. */
  private static int[][] iPermsA = {
    {0, 1}, {5, 4}, {3, 5}, {5, 3}, {4, 1},
    {2, 3}, {0, 2}, {4, 2}, {3, 4}, {1, 4}
  };
  /**
   * Each pair holds indexes into the six choice digits; getDigitsSequence picks a row from each
   * table.
   */
  private static int iPermsB[][] = {
    {4, 5}, {3, 2}, {4, 1}, {0, 3}, {2, 0},
    {2, 4}, {5, 1}, {5, 3}, {3, 5}, {0, 1}
  };

  /**
    * Returns a random sequence of digits.  The sequence will be the same length
    * as if it had been returned from getDigitsSequence().  The permutations are
    * chosen from the current system time.
    *
    * @param  sKey  Key whose hash is used to get the sequence.  For example,
    *               phone number of caller.
    */
  public static String getRandomDigitsSequence(String sKey)
  {
    // Time modulo 100 gives 0-99, split into ones and tens digits so that both are 0-9; for
    // example, 1234567 ms gives 67, so iPermA is 7 and iPermB is 6.
    int iTime = (int) Math.abs(System.currentTimeMillis() % 100L);
    int iPermA = iTime % 10;
    int iPermB = iTime / 10;
    return getDigitsSequence(sKey, iPermA, iPermB);
  }


  /**
    * Returns a sequence of digits.  The sequence will not
    * include 6 or 0.  The same sequence will be returned for a given
    * key and permutations each time this method is called.  The sequence
    * will be four digits.
    *
    * @param  sKey    Key whose hash is used to get the sequence.  For example,
    *                 phone number of caller.
    * @param  iPermA  Chosen directly by caller.  Must be 0-9.
    * @param  iPermB  Chosen directly by caller.  Must be 0-9.
    */
  public static String getDigitsSequence(String sKey, int iPermA, int iPermB)
  {
    // The two rows are independent, so the same choice index can appear twice; for example, iPermA
    // 9 and iPermB 9 both use index 1.
    int iChoices[] = getChoiceDigits(sKey);
    String sDigits = "";
    for (int i = 0; i < 2; i++)
    {
      sDigits = sDigits + iChoices[iPermsA[iPermA][i]];
    }

    for (int i = 0; i < 2; i++)
    {
      sDigits = sDigits + iChoices[iPermsB[iPermB][i]];
    }
    return sDigits;
  }

  /**
    * Returns six digits chosen from the hash of the key.  The digits must
    * not be 6 or 0.  Digits will not be repeated.
    */
  private static int[] getChoiceDigits(String sKey)
  {
    int iHash =  Math.abs(sKey.hashCode());
    int iChoices[] = new int[6];
    // Takes successive decimal digits of the hash, lowest first; hash 1234 yields 4,3,2,1, then
    // zeros step to 5 and then 7, giving {4,3,2,1,5,7}.
    for (int i = 0; i < 6; i++)
    {
      /* Take the lower order digit. */
      int iDigit =  iHash % 10;

      /* If it is one we like, assign it.  Else,
         take the next higher one. */
      while (iDigit == 6 || iDigit == 0 || isDigitAlreadyChosen(iChoices, i, iDigit))
      {
        // Wraps 9 to 0, which is skipped again to 1; only eight digits are allowed and six are
        // needed, so the loop ends.
        iDigit =  (iDigit + 1) % 10;
      }

      iChoices[i] = iDigit;
      iHash /= 10;
    }
    return iChoices;
  }

  /**
    * Returns true if the specified digit has already been chosen during
    * this invocation of getChoiceDigits(). If it has already been chosen,
    * we don't want to use it again.
    */
  private static boolean isDigitAlreadyChosen(int[] iChoices, int iChoice, int iDigit)
  {
    // Only the first iChoice slots are filled; the rest still hold 0, which is never picked.
    for (int i = 0; i < iChoice; i++)
    {
      if (iChoices[i] == iDigit)
      {
        return true;
      }
    }
    return false;
  }
}
