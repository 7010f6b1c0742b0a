/*
 * Holds one category row (id, name, full path, parent id, sequence) and its child nodes, and
 * writes the subtree as nested CATEGORY elements. addChild records each child under its id
 * together with a sequence string, falling back to a running counter when the child has none.
 * toSML writes this node's own fields, then asks sortingChild for the child ids in ascending
 * numeric sequence order and recurses into each child, so the output nests as deep as the tree.
 */
package com.alvirio.elletia.server.plugin.node;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CategoryNode {
	/**
	 * Child nodes by id; a second child with the same id replaces the first here, though its
	 * sequence is still appended to childSequence.
	 */
	private Hashtable childList = new Hashtable();
	/**
	 * Child id to the sequence string used for ordering (the given one or the counter fallback);
	 * sortingChild matches ids to sequences through this map.
	 */
	private Hashtable childData = new Hashtable();
	/**
	 * Sequence strings in the order children were accepted, one entry per accepted call,
	 * duplicates kept.
	 */
	private ArrayList childSequence = new ArrayList();
	/**
	 * Counts every addChild call, including calls rejected for an empty id, and supplies the
	 * fallback sequence.
	 */
	private int num = 1;
	private String m_name = null;
	private String m_id = null;
	private String m_fullPath = null;;
	private String m_parentID = null;
	private String m_sequence = null;
	
	public CategoryNode(String inCOMP_CATG_ID,
			String inFULL_PATH,
			String inNAME,
			String inPARENT_ID,
			String inSEQUENCE){
		
		m_name = inNAME;
		m_id = inCOMP_CATG_ID;
		m_fullPath = inFULL_PATH;
		m_parentID = inPARENT_ID;
		m_sequence = inSEQUENCE;
	
	}

	public String getSequence(){
		return m_sequence;
	}
	public String getParentID(){
		return m_parentID;
	}
	public void addChild(CategoryNode node){
				
		String SEQUENCE = node.getSequence();
		// This local m_id is the child's id, shadowing the field that holds this node's own id.
		String m_id = node.getID();
				
		if( m_id !=  null && !m_id.equals("") ){
			childList.put(m_id, node);
			
			// An empty sequence or the literal text "null" counts as missing.
			if( SEQUENCE != null && !SEQUENCE.equals("") && !SEQUENCE.equals("null")){
				  childSequence.add( SEQUENCE );
				  childData.put(m_id,SEQUENCE);	  
			}else{
				  // The fallback is the call number: a third call with no sequence records "3",
				  // which can equal another child's real sequence.
				  childSequence.add( new StringBuilder(String.valueOf(num)).toString() );
				  childData.put(m_id,new StringBuilder(String.valueOf(num)).toString());	
			}
		}
		num++;
	
	}
	public String getID(){
		return m_id;
	}

	public void toSML(StringBuffer buffer) {
		
		buffer.append("<");  
		buffer.append("CATEGORY");

		// Values go in as they are; a null field prints as the text null.
		buffer.append(" id=\"" + m_id +"\">");

		buffer.append("<NAME>");
		buffer.append("<![CDATA["+m_name+"]]>");
		buffer.append("</NAME>");					    

		buffer.append("<ID>");
		buffer.append("<![CDATA["+m_id+"]]>");
		buffer.append("</ID>");					    

		buffer.append("<FULL_PATH>");
		buffer.append("<![CDATA["+m_fullPath+"]]>");
		buffer.append("</FULL_PATH>");
		 		
		//childs
		ArrayList sortedChild = sortingChild();
		String key = null;
		CategoryNode subNode = null;
			
		// Children appear in sortingChild order, each writing its whole subtree before the next
		// sibling starts.
		for(int i = 0; i <  sortedChild.size() ; i++){
			key = (String)sortedChild.get(i);
			subNode = (CategoryNode)childList.get(key);
			subNode.toSML(buffer);
		}			

		buffer.append("</");  
		buffer.append("CATEGORY");
		buffer.append(">");		
				
	}

	// Returns the child ids ordered by their numeric sequence values.
	public ArrayList sortingChild(){
		
		ArrayList outputList = new ArrayList(childSequence.size());
		ArrayList idList = new ArrayList();
		String sequence = null;
		String listedSequence = null;
		String checkKey = null;
	  int listedNumber = 0;
	  int sequenceNumber = 0;
	  // Insertion sort: each sequence, in add order, is placed in outputList before the first
	  // listed value that is numerically greater, and the ids recorded with it go to the matching
	  // spot in idList. Example: sequences "5", "1" and a missing one (fallback "3") for A, B, C
	  // give outputList 1, 3, 5 and idList B, C, A.
	  if(childSequence != null && childSequence.size() > 0){
	   for(int i = 0; i <  childSequence.size(); i++){
	    sequence = (String)childSequence.get(i);
	    boolean isInsertList = false;
	    if(outputList.size() == 0){
	     outputList.add(sequence);
	     // Every id recorded with this sequence string is collected in Hashtable enumeration
	     // order, which is undefined; ids already in idList are skipped, so a repeated sequence
	     // adds no id the second time.
	     Enumeration checkEnum =  childData.keys();     
	     while (checkEnum.hasMoreElements()) {
	      checkKey = (String) checkEnum.nextElement();
	      String keySequence = (String)childData.get(checkKey);
	      if( sequence.equals(keySequence)){
	       boolean isidList = true;
	        for(int k = 0; k < idList.size(); k++){
	         if(checkKey.equals( (String)idList.get(k))){
		      isidList = false;
	        	}
	        }
	      if(isidList){
	       idList.add(checkKey);
	      }
	     }
	     }
	    }else{
	     isInsertList = false;
	     for(int j = 0; j < outputList.size(); j++){
	      listedSequence = (String)outputList.get(j);
	      // Values are parsed only when compared, so a non-numeric sequence throws
	      // NumberFormatException once a second child is sorted; "05" and "5" compare equal but
	      // match ids as different strings.
	      listedNumber = Integer.parseInt(listedSequence);
	      sequenceNumber= Integer.parseInt(sequence);
	      isInsertList = false;
	      // Strictly greater, so an equal sequence goes after those already listed.
	      if(listedNumber > sequenceNumber){

	       outputList.add(j,sequence);
	       Enumeration checkEnum =  childData.keys();
	       int u = 0;
	       while (checkEnum.hasMoreElements()) {
	        checkKey = (String) checkEnum.nextElement();
	        String keySequence = (String)childData.get(checkKey);
	          if( sequence.equals(keySequence)){
	          
	           boolean isidList = true;
	            for(int k = 0; k < idList.size(); k++){
	             if(checkKey.equals( (String)idList.get(k))){
	              isidList = false;
	                }
	            }
	           if(isidList){
	            // u advances per matching id, so several ids sharing the sequence are inserted in
	            // a row starting at j.
	            idList.add(j+u,checkKey);
	           }
	            u++;
	          }
	          
	         }
	       isInsertList = true;
	        break;
	      }
	     }
	     // No larger value was found, so the sequence and its ids go at the end.
	     if(!isInsertList){
	     outputList.add(sequence);
	      Enumeration checkEnum =  childData.keys();     
	      while (checkEnum.hasMoreElements()) {
	       checkKey = (String) checkEnum.nextElement();
	       String keySequence = (String)childData.get(checkKey);
	        if( sequence.equals(keySequence)){
	        
	         boolean isidList = true;
	          for(int k = 0; k < idList.size(); k++){
	           if(checkKey.equals( (String)idList.get(k))){
	           isidList = false;
	         }
	       }
	      if(isidList){
	       idList.add(checkKey);
	         }
	        }
	       }

	      }
	    }
	   }
	  }
			
		return idList;	
	}
	
}
