/*
 * Builds the XML/SML text that the MaxPage client receives: entry template definitions, lists of
 * templates, workflows, versions, news sets, content files and contents, and site/category trees.
 * The public create methods each take a RowSet or ids and return a new StringBuffer. Row-level
 * markup is delegated to node classes, or to the inner Entry, EntryTemplate and ContentList
 * classes. One lazily created instance is shared through getInstance. Its root name is read from
 * system settings once, in the constructor, and heads every site tree built afterwards.
 */
package elletia.beans.net.maxpage.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.net.maxpage.node.CContentFileListSMLNode;
import elletia.beans.net.maxpage.node.CContentVersionSMLNode;
import elletia.beans.net.maxpage.node.CNewssetFileSMLNode;
import elletia.beans.net.maxpage.node.CNewssetSMLNode;
import elletia.beans.net.maxpage.node.CTemplateSMLNode;
import elletia.beans.net.maxpage.node.CWorflowSMLNode;
import elletia.beans.repository.Request;
import elletia.beans.sml.category.Category2SML;
import elletia.beans.sml.category.CategoryNode;
import elletia.beans.template.EntryToHTML;
import elletia.beans.util.Spliter;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;

/**
 * SML 형식의 문자열을 생성하는 클래스
 * <p><code>m_strRootName</code><br>
 * 트리 메뉴 제목, 없으면 제품명과 버전
 * </p>
 */

public class CDataFormatFactory {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CDataFormatFactory FACTORY = null;//지연생성
	
//public methods-----------------------------------------------------------------------------------------

	public static synchronized CDataFormatFactory getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (FACTORY == null)
			FACTORY = new CDataFormatFactory();
		return FACTORY;
	}	

	public CDataFormatFactory() {
		String menuTitle = null;
		String productName = null;
		String version = null;
		
		// A configured TREE_MENU_TITLE wins; otherwise the title is product name, a space, then
		// version.
		if ((menuTitle = (String)Request.request(Request.SYSTEM, "TREE_MENU_TITLE", null)) != null) ;
		else {
			productName = (String)Request.request(Request.SYSTEM, "PRODUCT_NAME", null);
			version = (String)Request.request(Request.SYSTEM, "PRODUCT_VERSION", null);
			menuTitle = productName + " " + version;
		}
		// Fixed for the life of the instance, so later changes to these system settings are not
		// seen by the shared factory.
		m_strRootName = menuTitle;
	}
//member fields------------------------------------------------------------------------------------------
	final String DELIM_STR = new String(new byte[] { 29 });
	/**
	 * Static, so every factory and every EntryTemplate share this controller for metadata lookups.
	 */
	private static final ContentController m_ContentCtrl = new ContentController();
	public final String m_strRootName;
