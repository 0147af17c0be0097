// Stand-in for ZXing's GenericGF: the Galois field GF(256) of QR codes, primitive polynomial 0x011D.
package unnamed;

public final class GenericGF {
    public static final GenericGF defaultField = new GenericGF(0x011D);
    public final int[] expTable = new int[256];
    public final int[] logTable = new int[256];
    public final GenericGFPoly zero;

    /**
     * The field size is fixed at 256 here. ZXing's constructor also takes the size and a generator
     * base.
     */
    private GenericGF(int primitive) {
        int value = 1;
        for (int power = 0; power < 255; power++) {
            expTable[power] = value;
            logTable[value] = power;
            value <<= 1;
            if (value > 0xFF) {
                value ^= primitive;
            }
        }
        expTable[255] = 1;
        zero = new GenericGFPoly(this, new int[]{0});
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % 255];
    }
}
