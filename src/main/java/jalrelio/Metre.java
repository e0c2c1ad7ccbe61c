package jalrelio;

/**
 * Describes metre, i.e. a set of prominent beats within a bar.
 * The value of the <code>type</code> field is the smallest number of beats equally
 * spaced that cover the bar.
 *
 * e.g. <code>type</code> = 1: crotchet metre</br>
 * <code>type</code> = 2: duplet metre</br>
 * <code>type</code> = 3: triplet metre</br>
 * <code>type</code> = 4: quadruplet metre</br>
 */

public class Metre {
    public int type;
    public static final int CROTCHET=1, DUPLET=2, TRIPLET=3, QUADRUPLET=4;

    public Metre(int type)
    {
        this.type=type;
    }
}
