package elletia.fw.util.multipart;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Parses a multipart/form-data request (with commons-fileupload), saves the uploaded files into a
 * directory and keeps the form fields.
 */
public class MultipartRequest {

	/** field name -> Vector of String values */
	private Hashtable parameters = new Hashtable();

	/** file field name -> name of the saved file in the directory */
	private Hashtable files = new Hashtable();

	private File dir;

	/**
	 * The directory is created when missing. maxPostSize -1 means no limit; a larger body throws
	 * IOException. encoding null falls back to the request's character encoding.
	 */
	public MultipartRequest(HttpServletRequest request, String saveDirectory, int maxPostSize, String encoding) throws IOException {
		dir = new File(saveDirectory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Can not create upload directory : " + saveDirectory);
		}
		if (encoding == null) {
			encoding = request.getCharacterEncoding();
		}

		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, dir));
		upload.setSizeMax(maxPostSize);
		if (encoding != null) {
			upload.setHeaderEncoding(encoding);
		}

		try {
			Iterator it = upload.parseRequest(request).iterator();
			while (it.hasNext()) {
				FileItem item = (FileItem) it.next();
				if (item.isFormField()) {
					Vector values = (Vector) parameters.get(item.getFieldName());
					if (values == null) {
						values = new Vector();
						parameters.put(item.getFieldName(), values);
					}
					values.addElement(encoding == null ? item.getString() : item.getString(encoding));
				} else {
					// browsers may send the client path: keep the last part only
					String name = item.getName();
					if (name != null) {
						name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
					}
					if (name != null && name.length() > 0) {
						item.write(new File(dir, name));
						files.put(item.getFieldName(), name);
					}
					item.delete();
				}
			}
		} catch (FileUploadException e) {
			throw new IOException(e.getMessage(), e);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public String getParameter(String name) {
		Vector values = (Vector) parameters.get(name);
		return values == null ? null : (String) values.firstElement();
	}

	public Enumeration getParameterNames() {
		return parameters.keys();
	}

	public String[] getParameterValues(String name) {
		Vector values = (Vector) parameters.get(name);
		return values == null ? null : (String[]) values.toArray(new String[0]);
	}

	/**
	 * Names of the file fields for which a file was saved.
	 */
	public Enumeration getFileNames() {
		return files.keys();
	}

	/**
	 * The name the file was saved under in the upload directory, or null.
	 */
	public String getFilesystemName(String name) {
		return (String) files.get(name);
	}

	/**
	 * The saved file of a file field, or null.
	 */
	public File getFile(String name) {
		String fileName = getFilesystemName(name);
		return fileName == null ? null : new File(dir, fileName);
	}

}
