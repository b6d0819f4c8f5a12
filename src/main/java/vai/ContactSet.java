/*
 * Holds a NameInfoSet and hands out its records wrapped as Contact objects, with match searches
 * returning indexes that elementAt accepts.
 */
package vai;

import server.NameInfoSet;

/** An ordered list of contact entities */
public class ContactSet extends EntitySet
    {
    ///////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////
    public ContactSet (VAI vai)
        {
        // The public constructor starts from a new empty NameInfoSet; filled sets come through the
        // package-private constructor.
        this (vai, new NameInfoSet());
        }


    ContactSet (VAI vai, NameInfoSet nis)
        {
        super (vai, nis);
        }


    ///////////////////////////////////////////////////////
    // Indexing
    ///////////////////////////////////////////////////////
    public Contact elementAt (int i)
        {
        // Each call wraps the indexed record in a new Contact object.
        return new Contact (vai, nis.elementAt (i));
        }
    
    
    /**
     * Delegates to the underlying set; the index it returns is meant for elementAt.
     */
    public int findFirstMatch (String sMatch)
        {
        return nis.findFirstMatch (sMatch);
        }

    
    public int findLastMatch (String sMatch)
        {
        return nis.findLastMatch (sMatch);
        }
    }
