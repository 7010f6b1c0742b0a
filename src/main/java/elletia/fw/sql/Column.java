/*
 * Declares a named, typed cell of a database row whose raw value can also be read as boolean, int,
 * String or Date.
 */
package elletia.fw.sql;

public interface Column extends java.io.Serializable
{
    public int getType();
    public void setType(int type);
    public String getName();
    public void setName(String name);
    public Object getValue();
    public void setValue(Object value);

    public boolean isNull();
    public boolean getBoolean();
    public int getInt();
    public String getString();
    public java.util.Date getDate();
}
