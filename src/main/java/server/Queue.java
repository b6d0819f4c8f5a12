package server;

/**
 * FIFO queue maintained in a circular array of objects.
 * The array is increased in size when it gets full to maintain amortized
 * constant time - not guaranteed constant time like a linked list.
**/
public class Queue
{
    private Object[] q;
    private int cCapacity;
    private int cQ;
    private int iOldest;
    private int iNewest;

    public Queue(int cInitCapacity)
    {
        init(cInitCapacity);
    }

    private void init(int cInitCapacity)
    {
        cCapacity = cInitCapacity;
        q = new Object[cCapacity];
        iOldest = 0;
        // iNewest starts one slot before iOldest, so the first enqueue lands at index 0.
        iNewest = cCapacity - 1;
        cQ = 0;
    }
    
    public void enqueueObject(Object o)
    {
        // The array grows before the write, so a full array never overwrites the oldest entry.
        if (cQ == cCapacity)
        {
            enlarge();
        }
        iNewest = (iNewest + 1) % cCapacity;
        q[iNewest] = o;
        cQ++;
    }

    public Object dequeueObject()
    {
        Object o;

        if (cQ == 0)
        {
            return null;
        }
        else
        {
            o = q[iOldest];
            // The slot is cleared so the array holds no reference to a dequeued object.
            q[iOldest] = null;
            iOldest = (iOldest + 1) % cCapacity;
            cQ--;
            return o;
        }
    }

    /**
     * Remove every occurrence of the object (compared by identity).
     */
    public void removeObject(Object o)
    {
        int cLeft = cQ;
        // Each of the original cQ items is dequeued once and re-enqueued unless it is o, so the
        // remaining items keep their order.
        while (cLeft-- > 0)
        {
            Object oNext = dequeueObject();
            if (oNext != o)
            {
                enqueueObject(oNext);
            }
        }
    }

    /**
     * WARNING - returns null if queue is empty.
    **/
    public Object getOldestObject()
    {
        return((cQ > 0) ? q[iOldest] : null);
    }

    /**
     * WARNING - returns null if queue is empty.
    **/
    public Object getNewestObject(int n)
    {
        // n counts back from the newest entry, so n of 0 gives the newest.
        if (cQ < n)
        {
            return(null);
        }
        if (iNewest >= n)
        {
            return(q[(iNewest - n) % cCapacity]);
        }
        else
        {
            // Wraps past index 0; for example, with capacity 8, iNewest 1 and n 3, this reads
            // index 6.
            return(q[(cCapacity + iNewest - n) % cCapacity]);
        }
    }

    public int size()
    {
        return cQ;
    }
    
    public void empty()
    {
        init(cCapacity);
    }

    private void enlarge()
    {
        int cNewCapacity = cCapacity * 2;
        Object[] qNew = new Object[cNewCapacity];
        // The part from iOldest to the old end moves to the end of the new array. For example,
        // with capacity 4 and iOldest 2, slots 2..3 move to 6..7, and iOldest becomes 6.
        int cDelta = cNewCapacity - cCapacity;
        System.arraycopy(q, 0, qNew, 0, iOldest);
        System.arraycopy(q, iOldest, qNew, iOldest + cDelta, cCapacity - iOldest);
        // With iOldest at 0, the whole array moved, so iNewest must shift by the same amount.
        if (iOldest == 0)
        {
            iNewest += cDelta;
        }
        iOldest += cDelta;
        q = qNew;
        cCapacity = cNewCapacity;
    }
}
