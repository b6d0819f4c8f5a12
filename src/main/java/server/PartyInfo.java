package server;

// Contains info about a Party needed for prompt construction.
public class PartyInfo {

    public Party p; // party
    public String sLocale; // locale
    public LocaleMan lm; // locale manager
    public String sTimeZone; // time zone of the party's local site

    public PartyInfo(Party p) {
        this.p = p;
        sLocale = p.getLocale();
        lm = p.getServer().getLocaleMan();
        // Locale and time zone are captured once here. Later changes to the party's locale or site
        // are not reflected.
        sTimeZone = p.getLocalSite().getSiteInfo().p.sTimeZone;
    }
}
