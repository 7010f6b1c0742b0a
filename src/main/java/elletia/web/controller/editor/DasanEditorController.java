/*
 * Turns the MIME-packed output of an embedded HTML editor into stored content, and builds the page
 * script that places that editor on a page. On save, the packed data is decoded into an HTML
 * string plus image files in a dated temp folder. The HTML is then cleaned: the base tag and
 * absolute stylesheet links are dropped, Tidy indents it, the body is cut out and the charset text
 * is rewritten. It is written to disk through Request, and image entries are appended to the
 * caller's BP_DATA string. Folder paths, target URLs and listing pages for the image and video
 * picker dialogs all come from Request.SYSTEM and Request.QUERY lookups. setEditor must run before
 * toHtml or toString, since both read the editor field.
 */
package elletia.web.controller.editor;

import com.tagfree.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.template.EntryToHTML;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.web.controller.content.ContentConstants;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.resource.Content;

import org.w3c.tidy.Configuration;
import org.w3c.tidy.Tidy;

public class DasanEditorController extends EditorController {

    /**
     * Set only by setEditor; toString and toHtml dereference it, so calling either first throws a
     * NullPointerException.
     */
    public Editor editor = null;

    /**
     * Holds the value passed to the int constructor; it stays -1 when the no-argument constructor
     * or getInstance() is used.
     */
    public int range = -1;

    public DasanEditorController() {

    }

    public DasanEditorController(int range) {
        this.range = range;
    }
    
    /**
     * Each call builds a new controller; no instance is shared between callers.
     */
    public static DasanEditorController getInstance() {
        return new DasanEditorController();
    }

    public static DasanEditorController getInstance(int range) {
        return new DasanEditorController(range);
    }

    /**
     * Reads the EDITOR_ENCODING system setting. The result may be null, which saveAttachFile
     * checks before comparing it.
     */
    public String getEditorEncodingType()
    {
        Hashtable params = new Hashtable();
        return (String)
                Request.request(Request.SYSTEM, "EDITOR_ENCODING", params);
    }

