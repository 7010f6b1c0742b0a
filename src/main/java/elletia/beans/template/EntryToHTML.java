/*
 * Turns a delimited entry-template string into the rows of an HTML input or edit form table, with
 * one field per item. Before rendering, a caller may pass rule-bean parameters with setRuleParam
 * and set the editor base URL with setEditorBaseURL; the four-argument toHTML first merges
 * category items into the entry string. toHTML decodes and splits the string, parses each item
 * into a key/value Hashtable with getEntryMap, and lets rule beans fill in values through
 * applyRule. It then works out column spans from runs of LINE_FEED D items and asks setData for
 * each field's cells. Values come from the passed value table when editing, or from template
 * defaults when that table is empty.
 */
package elletia.beans.template;

import addon.AbstractRuleBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Spliter;
import elletia.beans.util.URLDecoder;
import elletia.fw.sql.RowSet;
import elletia.web.controller.editor.EditorController;

/**
 * Entry 정보를 입력/수정용 HTML Table 구문으로 변환한다.<br>
 */
public class EntryToHTML implements RequestReference {
    private int tableWidth = 770;
    /**
     * width, height, labelWidth and valueWidth are overwritten by every setData call from the
     * current item's WIDTH, HEIGHT and LABEL_WIDTH, so between calls they only hold the last
     * rendered field's sizes.
     */
    private int width=0; //데이터 Html 길이
    private int height=0;//데이터 높이 (enter키 사용하는 항목)
    private int labelWidth = 0;
    private int valueWidth = 0;
    /**
     * Reset to "" at the start of every toHTML(String, Hashtable) call and built up row by row;
     * after the call it holds the table that was returned.
     */
    private String HTMLstring=null;

    /**
     * Created on the first Html or Html_File field; maps each such field name to its value from
     * the value table, read back through getEnum and getHtml.
     */
    private Hashtable htmlData = null;
    /**
     * Gets the name of each Html and Html_File field as it is rendered; nothing here clears it, so
     * repeated toHTML calls on one instance keep adding names.
     */
    private ArrayList htmlList = new ArrayList();

    /**
     * Byte 28 separates the items of an entry string; toHTML splits on the same byte, so
     * getExpInfoStr's output can be rendered directly.
     */
    private String entryDelim = new String(new byte[]{28});

    /**
     * Taken from the CONTENT_TYPE field of the header item (entry[0]) each time toHTML runs.
     */
    private String contentType = null;

    /**
     * Base URL handed to the editor for Html fields; it stays null until a setEditorBaseURL call
     * finds a row, so that call has to come before toHTML when the template has Html fields.
     */
    public String htmlBaseURL = null;
    /**
     * Passed to the editor for Html fields; the four-argument toHTML replaces it with the
     * CONTEXT_NAME value it removes from the category table.
     */
    public String contextName = "";

    /**
     * Suffixes appended to an Html_File field name to name its file-name and extension inputs, and
     * also used as keys for reading their current values. Example: field "ME_PAGE" gives
     * "ME_PAGE_NAME__" and "ME_PAGE_EXT__".
     */
    public static String HTMLFILE_NAME_POSTFIX = "_NAME__";
    public static String HTMLFILE_EXT_POSTFIX = "_EXT__";
    public static String HTML_EDITOR_POSTFIX = "_OBJECT__";

    /**
     * Handed to every rule bean's constructor by applyRule; its MODE key also chooses the insert
     * or edit layout for FileFind and List fields.
     */
    private Hashtable defaultRuleParam;
    /**
     * When false, the item whose PARAMETER is IS_PUBLIC is left out of the form; the no-argument
     * constructor leaves it true.
     */
    private boolean isPublic=true;
    
    public EntryToHTML(){
    	defaultRuleParam = new Hashtable();
    }
    /**
     * Pass false to hide the IS_PUBLIC item from the rendered form.
     */
    public EntryToHTML(boolean isPublic){
    	defaultRuleParam = new Hashtable();
    	this.isPublic = isPublic;
    }
    /**
     * JSP에서 String타입으로 받은 Entry정보를 HTML타입으로 변환하는 method이다.<br>
     * 오류가 나면 빈 문자열을 돌려준다.
     * 
     * <%//JSP%>
     * EntryToHTML table = new EntryToHTML();
     * String html = table.toHTML(jspStrData);
     * 
     * <%//html출력%>
     * <%=html%>
     * @param str JSP에서 받은 String타입  Entry
     * @return 넘어온 Entry로 만든 Html Table
     */
    public String toHTML(String str) {

        try{
            // An empty value table makes setData take template defaults for every field; any
            // exception is printed and "" is returned instead.
            return toHTML(str, new Hashtable());
        }catch(Exception e){e.printStackTrace();}

        return "";
    }

    private void setTemplateInfo(String str){
        // The header item's fields are separated by byte 30 and parsed exactly like a field item.
        Hashtable data = getEntryMap(Spliter.split(str, new String(new byte[]{30})));

        contentType = (String)data.get("CONTENT_TYPE");
    }
    
    /**
     * Builds a new entry string in which the category's MP and ME items replace the entry's own MP
     * items and are placed just before the entry's first ME or BP item. Example: entry "H, A(ME),
     * B(BP), C(MP)" and category "X(MP), Y(ME), Z(BP)" give "H, X, Y, A, B"; entry "H, C(MP)"
     * gives "H, X, Y". Each piece is followed by byte 28, so the result ends with that delimiter.
     */
    private String getExpInfoStr(String entryStr, String categoryEntryStr)
    {
    	String str = "";
        String[] entry = Spliter.split(entryStr, entryDelim);
        String[] categoryEntry = Spliter.split(categoryEntryStr, entryDelim);
        
        ArrayList expInfo = new ArrayList();
        // Only MP and ME category items are kept; the match string joins key and value with char
        // 0x1b, the same byte 27 that getEntryMap splits on.
        for(int i=0; i<categoryEntry.length; i++)
        {
        	if((categoryEntry[i].indexOf("PROPERTY_TYPE"+(char)0x1b+"MP") != -1) || (categoryEntry[i].indexOf("PROPERTY_TYPE"+(char)0x1b+"ME") != -1) )
        	{
        		expInfo.add(categoryEntry[i]);
        	}
        }
        
        // isFirst stays true until the category items have been written, so they are inserted only
        // once.
        boolean isFirst = true;
        for(int i=0; i<entry.length; i++)
        {        
	        // The entry's own MP items are dropped, so MP items in the result come only from the
	        // category.
	        if(entry[i].indexOf("PROPERTY_TYPE"+(char)0x1b+"MP") != -1)
	        {
	        }
	        else if((entry[i].indexOf("PROPERTY_TYPE"+(char)0x1b+"ME") != -1) && isFirst)
	        {
	        	// At the first ME or BP entry item the whole category list is written ahead of it;
	        	// later ME or BP items go through the last branch unchanged.
	        	isFirst = false;
	        	for(int j=0; j<expInfo.size(); j++)
	        	{
	        		String cateEntry = (String)expInfo.get(j);
	        		str += cateEntry+entryDelim;
	        	}
	        	str += entry[i]+entryDelim;
	        }
	        else if((entry[i].indexOf("PROPERTY_TYPE"+(char)0x1b+"BP") != -1) && isFirst)
	        {
	        	isFirst = false;
	        	for(int j=0; j<expInfo.size(); j++)
	        	{
	        		String cateEntry = (String)expInfo.get(j);
	        		str += cateEntry+entryDelim;
	        	}
	        	str += entry[i]+entryDelim;
	        }
	        else
	        {
	        	str += entry[i]+entryDelim;
	        }
        }

        // No ME or BP item was found in the entry, so the category items are appended after
        // everything else.
        if(isFirst)
    	{
    		for(int j=0; j<expInfo.size(); j++)
        	{
        		String cateEntry = (String)expInfo.get(j);
        		str += cateEntry+entryDelim;
        	}        			 			
    	}

        return str;
    }
    
