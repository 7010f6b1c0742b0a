/*
 * Static guards that throw FWException when an object is null or a condition is false, with
 * messages like "[FW-0002] text" from the two-string constructor; both boolean checks use code
 * FW-0003.
 */
package elletia.fw.base;

public final class Validation{
    
    private Validation(){}
    public static void validate( Object object ) throws FWException{
        if( object == null ) throw new FWException( "[FW-0001]" , "Object is null" );
    }

    public static void validate( Object object , String message  ) throws FWException {
        if( object == null ) throw new FWException( "[FW-0002]" , message);
    }
    
    public static void validate( boolean value ) throws FWException {
        if( !value ) throw new FWException( "[FW-0003]" , "Value is "+value);
    }

    public static void validate( boolean value , String message ) throws FWException {
        if( !value ) throw new FWException( "[FW-0003]" , message);
    }
}
