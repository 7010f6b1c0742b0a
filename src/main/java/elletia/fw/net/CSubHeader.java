/*
 * Sends and receives payloads that are each prefixed by a 268-byte sub header: a 260-byte
 * zero-padded name, the payload length at offset 260, and a position at 264 that writers set to 0.
 * The writeTo overloads send a string (with or without that header) or a set of files, copying
 * file bodies in FILE_BUFF chunks. readIn either reads a given count of header-plus-body pairs
 * into files under a directory or copies a known byte count into one file. Every method shares the
 * instance buffers, so calls on one instance must not overlap.
 */
package elletia.fw.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import elletia.fw.util.Assert;

/**
 * CSubHeader.java
 * 네트웍 헤더중 하나로서 268Byte 의 길이로 고정되어 있다.
 * 기본위치 elletia.fw.net
 */
class CSubHeader 
{
	/**
	 * Modes accepted by checkFileAssertion; any other value makes it throw.
	 */
	protected static final int FILE_READ        = 100;
	protected static final int FILE_WRITE       = 101;
	
	/**
	 * Chunk buffer for copying file bodies in both directions.
	 */
	private final byte[]       FILE_BUFF;
	/**
	 * The constructor sizes FILE_BUFF from this, and readIn starts its chunk size from it, so the
	 * two must stay equal.
	 */
	int      FILE_BUFF_SIZE =  4096;

	/**
	 * 260 name bytes + 4 length + 4 position.
	 */
	protected static final int BUFF_LENGTH          = 268;
	protected static final int FILE_NAME_BUFF_SIZE  = 260;

	
	/**
	 * A source of zeros for blanking BUFF between headers.
	 */
	private final byte[]       ZERO_BUFF        = new byte[BUFF_LENGTH];
	private final byte[]       BUFF             = new byte[BUFF_LENGTH];
	private final byte[]       FILE_NAME_BUFF;
	private final byte[]       TMP_BUFF;

	
	
	/**
	 * Field initializers run before this body, so FILE_BUFF_SIZE already holds 4096 here.
	 */
	CSubHeader()
	{
		FILE_BUFF      = new byte[FILE_BUFF_SIZE]; 
		FILE_NAME_BUFF = new byte[FILE_NAME_BUFF_SIZE];
		TMP_BUFF       = new byte[4];
	}

	private void clearBuffer()
	{
		// BUFF is blanked so that a short name is followed by zeros instead of the tail of a
		// longer earlier name. The receiver relies on that padding when it trims.
		System.arraycopy(ZERO_BUFF, 0, BUFF     , 0, BUFF_LENGTH);
		System.arraycopy(ZERO_BUFF, 0, FILE_BUFF, 0, FILE_NAME_BUFF_SIZE);
	}
	
	//write length
	public int writeTo(StringBuffer strBuff, String fileName, OutputStream out) throws IOException
	{
	    Assert.isNotNull(strBuff);
        Assert.isNotNull(fileName);
        
	    // getBytes uses the platform default charset, so both ends must share it for names and
	    // text to match.
	    final byte[] byteBuff = strBuff.toString().getBytes();
	    final int    size     = byteBuff.length;
	    
	    clearBuffer();

	    final byte[] btFileName = fileName.getBytes();
	    // A name longer than 260 bytes makes arraycopy throw IndexOutOfBoundsException.
	    System.arraycopy(btFileName                     , 0, BUFF, 0               , btFileName.length);
	    // The length is the encoded byte count, not the character count. For example, "abc" gives
	    // 3.
	    System.arraycopy(CByteConvertor.toBytes(byteBuff.length), 0, BUFF, FILE_NAME_BUFF_SIZE, 4);
	    System.arraycopy(CByteConvertor.toBytes(0)              , 0, BUFF, FILE_NAME_BUFF_SIZE + 4, 4);
	    
	    // The header goes first so the reader knows how many payload bytes follow.
	    out.write(BUFF);
	    
	    System.arraycopy(BUFF, FILE_NAME_BUFF_SIZE, TMP_BUFF, 0, 4);
	    System.arraycopy(BUFF, FILE_NAME_BUFF_SIZE + 4, TMP_BUFF, 0, 4);
	    
	    // Returns only the payload size; the 268 header bytes are not counted.
	    out.write(byteBuff);
	    return byteBuff.length;
	}
	
	
	/**
	 * Unlike the overload above, no header is sent, only the encoded bytes, whose count is
	 * returned.
	 */
	public int writeTo(StringBuffer strBuff, OutputStream out) throws IOException
	{
		Assert.isNotNull(strBuff);

		final byte[] byteBuff = strBuff.toString().getBytes();
		final int    size     = byteBuff.length;

		clearBuffer();
		System.out.println("[[ SEND ]]CSubHeader.java writeTo buffer : "+new String(byteBuff,0,byteBuff.length));
		
		System.arraycopy(BUFF, FILE_NAME_BUFF_SIZE, TMP_BUFF, 0, 4);
		System.arraycopy(BUFF, FILE_NAME_BUFF_SIZE + 4, TMP_BUFF, 0, 4);

		
		out.write(byteBuff);
		return byteBuff.length;
	}
	
