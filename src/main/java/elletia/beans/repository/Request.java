/*
 * Loads the repository's configuration once, at class initialization, and then routes numbered
 * commands and named system jobs to the matching data-access helpers. The static initializer runs
 * in a set order. It merges repository and server properties into PROPS, reads the table
 * definitions from XML and seeds each table's in-memory SEQUENCE from its MAX id, then loads the
 * data map and the query texts. Only after that does it start the file monitor and the background
 * services. request() converts incoming keys through DATA_MAP and dispatches by command. getNextID
 * hands out ids from the seeded sequences, and process() reads or rewrites PROPS and handles
 * locks.
 */
package elletia.beans.repository;

import com.alvirio.elletia.server.plugin.PluginMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.naming.Context;
import javax.naming.InitialContext;

import elletia.beans.check.CheckServer;
import elletia.beans.check.FileServer;
import elletia.beans.collection.CollectionMonitor;
import elletia.beans.messenger.MessengerServer;
import elletia.beans.usersync.UserSyncMonitor;
import elletia.beans.util.FileChangeMonitor;
import elletia.beans.util.PropertyChangeManager;
import elletia.beans.workflow.WorkflowHandler;
import elletia.beans.xml.TableReader;
import elletia.fw.reader.TXTReader;
import elletia.fw.sql.RowSet;

// 해당 Table의 정보를 가지고 있는 HashTable을 저장공간
// Key - Table Name
// Value - Hashtable(ATTIBUTE)
public class Request implements RequestReference {

	// Table TableTAG와 해당 Table Informatino를 가진 class를 저장
	private static Hashtable tables = new Hashtable();

	/**
	 * Merged repository and server settings. serverinfo.properties is added second with putAll, so
	 * its keys overwrite repository keys of the same name. setProps and several process() jobs
	 * also write into it.
	 */
	private static Properties PROPS = null;

	/**
	 * Key-renaming map that Filter.convertKeys applies to every non-null params table before
	 * request() dispatches the command.
	 */
	private static Properties DATA_MAP = null;

	/**
	 * Query texts by key. The base query.properties is loaded first and the vendor-specific file
	 * is laid over it, so a vendor entry replaces a base entry that has the same key.
	 */
	public static Properties QUERY_LIST = null;

	/**
	 * Loaded only when the vendor is SYBASE; it stays null for every other vendor.
	 */
	public static Properties COLUMN_TYPE_LIST = null;

	// 설정 파일 Reload를 위한 모니터
	private static FileChangeMonitor fileChangeMonitor = null;

	// System 작업 중인 Table List Hashtable Key : USER_ID Value : Hashtable
	private static Hashtable systemWorkTable = null;

	// Encrypt Key
	private static SecretKey encryptKey = null;

	//검색서비스 서술자
	private static Properties searchDescriptorProps = null;
	
	// COLLECTION MONITORING CLASS
	private static CollectionMonitor collectionMonitor = null;

	// Metadata DB vendor
	public static String dbVendor = "";

	//파일 확장자
	private final static String EXTENSION = ".properties";

	/**
	 * Looked up in JNDI under java:comp/env/PropertyRoot when the class loads. It is null if the
	 * lookup fails, and every path built from it then starts with "null/".
	 */
	public final static String PROPERTY_ROOT = RetrievePropertyRoot();

	// System Security Policy (기본값 D)
	public static String SECURITY_POLICY = null;

	// License ProjectName
	public static String PROJECT_NAME = null;

