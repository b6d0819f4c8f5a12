/*
 * Bounded history of deltas built on the generic Queue, letting a caller fetch the most recent N
 * deltas as one set.
 */
package server;

// queue of delta commands
// allows returning a range of deltas

public class NameInfoDeltaQueue extends Queue {
    private static final int cInitCapacity = 1000;

    public NameInfoDeltaQueue() {
	super(cInitCapacity);
    }

    public void enqueue(NameInfoDelta nid) {
	super.enqueueObject(nid);
    }

    public void enqueue(NameInfoDeltaSet nids) {
	int c = nids.size();

	for (int i = 0; i < c; i++) {
	    enqueue(nids.elementAt(i));
	}
    }

    public NameInfoDelta dequeue() {
	return (NameInfoDelta)super.dequeueObject();
    }

    /**
     * Passes cDeltas-1 down to 0 to getNewestObject, so a request for 3 asks for 2, then 1, then 0
     * and adds them to the set in that order; a count of zero or less returns an empty set.
     */
    public NameInfoDeltaSet getDeltas(int cDeltas) {
	NameInfoDeltaSet nids = new NameInfoDeltaSet();

	while (cDeltas-- > 0) {
	    nids.add((NameInfoDelta)getNewestObject(cDeltas));
	}

	return nids;
    }
}
