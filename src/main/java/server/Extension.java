/*
 * Represents an internal extension as a phone number that is always internal and toll-free and is
 * checked against the internal-calls permission.
 */
package server;

class Extension extends PhoneNumber {
  
  public Extension(Site sit, String sExtension, String sPost) {
    super(1, sit, sExtension, sPost, "");
  }
  
  public boolean isInternal() {
    return true;
  }
  
  public boolean isTollFree() {
    return true;
  }
  
  public String getAccessCode() {
    // No prefix when the extension's site is the PBX site; otherwise the PBX's prefix for that
    // site's name.
    return (sit == sitPBX ? "" : sitPBX.getExtensionPrefix(sit.getName()));
  }

  protected String getPageSetUp(Entity eMacros, String sCallback) {    
    // A non-empty callback takes precedence over a user's DID phone.
    if (!sCallback.equals(""))
      return ti.pi.getInsidePageSetUpDI();
    else if (eMacros.isUser() && !((User) eMacros).getDIDPhone().equals(""))
      return ti.pi.getInsidePageSetUpDID();
    else
      return ti.pi.getInsidePageSetUp();
  }

  public long getPermissionsMask() {
    return GroupInfo.PermissionsInfo.pInternalCalls;
  }

  public Prompt getPermissionsPrompt() {
    return new AtomPrompt("P.no_permission_inside_calls");
  }
}
