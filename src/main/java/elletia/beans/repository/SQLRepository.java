/*
 * Looks up SQL text by key in the shared Request.QUERY_LIST properties and can substitute
 * placeholder strings in that text.
 */
package elletia.beans.repository;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import elletia.fw.logger.Log;

public class SQLRepository
{
	private final String EXTENSION = ".properties";

	/**
	 * Returns null when the key is absent and an empty string if the lookup throws.
	 */
	public String getQuery(String properityFilename, String queryKey)
	{
		try
		{
			return getQuery(queryKey, Request.QUERY_LIST);
		}
		catch (Exception e)
		{
			Log.error(" SQLRepository.getQuery()Exception : " + e.getMessage());
		}

		return "";
	}
	
	/**
	 * Every occurrence of each params key is replaced by its value, with keys taken in Hashtable
	 * order; an unknown query key throws IllegalArgumentException.
	 */
	public String getQuery(String propertiesFilename, String sqlKey, Hashtable params)
	{
		int idx = -1;
		int keyLen = 0;
		String keyValue = null;
		String paramValue = null;
		
		String queryString = getQuery(propertiesFilename, sqlKey);
		if (queryString == null)
			throw new IllegalArgumentException("Query not found for key: " + sqlKey);
                StringBuffer sqlBuffer = new StringBuffer(queryString);
                Hashtable sqlParams = params;
                Enumeration sqlKeys  = params.keys();
                while (sqlKeys.hasMoreElements())
                {
			keyValue = (String)sqlKeys.nextElement();
			paramValue = (String)sqlParams.get(keyValue);
                        keyLen = keyValue.length();

			int from = 0;
			// Searching resumes after the inserted value, so a value containing its own key is not
			// replaced again, and queryString is refreshed so indexes match sqlBuffer. E.g. key :T
			// with value A turns "x=:T" into "x=A".
			while ((idx = queryString.indexOf(keyValue, from)) != -1)
			{
	                   sqlBuffer = sqlBuffer.replace(idx, idx + keyLen, paramValue);
                           queryString = sqlBuffer.toString();
                           from = idx + paramValue.length();
			}
                }

		return queryString;
	}

	private String getQuery(String sqlKey, Properties queries)
	{
		return queries.getProperty(sqlKey);
	}

}