	static {
		// The order below matters: PROPS must exist before the vendor and flags are read, and the
		// tables must be seeded before setDefaultStorage calls getNextID.
		System.out.println("Property Root : " + PROPERTY_ROOT);

		// Each configuration file is wrapped in a change manager and registered with the shared
		// monitor, so that edits to the file are tracked.
		fileChangeMonitor = FileChangeMonitor.getInstance();
		PropertyChangeManager repositoryProperty = new PropertyChangeManager(
				PROPERTY_ROOT + "/repository.properties");
		fileChangeMonitor.addFileChangeListener(repositoryProperty);
		PROPS = repositoryProperty.getProperties();

		// 서버정보 읽어들인다.
		PropertyChangeManager serverInfoProperty = new PropertyChangeManager(
				PROPERTY_ROOT + "/serverinfo.properties");
		fileChangeMonitor.addFileChangeListener(serverInfoProperty);
		// putAll runs after repository.properties is loaded, so a server value wins over a
		// repository value with the same key.
		PROPS.putAll(serverInfoProperty.getProperties());

		// TableReader fills `tables`, keyed by table tag. Each value is a Hashtable of attributes
		// such as ID, NAME and PRIMARY_KEY.
		new TableReader(PROPERTY_ROOT + "/table_info.xml", tables);

		// Set Sequence
		Enumeration e = tables.elements();
		// Seeds SEQUENCE with whatever Query.getSeqInt returns for the MAX query. getNextID adds 1
		// before use, so a seed of 41 makes 42 the first generated id.
		while (e.hasMoreElements()) {
			Hashtable table = (Hashtable) e.nextElement();
			String ID = (String) table.get("ID");
			if(ID == null) continue;
			//ID field가 없는 table은 Sequence 사용 불가
			
			String sql = "SELECT MAX("+ID+") MAX_CNT FROM "
					+ (String) table.get("NAME");
			
			// If the query fails, SEQUENCE is left unset for that table, only the failing SQL is
			// printed, and loading goes on with the next table.
			try{
				table.put("SEQUENCE", Query.getSeqInt(sql));
			}catch(Exception se){
				System.out.println("table_info에 있는 테이블을 불러오는 문제 발생!");
				System.out.println("query::::::::::::::::::::::::::::::::::::::::"+sql);
			}
		}

		PropertyChangeManager dataMapProperty = new PropertyChangeManager(
				PROPERTY_ROOT + "/data_map.ini");
		fileChangeMonitor.addFileChangeListener(dataMapProperty);
		DATA_MAP = dataMapProperty.getProperties();

		// For example, a vendor of ORACLE selects ORACLE_query.properties. With no vendor set, the
		// base file name is kept and the same file is loaded twice.
		String queryFile = "query.properties";

		if (PROPS.getProperty("METADATA_DB_VENDOR") != null) {
			queryFile = PROPS.getProperty("METADATA_DB_VENDOR") + "_" + queryFile;
		}

		dbVendor = PROPS.getProperty("METADATA_DB_VENDOR");

		//DB종류에 상관없이 기본으로 사용되는 쿼리가 있으므로 무조건 불러온다.
		PropertyChangeManager queryProperty = new PropertyChangeManager(PROPERTY_ROOT + "/" + "query.properties");
		// The base file is not registered with the monitor; only the vendor file added below is.
		QUERY_LIST = queryProperty.getProperties();
		
		queryProperty = new PropertyChangeManager(PROPERTY_ROOT + "/" + queryFile);
		fileChangeMonitor.addFileChangeListener(queryProperty);
		// The vendor entries are merged into the base Properties object, so QUERY_LIST holds both
		// sets and the vendor version of a key wins.
		QUERY_LIST.putAll((Map) queryProperty.getProperties().clone());
		
		if("SYBASE".equals(dbVendor)){
			PropertyChangeManager columnTypeProperty = new PropertyChangeManager(PROPERTY_ROOT + "/" + "column_type.properties");
			COLUMN_TYPE_LIST = columnTypeProperty.getProperties();
		}
		
		// Maps a user id to that user's work data. process() guards every access to it with a
		// synchronized block.
		systemWorkTable = new Hashtable();

		// The timer starts only after the listeners above are registered. getQuery registers
		// further ones later.
		fileChangeMonitor.startTimer();

		// When Security_Policy is missing, the policy defaults to "D".
		SECURITY_POLICY = PROPS.getProperty("Security_Policy");

		if (SECURITY_POLICY == null) {
			SECURITY_POLICY = "D";
		}

		// PROJECT_NAME stays null when the property is missing, empty, or the literal text "null".
		if (PROPS.getProperty("PROJECT_NAME") != null
				&& !PROPS.getProperty("PROJECT_NAME").equals("")
				&& !PROPS.getProperty("PROJECT_NAME").equals("null")) {
			PROJECT_NAME = PROPS.getProperty("PROJECT_NAME");
		}

		System.out.println("***************************************************");
		System.out.println("*  Elletia v5.0 Started ...................... OK *");
		System.out.println("***************************************************");

		String isBoard = PROPS.getProperty("IS_BOARD_SETTING");
		
		// When IS_BOARD_SETTING is TRUE, all of the startup below is skipped. encryptKey and
		// searchDescriptorProps then stay null, so ENCRYPT, DECRYPT and SEARCH_DESCRIPTOR receive
		// null.
		if (!"TRUE".equals(isBoard)) {

			if("TRUE".equals(PROPS.getProperty("USE_PLUGIN"))){
				PluginMain.getInstance();
			}
			CheckServer.getInstance();// CheckServer Load
			FileServer.load();// Load File Server
			WorkflowHandler.getInstance();// Workflow Handler Load
			UserSyncMonitor.getInstance();// Daily User Sync Load
			// A missing or non-numeric MESSENGER_SERVER_PORT throws here. The exception is printed
			// and the rest of startup continues.
			try {
				new MessengerServer(Integer.parseInt(PROPS.getProperty("MESSENGER_SERVER_PORT"))).start();// Messenger Server Load
			} catch (Exception me) {
				me.printStackTrace();
			}
			collectionMonitor = CollectionMonitor.getInstance();// Collection Monitor Load
			PROPS.getProperty("DEPLOY_INTERVAL");

			// These run last because setDefaultStorage needs the seeded STORAGE sequence.
			readEncryptKey();
			setDefaultStorage();
			readSearchFileDescription(); //검색서비스 서술 파일 로딩
		}
	}

