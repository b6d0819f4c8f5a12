package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// An iterable set of PersonaInfo instances.
public class PersonaInfoSet {
    private Vector vPersonaInfo = new Vector(); // set of PersonaInfo

    // Create empty set.
    public PersonaInfoSet() {
    }

    // Create set containing specified persona infos.
    public PersonaInfoSet(PersonaInfoSet pis) {
        this();

        for (int i = 0; i < pis.size(); i++)
            this.add(pis.elementAt(i));
    }

    // Return copy (shallow).
    public PersonaInfoSet copy() {
        // Shallow copy: the new set has its own Vector but shares the PersonaInfo objects.
        return new PersonaInfoSet(this);
    }

    // Add specified persona info.  Assumes not already present.
    public void add(PersonaInfo p) {
        // Unlike PartySet, there is no duplicate check here; the caller must avoid adding the same
        // persona twice.
        vPersonaInfo.addElement(p);
    }

    // Return persona info element at specified index.
    public PersonaInfo elementAt(int i) {
        return (PersonaInfo)vPersonaInfo.elementAt(i);
    }

    // Set indexed element of set to specified persona info.
    public void setElementAt(PersonaInfo pi, int i) {
        vPersonaInfo.setElementAt(pi, i);
    }

    // Return number of persona infos in set.
    public int size() {
        return vPersonaInfo.size();
    }

    // Return names of persona infos.
    public StringSet getNames() {
        StringSet ssNames = new StringSet();
        for (int i = 0; i < size(); i++)
            ssNames.add(elementAt(i).sPersona);
        return ssNames;
    }

    // Return sorted copy.
    public PersonaInfoSet sortCI() {
        // Only the copy is sorted; this set's order is left unchanged.
        PersonaInfoSet pisSorted = this.copy();
        pisSorted.sortCI(getNames());
        return pisSorted;
    }

    // Sort on the persona names (the keys argument is not used).
    private void sort(StringSet ssKeys) {
        Text.sort(vPersonaInfo, getNames());
    }

    // Sort on the persona names (the keys argument is not used).
    private void sortCI(StringSet ssKeys) {
        // Does exactly what sort() does; ssKeys is ignored and the persona names are used instead.
        Text.sort(vPersonaInfo, getNames());
    }

    // Read set.
    public static PersonaInfoSet read(DataInputStream s) throws IOException {
        PersonaInfoSet pis = new PersonaInfoSet();
        // The leading int is the record count. Zero or a negative count reads no records.
        for (int i = s.readInt(); i-- > 0; )
            pis.add(PersonaInfo.read(s));
        return pis;
    }

    // Write set: count, then each persona info.
    public void write(DataOutputStream s) throws IOException {
        int c = size();
        // Layout is an int count followed by each PersonaInfo record, the form read() expects.
        s.writeInt(c);
        for (int i = 0; i < c; i++)
            elementAt(i).write(s);
    }
}
