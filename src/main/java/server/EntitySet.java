/*
 * Keeps an ordered list of entities with no duplicates, backed by a Vector, and offers set
 * operations, lookup by name and joined name strings over it. Each add goes through contains, so
 * equal entities are stored once and insertion order is kept. The operations that return sets
 * build a new EntitySet and leave both operands unchanged.
 */
package server;

import java.util.Vector;

public class EntitySet {
  
  /**
   * Shared instance created empty; final fixes only the reference, not its contents.
   */
  public final static EntitySet esNull = new EntitySet();     // Null set of entities

  private Vector vEntities = new Vector();

  public EntitySet()  {}

  public EntitySet(Entity e)  {  
    this();
    add(e); 
  }
  
  public EntitySet(UserSet us) {
    this();
    
    for (int i = 0; i < us.size(); i++)
      add(us.elementAt(i));
  }
  
  public EntitySet(GroupSet gs) {
    this();

    for (int i = 0; i < gs.size(); i++)
      add(gs.elementAt(i));
  }

  public EntitySet(SiteSet ss) {
    this();

    for (int i = 0; i < ss.size(); i++)
      add(ss.elementAt(i));
  }

  public EntitySet(PartySet ps) {
    this();

    for (int i = 0; i < ps.size(); i++)
      add(ps.elementAt(i));
  }

  public EntitySet(EntitySet es)  {  
    this();
    add(es); 
  }

  /**
   * Returns false and leaves the set unchanged when an equal entity, per equals through
   * Vector.contains, is already present; otherwise appends it at the end.
   */
  public boolean add (Entity e) {
    if (vEntities.contains(e))
      return false;
    
    vEntities.addElement(e);

    return true;
  }

	/**
	 * Appends each member of es in its order, skipping any already present.
	 */
	public void add(EntitySet es) { 
    for(int i = 0; i < es.size(); i++)
	 		add(es.elementAt(i));
  }
  
  public void remove (Entity e) {
    vEntities.removeElement(e);
  }
  
  /**
   * removeElement drops the first equal element for each entity; entities not in this set are
   * ignored.
   */
  public void remove (EntitySet es) {  
  	for (int i = 0; i < es.size(); i++)
  		remove (es.elementAt(i));
	}
  
  /**
   * Keeps this set's order: {a,b,c} minus {b} gives {a,c}.
   */
  public EntitySet difference(EntitySet us)  {  
	  EntitySet esD = new EntitySet();
	   
	 	for (int i = 0; i < size(); i++) {  	
	   	if (!us.contains(elementAt (i)))   		
	    	esD.add (elementAt (i));
	  }
	    
	  return esD;
	} 
  
  public int indexOf(Entity e) {
    return (vEntities.indexOf(e));
  }
  
	public boolean contains(Entity e) { 
		return vEntities.contains(e);
	}

  public Entity elementAt(int i) {
  	Debug.assertx(0 <= i && i < size());
    return (Entity) vEntities.elementAt(i);
  }
  
  public void setElementAt(int i, Entity e) {
  	Debug.assertx(0 <= i && i <= size());
  	vEntities.setElementAt(e, i);
  }
  
  /**
   * The result holds the members of this set that es also contains, in this set's order.
   */
  public EntitySet intersection(EntitySet es)  {    
	  EntitySet esI = new EntitySet();
	 	for (int i = 0; i < size(); i++)  	
	   	if (es.contains(elementAt(i)))  {  	  	
	    	esI.add(elementAt (i));
	    } 
	  return esI;
	} 
  
  // Number of unique entities in the set
  public int size() {
    return(vEntities.size());
  }
  
  public boolean isEmpty() {
  	return(size() == 0);
  }
  
  /**
   * Returns the first member whose getName equals sName, or null when none match or the set is
   * empty.
   */
  public Entity find (String sName) {
    for (int i = 0; i < size(); i++) {
      if (elementAt(i).getName().equals(sName))
				return elementAt(i);
    }  
    return null;
  }
    
  // Replace all occurances of eOld with eNew.
  public void replace(Entity eOld, Entity eNew) {
  	for (int i = 0; i < size(); i++) {
  		// Compares by identity, whereas contains and add use equals.
  		if (elementAt(i) == eOld)
				setElementAt(i, eNew);
  	}
  }
 
  // Expand to users.
  public UserSet expand() {
    UserSet us = new UserSet();

    for (int i = 0; i < size(); i++)
      us.add(elementAt(i).expand());

    return us;
  }
  
  public EntitySet copy() {
    EntitySet esCopy = new EntitySet(); 
    // Adding into a fresh set copies the member references; the entities themselves are shared.
    esCopy.add(this);
    return esCopy;
  }
  
  public EntitySet union(Entity e) {
    // The result starts with e, so e comes first, and a member of this set equal to e is then
    // skipped.
    EntitySet esUnion = new EntitySet(e);
    esUnion.add(this);
    return esUnion;
  }
  
  public boolean isAvailable (Party pCaller, int iPriority, boolean bMessage, 
                              boolean bForwarding) {
	  // True as soon as any member reports available; an empty set gives false.
	  for (int i = 0; i < size(); i++) {
			if (elementAt(i).isAvailable(pCaller, iPriority, bMessage, bForwarding))
	      return true;
	  }
	  return false;
	}
  
  public StringSet getNames() {
    StringSet ssNames = new StringSet();
    for (int i = 0; i < size(); i++)
      ssNames.addMulti(elementAt(i).getName());
    return ssNames;
  }
 
  public StringSet getExtNames() {
    StringSet ssExtNames = new StringSet();
    for (int i = 0; i < size(); i++)
      ssExtNames.add(elementAt(i).getExtName());
    return ssExtNames;
  }
 
  public StringSet getExtNamesMulti() {
    StringSet ssExtNames = new StringSet();
    for (int i = 0; i < size(); i++)
      ssExtNames.addMulti(elementAt(i).getExtName());
    return ssExtNames;
  }
 
  /**
   * Joins with commas and no trailing one: report names x and y give "x,y", and an empty set gives
   * an empty string.
   */
  public String getReportNames() {
    String s = "";
    for (int i = 0; i < size(); i++)
      s = (i == 0 ? s : s+",") + elementAt(i).getReportName();
    return s;
  }

  public String getLogNames() {
    String s = "";
    for (int i = 0; i < size(); i++)
      s = (i == 0 ? s : s+",") + elementAt(i).getLogName();
    return s;
  }

  public String toString() {
    String s = "";
    for (int i = 0; i < size(); i++)
      s = (i == 0 ? s : s+",") + elementAt(i);
    return s;
  }

}
