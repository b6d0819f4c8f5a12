package server;

import java.util.Vector;

/**
 * A set of Group objects.
 */
public class GroupSet {
    private Vector vGroups;

    public GroupSet() {
        this.vGroups = new Vector();
    }

    /** Create a GroupSet containing the specified group. **/
    public GroupSet(Group g) {
        this();
        addMulti(g);
    }

    /** Create a GroupSet containing the groups specified. **/
    public GroupSet(GroupSet gs) {
        // Copies in the same order without a duplicate check, so gs must already hold no repeats.
        this();
        addMulti(gs);
    }

    public Vector getVector() {
        // Returns the backing Vector itself. Elements added through it skip the duplicate check in
        // add.
        return this.vGroups;
    }

    public GroupSet copy() {
        return new GroupSet(this);
    }

    public boolean add(Group g) {
        if (this.vGroups.contains(g))  return false;
        this.vGroups.addElement(g);
        return true;
    }

    public void add(GroupSet gs) {
        for (int i = 0; i < gs.size(); i++)
            add(gs.elementAt(i));
    }

    /* Add an element without first checking to see if it
       is already in the set.  In fact, you should only
       use this method if you can guarantee that the element
       you are adding is a unique occurrence of it.
    */
    public void addMulti(Group g) {
        this.vGroups.addElement(g);
    }

    public void addMulti(GroupSet gs) {
        for (int i = 0; i < gs.size(); i++)
            addMulti(gs.elementAt(i));
    }

    public void addMultiNonNull(Group g) {
        if (g != null) {
            addMulti(g);
        }
    }

    public void remove(Group g) {
        // Removes only the first occurrence, so a group added twice through addMulti stays in the
        // set once.
        this.vGroups.removeElement(g);
    }

    public void remove(GroupSet gs) {
        for (int i = 0; i < gs.size(); i++)
            remove(gs.elementAt(i));
    }
    
    /** @return A new GroupSet with all the Groups in this GroupSet that are
     * not also in gs.
     */
    public GroupSet difference(GroupSet gs) {
        GroupSet gsDiff = new GroupSet();
        for (int i = 0; i < size(); i++) {
            Group g = elementAt(i);
            if (!gs.contains(g))  gsDiff.add(g);
        }
        return gsDiff;
    }

    /** @return A new GroupSet with all the Groups in this GroupSet that are
     * also in gs.
     */
    public GroupSet intersection(GroupSet gs) {
        GroupSet gsIntersection = new GroupSet();
        for (int i = 0; i < size(); i++) {
            Group g = elementAt(i);
            if (gs.contains(g))  gsIntersection.add(g);
        }
        return gsIntersection;
    }

    public int indexOf(Group g) {
        return this.vGroups.indexOf(g);
    }

    public boolean contains(Group g) {
        return this.vGroups.contains(g);
    }

    /** @return True if this GroupSet contains all the groups
     * in gs.
     */
    public boolean contains(GroupSet gs) {
        // An empty gs is always contained.
        for (int i = 0; i < gs.size(); i++)
            if (!contains(gs.elementAt(i)))  return false;
        return true;
    }

    public Group elementAt(int i) {
        Debug.assertx(0 <= i && i < size());
        return (Group)this.vGroups.elementAt(i);
    }

    public void setElementAt(int i, Group g) {
        Debug.assertx(0 <= i && i <= size());
        this.vGroups.setElementAt(g, i);
    }

    public int size() {
        return this.vGroups.size();
    }

    /**
     * Return a Group in the set with the name passed in.
     */
    public Group find(String sGroupName) {
        for (int i = 0; i < size(); i++) {
            // The first group in set order with a matching name wins.
            if (elementAt(i).getGroupName().equals(sGroupName))  return elementAt(i);
        }
        return null;
    }