    /**
     * Renders an entry that may be merged with a category; null tables count as empty, and any
     * exception ends in "".
     */
    public String toHTML(String entryStr, Hashtable entryHash, String categoryEntryStr, Hashtable categoryHash) {
    	String str = "";
    	
    	if(entryHash == null) entryHash = new Hashtable();
    	if(categoryHash == null) categoryHash = new Hashtable();
    	else {
    		// CONTEXT_NAME is taken out of the caller's category table so it is not copied below;
    		// if the key is absent, contextName becomes null.
    		contextName = (String)categoryHash.remove("CONTEXT_NAME");
    	}
    	
    	// Without a category string the entry string is rendered unchanged and no category values
    	// are copied.
    	if(categoryEntryStr == null || categoryEntryStr.length() == 0)
    	{
    		str = entryStr;
    	}
    	else 
    	{
    		str = getExpInfoStr(entryStr, categoryEntryStr);
        	Enumeration e = categoryHash.keys();
        	while(e.hasMoreElements())
        	{
        		String key = (String)e.nextElement();
        		// Only ME_ and MP_ keys go into entryHash, which is the caller's own table, and
        		// they overwrite entry values under the same key.
        		if(key.startsWith("ME_") || key.startsWith("MP_"))
        		{
        			entryHash.put(key, categoryHash.get(key));
        		}
        		else
        		{
        			continue;
        		}
        	}//while
    	}

        try{
            return toHTML(str, entryHash);
        }catch(Exception e){e.printStackTrace();}

        return "";
    }

    /**
     * JSP에서 String타입으로 받은 Entry정보를 HTML타입으로 변환하는 method이다.<br>
     *
     * <%//JSP%>
     * EntryToHTML table = new EntryToHTML();
     * String html = table.toHTML(jspStrData, hash);
     *
     * <%//html출력%>
     * <%=html%>
     * @param str JSP에서 받은 String타입  Entry
     * @param hash 각 항목의 값
     * @return 넘어온 Entry로 만든 Html Table
     */
    public String toHTML(String str, Hashtable hash) throws Exception {
    	// A null value table becomes an empty one, which setData treats as insert mode.
    	if(hash == null) hash = new Hashtable();

        // str내부 %2B 등과 같은 문자열을 디코딩한다.
        try {
            // If decoding fails the error is printed and the undecoded string is used.
            str = URLDecoder.decode(str, Request.getCharSet());
        } catch(Exception e) {e.printStackTrace();}

        // entry[0] is the template header; entry[1] onward are the field items, so testData is one
        // shorter than entry.
        String[] entry = Spliter.split(str, new String(new byte[]{28}));
        // JSP에 사용할 Template data를 설정한다.
        setTemplateInfo(entry[0]);
        Hashtable[] allData = null;
        // The first pass parses every item only to learn whether an IS_PUBLIC item exists, so
        // allData can be sized before the second pass fills it.
        Hashtable[] testData = new Hashtable[entry.length-1];
        
        boolean checkPulbic = false;
        
		for(int i=1; i<entry.length; i++){
			testData[i-1] = getEntryMap(Spliter.split(entry[i], new String(new byte[]{30})));

			String value_type = (String) testData[i-1].get("VALUE_TYPE");
			String parameter = (String)testData[i-1].get("PARAMETER");

			// An item without PARAMETER throws NullPointerException here; the toHTML overloads
			// that wrap this one catch it and return "".
			if(parameter.equals("IS_PUBLIC")){
				checkPulbic = true;
			} 

			
		}
		// Hiding IS_PUBLIC removes one slot; count below tracks the next free slot, so skipped
		// items leave no gap.
		if(isPublic == false && checkPulbic){
			allData = new Hashtable[entry.length-2];		
		}else{
			allData = new Hashtable[entry.length-1];
		}
		

       // setData 호출: Loop시작
		int totalSpan = 2;
		int tempSpan = 2;
        HTMLstring = "";
        int count = 0;
        for(int i=1; i<entry.length; i++) {
        	String value_type_check = (String) testData[i-1].get("VALUE_TYPE");
			String parameter_check = (String)testData[i-1].get("PARAMETER");
			// The same IS_PUBLIC test as in the first pass, so exactly the items counted there are
			// skipped.
			if(!isPublic && parameter_check.equals("IS_PUBLIC"))continue;
            // The item is parsed again into a fresh table, so the changes applyRule makes do not
            // touch testData.
            allData[count] = getEntryMap(Spliter.split(entry[i], new String(new byte[]{30})));

            String value_type = (String) allData[count].get("VALUE_TYPE");
			String parameter = (String)allData[count].get("PARAMETER");

			// EntryRule 설정
			if(value_type != null && value_type.equals("A")){
				// Rule beans rewrite VALUE, VALUE_NICKNAME or the defaults before any span or HTML
				// work uses them.
				applyRule(allData[count]);
			}
			String lineFeed = (String) allData[count].get("LINE_FEED");
			// LINE_FEED D puts the item on the same row as the one before it, and each such item
			// widens the running row by 2. Trace for LINE_FEED values none, D, D, none: tempSpan
			// goes 2, 4, 6, 2 and totalSpan ends at 6.
			if(lineFeed != null && lineFeed.equals("D"))
			{
				tempSpan = tempSpan + 2;
				if(totalSpan < tempSpan) totalSpan = tempSpan;
			}
			else
			{
				if(totalSpan < tempSpan) totalSpan = tempSpan;
				tempSpan = 2;				
			}
			count++;
        }

		boolean hasBottomLine = true;
		// A zero-height sizing row fixes the first column to the first item's LABEL_WIDTH and lets
		// the rest span totalSpan-1 columns; this needs at least one field item, otherwise
		// allData[0] fails.
		HTMLstring += "<TR><TD colspan=1 width="+allData[0].get("LABEL_WIDTH")+" height=0 nowrap></TD><TD nowrap colspan="+(totalSpan-1)+" width=\"100%\"></TD></TR>";
        for(int i=0; i<allData.length; i++) {
			// HTML String Return
			HTMLstring += "<TR>\n";
			// row is how many items share this table row, starting with item i.
			int row = getRowCount(allData, i);

			// Items sharing a row split the columns evenly. With totalSpan 6, a row of 3 gives
			// span 2 each and a row of 2 gives span 3; span never drops below 2, so a label cell
			// and a value cell always fit.
			if(row != 1) { // 2행 이상인 경우
				hasBottomLine = true;
				int mod = totalSpan % row;
				int span = totalSpan / row;
				if(span < 2) span = 2;

				for(int j=0; j<row; j++) {
					HTMLstring += (String) setData(allData[i+j], hash, span, totalSpan).get("HTML_STRING");
				}

				// Skips past the items already drawn in this row; the loop's i++ then moves to the
				// next row's first item.
				i = i+(row-1);
			} else {
				Hashtable resultTable = setData(allData[i], hash, totalSpan, totalSpan);
				String hasBottomLineStr = (String) resultTable.get("HAS_LINE");
				// Only a Hidden field reports FALSE; a missing HAS_LINE counts as true, so every
				// other single-field row gets a separator line.
				hasBottomLine = hasBottomLineStr == null || hasBottomLineStr.equalsIgnoreCase("TRUE");
				HTMLstring += (String) resultTable.get("HTML_STRING");
			}

			HTMLstring += "</TR>\n";
			if(hasBottomLine) {
				// The separator line is drawn after every multi-field row and after every
				// single-field row except a lone Hidden field.
				HTMLstring += "<tr><td height=\"1\" colspan=\"2\" class=\"line_bgcolor\" ></td></tr>";
			}

        } // end loop

        return HTMLstring;
    }