	/**
	 * Any naming failure is printed and null is returned, so class loading continues with a null
	 * root.
	 */
	private static String RetrievePropertyRoot() {

		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			return (String) envCtx.lookup("PropertyRoot");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 기본 스토리지가 없을 경우 생성해준다.
	 */
	private static void setDefaultStorage() {

		// The same `data` table is reused for the insert below, so the created row keeps
		// STORAGE_TYPE SYSTEM. The method returns early when any SYSTEM storage row already
		// exists.
		Hashtable data = new Hashtable();
		data.put("STORAGE_TYPE", "SYSTEM");
		RowSet rowSet = Select.select("WCM_STORAGE", data);

		if (rowSet != null && rowSet.size() > 0)
			return;

		// Reads the file again through TXTReader rather than using PROPS, so values from
		// serverinfo.properties do not apply here.
		Properties properties = TXTReader.getInstance().getProperties(PROPERTY_ROOT
				+ "/repository.properties");

		// 기본적으로 생성되는 스토리지 설정
		String contentRoot = properties.getProperty("CONTENT_ROOT");
		String totalSize = properties.getProperty("DEFAULT_STORAGE_SIZE");
		String totalSizeUnit = properties
				.getProperty("DEFAULT_STORAGE_SIZE_UNIT");

		String warnSize = properties.getProperty("DEFAULT_WARN_SIZE");
		String warnSizeUnit = properties
				.getProperty("DEFAULT_WARN_SIZE_UNIT");

		data.put("STORAGE_ID", getNextID("STORAGE"));
		data.put("NAME", "기본 스토리지");
		data.put("DESCRIPTION", "시스템 설정 스토리지");
		data.put("DOCBASE", contentRoot);
		// Missing sizes default to "0" and missing units to "MB".
		data.put("TOTAL_SIZE", totalSize == null ? "0" : totalSize);
		data.put("TOTAL_SIZE_UNIT", totalSizeUnit == null ? "MB" : totalSizeUnit);
		data.put("WARN_SIZE", warnSize == null ? "0" : warnSize);
		data.put("WARN_SIZE_UNIT", warnSizeUnit == null ? "MB" : warnSizeUnit);
		Insert.insert("WCM_STORAGE", data, null);
	}

	/**
	 * 이 메소드는 지정된 위치에서 암호화키를 읽어서 메모리상에 올려놓는다.
	 */
	private static void readEncryptKey() {
		// Reads a Java-serialized SecretKey from ENCRYPT_KEY_ROOT/encrypt_key. On any of the
		// caught failures only a message is printed and encryptKey keeps its previous value.
		try {
			Properties properties = TXTReader.getInstance()
					.getProperties(PROPERTY_ROOT + "/repository.properties");
			String encryptKeyPath = properties
					.getProperty("ENCRYPT_KEY_ROOT");
			FileInputStream fis = new FileInputStream(encryptKeyPath
					+ "/encrypt_key");
			ObjectInputStream ois = new ObjectInputStream(fis);
			encryptKey = (SecretKey) ois.readObject();
			ois.close();
			fis.close();
		} catch (FileNotFoundException fne) {
			System.out.println("Request.java ENCRYPT_KYE FILE NOT FOUND");
		} catch (IOException ioe) {
			System.out.println("Request.java ENCRYPT_KYE IOEXCEPTION");
		} catch (ClassNotFoundException cfe) {
			System.out.println("Request.java ENCRYPT_KYE CLASS NOT FOUND");
		}
	}

	/**
	 * 검색서버 서술파일을 메모리로 불러들인다.
	 */
	private static void readSearchFileDescription() {
		// Loads search.properties from SEARCH_DESCRIPTOR_ROOT. On failure searchDescriptorProps
		// keeps its previous value, which is null at startup.
		try {
			Properties properties = TXTReader.getInstance()
					.getProperties(PROPERTY_ROOT + "/repository.properties");
			String searchFilePath = properties
					.getProperty("SEARCH_DESCRIPTOR_ROOT");
			FileInputStream propertyFile = new FileInputStream(new File(searchFilePath+"/search.properties"));
			searchDescriptorProps = new Properties();
			searchDescriptorProps.load(propertyFile);
			propertyFile.close();
		} catch (FileNotFoundException fne) {
			System.out.println("Request.java SEARCH_DESCRIPTOR_ROOT NOT FOUND");
		} catch (IOException ioe) {
			System.out.println("Request.java SEARCH_DESCRIPTOR_ROOT IOEXCEPTION");
		}
	}
	
	/**
	 * Returns null for an unknown tag. The SELECT, INSERT, UPDATE and DELETE branches dereference
	 * the result directly.
	 */
	public final static Hashtable getTable(String table) {
		return (Hashtable) tables.get(table);
	}

	/**
	 * DS_NAME is removed before the keys are converted, so it never reaches `data`. When params
	 * has no DS_NAME, dsName becomes null and the single-source overloads are used. When params
	 * itself is null, dsName stays "" and the data-source overloads are called with it.
	 */
	public final static Object request(int command, String target,
			Hashtable params) {
		Object obj = null;
		Hashtable data = null;
		String user = null;
		String dsName = "";

		if (params != null) {
			dsName = (String) params.remove("DS_NAME");
			data = Filter.convertKeys(DATA_MAP, params, true);
		}

		switch (command) {
		case READ:
			obj = Read.read(target, user, data);
			break;
		case WRITE:
			Write.write(target, user, data);
			break;
		case REMOVE:
			Remove.remove(target, user, data);
			break;
		case EXECUTE:
			execute(target, user, data);
			break;
		case SYSTEM: // process
			obj = process(target, data);
			break;
		case COPY:
			Copy.copy(target, user, data);
			break;
		case REGIST:
		case UNREGIST:
			break;
		case QUERY:
			// A named query is run with the raw params. When the key is unknown, Query builds a
			// default query from the converted data and the target.
			String query = QUERY_LIST.getProperty(target);
			String dbVendor = PROPS.getProperty("METADATA_DB_VENDOR");

			if (query != null) {
				if (dsName != null) {
					obj = Query.query(dbVendor, query, params, dsName);
				} else {
					obj = Query.query(dbVendor, query, params);
				}
			} else {
				obj = Query.query(dbVendor, data, target); // Default
			}
			break;
		case QUERY_REPLACE: // query with text replacement
			// Every occurrence of each _REPLACE key is substituted in the query text. For example,
			// "WHERE A = #A#" with {"#A#":"5"} becomes "WHERE A = 5". This branch reads params
			// directly, so params must be non-null.
			int idx = -1;
			int keyLen = 0;
			String keyValue = null;
			String paramValue = null;
			String replaceQuery = QUERY_LIST.getProperty(target);
			StringBuffer sqlBuffer = new StringBuffer(replaceQuery == null ? "" : replaceQuery);
			Hashtable replace = (Hashtable) params.get("_REPLACE");

			if (replace != null && replaceQuery != null) {
				Enumeration sqlKeys = replace.keys();

				while (sqlKeys.hasMoreElements()) {
					keyValue = (String) sqlKeys.nextElement();

					paramValue = (String) replace.get(keyValue);
					keyLen = keyValue.length();

					// After each replacement the search restarts from the beginning of the rebuilt
					// text, so occurrences are removed one at a time until none remain.
					while ((idx = replaceQuery.indexOf(keyValue)) != -1) {
						sqlBuffer = sqlBuffer.replace(idx, idx + keyLen,
								paramValue);
						replaceQuery = sqlBuffer.toString();
					}
				}
			}
			if (replaceQuery != null) {
				obj = Query.query(Request.dbVendor, replaceQuery, params);
			} else {
				obj = Query.query(Request.dbVendor, data, target); // Default
			}
			break;
		case QUERY_PROPERTIES: // query from a named properties file
			// _PROPERTIES names the query file base. getQuery turns it into
			// "<vendor>_<name>.properties" and applies the _REPLACE substitutions when they are
			// present.
			String propName = (String) params.get("_PROPERTIES");
			String propertiesQuery = "";
			Hashtable addParams = null;

			if ((Hashtable) params.get("_REPLACE") != null) {
				addParams = (Hashtable) params.get("_REPLACE");
				propertiesQuery = getQuery(propName, target, addParams);
			} else {
				propertiesQuery = getQuery(propName, target);
			}

			if (propertiesQuery != null) {
				obj = Query.query(Request.dbVendor, propertiesQuery, params);
			} else {
				obj = Query.query(Request.dbVendor, data, target); // Default
			}
			break;
		case SELECT:
			String table;
			// With a null target, the table name comes from _TABLE in the converted data.
			// Otherwise it is the NAME attribute of the table definition.
			if (target == null) {
				table = (String) data.remove("_TABLE");
			} else {
				table = (String) getTable(target).get("NAME");
			}
			if (dsName != null) {
				obj = Select.select(table, data, dsName);
			} else {
				obj = Select.select(table, data);
			}
			break;
		case INSERT:
			String tablename = "";
			String primary_key = "";
			String return_value = null;			

			// With a null target, PRIMARY_KEY and _TABLE come from the data and null is returned.
			// With a target, an id is generated only when the id field is missing, empty or "-1",
			// and that id is returned.
			if (target == null) {
				primary_key = (String) data.remove("PRIMARY_KEY");
				tablename = (String) data.remove("_TABLE");
			} else {
				String id = (String) getTable(target).get("ID");
				if (id != null) {
					if (data.get(id) == null || data.get(id).equals("") || data.get(id).equals("-1")) {
						// 넘어온 값이 없을 경우 id 셋팅.
						return_value = getNextID(target);
						data.put(id, return_value);
					}
				} else {
					// Tables without an ID attribute return "0". When the caller supplied an id,
					// the result is null.
					return_value = "0";
				}
				primary_key = (String) getTable(target).get("PRIMARY_KEY");
				tablename = (String) getTable(target).get("NAME");
			}

			if (dsName != null) {
				obj = Insert.insert(tablename, data, primary_key, dsName);
			} else {
				obj = Insert.insert(tablename, data, primary_key);
			}
			// The Insert result in obj is dropped; the caller receives only the generated id, or
			// "0", or null.
			return return_value;
		case UPDATE:
			String primaryKey = null;
			String updateTable = null;

			if (target == null) {
				updateTable = (String) data.remove("_TABLE");
			} else {
				updateTable = (String) getTable(target).get("NAME");
			}

			if (data != null) {
				// A PRIMARY_KEY passed in the data takes precedence.
				primaryKey = (String) data.remove("PRIMARY_KEY");
			}

			if (primaryKey == null) {
				// The fallback to the definition's PRIMARY_KEY needs a non-null target.
				primaryKey = (String) getTable(target).get("PRIMARY_KEY");
			}

			if (dsName != null) {
				Update.update(updateTable, user, data, primaryKey, dsName);
			} else {
				Update.update(updateTable, user, data, primaryKey);
			}
			break;
		case DELETE:
			if (dsName != null) {
				
				Delete.delete((String) getTable(target).get("NAME"),
						data, dsName);
			} else {
				Delete.delete((String) getTable(target).get("NAME"),
						data);
			}
			break;
		case SEARCH_DESCRIPTOR:
			obj = searchDescriptorProps;
			break;
		case ENCRYPT:
			// The in-memory key loaded at startup is passed to the helper through the data table.
			data.put("ENCRYPT_KEY", encryptKey);
			Encrypt.encrypt(target, user, data);
			break;
		case DECRYPT:
			data.put("ENCRYPT_KEY", encryptKey);
			obj = Decrypt.decrypt(target, user, data);
			break;
		default:
			System.out
					.println("ERROR: Request.java request illegal COMMAND NAME - "
							+ command);
			break;
		}

		return obj;
	}

	private final static void execute(String target, String user,
			Hashtable data) {
	}

	@SuppressWarnings("unchecked")
	private final static Object process(String job, Hashtable data) {

		// TARGET is removed from the data and used as the sub-key for the job. A job that matches
		// no branch is looked up as a property name and converted with convertCharset.
		String target = null;

		if (data != null) {
			target = (String) data.remove("TARGET");
		}

		// The base path is the value of PROPS at TARGET + "_ROOT", so CONTENT reads CONTENT_ROOT.
		if (job.equals("REPOSITORY_PATH")) {

			StringBuffer path = new StringBuffer(
					PROPS.getProperty(target + "_ROOT"));

			// For CONTENT, the DOCBASE of the category's storage replaces the base path when
			// STORAGE_ID is neither null nor "0" and the storage row exists. For example,
			// "D:/docs" becomes "D:/docs/", and then RepositoryFormat appends its part.
			if (target.equals("CONTENT")) {

					String categoryID = (String) data.get("CATEGORY_ID");
					Hashtable param = new Hashtable();
					param.put("CATEGORY_ID", categoryID);
					RowSet rowSet = Select.select("WCM_CATEGORY", param);
					if (rowSet != null && rowSet.size() > 0) {
						String storageID = rowSet.getRow(0).getString("STORAGE_ID");

						if (storageID != null && !storageID.equals("0")) {
							rowSet = null;
							param.clear();
							param.put("STORAGE_ID", storageID);
							rowSet = Select.select("WCM_STORAGE", param);
							if (rowSet != null && rowSet.size() > 0) {
								path = new StringBuffer();
								path.append(rowSet.getRow(0).getString("DOCBASE"));
								String docBase = path.toString();
								if (!docBase.endsWith("\\") && !docBase.endsWith("/")) {
									path.append("/");
								}
							}

						}

					}
				path.append(RepositoryFormat.getInstance().format(data));
			}
			return path.toString();
		} else if (job.equals("REPOSITORY_NAME_LIST")) {
			Enumeration e;
			String name;
			ArrayList list = new ArrayList();
			e = PROPS.propertyNames();
			while (e.hasMoreElements()) {
				name = (String) e.nextElement();
				if (name.startsWith("CONTENT_ROOT")) {
					list.add(name);
				}
			}
			return list;
		} else if (job.equals("SUPER_ADMIN")) {
			return PROPS.getProperty("SUPER_ADMIN");
		} else if (job.equals("SUPER_AUTHOR")) {
			return PROPS.getProperty("SUPER_AUTHOR");
		} else if (job.equals("SET_SUPER_ADMIN")) {
			// Stores PASSWORD under the key named by TARGET. It then rewrites
			// repository.properties with all of PROPS, including the merged serverinfo keys, and
			// the previous value becomes the file's header comment. The job returns null.
			String password = (String) data.get("PASSWORD");
			String previousValue = (String) PROPS.setProperty(target, password);
			try {
				File file = new File(PROPERTY_ROOT + "/repository.properties");
				FileOutputStream fos = new FileOutputStream(file);
				try {
					PROPS.store(fos, previousValue);
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException fne) {
				fne.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else if (job.equals("DATE")) {
			return getDateStr(target);
		} else if (job.equals("CHECK_LOCK")) {
			// Synchronizes on the NAME String taken from the shared table definition, so all lock
			// jobs on one table use the same monitor. "TRUE" or "FALSE" mirrors Lock.checkout.
			Hashtable table = (Hashtable) tables.get(target);
			String checkout = (String) table.get("NAME");
			String userID = (String) data.remove("USER_ID");

			synchronized (checkout) {
				if (Lock.checkout(checkout, data))
					return "TRUE";
				else
					return "FALSE";
			}
		} else if (job.equals("GET_LOCK")) {
			Hashtable table = (Hashtable) tables.get(target);
			String checkout = (String) table.get("NAME");
			String userID = (String) data.remove("USER_ID");
			// a lock from any folder counts; the path is kept with the new lock only
			String dataPath = (String) data.remove("DATA_PATH");

			// The check and the insert run under one monitor, so no other lock job on this table
			// can run between them.
			synchronized (checkout) {
				if (Lock.checkout(checkout, data)) {
					// The new lock row gets a timestamp, the next LOCK id and the caller's user
					// id. A failed insert returns "FALSE".
					data.put("CREATE_DATE", getDateStr(null));
					data.put("LOCK_ID", getNextID("LOCK"));
					data.put("USER_ID", userID);
					if (dataPath != null)
						data.put("DATA_PATH", dataPath);

					try {
						Insert.insert(checkout, data, null);
						return "TRUE";
					} catch (Exception e) {
						return "FALSE";
					}
				} else {
					return "FALSE";
				}
			} // end of synchronized
		} else if (job.equals("RELEASE_LOCK")) {
			Hashtable table = (Hashtable) tables.get(target);
			String checkout = (String) table.get("NAME");

			synchronized (checkout) {
				if (Lock.checkin(checkout, data))
					return "TRUE";
				else
					return "FALSE";
			}
		} else if (job.equals("HOST_INFO") || job.equals("USER_CONTEXT_INFO")) {
			Hashtable userContextInfo = new Hashtable();
			String serverIP = null;
			String hostAddress = PROPS.getProperty("HOST_NAME");
			String checkServerPort = (PROPS
					.getProperty("CHECK_SERVER_PORT") != null) ? PROPS
					.getProperty("CHECK_SERVER_PORT") : "9200";
			String customerName = PROPS.getProperty("CUSTOMER_NAME");
			String productName = PROPS.getProperty("PRODUCT_NAME");
			String productTitle = PROPS.getProperty("PRODUCT_TITLE");
			String updatorPort = (PROPS.getProperty("FILE_SERVER_PORT") != null) ? PROPS
					.getProperty("FILE_SERVER_PORT") : "9300";
			// 호스트 이름이 없거나 localhost이면 실제 주소를 사용한다.
			if (hostAddress == null || hostAddress.equalsIgnoreCase("localhost")) {
				try {
					hostAddress = InetAddress.getLocalHost().getHostAddress();
				} catch (Exception e) {
					e.printStackTrace();
					hostAddress = "127.0.0.1";
				}
			}
			String hostPort = PROPS.getProperty("HOST_PORT");
			if (hostPort == null) {
				hostPort = "8888";
			}
			serverIP = "http://" + hostAddress + ":" + hostPort;
			userContextInfo.put("HOST_ADDRESS", hostAddress);
			userContextInfo.put("HOST_PORT", hostPort);
			userContextInfo.put("HOST_URL", serverIP);
			userContextInfo.put("CHECK_SERVER_PORT", checkServerPort);
			userContextInfo.put("PRODUCT_NAME", productName);
			userContextInfo.put("PRODUCT_TITLE", productTitle);
			userContextInfo.put("FILE_SERVER_PORT", updatorPort);

			// Only USER_CONTEXT_INFO adds CUSTOMER_NAME and UPDATOR_VERSION, and each is added
			// only when it is set.
			if (job.equals("USER_CONTEXT_INFO")) {

				if (customerName != null)
					userContextInfo.put("CUSTOMER_NAME", customerName);

				if (PROPS.getProperty("UPDATOR_VERSION") == null)
					System.out
							.println("Request.java : USER_CONTEXT_INFO : UPDATOR_VERSION IS NULL.");
				else
					userContextInfo.put("UPDATOR_VERSION", PROPS
							.getProperty("UPDATOR_VERSION"));
			}
			return userContextInfo;
		} else if (job.equals("LINKCHECK_TARGETURL")) {

				String folderType = (String)data.get("FOLDER_TYPE");
			String contentType = (String)data.get("CONTENT_TYPE");

			Hashtable urlInfo = new Hashtable();
			String ip = (String)data.get("IP");
			String port = (String)data.get("PORT");
			String url = "http://"+ip+":"+port;
			String targetPath = null;
			String fileName = null;

			// Folder type L uses TARGET_PATH; any other type uses FULL_PATH.
			if(folderType.equals("L")){
				targetPath = (String)data.get("TARGET_PATH");
			}else{
				targetPath = (String)data.get("FULL_PATH");
			}

			// XML content is named "<CONTENT_ID>_<PRESENTATION_TYPE>.html", for example
			// "100_WEB.html". Other content uses FILE_NAME.
			if(contentType.equals("XML")){
				fileName = (String)data.get("CONTENT_ID") + "_" + (String)data.get("PRESENTATION_TYPE")+".html";
			}else{
				fileName = (String)data.get("FILE_NAME");
			}
			urlInfo.put("URL", url);
			urlInfo.put("TARGETPATH", targetPath);
			urlInfo.put("FILENAME", fileName);
			return urlInfo;
		} else if (job.equals("GET_TIME_INTERVAL")) {

			return PROPS.getProperty(target);
		} else if (job.equals("GET_PORT")) {

			return PROPS.getProperty(target);
		} else if (job.equals("SET_TIME_INTERVAL")) {
			// Like SET_SUPER_ADMIN, this writes all of PROPS back to repository.properties and
			// returns null.
			String interval = (String) data.get("INTERVAL");
			String previousValue = (String) PROPS.setProperty(target, interval);

			try {
				File file = new File(PROPERTY_ROOT + "/repository.properties");
				FileOutputStream fos = new FileOutputStream(file);
				try {
					PROPS.store(fos, previousValue);
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException fne) {
				fne.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else if (job.equals("SYSTEM_WORK")) {
			Object userID;

			// LOCK stores the data for USER_ID and returns the previous entry, and UNLOCK returns
			// the removed entry. GET_LIST returns a copy, so callers can iterate it without the
			// lock. Any other target falls through to null.
			synchronized (systemWorkTable) {
				userID = data.get("USER_ID");
				if (target.equals("LOCK"))
					return systemWorkTable.put(userID, data);
				else if (target.equals("UNLOCK"))
					return systemWorkTable.remove(userID);
				else if (target.equals("GET_LIST")) {
					Hashtable result = new Hashtable();
					result.putAll(systemWorkTable);
					return result;
				}
			} // end of synchronized
		} else if (job.equals("ATTACHED_FILE_SIZE")) {// 첨부파일 사이즈 제한.
			// Stores SIZE under the key named by TARGET and persists it the same way as
			// SET_TIME_INTERVAL.
			String size = (String) data.get("SIZE");
			String previousValue = (String) PROPS.setProperty(target, size);
			try {
				File file = new File(PROPERTY_ROOT + "/repository.properties");
				FileOutputStream fos = new FileOutputStream(file);
				try {
					PROPS.store(fos, previousValue);
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException fne) {
				fne.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else if (job.equals("RSN_PATH")) {
			return PROPS.getProperty(target);
		} else if (job.equals("USE_MLOGGER")) { // 이력처리 mlogger 사용 (yes or no)
			return PROPS.getProperty("MLOG");
		} else if (job.equals("USE_LISTPAGE")) { // 목록페이지 사용 (yes or no)
			return PROPS.getProperty("USE_LISTPAGE");
		} else if (job.equals("EDITOR_ENCODING")) {
			return PROPS.getProperty("EDITOR_ENCODING");
		} else {
			return convertCharset(PROPS.getProperty(job));
		}
		return null;
	}

	/**
	 * Re-reads the string's ISO-8859-1 bytes in APPLET_CHARSET, which turns Latin-1-decoded bytes
	 * back into text such as Korean under EUC-KR. If the charset is unsupported, the unconverted
	 * string is returned.
	 */
	private static String convertCharset(String data) {
		try {
			if (data == null)
				return null;
			data = new String(data.getBytes("8859_1"), PROPS
					.getProperty("APPLET_CHARSET"));
		} catch (UnsupportedEncodingException e) {
			System.err.println("unsupported encoding error");
		}
		return data;
	}

	/**
	 * Synchronizes on the table's attribute Hashtable, so concurrent callers get distinct values.
	 * For example, a SEQUENCE of 41 is stored as 42 and "42" is returned. The counter lives only
	 * in memory and is reseeded from MAX at the next startup.
	 */
	final static String getNextID(String target) {
		Hashtable table = (Hashtable) tables.get(target);

		String ID = null;

		synchronized (table) {
			// Increment Sequence
			Integer sequence = (Integer) table.get("SEQUENCE");
			sequence = new Integer(sequence.intValue() + 1);
			table.put("SEQUENCE", sequence);

			ID = sequence.toString();
		}

		return ID;
	}

	/**
	 * A null format uses the yyyy-MM-dd-HH-mm-ss pattern. A new formatter is built on each call,
	 * so no SimpleDateFormat is shared between threads.
	 */
	public static String getDateStr(String dateFormat) {
		SimpleDateFormat formatter = null;

		if (dateFormat == null) {
			formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		} else {
			formatter = new SimpleDateFormat(dateFormat);
		}

		Date currentTime = new Date();
		return formatter.format(currentTime);
	}
	
	/**
	* This method return CollectionMonitor instance.
	*/ 
	public static CollectionMonitor getCollectionMonitor()
		{
			return collectionMonitor;
		}

	public static String getQuery(String properityFilename, String queryKey) {
		try {
			String dbVendor = PROPS.getProperty("METADATA_DB_VENDOR");
			String queryFile = dbVendor + "_" + properityFilename + EXTENSION;
			
			PropertyChangeManager queryProperty = new PropertyChangeManager(
					Request.PROPERTY_ROOT + "/" + queryFile);
			
			fileChangeMonitor.addFileChangeListener(queryProperty);
			return getQuery(queryKey, queryProperty.getProperties());
			
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Substitutes every occurrence of each params key in the loaded query, like QUERY_REPLACE. It
	 * returns null when the query is not found.
	 */
	public static String getQuery(String propertiesFilename, String sqlKey, Hashtable params) {
		int idx = -1;
		int keyLen = 0;
		String keyValue = null;
		String paramValue = null;

		String queryString = getQuery(propertiesFilename, sqlKey);
		if (queryString == null)
			return null;
		StringBuffer sqlBuffer = new StringBuffer(queryString);
		Enumeration sqlKeys = params.keys();

		while (sqlKeys.hasMoreElements()) {
			keyValue = (String) sqlKeys.nextElement();

			paramValue = (String) params.get(keyValue);
			keyLen = keyValue.length();

			while ((idx = queryString.indexOf(keyValue)) != -1) {
				sqlBuffer = sqlBuffer.replace(idx, idx + keyLen, paramValue);
				queryString = sqlBuffer.toString();
			}
		}

		return queryString;
	}

	private static String getQuery(String sqlKey, Properties queries) {
		return queries.getProperty(sqlKey);
	}

	public static String getProperty(String name) {
		return PROPS.getProperty(name);
	}
	
	/**
	 * 서버와 날아오는 파라미터의 인코딩 타입을 맞추기 위한 설정값을 리턴한다.
	 * 서버는 EUC-KR, UTF-8을 지원한다.
	 */
	public static String getCharSet(){
		String encoding="EUC-KR";
		String serverCharset=(Request.getProperty("SERVER_CHARSET")!=null)?
								Request.getProperty("SERVER_CHARSET"):"";
		if("UTF-8".equals(serverCharset)){
			encoding="UTF-8";
		}
		return encoding;
	}

	/**
	 * Merges the given entries into PROPS, replacing keys that already exist. The call does
	 * nothing when either table is null.
	 */
	public static void setProps(Properties props) {

		if (props != null && PROPS != null) {
			PROPS.putAll(props);
		}

	}

}
