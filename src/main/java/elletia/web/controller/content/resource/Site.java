/*
 * Looks up a site's name once, in the constructor, through a SELECT request on SITE filtered by
 * the given ID and STATUS "A", then keeps both values for the getters.
 */
package elletia.web.controller.content.resource;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

/**
 * 사이트 정보를 조회하여 보관 
 *
 */
class Site implements RequestReference {
    
    String name=null;
    String siteID=null;
    
    /**
     * 사이트 ID로 사이트명을 조회한다. 
     */
    Site(String id){
        this.siteID=id;
        Hashtable data = new Hashtable();
        data.clear();
        data.put("SITE_ID", id);
        data.put("STATUS", "A");
        
        RowSet rowSet=(RowSet)Request.request(SELECT, "SITE", data);
        // When the request returns null the name stays null; otherwise the first row's NAME is
        // taken.
        if(rowSet!=null){
            name = rowSet.getRow(0).getString("NAME");
        }
    }

    /**
     * siteID를 반환한다. 
     */
    public String getSiteID() {
        return siteID;
    }
    
    /**
     * siteName을 반환한다. 
     * 
     * @return String
     */
    public String getSiteName() {
        return name;
    }
    
}
