package elletia.beans.content;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

//
// subst(Old,New,In) -> Out
//
// The substring Old in string In is replaced by New in string Out.
// For example subst("lazy","supine","A quick bronze fox lept a lazy bovine")
// yields a string "A quick bronze fox lept a supine bovine"
//
// If Old is not in In subst returns a string identical to the input.
//
public class StrSubs
{

	public static void main(String args[])
	{	String sRes = subst("lazy","supine","A quick bronze fox lept a lazy bovine");
		System.out.println( sRes );	
		String sDir = "/home/someuser";
		sRes = subst("$DIR",sDir,"$DIR/xxx");
		System.out.println(sRes);
	}

	// Substitute the first occurence of the string Old in the instring 
	// with new. Returning the result
	public static String subst(String oldStr, String newStr, String inString)
	{	
	// Search for first occurence of oldStr in inString
	int start = inString.indexOf(oldStr);
	// If not present just return inString
	if( start==-1 )return inString;

	// First occurence of oldStr found parse and rebuild string
	StringBuffer sb = new StringBuffer();

	sb.append(inString.substring(0,start));	
	sb.append(newStr);	
	sb.append(inString.substring(start+oldStr.length()));

	return sb.toString();
	}
	public static String delimit(String delimiter, String inString)
	throws Exception
	{
	StringBuffer strBuffer = new StringBuffer();

	StringTokenizer st_dash = new StringTokenizer(inString, delimiter, true);

	try	{
		while(st_dash.hasMoreElements()) {
			String partStr = (String)st_dash.nextElement();
			if(partStr.equals(delimiter))//구분자일때
				continue;
			strBuffer.append(partStr);
	    	}
		return strBuffer.toString();
	} catch(Exception e)	{
		throw new Exception();
	} finally {
		if( st_dash!=null )st_dash = null;
		if(strBuffer.length() > 0)
			try	{ strBuffer.delete(0, strBuffer.length()); }
        	catch(StringIndexOutOfBoundsException e)
			{ throw new StringIndexOutOfBoundsException(); }
	}
    }

	public static String doubleToFormattedString(double dInputValue)
	{
	NumberFormat transformForm = new DecimalFormat("##0.0");

	return transformForm.format(dInputValue);
	}
	public static Map delimitDataMap(String delimiter, String inString)
		throws Exception
	{
	Map delimitedDataMap = new HashMap();

	StringTokenizer st_dash = new StringTokenizer(inString, delimiter, true);
	try	{
		int i = 0;
		while(st_dash.hasMoreElements()) {
			String partStr = (String)st_dash.nextElement();
			if(partStr.equals(delimiter))//구분자일때
				continue;
			String keyName = "DATA" + (new Integer(i)).toString();
			delimitedDataMap.put(keyName,partStr);
			i++;
		}
		return delimitedDataMap;
	} catch(Exception e)	{
		throw new Exception();
	} finally {
		if(st_dash != null)	st_dash = null;
	}
    }

} // End of StrSubs Class
