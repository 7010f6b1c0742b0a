/*
 * Prints the byte length of a one-character string when encoded with the platform default charset.
 */
package elletia.beans.net.maxpage;

public class Test2 {
	public static void main(String[] args) {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("즉");
            // String.getBytes() without an argument uses the default charset, so the printed count
            // depends on the machine it runs on.
            System.out.println("buffer.length "+buffer.toString().getBytes().length); 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
