/*
 * An empty class with no members.
 */
package elletia.beans.net.maxpage;

public class Test {

}
