package server;

// Manages integers in use
public class SerialNoMan {
    private int cMax;
    private int cWords;
    private int cAllocated;
    private int[] ia;
    private int iMinFree;
    private int iMaxAllocated;

    // Constructor
    public SerialNoMan(int cMax) {
        this.cMax = cMax;
        initialize();
    }

    // Clear all
    public void clear() {
        initialize();
    }

    // Initialize
    private void initialize() {
        cWords = 1+cMax/32;
        ia = new int[cWords];
        cAllocated = 0;
        iMinFree = 0;
        iMaxAllocated = 0;
        allocate(0); // allocate slot zero
    }

    // Allocate an integer
    public int allocate() {
        int iSerialNo = iMinFree;
        Debug.assertx(iSerialNo != -1);
        allocate(iSerialNo);
        return iSerialNo;
    }

    // Allocate an integer
    public void allocate(int iSerialNo) {
        iMaxAllocated = Math.max(iSerialNo, iMaxAllocated);
        setBit(iSerialNo, true);
        if (iSerialNo == iMinFree)
            iMinFree = findMinFree(iMinFree+1);
        cAllocated++;
    }

    // Free an integer
    public void free(int iSerialNo) {
        cAllocated--;
        setBit(iSerialNo, false);
        iMinFree = Math.min(iSerialNo, iMinFree);

        // Recompute max allocated
        if (iSerialNo == iMaxAllocated)
            iMaxAllocated = findMaxAllocated(iMaxAllocated-1);
    }

    // Get count allocated
    public int getCountAllocated() {
        return cAllocated-1; // -- to account for slot zero
    }

    // Check for full
    public boolean isFull() {
        return cAllocated-1 == cMax;
    }

    // Get max allocated
    public int getMaxAllocated() {
        return iMaxAllocated;
    }

    // Set or clear bit
    private void setBit(int iBit, boolean b) {
        if (b)
            ia[iBit/32] |= 1 << (iBit % 32);
        else
            ia[iBit/32] &= ~(1 << (iBit % 32));
    }

    // Find the lowest free bit starting at the specified one
    private int findMinFree(int iStart) {
        int i;
        for (i = iStart/32; i < cWords && ia[i] == -1; i++)
            ;
        if (i == cWords)
            return -1;

        int iWord = ia[i];
        int iBit;
        for (iBit = i == iStart/32 ? iStart % 32 : 0; ((iWord >>> iBit)&1) != 0; iBit++)
            ;

        return i*32+iBit;
    }

    // Find the highest allocated bit starting at the specified one
    private int findMaxAllocated(int iStart) {
        int i;
        for (i = iStart/32; ia[i] == 0; i--)
            ;

        int iWord = ia[i];
        int iBit;
        for (iBit = i == iStart/32 ? iStart % 32 : 31; ((iWord >>> iBit)&1) != 1; iBit--)
            ;

        return i*32+iBit;
    }
}