//inner class--------------------------------------------------------------------------------------------	

	class Entry {
	//public methods-------------------------------------------------------------------------------------
		public Entry(Row row, Hashtable metaData) {
			// Everything an entry needs is read from the ENTRY_PROPERTIES row once; INPUT_TYPE
			// must be an integer string or parseInt throws here.
			m_Row = row;
			this.metaData = metaData;
			name = m_Row.getString("PARAMETER");
			label = m_Row.getString("LABEL");
			nInputType = Integer.parseInt(m_Row.getString("INPUT_TYPE"));
			strInputType = EntryToHTML.getType(null, null, m_Row.getString("INPUT_TYPE"));
		}

		/**
		 * Writes one entry element and nests its values inside it, indented to sit under an
		 * entryGroup.
		 */
		public void appendEntryElement(StringBuffer buff) {
			buff.append("\t\t<entry name=\"")
				.append(name)
				.append("\" label=\"")
				.append(label)
				.append("\" inputType=\"")
				.append(strInputType)
				.append("\">\r\n");
			appendValElementList(buff);
				
			buff.append("\t\t</entry>\r\n");			
		}
	//private methods------------------------------------------------------------------------------------
		private void appendValElementList(StringBuffer buff) {
			// The current value comes from the row's DEFAULT_VALUE when no content is given. With
			// content, it comes from the content metadata under the key PROPERTY_TYPE + "_" +
			// PARAMETER, for example "MP_title". A missing value becomes empty.
			buff.append("\t\t\t<values>\r\n");
			String val = null;
			if (metaData == null)
				val = m_Row.getString("DEFAULT_VALUE");
			else
				val = (String)metaData.get(m_Row.getString("PROPERTY_TYPE") + "_" + name);
			if (val == null)
				val = "";
			
			// Choice inputs (2 to 5) emit one value per option, each with a selected flag. Every
			// other input type emits the raw current value once, without attributes.
			switch(nInputType) {
				case COMBOBOX:
				case CHECKBOX:
				case LIST:
				case RADIO:
					String temp = m_Row.getString("VALUE_NICKNAME") == null ? "" : m_Row.getString("VALUE_NICKNAME");
					// VALUE_NICKNAME holds the option keys and VALUE the display texts, both
					// joined by DELIM_STR and paired by index. VALUE must therefore split into at
					// least as many parts as VALUE_NICKNAME.
					String[] entryVal = Spliter.split(temp, DELIM_STR);
					temp = m_Row.getString("VALUE") == null ? "" : m_Row.getString("VALUE");
					String[] entryValOut = Spliter.split(temp, DELIM_STR);
					// The current value may itself hold several DELIM_STR-joined keys, for example
					// several checked boxes. An option is selected when its key appears among
					// them: keys a and b with current value b give a=false and b=true.
					List valList = Arrays.asList(Spliter.split(val, DELIM_STR));
					for (int i=0; i<entryVal.length; i++)						
						appendValElement(buff, entryVal[i], entryValOut[i], valList.contains(entryVal[i]));
					break;
				default:
					appendValElement(buff, null, val, true);
					break;
			}
				
			buff.append("\t\t\t</values>\r\n");
		}
		private void appendValElement(StringBuffer buff, String attVal, String val, boolean isSelected) {
			if (attVal == null)
				buff.append("\t\t\t\t<value>");
			else
				buff.append("\t\t\t\t<value val=\"")
					.append(attVal)
					.append("\" selected=\"")
					.append(isSelected)
					.append("\">");					
			// The text goes in a CDATA section, so markup characters in the value need no
			// escaping.
			buff.append("<![CDATA[").append(val).append("]]></value>\r\n");			
		}
	//member fields--------------------------------------------------------------------------------------
		private final Row m_Row;
		private final String name;
		private final String label;
		private final String strInputType;
		private final int nInputType;
		final private Hashtable metaData;
//constants--------------------------------------------------------------
		static final int COMBOBOX = 2;
		static final int CHECKBOX = 3;
		static final int LIST = 4;
		static final int RADIO = 5;
	} //end of Entry
	/** Entry Template을 사용할때마다 할 일들*/
	class EntryTemplate {
		//public methods-------------------------------------------------------------------------------------
		public EntryTemplate(String entryTemplateId, String contentId) throws Exception {
			// Content metadata must be loaded before selectEntryInfo, because each Entry captures
			// m_MetaData when it is built. Template info is checked first, so a missing or
			// non-MAXPAGE template fails before entries are read.
			m_TemplateId = entryTemplateId;
			m_ContentId = contentId;		
			if (contentId != null)
				m_MetaData = selectContentInfo();		
			else
				m_MetaData = null;
				
			selectTemplateInfo();
			selectEntryInfo();
		}
		public final String m_TemplateId;
		public final String m_ContentId;
		
		private String m_TemplateName;
		private String m_TemplateDesc;
		/**
		 * Entries are split by PROPERTY_TYPE into MP, ME and BP groups, which toXML writes in that
		 * order.
		 */
		private final List MPList = new ArrayList();
		private final List MEList = new ArrayList();
		private final List BPList = new ArrayList();
		private final Hashtable m_MetaData;

		private Hashtable selectContentInfo() throws Exception {
			return m_ContentCtrl.selectContentMetadata(null, m_ContentId);
		}

		private void selectTemplateInfo() throws Exception {
			Hashtable params = new Hashtable();
			params.put("ENTRY_TEMPLATE_ID", m_TemplateId);
			
			RowSet rs = (RowSet)Request.request(Request.SELECT, "ENTRY_TEMPLATE", params);
			// An empty result means the id is unknown; only rows typed MAXPAGE are accepted, and
			// the first row supplies name and description.
			if (rs == null || rs.size() == 0)
				throw new Exception("Template IS Not Exist. ENTRY_TEMPLATE_ID:" + m_TemplateId);
				
			if (!"MAXPAGE".equals(rs.getRow(0).getString("ENTRY_TEMPLATE_TYPE")))
				throw new Exception("Not a Maxpage Template. ENTRY_TEMPLATE_ID: " + m_TemplateId);

			m_TemplateName = rs.getRow(0).getString("NAME");
			m_TemplateDesc = rs.getRow(0).getString("DESCRIPTION");
		}

		private void selectEntryInfo() throws Exception {
			Hashtable params = new Hashtable();
			params.put("ENTRY_TEMPLATE_ID", m_TemplateId);
			// Sorting by PROPERTY_ID ascending fixes the order of entries within each group.
			params.put("SORTING_COLUMN", "PROPERTY_ID");
			params.put("SORTING_TYPE", "ASC");
			RowSet rs = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", params);
			if (rs == null || rs.size() == 0)
				throw new Exception("No Entry Info : ENTRY_TEMPLATE_ID : " + m_TemplateId);

			Row row;
			for (int i=0; i<rs.size(); i++) {
				row = rs.getRow(i);
				// Rows with any other PROPERTY_TYPE are dropped without error.
				if ("MP".equals(row.getString("PROPERTY_TYPE")))
					MPList.add(new Entry(row, m_MetaData));
				else if ("ME".equals(row.getString("PROPERTY_TYPE")))
					MEList.add(new Entry(row, m_MetaData));
				else if ("BP".equals(row.getString("PROPERTY_TYPE")))
					BPList.add(new Entry(row, m_MetaData));					
			}
		}

		private void appendEntryGroupXMLElement(StringBuffer buff, List list, String type, String name) {
			buff.append("\t<entryGroup name=\"")
				.append(name)
				.append("\" type=\"")
				.append(type)
				.append("\">\r\n");
			for ( int i=0; i<list.size(); i++)
				((Entry)list.get(i)).appendEntryElement(buff);
			buff.append("\t</entryGroup>\r\n");
		}

		public StringBuffer toXML() {
			StringBuffer buff = new StringBuffer();
			
			// Only an exact "UTF-8" setting declares UTF-8; any other value, including none,
			// declares EUC-KR.
			if ("UTF-8".equals(Request.getProperty("SERVER_CHARSET")))
				buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			else
				buff.append("<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n");
	
			buff.append("<entryTemplate ")
				.append("id=\"").append(m_TemplateId).append("\" ")
				.append("name=\"").append(m_TemplateName).append("\" ")
				.append("description=\"").append(m_TemplateDesc).append("\">\r\n");
			// Groups with no entries are omitted entirely, not written as empty elements.
			if (MPList.size() != 0) appendEntryGroupXMLElement(buff, MPList, "MP", "기본정보");	
			if (MEList.size() != 0) appendEntryGroupXMLElement(buff, MEList, "ME", "확장정보");
			if (BPList.size() != 0) appendEntryGroupXMLElement(buff, BPList, "BP", "바디정보");
			buff.append("</entryTemplate>\r\n");
			return buff;
		}
	} //end of EntryTemplate
	/** 컨텐트 목록 XML 생성*/
	class ContentList {
		public ContentList(RowSet rs, String categoryId) {
			m_RowSet = rs;
			m_CategoryId = categoryId;
		}

		public void makeData(StringBuffer buff, boolean bMaxpage) {
			// The id attribute is left out when no category id is given; an empty or null RowSet
			// still yields an empty category element.
			buff.append("<category ");
			if( m_CategoryId != null )
				buff.append(" id=\"").append(m_CategoryId).append("\""); 
			buff.append(">\r\n");
			String name, contentId, categoryID;
			String createUserName, updateDate, updateUserName, version, contentState, lockUserID;
			boolean isLocked;
			if (m_RowSet == null || m_RowSet.size() == 0) ;
			else
				for (int i=0; i<m_RowSet.size(); i++) {
					Row row = m_RowSet.getRow(i); 
					name = row.getString("NAME");
					contentId = row.getString("CONTENT_ID");
					// A content counts as locked when DATA_ID is non-empty or, failing that, when
					// LOCK_USER_ID is non-empty.
					isLocked = ((row.getString("DATA_ID") == null || row.getString("DATA_ID").equals("")) ? false :true);					 
					contentState = row.getString("CONTENT_STATE");
					version = row.getString("VERSION");
					createUserName = row.getString("CREATE_USER");
					updateUserName = row.getString("UPDATE_USER");
					updateDate = row.getString("UPDATE_DATE");
					categoryID = row.getString("CATEGORY_ID");
					lockUserID = (row.getString("LOCK_USER_ID") == null ? "" : row.getString("LOCK_USER_ID"));
					if ( isLocked == false &&lockUserID != null && !lockUserID.equals("")) 
						isLocked = true;
					// Filters by type. With bMaxpage true, only rows whose CONTENT_TYPE is MAXPAGE
					// are written; with false, only the others are. A null CONTENT_TYPE throws
					// here.
					if( bMaxpage == (row.getString("CONTENT_TYPE")).equals("MAXPAGE") )
					buff.append("\t<content name=\"")					
						.append(escapeAttr(name))
						.append("\" id=\"")
						.append(contentId)
						.append("\" isLock=\"")
						.append(isLocked)
						.append("\" contentState=\"")
						.append(contentState)
						.append("\" version=\"")
						.append(version)
						.append("\" author=\"")
						.append(escapeAttr(createUserName))
						.append("\" updater=\"")
						.append(escapeAttr(updateUserName))
						.append("\" updateTime=\"")
						.append(updateDate)
						.append("\" lockID=\"")
						.append(lockUserID)
						.append("\" categoryID=\"")	
						.append(categoryID)	
						.append("\"></content>\r\n");
				}
			buff.append("</category>");		
		}
		/**
		 * Escapes the five XML special characters; applied to name and user names in the output.
		 * Null passes through and is appended as the text "null".
		 */
		private String escapeAttr(String s) {
			if (s == null)
				return null;
			StringBuffer out = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
					case '&': out.append("&amp;"); break;
					case '<': out.append("&lt;"); break;
					case '>': out.append("&gt;"); break;
					case '"': out.append("&quot;"); break;
					case '\'': out.append("&apos;"); break;
					default: out.append(c); break;
				}
			}
			return out.toString();
		}
		//Member Field
		private final RowSet m_RowSet;
		private final String m_CategoryId;		
	}//ContentList