    /**
     * Decodes strMimeValue into path/key.html plus image files and returns two strings. values[0]
     * is the key/path entry for the HTML file; values[1] is BP_DATA with one entry appended per
     * decoded image. For example, with index "3", key "K", a non-null CONTENT_ID and images a.jpg
     * and b.jpg, it appends "BP_3_K_IMG_FILE__NEW_"+delim+path+"/a.jpg"+delimEntry, then the same
     * with BP_4 and b.jpg.
     */
    @Override
    public String[] saveAttachFile(Hashtable dataMP, String key, String strMimeValue, 
    String BP_DATA, String index) {

    	//Content Id 가져오기
    	String contentID = (String)dataMP.get("CONTENT_ID");
    	String value = null;
        String[] values = new String[2];
        new ContentController();

        // data extract!
        this.getSaveURL(dataMP);
        MimeUtil util = new MimeUtil();
        util.setMimeValue(strMimeValue);

        // Files land in the temp root plus the date folder that getSavePath() creates, and
        // values[0] points to the same path.
        String path = this.getSavePath();
        util.setSavePath(path);
        // Decoded files are renamed by a timestamp down to milliseconds, so each save gets its own
        // file names.
        util.setSaveFilePattern("yyyy_MM_dd_HHmmss_SSS");
        util.setRename( true );
        util.setHtmlRange(1);
        util.processDecoding();
        
        // HTML Body Context를 읽어온다...
        value = util.getDecodedHtml(false);

        // Trim...
        value = value.trim();
        value = removeBaseURL(value);
        //tidy
        try {
        	// Tidy runs only on non-empty HTML. If it throws, the untidied value is kept and
        	// saving goes on.
        	if (!"".equals(value)) {
        		value = this.setIndent(value);
        	}
		} catch (Exception eee) {
			eee.printStackTrace();
		}

        // html 범위를 설정한다...
        String htmlRange = StringManager.nvlnull( (String)Request.request(
                Request.SYSTEM, "HTML_CONTENT_RANGE", null) );
        
        // The body is cut out when HTML_CONTENT_RANGE is INBODY or empty. Any other value keeps
        // the whole document.
        if( "INBODY".equals( htmlRange ) || "".equals( htmlRange ) )
         value = this.extractHtmlRange( value );

        // decoding된 html を 이용합니다.
        value = value.trim();
        
        String editorEncodingType = this.getEditorEncodingType(); 

        // The setting is upper-cased before comparing, so "utf-8" also triggers the charset
        // rewrite.
        if( editorEncodingType != null 
        		&& "UTF-8".equals( editorEncodingType.toUpperCase() ) )
        	value = this.changeEncodingType( value );
        
        //파일 Local 저장
        values[0] = key + ContentConstants.delimKeyValue + path + "/" + key + ".html" + ContentConstants.delimEntry;
        
        // The cleaned HTML is written as a string through a Request WRITE, the same way
        // saveTempContentFile does.
        Hashtable params = new Hashtable();
        params.put("_TYPE",  new Integer(Request._STRING));
        params.put("_PATH", path);
        params.put("_NAME", key+".html");
        params.put("_SOURCE", value);
        Request.request(Request.WRITE, "CONTENT", params);
        
        Enumeration imageList = util.getDecodedFileList();
        
        // index is the first BP number; null starts at 0. A non-numeric value throws
        // NumberFormatException before any image entry is added.
        int indexInt = ((index == null)? 0 : Integer.parseInt(index) );
        String imgkey = key+"_IMG_FILE_"; 
        // imgkey already ends in '_', so content with an ID gets "_IMG_FILE__NEW_", with two
        // underscores.
        if(contentID != null) imgkey += "_NEW_";
        
        while (imageList.hasMoreElements()) {
            String imageName = (String) imageList.nextElement();
            BP_DATA += "BP_"+(indexInt) + "_" + imgkey + ContentConstants.delimKeyValue 
            		+ path + "/" 
            		+ imageName + ContentConstants.delimEntry ;
            indexInt++;
        }

         // 첨부 이미지 파일 정보
        values[1] = BP_DATA;

        return values;
    }

    /**
     * Only the literal text "charset=euc-kr" is replaced. It is called after the content has been
     * re-encoded, so the declared charset matches UTF-8 output.
     */
    public String changeEncodingType( String htmlValue )
    {
        htmlValue = StringManager.replace(htmlValue, "charset=euc-kr", "charset=utf-8");
        
        return htmlValue;
    }

    /**
     * Returns the text between the opening body tag and </BODY>. Both searches ignore case. For
     * "<html><BODY class=x>hi</body></html>", startIdx is one past the '>' after class=x, and the
     * result is "hi". Input without a body tag comes back unchanged. Null or empty input is
     * returned as it is.
     */
    public static String extractHtmlRange( String value ){
    	
    	if( value == null || value.equals("") ) return value;
    	
    	int idx = -1;
    	if( (idx = value.toUpperCase().indexOf( "<BODY")) > -1 )
    	{
    		// This expects a closing </BODY> after the opening tag, since endIdx is used directly
    		// as the substring end.
    		int endIdx = value.toUpperCase().indexOf("</BODY>");
    		int startIdx = value.toUpperCase().indexOf(">", idx + "<BODY".length() ) + 1;
    		value = value.substring( startIdx, endIdx );
    	}
    		
    	return value;
    }

