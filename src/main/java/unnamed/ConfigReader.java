package unnamed;

/**
 * Reads configuration values.
 *
 */

public interface ConfigReader {
    /**
     * Number of values held.
     */
    public int getCount();

    public int getIntValue(String parameter);

    /**
     * Reads a value, with defaultValue and maxValue given for the bounds check.
     */
    public int getBoundedValue(String parameter, int defaultValue, int maxValue);


}
