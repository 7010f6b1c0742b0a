package elletia.fw.util;

/**
 * Per-file metadata. writeFiles fills originFilename, savedFilename, fileSize and localPath; the
 * remaining fields are set only by other callers.
 */
public class FileInfo {

	/**
	 * <code>String</code>
	 */
	String originFilename_;

	/**
	 * <code>String</code>
	 */
	String contentType_;

	/**
	 * <code>String</code>
	 */
	String savedFilename_;

	/**
	 * <code>byte[]</code>
	 */
	byte[] fileContent_;

	/**
	 * <code>long</code>
	 */
	long fileSize_;

	/**
	 * <code>String</code>
	 */
	String localPath_;
	
	/**
	 * <code>String</code>
	 */
	String virtualPath_;
	
	/**
	 * <code>String</code>
	 */
	String name_;

	/**
	 * @return Returns the originFilename.
	 */
	public String getOriginFilename() {
		return originFilename_;
	}

	/**
	 * @param originFilename
	 *            The originFilename to set.
	 */
	public void setOriginFilename(String originFilename) {
		this.originFilename_ = originFilename;
	}

	/**
	 * @return Returns the contentType.
	 */
	public String getContentType() {
		return contentType_;
	}

	/**
	 * @param contentType
	 *            The contentType to set.
	 */
	public void setContentType(String contentType) {
		this.contentType_ = contentType;
	}

	/**
	 * @return Returns the savedFilename.
	 */
	public String getSavedFilename() {
		return savedFilename_;
	}

	/**
	 * @param savedFilename
	 *            The savedFilename to set.
	 */
	public void setSavedFilename(String savedFilename) {
		this.savedFilename_ = savedFilename;
	}

	/**
	 * @return Returns the fileContent.
	 */
	public byte[] getFileContent() {
		return fileContent_;
	}

	/**
	 * @param fileContent
	 *            The fileContent to set.
	 */
	public void setFileContent(byte[] fileContent) {
		// The array reference is stored as given, so later changes by the caller show through.
		this.fileContent_ = fileContent;
	}

	/**
	 * @return Returns the fileSize.
	 */
	public long getFileSize() {
		return fileSize_;
	}

	/**
	 * @param fileSize
	 *            The fileSize to set.
	 */
	public void setFileSize(long fileSize) {
		// In writeFiles this is the byte count under the platform default charset.
		this.fileSize_ = fileSize;
	}

	/**
	 * @return Returns the localPath.
	 */
	public String getLocalPath() {
		return localPath_;
	}

	/**
	 * @param localPath
	 *            The localPath to set.
	 */
	public void setLocalPath(String localPath) {
		// In writeFiles this is the directory without the trailing separator.
		this.localPath_ = localPath;
	}

	public String getVirtualPath() {
		return virtualPath_;
	}

	public void setVirtualPath(String virtualPath) {
		this.virtualPath_ = virtualPath;
	}

	/**
	 * 해당 파일의 이름을 입력한다.
	 * @param name
	 */
	public void setName(String name){
		// Kept apart from originFilename and savedFilename. Nothing here ties them together.
		this.name_ = name;
	}
	
	/**
	 * 해당 파일의 이름을 반환한다.
	 * @return
	 */
	public String getName(){
		return this.name_;
	}
	
}
