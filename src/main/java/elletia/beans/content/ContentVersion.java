package elletia.beans.content;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ContentVersion {
	public String m_target = "";
	public String m_origin = "";
	public static final String NEWLINE = "\n";
	public String m_filename = null;
	public static List m_originList = null;
	public static List m_targetList = null;

	static String[] contents = null;

	public ContentVersion(String origin, String target) {
		m_originList = setStringList(origin);
		m_targetList = setStringList(target);
	}

	public void compareDocument() {
		String origin = null;
		String target = null;
		int j = 0;
		for (int i = 0; i < m_targetList.size(); i++) {
			target = (String) m_targetList.get(i);
			int index = m_originList.indexOf(target);
			if (index != -1) {
				m_target += target;
			} else {
				writeTargetDocument(target);
			}
		}

	}

	private void writeTargetDocument(String target) {
		ArrayList originWords = null;
		ArrayList targetWords = getWordList(target);
		ArrayList writeList = new ArrayList();
		String targetWord = null;
		boolean flag = true;
		for (int i = 0; flag && i < m_originList.size(); i++) {
			originWords = getWordList((String) m_originList.get(i));
			for (int j = 0; j < targetWords.size(); j++) {
				targetWord = (String) targetWords.get(j);
				if (originWords.contains(targetWord)) {
					writeList.add(String.valueOf(targetWords.get(j)));
					flag = false;
				}
			}
		}
		String s = "";
		for (int i = 0; i < targetWords.size(); i++) {
			s = String.valueOf(targetWords.get(i));
			if (writeList.contains(s)) {
				m_target += s;
			} else {
				System.out.println("-" + s);
				m_target += ("<font color=red>" + s + " </font>");
			}
		}

		m_target += "<br>";
	}

	public ArrayList getWordList(String s) {
		ArrayList list = new ArrayList();
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		return list;
	}

	private List setStringList(String content) {
		List list = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(content));
			String line = null;
			while ((line = reader.readLine()) != null) {
				list.add(line.trim());
			}
			return list;

		} catch (Exception e) {
			System.err.println("Couldn't insert initial text." + e);
		} finally {
			return list;
		}

	}

	public void createTargetDocument() {

		try {
			compareDocument();
		} catch (Exception ble) {
			System.err.println("createTargetDocument : " + ble);
		}
	}

	public String getTargetContent() {
		return m_target;
	}
	private String getHtml(String content){
		String html = "";
		try {
			BufferedReader reader = new BufferedReader(new StringReader(content));
			String line = null;
			while ((line = reader.readLine()) != null) {
				html += (line.trim() + "<br>");
			}
			return html;

		} catch (Exception e) {
			System.err.println("Couldn't insert initial text." + e);
		} finally {
			return html;
		}	
	}
	public String getOriginContent(String origin) {
		return getHtml(origin);
	}

	public static void main(String[] args) {

	}
}
