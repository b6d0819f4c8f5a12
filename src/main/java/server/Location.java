package server;

/**
 * Location is a subclass of Entity that represents a location in the
 * system.
 */

public class Location extends Entity {
    private LocationInfo li;

    /**
     * Creates a Location object for location sName.
     */

    public Location( Server s, String sName, LocationInfo li )
    {
        // The entity type code must match the one LocationData passes to EntityData.
        super( 4, s, sName );
        this.li = li;
    }

    /**
     * Returns the internal location name of this.
     */
    public String getLocationName()
    {
        return sName;
    }

    /**
     * Returns the site name of this.
     */
    public String getSiteName()
    {
        return li.p.sSite;
    }

    /**
     * Returns the external location name of this.
     */
    public String getExtName()
    {
        return li.p.sExtName;
    }

    /**
     * Returns a qualified localized name for this of the form:
     *    Location <X> in <Y>
     * ... if the site Y of this is not the Global site.
     */

    public String getQualDisplayName()
    {
        // For example "Location Lobby" on the Global site, otherwise "Location Lobby in East
        // Campus".
        if (getSite().isGlobal())
            return Text.format( "T.Location %1", getDisplayName() );
        else
            return Text.format( "T.Location %1 in %2",
                                getDisplayName(), getSite().getExtName() );
    }

    /** 
     * Returns the long description of this.
     */

    public String getDescription()
    {
        return li.p.sDescription;
    }

    /**
     * Returns a string suitable for speaking in a prompt or over the telephone
     * identifying this.
     */

    public String getSpokenName()
    {
        // The external name doubles as the spoken name, so it is also what getNamePromptText and
        // toString produce.
        return getExtName();
    }

    /**
     * Returns a string set of spoken language names for this.
     */
    public StringSet getSpokenNames()
    {
        return li.p.getSpokenNames();
    }

    /**
     * Returns string set of spelled language names for this.
     */
    public StringSet getSpelledNames()
    {
        return li.p.getSpelledNames();
    }

    /**
     * Returns true if location l is a neighbor of this, false otherwise.
     * l must be a direct neighbor, not indirect.
     */
    public boolean hasNeighbor( Location l )
    {
        // Compares by internal name and reads only this location's list, so the relation holds
        // both ways only if both lists name each other.
        return li.ssNeighbors.contains( l.getLocationName() );
    }

    /**
     * Returns the location settings of this.
     */
    public LocationInfo getLocationInfo()
    {
        return li;
    }

    /**
     * Sets the location settings of this.
     */
    public void setLocationInfo( LocationInfo li )
    {
        // Replaces the whole record. LocationData objects built earlier keep the old one.
        this.li = li;
    }

    /**
     * Returns a prompt that speaks this's name.
     */
    public Prompt getNamePrompt()
    {
        return new FilePrompt( sName, getNamePromptText() );
    }

    /**
     * Returns a string to speak representing this.
     */
    public String getNamePromptText()
    {
        return getSpokenName();
    }

    /**
     * Returns the name of the prompt file for this.
     */
    public String getPromptFile()
    {
        // Uses the internal name. For example, prompts directory "/var/prompts" and name "lobby"
        // give "/var/prompts/lobby.wav".
        return s.getSystemInfo().getPromptsDir() + "/" + sName + ".wav";
    }

    /**
     * Adds the list of prompt file names used by this to ssFileNames.
     */
    public void getFileNames( StringSet ssFileNames )
    {
        ssFileNames.addMulti( getPromptFile() );
    }

    /**
     * Returns a prompt that speaks the location name, used in identify messages.
     */
    public Prompt getIdentPrompt()
    {
        return new FatPrompt( "P.location,1", getNamePrompt() );
    }

    /**
     * Returns a string to speak the location name, used in identify messages.
     */
    public String getIdentPromptText()
    {
        return Text.format( "T.location %1", getNamePromptText() );
    }

    /**
     * Returns an entity data record with this's data.
     */
    public EntityData getEntityData()
    {
        return getLocationData();
    }

    /**
     * Returns a location data record with this's data.
     */
    public LocationData getLocationData()
    {
        // The new record holds this same LocationInfo object, not a copy, so changes made through
        // it show up here.
        return new LocationData( sName, li );
    }

    /**
     * Returns the external location name of this as its string
     * representation.
     */
    public String toString()
    {
        return getExtName();
    }
}
