package elletia.web.controller.template;

import java.net.URLEncoder;

/** What the template tests share: entry strings and form values. */
class TemplatePages {
	static final String RECORD = "\u001c", FIELD = "\u001e", KEY = "\u001b", VALUES = "\u001d";

	/** One entry-string record from key and value pairs. */
	static String record(String... keyValues) {
		StringBuilder record = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (i > 0) record.append(FIELD);
			record.append(keyValues[i]).append(KEY).append(keyValues[i + 1]);
		}
		return record.toString();
	}

	/** The entry string: the template's record, then one record a property. */
	static String entry(String... records) {
		return String.join(RECORD, records);
	}

	/** The form of a test entry template named name: a text field, a date, a combo box and a file field. */
	static String newsTemplate(String id, String name) {
		return entry(record("ENTRY_TEMPLATE_ID", id, "NAME", name, "DESCRIPTION", "news of the day", "CONTENT_TYPE", "XML"),
				record("PROPERTY_TYPE", "ME", "PARAMETER", "TITLE", "LABEL", "Title", "INPUT_TYPE", "0", "STATUS", "A", "WIDTH", "300", "HEIGHT", "20", "IS_NULL", "N", "MAX_LENGTH", "80"),
				record("PROPERTY_TYPE", "ME", "PARAMETER", "DAY", "LABEL", "Day", "INPUT_TYPE", "8", "STATUS", "A", "WIDTH", "100", "HEIGHT", "20"),
				record("PROPERTY_TYPE", "ME", "PARAMETER", "KIND", "LABEL", "Kind", "INPUT_TYPE", "2", "STATUS", "A", "WIDTH", "100", "HEIGHT", "20",
						"VALUE", "news" + VALUES + "notice", "VALUE_NICKNAME", "N" + VALUES + "T"),
				record("PROPERTY_TYPE", "BP", "PARAMETER", "PHOTO_FILE_", "LABEL", "Photo", "INPUT_TYPE", "6", "STATUS", "A", "WIDTH", "300", "HEIGHT", "20", "FILENAME_RULE", "photo_${CONTENT_ID}.${FILE_EXT}"));
	}

	static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}
}
