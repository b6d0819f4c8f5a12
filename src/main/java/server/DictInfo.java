/*
 * Holds the dictation setup as named configs and per-user profiles. Each profile is a StringSet
 * whose index 0 is the login and index 1 the config name, so getConfig resolves a login to its
 * profile, then to a config name, then to a Config. FieldType.create turns type strings such as
 * "N[4]", "Y" or "C[Low,High]" into typed field descriptions and throws FieldTypeException on any
 * malformed text.
 */
package server;

import java.util.Vector;

public class DictInfo {
	public ConfigSet cs;
	public ProfileSet ps;
	public static final int piLogin = 0;
	public static final int piConfigName = 1;

	public StringSet getProfileFieldValues(String sLogin) {
		// Returns the profile's own StringSet; the assertion requires the login to have a profile.
		Profile p = ps.find(sLogin);
		Debug.assertx(p != null);
		return p.ssFields;
	}

	public Config getConfig(String sLogin) {
		// Yields null when no config carries the profile's config name.
		return cs.find(getConfigName(sLogin));
	}

	public String getConfigName(String sLogin) {
		// A login with no profile makes find return null, so this throws NullPointerException.
		return ps.find(sLogin).getConfigName();
	}

	public static class Config {
		public String sName;
		public StringSet ssProfileFields;
		public DataFieldSet dfs;
		public String sOutputDir;
		public int cMaxRecordingLength;
		public String sOutputDataFileExt;
		public boolean bSaveOnDisconnect;

		public Config(String sName, StringSet ssProfileFields, DataFieldSet dfs, String sOutputDir, int cMaxRecordingLength, String sOutputDataFileExt, boolean bSaveOnDisconnect) {
			this.sName = sName;
			this.ssProfileFields = ssProfileFields;
			this.dfs = dfs;
			this.sOutputDir = sOutputDir;
			this.cMaxRecordingLength = cMaxRecordingLength;
			this.sOutputDataFileExt = sOutputDataFileExt;
			this.bSaveOnDisconnect = bSaveOnDisconnect;
		}
	}

	public static class ConfigSet {
		private Vector vConfigs = new Vector();

		public void addMulti(Config df) {
			vConfigs.addElement(df);
		}

		public Config elementAt(int i) {
			Debug.assertx(0 <= i && i < size());
			return (Config) vConfigs.elementAt(i);
		}

		public int size() {
			return vConfigs.size();
		}

		public Config find(String sName) {
			// Names match case-insensitively and the first match wins, so "dict" finds a config
			// named "Dict".
			for (int i = 0; i < size(); i++)
				if (elementAt(i).sName.equalsIgnoreCase(sName))
					return elementAt(i);
			return null;
		}
	}

	public static class DataField {
		public String sName;
		public FieldType ft;
		public Prompt p;
		public boolean bConfirm;

		public DataField(String sName, FieldType ft, String sPromptText, boolean bConfirm) {
			this.sName = sName;
			this.ft = ft;
			// The prompt key is derived from the field name, so a field named "Patient" gets
			// "P.dict_patient".
			this.p = new AtomPrompt("P.dict_" + Text.toLowerCase(sName), sPromptText);
			this.bConfirm = bConfirm;
		}

		public String getName() {
			return sName;
		}

		public FieldType getType() {
			return ft;
		}

		public Prompt getPrompt() {
			return p;
		}

		public boolean isConfirm() {
			return bConfirm;
		}

	}

	public static class DataFieldSet {
		private Vector vDataFields = new Vector();

		public void addMulti(DataField df) {
			vDataFields.addElement(df);
		}

		public DataField elementAt(int i) {
			Debug.assertx(0 <= i && i < size());
			return (DataField) vDataFields.elementAt(i);
		}

		public int size() {
			return vDataFields.size();
		}

		public StringSet getNames() {
			StringSet ssNames = new StringSet();
			for (int i = 0; i < size(); i++)
				ssNames.addMulti(elementAt(i).sName);
			return ssNames;
		}
	}

	public static class FieldType {
		public static final int ftDigits = 0;
		public static final int ftYesNo = 1;
		public static final int ftChoice = 2;
		protected int iType;

		protected FieldType(int iType) {
			this.iType = iType;
		}

		public int getTypeID() {
			return iType;
		}

