/*
 * Holds one cell: an upper-cased name, a java.sql.Types code and the raw value. The boolean and
 * int getters parse String values and fall back to false or 0, while getDate casts.
 */
package elletia.fw.sql;

import java.sql.Types;
import java.util.Date;

public class ColumnImpl implements Column{
    private int m_type;
    private String m_name;
    private Object m_value;

	public ColumnImpl(){}

	public ColumnImpl(String name, Object value, int type)
    {
        // Upper-casing matches RowImpl, which upper-cases names on lookup; a null name throws
        // NullPointerException.
        m_name = name.toUpperCase();
        m_value = value;
        m_type = type;
        // A null value forces the type to Types.NULL whatever was passed; setValue does not repeat
        // this.
        check(m_value);
    }

    private void check(Object value)
    {
        if(value == null)
            m_type = Types.NULL;
    }

    public void setType(int type){
        m_type=type;
    }

    public int getType()
    {
        return m_type;
    }

    public String getName()
    {
        return m_name;
    }
    public void setName(String name){
        m_name = name.toUpperCase();
    }

    public Object getValue(){
        return m_value;
    }

    public void setValue(Object value){
        m_value = value;
    }

    public boolean isNull(){
        if(m_value == null)
            return true;
        else
            return false;
    }

    public boolean getBoolean(){
        boolean flag = false;

        try{
          flag = Boolean.valueOf((String)m_value).booleanValue();
        }catch(Exception e){}
        finally{}

        return flag;
    }

    public int getInt(){
        int i = 0;

        try{
          // For example "42" gives 42, while "4.2" or a non-String value such as an Integer gives
          // 0.
          i = Integer.parseInt((String)m_value);
        }catch(Exception e){}
        finally{}

        return i;
    }

    public String getString(){
        return (m_value != null) ? String.valueOf(m_value) : null;
    }
    public Date getDate(){
        // A non-Date value throws ClassCastException to the caller, unlike the int and boolean
        // getters.
        return (m_value != null) ? (Date)m_value : null;
    }

	public static String getType(int i)
	{
		// Codes not listed, such as Types.INTEGER, fall through to "String".
		String type = "String";
		switch(i){
			case Types.VARCHAR:
				type = "String";
				break;

			case Types.DECIMAL:
				type = "int";
				break;

			case Types.LONGVARCHAR:
				type = "String";
				break;
			case Types.TIMESTAMP:
				type = "Date";
				break;
		}
		return type;
	}

    protected void finalize() throws Throwable {
        m_type  = Types.NULL;
        m_name  = null;
        m_value = null;
        super.finalize();
    }

    public String toString(){
        return RowSetUtility.getColumn(this);
    }

}
