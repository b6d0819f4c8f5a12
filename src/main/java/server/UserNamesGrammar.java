/*
 * Builds a speech recognition grammar of the users of one site partition, with one public rule for
 * spoken names and one for spelled names. Each public rule writes a weighted choice among
 * per-department rules, and each department rule lists that department's members as alternatives
 * that return the user's name. When department qualifiers are on, a spoken name may also be
 * followed by an "in <department>" phrase taken from a separate rule per department. Department
 * members are fetched when the rules are built, while the two department-choice phrases read
 * member counts only when written.
 */
package server;

import java.io.BufferedWriter;
import java.io.IOException;

/* A grammar of all user names. */

public class UserNamesGrammar extends NamesGrammar {

	private int iPartition;
	private String sSiteName;
	private String sDeptName;
	private boolean bFirstNameDept;
	private boolean bFullNameDept;
	private String sProb;

	private StringSet ssDeptNames;

	public UserNamesGrammar (int iPartition, String sSiteName) {
		super("usernames-" + sSiteName + "-" + iPartition);
	}

	public UserNamesGrammar (int iPartition, String sSiteName, StringSet ssDeptNames) {
		super("usernames-" + sSiteName + "-" + iPartition);
		this.iPartition = iPartition;
		this.sSiteName = sSiteName;
		this.ssDeptNames = ssDeptNames;
		// Option bit 1 allows first name plus department and bit 2 full name plus department;
		// either one causes InDept rules to be made below.
		bFirstNameDept = s.getSystemInfo().di.hasOptions(1L);
		bFullNameDept = s.getSystemInfo().di.hasOptions(2L);
		// Must come last, since building the rules reads ssDeptNames and both flags set above.
		makeRuleSet();
	}

	private void makeRuleSet () {
		makeSpokenRuleSet();
		makeSpelledRuleSet();
	}

	private void makeSpokenRuleSet () {
		// The public entry rule refers by name to the per-department rules that the loop adds
		// after it.
		rs.add(new Rule("UserName:public", new DeptNames()));
		for (int i = 0; i < ssDeptNames.size(); i++) {
			String sDeptName = ssDeptNames.elementAt(i);
			// Every department, "no-dept" included, gets a member list rule; only real departments
			// get a D rule of phrases, since makeInDeptRuleName takes a serial number from the
			// department's group.
			rs.add(new Rule(makeRuleName("UserName", sDeptName, true), new UserNames(sDeptName)));
			/* Add the in department phrases. */
			if (!sDeptName.equals("no-dept") && (bFirstNameDept || bFullNameDept))
				rs.add(new Rule(makeInDeptRuleName(sDeptName, false), new InDept(sDeptName)));
		}
	}

	private void makeSpelledRuleSet () {
		rs.add(new Rule("SpelledUserName:public", new SpelledDeptNames()));
		for (int i = 0; i < ssDeptNames.size(); i++) {
			String sDeptName = ssDeptNames.elementAt(i);
			rs.add(new Rule(makeRuleName("SpelledUserName", sDeptName, true), new SpelledUserNames(sDeptName)));
		}
	}

	/**
	 * Serial 42 gives "D42", or "D42:public" when bPublic is set; a group must exist for
	 * sDeptName.
	 */
	private String makeInDeptRuleName (String sDeptName, boolean bPublic) {
		String sRuleName = "D" + s.getGroupMan().getGroup(sDeptName).getSerialNo();
		if (bPublic)
			sRuleName += ":public";
		return sRuleName;
	}

	private class DeptNames extends Phrase {

		public void write (BufferedWriter bw) throws IOException {
			// Each department is weighted by its member count over all members of the partition,
			// e.g. 30 of 120 gives roundProb(0.25); the spelled alternative is weighted by
			// getProbSpelling() over 1.0.
			int cTotalMembers = s.getGroupMan().getCountDeptAndNoDeptMembersForPartition(sSiteName, iPartition);
			bw.write("\n[\n");
			bw.write("  SpelledUserName" + getUniformProbSyntax(getProbSpelling(), 1.0));
			for (int i = 0; i < ssDeptNames.size(); i++) {
				String sDeptName = ssDeptNames.elementAt(i);
				String sProb = getUniformProbSyntax(s.getGroupMan().getCountDeptMembers(sDeptName, sSiteName), cTotalMembers);
				bw.write("  " + makeRuleName("UserName", sDeptName, false) + sProb);
			}
			bw.write("] {return($v)}\n");
		}

		private String getUniformProbSyntax (double dNum, double dDenom) {
			// With uniform probabilities off no weight is written; a zero total gives 0.0 instead
			// of a division by zero.
			if (s.getConfig().isUniformProbabilities())
				return ":v~" + (dDenom == 0.0 ? 0.0 : roundProb(dNum / dDenom)) + "\n";
			else
				return ":v\n";
		}

	}

	private class UserNames extends Phrase {

		private String sDeptName;
		private UserSet us;
		private String sProb;
		private String sInDeptRuleName;

