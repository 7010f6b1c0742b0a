package elletia.beans.check;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Spliter;

/**
 * &nbsp;콘텐츠/프리젠테이션/워크플로우 등<br>
 * &nbsp;콘텐츠의 기준이 되는 테이블 데이터를 관리하기 위한 Utility Class<br>
 */
public class CheckUtil implements RequestReference {

	/**
	 * 소켓 통로(inStream)를 통해서 각각의 정보를 데이터로 읽어오기 위한 method
	 * 
	 * @see elletia.beans.check.CheckUtil#readInfo(InputStream inStream)
	 * @param inStream
	 *            CheckServer를 통해서 넘어오는 소켓 채널, 입력 스트림
	 */
	public static Hashtable readData(InputStream inStream) {
		return readInfo(inStream);
	}

	/**
	 * Header정보는 일정한 라인을 가지고 있으며, 각각의 라인은 Key/Value 구조를 가지고 있음) 소켓
	 * 통로(inStream)를 통해서 Header에 정의된 정보를 읽어오기 위한 method
	 * 
	 * @param inStream
	 *            CheckServer를 통해서 넘어오는 소켓 채널, 입력 스트림
	 * @return - hashtable(['Header 정의','Header 정의 값'] 리턴)<br>
	 */
	public static Hashtable readInfo(InputStream inStream) {
		Hashtable data = null;
		ByteArrayOutputStream baos = null;

		boolean isLineEnd = false;
		int read = -1;
		try {
			data = new Hashtable();
			baos = new ByteArrayOutputStream();
			// 빈 줄(연속된 개행)을 만나면 헤더 읽기를 끝낸다
			while ((read = inStream.read()) != -1 && (!isLineEnd || read != '\n')) {
				if (read == '\n') {
					isLineEnd = true;
					String line = new String(baos.toByteArray(),
							"UTF-8");
					String result[] = Spliter.split(line, ":", 2);
					if (result != null && result.length == 2) {
						data.put(result[0].trim(), result[1].trim());
					}
					baos.reset();
				} else {
					isLineEnd = false;
					baos.write(read);
				}
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Header 정보는 일정한 라인을 가지고 있으며, 각각의 라인은 Key/Value 구조를 가지고 있음)<br>
	 * 소켓 통로(outStream)를 통해서 Header 정보를 write하기 위한 method
	 * 
	 * @param outStream
	 *            CheckServer를 통해서 넘어오는 소켓 채널, 출력 스트림
	 * @param table
	 *            Header 정보를 가지고 있는 Hashtable
	 */
	public static void writeInfo(OutputStream outStream, Hashtable table) {
		String lineEnd = "\n";
		String strInfoLine = "";
		String key = null;
		String value = null;
		try {
			if (table.size() == 0) {
				return;
			}
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				value = (String) table.get(key);
				strInfoLine += key + ": " + value + lineEnd;
			}
			strInfoLine += lineEnd;
			outStream.write(strInfoLine.getBytes("utf-8"));
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 소켓 통로(inStream)를 이용해서 들어오는 ACK 정보를 읽기 위한 method<br>
	 * Header Information의 RESULT: 1 정보를 얻기 위한 method
	 * 
	 * @param inStream
	 *            CheckServer를 통해서 넘어오는 소켓 채널, 입력 스트림
	 * @return - ack값(사용자 정의), 1(Success) or 0(Fail)
	 */
	public static int readAck(InputStream inStream) {
		Hashtable data = readInfo(inStream);
		if (data.get("RESULT") == null) {
			return 0;
		} else {
			return Integer.parseInt((String) data.get("RESULT"));
		}
	}

	/**
	 * 소켓 통로(outStream)를 이용해서 Header Information RESULT: 1 정보를 전송하기 위한 method
	 * 
	 * @param outStream
	 *            CheckServer를 통해서 넘어오는 소켓 채널, 출력 스트림
	 */
	public static void writeAck(OutputStream outStream) {
		String lineEnd = "\n";
		String strAckLine = "RESULT: 1 " + lineEnd + lineEnd;
		try {
			outStream.write(strAckLine.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Content Version 제어.
	 * 파일 이름이 "VERSION.xml" 이면 "NEW_VERSION.xml" 로 바꾼다.
	 */
	private static String getXMLContentFileName(Hashtable params) {
		String fileName = null;
		String version = null;
		String newVersion = null;

		try {
			fileName = (String) params.get("FILE_NAME");
			version = (String) params.get("VERSION");
			newVersion = (String) params.get("NEW_VERSION");
			if (fileName.equalsIgnoreCase(version + ".xml")) {
				fileName = newVersion + ".xml";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	public static File setFile(Hashtable params, String path) {
		InputStream inStream = (InputStream) params.get("INPUT_STREAM");
		OutputStream outStream = (OutputStream) params.get("OUTPUT_STREAM");
		String isEncrypt = (String) params.get("IS_ENCRYPT");

		Hashtable data = new Hashtable();
		String filePath = null;
		String fileName = null;
		String type = null;

		type = params.get("TYPE") != null ? (String) params.get("TYPE")
				: "CONTENT";

		data.put("TARGET", path);
		filePath = (String) Request.request(SYSTEM, "REPOSITORY_PATH",
				data);

		if (filePath == null) {
			filePath = path;
		}

		data.clear();
		data.put("TYPE", type);
		data.put("INPUT_STREAM", inStream);
		data.put("OUTPUT_STREAM", outStream);
		data.put("PATH", filePath);

		if (isEncrypt != null)
			data.put("IS_ENCRYPT", isEncrypt);

		fileName = setFile(data);
		if (fileName == null)
			return null;

		return new File(filePath, fileName);
	}

	public static String setFile(Hashtable params) {
		Hashtable data = null;
		String fileName = null;
		int fileLength = 0;
		String lengthStr = null;
		String type = null;

		InputStream inStream = null;
		OutputStream outStream = null;
		String filePath = null;
		Hashtable option = null;

		try {
			data = new Hashtable();
			type = (String) params.get("TYPE");
			inStream = (InputStream) params.get("INPUT_STREAM");
			outStream = (OutputStream) params.get("OUTPUT_STREAM");
			filePath = (String) params.get("PATH");
			option = (Hashtable) params.get("OPTION");

			data = CheckUtil.readInfo(inStream);

			fileLength = 0;
			lengthStr = (String) data.get("LENGTH");
			if (lengthStr != null)
				fileLength = Integer.parseInt(lengthStr);

			fileName = (String) data.get("FILE_NAME");

			if (fileName == null) {
				System.out
						.println("CheckUtil.setFile() recieved fileName : "
								+ fileName);
				return null;
			}

			data.clear();
			data.put("_TYPE", new Integer(_STREAM));
			data.put("_SOURCE", inStream);
			data.put("_LENGTH", new Integer(fileLength));
			data.put("_PATH", filePath);

			if (option != null) {
				option.put("FILE_NAME", fileName);
				fileName = CheckUtil.getXMLContentFileName(option);
			}

			if ("PRESENTATION_TEMPLATE".equals(type) || "BOARD_TEMPLATE".equals(type))
				fileName = (String) params.get("FILE_NAME");

			if (fileName == null || !isInsideFolder(filePath, fileName)) {
				System.out
						.println("CheckUtil.setFile() recieved fileName : "
								+ fileName);
				return null;
			}

			data.put("_NAME", fileName);

			// 암호화 된 컨텐트 이면 암호화 처리.
			String isEncrypt = (String) params.get("IS_ENCRYPT");
			if (isEncrypt != null && isEncrypt.equals("Y"))
				Request.request(ENCRYPT, type, data);
			else
				Request.request(WRITE, type, data);

			data.clear();
			data.put("NEXT", "TRUE");
			CheckUtil.writeInfo(outStream, data);

			CheckUtil.checkACK(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	private static boolean isInsideFolder(String base, String name)
			throws IOException {
		File dir = new File(base == null ? "" : base).getCanonicalFile();
		File target = new File(dir, name).getCanonicalFile();
		String prefix = dir.getPath();
		if (!prefix.endsWith(File.separator))
			prefix += File.separator;
		return target.getPath().startsWith(prefix);
	}

	public static void getFile(InputStream inStream, OutputStream outStream,
			Hashtable params) {
		Hashtable data = null;

		FileInputStream fis = null;
		String path = null;
		try {
			byte[] buffer = new byte[5 * 1024];
			data = new Hashtable();
			path = (String) params.get("PATH");
			data.put("PATH", path);
			data.put("LENGTH", params.get("_LENGTH").toString());
			CheckUtil.writeInfo(outStream, data);

			// read the information
			data.clear();
			data = CheckUtil.readInfo(inStream);

			String result = (String) data.get("RESULT");
			if (result != null && !result.equals("1")) {
				System.out.println("received NACK");
			}

			fis = (FileInputStream) params.get("_SOURCE");
			for (int size = 0, length = ((Integer) params.get("_LENGTH"))
					.intValue(), count; size < length
					&& (count = fis.read(buffer)) != -1; size += count)
				outStream.write(buffer, 0, count);
			outStream.flush();
			data.clear();
			data = CheckUtil.readInfo(inStream);
			result = (String) data.get("NEXT");
			if (!result.equals("TRUE"))
				System.out.println("getFile(" + path + ") Failure...");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 소켓 통로(inStream)를 이용해서 들어오는 ACK 정보를 읽기 위한 method<br>
	 * Header Information의 RESULT: 1 정보를 얻기 위한 method<br>
	 * 
	 * @param in
	 *            CheckServer를 통해서 넘어오는 소켓 채널, 입력 스트림
	 * @return - ack값(사용자 정의), 1(Success) or 0(Fail)
	 */
	public static String checkACK(InputStream in) {
		Hashtable data = readInfo(in);
		if (data.get("RESULT") == null) {
			return "0";
		} else {
			return (String) data.get("RESULT");
		}
	}

}
