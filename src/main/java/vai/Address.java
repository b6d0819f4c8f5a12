/*
 * Wraps one address-directory name record as an entity and supplies the static ways to reach such
 * records. The lookups fetch the directory's NameInfoSet from the VAI, scoped by a site name, and
 * either wrap a matching subset in an AddressSet or wrap one element in an Address. create
 * validates a caller's property set against the fixed key list, tags it as an address book entry
 * and hands it to the VAI. The name accessors split records into place names and person names by
 * whether the first name is empty.
 */
package vai;

import server.NameInfo;
import server.NameInfoSet;
import server.StringSet;

/** An entity in the address directory. */

public class Address extends Entity
    {
    ////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////
 
    Address (VAI vai, NameInfo ni)
        {
        // Package-private, so outside code gets Address objects from the static lookups here or
        // from AddressSet.elementAt.
        super (vai, ni);
        }

    
    ////////////////////////////////////////
    // Get Address Entity
    ////////////////////////////////////////
    
    public static AddressSet getAddresses (VAI vai)
        throws VAIException
        {
        // Return the whole address book
        return getAddresses (vai, "");
        }

    /**
     * The one-argument overload passes "" as the site name; the fetched set is passed through
     * copy() before being wrapped, unlike the name searches below, which wrap the findMatches
     * result directly.
     */
    public static AddressSet getAddresses (VAI vai, String sSiteName)
        throws VAIException
        {
        // Return the whole address book
        return new AddressSet (vai,
                               vai.getAddressNameInfo (sSiteName).copy());
        }


    // Get address with internal name.
    public static Address getAddressWithInternalName (
        VAI vai,
        String sInternalName)
        throws VAIException
        {
        // The cast throws ClassCastException if the entity found under this internal name is not
        // an Address.
        return (Address) Entity.getEntityWithInternalName
            (vai, sInternalName, 1);
        }
    
    
    public static AddressSet getAddressesWithName (VAI vai, String sName)
        throws VAIException
        {
        // Return all address with name, could be many
        NameInfoSet nis = vai.getAddressNameInfo ("");
        // Searches the set fetched with site "" using the caller's string exactly as given.
        NameInfoSet nisMatching = nis.findMatches (sName);
        return new AddressSet (vai, nisMatching);
        }


    public static AddressSet getAddressesWithName
        (VAI vai,
         String sLast,
         String sFirst)
        throws VAIException
        {
        // Return all address with name, could be many
        NameInfoSet nis = vai.getAddressNameInfo ("");
        // Joins the parts with "|", so last "Smith" and first "Jane" search for "Smith|Jane"; the
        // single-result lookup below uses ", " instead.
        NameInfoSet nisMatching = nis.findMatches (sLast + "|" + sFirst);
        return new AddressSet (vai, nisMatching);
        }


    public static Address getAddressWithName (VAI vai, String sName,
                                              String sSiteName)
        throws VAIException
        {
        // Return first with name
        NameInfoSet nis = vai.getAddressNameInfo (sSiteName);
        // findFirstMatch gives -1 when nothing matches, which this method turns into a null result
        // rather than an exception.
        int i = nis.findFirstMatch (sName);
        if (i != -1)
            {
            return new Address (vai, nis.elementAt (i));
            }
        else
            {
            return null;
            }
        }
    
    
    // Get an address with a name, or null if not found.
    public static Address getAddressWithName
        (VAI vai,
         String sLast,
         String sFirst,
         String sSiteName)
        throws VAIException
        {
        // Return first with name
        NameInfoSet nis = vai.getAddressNameInfo (sSiteName);
        // Builds "Last, First", so "Smith" and "Jane" give the query "Smith, Jane", searched only
        // within sSiteName's records.
        int i = nis.findFirstMatch (sLast + ", " + sFirst);
        if (i != -1)
            {
            return new Address (vai, nis.elementAt (i));
            }
        else
            {
            return null;
            }
        }
    
    
    ////////////////////////////////////////
    // Create
    ////////////////////////////////////////

    // Create a new address
    public static Address create (VAI vai, KeyedPropertySet ps)
        throws VAIException
        {
        // Make sure all the keys are valid and required keys are present
        KeyedPropertySet psCopy = ps.copy();
        // The key check runs before the User Type tag is added, because "User Type" is not in
        // saKeys.
        psCopy.checkKeys (ssKeys);

        // Mark it as an address book entry
        psCopy.putString ("User Type", "Address Book Entry");

        // Contact.create passes the same code 3; the "User Type" value put above is what marks
        // this entity as an address book entry.
        return (Address)
            vai.createEntity (3, psCopy.getKVSet());
        }


    ////////////////////////////////////////
    // User Name
    ////////////////////////////////////////

    // First & last name
    public boolean isPlaceName()
        {
        // A record counts as a place when its first name is the empty string; the place name
        // itself is then held in the last-name field.
        return ((NameInfo.UserNameInfo) ni).getFirstName().equals ("");
        }
    
    
    public String getPlaceName()
        {
        if (isPlaceName())
            {
            return ((NameInfo.UserNameInfo) ni).getLastName();
            }
        else
            {
            return null;
            }
        }
    
    
    public String getFirstName()
        {
        if (!isPlaceName())
            {
            // Returns null for place records, so toString and other callers must check isPlaceName
            // first.
            return ((NameInfo.UserNameInfo) ni).getFirstName();
            }
        else
            {
            return null;
            }
        }
    
    
    public String getLastName()
        {
        if (!isPlaceName())
            {
            return ((NameInfo.UserNameInfo) ni).getLastName();
            }
        else
            {
            return null;
            }
        }

    
    ////////////////////////////////////////
    // Other keys 
    ////////////////////////////////////////
    private static final String[] saKeys =
        {
        "Last Name",
        "First Name",
        "Alt Spoken Names",
        "Alt Spoken Names.*",

        "Ident Phrase",
        "Email Address",
        "Desk Phone",
        "Pager Phone",
        "Site",
        };
    
    
    public static String[] getPropertyKeys()
        {
        // Returns the same array as getPropertyKeysForUpdate, since addresses accept one key list
        // for both create and update.
        return saKeys;
        }


    /**
     * Must stay below saKeys: static fields initialize in source order, and moving this above
     * would build the set from a null array.
     */
    private static final StringSet ssKeys =
        new StringSet (saKeys);
    
    
    public static String[] getPropertyKeysForUpdate()
        {
        return saKeys;
        }


    ////////////////////////////////////////
    // Misc
    ////////////////////////////////////////
    public String toString()
        {
        if (isPlaceName())
            {
            return getPlaceName();
            }
        else
            {
            // A person record with first "Jane" and last "Smith" prints as "Jane Smith"; a place
            // prints its last-name field alone.
            return getFirstName() + " " + getLastName();
            }
        }


    ////////////////////////////////////////
    // Internal
    ////////////////////////////////////////
    StringSet getPropertyKeySet  ()
        {
        // The StringSet form of saKeys, the same set create checks keys against.
        return ssKeys;
        }
        
    }
