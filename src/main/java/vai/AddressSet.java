/*
 * Holds a NameInfoSet and hands out its records wrapped as Address objects, with match searches
 * returning indexes for elementAt.
 */
package vai;

import server.NameInfoSet;

/** An ordered list of address entities */
public class AddressSet extends EntitySet
    {
    public AddressSet (VAI vai)
        {
        this (vai, new NameInfoSet());
        }


    AddressSet (VAI vai, NameInfoSet nis)
        {
        super (vai, nis);
        }


    ///////////////////////////////////////////////////////
    // Indexing
    ///////////////////////////////////////////////////////
    public Address elementAt (int i)
        {
        // Each call wraps the record in a new Address object.
        return new Address (vai, nis.elementAt (i));
        }
    
    
    /**
     * Address.getAddressWithName treats a -1 from this search as no match.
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