	/**
	 * Method Send files to socket
	 * @param   srcFiles      보내야 할 파일.
	 * @param   out           출력 OutputStream
	 * @return  int           파일 배열의 길이
	 */
	public int writeTo(File[] srcFiles, OutputStream out) throws IOException
	{
	    Assert.isNotNull(srcFiles, "SubHeader File Array Is NULL.");
	    
	    byte[]       btFileName = null;
	    InputStream  in         = null;
	    
	    // A directory gets no header and no body, yet it is still counted in the returned
	    // srcFiles.length.
	    for (int i =0; i < srcFiles.length; i++)
	    {
	        Assert.isNotNull(srcFiles[i], "File Obj Is Null.");

	        if (!srcFiles[i].isDirectory())
	        {
				//checking
            	checkFileAssertion(srcFiles[i], FILE_READ);
            	//buffer clear
                clearBuffer();
            
                //file name, file length, position
                btFileName  = srcFiles[i].getName().getBytes();
                // getName drops the directory part, so only the bare file name travels.
                System.arraycopy(btFileName                     , 0, BUFF, 0               , btFileName.length);
                // The length field is 4 bytes, so the file size is cast to int here.
                System.arraycopy(CByteConvertor.toBytes((int) srcFiles[i].length()), 0, BUFF, FILE_NAME_BUFF_SIZE, 4);
                System.arraycopy(CByteConvertor.toBytes(0)              , 0, BUFF, FILE_NAME_BUFF_SIZE + 4, 4);
                
                //write subheader
                out.write(BUFF);
                
                //write whole file
                in = new FileInputStream(srcFiles[i]);
                try
                {
	                int size     = 0;
	                int count    = 0;
	                int length   = (int) srcFiles[i].length();
	                // Copies up to 4096 bytes per read until length bytes are sent. For example, a
	                // 10000-byte file goes out as 4096, 4096 and 1808.
	                for (; size < length ; )
	                {
	                	count = in.read(FILE_BUFF);
	                	if (count == -1) break;

	                	out.write(FILE_BUFF, 0, count);
						size += count;
	                }
	                // If the file shrank during the copy, EOF ends the loop early and this count
	                // no longer matches.
	                Assert.isTrue(size == srcFiles[i].length(), "FileLength != SendedLength");
                }
                finally
                {
	                // Closing in finally releases the file even when a socket write throws.
	                in.close();
                }
	        }//end of if
	    }//end of for
	    // One flush after all files, not one per file.
	    out.flush();
	    return srcFiles.length;
	}
	
	
	/**
	 * Method Send files to socket
	 * @param   srcFiles      보내야 할 파일.
	 * @param   out           출력 OutputStream
	 * @param   alias         전송할 파일 이름
	 * @return  int           파일 배열의 길이
	 */
	public int writeTo(File[] srcFiles, OutputStream out, String[] alias) throws IOException
    {
        // alias[i] is read with the same index as srcFiles[i], so alias needs an entry for every
        // position that holds a non-directory file.
        Assert.isNotNull(srcFiles, "SubHeader File Array Is NULL.");
        
        byte[]       btFileName = null;
        InputStream  in         = null;
        
        for (int i =0; i < srcFiles.length; i++)
        {
            Assert.isNotNull(srcFiles[i], "File Obj Is Null.");

            if (!srcFiles[i].isDirectory())
            {
                //checking
                checkFileAssertion(srcFiles[i], FILE_READ);
                //buffer clear
                clearBuffer();
            
                //file name, file length, position
                btFileName  = alias[i].getBytes();
                System.arraycopy(btFileName                     , 0, BUFF, 0               , btFileName.length);
                System.arraycopy(CByteConvertor.toBytes((int) srcFiles[i].length()), 0, BUFF, FILE_NAME_BUFF_SIZE, 4);
                System.arraycopy(CByteConvertor.toBytes(0)              , 0, BUFF, FILE_NAME_BUFF_SIZE + 4, 4);
                System.out.println(" \t\t==> CSubHeader.java writeTo btfileName"+btFileName);
                //write subheader
                out.write(BUFF);
                System.out.println("send file : "+new String(BUFF,0,btFileName.length));
                //write whole file
                in = new FileInputStream(srcFiles[i]);
                try
                {
                    int size     = 0;
                    int count    = 0;
                    int length   = (int) srcFiles[i].length();
                    for (; size < length ; )
                    {
                        count = in.read(FILE_BUFF);
                        if (count == -1) break;

                        out.write(FILE_BUFF, 0, count);
                        size += count;
                    }
                    Assert.isTrue(size == srcFiles[i].length(), "FileLength != SendedLength");
                }
                finally
                {
                    in.close();
                }
            }//end of if
        }//end of for
        out.flush();
        return srcFiles.length;
    }

