/*
 * Renames the attachment aliases of a content item using filename patterns set per entry template.
 * init runs one ENTRY_PROPERTIES query per entry template ID and caches, in entryMap, each field
 * parameter that has a non-empty FILENAME_RULE together with its pattern. apply looks up the
 * content's entry template, splits each pattern into literal and ${...} tokens with
 * getFileNameRuleTokenList, and builds the new alias from them. init must run before apply,
 * because apply renames files only for templates already present in entryMap.
 */
package elletia.web.controller.content.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;

public class FileNameRulePolicy implements RequestReference
{   
	/**
	 * Maps an entry template ID to a Hashtable of parameter name to pattern; templates whose query
	 * returned no rows are absent.
	 */
	HashMap	entryMap	= new HashMap();
	Log 	log			= null;
	/**
	 * When true every attachment is renamed; when false only attachments whose own isNew flag is
	 * set are renamed, so files kept from an edit keep their alias.
	 */
	boolean	isNew		= true;
	
    FileNameRulePolicy(Log log)
    {
    	this.log = log;
    }
    
    /**
     * 콘텐츠 수정의 경우에 파일명이 rule 패턴에 update되는 것을 방지함. 
     * @param isNew
     * @param entryList
     */
    public void init(boolean isNew, HashMap entryList)
    {
    	this.isNew = isNew;
    	// 엔트리별로 파일 입력 필드 중 FILENAME_RULE(파일명에 대한 pattern)이 지정된 필드의 parameter와 pattern을 가져온다. 
    	Hashtable	params	= new Hashtable();
    	Iterator 	e 		= entryList.keySet().iterator();
    	String		entryID			= null;
    	
    	while (e.hasNext())
    	{
    		entryID	= (String)e.next();
    		params.put("ENTRY_TEMPLATE_ID", entryID);
    		params.put("PROPERTY_TYPE", "BP");
     		params.put("INPUT_TYPE", "6");
    		RowSet rowset = (RowSet)Request.request(SELECT, "ENTRY_PROPERTIES", params);
    		if(rowset != null && rowset.size() > 0)
    		{
    			// FILENAME_RULE 값이 있는 것들 뽑아내기 
    			Hashtable	data	= new Hashtable();
    			for(int i=0; i < rowset.size();i++)
    			{
    				Row row = rowset.getRow(i);
    				if (row.getString("FILENAME_RULE") == null || row.getString("FILENAME_RULE").equals(""))
    					continue;
    				else
    					data.put(row.getString("PARAMETER"), row.getString("FILENAME_RULE"));
    			}
    			entryMap.put(entryID,data);
    		}
    	}
    }
    
    /**
     * 앞에서 init해서 받은 rule정보를 토대로 첨부파일명을 수정한다. 
     * @param content
     */
    public void apply(Content content)
    {
		// With no cached rules for this template nothing is renamed and only the log call runs.
		Hashtable entryProperties =	(Hashtable)entryMap.get(content.getEntryTemplateID());
		if (entryProperties != null)
		{
			// Counts image files within this call, so images that share the same timestamp still
			// get distinct names.
			int imgNum = 0;
			String sysDate = Request.getDateStr("yyyyMMddHHmmss");
			for(int i=0; i < content.getAttachFileList().size() ; i++)
			{
				AttachFile attachFile =	(AttachFile)content.getAttachFileList().get(i);
				if (isNew || attachFile.isNew())
				{
					String fileName = attachFile.getAlias();
					// Drops the first three characters of the field name so it matches the
					// PARAMETER keys cached by init.
					String parameter = attachFile.getParamName().substring(3);
					String newFileName = "";
					String fileExt = "";
					int dotIndex = 0;
					// Splits at the last dot: "a.b.pdf" gives name "a.b" and extension "pdf"; with
					// no dot the extension stays empty.
					if ((dotIndex = fileName.lastIndexOf("."))!=-1){
						fileExt = fileName.substring(dotIndex+1, fileName.length());
						fileName = fileName.substring(0, dotIndex);
					}
				
					if (!parameter.endsWith("_IMG_FILE_"))
					{
						if (!entryProperties.containsKey(parameter))
							continue;
						String fileNameRulePatternStr = (String)entryProperties.get(parameter);
						// Example: "${CONTENT_ID}_${FILE_NAME}.${FILE_EXT}" yields ${CONTENT_ID},
						// "_", ${FILE_NAME}, ".", ${FILE_EXT} and an empty trailing literal, so
						// content 100 with "report.pdf" becomes "100_report.pdf".
						ArrayList tokenList = getFileNameRuleTokenList(fileNameRulePatternStr);
						if (tokenList == null || tokenList.size() == 0) continue;
						for(int j = 0;j < tokenList.size() ; j++)
						{
							String token = (String)tokenList.get(j);
							// Placeholders match case-insensitively; any other token, including an
							// unknown ${...}, is copied literally.
							if (token.equalsIgnoreCase("${CONTENT_ID}"))
								newFileName += content.getID();
							else if (token.equalsIgnoreCase("${CATEGORY_ID}"))
								newFileName += content.getCategoryID();
							else if (token.equalsIgnoreCase("${PARAMETER}"))
								newFileName += parameter;
							else if (token.equalsIgnoreCase("${FILE_NAME}"))
								newFileName += fileName;
							else if (token.equalsIgnoreCase("${FILE_EXT}"))
								newFileName += fileExt;
							else 
								newFileName += token;
						}
					}
					else{
						// 이미지 파일은 날짜_순번_콘텐츠ID.확장자 형식으로 이름을 붙인다.
						newFileName = sysDate + "_" + (imgNum++) + "_" + content.getID() + "." + fileExt; 
					}
					// A pattern that yields only blanks leaves the existing alias in place.
					if (newFileName.trim().length() == 0) continue;
					attachFile.setAlias(newFileName);
				}
			}
		}
		
		log.log("Policy", "FileNameRulePolicy.apply", Log.MIDDLE_LEVEL);
    }
    
    private ArrayList getFileNameRuleTokenList(String fileNameRulePatternStr)
    {
		ArrayList tokenList = new ArrayList();
		int oldIndex = 0; 
		while (true)
		{
			// Scans from oldIndex for the next "${"; the text before it becomes a literal token,
			// and the placeholder runs through the first "}" that follows it.
			int progressIndex = fileNameRulePatternStr.indexOf("${",oldIndex);
			if (progressIndex == -1)
			{
				tokenList.add(fileNameRulePatternStr.substring(oldIndex,fileNameRulePatternStr.length()));
				break;
			}
			else{
				if (oldIndex != progressIndex)
					tokenList.add(fileNameRulePatternStr.substring(oldIndex,progressIndex));
				int endPatternIndex = fileNameRulePatternStr.indexOf("}",progressIndex)+ 1;
				// indexOf returned -1, so this "${" has no closing brace and the rest of the
				// pattern is kept as one literal token.
				if (endPatternIndex == 0)
				{
					tokenList.add(fileNameRulePatternStr.substring(progressIndex,fileNameRulePatternStr.length()));
					break;
				}
				tokenList.add(fileNameRulePatternStr.substring(progressIndex,endPatternIndex));
				oldIndex = endPatternIndex;
			}
		}
		return tokenList;
    }

}