    /**
     * Removes only the first <base> element, found without regard to case. Then, for non-empty
     * content only, it drops absolute stylesheet links through removeCssUrl.
     */
    public String removeBaseURL(String htmlContent) {
        StringBuffer temp = new StringBuffer();
        int idx = -1;

        if(htmlContent != null && !"".equals(htmlContent)) //전달된 내용이 있다면...
        {
            String upperContent = htmlContent.toUpperCase();
            if( (idx = upperContent.indexOf("<BASE")) != -1)
            {
                temp.append(htmlContent.substring(0, idx));
                int endIdx = upperContent.indexOf("</BASE>", idx+1);

                // "</BASE>" is seven characters long, so endIdx+6 is its '>' and the substring
                // resumes just after it. Without a closing tag, the cut ends at the first '>'
                // after <base.
                if( endIdx != -1 ) endIdx = endIdx+6;
                else endIdx = upperContent.indexOf(">", idx+1);

                temp.append(htmlContent.substring(endIdx+1, htmlContent.length()));
                htmlContent = temp.toString();
            }
            htmlContent = this.removeCssUrl(htmlContent);
        }
        return htmlContent;
    }

    /**
     * Lower-cases tag names by replacing every "<Name" and "</Name" text with its lower-case form.
     * For "<P class=a>x</P>", the name "P" yields replacements "<P"→"<p" and "</P"→"</p". On any
     * exception it prints a notice and returns the content unchanged.
     */
    public String toLowerTag(String htmlContent) {
        String originalContent = htmlContent;
        //"</" or  "<"  

        try {
        	ArrayList tagList = new ArrayList();
        	int startTagIdx = htmlContent.indexOf("<");
        	int endTagIdx = 0;
        	while( startTagIdx > -1 ) {
        		int tagIdx = startTagIdx + 1;
        		String tagName = "";
        		
        		// A tag name ends at whichever comes first, the next space or the next '>'. This
        		// is why "<P class=a>" gives "P" and "</P>" gives "/P".
        		endTagIdx = htmlContent.indexOf(" ", tagIdx + 1);
        		if( htmlContent.indexOf(">", tagIdx + 1) < endTagIdx 
        				|| endTagIdx == -1 ) {
        		    endTagIdx = htmlContent.indexOf(">", tagIdx + 1);
        		}
        		tagName = htmlContent.substring(tagIdx, endTagIdx);
        		
        		if( tagName.startsWith("/") ) {
        			// The leading '/' of a closing tag is stripped, so opening and closing tags
        			// map to one name.
        			tagName = tagName.substring(1, tagName.length());
        		}
        		
        		if( tagName != null && !tagList.contains(tagName) ) {
        			tagList.add("<" + tagName);
        			tagList.add("</" + tagName);
        		}
        		
        		startTagIdx = htmlContent.indexOf("<", endTagIdx);
        	}
        	
        	if( tagList != null && tagList.size() > 0 ) {
        		for( int i = 0; i < tagList.size(); i++ ) {
        			htmlContent = 
        				StringManager.replace(htmlContent, (String)tagList.get(i), 
        						((String)tagList.get(i)).toLowerCase());
        		}
        	}
            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("#######################################################################");
            System.out.println("error :  Html Content changes to LowerCase TIDY check spacial character!");
            System.out.println("don't change ");
            System.out.println("#######################################################################");
            return originalContent;
        }
        return htmlContent;
    }    

    public String removeCssUrl(String htmlContent) {
        StringBuffer temp = new StringBuffer();
        int idx = -1, endIdx = 0;
        String cssStr = "", baseCss = "";
        int cnt = 0;

        while( htmlContent.toLowerCase().indexOf("<link") != -1) {
            idx = htmlContent.toLowerCase().indexOf("<link");
            temp.append(htmlContent.substring(0, idx));
            endIdx = htmlContent.indexOf(">", idx+1);

            cssStr = htmlContent.substring(idx, endIdx+1);
            if(cssStr.indexOf("http://") != -1){
                baseCss = cssStr;
            } else {
                temp.append(cssStr);
            }
            htmlContent = htmlContent.substring(endIdx+1, htmlContent.length());
            cnt++;
        }
        temp.append(htmlContent);
        return temp.toString();
    }

