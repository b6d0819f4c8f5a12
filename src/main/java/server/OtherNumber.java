/*
 * Phone number that is never internal and counts as toll-free only when the lookup returns true; a
 * null result counts as false.
 */
package server;

class OtherNumber extends PhoneNumber {

  public OtherNumber
      (Site sit, String sPhoneNo, String sPost, String sPIN) {
    super(6,sit,sPhoneNo,sPost,sPIN);
  }

  public boolean isInternal () {
    return false;
  }

  public boolean isTollFree () {
    Boolean bTollFree = ti.tis.isTollFree(sPhoneNo);
    if (bTollFree == null || !bTollFree)
      return false;
    else
      return true;
  }

} // class OtherNumber
