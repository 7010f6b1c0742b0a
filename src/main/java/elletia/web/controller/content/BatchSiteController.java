/*
 * Declares an empty class with no fields or methods.
 */
package elletia.web.controller.content;

public class BatchSiteController {
}