		public static FieldType create(String sFieldType) throws FieldTypeException {
			// Only the first letter selects the subclass, and each subclass create validates the
			// whole string; "X" falls through to error.
			if (sFieldType.startsWith("N"))
				return DigitsFieldType.create(sFieldType);
			else if (sFieldType.startsWith("Y"))
				return YesNoFieldType.create(sFieldType);
			else if (sFieldType.startsWith("C"))
				return ChoiceFieldType.create(sFieldType);
			else {
				// error always throws, so callers get FieldTypeException rather than null.
				error("Invalid data field type: " + sFieldType);
				return null;
			}
		}

		protected static class FieldTypeException extends DictMan.DictException {
			public FieldTypeException(String sError) {
				super(sError);
			}
		}

		protected static void error(String s) throws FieldTypeException {
			throw new FieldTypeException(s);
		}

	}

	public static class DigitsFieldType extends FieldType {
		public int cDigits;

		public DigitsFieldType(int cDigits) {
			super(ftDigits);
			this.cDigits = cDigits;
		}

		public int getCountDigits() {
			return cDigits;
		}

		public static FieldType create(String sFieldType) throws FieldTypeException {
			try {
				// Splitting "N[12]" on "N[" or "]" gives ["", "12"], so index 1 holds the count. A
				// matching but oversized count such as "N[99999999999]" makes parseInt throw,
				// which is caught and reported as invalid.
				String[] saSplit = sFieldType.split("N\\[|\\]");
				if (sFieldType.matches("N\\[\\d+\\]"))
					return new DigitsFieldType(Integer.parseInt(saSplit[1]));
			} catch (Exception e) {
			}
			error("Invalid Digits field type: " + sFieldType);
			return null;
		}

	}

	public static class YesNoFieldType extends FieldType {
		public YesNoFieldType() {
			super(ftYesNo);
		}

		public static FieldType create(String sFieldType) throws FieldTypeException {
			// Only the exact string "Y" is accepted.
			if (!sFieldType.equals("Y"))
				error("Invalid YesNo field type.");
			return new YesNoFieldType();
		}

	}

	public static class ChoiceFieldType extends FieldType {
		public StringSet ssChoices;

		public ChoiceFieldType(StringSet ssChoices) {
			super(ftChoice);
			this.ssChoices = ssChoices;
		}

		public StringSet getChoices() {
			return ssChoices;
		}

		public static FieldType create(String sFieldType) throws FieldTypeException {
			StringBuffer sbError = new StringBuffer();
			try {
				// The body may hold only word characters, commas and spaces, and must not be
				// empty.
				if (!sFieldType.matches("C\\[[\\w\\,\\ ]+\\]"))
					error("Syntax error in choice field type.");
				// For "C[Low, High]" the split gives ["", "Low", " High"], so the loop starts at 1
				// and trims each entry to "Low" and "High".
				String[] saSplit = sFieldType.split("C\\[|\\]|\\,");
				StringSet ssChoices = new StringSet();
				for (int i = 1; i < saSplit.length; i++) {
					String sChoice = saSplit[i].trim();
					if (!Entity.isValidName(sChoice, sbError))
						error("Invalid syntax for choice " + sChoice + ": " + sbError.toString());
					ssChoices.add(sChoice);
				}
				return new ChoiceFieldType(ssChoices);
			} catch (FieldTypeException e) {
				// A FieldTypeException raised above is rethrown with its message kept, while any
				// other exception becomes a generic error.
				error(e.getMessage());
			} catch (Exception e) {
				error("Invalid choice field type.");
			}
			return null;
		}

	}

	public static class ProfileSet {
		private int c;
		private Vector vProfiles = new Vector();

		public void addMulti(Profile p) {
			vProfiles.addElement(p);
		}

		public Profile elementAt(int i) {
			Debug.assertx(0 <= i && i < size());
			return (Profile) vProfiles.elementAt(i);
		}

		public Profile find(String sLogin) {
			// Logins must match exactly, including case; the first match is returned, or null if
			// none matches.
			int c = size();
			for (int i = 0; i < c; i++)
				if (elementAt(i).getLogin().equals(sLogin))
					return elementAt(i);
			return null;
		}

		public int size() {
			return vProfiles.size();
		}
	}

	public static class Profile {
		public StringSet ssFields;

		public Profile(StringSet ssFields) {
			this.ssFields = ssFields;
		}

		public String getLogin() {
			return ssFields.elementAt(piLogin);
		}

		public String getConfigName() {
			return ssFields.elementAt(piConfigName);
		}
	}

}