    /** Returns a StringSet of the names of each group. **/
    public StringSet getNames() {
        StringSet ssNames = new StringSet();
        for (int i = 0; i < size(); i++)
            ssNames.addMulti(elementAt(i).getName());
        return ssNames;
    }

    public StringSet getExtNames() {
        StringSet ssNames = new StringSet();
        for (int i = 0; i < size(); i++)
            ssNames.addMulti(elementAt(i).getExtName());
        return ssNames;
    }

    /** Returns a sorted StringSet of the names of each group. **/
    public StringSet getSortedNames(Server s) {
        return Entity.sort(s, getNames());
    }

    /** Returns the combined implied permissions of all the groups
        in the GroupSet, minus the combined anti-permissions.
    */
    public long getPermissions() {
        return getPermissions(false);
    }

    public long getAntiPermissions() {
        return getPermissions(true);
    }

    private long getPermissions(boolean bAntiPermissions) {
        // Accumulate the implied permissions and the anti-permissions
        // of all the groups in the set.
        long iPermissions = 0;
        long iAntiPermissions = 0;
        for (int i = 0; i < size(); i++) {
            GroupInfo.PermissionsInfo pi = elementAt(i).getGroupInfo().pi;
            iPermissions |= pi.getImpliedPermissions();
            iAntiPermissions |= pi.iAntiPermissions;
        }
        // If some group grants administration and no group prohibits it, the bits in pImpliedAdmin
        // are cleared from the anti-permissions. This lets administration's implied permissions
        // survive the final mask.
        if ((iPermissions & GroupInfo.PermissionsInfo.pAdministration) != 0 &&
            (iAntiPermissions & GroupInfo.PermissionsInfo.pAdministration) == 0)
            // Administration is granted and not prohibited, so the
            // permissions implied by administration are not revoked.
            iAntiPermissions &= ~GroupInfo.PermissionsInfo.pImpliedAdmin;
        // Any group's anti-permission overrides a grant from any other group. For example,
        // combined implied 0b0110 and combined anti 0b0010 give 0b0100. With bAntiPermissions set,
        // the combined anti-permissions are returned instead.
        return bAntiPermissions ? iAntiPermissions :
                                  iPermissions & ~iAntiPermissions;
    }

    /** Returns a StringSet of all the non-empty PINs of groups in this GroupSet. **/
    public StringSet getPINs() {
        StringSet ssPINs = new StringSet();
        for (int i = 0; i < size(); i++)
            ssPINs.addNonEmpty(elementAt(i).getPIN());
        return ssPINs;
    }

    public StringSet getCostCenters() {
        StringSet ssCostCenters = new StringSet();
        for (int i = 0; i < size(); i++)
            ssCostCenters.addNonEmpty(elementAt(i).getCostCenter());
        return ssCostCenters;
    }

    public void empty() {
        this.vGroups.removeAllElements();
    }

    /** Merges this GroupSet with gsOld relative to gsBase.
     * <br>
     * The result contains the groups of this GroupSet that are either in gsOld
     * or not in gsBase, followed by the groups of gsOld that are neither in this
     * GroupSet nor in gsBase.
     */
    public GroupSet merge(GroupSet gsOld, GroupSet gsBase) {
        GroupSet gsMerge = new GroupSet();
        for (int i = 0; i < size(); i++) {
            Group g = elementAt(i);
            // Example: base {A,B}, this {B,C}, old {A,D}. B is dropped (in base, not in old) and C
            // is kept (not in base). Then A is dropped (in base) and D is kept, giving {C,D}.
            if (gsOld.contains(g) || !gsBase.contains(g))
                gsMerge.addMulti(g);
        }
        // Groups already in this set are skipped here, so addMulti adds no duplicates as long as
        // neither input holds one.
        for (int i = 0; i < gsOld.size(); i++) {
            Group g = gsOld.elementAt(i);
            if (!contains(g) && !gsBase.contains(g))
                gsMerge.addMulti(g);
        }
        return gsMerge;
    }
}
