package cn.com.quarelor.oa.tools;

/**
 * A source of configuration values by key.
 */
public interface IConfig {

    /**
     * The value stored for key, or null when the key is absent.
     */
    String getValue(String key);

    /**
     * The value stored for key read as an int, or def when it is absent or not a number.
     */
    int getValue(String key, int def);
}
