/*
 * Declares an empty subclass of java.sql.BatchUpdateException with no added members.
 */
package elletia.web.controller.content.contentBehavior.upload.batch;

import java.sql.BatchUpdateException;

public class BatchUploadContent extends BatchUpdateException {}
