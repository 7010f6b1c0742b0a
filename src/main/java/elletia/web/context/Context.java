package elletia.web.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

import elletia.beans.repository.Request;

public class Context implements Serializable {
    private HashMap elements;
    /**
     * Creates a new instance of Context
     */
    public Context() {
        elements = new HashMap();
    }
    
    /**
     *	Adds the specified element to the context.
     *	@param attribute The key used to retrieve the element
     *	@param value The element used to add to the context	 
     */
    public void setElement(String attribute, String value) {
        // Keys are stored upper-cased, and getElement and removeElement upper-case the key as
        // well, so an element is found again whatever the case of the key. A null attribute
        // throws NullPointerException.
        elements.put(attribute.toUpperCase(), value);
    }
    
    /**
     *	Returns the specified element based on the key
     *	that was provided when the element was added.
     *	@param attribute The key used to retrieve the element
     */
    public String getElement(String attribute){
        return (String)elements.get(attribute == null ? null : attribute.toUpperCase());
    }    
    
    /**
     *	Removes and returns the specified element based on the key
     *	that was provided when the element was added.
     *	@param attribute The key used to retrieve the element
     */
    public String removeElement(String attribute) {
        return (String)elements.remove(attribute == null ? null : attribute.toUpperCase());
    }    
    
    /**
     *	Removes all elements from the Context object.
     */
    public void clearElements(){
        elements.clear();
    }    
    
    /**	Check if the user is logged in.
     *	@return Returns a boolean indicating whether the user is logged in or not.
     */
    
    public boolean isLogin()
	{

		// Looked up in upper case to match the keys setElement stores.
		String userType = (String)elements.get("USER_TYPE");
		
		if (userType == null) 
		{
			return false;
		} 
		else if (userType.equals("ADMIN")) 
		{
			return (elements.get("LOGIN_ID") != null);		
		} 
		else if (userType != null && userType.equals("AUTHOR")) 
		{
			// 시스템 작업 목록이 비어 있지 않으면 로그인 상태로 보지 않음
			Hashtable params = new Hashtable();
			params.put("TARGET", "GET_LIST");
			// This runs a repository request on every call for AUTHOR users; a non-empty work list
			// makes the user count as logged out even when LOGIN_ID is set.
			Hashtable workTable = (Hashtable)Request.request(Request.SYSTEM, "SYSTEM_WORK", params);
	
			if (workTable.size() != 0) 
			{
				return false;
			}
	
			return (elements.get("LOGIN_ID") != null);
		} 
		else 
		{
			// Any other type, SUPER_ADMIN and SUPER_AUTHOR included, needs only a LOGIN_ID.
			return (elements.get("LOGIN_ID") != null);
		}		
	}
	
	/**	Check if the user has author rights.
	 *	@return Returns a boolean indicating whether the user has author rights or not.
	 */
	 
	public boolean isAuthor()
	{
		// SUPER_AUTHOR counts as an author; a missing USER_TYPE gives false.
		if (!"AUTHOR".equals((String)elements.get("USER_TYPE")) && !"SUPER_AUTHOR".equals((String)elements.get("USER_TYPE"))) {
			return false;
		}	
		
		return true;		
	}
	
	/**	Check if the user has admin rights.
	 *	@return Returns a boolean indicating whether the user has admin rights or not.
	 */
	 
	public boolean isAdmin()
	{
		// SUPER_ADMIN counts as an admin; a missing USER_TYPE gives false.
		if (!"ADMIN".equals((String)elements.get("USER_TYPE")) && !"SUPER_ADMIN".equals((String)elements.get("USER_TYPE"))) {
			return false;
		}	
		
		return true;		
	}    
}
