/*
 * Writes, reads, renames and deletes files on the local disk using path strings that callers join
 * by plain concatenation, so directory arguments are expected to end in a separator. The byte
 * writer first creates any missing parent directories. When asked for a unique name, the writers
 * probe the disk for a free "_vN" variant of the requested name. writeFiles walks a
 * name-to-content map, writes each entry through the byte writer and records a FileInfo for each
 * file written. getFileList returns that record, which reflects only the latest writeFiles call on
 * this instance.
 */
package elletia.fw.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import elletia.fw.logger.Log;

public class FileHndr {

	/**
	 * Slice size used by writeFile(String, byte[]): at most 1,048,576 bytes go to the buffered
	 * stream per write call.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024;

	/**
	 * FileInfo entries from the latest writeFiles call with a non-null map; it stays null until
	 * such a call and is not guarded by any lock.
	 */
	private List fileList;

	/**
	 * The two parts are joined with no separator and only the text before the last '/' is created,
	 * so path "/data/" with dirname "x" creates "/data", while dirname "x/" creates "/data/x".
	 */
	public void makeDirectory(String path, String dirname) throws Exception {
		makeDirectory(path + dirname);
	}

	/*******************************************************************************************************************
	 *******************************************************************************************************************
	 * 해당경로에대한 디렉토리를 생성한다. <br>
	 * <br>
	 * 예)path=C:\banner\a.txt 면 C:\banner\ 에대한디렉토리를생성한다.<br>
	 *******************************************************************************************************************
	 ******************************************************************************************************************/
	public boolean makeDirectory(String path) throws Exception {
		boolean iscreate = false;

		// Converting to '/' lets a single lastIndexOf find the parent on every platform; on
		// Windows "C:\banner\a.txt" becomes "C:/banner/a.txt" and "C:/banner" is created.
		if (File.separatorChar != '/') {
			path = path.replace(File.separatorChar, '/');
		}
		if (path.indexOf('/') != -1) {
			String dirpath = path.substring(0, path.lastIndexOf('/'));
			File f = new File(dirpath);
			if (!f.exists()) {
				// The result is true only when the directory was missing and mkdirs built it; an
				// existing directory or a path with no '/' gives false.
				iscreate = f.mkdirs();
			}
		}

		return iscreate;
	}

	/*******************************************************************************************************************
	 *******************************************************************************************************************
	 * 해당경로에대한 디렉토리를 생성한다. <br>
	 * <br>
	 * 예)path=C:\banner\a.txt 면 C:\banner\ 에대한디렉토리를생성한다.<br>
	 *******************************************************************************************************************
	 ******************************************************************************************************************/
	private void checkDirectory(String path) throws java.io.IOException {
		if (File.separatorChar != '/') {
			path = path.replace(File.separatorChar, '/');
		}
		// Uses the same parent-directory rule as makeDirectory but ignores the mkdirs result, so a
		// failure only shows when the output stream is opened.
		if (path.indexOf('/') != -1) {
			String dirpath = path.substring(0, path.lastIndexOf('/'));

			File f = new File(dirpath);

			if (!f.exists())
				f.mkdirs();

		}
	}