    private String getPopupScript(Hashtable entryData, Hashtable valueData) {
        // A button is produced only when USE_POPUP is A in either case; otherwise "" is returned,
        // which setData treats as no popup.
        String usePopup = (String)entryData.get("USE_POPUP");
        if(usePopup != null && usePopup.equalsIgnoreCase("A")) {
            StringBuffer code = new StringBuffer();

            String buttonName = (String)entryData.get("PAGE_NAME");
            String pageURL = (String)entryData.get("PAGE_URL");
            String pageParams = entryData.get("PAGE_PARAMS")==null?"":(String)entryData.get("PAGE_PARAMS");
            String paramName = (String)entryData.get("PARAMETER");

            // A non-empty PAGE_PARAMS gets a leading "?" when it lacks one. Example: "id=3"
            // becomes "?id=3", which is joined straight onto PAGE_URL.
            if(pageParams.trim().length() != 0 && !pageParams.startsWith("?")) {
                pageParams = "?" + pageParams;
            }

            code.append("<INPUT TYPE=BUTTON id=\"POP_"+paramName+"\" NAME=\""+buttonName+"\" value=\""+buttonName+"\" " );

            // The click opens an empty window named _popup using the page's properties_common
            // script variable, submits document.form into it, then sets the form's target back to
            // _self so later submits stay in the page.
            code.append(" onclick=\"javascript:var popupName = '_popup';var win = window.open('', popupName, properties_common+'resizable=yes,status=yes');" +
                        "document.form.action='"+pageURL+pageParams+"';" +
                        "document.form.target=popupName;" +
                        "document.form.submit();" +
                        "document.form.target='_self';" +
                        "\">");
            return code.toString();
        }

        return "";
    }
    /**
     * 한 Parameter에 해당되는 Html구문을 만드는 method이다.<br>
     * @param data Entry 항목 하나의 모양을 나타내는 Hashtable Data
     * @param hash Entry의 각 Parameter에 해당되는 값을 가지고 있는 Hashtable Data
     * @param span 항목이 차지하는 column 수
     * @param totalSpan 전체 column 수
     * @return HTML_STRING(및 HAS_LINE)을 담은 Hashtable
     */
    public Hashtable setData(Hashtable data, Hashtable hash, int span, int totalSpan) throws Exception {
        // Gets HTML_STRING and, for Hidden only, HAS_LINE; a type that matches none of the
        // branches below leaves the table empty.
        Hashtable resultTable = new Hashtable();
        
        String defaultValue = "";
        String defaultOuterValue = "";
        String defaultValueStatus = "";

        String propertyType = (String)data.get("PROPERTY_TYPE");
        String applyRule = (String)data.get("VALUE_TYPE");
        String desc = (String)data.get("DESCRIPTION");
        String text = (String)data.get("LABEL");

        // The popup is built before sizing because a non-empty button takes 100 pixels off the
        // field width.
        String popupScript = getPopupScript(data, hash);

        if(propertyType.equals("MP")) {
        }

        if(desc == null) {
            desc = "";
        } else {
            desc = desc.trim();
        }

        // 우선 type을 읽어온다.
        String type = getType(data);
        
        // Named colors map to fixed hex codes; a missing or Default color gives #DDDDDD, and any
        // other string is used as given.
        String color = (String)data.get("BGCOLOR");
		if(color == null || color.equals("Default") ) {
			color = "#DDDDDD";
		} else if(color.equals("Green")) {
			color = "#65B287";
		} else if(color.equals("Red")) {
			color = "#EE7777";
		} else if(color.equals("White")) {
			color = "#FFFFFF";
		} else if(color.equals("Black")) {
			color = "#B7B6B6";
		} else if(color.equals("Blue")) {
			color = "#93B3E9";
		}

        // 데이터 길이와 높이 세팅
        width = Integer.parseInt((String)data.get("WIDTH"));
        // WIDTH and HEIGHT must be integer strings or parseInt throws, which ends the whole toHTML
        // call.
        height = Integer.parseInt((String)data.get("HEIGHT"));
        // Example: WIDTH 500 with a popup button gives an input 400 pixels wide.
        if(popupScript != null && popupScript.trim().length() != 0) width -= 100;
        // Without LABEL_WIDTH the label width is 200.
        if((String)data.get("LABEL_WIDTH")!=null){ 
        	labelWidth = Integer.parseInt((String)data.get("LABEL_WIDTH"));
        }else{
        	labelWidth = 200;
        }
        valueWidth = width - labelWidth;

        // Value 설정
        if(hash.size() == 0) {
            // An empty value table means a new entry, so values come from the template's
            // DEFAULT_VALUE and DEFAULT_VALUE_STATUS.
            defaultValue = (String)data.get("DEFAULT_VALUE");
            defaultValueStatus = (String)data.get("DEFAULT_VALUE_STATUS");
        	if(applyRule != null && applyRule.equals("A") && !type.equals("Date")) {
        		defaultValueStatus = "A";
                if(defaultValue != null) {
                    // For ruled fields other than Date, the status becomes A and the last
                    // character of the default is removed. Example: "abc;" becomes "abc". An empty
                    // default string would throw here.
                    defaultValue = defaultValue.substring(0, defaultValue.length()-1);
                }
            }else if(applyRule != null && applyRule.equals("A") && type.equals("Date")) {
        		defaultValueStatus = "A";
                // For a ruled Date field, applyRule stored the date part in VALUE, so that becomes
                // the default.
                defaultValue = (String)data.get("VALUE");
            }
        } else {
            String key = (String)data.get("PARAMETER");
            // In edit mode the value table is keyed by PROPERTY_TYPE, "_" and PARAMETER, e.g.
            // "ME_TITLE"; the same key plus _OUTER_DATA holds display texts used by List.
            key = propertyType+"_"+key;
            defaultValue = (String)hash.get(key);
            defaultOuterValue = (String)hash.get(key+"_OUTER_DATA");
        }

		if(type.equalsIgnoreCase("Hidden")){
			// 항목명
			String name = propertyType+"_"+(String)data.get("PARAMETER");

			// A Hidden field writes only the input and no label cell.
			StringBuffer code = new StringBuffer();
			// Attribute
			code.append("<TD nowrap><INPUT TYPE=HIDDEN NAME=\""+name+"\"");

			// && binds before ||, so a value is written when the default status is A, or always in
			// edit mode; the same test appears in every type below.
			if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
				if(defaultValue != null) {
					code.append(" value=\""+escapeHtml(defaultValue)+"\"");
				}
            }

			code.append("></TD>");

			resultTable.put("HTML_STRING", code.toString());
			// FALSE keeps toHTML from drawing a separator line under this field.
			resultTable.put("HAS_LINE", "FALSE");
            return resultTable;
		}


        // Label draws the caption and an empty value cell and takes no value.
        if(type.equals("Label")) {
            // 항목명
            StringBuffer code = new StringBuffer();
            // 왼쪽 Attribute
            code.append("<TD nowrap width=17% align=\"center\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/blt_blue.gif\" align=\"absmiddle\">&nbsp;&nbsp;"+text);
            code.append("</TD><TD nowrap class=\"bbs_text\">");

			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        }


