/*
 * Checked exception that can carry a wrapped exception and a cause text, and prints those in place
 * of its own trace.
 */
package elletia.fw.base;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

public class FWException extends Exception{
    private Exception m_ex;
    private String m_cause;
    
    public FWException(){super();}
    public FWException(String s){super(s);}
    public FWException(String s1 , String s2){super(s1+" "+s2);}
    /**
     * The wrapping constructors pass nothing to Exception, so getMessage returns null and the
     * cause text appears only through printStackTrace.
     */
    public FWException(Exception ex){ m_ex = ex; }
    public FWException(String cause , Exception ex ){ m_cause = cause; m_ex = ex; }
    public FWException(String prefix , String cause , Exception ex ){ m_cause = prefix+"-"+cause; m_ex = ex; }

    public void printStackTrace(){ printStackTrace(System.out);  }
    /**
     * With a wrapped exception, its trace is printed after the cause text, preceded by SQLState
     * and ErrorCode for an SQLException; only otherwise is this exception's own trace printed.
     */
    public void printStackTrace(PrintWriter writer){
        if( m_cause != null ) writer.println( m_cause );
        if( m_ex != null ){
            if( m_ex instanceof SQLException ) {
                SQLException sqe = (SQLException)m_ex;
                writer.println("[SQLException] SQLState="+sqe.getSQLState()+", ErrorCode="+sqe.getErrorCode());
            }
            m_ex.printStackTrace( writer );
        }
        else{
            super.printStackTrace( writer );
        }
    }
    /**
     * Flushes but does not close the wrapper, so the caller's stream stays open; printStackTrace()
     * uses this with System.out.
     */
    public void printStackTrace(PrintStream stream){
        PrintWriter writer = new PrintWriter( stream );
        printStackTrace( writer );
        writer.flush();
    }
    public String toString(){ return super.toString(); }
    
    
}
