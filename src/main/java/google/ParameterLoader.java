/*
 * Read-only lookup of string, int and boolean values by key.
 */
package google;

interface ParameterLoader {
     public String getString(String key);

     public int getInt(String key, int defaultValue);

     public boolean getBoolean(String key);
}
