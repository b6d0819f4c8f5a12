package server;

/**
 * Base for entity-specific data loaders. Every operation defaults to Debug.fail, so a subclass
 * overrides only the operations it supports.
 */
public abstract class Loader 
{
    //
    // Passed in by creator of loader.
    //
    protected Server s;
    protected StringBuffer sbError;

    //
    // Corresponds to FDataLoader instance being represented by this loader,
    // 0 if no session.
    //
    protected int iSession;

    /**
     * These values index saLoadOps, so the two must stay in step.
     */
    public static final int loAdd = 0;
    public static final int loRemove = 1;
    public static final int loUpdate = 2;
    public static final int loUpdateOrAdd = 3;

    public static final String saLoadOps[] = {
	"Import",
	"Delete",
	"Update",
	"Update or Import"
    };

    public static String getLoadOpString(int iLoadOp)
    {
	// No range check is made; a value outside 0..3 throws ArrayIndexOutOfBoundsException.
	return( saLoadOps [iLoadOp] );
    }

    public Loader(Server s, int iSession, StringBuffer sbError) 
    {
	this.s = s;
	this.iSession = iSession;
	// A null buffer is replaced, so reportError and reportDone can always use it.
	this.sbError = (sbError == null ? new StringBuffer() : sbError);
    }

    public static Loader getLoader(Server s, int iSession, String sName)
    {
	return( getLoader(s, iSession, Entity.getType(sName)) );
    }

    public static Loader getLoader(Server s, int iSession, int iEntityType)
    {
	// Entity type codes 0 to 5 map to loaders; any other code fails and returns null.
	switch (iEntityType)
	{
	case 0:
	    return( new SystemLoader(s, iSession) );
	case 1:
	    return( new SiteLoader(s, iSession) );
	case 2:
	    return( new GroupLoader(s, iSession) );
	case 3:
	    return( new UserLoader(s, iSession) );
	case 4:
	    return( new LocationLoader(s, iSession) );
	case 5:
	    return( new DeviceLoader(s, iSession) );
	default:
	    Debug.fail();
	    return( null );
	}
    }

    protected boolean checkEntityExists(String sName)
    {
	if (Entity.getEntity(s, sName) == null)
	{
	    reportError(Text.get("T.Checking for unrecognized entities..."),
			Text.format("T.Ignoring reference to unrecognized entity with internal name %1", sName), 
			0);
	    return( false );
	}

	return( true );
    }

    protected String getExtName(String sName)
    {
	Entity e = Entity.getEntity(s, sName);
	Debug.assertx(e != null);
	return( e.getExtName() );
    }

    //
    // For legacy style...
    //
    // Loader must determine the old style entity type and name.
    //
    public void load(VSDataInputStream dis, String sKey) throws DLException
    {
	Debug.fail();
    }

    public EntityData load(VSDataInputStream dis) throws DLException
    {
	Debug.fail();
	return( null );
    }

    public EntityData update(VSDataInputStream dis) throws DLException
    {
	Debug.fail();
	return( null );
    }

    //
    // Convert the values in edNew from extname references to intnames.
    //
    // Place the created data in the appropriate objects.
    //
    // Compute and return effective EntityData object.
    //
    // Convert effective entity data object to extname values.
    //
    public EntityData create(EntityData ed) throws DLException
    {
	Debug.fail();
	return( null );
    }

    //
    // Convert the values in edNew from extname references to intnames.
    //
    // Place the updated data in the appropriate objects.
    //
    // Compute and return effective EntityData object.
    //
    // Convert effective entity data object to extname values.
    //
    public EntityData update(EntityData edNew, EntityData edBase) throws DLException
    {
	Debug.fail();
	return( null );
    }

    public void remove(String sName) throws DLException
    {
	Debug.fail();
    }

    public void unload(VSDataOutputStream dos, String sKey, Q.Event evDone)
    {
	Debug.fail();
    }

    //
    // Ask server to trim selected entities that correspond to instances
    // of this loader's entity.
    //
    public void trimRemoved()
    {
    }

    //
    // Default algorithm to trim removed, assumes existance is determined by
    // name in the vector.
    //
    protected int trimRemoved(StringSet ssNames)
    {
	int cTrimmed = 0;
	int i = ssNames.size();
	// Walks backwards so that removing an entry does not shift the entries still to be visited.
	// Removal is by value.
	while (i-- > 0)
	{
	    if (!checkEntityExists(ssNames.elementAt(i)))
	    {
		ssNames.remove(ssNames.elementAt(i));
		cTrimmed++;
	    }
	}
	return( cTrimmed );
    }

    public void reportStatus(String sTitle, String sStatus, int iPercentDone)
    {
	reportStatus(sTitle, 0, sStatus, iPercentDone, "");
    }

    public void reportStatus(String sTitle, int iStatus, String sStatus, int iPercentDone, String sError)
    {
	log(sStatus);

	// Session 0 means the status is only logged, not sent to the server stream.
	if (iSession != 0)
	    s.getServerStream().reportStatus(iSession, sTitle, iStatus, sStatus, iPercentDone, sError);
    }

    public void reportError(String sTitle, String sStatus, int iPercentDone)
    {
	// Each error is also added, one per line, to the text that reportDone sends.
	reportStatus(sTitle, sStatus, iPercentDone);
	sbError.append(sStatus);
	sbError.append("\n");
    }

    public void reportDone(String sTitle, String sStatus)
    {
	String sError = sbError.toString();

	// Status 1 when no error was recorded, 2 with the accumulated errors otherwise; both report
	// 100 percent.
	if (sError.equals(""))
	    reportStatus(sTitle, 1, sStatus, 100, "");
	else
	    reportStatus(sTitle, 2, sStatus, 100, sError);
    }

    protected void log(String s)
    {
	Log.log(32, null, "DataLoader: " + s);
    }

    protected void error(String s, int iResultCode) throws DLException
    {
	throw( new DLException(s, iResultCode) );
    }

    protected void error(String s) throws DLException
    {
	throw( new DLException(s) );
    }

    protected void error(int iLine, String s) throws DLException
    {
	throw( new DLException(iLine, s) );
    }
}
