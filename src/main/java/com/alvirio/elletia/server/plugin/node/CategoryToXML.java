/*
 * Turns result-set rows into a forest of CategoryNode objects and renders it as one XML string.
 * Each row becomes a node indexed by CATEGORY_ID; nodes are then attached to the node named by
 * their PARENT_ID, except roots chosen by sitePath, and each root's subtree is written inside ROOT
 * for toXML to return.
 */
package com.alvirio.elletia.server.plugin.node;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

public class CategoryToXML {
	
	private String sml = null;
	
	public CategoryToXML(ResultSet rs, String sitePath) throws Exception {
		
		Hashtable entityData = new Hashtable();
		
		ArrayList entityList = new ArrayList();
		ArrayList rootList = new ArrayList();
				
		while( rs.next() ){
			CategoryNode node_1=new CategoryNode(rs.getString("CATEGORY_ID"),
									  rs.getString("FULL_PATH"),
									  rs.getString("NAME"),
									  rs.getString("PARENT_ID"),
									  rs.getString("SEQUENCE"));

			entityList.add(node_1);
			// A later row with a repeated id replaces the earlier one here, so children attach to
			// the later node.
			entityData.put(node_1.getID(),node_1);
		}
				
		CategoryNode node = null;
		String parent = null;			
				
		for( int i =0 ; i < entityList.size() ; i++ ){
		node = (CategoryNode)entityList.get(i);
		CategoryNode pNode = null;
			parent = node.getParentID(); 
				
		// With "CATEGORY" only the first row is a root; with "SITE" rows whose parent is "0" are;
		// any other value yields an empty ROOT. A null PARENT_ID under "SITE" throws
		// NullPointerException.
		if(sitePath.equals("CATEGORY") && i == 0 ){
		rootList.add(node);
		}else  if(sitePath.equals("SITE") && parent.equals("0")){
			rootList.add(node);
		}else{
			pNode = (CategoryNode)entityData.get( parent );
		}
				  
		// Rows whose parent id is not among the rows are left out of the output.
		if( pNode != null )
		  pNode.addChild( node );
		}
				
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<?xml version=\"1.0\" encoding=\"EUC-KR\"?>");

		buffer.append("<ROOT>");
		
		for(int i=0;i<rootList.size();i++){
			node = (CategoryNode)rootList.get(i);
			node.toSML(buffer);
		}
				
		buffer.append("</ROOT>");
		
		try{
			this.sml = buffer.toString().trim();
		}catch( Exception e ){
      e.printStackTrace();
		}
				
	}
	
	public String toXML(){
		return this.sml;
	}
	
	
}