	/**
     * Method Read a file inputstream
     * @param   path             입력 경로
     * @param   cnt              기대하는 파일 수
     * @param   in             InputStream
     * @return  File[]
     */
    public File[] readIn(File path, int cnt, InputStream in) throws IOException
    {
        // A count below 1 returns an empty array without touching the stream or the directory.
        if (cnt < 1) return new File[0];
        
        File[]       rcvFiles;
        OutputStream fileOut;
        {
	        String fileName;
	        int    length;
			int    headerRead; 
            {
				rcvFiles = new File[cnt]; 
                {
					
					// The target directory tree is created on demand.
					if (!path.exists()) path.mkdirs();

	                fileOut = null; 
                    for (int i =0 ; i < cnt; i++)
                    {
						clearBuffer();

						// Each file must begin with a full 268-byte header; a short read means the
						// stream ended.
						Assert.isLegal(
								(headerRead = in.readNBytes(BUFF, 0, BUFF_LENGTH)) == BUFF_LENGTH
								, "Net Assertion Failed: defined subheader size :" + BUFF_LENGTH + " rcved byte:" + headerRead);
						
						System.arraycopy(BUFF, 0, FILE_NAME_BUFF, 0, FILE_NAME_BUFF_SIZE);
						// trim strips the zero padding, because NUL is among the characters at or
						// below U+0020 that trim removes.
						fileName = new String(FILE_NAME_BUFF).trim();
						{
							System.arraycopy(BUFF, FILE_NAME_BUFF_SIZE, TMP_BUFF, 0, 4);
							length      = CByteConvertor.toInteger(TMP_BUFF);
                        }
                        {
                            System.arraycopy(BUFF, FILE_NAME_BUFF_SIZE + 4, TMP_BUFF, 0, 4);
							// The position is decoded only to skip its slot; it has no effect.
							int position = CByteConvertor.toInteger(TMP_BUFF);
							//위치 값은 현재 사용하지 않음
                        }
						// Names such as "../x" are rejected here before any file is opened.
						rcvFiles[i] = resolveInPath(path, fileName);
                        {
                            //receiving file
							fileOut          = new FileOutputStream(rcvFiles[i]);
							try
							{
							
	                        int totalRcvSize = 0;
	                        int read         = 0;
							int buffSize	 = FILE_BUFF_SIZE;
	                        {
		                        // The chunk never exceeds the remaining bytes. For length 5000,
		                        // 4096 bytes are read and then min(4096, 904) = 904. For length 0
		                        // the loop is skipped and an empty file is created.
		                        buffSize = Math.min(buffSize, length);
		                        while (totalRcvSize < length)
		                        {
		                            // read may return fewer bytes than asked; the loop keeps going
		                            // by adding the actual count.
		                            read = in.read(FILE_BUFF, 0, buffSize);
		                            fileOut.write(FILE_BUFF, 0, read);
		                            
		                            totalRcvSize += read;
		                            buffSize = Math.min(buffSize, length - totalRcvSize);
		                        }
		                        // Confirms the exact number of body bytes was consumed, so the
		                        // next header starts at the right place.
		                        Assert.isTrue(length == totalRcvSize, "Net Assertion Failed: subHeader Length:(" + length + ") != RcvLength(" + totalRcvSize + ")");
	                        }
	                        fileOut.flush();
							}
							finally
							{
	                        fileOut.close();
							}
                        }
                    }//end of for
                }
            }
        }
        return rcvFiles;
    }
	//readinto stream
	public File readIn(File path, InputStream in, int length) throws IOException
	{
		// path is the destination file itself; FileOutputStream creates it or truncates an
		// existing one.
		final OutputStream fileOut          = new FileOutputStream(path);
		try
		{
			clearBuffer();
			{
                    int totalRcvSize = 0;
                    int read         = 0;
					int buffSize	 = FILE_BUFF_SIZE;
				{
					// Same chunking as the multi-file readIn, bounded by the caller-given length.
					buffSize = Math.min(buffSize, length);
					while (totalRcvSize < length)
					{
						read = in.read(FILE_BUFF, 0, buffSize);
						fileOut.write(FILE_BUFF, 0, read);
                            
						totalRcvSize += read;
						buffSize = Math.min(buffSize, length - totalRcvSize);
					}
					Assert.isTrue(length == totalRcvSize,
								  "Net Assertion Failed: subHeader Length:("
								  + length + ") != RcvLength(" + totalRcvSize + ")");
				}
				fileOut.flush();
			}
		}
		finally
		{
			fileOut.close();
		}
		// Returns the same File it was given, now filled.
		return path;
	}

    
    
