/*
 * Static helpers that render RowSets, Rows and Columns as text and copy rows into maps. The string
 * builders nest getRowSet, getRow and getColumn. The print methods follow the same path onto a
 * PrintWriter, wrapping any PrintStream first. Map copies key each value by column name, and the
 * row-set maps key each row's map by the value of its id column.
 */
package elletia.fw.sql;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class RowSetUtility {

	/**
	 * For two rows holding ID=1 and ID=2 the result is "ROWSET(0)={ID=1\r\nROWSET(1)={ID=2}". This
	 * is because the last line break is cut and one brace closes the whole; an empty set gives
	 * "}".
	 */
	public static final String getRowSet(RowSet rowset){
		if(rowset==null) return "RowSet is Null";
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<rowset.size(); i++){
			sb.append("ROWSET(").append(i).append(")={");
			sb.append(RowSetUtility.getRow( rowset.getRow(i) ));
			sb.append("\r\n");
		}
		// 마지막 "\r\n"를 삭제
		if(sb.length() >= 2)
			sb.setLength(sb.length()-2);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The row must not be null. A trailing ", " is trimmed, so an empty row gives an empty string.
	 */
	public static final String getRow(Row row){
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<row.size(); i++){
			sb.append( RowSetUtility.getColumn( row.getColumn(i) ) ).append( ", " );
		}

		// 마지막 ", "를 삭제
		if(sb.length() >= 2)
			sb.setLength(sb.length()-2);
		return sb.toString();
	}

	public static final String getColumn(Column column){
		StringBuffer sb = new StringBuffer();
		if(column==null){
			sb.append( "Column is null " );
		}else if(column.isNull()){
			sb.append( column.getName() ).append("=").append("null");
		}else {
			sb.append( column.getName() ).append("=").append( column.getString() );
		}
		return sb.toString();
	}

	public static final void printRowSet(RowSet rowset, PrintStream printstream) {
        printRowSet(rowset, new java.io.PrintWriter(printstream));
    }

    /**
     * The rowset must not be null; the writer is flushed once at the end.
     */
    public static final void printRowSet(RowSet rowset, PrintWriter printwriter){
        int i = rowset.size();
        for(int j = 0; j < i; j++)
        {
            printwriter.print(j + " =>");
            printRow(rowset.getRow(j), printwriter);
            printwriter.println();
        }

        printwriter.flush();
    }

    public static final void printRow(Row row, PrintStream printstream){
        PrintWriter printwriter = new java.io.PrintWriter(printstream);
        printRow(row, printwriter);
        printwriter.flush();
	}

	/**
	 * This overload does not flush; the PrintStream overloads flush the writer they create.
	 */
	public static final void printRow(Row row, PrintWriter printwriter)
	{
        int i = row.size();
        printwriter.print("    ");
        for(int j = 0; j < i; j++)
            printColumn(row.getColumn(j), printwriter);

    }

	public static final void printColumn(Column column, PrintStream printstream){
        PrintWriter printwriter = new java.io.PrintWriter(printstream);
        printColumn(column, printwriter);
        printwriter.flush();
	}

	public static final void printColumn(Column column, PrintWriter printwriter){
		if(column == null){
            printwriter.print("Column is null ");
        }else if(column.isNull()){
			printwriter.print(column.getName()+"=null ");
		}else {
            // Unlike getColumn, this calls toString on the value directly.
            printwriter.print(column.getName()+"="+column.getValue().toString()+" ");
		}
	}



	/*
		row의 column 이름을 키로 한 Map을 생성
	*/
	public static final Map getMap(Row row){
		Map map = new HashMap();
		if(row != null && row.size()>0){
			int size = row.size();
			for(int i=0; i<size; i++){
				// Values are copied raw, nulls included; with duplicate names the later column
				// replaces the earlier one.
				map.put(row.getColumn(i).getName(), row.getObject(i));
	        }
			return map;
	    }
		return map;
	}

	/*
		Row 각 레코드의 칼럼을 Map로 포장한 후에 "ID" 컬럼 값을 Key로 설정함.
		형식은 LinkedHashMap이며 입력순으로 조회가 가능함.
	*/
	public static final Map getRowSetMap(RowSet rowset){
		if(rowset==null) return null;
		Map map = new LinkedHashMap();
		for(int i=0; i<rowset.size(); i++){
			Row r = rowset.getRow(i);
			Map rmap = RowSetUtility.getMap( r );
			// With RowImpl the id lookup upper-cases to ID. Rows sharing an id replace the earlier
			// map but keep its first insertion position in the LinkedHashMap.
			map.put(r.getString("id"), rmap);
		}
		return map;
	}

	/*
		row의 column 이름을 키로 한 Hashtable을 생성
	*/
	public static final Hashtable getHashtable(Row row){
		return getHashtable(row, Row.COLUMN_TO_LOWER_CASE);
	}

	/*
			row의 column 이름을 키로 한 Hashtable을 생성, Column을 대문자 또는 소문자로 변환 가능
	*/
	public static final Hashtable getHashtable(Row row, int keyCaseType){
		Hashtable hashtable = new Hashtable();
		if(row != null && row.size()>0){
			int size = row.size();
			for(int i=0; i<size; i++){
				// Any case type other than COLUMN_TO_LOWER_CASE produces upper-case keys. Null
				// values become empty strings because Hashtable rejects nulls.
				if(keyCaseType == Row.COLUMN_TO_LOWER_CASE)
					hashtable.put(row.getColumn(i).getName().toLowerCase(), ((row.getObject(i) != null) ? row.getObject(i) : ""));
				else
					hashtable.put(row.getColumn(i).getName().toUpperCase(), ((row.getObject(i) != null) ? row.getObject(i) : ""));
	        }
			return hashtable;
	    }
		return hashtable;
	}

	/*
		getRowSetMap의 결과를 Hashtable로 옮김.
		"ID" 컬럼 값을 Key로 사용함.
	*/
	public static final Hashtable getRowSetHashtable(RowSet rowset){
		if(rowset==null) return null;
		Hashtable hashtable = new Hashtable();
		// Hashtable.putAll throws NullPointerException if any row's id value is null, so every row
		// needs a non-null id.
		hashtable.putAll(getRowSetMap(rowset));
		return hashtable;
	}
}
