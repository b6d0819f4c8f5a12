package server;

import java.util.Vector;

/** Allows looking up whether a given string matches any of a set of one
    or more words. We address this problem, looking only for word matches,
    rather than with, say, REs, for efficiency reasons.
*/
public class WordMatcher
{
    private StringSet ss; // The set of words to match
    private Trie t; // Trie index of words

    /** Create an instance to match against the given list of words.
	Matching is case sensitive.
    */
    public WordMatcher(StringSet ss)
    {
	this.ss = ss;
	t = new Trie();

	load();
    }

    private void load()
    {
	for (int i = 0; i < ss.size(); i++)
	{
	    // Add both a version with a space and a pound sign
	    // following each.
	    String s = ss.elementAt(i);
	    // Each word is indexed only with a trailing delimiter, so a trie match can end only where
	    // the input word ends. The '#' form pairs with the sentinel that match appends.
	    t.insert(s + '#', s);
	    // The ' ' form matches a word followed by more text, e.g. "bed pan here" yields "bed pan".
	    t.insert(s + ' ', s);
	}
    }

    /** Return the first word matching the given string. A match occurs
	if one of the words in the given list appears delimited by
	spaces or the beginning or end of the given string. Otherwise,
	null is returned.
    */
    public String match(String s)
    {
	// Add a sentinel pound sign at the end of s for tests below. This
	// simplifies by eliminating the need for special EOS logic.
	s = s+'#';

	// Scan for a word match at each successive word start of s.
	for (int i = 0;;)
	{
	    String sMatch;

	    // Trie.match returns the longest indexed word starting at i, so "bed pan" beats "bed".
	    // Earlier word starts still take priority over longer matches later on.
	    if ((sMatch = t.match(s, i)) != null) return sMatch;
	    // Advance to next word.
	    if ((i = s.indexOf(' ', i)) == -1) return null;
	    // Step past the space. A run of spaces is handled one at a time, since no indexed key
	    // starts with a space unless the set holds an empty word.
	    i++;
	}
    }

    // Test
    public static void test()
    {
	String[] saWords = {"bear", "bed", "bed pan", "bar"};
	StringSet ssWords = new StringSet(saWords);
	WordMatcher wm = new WordMatcher(ssWords);

	// "pann" runs past "bed pan", which then has no '#' or ' ' edge to follow, so this returns
	// "bed".
	wm.match(" no  bed pann here");
    }

    /** This class implements a simple Trie. Insertion may involve
	distinguishing between prefixes and full keys by suffixing
	them with special characters unlikely to appear in the real
	keys, e.g., `#'.
    */
    private static class Trie
    {
	public Node noStart = new Node();

	public Trie()
	{
	    // Nothing
	}

	public String match(String s)
	{
	    return match(s, 0);
	}

	public String match(String s, int iStart)
	{
	    String sMatch = null;
	    Node no = noStart;
	    int c = s.length();

	    // Walks as far as the edges allow and keeps the last sMatch seen, so the longest key on
	    // the path wins. The walk stops at the first character with no edge.
	    for (int i = iStart; i < c; i++)
	    {
		// Lookup the next edge.
		Node noNext = no.getNext(s.charAt(i));
		// Quit on no matching edge.
		if (noNext == null) break;
		// Traverse the edge.
		no = noNext;
		// Record a prefix match.
		if (no.sMatch != null) sMatch = no.sMatch;
	    }

	    return sMatch;
	}

	public void insert(String s, String sMatch)
	{
	    Node no = noStart;

	    int i = 0;
	    // Follows existing edges and appends the remainder as a fresh chain. Reinserting a key
	    // overwrites its sMatch.
	    while (i < s.length())
	    {
		Node noNext = no.getNext(s.charAt(i));
		if (noNext != null) { no = noNext; i++; }
		else { while (i < s.length()) no = no.addEdge(s.charAt(i++)); break; }
	    }
	    no.sMatch = sMatch;
	}

	/** Add chars of s starting at position i to the trie starting
	    at no.
	*/
	private void insert(Node no, String s, int i)
	{
	    while (i < s.length()) no = no.addEdge(s.charAt(i));
	}

	private static class Node
	{
	    // The outgoing edges of the node, in the order they were
	    // added; sLabels holds their labels in the same order.
	    public EdgeSet es = new EdgeSet();
	    public String sLabels = "";
	    public String sMatch; // The matching value at this node.

	    public Node()
	    {
		// Nothing
	    }

	    /** Add an edge labeled chLabel to a new tail node. Return
		the new tail node.
	    */
	    public Node addEdge(char chLabel)
	    {
		Node noTail = new Node();

		// Add the edge.
		es.addMulti(new Edge(chLabel, noTail));
		// sLabels stays parallel to es, so a label's index is its edge's index. insert calls
		// addEdge only after getNext failed, so labels are unique per node.
		sLabels = sLabels +  chLabel;

		return noTail;
	    }

	    /** If an edge labeled by chLabel leaves this node,
		return the tail of that edge; return null otherwise.
	    */
	    public Node getNext(char chLabel)
	    {
		int iNext;

		if ((iNext = sLabels.indexOf(chLabel)) != -1)
		   return es.elementAt(iNext).noTail; else return null;
	    }
	}

	/** An edge of the trie, labeled by a character and leading
	    to a tail node.
	*/
	private static class Edge
	{
	    // The tail node of the edge
	    public Node noTail;
	    // The character label on the edge
	    public char chLabel;

	    public Edge(char chLabel, Node noTail)
	    {
		this.chLabel = chLabel;
		this.noTail = noTail;
	    }
	}

	/** Maintains a set of Edges. It provides the following abilities:
	    1) addition of an Edge. Edges to be added may have
	    the same label and tail node as an existing Edge.
	    2) Retrieval of Edges via positional index.
	*/
	public static class EdgeSet
	{
	    // The Edge's of this set.
	    private Vector vEdges = new Vector();

	    public EdgeSet()
	    {
		// Nothing
	    }

	    /** Add an Edge, whether or not an equal one is already
		present. Increase the number of edges by one.
	    */
	    public void addMulti(Edge e)
	    {
		vEdges.addElement(e);
	    }

	    /** Return the Edge in position i of this set.
		Should apply 0 <= i < size().
	    */
	    public Edge elementAt(int i)
	    {
		return (Edge) vEdges.elementAt(i);
	    }

	    public int size()
	    {
		return vEdges.size();
	    }
	}

    }
}