        if(type.equals("TextField")) {
            // 항목명
            String name = propertyType+"_"+(String)data.get("PARAMETER");

            String maxLength = (String)data.get("MAX_LENGTH");
            String isReadOnly = (String)data.get("IS_READONLY");
            String isNull = (String)data.get("IS_NULL");
            String bltImg = "blt_blue.gif";
            
            // IS_NULL N marks a required field with a different bullet image; the other field
            // types use the same rule.
            if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";

            if(maxLength != null) {
                // MAXLENGTH is written only when MAX_LENGTH is set; otherwise an empty string
                // takes its place in the tag.
                maxLength = "MAXLENGTH=\""+maxLength+"\"";
            } else {
                maxLength = "";
            }

            // READONLY is added when IS_READONLY is TRUE or Y in either case.
            if(isReadOnly != null && (isReadOnly.equalsIgnoreCase("TRUE") || isReadOnly.equalsIgnoreCase("Y"))) {
                isReadOnly = "READONLY";
            } else {
                isReadOnly = "";
            }

			StringBuffer code = new StringBuffer();
            // 왼쪽 Attribute
            code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"13%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");

            // 오른쪽 Attribute
            code.append("<TD width=\"570\" nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;<INPUT TYPE=TEXT NAME=\""+name+"\" style=\"WIDTH: "+width+"px\" align=\"left\" ");

