/*
 * Serves stored board attachments over HTTP GET: one requested id streams that file as-is, and
 * several ids are packed into a zip written straight to the response. Each id is resolved through
 * BoardFileController to a stored file name under the BOARD_ROOT system setting, and its download
 * count is raised before its bytes are sent. formatDir joins root and name, addOneFile adds one
 * zip entry, and any exception ends in printError.
 */
package elletia.fw.util.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.board.BoardFileController;

public class FileDownload extends HttpServlet {

	/**
	 * Gets the EUC-KR bytes of the name and reads each byte back as one ISO-8859-1 char, so the
	 * header carries the EUC-KR bytes unchanged; a two-byte Korean character becomes two chars.
	 */
	private String to_ksc(String tempSRC) throws UnsupportedEncodingException
	{
		return new String (tempSRC.getBytes("EUC_KR"),"8859_1");
	}
	
  @Override
public void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException{  
    // Only downType "BOARD" with at least one fileId produces output; any other request gets an
    // empty response.
    String downType = req.getParameter("downType");     
  
	String[] fileIds = req.getParameterValues("fileId");
    
    String filepath = ""; 
    String path = "";

	String zipFilename = "download";
	if (req.getParameter("zipName")!= null) {
		zipFilename = req.getParameter("zipName");
	}
	// With no zipName the archive is "download.zip"; zipName "photos" gives "photos.zip". Only the
	// multi-file branch uses it.
	zipFilename = zipFilename + ".zip";
    try{
        if("BOARD".equals(downType) && fileIds != null && fileIds.length > 0){

            path = (String)Request.request(Request.SYSTEM, "BOARD_ROOT", null);

			byte b[] = new byte[1024];

			if (fileIds.length == 1 ) {
				
				BoardFileController boardFile = new BoardFileController();

				Hashtable params = new Hashtable();
				params.put("FILE_APPD_ID", fileIds[0]);
				RowSet fileSet = boardFile.select(params);
				// The lookup takes the first returned row as the description of the file.
				Row row = fileSet.getRow(0);

				// The count is raised before the file is opened, so a download that then fails
				// still counts.
				boardFile.updateDownCount(fileIds[0]);

				res.setContentType("application/x-msdownload;charset=EUC_KR");
				// The visible name is the original upload name (appd_file_name), while the bytes
				// come from save_file_name on disk.
				res.setHeader("Content-Disposition", "attachment;filename="+to_ksc(row.getString("appd_file_name"))+";");
            
				filepath = formatDir(path) + row.getString("save_file_name");

				File file = new File(filepath);
            
				FileInputStream fins = new FileInputStream(file);
				try {
				ServletOutputStream outs = res.getOutputStream();
        
				// Copies in 1024-byte chunks until read returns -1; the finally closes the input
				// even if writing fails.
				int read = fins.read(b);

				while (read != -1) {
					outs.write(b, 0, read);
					read = fins.read(b);
				}
				outs.close();
				} finally {
				fins.close();
				}
			}
			else if ( fileIds.length > 1 ) {
				res.setContentType("application/zip");
				res.setHeader("Content-Disposition", "attachment;filename="+zipFilename+";");

				ServletOutputStream sout = res.getOutputStream();
				ZipOutputStream zipoutputstream = new ZipOutputStream(sout);
				
				BoardFileController boardFile = new BoardFileController();

				// for문 루프 돌리면서
				for ( int i=0; i <fileIds.length ; i++) {
					Hashtable params = new Hashtable();
					params.put("FILE_APPD_ID", fileIds[i]);
					
					boardFile.updateDownCount(fileIds[i]); 

					RowSet fileSet = boardFile.select(params);
					Row row = fileSet.getRow(0);

					filepath = formatDir(path) + row.getString("save_file_name");
					File file = new File(filepath);

					// Entries are named by the stored file name, not the original upload name.
					addOneFile(file, zipoutputstream);

				}

				zipoutputstream.setMethod (ZipOutputStream.DEFLATED);
				zipoutputstream.close();

			}
		}
    }catch (Exception e){
      printError(res,e.getMessage());
    }
  }

  /**
   * Appends the platform separator unless already present: "/data/board" becomes "/data/board/" on
   * Unix; null stays null.
   */
  private String formatDir(String dir){
    if(dir == null)return null;

    if (!dir.endsWith(File.separator)) 
        return dir + File.separator;
    else
        return dir;
  }

  /**
   * Writes a two-line plain message as text/html; an IOException while writing is dropped.
   */
  private void printError(HttpServletResponse res,String msg){
      try{    
          res.setContentType("text/html");
          PrintStream out = new PrintStream(res.getOutputStream());
          out.println("File Download Error : " + msg);
          out = new PrintStream(res.getOutputStream());
          out.println("\nTry later.");
      }catch(IOException ioe){}
  }

  /**
   * Makes two passes over the file: the first computes its CRC-32 so size, time and CRC can be set
   * on the entry before putNextEntry, and the second copies the bytes into the archive. Failures
   * in either pass are printed and not rethrown, so the loop in doGet goes on with the next id; a
   * repeated entry name makes putNextEntry throw and that file is left out.
   */
  private void addOneFile(File file, ZipOutputStream zipoutputstream) {
      ZipEntry zipentry=new ZipEntry(file.getName());
      CRC32 crc32=new CRC32();
      byte buffer[]=new byte[1024];
      int n;
      try {
              FileInputStream fileinputstream=new FileInputStream(file);
              try {
              while((n=fileinputstream.read(buffer))>-1) { crc32.update(buffer, 0, n); }
              } finally {
              fileinputstream.close();
              }
      } catch (Exception ex) {
              System.out.println("Error in computing CRC:");
              ex.printStackTrace();
      }
      zipentry.setSize(file.length());
      zipentry.setTime(file.lastModified());
      zipentry.setCrc(crc32.getValue());
      try {
              zipoutputstream.putNextEntry(zipentry);
              FileInputStream fileinputstream=new FileInputStream(file);
              try {
              while((n=fileinputstream.read(buffer))>-1) { zipoutputstream.write(buffer, 0, n); }
              } finally {
              fileinputstream.close();
              }
              zipoutputstream.closeEntry();
      } catch (Exception ex) {
              System.out.println("Error in writing data:");
              ex.printStackTrace();
      }
      return ;
  }  

}
