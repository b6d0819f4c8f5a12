package server;

import java.util.Locale;

/**
 * LocaleMan is a subclass of ResourceMan that loads locale specific
 * information from the resources.locale resource bundle.
 */

public class LocaleMan extends ResourceMan {
    /**
     * Filled once by loadLocales during construction. Position 0 is the primary locale, and every
     * getter that takes no locale name reads from it.
     */
    private LocaleInfoSet lis;

    /**
     * Creates a locale manager from the server configuration.
     */
    public LocaleMan( ServerConfig sc )
    {
        // The ServerConfig argument itself is not read; both lists come from static ServerConfig
        // accessors.
        this( ServerConfig.getPrimaryLocale(),
              ServerConfig.getSecondaryLocales() );
    }

    /**
     * Creates a locale manager from separate lists of primary and secondary
     * locales.
     */
    public LocaleMan( String sPrimaryLocale, String sSecondaryLocales )
    {
        // With no secondary locales the list is just the primary name, with no trailing comma. The
        // primary always comes first, so it becomes element 0 of the locale set.
        this( sSecondaryLocales.equals("") ? sPrimaryLocale
              : (sPrimaryLocale + "," + sSecondaryLocales) );
    }

    /**
     * Creates a locale manager from a comma delimited list of locales.
     */
    public LocaleMan( String sLocales )
    {
        this( StringSet.fromDelimited(sLocales, ",") );
    }

    /**
     * Creates a locale manager from a string set of locale names.
     */
    public LocaleMan( StringSet ssLocales )
    {
        loadLocales( ssLocales );
    }

    /**
     * Returns the LocaleInfoSet in use.
     */
    public LocaleInfoSet getLocaleInfo()
    {
        return lis;
    }

    /**
     * Returns the names of the locales in use.
     */
    public StringSet getLocaleNames()
    {
        return lis.getLocaleNames();
    }

    /**
     * Returns the primary locale spoken most often to users of the system.
     * This is the first locale loaded.
     */
    public String getPrimaryLocale()
    {
        // Relies on at least one locale having been loaded.
        return lis.elementAt(0).sLocale;
    }

    /**
     * Returns the localized full name of the locale with locale name sLocale.
     */
    public String getFullName( String sLocale )
    {
        return find(sLocale).sFullName;
    }

    /**
     * Returns the Locale object for the locale with locale name sLocale.
     */
    public Locale getLocale( String sLocale )
    {
        return find(sLocale).l;
    }

    /**
     * Returns the localized language name of the locale with locale name
     * sLocale.
     */
    public String getLanguageName( String sLocale )
    {
        return find(sLocale).sLanguageName;
    }

    /**
     * Returns the localized language names of the locales in use.
     */
    public StringSet getLanguageNames()
    {
        return lis.getLanguageNames();
    }

    /**
     * Returns the voice package for the locale with locale name sLocale.
     */
    public String getPackage( String sLocale )
    {
        return find(sLocale).sPackage;
    }

    /**
     * Returns the grammar directory for the locale with locale name sLocale.
     */
    public String getGrammarDir( String sLocale )
    {
        return find(sLocale).sGrammarDir;
    }

    /**
     * Returns the personas available for the locale with locale name sLocale.
     */
    public StringSet getPersonas( String sLocale )
    {
        return find(sLocale).ssPersonas;
    }

    /**
     * Returns the default persona in the primary locale.
     */
    public String getDefaultPersona()
    {
        // The first persona listed for the primary locale is the default.
        return getPersonas( getPrimaryLocale() ).elementAt( 0 );
    }

    /**
     * Returns sPersona if it is a valid persona, otherwise the default
     * persona.
     */
    public String checkPersona( String sPersona )
    {
        // Checks against the personas of all loaded locales, not just the primary one. A persona
        // valid only in a secondary locale is kept.
        if (getPersonas().contains( sPersona ))
            return sPersona;
        else
            return getDefaultPersona();
    }

    /**
     * Returns a locale that uses the persona sPersona.
     */
    public String getPersonaLocale( String sPersona )
    {
        StringSet ssLocales = lis.getLocalesWithPersona( sPersona );
        // The persona must belong to some loaded locale. When several locales have it, the first
        // in load order wins.
        DebugX.assertx( ssLocales.size() > 0 );
        return ssLocales.elementAt( 0 );
    }

