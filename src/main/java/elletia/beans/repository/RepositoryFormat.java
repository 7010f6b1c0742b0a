/*
 * Builds a relative storage path for a content item from a slash-separated template that the
 * single shared instance reads once from the system settings and splits into tokens. format
 * resolves each token against the caller's Hashtable and derives date tokens from CREATE_DATE,
 * first filling that value in from the content or version record when it is missing. Tokens that
 * resolve to null are dropped, so the path never has empty segments.
 */
package elletia.beans.repository;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import elletia.fw.sql.RowSet;


public class RepositoryFormat implements RequestReference{

	static RepositoryFormat repositoryFormat = null;
	String format = null;
	Vector pathArray = null;

	/**
	 * When the template is missing, pathArray stays null and every later format call returns null;
	 * getInstance keeps this instance, so the template is not read again.
	 */
	RepositoryFormat(){
		Hashtable data = new Hashtable();
		data.put("TARGET", "REPOSITORY_PATH_FORMAT");

		format = (String)Request.request(SYSTEM, "REPOSITORY_PATH_FORMAT", null);

		if(format == null){
			System.out.println("ERROR : RepositoryFormat init Fail !!! ");
			return;
		}

		pathArray = new Vector();
		StringTokenizer st = new StringTokenizer(format, "/");

		while(st.hasMoreElements()) {
			pathArray.add(st.nextToken());
		}
	}


	public static synchronized RepositoryFormat getInstance(){
		if(repositoryFormat == null)
			repositoryFormat = new RepositoryFormat();

		return repositoryFormat;
	}

	public String format(Hashtable data) {

		String path = null;

		if(pathArray == null || pathArray.size() <= 0){
			System.out.println("ERROR : RepositoryFormat format Fail !!! ");
			return path;
		}

		// The looked-up CREATE_DATE is written back into the caller's Hashtable. A non-empty
		// CONTENT_VERSION tries the VERSION record first and falls back to the CONTENT record when
		// none matches.
		if(data.get("CREATE_DATE") == null){
			String contentID = (String)data.get("CONTENT_ID");
			String version = (String)data.get("CONTENT_VERSION");
			Hashtable params = new Hashtable();
			RowSet rowSet = null;

			if(version == null || "".equals(version) ){
				params.put("CONTENT_ID", contentID);	
				rowSet = (RowSet)Request.request(SELECT, "CONTENT", params);
			} else {
				params.put("DATA_ID", contentID);
				params.put("VERSION", version);	
				rowSet = (RowSet)Request.request(SELECT, "VERSION", params);

				params.clear();

				if(rowSet == null || rowSet.size() <= 0){
					params.put("CONTENT_ID", contentID);	
					rowSet = (RowSet)Request.request(SELECT, "CONTENT", params);
				}
			}

			if(rowSet != null && rowSet.size() > 0)
				data.put("CREATE_DATE", rowSet.getRow(0).getString("CREATE_DATE"));
		}


		path = "";

		for (int i = 0; i < pathArray.size(); i++){

			String value = (String)data.get((String)pathArray.get(i));

			// A token such as DATE_YYYY drops its first five characters, leaving the field name
			// YYYY for getDateParse.
			if(((String)pathArray.get(i)).startsWith("DATE")){
				String field = ((String)pathArray.get(i)).substring(5);
				value = getDateParse((String)data.get("CREATE_DATE"), field);
			}

			if(value != null){
				if(path.length() > 0)
					path += "/";

				path = path + value;
			}
		}

		return path;
	}


	/**
	 * Reads fixed character positions, so date must be laid out as YYYY-MM-DD HH:mm:SS with one
	 * separator between parts, and SS takes everything from position 17 on. An unknown field or a
	 * null date yields null.
	 */
	public String getDateParse(String date, String field){
		String result = null;

		if(date != null){
			if(field.equals("YYYY"))
				result = date.substring(0, 4);
			else if(field.equals("MM"))
				result = date.substring(5, 7);
			else if(field.equals("DD"))
				result = date.substring(8, 10);
			else if(field.equals("HH"))
				result = date.substring(11, 13);
			else if(field.equals("mm"))
				result = date.substring(14, 16);
			else if(field.equals("SS"))
				result = date.substring(17);
		}

		return result;
	}
}