    /**
     * For each BP entry whose key ends in "_HTML_", it decodes the MIME value, with the target URL
     * set for the decoded content. It replaces that entry in the content's BP table with the
     * decoded HTML and collects the names of the decoded images. Putting a new value under an
     * existing key adds no keys, so the enumeration still walks the same key set.
     */
    public ArrayList saveAttachFile(Content content) throws Exception
    {
        ArrayList attachList = new ArrayList();
        new ContentController();

        Hashtable dataBP = content.getBPInfo();

        for(Enumeration e = dataBP.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            if(key != null && key.endsWith("_HTML_"))
            {
                String strMimeValue = (String)dataBP.get(key);

                String url = this.getSaveURL(content);

                MimeUtil util = new MimeUtil();
                util.setMimeValue(strMimeValue);
                // The content's own path is used here instead of the dated temp folder, and it is
                // created if missing.
                util.setSavePath(this.getSavePath(content.getPath()));
                util.setSaveUrl(url);
                util.setHtmlRange(1);
                util.processDecoding();

                // HTML Body Context를 읽어온다...
                String value = util.getDecodedHtml(true);
                // Trim...
                value = value.trim();

                dataBP.put(key, value);

                Enumeration imageList = util.getDecodedFileList();
                while (imageList.hasMoreElements()) {
                    String imageName = (String) imageList.nextElement();
                    attachList.add(imageName);
                }
            }
        }
        return attachList;
    }

    public void getAttachFile(Hashtable fileList, String bodyValue) throws Exception
    {
        new ContentController();
        // 웹 에디트 주소 정보 추출

    	int i = -1, endIndex, count = 0;

    	String value = bodyValue;
    	// Each match of "///" runs up to the next double quote. value is then cut at that quote,
    	// so the next search starts after the current match.
    	while( (i = value.indexOf("///")) != -1 ) {

    		endIndex = value.indexOf("\"", i);
    		String imgPath = value.substring(i+3, endIndex);
    		imgPath = URLEncoder.encode(imgPath, "UTF-8");

    		value = value.substring(endIndex);

    		count++;
    	}
    }


    /**
     * Asks the system for the repository path of this category, content and version. VERSION
     * defaults to "1.0" when missing. It creates the folder and its parent before returning the
     * path.
     */
    public String getSavePath(Hashtable dataMP) {

        String savePath = "./";
        Hashtable data = new Hashtable();
        data.put("TARGET", "CONTENT");
        data.put("CATEGORY_ID", dataMP.get("CATEGORY_ID"));
        data.put("CONTENT_ID", dataMP.get("CONTENT_ID"));
        data.put("CONTENT_VERSION", (dataMP.get("VERSION") == null )? "1.0" : dataMP.get("VERSION"));

        savePath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);

        File saveFile = new File(savePath);
        File parentFile = new File(saveFile.getParent());

        if(!parentFile.exists()) {
            parentFile.mkdirs();
        }
        saveFile.mkdirs();