			if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
				if(defaultValue != null) {
					// Escaping stops quotes or angle brackets in the value from ending the
					// attribute or the tag early.
					defaultValue = escapeHtml(defaultValue);
					code.append(" value=\""+defaultValue+"\"");
				}
            }

			code.append(" "+maxLength+" "+isReadOnly+">");

            // 팝업버튼추가
            code.append(popupScript);

			// 데이터 타입 추가
			if (desc != null && desc.length() != 0) {
				// The description follows on a new line inside the value cell, in parentheses.
				code.append("<BR>("+desc+")");
			}
			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
            
        }if(type.equals("TextArea")) {
            String isNull = (String)data.get("IS_NULL");
            String bltImg = "blt_blue.gif";
            
            if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";
            // 항목명
            String name = propertyType+"_"+(String)data.get("PARAMETER");

			StringBuffer code = new StringBuffer();
            // 왼쪽 Attribute
            code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"13%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");

            // 오른쪽 Attribute
			code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;<TEXTAREA NAME=\""+name+"\"");
			// The TextArea's size comes from WIDTH and HEIGHT, less any popup deduction on the
			// width.
			code.append(" style=\"WIDTH: "+width+"px; HEIGHT: "+height+"px\" >");

			if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
				if(defaultValue != null) {
					// For a TextArea the value is written as element content, between the tags,
					// not as an attribute.
					code.append(escapeHtml(defaultValue));
                }
            }

			code.append("</TEXTAREA>");

            // 팝업버튼추가
            code.append(popupScript);

			// 데이터 타입 추가
			if (desc != null && desc.length() != 0) {
				code.append("<BR>("+desc+")");
			}
			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        } else if(type.equals("Date")) {
        	// 항목명
        	String isNull = (String)data.get("IS_NULL");
        	String bltImg = "blt_blue.gif";

            if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";

            String name = propertyType+"_"+(String)data.get("PARAMETER");
            // TextField 형태를 참조한다.
            // 필요한 변수 설정
            int hour = 0;
            int minutes = 0;

       		StringBuffer code = new StringBuffer();
       		
            // 왼쪽 Attribute
            code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"13%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");

            // 오른쪽 Attribute
            code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;<input type=\"text\" size=10 class=inputbox01 size=10 name=\""+name+"\"");

			if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
				if(defaultValue != null) {

					code.append(" value=\""+escapeHtml(defaultValue)+"\"");

					// Edit mode reads name_HOUR and name_MINUTES from the value table, e.g.
					// "ME_START_HOUR", and a missing key makes parseInt throw; insert mode uses
					// the keys applyRule put into the item table, when both are there.
					if(hash.size() > 0) {
						hour = Integer.parseInt((String)hash.get(name+"_HOUR"));
						minutes = Integer.parseInt((String)hash.get(name+"_MINUTES"));
					} else if(data.get(name+"_HOUR") != null && data.get(name+"_MINUTES") != null) {
						hour = Integer.parseInt((String)data.get(name+"_HOUR"));
						minutes = Integer.parseInt((String)data.get(name+"_MINUTES"));
					}
				}
            }
            
       		// The calendar link calls the page function showCalendar with the input name and the
       		// format 'y-mm-dd'; the selects are named name_HOUR and name_MINUTES so they are
       		// posted beside the date.
       		code.append(" >&nbsp;&nbsp;<a href=# onclick=\"return showCalendar('"+name+"', 'y-mm-dd');\"><img valign=center src=\"/cms/img/btn/btn_date.gif\" border=0 align=absmiddle></a>"+
		    "&nbsp;&nbsp;<SELECT name="+name+"_HOUR>\n");

            for(int i=0; i<24; i++) {
                String isSelected = "";
                if(i == hour) {
                    isSelected = "selected";
                }
                // Option values are zero-padded to two digits while the label is not. Example: 5
                // gives value "05" shown as "5", and parsing "05" back gives 5, which reselects
                // it.
                if(i < 10) {
                    code.append("<OPTION value=0"+i+" "+isSelected+">"+i+"\n");
                } else {
                    code.append("<OPTION value="+i+" "+isSelected+">"+i+"\n");
                }
            }

			code.append("</SELECT>&nbsp;");
			code.append("<SELECT name="+name+"_MINUTES>\n");
			for (int i = 0; i < 60; i++) {
				String isSelected = "";
				if (i == minutes) {
					isSelected = "selected";
				}
				if (i < 10) {
					code.append("<OPTION value=0" + i + " " + isSelected + ">" + i + "\n");
				} else {
					code.append("<OPTION value=" + i + " " + isSelected + ">" + i + "\n");
				}
			}
			code.append("</SELECT>&nbsp;");

            // 팝업버튼추가
            code.append(popupScript);

			// 데이터 타입 추가
			if (desc != null && desc.length() != 0) {
				code.append("<BR>&nbsp;("+desc+")");
			}
			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());

            return resultTable;
        }  else if (type.equals("FileFind")) {
			// 항목명
			String isNull = (String)data.get("IS_NULL");
    		String bltImg = "blt_blue.gif";

		    if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";

            String name = propertyType+"_"+(String)data.get("PARAMETER");
			StringBuffer code = new StringBuffer();

            hash.size();
            // 이미 등록된 파일 값이 있으면 수정 화면으로 그린다.
            boolean isAdd = true;
            Enumeration e = hash.keys();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                if(key.endsWith("_FILE_")) {
                    isAdd = false;
                }
            }

            // MODE INSERT forces the upload-only layout; with no MODE the _FILE_ check decides;
            // any other MODE gives the edit layout.
            if((defaultRuleParam.get("MODE") != null && defaultRuleParam.get("MODE").equals("INSERT"))
            		|| (defaultRuleParam.get("MODE") == null && isAdd)) {
				code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");
				code.append("<TD width=\"570\" nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;"+"<INPUT TYPE=FILE NAME=\""+name+"\" style=\"WIDTH: "+width+"px\"");
                if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
                    if(defaultValue != null) {

                        code.append(" value=\""+escapeHtml(defaultValue)+"\"");
                    }
                }
            } else {

            	String attachFileInfoStr = "** 미등록 **";
                // Edit layout: the stored file name is shown with a delete checkbox named name
                // plus FLAG_ and valued Y; without a value the text "** 미등록 **" is shown instead.
                if(defaultValue != null){
                	attachFileInfoStr = escapeHtml(defaultValue)+" <input type='checkbox' name='"+name+"FLAG_' value='Y'>삭제하기 ";
                }
				code.append("<TR><TD nowrap colspan=1 bgcolor="+color+" width=\"17%\" align=\"right\" class=\"reg_tlt\">(기존등록파일)&nbsp;<br>"+text+"&nbsp;</TD>");
				// A hidden input under the field name carries the current file name back with the
				// form.
				code.append("<TD width=\"570\" nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;"+attachFileInfoStr+"<INPUT TYPE=HIDDEN NAME=\""+name+"\" style=\"WIDTH: "+width+"px\" readonly");
				if(hash != null) {
					String str = (String)hash.get(name.substring(0, Math.max(0, name.length()-6)));
					if(defaultValue != null) {

						code.append(" value=\""+escapeHtml(defaultValue)+"\"");
                    }
                }
                code.append("></TD>");

				// 추가 등록 파일
				code.append("<TR><TD nowrap colspan=1 width=\"17%\" align=\"right\" class=\"reg_tlt\">(신규수정파일)&nbsp;<br>"+text+"&nbsp;</TD>");
				// A second file input named name plus _NEW_ takes a replacement file, so the old
				// and new files post under different names.
				code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\" width=\"570\">&nbsp;&nbsp;<INPUT TYPE=FILE NAME=\""+name+"_NEW_\" style=\"WIDTH: "+width+"px\"");
				if (defaultValue != null) {
					code.append(" value=\""+escapeHtml(defaultValue)+"\"");
                }
            }
			// Closes whichever input tag the chosen layout left open.
			code.append(">");

            // 팝업버튼추가
            code.append(popupScript);

			// 데이터 타입 추가
			if (desc != null && desc.length() != 0) {
				code.append("<BR>("+desc+")");
			}
			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        } else if(type.equals("Radio")) {
			String direction = (String)data.get("DIRECTION");

            String name = propertyType+"_"+(String)data.get("PARAMETER");
            String valueStr = (String)data.get("VALUE");
            String valueNickStr = (String)data.get("VALUE_NICKNAME");
            String isNull = (String)data.get("IS_NULL");
            String bltImg = "blt_blue.gif";

            if(isNull != null && isNull.equals("N")) {
                bltImg = "blt_nec.gif";
            }

            // With no VALUE, both lists become the single item "null".
            if(valueStr == null) {
            	valueStr = "null";
            	valueNickStr = "null";
            }

            // VALUE and VALUE_NICKNAME are parallel lists split on byte 29, and each nickname gets
            // byte 29 and its item appended to form the submitted value. Example: VALUE "Yes",
            // "No" and VALUE_NICKNAME "Y", "N" give option values "Y"+byte 29+"Yes" and "N"+byte
            // 29+"No".
            String[] items = Spliter.split(valueStr, new String(new byte[]{29}));
            String[] nickName = Spliter.split(valueNickStr, new String(new byte[]{29}));
            // nickName 뒤에 구분자와 항목값을 붙인다.
            if(nickName != null) {
                for(int i=0; i<nickName.length; i++) {
                    nickName[i] = nickName[i] + new String(new byte[]{29}) + items[i];
                }
            }

			StringBuffer code = new StringBuffer();
			code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");
			code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">");
            if(items.length == 0) {
            } else {
				code.append("<TABLE>");
            }

            for(int i=0; i<items.length; i++) {
    	        // Direction R gives each option its own table row, stacking them; for any other
    	        // direction no row tags are written.
    	        if(direction.equals("R")) {
                    code.append("<TR>");
                }

                // Empty items produce no input but keep their index, so items and nicknames stay
                // aligned.
                if(items[i].length() != 0) {

					code.append("<TD nowrap><INPUT TYPE=RADIO NAME=\""+name+"\" VALUE=\""+nickName[i]+"\"");

					if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
						if(defaultValue != null) {
                            // An option is checked when the current value plus byte 29 plus the
                            // item equals its combined nickname, which means the current value
                            // equals that item's nickname. Example: value "N" checks "No" in the
                            // lists above.
                            String str = defaultValue+new String(new byte[]{29})+items[i];
                            if(str.equals(nickName[i])) {

                            	code.append(" Checked ");
                            }
                        }
                    }

					code.append(">"+items[i]+"</TD>");
                }

    	        if(direction.equals("R")) {
        	        code.append("</TR>");
                }
            }

            if(items.length == 0) {
            } else {
				code.append("</TABLE>");
            }

            // 팝업버튼추가
            code.append(popupScript);

            if(desc != null && desc.length() != 0) {
                code.append("("+desc+")");
            }
            code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        }  else if(type.equals("CheckBox")) {
            String direction = (String)data.get("DIRECTION");

            String name = propertyType+"_"+(String)data.get("PARAMETER");
            String valueStr = (String)data.get("VALUE");
            String valueNickStr = (String)data.get("VALUE_NICKNAME");
            String isNull = (String)data.get("IS_NULL");  
            String bltImg = "blt_blue.gif";

            if(isNull != null && isNull.equals("N")) {
                bltImg = "blt_nec.gif";
            }

            if(valueStr == null) {
                valueStr = "null";
                valueNickStr = "null";
            }

            String[] items = Spliter.split(valueStr, new String(new byte[]{29}));
            String[] nickName = Spliter.split(valueNickStr, new String(new byte[]{29}));
            // nickName 뒤에 구분자와 항목값을 붙인다.
            if(nickName != null) {
                for(int i=0; i<nickName.length; i++) {
                    nickName[i] = nickName[i] + new String(new byte[]{29}) + items[i];
                }
            }

			StringBuffer code = new StringBuffer();
			code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");
			code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;");

            ArrayList list = null;

            if(items.length == 0) {
            } else {
				code.append("<TABLE>");
            }

            String[] valueListStr = new String[0];
            // A CheckBox value can hold several nicknames separated by ";", e.g. "Y;N"; each one
            // is compared with every item, so both boxes would be checked.
            if(defaultValue != null)
                valueListStr = Spliter.split(defaultValue, ";");

            for(int i=0; i<items.length; i++) {
    	        if(direction.equals("R")) {
                    code.append("<TR>");
                }

                if(items[i].length() != 0) {

					code.append("<TD nowrap><INPUT TYPE=CHECKBOX NAME=\""+name+"\" VALUE=\""+nickName[i]+"\"");

					if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
						if (valueListStr != null) {
							for (int kk = 0; kk < valueListStr.length; kk++) {
								String str = valueListStr[kk] + new String(new byte[] { 29 }) + items[i];
								if (str.equals(nickName[i])) {

									code.append(" Checked ");
								}
							}
						}
					}

					code.append(">"+items[i]+"</TD>");
                }

    	        if(direction.equals("R")) {
        	        code.append("</TR>");
                }
            }

            if(items.length == 0) {
            } else {
                code.append("</TABLE>");
            }

            // 팝업버튼추가
            code.append(popupScript);

            if(desc != null && desc.length() != 0) {
                code.append("("+desc+")");
            }
            code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        } else if(type.equals("ComboBox")) {
        	// 항목명
            String isNull = (String)data.get("IS_NULL");
            String bltImg = "blt_blue.gif";

            if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";
            String name = propertyType+"_"+(String)data.get("PARAMETER");
			String valueStr = (String) data.get("VALUE");
			String valueNickStr = (String) data.get("VALUE_NICKNAME");

			if (valueStr == null) {
				valueStr = "null";
				valueNickStr = "null";
			}

			String[] items = Spliter.split(valueStr, new String(new byte[] { 29 }));
			String[] nickName = Spliter.split(valueNickStr, new String(new byte[] { 29 }));
			// nickName 뒤에 구분자와 항목값을 붙인다.
			if (nickName != null) {
				for (int i = 0; i < nickName.length; i++) {
					nickName[i] = nickName[i] + new String(new byte[] { 29 }) + items[i];
				}
			}

			StringBuffer code = new StringBuffer();
			code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");
			code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;");
			// The ComboBox uses the same nickname and item pairing as Radio, with Selected instead
			// of Checked.
			code.append("<SELECT NAME=\""+name+"\" >");
			for (int i = 0; i<items.length; i++) {
				if (items[i].length() != 0) {
					code.append("<OPTION VALUE=\"" + nickName[i] + "\"");
				}
				if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
					if (defaultValue != null) {
						String str = defaultValue + new String(new byte[] { 29 }) + items[i];
						if (str.equals(nickName[i])) {

                            code.append(" Selected ");
						}
					}
				}

				code.append(">" + items[i]);
			}
			code.append("</SELECT>");

            // 팝업버튼추가
            code.append(popupScript);

			// 데이터 타입 추가
			if (desc != null && desc.length() != 0) {
				code.append("<BR>("+desc+")");
			}
			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        } else if(type.equals("List")) {
            // 항목명
            String isNull = (String)data.get("IS_NULL");
            String bltImg = "blt_blue.gif";

            if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";
            String name = propertyType+"_"+(String)data.get("PARAMETER");
            String valueStr = (String) data.get("VALUE");
            String valueNickStr = (String) data.get("VALUE_NICKNAME");

            if (valueStr == null) {
                valueStr = "null";
                valueNickStr = "null";
            }

            String[] items = Spliter.split(valueStr, new String(new byte[] { 29 }));
            String[] nickName = Spliter.split(valueNickStr, new String(new byte[] { 29 }));
            // nickName 뒤에 구분자와 항목값을 붙인다.
            if (nickName != null) {
                for (int i = 0; i < nickName.length; i++) {
                    nickName[i] = nickName[i] + new String(new byte[] { 29 }) + items[i];
                }
            }

            StringBuffer code = new StringBuffer();
            code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");
            code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;");

			code.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td>");

            // The list is as tall as the item count, and a double-click calls the page function
            // deleteValue on this select.
            code.append(  "<SELECT SIZE="+items.length+" NAME=\""+name+"\" style=\"WIDTH: "+width+"px;height:"+height+"px;\" multiple OndblClick=\"JavaScript:deleteValue(document.form."+name+")\">");

            // In INSERT mode the options come from VALUE, skipping empty items and the "null"
            // placeholder.
            if("INSERT".equals(defaultRuleParam.get("MODE"))
                    ){
	            if(items!=null && items.length>0){
		            for (int i = 0; i < items.length; i++) {
		                if (items[i].length() != 0 && !items[i].equals("null")) {
		                    code.append("<OPTION VALUE=\"" + nickName[i] + "\"");
		                    if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
		                        if (defaultValue != null) {
		                            String str = defaultValue + new String(new byte[] { 29 }) + items[i];
		                            if (str.equals(nickName[i])) {

		                            	code.append(" Selected ");
		                            }
		                        }
		                    }
		                    code.append(">" + items[i]);
		                }
		            }
              }
            } else if(defaultValue != null) {
                // Otherwise the options are rebuilt from the current value: inner values and
                // display texts are parallel ";" lists paired by index, the display list sets the
                // count, and all options are preselected. Example: inner "1;2" and outer "A;B"
                // give options "1"+byte 29+"A" and "2"+byte 29+"B".
                String[] dvArr = Spliter.split(defaultOuterValue, ";");
                String[] innserValue = Spliter.split(defaultValue, ";");
                for(int i=0; i<dvArr.length; i++) {
                    code.append("<OPTION VALUE=\"" + escapeHtml(innserValue[i] + new String(new byte[]{29}) + dvArr[i]) + "\"");
                    code.append(" selected>"+escapeHtml(dvArr[i]));
                }
            }
            code.append("</SELECT>");
            code.append("</td><td valign=middle>&nbsp;&nbsp;");


            // 팝업버튼추가
            code.append(popupScript);
            code.append("</td></tr></table>");

            // 데이터 타입 추가
            if (desc != null && desc.length() != 0) {
                code.append("<BR>("+desc+")");
            }
            code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        } else if(type.equals("Html") || type.equals("Html_File")) {
            String isNull = (String)data.get("IS_NULL");
            String bltImg = "blt_blue.gif";

            if(isNull != null && isNull.equals("N")) bltImg = "blt_nec.gif";
            // The host URL comes from the SYSTEM HOST_INFO request and is passed to the editor.
            Hashtable hostInfo = (Hashtable)Request.request(SYSTEM, "HOST_INFO", null);
            String hostUrl = (String)hostInfo.get("HOST_URL");

            Integer.parseInt((String)data.get("WIDTH"));
            Integer.parseInt((String)data.get("HEIGHT"));

            // 항목명
            String name = propertyType+"_"+(String)data.get("PARAMETER");


            if(htmlData == null) htmlData = new Hashtable();

            // The field's current value and name are recorded so that getHtmlList, getEnum and
            // getHtml can reach them after rendering.
            String hData = (String)hash.get(name);
            if(hData != null) htmlData.put(name, hData);
            htmlList.add(name);
			StringBuffer code = new StringBuffer();
			
			if(type.equals("Html_File")){
			
			    // The file name defaults to "" and the extension to "HTML"; the extension is
			    // matched without case, so html is checked when nothing is stored.
			    String str_HTML_FILENAME = (hash.get(name+HTMLFILE_NAME_POSTFIX) != null) ? (String)hash.get(name+HTMLFILE_NAME_POSTFIX) : "";            
			    String str_HTML_FILEEXT = (hash.get(name+HTMLFILE_EXT_POSTFIX) != null) ? (String)hash.get(name+HTMLFILE_EXT_POSTFIX) : "HTML";            
		
				// 파일 명 추가
				code.append("<TD nowrap colspan=1 width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/"+bltImg+"\" align=\"absmiddle\">&nbsp;&nbsp;파일 이름&nbsp;</TD>");
				code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">");
				code.append("&nbsp;&nbsp;<INPUT TYPE=TEXT NAME="+name+HTMLFILE_NAME_POSTFIX+" style=\"WIDTH: "+300+"px\" align=left ");
				code.append("value=\""+escapeHtml(str_HTML_FILENAME)+"\">");			
		        code.append("&nbsp;<font color=\"blue\">※파일명에는 한글을 입력하지 마세요.</font></TD>");		
		        code.append("</TR>");
		
				code.append("<tr>");
				code.append("<tr><td height=\"1\" colspan=\""+totalSpan+"\" bgcolor=\"#FFFFFF\"></td></tr>");
				code.append("</TR>");		
				// 파일 확장자
				code.append("<TR>");
		
		    	code.append("<TD nowrap colspan=1 width=\"17%\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/blt_blue.gif\" align=\"absmiddle\">&nbsp;&nbsp;파일 확장자&nbsp;</TD>");
		    	code.append("<TD nowrap colspan="+(span-1)+" width="+width+" class=\"bbs_text\">");
				code.append("<TABLE>");					
				
				// The extension radios offer only these three choices, named with the _EXT__
				// suffix.
				String[] fileExtList = {"html","htm","jsp"};
				for(int k=0; k<fileExtList.length; k++){
			        code.append("<TD nowrap><INPUT TYPE=RADIO NAME="+name+HTMLFILE_EXT_POSTFIX+" VALUE=\""+fileExtList[k]+"\" ");
			        code.append((fileExtList[k].equalsIgnoreCase(str_HTML_FILEEXT)) ? "checked" : "");
			        code.append(">"+fileExtList[k]+"</TD>");		
				}
				
		        code.append("</TABLE></TD>");
		        code.append("</TR>");
				
				code.append("<tr>");
				code.append("<td height=\"1\" colspan=\""+span+"\" bgcolor=\"#FFFFFF\"></td></tr>\n");
				code.append("<TR>");
			}

			// The caption row is closed and a new row opened, so the editor cell below spans the
			// full width.
			code.append("<TD nowrap width=\"17%\" colspan=\"1\"  align=\"center\" class=\"reg_tlt\" height=\"30\">&nbsp;&nbsp;<img src=\"/cms/img/blt/blt_blue.gif\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");
			code.append("<TD colspan=\""+(span-1)+"\"></TD></TR>\n<TR>");
		    code.append("<TD nowrap colspan="+span+" class=\"bbs_text\" align=\"left\" width=\"100%\" style=\"padding: 0 0 0 8\">");
			
            String htmlFileData = (String)hash.get(name);

			// 에디터를 설정하고 그 HTML을 붙인다.
			EditorController editorCtrl = EditorController.getEditorCtrl();
	  		// The editor is configured from the field name, the field size, htmlBaseURL, the host
	  		// URL, contextName and the current HTML, which is empty when none is stored; its
	  		// markup is then appended.
	  		editorCtrl.setEditor(name,
	  							width,
	                            height, 
	                            htmlBaseURL,
								hostUrl,
	                            name,
	                            contextName,
	                            (htmlFileData==null) ? "" : htmlFileData); 

	        code.append(editorCtrl.toHtml());

			//데이터 타입 추가
			if(desc != null && desc.length() != 0) {
				code.append("<BR>("+desc+")");
			}
			if(hash != null) {
				int c = 0;
				// Every value key ending in name plus _IMG_FILE_ is echoed as a hidden input, and
				// name_LENGTH_ holds how many there were. Example: two such keys give the value 2.
				String imgkey = name+"_IMG_FILE_";
				Enumeration e = hash.keys();
				while(e.hasMoreElements()) {
					String ename = (String)e.nextElement();
					if(ename.endsWith(imgkey)) {
						String str = (String)hash.get(ename);
						
						code.append("<INPUT TYPE=HIDDEN NAME=\""+escapeHtml(ename)+"\" value=\""+escapeHtml(str)+"\">");

						c++;
					}
				}
				
				code.append("<INPUT TYPE=HIDDEN NAME=\""+name+"_LENGTH_\" value=\""+c+"\">");
			}
			// Only plain Html fields get the extension inputs; Html_File fields do not.
			if(type.equals("Html")){
				addExtensionParam(name, code);
			}

            code.append("</TD>");
            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        }  else if(type.equals("ContentList")) {
            // 항목명
            String name = propertyType+"_"+(String)data.get("PARAMETER");

            String maxLength = (String)data.get("MAX_LENGTH");
            String isReadOnly = (String)data.get("IS_READONLY");

            // The value table's name_LIST entry goes back into a hidden input so it is posted
            // along with the visible text.
            String hiddenValue = (String)hash.get(name+"_LIST");

            if(maxLength != null) {
                maxLength = "MAXLENGTH=\""+maxLength+"\"";
            } else {
                maxLength = "";
            }

            if(isReadOnly != null && (isReadOnly.equalsIgnoreCase("TRUE") || isReadOnly.equalsIgnoreCase("Y"))) {
                isReadOnly = "READONLY";
            } else {
                isReadOnly = "";
            }


            StringBuffer code = new StringBuffer();
            // 왼쪽 Attribute
            code.append("<TD nowrap colspan=1 bgcolor="+color+" width=\""+labelWidth+"\" align=\"right\" class=\"reg_tlt\">&nbsp;&nbsp;<img src=\"/cms/img/blt/blt_blue.gif\" align=\"absmiddle\">&nbsp;&nbsp;"+text+"&nbsp;</TD>");

            // 오른쪽 Attribute
            code.append("<TD nowrap colspan="+(span-1)+" class=\"bbs_text\">&nbsp;&nbsp;<INPUT TYPE=TEXT NAME=\""+name+"\" style=\"WIDTH: "+width+"px\" align=\"left\" ");

			if (defaultValueStatus != null && defaultValueStatus.equals("A") || hash.size() > 0) {
				if(defaultValue != null) {

                    code.append(" value=\""+escapeHtml(defaultValue)+"\"");
                }
            }

            code.append(">");

            code.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            code.append("<INPUT TYPE=BUTTON NAME=\""+name+"_VIEW\" value=\"카테고리선택\" ");

            // 경로 선택 처리함수 setCategory() 호출
            code.append(" onclick=\"javascript:setCategory('"+name+"')\" >");

            code.append("<INPUT TYPE=HIDDEN NAME=\""+name+"_LIST\" VALUE=\""+escapeHtml(hiddenValue)+"\">");

			if (desc != null && desc.length() != 0) {
				code.append("<BR>("+desc+")");
			}
			code.append("</TD>");

            resultTable.put("HTML_STRING", code.toString());
            return resultTable;
        }

        return resultTable;
    }

    /**
     * Loads the rule bean named by BEAN_NAME from the addon package and copies the values it
     * supplies into the item table, where setData later reads them. Items without BEAN_NAME are
     * left as they are.
     */
    protected void applyRule(Hashtable propTable) {

    	String beanName = (String)propTable.get("BEAN_NAME");

        // 사용자 bean정보를 설정한다.
        String packageName = "addon";

        if(beanName == null) {
            System.out.println("EntryToHTML.applyRule() : BeanName is NULL.");
            return;
        }

        AbstractRuleBean userBean = null;
        
        // 사용자 오브젝트를 생성한다. 오류시에는 에러를 뿌려준다.
        try {
            // The bean class needs a public constructor taking a Hashtable; it is given
            // defaultRuleParam, so setRuleParam must run before toHTML for the bean to see those
            // values.
            Class[] classArray = {(new Hashtable()).getClass()};
            Object[] paramsArray = { defaultRuleParam };
            userBean = (AbstractRuleBean)(Class.forName(packageName+"."+beanName).getConstructor(classArray).newInstance(paramsArray));

			String inputTypeStr = getType(propTable);

            // A non-integer INPUT_TYPE throws here and is caught below, leaving the item
            // unchanged.
            if(Integer.parseInt((String)propTable.get("INPUT_TYPE")) != userBean.getInputType()) return; //입력 type이 틀리면 수행하지 않음

			if(inputTypeStr.equals("Date")) {
				// A Date bean returns date, hour and minutes joined by ";". Example: "d;9;30" for
				// parameter ME_START puts "d" in VALUE, 9 in ME_START_HOUR and 30 in
				// ME_START_MINUTES.
				String[] values = Spliter.split(userBean.getValueStr(), ";");
				String param = (String)propTable.get("PROPERTY_TYPE")+"_"+ (String)propTable.get("PARAMETER");

				propTable.put("VALUE", values[0]);
                propTable.put(param+"_HOUR", values[1]);
                propTable.put(param+"_MINUTES", values[2]);
			} else {
                propTable.put("VALUE", userBean.getValueStr());
                propTable.put("VALUE_NICKNAME", userBean.getValueNickNameStr());
                String defaultValue = userBean.getDefaultValueStr();
                // The default is replaced, and its status set to A, only when the bean supplies
                // one.
                if(defaultValue != null) {
                    propTable.put("DEFAULT_VALUE", defaultValue);
                    propTable.put("DEFAULT_VALUE_STATUS", "A");
                }
			}
        } catch(Exception e) { e.printStackTrace(); }

    }

    /**
     * Replaces & < > " and ' with HTML entities; null in gives null out. Example: a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        if(s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for(int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Counts the item at locator plus the run of items right after it whose LINE_FEED is D.
     * Example: for LINE_FEED none, D, D, none, locator 0 gives 3, and locator 3, the last item,
     * gives 1.
     */
    protected int getRowCount(Hashtable[] allData, int locator) {
        int counter = 1;
        if((allData.length-1) == locator) return counter;

        for(int i=(locator+1); i<allData.length; i++) {
            String isLineFeed = (String)allData[i].get("LINE_FEED");
            if(isLineFeed != null && isLineFeed.equals("D")) {
                counter++;
            } else {
                break;
            }
        }

        return counter;
    }

    /**
     * Splits each element on byte 27 with a limit of 2 and keeps key and value only when the split
     * yields two non-empty parts. A field with an empty value is therefore absent and reads back
     * as null; a repeated key keeps its last value.
     */
    protected Hashtable getEntryMap(String[] element) {
        Hashtable map = new Hashtable();
        String str = null;

        // map을 만든다.
        for(int i=0; i<element.length; i++) {
            String[] kv = Spliter.split(element[i], new String(new byte[]{27}),2);

            // 스플리터 시 아무것도 리턴이 되지 않으면 여기서 처리한다.
            if (kv.length == 2) {
                if (kv[0].length() != 0 && kv[1].length() != 0)
                       map.put(kv[0], kv[1]);
                }
            }
        return map;
    }



    /**
     * Reads the item's STATUS and INPUT_TYPE and resolves them to a type name through the
     * three-argument form.
     */
    public static String getType(Hashtable data) {
        String labelType = (String)data.get("STATUS");
        String type = (String)data.get("INPUT_TYPE");

        return getType(data, labelType, type);
    }


    public static String getType(Hashtable data, String labelType, String type) {
        if(labelType!=null && labelType.equals("I")) {
            data.put("INPUT_TYPE", "100");
            type = "100";
        }else if(labelType!=null && labelType.equals("L")) {
            data.put("INPUT_TYPE", "7");
            type = "7";
        }

        // Numeric codes map to type names; an unknown code is returned unchanged and null stays
        // null.
        if(type != null) {
            if(type.equals("0")) {
                type = "TextField";
            } else if(type.equals("1")) {
                type = "TextArea";
            } else if(type.equals("2")) {
                type = "ComboBox";
            } else if(type.equals("3")) {
                type = "CheckBox";
            } else if(type.equals("4")) {
                type = "List";
            } else if(type.equals("5")) {
                type = "Radio";
            } else if(type.equals("6")) {
                type = "FileFind";
            } else if(type.equals("7")) {
                type = "Label";
            } else if(type.equals("8")) {
                type = "Date";
            } else if(type.equals("9")) {
                type = "Html";
            } else if(type.equals("10")) {
                type = "Html_File";
            } else if(type.equals("100")) {
                type = "Hidden";
            } else if(type.equals("11")) {
                type = "ContentList";
            }
        }
        return type;
    }
    public ArrayList getHtmlList() {
        // Names of every Html and Html_File field rendered by this instance, in rendering order.
        return htmlList;
    }
    public Enumeration getEnum() {
        // Returns null when no Html or Html_File field has been rendered yet.
        if(htmlData == null) return null;

        return htmlData.keys();
    }
    public String getHtml(String key) {
        // Returns the value recorded for an Html field name during rendering, or null if none was
        // stored.
        return (String)htmlData.get(key);
    }

    /**
     * 연결된 beanName들의 default 파라미터에 해당한다.<br>
     * 각각의 bean들을 생성할 때 여기에 있는 값들을 Hashtable에 담아 constructor에 전달한다.<p>
     * @param defaultRuleParam
     */
    public void setRuleParam(Hashtable defaultRuleParam) {
    	// Merges into the existing parameters, so earlier keys remain unless overwritten;
    	// Hashtable.putAll rejects null keys and values.
    	this.defaultRuleParam.putAll(defaultRuleParam);
    }

    /**
     * Looks up the target server for the entry's CATEGORY_ID and ENTRY_TEMPLATE_ID and stores its
     * address as the editor base URL, returning it.
     */
    public String setEditorBaseURL(Hashtable entryHash) {

        String categoryID = (String)entryHash.get("CATEGORY_ID");
        String entryID = (String)entryHash.get("ENTRY_TEMPLATE_ID");

        ArrayList list = new ArrayList();
        // The query takes the category ID twice, then the entry template ID.
        list.add(categoryID);
        list.add(categoryID);
        list.add(entryID);

        Hashtable data = new Hashtable();
        data.put("PARAM", list);

        RowSet rs = (RowSet)Request.request(QUERY, "SELECT_{FOLDER_MAP,SERVER,CATEGORY}_IN_TARGET_PATH", data);
        if((rs != null) && (rs.size() > 0)) {
             htmlBaseURL = (rs.getRow(0).getString("PREVIEW_IP") != null && !rs.getRow(0).getString("PREVIEW_IP").equals(""))?"http://"+rs.getRow(0).getString("PREVIEW_IP")+":"+rs.getRow(0).getString("PORT") : "http://"+rs.getRow(0).getString("IP")+":"+rs.getRow(0).getString("PORT");
        }

        return htmlBaseURL;
    }

    /**
     * Same lookup as the Hashtable form, with the two IDs passed directly.
     */
    public String setEditorBaseURL(String categoryID, String entryID) {

        ArrayList list = new ArrayList();
        list.add(categoryID);
        list.add(categoryID);
        list.add(entryID);

        Hashtable data = new Hashtable();
        data.put("PARAM", list);

        RowSet rs = (RowSet)Request.request(QUERY, "SELECT_{FOLDER_MAP,SERVER,CATEGORY}_IN_TARGET_PATH", data);
        if((rs != null) && (rs.size() > 0)) {
             htmlBaseURL = (rs.getRow(0).getString("PREVIEW_IP") != null && !rs.getRow(0).getString("PREVIEW_IP").equals(""))?"http://"+rs.getRow(0).getString("PREVIEW_IP")+":"+rs.getRow(0).getString("PORT") : "http://"+rs.getRow(0).getString("IP")+":"+rs.getRow(0).getString("PORT");
        }

        return htmlBaseURL;
    }
    
    /**
     * For a name containing _HTML_, appends 200 hidden inputs named from the first three
     * characters, a counter 1 to 200, "_" and the text between index 3 and _HTML_. Example:
     * "ME_BODY_HTML_" gives "ME_1_BODY" through "ME_200_BODY". _HTML_ must start at index 3 or
     * later, or substring throws.
     */
    public void addExtensionParam(String name, StringBuffer code){
    	int ki = name.indexOf("_HTML_");
    	if(ki != -1){
    		for(int i=1; i<201;i++){
    			code.append("<INPUT TYPE=HIDDEN NAME="+name.substring(0,3)+i+"_"+name.substring(3,ki)+">");
    		}
    	}else{
    		return;
    	}
    }
}
