package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A set of GroupInfo objects.
 */
public class GroupInfoSet {

  /**
   * Elements are kept in insertion order. Vector methods are synchronized per call, but a
   * size-then-elementAt sequence is not atomic.
   */
  private Vector vGroupInfo; // [GroupInfo]

  /** Creates an empty GroupInfoSet */
  public GroupInfoSet() {
		this.vGroupInfo = new Vector();
	}

  /**
   * Add a GroupInfo to the GroupInfoSet
   *
   * @param gi the GroupInfo to add to GroupInfoSet
   * @return true if GroupInfo was not in GroupInfoSet; false if  GroupInfo was present (Does not
   * add if present)
   */
  public boolean add(GroupInfo gi) {
		// Duplicates are detected with equals by a linear scan.
		if (vGroupInfo.contains(gi))
			return false;
		vGroupInfo.addElement(gi);
		return true;
	}

	/////// INTERFACE ///////////
	/**
	 * Inserts a GroupInfo at the given position
	 *
	 * @param gi the GroupInfo to insert
	 * @param i the position to insert at
	 */
	public void insert(GroupInfo gi, int i) {
		// i may equal size(), which appends. Unlike add, insert does not reject duplicates.
		Debug.assertx(0 <= i && i <= size());
		vGroupInfo.insertElementAt(gi, i);
	}

  /**
   * Removes a GroupInfo from a GroupInfoSet
   *
   * @param gi the GroupInfo to remove from GroupInfoSet
   */
  public void remove(GroupInfo gi) {
		// Only the first equal element is removed. An absent element leaves the set unchanged.
		vGroupInfo.removeElement(gi);
	}

  /**
   * Returns the position of a GroupInfo
   *
   * @param gi the GroupInfo to look for
   * @return its index, or -1 if not present
   */
  public int indexOf(GroupInfo gi) {
		return vGroupInfo.indexOf(gi);
	}

  /**
   * Checks to see if a GroupInfo is in the GroupInfoSet
   *
   * @param gi the GroupInfo to check for
   * @return true if GroupInfo is present
   */
  public boolean contains(GroupInfo gi) {
		return vGroupInfo.contains(gi);
	}

  /**
   * Returns the GroupInfo at the given position
   *
   * @param i the index
   * @return GroupInfo
   */
  public GroupInfo elementAt(int i) {
		Debug.assertx(0 <= i && i < size());
		return (GroupInfo) vGroupInfo.elementAt(i);
	}

  /**
   * size
   *
   * @return number of members of GroupInfoSet
   */
  public int size() {
		return vGroupInfo.size();
	}

  /////// READ AND WRITE ////////////
  /**
   * Writes GroupInfoSet to a DataOutputStream
   *
   * @param s the DataOutputStream to write to
   * @throws IOException if a I/O error occurs
   */
  public void write(DataOutputStream s) throws IOException {
		// Writes an int count prefix followed by each element. For example, 3 groups produce 4
		// bytes of count and then 3 GroupInfo records.
		s.writeInt(size());
		for (int i=0; i < size(); i++) {
			elementAt(i).write(s);
		}
	}

  /**
   * Reads a GroupInfoSet from a DataInputStream
   *
   * @param s the DataInputStream to read from
   * @return GroupInfoSet
   * @throws IOException if a I/O error occurs
   */
  public static GroupInfoSet read(DataInputStream s) throws IOException {
		GroupInfoSet gis = new GroupInfoSet();
		// The count is read once up front. Elements go through add, so duplicates in the stream
		// are dropped and the result may be smaller than the count.
		for (int i=0, c=s.readInt(); i < c; i++) {
			gis.add(GroupInfo.read(s));
		}
		return gis;
	}
}
