/*
 * Represents one tag or text run of the simple markup and also serves as a tree node. The
 * one-argument constructor classifies a tag string by a leading or trailing slash, then parse()
 * and subparse() take the name and upper-cased attribute keys from it. The four-argument
 * constructor works the other way, building innerString from a name and an attribute table.
 * Children keep insertion order with a depth one greater than their parent's. A cursor num drives
 * hasMoreChildren/getNextChild iteration, and toSML() saves and restores it while writing the
 * subtree.
 */
package elletia.beans.sml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.util.Spliter;

/**
 * <p>
 * SML中的一个 "< >"中的字符串的封装，可以用于SimpleMLReader输出一个完整的SimpleNode树。
 * </p>
 * <p>
 * 由于SimpleML格式的简单性，SML解析（Parse）由多个SimpleNode类所实现。
 * </p> 
 * */
public class SimpleNode
{
	private boolean isText = false;
	private String name = null;
	private String text = null;
	private String innerString = null;
	private Hashtable attribute = null;
	private ArrayList children = null;
	/**
	 * Cursor into children; -1 means no child has been returned yet.
	 */
	private int num = -1;
	public static final int START = 0;
	public static final int SINGLE = 1; 
	public static final int END = 2;
	public static final int TEXT = 3; 
	private int type = START;
	/**
	 * Indentation depth used by toSML(), set by the parent in addChild().
	 */
	private int tab = 0;
	
	public SimpleNode(String name, String text, Hashtable attribute, int type)
	{
		this.name = name;
		this.text = text;
		this.attribute = attribute;
		this.type = type;
		StringBuffer buffer;
		String key;
		String value;
		switch (type)
		{
			case START:
				buffer = new StringBuffer();
				buffer.append(name);
				// START and SINGLE need a non-null attribute table; values are appended unquoted,
				// so name "img" with {SRC=a.png} as SINGLE gives "img SRC=a.png /".
				for (Enumeration e = this.attribute.keys(); e.hasMoreElements();){
					key = (String)e.nextElement();
					value = (String)attribute.get(key);
					buffer.append(" ");
					buffer.append(key);
					buffer.append("=");
					buffer.append(value);
				}
				innerString = buffer.toString();
				break;
			case SINGLE:
				buffer = new StringBuffer();
				buffer.append(name);
				for (Enumeration e = this.attribute.keys(); e.hasMoreElements();){
					key = (String)e.nextElement();
					value = (String)attribute.get(key);
					buffer.append(" ");
					buffer.append(key);
					buffer.append("=");
					buffer.append(value);
				}
				buffer.append(" /");
				innerString = buffer.toString();
				break;
			case END:
				innerString = "/" + name;
				break;
		}
	}
	
	public SimpleNode(String sml, int type)
	{
		this.innerString = sml;
		this.type = type;
	}
	
	public SimpleNode(String sml)
	{
		this.innerString = sml;
		// "/a" becomes END, "br/" becomes SINGLE, and anything else stays START; END nodes are not
		// parsed, so their name stays null.
		if (sml.startsWith("/")){
			type = END;
		}else if (sml.endsWith("/")){
			type = SINGLE;
		}
		parse();
		
	}
	
	public void parse()
	{
		String[] data = null;
		switch(type)
		{
			case START:
				data = Spliter.split(innerString, " ");
				subparse(data);
				break;
			case END:
				break;
			case SINGLE:
				// Drops the trailing slash before splitting on spaces, so it is not taken into the
				// name or a value.
				data = Spliter.split(innerString.substring(0, innerString.length() - 1), " ");
				subparse(data);
				break;
			case TEXT:
				break;			
		}
	}
	
