/*
 * Compares two texts line by line and builds an HTML rendering of the target text. The constructor
 * splits both strings into trimmed lines. compareDocument copies each target line that appears
 * anywhere in the origin. It passes every other target line to writeTargetDocument, which marks
 * words in red. All output accumulates in m_target, read through getTargetContent, so each further
 * compareDocument call appends another copy. Each constructor reassigns the static lists, so they
 * reflect the latest instance.
 */
package elletia.beans.content;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ContentVersion {
	/**
	 * The HTML result. It grows with every compare and is never reset.
	 */
	public String m_target = "";
	public String m_origin = "";
	public static final String NEWLINE = "\n";
	public String m_filename = null;
	public static List m_originList = null;
	public static List m_targetList = null;
	private List originList = null;
	private List targetList = null;

	static String[] contents = null;

	public ContentVersion(String origin, String target) {
		originList = setStringList(origin);
		targetList = setStringList(target);
		m_originList = originList;
		m_targetList = targetList;
	}

	public void compareDocument() {
		String origin = null;
		String target = null;
		int j = 0;
		for (int i = 0; i < targetList.size(); i++) {
			target = (String) targetList.get(i);
			// The match is against whole trimmed origin lines at any position, so line order is
			// ignored.
			int index = originList.indexOf(target);
			if (index != -1) {
				m_target += escapeHtml(target) + "<br>";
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
		// The flag stops the outer loop after the first origin line that shares a word. For origin
		// lines "a b" and "c d" with target "a d", only "a b" is checked, so "d" turns red even
		// though line two holds it.
		for (int i = 0; flag && i < originList.size(); i++) {
			originWords = getWordList((String) originList.get(i));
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
				m_target += escapeHtml(s);
			} else {
				// Red words are also echoed to stdout, prefixed with "-".
				System.out.println("-" + s);
				// Only the red span adds a space after its word. Plain words are appended without
				// one.
				m_target += ("<font color=red>" + escapeHtml(s) + " </font>");
			}
		}

		m_target += "<br>";
	}

	public ArrayList getWordList(String s) {
		ArrayList list = new ArrayList();
		// The default delimiters are space, tab, newline, carriage return and form feed.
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
				// Trimming means changes in indentation alone never count as differences.
				list.add(line.trim());
			}
			return list;

		} catch (Exception e) {
			System.err.println("Couldn't insert initial text." + e);
		} finally {
			// Returning from finally gives back the lines read so far, even after an exception.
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
				html += (escapeHtml(line.trim()) + "<br>");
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

	private static String escapeHtml(String s) {
		// The & is replaced first so the entities added by the later replacements are not escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static void main(String[] args) {

	}
}