	/***************************************************************************
	 ****************************************************************************
	 * 파일명을 키로, 파일내용을 값으로 담은 Hashtable을 받아 각각의 파일로 저장한다. <br>
	 ****************************************************************************
	 ***************************************************************************/
	public boolean writeFiles(Hashtable files, String Path, String addPath,
			boolean isUnique) {
		// Stays false for a null or empty map; after the loop it holds the result of the last
		// write.
		boolean isCreateFiles = false;
		java.util.Enumeration keys = null;
		StringBuffer buffer = null;
		int index = 0;
		try {
			if (files != null) {
				keys = files.keys();
				// A new list is created for each call, so entries from an earlier call are dropped
				// even if this call fails partway.
				fileList = new ArrayList();
				while (keys.hasMoreElements()) {
					FileInfo fileinfo = new FileInfo();
					buffer = new StringBuffer();
					String uniquename = null;
					String fileDir = null;

					String filename = (String) keys.nextElement();// 파일이름

					// With isUnique the name on disk may differ from the map key, but the key is
					// still recorded as the origin name below.
					if (isUnique) {
						if (addPath != null) {
							
							// Path is joined directly, so it must end with a separator for both
							// the probe and the write to land in the intended directory.
							uniquename = getUniqueFileName(Path + addPath + "/", filename);
							
							buffer.append(Path).append(addPath).append("/").append(uniquename);
						} else {
							
							uniquename = getUniqueFileName(Path, filename);
							buffer.append(Path).append(uniquename);
						}
						
						fileinfo.setSavedFilename(uniquename);
					} else {
						if (addPath != null) {
							buffer.append(Path).append(addPath).append("/").append(filename);
						} else {
							buffer.append(Path).append(filename);
						}

						fileinfo.setSavedFilename(filename);
					}

					fileDir = buffer.toString();

					// 파일내용
					String content = (String) files.get(filename);
					
					// Encoded with the platform default charset; the recorded size is the byte
					// count, which exceeds content.length() for multi-byte characters.
					byte[] bytes = content.getBytes();
					
					fileinfo.setOriginFilename(filename);
					fileinfo.setFileSize(new Integer(bytes.length).longValue());
					
					// When addPath is used, the recorded local path has no trailing '/', unlike
					// the write path built above.
					if (addPath != null) {
						fileinfo.setLocalPath(Path + addPath);
					} else {
						fileinfo.setLocalPath(Path);
					}

					isCreateFiles = writeFile(fileDir, bytes);

					// The first failed write ends the loop: files already written stay on disk and
					// in fileList, while the failed key and any later keys are left out and false
					// is returned.
					if (!isCreateFiles) {
						break;
					}
					fileList.add(fileinfo);
				}
			}
		} catch (Exception e) {
			// A key or value that is not a String fails its cast, lands here and makes the whole
			// call return false.
			isCreateFiles = false;
			Log.error(" FileHndr.writeFiles() Exception ");
			Log.error(e);
		}
		return isCreateFiles;
	}

