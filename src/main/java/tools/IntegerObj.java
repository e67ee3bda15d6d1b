package tools;

/**
 * Integer object
 */
public class IntegerObj {
    public int value;

    public IntegerObj(int val) {
        this.value = val;
    }
    /**
     * Increment it
     *
     * @param val how much to add to value
     */
    public void add(int val) {
        // Overflow wraps silently, as plain int addition does.
        this.value += val;
    }

}