//public methods-----------------------------------------------------------------------------------------
	//Entry Template가 가지고 있는 엔트리 정의를 XML 스트링으로 얻는다.
	public StringBuffer createEntryTemplateInfo(String templateId, String contentId) throws Exception {
		// Loads everything in the constructor, so any lookup failure surfaces as an Exception from
		// this call.
		EntryTemplate template = new EntryTemplate(templateId, contentId);
		return template.toXML();
	}
	//엔트리 템플릿 정보목록을 SML로 생성
	public StringBuffer createEntryTemplateListSML(RowSet rs) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		// Rows are appended with no wrapper element, so an empty RowSet gives an empty buffer.
		if (rs==null || rs.size() == 0) ;
		else	{
			for (int i=0; i<rs.size(); i++) 
				new CTemplateSMLNode(rs.getRow(i), "TEMPLATE","ENTRY_TEMPLATE_ID").toSML(buff);
		}
		
		return (buff);
	}
	//레이어 템플릿 정보목록을 SML로 생성
	public StringBuffer createLayerTemplateListSML(RowSet rs) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		// The pageTemplates wrapper is written only when there are rows.
		if (rs==null || rs.size() == 0) ;
		else	{
			buff.append("<pageTemplates>\r\n");
			for (int i=0; i<rs.size(); i++)
				new CTemplateSMLNode(rs.getRow(i), "templete", "LAYER_TEMPLATE_ID").toSML(buff);
			buff.append("</pageTemplates>\r\n");
		}
		
		return (buff);
	}
	//워크플로우형 컨텐트 정보목록을 SML로 생성
	public StringBuffer createWorkflowListSML(RowSet rs) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		// The worktype wrapper is always written, so an empty RowSet gives an empty element.
		buff.append("<worktype>");
		if (rs==null || rs.size() == 0) ;
		else	{
			for (int i=0; i<rs.size(); i++)
				new CWorflowSMLNode(rs.getRow(i), "list", "PROCESS_ID").toSML(buff);
		}
		buff.append("</worktype>");
		
		return (buff);
	}
	//버전정보의 목록을 SML로 생성
	public StringBuffer createContentVersionListSML(RowSet rs, String contentId) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		// contentId is inserted as given, and the element is written even when there are no
		// versions.
		buff.append("<content id=\"" + contentId + "\">");
		if (rs==null || rs.size() == 0) ;
		else	{
			for (int i=0; i<rs.size(); i++) 
				new CContentVersionSMLNode(rs.getRow(i), "version", "DATA_ID").toSML(buff);
  	}
		buff.append("</content>");
  		
		return (buff);
	}
	//뉴스셋 정보의 목록을 SML로 생성
	public StringBuffer createNewssetListSML(RowSet rs) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		if (rs==null || rs.size() == 0) ;
		else	{
			// The paging attributes are fixed values, not derived from the row count; nothing at
			// all is written for an empty RowSet.
			buff.append("<newslist perpage=\"15\" curpage=\"1\" totalpage=\"1\">");
			for (int i=0; i<rs.size(); i++) 
				new CNewssetSMLNode(rs.getRow(i), "newsset", "AUTOEDIT_RULE_ID").toSML(buff);
			buff.append("</newslist>");
		}
				
		return (buff);
	}
	//뉴스셋 파일정보의 목록을 SML로 생성
	public StringBuffer createNewssetFileListSML(RowSet rs) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		// The wrapper is always written, even with no rows.
		buff.append("<newsfils>");
		if (rs==null || rs.size() == 0) ;
		else	{
			for (int i=0; i<rs.size(); i++)
				new CNewssetFileSMLNode(rs.getRow(i), "newsfile", "AUTOEDIT_RULE_ID").toSML(buff);
		}
		buff.append("</newsfils>");
		
		return (buff);
	}

	//컨텐트 정보의 파일명 및 컨텐트 ID 정보를 SML로 생성
	public StringBuffer createContentFileListSML(RowSet rs) throws Exception {
		Row row = null;
		StringBuffer buff = new StringBuffer();
		
		buff.append("<content>");
		if (rs==null || rs.size() == 0) ;
		else	{
			// An empty key column name is passed for file nodes.
			for (int i=0; i<rs.size(); i++)
				new CContentFileListSMLNode(rs.getRow(i), "file", "").toSML(buff);
		}
		buff.append("</content>");
  		
		return (buff);
	}
	
	/** 컨텐츠 목록을 XML로 생성한다.
	 * @param rs 컨텐츠 정보가 담겨 있는 rowSet
	 * @param categoryId 카테고리 아이디
	 * @param bMaxpage true이면 MAXPAGE 형 컨텐츠만, false이면 그 외 컨텐츠만 포함
	 */
	public StringBuffer createContentList(RowSet rs, String categoryId, boolean bMaxpage) throws Exception {
		StringBuffer buff = new StringBuffer();
		// The category id and the MAXPAGE filter pass straight through to ContentList.makeData.
		new ContentList(rs, categoryId).makeData(buff, bMaxpage);
		return buff;
	}
	
	/** 루트 및 1-Depth 사이트 목록 XML생성
	 * <pre>
	 * .XPath
	 * //(/ROOT/SITE)
	 * .RowSet
	 * <xmp>
	 * SITE_ID | NAME
	 * </xmp><br>
	 * .MergeTag
	 * <xmp>
	 * <ROOT NAME="">
	 *     <SITE ID="" NAME="" URL="" POSITION=""/>
	 * </ROOT>
	 * </xmp> 
	 * </pre>
	 * @param rs sql query result RowSet
	 * @return <ROOT NAME="">
	 *             <SITE ID="" NAME="" URL="" POSITION=""/>
	 *         </ROOT> 
	 */
	public StringBuffer createSiteOnlyListSML(RowSet rs) {
		StringBuffer buff = new StringBuffer();
		//표준 형식 정의
		buff.append("<ROOT NAME=");
		buff.append('"');
		// The root name from the constructor labels the single ROOT element that wraps every SITE
		// node.
		buff.append(m_strRootName);
		buff.append('"');
		buff.append('>');
		buff.append('\r');
		buff.append('\n');
		//데이터
		if (rs==null || rs.size() == 0) ;
		else	{
			for (int i=0; i<rs.size(); i++) {
				CategoryNode node = new CategoryNode(rs.getRow(i), "SITE");
				node.toSML(buff);
			}
		}
		//끝맺음 형식 정의
		buff.append("</ROOT>");

		return buff;
	}
	
	/** 사용자가 사용하는 사이트 혹은 카테고리 목록 XML생성
	 * <pre>
	 * .RowSet
	 * <xmp>
	 * SITE_ID | ... | NAME |
	 * or
	 * CATEGORY_ID | ... | NAME |
	 * </xmp><br>
	 * .MakeXML
	 * XML을 생성할 시점의 XML DTD를 보자.
	 * </pre>
	 * @param siteRowSet 사이트 목록
	 * @param cateRowSet 카테고리 목록
	 */
	public StringBuffer createCurSiteTreeSML(RowSet siteRowSet, RowSet cateRowSet) {
		StringBuffer buff = new StringBuffer();
		
		// Category2SML builds the whole tree; the empty second argument and both row sets are
		// passed unchanged.
		Category2SML ca2sml = new Category2SML(m_strRootName, "", siteRowSet, cateRowSet);
		
		return buff.append(ca2sml.getSML());
	}
	
	public StringBuffer createCurSiteTreeSML(RowSet cateRowSet) {
		StringBuffer buff = new StringBuffer();
		
		// Same as the two-set form but builds the tree from category rows alone.
		Category2SML ca2sml = new Category2SML(m_strRootName, "", cateRowSet);
		
		return buff.append(ca2sml.getSML());
	}

}//end of CDataFormatFactory