    /**
     * Returns the names of all the personas available in the locale set.
     */
    public StringSet getPersonas()
    {
        return lis.getPersonas();
    }

    /**
     * Returns the names of all the voice packages available in the
     * locale set.
     */
    public StringSet getPackages()
    {
        return lis.getPackages();
    }

    /**
     * Returns the voice to use for the locale with locale name sLocale.
     */
    public String getVoice( String sLocale )
    {
        return find(sLocale).sVoice;
    }

    /**
     * Returns the default voice to use for the primary locale.
     */
    public String getDefaultVoice()
    {
        return getVoice( getPrimaryLocale() );
    }

    /**
     * Returns the names of all the voices available in the locale set.
     */
    public StringSet getVoices()
    {
        return lis.getVoices();
    }

    /**
     * Returns the format for time strings in prompts for the locale
     * with locale name sLocale.
     */
    public String getSpokenTimeFormat( String sLocale )
    {
        return find(sLocale).sSpokenTimeFormat;
    }

    /**
     * Returns the format for time and date strings in prompts for the locale
     * with locale name sLocale.
     */
    public String getSpokenTimeDateFormat( String sLocale )
    {
        return find(sLocale).sSpokenTimeDateFormat;
    }

    /**
     * Returns the format for date strings in forms for the locale with
     * locale name sLocale.
     */
    public String getDateFormat( String sLocale )
    {
        return find(sLocale).sDateFormat;
    }

    /**
     * Returns the format for date strings in forms for the primary locale.
     */
    public String getDateFormat()
    {
        return find( getPrimaryLocale() ).sDateFormat;
    }

    /**
     * Returns the format for date strings in logs for the locale with
     * locale name sLocale.
     */
    public String getLogDateFormat( String sLocale )
    {
        return find(sLocale).sLogDateFormat;
    }

    /**
     * Returns the valid name characters in the primary locale.
     */
    public String getValidNameChars()
    {
        return getValidNameChars( getPrimaryLocale() );
    }

    /**
     * Returns the valid name characters for the locale with locale name
     * sLocale.
     */
    public String getValidNameChars( String sLocale )
    {
        return find(sLocale).sValidNameChars;
    }

    /**
     * Returns the valid login characters in the primary locale.
     */
    public String getValidLoginChars()
    {
        return getValidLoginChars( getPrimaryLocale() );
    }

    /**
     * Returns the valid login characters for the locale with locale name
     * sLocale.
     */
    public String getValidLoginChars( String sLocale )
    {
        return find(sLocale).sValidLoginChars;
    }

    /**
     * Returns the string sorting rules in the primary locale.
     */
    public String getSortRules()
    {
    	return getSortRules( getPrimaryLocale() );
    }

    /**
     * Returns the string sorting rules for the locale with locale name
     * sLocale.
     */
    public String getSortRules( String sLocale )
    {
        return find(sLocale).sSortRules;
    }

    /**
     * Returns true if a telephone area code is required in the locale with
     * locale name sLocale. 
     */
    public boolean isRequireAreaCode( String sLocale )
    {
        return find(sLocale).bRequireAreaCode;
    }

    /**
     * Returns true if a telephone area code is required in the primary
     * locale.
     */
    public boolean isRequireAreaCode()
    {
        return isRequireAreaCode( getPrimaryLocale() );
    }

    /**
     * Returns the subscriber number length for telephone numbers in the
     * locale with locale name sLocale.
     */
    public int getSubscriberLength( String sLocale )
    {
        return find(sLocale).cSubscriber;
    }

    /**
     * Returns the subscriber number length for telephone numbers in the
     * primary locale.
     */
    public int getSubscriberLength()
    {
        return getSubscriberLength( getPrimaryLocale() );
    }

    /**
     * Returns the maximum area code plus subscriber number length for telephone
     * numbers in the locale with locale name sLocale.
     */
    public int getMaxAreaSubscriberLength( String sLocale )
    {
        return find(sLocale).cMaxAreaSubscriber;
    }

    /**
     * Returns the maximum area code plus subscriber number length for
     * telephone numbers in the primary locale.
     */
    public int getMaxAreaSubscriberLength()
    {
        return getMaxAreaSubscriberLength( getPrimaryLocale() );
    }