	/**
	 * Tokens before the first one containing '=' join into the name, so "my tag x=1" gives name
	 * "my tag".
	 */
	public void subparse(String[] data)
	{
		String key = null;
		String value = null;
		boolean isName = true;
		boolean isAttribute = false;
		String startStr = null;
		int index;
		for(int i = 0; i < data.length; i ++){
			index = data[i].indexOf("=");
			if (index == -1){
				if (isName){
					if (this.name == null)
						this.name = data[i];
					else
						this.name += " " + data[i];
				}else{
					// Continues a quoted value split by spaces: for "title=\"hello" then
					// "world\"", the value grows to "\"hello world\"", and once it ends with the
					// opening quote it is stored as TITLE=hello world.
					if (isAttribute){
						value += " " + data[i];
						if (value.endsWith(startStr)){
							isAttribute = false;
							if (this.attribute == null){
								this.attribute = new Hashtable();
							}
							value = value.substring(1, value.length() - 1);
							this.attribute.put(key, value);
						}
					}
				}	
			}else{
				isName = false;
				// A token containing '=' inside an open quote is treated as value text, not as a
				// new attribute.
				if (isAttribute){
					value += " " + data[i];
					if (value.endsWith(startStr)){
						isAttribute = false;
						if (this.attribute == null){
							this.attribute = new Hashtable();
						}
						value = value.substring(1, value.length() - 1);
						this.attribute.put(key, value);
					}
				}else{
					String[] pieces = Spliter.split(data[i], "=", 2);
					// Keys are upper-cased here and in getAttribute(), so lookups ignore case.
					key = pieces[0].toUpperCase();
					value = pieces[1];
					startStr = null;
					if (value.startsWith("\"")){
						startStr = "\"";
						isAttribute = true;
					}else if(value.startsWith("'")){
						startStr = "'";
						isAttribute = true;
					}
					
					if (startStr != null){
						// The length check keeps a lone quote character from counting as both the
						// opening and the closing quote.
						if (value.length() > 1 && value.endsWith(startStr)){
							isAttribute = false;
							if (this.attribute == null){
								this.attribute = new Hashtable();
							}
							value = value.substring(1, value.length() - 1);
							this.attribute.put(key, value);
						}
					}else{
						isAttribute = false;
						if (this.attribute == null){
							this.attribute = new Hashtable();
						}
						this.attribute.put(key, value);
					}
					
				}
			}
		}
	}
	
	public void setTab(int tab)
	{
		this.tab = tab;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public String getInnerString()
	{
		return this.innerString;
	}
	
	public boolean isText()
	{
		return this.isText || this.type == TEXT;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public Enumeration keys()
	{
		return this.attribute.keys();
	}

	public void setText(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public String getAttribute(String key)
	{
		if (this.attribute == null){
			return null;
		}
		return (String)this.attribute.get(key.toUpperCase());
	}
	
	public void addChild(SimpleNode node)
	{
		// Depth is copied when the child is added, one level below this node.
		node.setTab(tab + 1);
		if (this.children == null){
			this.children = new ArrayList();
		}
		this.children.add(node);		
	}
	
	public boolean hasMoreChildren()
	{
		if (this.children == null){
			return false;
		}else if (num + 1 < this.children.size()){
			return true;
		}else{
			return false;
		}
	}
	
	public SimpleNode getNextChild()
	{
		// Advances the shared cursor; callers check hasMoreChildren() first and call reset() to
		// start over.
		return (SimpleNode)this.children.get(++ num);
	}
	
	public void reset()
	{
		num = -1;
	}
	
	public boolean hasChildren()
	{
		if (this.children != null){
			return true;
		}else{
			return false;
		}
	}
	
	public int getChildrenNum()
	{
		// Returns the cursor position, not a count: -1 before the first getNextChild().
		return num;
	}
	
	public int getAttributeNum()
	{
		// Returns the number of children, or -1 when none were ever added.
		if (!hasChildren()){
			return -1;
		}else{
			return this.children.size();
		}
	}
	
	public boolean is(String name)
	{
		if (this.name == null){
			return false;
		}else{
			return this.name.equalsIgnoreCase(name);
		}
	}
	
	public boolean is(String key, String value)
	{
		// A missing attribute yields false; value itself must be non-null.
		return value.equals(getAttribute(key));
	}
	
    public String toString()
    {
    	return this.name;
    }
	
	/**
	 * A START node at depth 0 with text "hi" and no children gives "<a>hi</a>" plus a newline;
	 * SINGLE and END nodes get no closing tag or newline.
	 */
	public String toSML()
	{
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < tab; i ++){
			buffer.append("\t");
		}
		buffer.append("<");
		buffer.append(innerString);
		buffer.append(">");
		if (text != null){
			buffer.append(this.text);	
		}
		
		if (this.hasChildren()){
			buffer.append("\n");
			// Saves the cursor so writing the subtree does not disturb an iteration the caller has
			// in progress.
			int n = this.num;
			this.reset();
			SimpleNode child;
			while(this.hasMoreChildren()){
				child = this.getNextChild();
				buffer.append(child.toSML());
			}
			this.num = n;
		}
		
		if (type == START){
			// The closing tag is indented only when children were written on lines of their own.
			if (this.hasChildren()){
				for(int i = 0; i < tab; i ++){
					buffer.append("\t");
				}
			}
			buffer.append("</");
			buffer.append(this.name);
			buffer.append(">\n");
		}
		return buffer.toString();
	}
	
	
}