	/*******************************************************************************************************************
	 ******************************************************************************************************************* 
	 * byte[] 값을 path경로의 filename에 파일을 생성한다.<br>
	 *******************************************************************************************************************
	 ******************************************************************************************************************/
	public boolean writeFile(String path, byte[] data) {
		// Set to true only after every byte is written and both streams are closed; a null array
		// throws inside the try and yields false.
		boolean iscreate = false;
		int totFileSize = 0;
		FileOutputStream fos = null;

		try {
			totFileSize = data.length;

			System.out.println("before checkDirectory :" + path);

			checkDirectory(path); // 경로상에 있는 디렉토리가 없을시 생성한다.

			System.out.println("bytes.length :" + totFileSize);
			// Null열을 만들지 않으려면 그 객체를 생성 후 처리가 완료되면 즉시 닫아야한다.
			fos = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			int chunkSize = 0;
			int offset = 0;

			// Writes the array in slices of at most BUFFER_SIZE: a 2.5 MiB array goes out as
			// 1,048,576, 1,048,576 and 524,288 bytes, then the remaining count is 0 and the
			// streams close. An empty array goes straight to closing, leaving an empty file and
			// returning true.
			do {
				if (totFileSize - BUFFER_SIZE > 0) {
					chunkSize = BUFFER_SIZE;
				} else {
					chunkSize = totFileSize;
				}

				if (totFileSize == 0) {
					// Closing the buffered stream first pushes its remaining bytes into fos before
					// fos itself is closed.
					bos.close();
					fos.close();
					iscreate = true;
					break;
				} else {
					bos.write(data, offset, chunkSize);
					offset += chunkSize;
					totFileSize -= chunkSize;
					System.out.println(" buffer  : " + chunkSize);
				}
			} while (true);

		} catch (java.io.IOException e) {// 파일 I/O 관련 이곳으로 빠진다.
			Log.error("FileHndr.writeFile(filename, bytes) IOException ");
			Log.error(e);
		} catch (Exception e) {
			Log.error("FileHndr.writeFile(filename, bytes) Exception ");
			Log.error(e);
		} finally {
			// The success path has already closed both streams, so this close runs only after a
			// failure, to release the file handle.
			if (!iscreate && fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return iscreate;

	}

	/**************************************************************************
	 **************************************************************************
	 * <code>String</code>값을 파일로 생성한다. <br>
	 * 파일명이 같을경우 지정한 규칙에 의거하여 새로운 파일명에 저장될수도 있으므로주의
	 * 
	 * @param path
	 *            , fileName, body, isUnique
	 * @return 생성된 임의의 파일명
	 **************************************************************************
	 **************************************************************************/
	public String writeFile(String path, String fileName, String body,
			boolean isUnique) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		// The name written, which may differ from fileName when isUnique is set; null when writing
		// fails.
		String uniqueFile = "";
		String filePath = "";
		try {
			// Unlike the byte writer, this method creates no missing directories, so a missing
			// directory raises an IOException and null is returned. FileWriter encodes with the
			// platform default charset.
			if (isUnique) {
				uniqueFile = getUniqueFileName(path, fileName);
				filePath = path + uniqueFile;
			} else {
				filePath = path + fileName;
				uniqueFile = fileName;
			}

			System.out.println(" ****************** uniqueFile : "+ uniqueFile);

			fw = new FileWriter(filePath);
			bw = new BufferedWriter(fw);

			bw.write(body);
			bw.flush();

		} catch (IOException ioe) {
			ioe.printStackTrace();
			uniqueFile = null;
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
				if (bw != null) {
					bw.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return uniqueFile;
	}

	/***************************************************************************
	 ****************************************************************************
	 * 지정한 규칙에 의거하여 파일명에 새로운 유일한 이름으로 변형하여 반환시킴. <br>
	 * <br>
	 * 지정한 경로와 지정한 파일이름으로 조합된 파일을 검색하여 존재할경우, <br>
	 * 해당파일명에 _v#. 과 같은 형태로 존재하지 않는 # 을 붙여서 반환시킨다.
	 * 
	 * @param path
	 *            , fileName
	 * @return String
	 ****************************************************************************
	 ***************************************************************************/

	private String getUniqueFileName(String path, String fileName) {
		// A null name or path returns null without touching the disk.
		if (fileName == null)
			return null;

		if (path == null)
			return null;

		path = path.replace(File.separatorChar, '/');

		String uniqueName = fileName;
		String candidateName = "";
		String firstName = "";
		String lastName = "";
		// The first dot splits stem from extension, so "a.b.txt" gives stem "a" and extension
		// "b.txt", and a name with no dot gets no extension appended.
		int nIdx = fileName.indexOf(".");

		if (nIdx != -1) {
			firstName = new String(fileName.substring(0, nIdx));
			lastName = new String(fileName.substring(nIdx + 1));
		} else {
			firstName = new String(fileName);
			lastName = "";
		}

		File file_ = new File(path + fileName);

		int nNum = 0;
		// A stem ending in "_v" plus one to nine digits continues that count: for "report_v3.txt"
		// probing starts at 4, so if that name is taken the result is "report_v4.txt". Other
		// suffixes such as "_vx" count as unversioned.
		int idx = firstName.lastIndexOf("_v");
		if (idx != -1) {
			String versionText = firstName.substring(idx + 2);
			if (versionText.matches("\\d{1,9}")) {
				nNum = Integer.parseInt(versionText) + 1;
			} else {
				idx = -1;
			}
		}

		// Probes until a name is free and returns the requested name unchanged if it does not
		// exist. Example: if "report.txt" and "report_v0.txt" both exist, "report_v0.txt" is tried
		// next and then "report_v1.txt", which is returned if free.
		while (file_.exists()) {
			if (idx != -1) {
				candidateName = firstName.substring(0, idx + 2) + nNum;

			} else {
				candidateName = firstName + "_v" + nNum;
			}
			if (nIdx != -1) {
				candidateName = candidateName + "." + lastName;
			}
			uniqueName = candidateName;

			file_ = new File(path + candidateName);
			nNum++;
		}
		return uniqueName;
	}

	/***************************************************************************
	 ****************************************************************************
	 * orgName -> newName <br>
	 * 파일명 변경
	 * 
	 * @param path
	 *            , orgName, newName
	 * @return boolean
	 ****************************************************************************
	 ***************************************************************************/
	public boolean renameFile(String path, String orgName, String newName)
			throws IOException {
		// The parts are concatenated with no separator, so path must end with one.
		return renameFile(path + orgName, path + newName);
	}

	/***************************************************************************
	 ****************************************************************************
	 * 파일명 변경
	 * 
	 * @param oldFileName
	 *            , newFileName
	 * @return boolean
	 ****************************************************************************
	 ***************************************************************************/
	public boolean renameFile(String oldFileName, String newFileName)
			throws IOException {
		boolean isReNafile = false;
		if (File.separatorChar != '/') {
			oldFileName = oldFileName.replace(File.separatorChar, '/');
			newFileName = newFileName.replace(File.separatorChar, '/');
		}
		File oldFile = new File(oldFileName);
		File newFile = new File(newFileName);

		// A missing source returns false and changes nothing; otherwise the result is whatever
		// File.renameTo reports.
		if (!oldFile.exists()) {
			Log.debug("FileHndr.renameFile() Not Exist Source File : "
					+ oldFile);
			return isReNafile;
		} else {
			isReNafile = oldFile.renameTo(newFile);
			return isReNafile;
		}
	}

	/***************************************************************************
	 ****************************************************************************
	 * 파일 가져오기 <br>
	 * <br>
	 * 지정한 경로와 파일명을 조합하여 가져온 파일을 String값으로 반환시킨다.
	 * 
	 * @param filePath
	 *            , filename
	 * @return String
	 ****************************************************************************
	 ***************************************************************************/
	public String readFileTwo(String filePath, String filename) {
		// Decoded with the platform default charset. When readFile returns null, null is
		// returned.
		byte[] data = readFile(filePath + filename);
		if (data == null)
			return null;
		return new String(data);
	}

	/***************************************************************************
	 ****************************************************************************
	 * 파일 가져오기 <br>
	 * <br>
	 * 지정한 경로와 파일명을 조합하여 가져온 파일을 String값으로 반환시킨다.
	 * 
	 * @param filepath
	 *            , filename
	 * @return String
	 ****************************************************************************
	 ***************************************************************************/
	public String readFile(String filepath, String filename) {
		// Behaves the same as readFileTwo: the bytes are decoded with the platform default charset
		// and a failed read gives null.
		byte data[] = readFile(filepath + filename);
		if (data == null)
			return null;
		return new String(data);
	}

	/***************************************************************************
	 ****************************************************************************
	 * 파일 가져오기 <br>
	 * 파일을 읽어 byte[]형태로 가져온다. <br>
	 * 
	 * @param fileDir
	 * @return 읽은 파일 내용, 읽기 실패시 null
	 ****************************************************************************
	 ***************************************************************************/
	synchronized public byte[] readFile(String fileDir) {
		byte[] data = null;
		FileInputStream fis = null;
		try {
			// The buffer is sized from available() and filled by one read call; if the stream
			// cannot be opened, data stays null and null is returned. The method is synchronized,
			// so reads on one instance run one at a time.
			fis = new FileInputStream(fileDir);
			data = new byte[fis.available()];
			fis.read(data);
			fis.close();
		} catch (java.io.IOException e) {
			e.printStackTrace(System.out);
			Log.error(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		return data;
	}

	/***************************************************************************
	 ****************************************************************************
	 * 지정한 경로와 파일명을 조합한 파일을 삭제시킨다. <br>
	 * 
	 * @param Path
	 *            , filename
	 * @return 처리 성공 여부
	 ****************************************************************************
	 ***************************************************************************/

	public boolean deleteFile(String Path, String filename) {
		boolean isDelete = false;
		try {

			if (filename == null)
				return false;

			if (Path == null)
				return false;

			// The result is true once this call returns without throwing, even when no file
			// existed or the delete reported false; only null arguments or an exception give
			// false.
			deleteFile(Path + filename);
			isDelete = true;
		} catch (java.io.IOException e) {// 파일 I/O 관련 이곳으로 빠진다.
			Log.error("FileHndr.deleteFiles() IOException");
			Log.error(e);
		} catch (Exception e) {
			Log.error("FileHndr.deleteFiles() Exception");
			Log.error(e);
		}
		return isDelete;
	}

	/***************************************************************************
	 ****************************************************************************
	 * 지정한 파일을 삭제시킨다. <br>
	 * 
	 * @param filename
	 * @return boolean
	 ****************************************************************************
	 ***************************************************************************/

	public boolean deleteFile(String filename) throws IOException {
		boolean isDelete = false;
		if (File.separatorChar != '/') {
			filename = filename.replace(File.separatorChar, '/');
		}
		File file = new File(filename);

		// A file that does not exist gives false without any error.
		if (file.exists()) {
			isDelete = file.delete();
		}
		return isDelete;
	}

	/***************************************************************************
	 ****************************************************************************
	 * writeFiles로 저장한 파일들의 정보 목록을 반환한다. <br>
	 * 
	 * @return List
	 ****************************************************************************
	 ***************************************************************************/

	public List getFileList() {
		// Returns null until writeFiles has run with a non-null map; each entry has its origin
		// name, saved name, byte size and local path set.
		return fileList;
	}

	/***************************************************************************
	 * 폴더경로 마지막에 File.separator 가 없을경우 붙여주는 메소드
	 **************************************************************************/
	private String formatDir(String dir) {

		if (dir == null) {
			return null;
		}

		// A null argument is passed through unchanged; the platform separator is appended rather
		// than '/', so "/tmp" becomes "/tmp/" on Unix.
		if (!dir.endsWith(File.separator)) {
			return dir + File.separator;
		}
		return dir;

	}

}
