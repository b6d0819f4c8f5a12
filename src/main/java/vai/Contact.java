/*
 * Wraps one personal contact's name record as an entity and supplies lookup, creation and key
 * lists for it. create validates a copied property set against ssKeys, tags it as a personal
 * contact and passes it to the VAI; updates use a narrower key list that leaves out Owner.
 */
package vai;

import server.NameInfo;
import server.StringSet;

/** A Contact (Personal Contact) belonging to a User */
public class Contact extends Entity
    {
    Contact (VAI vai, NameInfo ni)
        {
        super (vai, ni);
        }


    ///////////////////////////////////////////////////////
    // Property keys
    ///////////////////////////////////////////////////////
    private static final String[] saKeys =
        {
        "Last Name",
        "First Name",
        "Email Address",
        "Desk Phone",
        "Pager Phone",

        // Owner is allowed for Create, but not for Update.
        "Owner"
        };
    
    
    /**
     * Same as saKeys minus "Owner", so an update cannot carry that key.
     */
    private static final String[] saKeysForUpdate =
        {
        "Last Name",
        "First Name",
        "Email Address",
        "Desk Phone",
        "Pager Phone"
        };
    
    /**
     * Both StringSets must stay below the arrays they wrap, since static fields initialize in
     * source order.
     */
    private static final StringSet ssKeys =
        new StringSet (saKeys);
    
    private static final StringSet ssKeysForUpdate =
        new StringSet (saKeysForUpdate);
    

    ///////////////////////////////////////////////////////
    // Create
    ///////////////////////////////////////////////////////
    // Get contact with internal name
    public static Contact getContactWithInternalName (
        VAI vai, String sInternalName)
        throws VAIException
        {
        // The cast throws ClassCastException if the entity under this internal name is not a
        // Contact.
        return (Contact) Entity.getEntityWithInternalName
            (vai, sInternalName, 2);
        }


    // Create a new contact
    public static Contact create (VAI vai, KeyedPropertySet ps)
        throws VAIException
        {
        // It must have only allowable keys and contain all required keys
        KeyedPropertySet psCopy = ps.copy();
        // Checked against the create list, which includes "Owner"; the "User Type" key added below
        // is not in that list.
        psCopy.checkKeys (ssKeys);

        // Make sure it's a contact
        psCopy.putString ("User Type", "Personal Contact");
        
        // Address.create passes the same code 3; only the "User Type" value set above tells the
        // two kinds apart.
        return (Contact)
            vai.createEntity (3, psCopy.getKVSet());
        }
    

    ///////////////////////////////////////////////////////
    // Access properties
    ///////////////////////////////////////////////////////
    public String getFirstName()
        {
        // Unlike Address, there is no place-name case, so the first name is returned as stored,
        // even when empty.
        return ((NameInfo.UserNameInfo) ni).getFirstName();
        }
    
    
    public String getLastName()
        {
        return ((NameInfo.UserNameInfo) ni).getLastName();
        }
    
    
    ///////////////////////////////////////////////////////
    // Get property keys
    ///////////////////////////////////////////////////////
    public static String[] getPropertyKeys()
        {
        return saKeys;
        }
    

    public static String[] getPropertyKeysForUpdate()
        {
        return saKeysForUpdate;
        }


    ///////////////////////////////////////////////////////
    // Misc
    ///////////////////////////////////////////////////////
    public String toString()
        {
        // First "Jane" and last "Smith" give "Jane Smith".
        return getFirstName() + " " + getLastName();
        }


    ///////////////////////////////////////////////////////
    // Internal
    ///////////////////////////////////////////////////////
    StringSet getPropertyKeySet ()
        {
        return ssKeys;
        }


    /**
     * StringSet form of saKeysForUpdate.
     */
    StringSet getPropertyKeySetForUpdate ()
        {
        return ssKeysForUpdate;
        }
    

    }