    private static File resolveInPath(File base, String name) throws IOException
    {
        // Canonical paths resolve "." and ".." (and symbolic links), so the prefix test compares
        // real locations.
        final File   target     = new File(base, name);
        String       basePath   = base.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        // The trailing separator stops base "/data/in" from accepting "/data/inbox/x" by plain
        // prefix.
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        Assert.isTrue(targetPath.startsWith(basePath),
                "Net Assertion Failed: File Name Is Out Of Path - " + name);
        return target;
    }

    /**
     * Method checkFileAssertion
     * @param   file           확인할 File
     * @param   mode           FILE_READ or FILE_WRITE
     */
    protected void checkFileAssertion(File file, int mode)
    {
        Assert.isNotNull(file, "Net Assertion Failed: File Is null.");
        switch (mode)
        {
        	case FILE_READ:
                // For FILE_READ, the file must be readable by this process.
                Assert.isTrue(file.canRead(),
                        "Net Assertion Failed: Can't Read File - " + file.getAbsolutePath());
                break;
        	case FILE_WRITE: 
        	    Assert.isTrue(file.canWrite(),
                        "Net Assertion Failed: Can't Write File - " + file.getAbsolutePath());
                break;
            default:
        	    // An unknown mode throws directly instead of going through Assert.
        	    throw new RuntimeException("Net Assertion Failed: Unkown File Mode : " + mode);
        };
        
        // Runs after the mode check, so a directory is rejected even when it is readable or
        // writable.
        Assert.isTrue(!file.isDirectory(),
                "Net Assertion Failed: Is Not a File - " + file.getAbsolutePath());
    }
    
}