        return savePath;
    }

    /**
     * The DATE value is added right after TEMPFILE_ROOT with no separator, so any separator must
     * come from those settings.
     */
    public String getSavePath()
    {
        String savePath = "./";
        Hashtable data = new Hashtable();
        savePath = (String)Request.request(Request.SYSTEM, "TEMPFILE_ROOT", data);

        savePath += (String)Request.request(Request.SYSTEM, "DATE", data);

        File saveFile = new File(savePath);
        File parentFile = new File(saveFile.getParent());

        if(!parentFile.exists()) {
            parentFile.mkdirs();
        }
        saveFile.mkdirs();
        return savePath;
    }

    /**
     * Only makes sure the given folder and its parent exist; the path is returned unchanged.
     */
    public String getSavePath(String savePath)
    {
        File saveFile = new File(savePath);
        File parentFile = new File(saveFile.getParent());

        if(!parentFile.exists()) {
            parentFile.mkdirs();
        }
        saveFile.mkdirs();
        return savePath;
    }

    /**
     * The query takes the category ID twice, then the entry template ID. Only the first row is
     * used: folder type "P" gives FULL_PATH, any other type gives TARGET_PATH, each with a
     * trailing '/'. With no rows the result is "./".
     */
    public String getSaveURL(Hashtable dataMP)
    {
        String categoryID = (String) dataMP.get("CATEGORY_ID");
        String entryID = (String) dataMP.get("ENTRY_TEMPLATE_ID");

        Hashtable data = new Hashtable();
        ArrayList param = new ArrayList();
        param.add(categoryID);
        param.add(categoryID);
        param.add(entryID);
        data.put("PARAM", param);

        RowSet rs = (RowSet) Request.request(Request.QUERY, "SELECT_{FOLDER_MAP,SERVER,CATEGORY}_IN_TARGET_PATH", data);
        String saveURL = "./";

        if(rs != null && rs.size() > 0) {
            String folderType = rs.getRow(0).getString("FOLDER_TYPE");
            if(folderType.equals("P")) {
                saveURL = rs.getRow(0).getString("FULL_PATH") + "/";
            }
            else {
                saveURL = rs.getRow(0).getString("TARGET_PATH") + "/";
            }
        }
        return saveURL;
    }

    /**
     * Same lookup as the Hashtable variant, except that with no rows it returns "" instead of
     * "./".
     */
    public String getSaveURL(String categoryID, String entryID)
    {
        Hashtable data = new Hashtable();
        ArrayList param = new ArrayList();
        param.add(categoryID);
        param.add(categoryID);
        param.add(entryID);
        data.put("PARAM", param);

        RowSet rs = (RowSet) Request.request(Request.QUERY, "SELECT_{FOLDER_MAP,SERVER,CATEGORY}_IN_TARGET_PATH", data);
        String saveURL = null;

        if(rs != null && rs.size() > 0) {
            String folderType = rs.getRow(0).getString("FOLDER_TYPE");
            if(folderType.equals("P")) {
                saveURL = rs.getRow(0).getString("FULL_PATH") + "/";
            }
            else {
                saveURL = rs.getRow(0).getString("TARGET_PATH") + "/";
            }
        }
        else  saveURL = "";

        return saveURL;
    }

    /**
     * Same lookup, with the IDs taken from the Content object; the fallback is "./".
     */
    public String getSaveURL(Content content)
    {
        String categoryID = content.getCategoryID();
        String entryID = content.getEntryTemplateID();

        Hashtable data = new Hashtable();
        ArrayList param = new ArrayList();
        param.add(categoryID);
        param.add(categoryID);
        param.add(entryID);
        data.put("PARAM", param);

        RowSet rs = (RowSet) Request.request(Request.QUERY, "SELECT_{FOLDER_MAP,SERVER,CATEGORY}_IN_TARGET_PATH", data);
        String saveURL = "./";

        if(rs != null && rs.size() > 0)  {
            String folderType = rs.getRow(0).getString("FOLDER_TYPE");
            if(folderType.equals("P")) {
                saveURL = rs.getRow(0).getString("FULL_PATH") + "/";
            }
            else {
                saveURL = rs.getRow(0).getString("TARGET_PATH") + "/";
            }
        }
        return saveURL;
    }

    /**
     * Runs Tidy over the HTML with XHTML-style output, three-space smart indent, no doctype, no
     * Tidy mark and no line wrapping (wrap length 0). Bytes go in and out as UTF-8, so the
     * string's characters survive the round trip.
     */
    public String setIndent(String htmlContentBody) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Tidy tidy = new Tidy();
    	tidy.setCharEncoding(Configuration.UTF8);
        tidy.setXmlOut(true);
        tidy.setSpaces(3);
        tidy.setDocType("omit");
        tidy.setTidyMark(false);
        tidy.setSmartIndent(true);
        tidy.setIndentAttributes(false);
        tidy.setWraplen(0);
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);
        tidy.parse(new ByteArrayInputStream(htmlContentBody.getBytes("utf-8")), out);
        htmlContentBody = out.toString("utf-8");
        return htmlContentBody;
    }

    /**
     * The editor name gets HTML_EDITOR_POSTFIX appended. Every script id and holder div in toHtml
     * uses that suffixed name.
     */
    @Override
    public void setEditor( String name, int width, int height,
                           String baseURL, String hostURL, String initName,
                           String contextName, String value )
    {
        this.editor = new Editor( name+EntryToHTML.HTML_EDITOR_POSTFIX, width, height, baseURL,
                                  hostURL, initName, contextName, value);
    }

    @Override
    public String toString()
    {
        return editor.toString();
    }

    /**
     * Starts from whatever m_code already holds and stores the result back in it. A second call
     * therefore repeats the scripts and holder div.
     */
    @Override
    public String toHtml()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(m_code);

        // The FOR attribute binds insertImage to the editor object with this name. It alerts when
        // InsertImage returns false.
        sb.append("<script language='JScript' FOR='"+ editor.getName() + "'> \n" );
        sb.append("    function insertImage(img){ \n");
        sb.append("        if( !" + editor.getName() + ".InsertImage(img, '') ) \n");
        sb.append("            alert('이미지가 없습니다.'); \n");
        sb.append("    } \n");
        sb.append("</script> \n");

        // Custom menu handler: menu 1 opens the image picker dialog and inserts the returned
        // source, 2 does the same with the video picker, and 10 opens the help page. An empty or
        // cancelled dialog result inserts nothing.
        sb.append("<script language='JScript' FOR='"+ editor.getName() + "' EVENT='OnCustomMenu(menuID)'> \n" );

        sb.append("    if(menuID == 1) \n");
        sb.append("    {");
        sb.append("        var url = '/cms/editor/dasan/SelectImageContentHome.jsp'; \n");
        sb.append("        var str = window.showModalDialog(url, 'helpwin', 'dialogWidth:750px; dialogHeight:600px; center:yes; help:no; status:no; scroll:no; resizable:no;');");
        sb.append("        if ( str == null || str == '' ) return; \n");
        sb.append("    if( !" + editor.getName() + ".InsertImage(str, '') ) \n");
        sb.append("        alert('이미지가 없습니다.'); \n");
        sb.append("    }");

        sb.append("    if(menuID == 2) \n");
        sb.append("    {");
        sb.append("        var url = '/cms/OCW/dasan/SelectAviContentHome.jsp'; \n");
        sb.append("        var str = window.showModalDialog(url, 'helpwin', 'dialogWidth:750px; dialogHeight:600px; center:yes; help:no; status:no; scroll:no; resizable:no;'); \n");
        sb.append("        if ( str == null || str == '' ) return; \n");
        sb.append("    if( !" + editor.getName() + ".InsertImage(str, '') ) \n");
        sb.append("        alert('동영상이 없습니다.'); \n");
        sb.append("    } \n");

        sb.append("    if(menuID == 10) \n");
        sb.append("    { \n");
        sb.append("   window.open(\"http://tagfree.com/ad_help/help_main.htm\",\"예제\", "); 
        sb.append(" 'width=800,height=600,resizable=no,scrollbars=no,directories=no,location=no,menubar=no,status=no,titlebar=no,toolbar=no'); "); 
        sb.append("    } \n");
        sb.append("</script> \n");

        sb.append("<script language='javascript' src='/cms/ActiveX/js/HTMLEditor.js'></script>\n");
        // The holder div id is the editor name plus "_holder". appendEditor gets this element
        // through document.all.
        sb.append( "\r\n<DIV id="+editor.getName()+"_holder></div>\r\n" );
        // A missing, empty or "null" context falls back to 'base'. The quoted form is kept in a
        // local, because it is inserted into the script as a literal.
        String contextName;
        if( editor.getContextName() == null || "".equals( editor.getContextName() ) 
        		|| "null".equals( editor.getContextName() ) ) contextName = "'base'";
        else
        	contextName = "'"+editor.getContextName()+"'";
        
        sb.append( "\r\n<script language=javascript>");
        // appendEditor takes height before width. Name, host URL and base URL go into
        // single-quoted script literals as they are.
        sb.append( "appendEditor('"+editor.getName()+"',"+editor.getHeight()+","+editor.getWidth()+"," + "'"+editor.getHostURL()+"'," + "'"+editor.getBaseURL()+"'," + "document.all."+editor.getName()+"_holder" + "," + contextName + ")" ); 
        sb.append( "</script>" );

        this.m_code = sb.toString();
        return m_code;
    }

    /**
     * Returns the CNT column of the first row, or 0 when the query returns no rows.
     */
    public int selectImageContentCount(String categoryID) {
        ArrayList param = new ArrayList();
        Hashtable data = new Hashtable();
        int totalCount = 0;

        param.add(categoryID);
        data.put("PARAM", param);

        RowSet rowset = (RowSet)Request.request( Request.QUERY, "NUMBER_OF_CONTENT_IMAGE_FILE", data );

        if ( rowset.size() > 0 ) {
            totalCount = rowset.getRow(0).getInt("CNT");
        }

        return totalCount;
    }

    /**
     * Clamps the requested page into range, then queries one page by row bounds. For example, with
     * 25 rows, 10 per page and page 5: a=2 and b=5, so the page becomes 3, with start 20 and end
     * 30. With 20 rows, a page of 4 becomes 2; with 5 rows, any page becomes 1. A PERPAGE of 0
     * throws ArithmeticException.
     */
    public RowSet selectImageContentList(Hashtable data) {
        String categoryID = (String) data.get("CATEGORY_ID");
        int cpage = Integer.parseInt((String)data.get("CURPAGE"));
        int ppage = Integer.parseInt((String)data.get("PERPAGE"));

        int totalCount = Integer.parseInt((String)data.get("TOTAL_COUNT"));

        int a = totalCount / ppage;
        int b = totalCount % ppage;
        if(totalCount < ppage && cpage != 1) {
            cpage = 1;
        }
        else if(a >= 1 && b == 0 && a < cpage) {
            cpage = a;
        }
        else if(a >= 1 && b != 0 && a+1 < cpage) {
            cpage = a+1;
        }

        // The start bound is (page-1)*perPage and the end bound is page*perPage. They are passed
        // as category, end, start, end, in the order the query binds them.
        String cpageCount = String.valueOf((cpage-1)*ppage);
        String npageCount = String.valueOf(cpage*ppage);

        // The caller's table is emptied and reused to carry the query parameters, so its paging
        // keys are gone after this call.
        data.clear();
        ArrayList paramList = new ArrayList();
        paramList.add(categoryID);
        paramList.add(npageCount);
        paramList.add(cpageCount);
        paramList.add(npageCount);
        data.put("PARAM", paramList);

        return (RowSet)Request.request(Request.QUERY, "CONTENT_IMAGE_FILE_LIST", data);
    }

    /**
     * Same as the image count, but filtered by the keyword as well; it returns 0 when there are no
     * rows.
     */
    public int selectAviContentCount(String categoryID, String keyword) {
        ArrayList param = new ArrayList();
        Hashtable data = new Hashtable();
        int totalCount = 0;

        param.add(categoryID);
        param.add(keyword);
        data.put("PARAM", param);

        RowSet rowset = (RowSet)Request.request( Request.QUERY, "NUMBER_OF_CONTENT_AVI_FILE", data );

        if ( rowset.size() > 0 ) {
            totalCount = rowset.getRow(0).getInt("CNT");
        }

        return totalCount;
    }

    /**
     * Same page clamping and bounds as selectImageContentList, with the keyword bound second,
     * before the row bounds.
     */
    public RowSet selectAviContentList(Hashtable data) {
        String categoryID = (String) data.get("CATEGORY_ID");
        String keyword = (String) data.get("KEYWORD");
        int cpage = Integer.parseInt((String)data.get("CURPAGE"));
        int ppage = Integer.parseInt((String)data.get("PERPAGE"));

        int totalCount = Integer.parseInt((String)data.get("TOTAL_COUNT"));

        int a = totalCount / ppage;
        int b = totalCount % ppage;
        if(totalCount < ppage && cpage != 1) {
            cpage = 1;
        }
        else if(a >= 1 && b == 0 && a < cpage) {
            cpage = a;
        }
        else if(a >= 1 && b != 0 && a+1 < cpage) {
            cpage = a+1;
        }

        String cpageCount = String.valueOf((cpage-1)*ppage);
        String npageCount = String.valueOf(cpage*ppage);

        data.clear();
        ArrayList paramList = new ArrayList();
        paramList.add(categoryID);
        paramList.add(keyword);
        paramList.add(npageCount);
        paramList.add(cpageCount);
        paramList.add(npageCount);
        data.put("PARAM", paramList);

        return (RowSet)Request.request(Request.QUERY, "CONTENT_AVI_FILE_LIST", data);
    }
    
    /**
     * ".html" is appended to fileName, matching how saveAttachFile names its file.
     */
    public void saveTempContentFile( String path, String fileName, String content) {
        Hashtable params = new Hashtable();
        params.put("_TYPE",  new Integer(Request._STRING));
        params.put("_PATH", path);
        params.put("_NAME", fileName+".html");
        params.put("_SOURCE", content);
        Request.request(Request.WRITE, "CONTENT", params);
    }

    /**
     * Reduces HTML to plain text. It removes script blocks, then everything through the opening
     * body tag, then every remaining tag, and finally decodes and strips whitespace entities. For
     * "<p>A&amp;B</p>" with no body tag, the cut ends at the first '>', leaving "A&amp;B</p>". The
     * tags then go, and the result is "A&B".
     */
    public String getTextValue(String content)
    {
    	String lowerContent = content.toLowerCase();
        int endTagIdx = 0, startTagIdx = 0;
        String text = content;

        //1. 스크립트 제거

        while(startTagIdx > -1 || endTagIdx > -1)
        {
            StringBuffer sb = new StringBuffer();

            // Script tags are found in the lower-case copy, which is rebuilt after each cut so its
            // indexes stay aligned with text.
            startTagIdx = lowerContent.indexOf("<script");
            endTagIdx = lowerContent.indexOf("</script>", startTagIdx);

            if(startTagIdx == -1) break;

            sb.append(text.substring(0,startTagIdx));
            sb.append(text.substring(endTagIdx+9, text.length()));

            text = sb.toString();
            // Double spaces left by each cut are replaced with one space.
            text = StringManager.replace(text, "  ", " ");

            lowerContent = text.toLowerCase();
        }

        //2. Body Start Tag 제거
        int bodyTagIdx = lowerContent.indexOf("<body");
        // With no body tag the search starts at 0, so everything up to the first '>' is dropped
        // along with the first tag.
        if(bodyTagIdx == -1)
        	bodyTagIdx = 0;
        endTagIdx = lowerContent.indexOf(">", bodyTagIdx);
        // This value only primes the loop condition; the loop computes both indexes again before
        // using them.
        startTagIdx = lowerContent.indexOf("<", bodyTagIdx+4);

        text = text.substring(endTagIdx+1,text.length());

        while(startTagIdx > -1 || endTagIdx > -1)
        {
            StringBuffer sb = new StringBuffer();

            startTagIdx = text.indexOf("<");
            endTagIdx = text.indexOf(">", startTagIdx);

            if(startTagIdx == -1) break;

            sb.append(text.substring(0,startTagIdx));
            // Cutting from '<' through the matching '>' removes one tag per pass; the loop stops
            // when no '<' is left.
            sb.append(text.substring(endTagIdx+1, text.length()));

            text = sb.toString();
            text = StringManager.replace(text, "  ", " ");
        }

        // &amp; is turned back into '&'. &nbsp;, line breaks and tabs are removed, not turned into
        // spaces.
        text = StringManager.replace(text, "&amp;", "&");
        text = StringManager.replace(text, "&nbsp;", "");
        text = StringManager.replace(text, "\r\n", "");
        text = StringManager.replace(text, "\n\r", "");
        text = StringManager.replace(text, "\n", "");
        text = StringManager.replace(text, "\r", "");
        text = StringManager.replace(text, "\t", "");

        return text;
    }
}
