package elletia.fw.util.multipart;

import java.io.File;

/**
 * 파일명을 변경 하는 정책을 가지는 클래스 
 */
public interface FileRenamePolicy {

	public File rename(File f);

}