		public UserNames (String sDeptName) {
			this.sDeptName = sDeptName;
			us = s.getGroupMan().getDeptMembers(sDeptName, sSiteName);
			sProb = getUniformProbSyntax(us.size());
			// sInDeptRuleName stays null for "no-dept", and getPreparedSpokenNames never reads it
			// in that case.
			if (!sDeptName.equals("no-dept"))
				sInDeptRuleName = makeInDeptRuleName(sDeptName, false);
		}

		public void write (BufferedWriter bw) throws IOException {
			bw.write("\n[\n");
			// Each user becomes one bracketed alternative: the prepared spoken names, then sProb,
			// then the user's name closed by ")}".
			for (int i = 0; i < us.size(); i++) {
				User u = us.elementAt(i);
				bw.write(" [");
				StringSet ssNames = getPreparedSpokenNames(u);
				for (int j = 0; j < ssNames.size(); j++)
					bw.write(ssNames.elementAt(j));
				bw.write(sProb);
				bw.write(u.getName());
				bw.write(")}\n");
			}
			bw.write("]\n");
		}

		private StringSet getPreparedSpokenNames (User u) {
			StringSet ssFirst = new StringSet();
			StringSet ssFull = new StringSet();
			// ssFirst and ssFull go in empty and are read after this call, so it is where they get
			// the user's first and full names.
			StringSet ss = prepareSpokenNames(u.getOrdinarySpokenNames(ssFirst, ssFull));
			if (!sDeptName.equals("no-dept")) {
				if (bFirstNameDept)
					for (int i = 0; i < ssFirst.size(); i++) {
						// Each extra alternative pairs a name with the department rule, e.g.
						// "(<first name> D42)", so the name can be said with or without the
						// department.
						ss.addMulti("(" + prepareSpokenName(ssFirst.elementAt(i)) + " " + sInDeptRuleName + ")");
					}
				if (bFullNameDept)
					for (int i = 0; i < ssFull.size(); i++) {
						ss.addMulti("(" + prepareSpokenName(ssFull.elementAt(i)) + " " + sInDeptRuleName + ")");
					}
			}
			return ss;
		}

	}

	private class InDept extends Phrase {

		private String sDeptName;
		private StringSet ssInDept;

		public InDept (String sDeptName) {
			this.sDeptName = sDeptName;
			ssInDept = getInDeptPhrases();
		}

		public void write (BufferedWriter bw) throws IOException {
			bw.write("\n[\n");
			for (int i = 0; i < ssInDept.size(); i++)
				bw.write("  (" +  ssInDept.elementAt(i) + ")\n");
			bw.write("]\n");
		}

		private StringSet getInDeptPhrases () {
			StringSet ssInDept = new StringSet();
			// One phrase per prepared spoken form of the department, each built from the localized
			// "in %1" template.
			StringSet ss = prepareSpokenGroupNames(s.getGroupMan().getGroup(sDeptName).getSpokenNamesForDepartmentQual());
			for (int i = 0; i < ss.size(); i++)
				ssInDept.addMulti(Text.format("T.in %1", ss.elementAt(i)));
			return ssInDept;
		}

	}


	private class SpelledDeptNames extends Phrase {

		public void write (BufferedWriter bw) throws IOException {
			int cTotalMembers = s.getGroupMan().getCountDeptAndNoDeptMembersForPartition(sSiteName, iPartition);
			bw.write("\n[\n");
			for (int i = 0; i < ssDeptNames.size(); i++) {
				String sDeptName = ssDeptNames.elementAt(i);
				// Same weights as the spoken department choice, but with no spelling alternative,
				// since this rule already is the spelled one.
				String sProb = getUniformProbSyntax(s.getGroupMan().getCountDeptMembers(sDeptName, sSiteName), cTotalMembers);
				bw.write("  " + makeRuleName("SpelledUserName", sDeptName, false) + sProb);
			}
			bw.write("] {return($v)}\n");
		}

		private String getUniformProbSyntax (double dNum, double dDenom) {
			if (s.getConfig().isUniformProbabilities())
				return ":v~" + (dDenom == 0.0 ? 0.0 : roundProb(dNum / dDenom)) + "\n";
			else
				return ":v\n";
		}

	}

	private class SpelledUserNames extends Phrase {

		private UserSet us;
		private String sProb;

		public SpelledUserNames (String sDeptName) {
			us = s.getGroupMan().getDeptMembers(sDeptName, sSiteName);
			sProb = getUniformProbSyntax(us.size());
		}

		public void write (BufferedWriter bw) throws IOException {
			bw.write("\n[\n");
			for (int i = 0; i < us.size(); i++) {
				User u = us.elementAt(i);
				bw.write(" [");
				// Spelled forms are prepared one at a time, and no department qualifiers are added
				// here.
				StringSet ssNames = u.getSpelledNames();
				for (int j = 0; j < ssNames.size(); j++)
					bw.write(prepareSpelledName(ssNames.elementAt(j)));
				bw.write(sProb);
				bw.write(u.getName());
				bw.write(")}\n");
			}
			bw.write("]\n");
		}

	}

}
