/*
 * Empty class with no fields or methods; it holds nothing.
 */
package elletia.web.controller.content.resource;

public class ContentSet {

}