    /**
     * Returns the string sKey in the resource list sBundle of locale sLocale.
     */
    public String getString( String sBundle, String sLocale, String sKey )
    {
        return getString( sBundle, getLocale(sLocale), sKey, null );
    }

    /**
     * Every per-locale getter goes through here, so asking for a locale that was not loaded is a
     * failure, not a fallback to the primary.
     */
    private LocaleInfo find( String sLocale )
    {
        LocaleInfo li = lis.find( sLocale );
        if (li == null)
            DebugX.fail( "Locale " + sLocale + " not loaded" );
        return li;
    }

    private void loadLocales( StringSet ssLocales )
    {
        // Locales, Languages and Countries are parallel lists: entry i of each describes the same
        // locale, so they must keep the same length and order. They are always read from the US
        // bundle, so the index does not depend on which locales are configured.
        StringSet ssAllLocales = getStringSet( Locale.US, "Locales" );
        StringSet ssAllLanguages = getStringSet( Locale.US, "Languages" );
        StringSet ssAllCountries = getStringSet( Locale.US, "Countries" );

        // An empty request means every locale listed in the bundle, in bundle order.
        if (ssLocales.size() == 0)
            ssLocales = ssAllLocales;
        lis = new LocaleInfoSet();
        for (int i=0; i<ssLocales.size(); i++) {
            String sLocale = ssLocales.elementAt( i );
            int iLocale = ssAllLocales.find( sLocale );
            if (iLocale == -1)
                DebugX.fail( "Could not find locale " + sLocale );
            Locale l = new Locale( ssAllLanguages.elementAt(iLocale),
                                   ssAllCountries.elementAt(iLocale) );
            // Load order is kept, and it decides which locale is primary.
            loadLocale( l, sLocale );
        }
    }

    private void loadLocale( Locale l, String sLocale )
    {
        LocaleInfo li = new LocaleInfo();
        li.l = l;
        li.sLocale = sLocale;
        li.sFullName = getString( l, "FullName" );
        li.sLanguageName = getString( l, "LanguageName" );
        li.sPackage = getString( l, "Package" );
        li.sGrammarDir = getString( l, "GrammarDir" );
        li.ssPersonas = getStringSet( l, "Personas" );
        li.ssSecondaryLocales = getStringSet( l, "SecondaryLocales" );
        li.sVoice = getString( l, "Voice" );
        li.sSpokenTimeFormat = getString( l, "SpokenTimeFormat" );
        li.sSpokenTimeDateFormat = getString( l, "SpokenTimeDateFormat" );
        li.sDateFormat = getString( l, "DateFormat" );
        li.sLogDateFormat = getString( l, "LogDateFormat" );
        li.sValidNameChars = getString( l, "ValidNameChars" );
        li.sValidLoginChars = getString( l, "ValidLoginChars" );
        li.sSortRules = getString( l, "SortRules" );
        li.bRequireAreaCode = getBoolean( l, "RequireAreaCode" );
        li.cSubscriber = getInt( l, "SubscriberLength" );
        li.cMaxAreaSubscriber = getInt( l, "MaxAreaSubscriberLength" );
        lis.add( li );
    }

    private StringSet getStringSet( Locale l, String sKey )
    {
        StringSet ss = getStringSet( "resources.locale", l, sKey, null );
        // Set-valued keys are required, and a missing one fails here. Plain string keys may be
        // absent.
        DebugX.assertx( ss != null );
        return ss;
    }

    private String getString( Locale l, String sKey )
    {
        String s = getString( "resources.locale", l, sKey, null );
        // A missing string key yields "" instead of null, so the LocaleInfo fields are never null.
        return s == null ? "" : s;
    }

    private boolean getBoolean( Locale l, String sKey )
    {
        String s = getString( l, sKey );
        // Only "true", in any case, gives true. A missing key or any other text gives false.
        return s.equalsIgnoreCase( "true" );
    }

    private int getInt( Locale l, String sKey )
    {
        String s = getString( l, sKey );
        try {
            return Integer.parseInt( s );
        }
        catch (Exception e) {
            // -1 marks a length that is absent or unreadable, for example "" or "7a".
            return -1;
        }
    }
}
