package elletia.web.context;

import java.util.Properties;

/**
 * Contract for string settings kept in a java.util.Properties, so each key maps to at most one
 * string value. The getProperty overload with a default returns that default when the key has no
 * value.
 */
public interface Property
{
    /**
	   Sets the property to the specified value.

	   @param property the name of the property.
	   @param value the value of the property.
	 */

	public void setProperty(String property, String value);

	/**
	   Retrieves the value of the specified property

	   @param key the name of the property.
	 */

	public String getProperty(String key);

	/**
	   Retrieves the value of the specified property or the supplied value
	   if none exists.

	   @param key the name of the property.
	   @param defaultValue default value.
	 */

	public String getProperty(String key, String defaultValue);

	/**
	   Removes the property

	   @param key the name of the property.
	 */

	public String removeProperty(String key);

	/**
	   Retrieves the Properties object in which the mappings are stored.
	   Should normally not be used since the mappings can be get/set using
	   the convenience get/set property methods.
	 */

	public Properties getProperties();

	/**
	   Clears the properties.
	 */

	public void clearProperties();
        
}
