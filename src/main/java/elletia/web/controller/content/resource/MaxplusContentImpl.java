/*
 * Content implementation whose constructors set the inherited userID and, optionally, id. Its
 * insert, update and delete methods are empty and do nothing.
 */
package elletia.web.controller.content.resource;

/**
 * Maxplus에서 사용될 Content구현체 
 *
 */
public class MaxplusContentImpl extends CommonContentImpl{
    
    public MaxplusContentImpl() {}
    
    public MaxplusContentImpl(String userID) {
        this.userID=userID;
    }
    
    public MaxplusContentImpl(String userID, String id) {
        this.userID=userID;
        this.id=id;
    }
    
    public void insert() {
        
    }
    
    public void update() {
        
    }
    public void delete() {
        
    }

	
}
