/*
 * Reads the logging settings from the XML document that XMLReader returns and builds up to three
 * loggers (error, debug, trace) once, when the class loads. The static error, debug and trace
 * calls are then passed to those loggers. init walks the sections under "logs", and setParameter
 * fills parallel static arrays indexed by ERROR, DEBUG and TRACE. Each enabled type then gets its
 * logger class built by reflection from (filename, append, rollover, level). A type with no file,
 * or whose logger fails to build, stays disabled, and its log calls do nothing.
 */
package elletia.fw.logger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.reader.XMLReader;
import elletia.fw.util.FWUtil;

import org.jdom.Document;
import org.jdom.Element;

public class Log {
  /**
   * Sizes every per-type array; the indexes ERROR, DEBUG and TRACE must stay below it and match
   * the order of m_logger_class.
   */
  private static final int CLASS_SIZE = 3;
  private static final int ERROR = 0;
  private static final int DEBUG = 1;
  private static final int TRACE = 2;

  /**
   * Every configured file name is prefixed with this directory, so a "file" value of err.log
   * becomes PROPERTY_ROOT + "/logs/err.log".
   */
  private static String dir = Request.PROPERTY_ROOT + "/logs/";
  /**
   * Looked up by index in init, so position 0, 1 and 2 must be the error, debug and trace classes.
   */
  private static final String[] m_logger_class = { "elletia.fw.logger.ErrorLogger",
      "elletia.fw.logger.DebugLogger", "elletia.fw.logger.TraceLogger" };
  /**
   * Must match a public constructor of each logger class; if getConstructor cannot find it, init
   * disables that type.
   */
  private static final Class[] m_logger_param_type = { String.class, boolean.class, int.class,
      String.class };
  /**
   * Filled by setParameter; a setting absent from the XML keeps its default of false, 0 or null.
   */
  private static boolean[] m_enable = new boolean[CLASS_SIZE];
  private static boolean[] m_append = new boolean[CLASS_SIZE];
  private static int[] m_rollover = new int[CLASS_SIZE];
  private static String[] m_filename = new String[CLASS_SIZE];

  private static String[] m_level = new String[CLASS_SIZE];

  private static final boolean[] m_logger_enable = { true, false, false };
  private static AbstractLogger[] m_logger = new AbstractLogger[CLASS_SIZE];
  private static Document m_document;

  static {
    init();
  }

  private static void init() {
    m_document = XMLReader.getDocument();

    Element element = null;
    // Only sections named ERROR, DEBUG or TRACE (any case) are used; a repeated section overwrites
    // the earlier one's values in the same slots.
    Iterator itr = m_document.getRootElement().getChild("logs").getChildren().iterator();
    while (itr.hasNext()) {
      element = (Element) itr.next();
      if ("ERROR".equalsIgnoreCase(element.getName())) {
        setParameter(ERROR, element.getChildren());
      } else if ("DEBUG".equalsIgnoreCase(element.getName())) {
        setParameter(DEBUG, element.getChildren());
      } else if ("TRACE".equalsIgnoreCase(element.getName())) {
        setParameter(TRACE, element.getChildren());
      }

    }

    // When the SID property is set, file loggers get it as a suffix: .../logs/err.log with SID=A
    // becomes .../logs/err.log_A.
    String prefix = System.getProperty("SID");

    System.out.println(" prefix : " + prefix);
    for (int i = 0; i < CLASS_SIZE; i++) {
      // Without a file element the type is switched off even if enable was true.
      if (m_filename[i] == null) {
        m_enable[i] = false;
      } else {
        // Only this trimmed, lowercased copy is compared; the stored name keeps its case.
        String file = m_filename[i].toLowerCase().trim();

        if (("stderr".equals(file)) || ("stdout".equals(file))) {
          //	console log 면 그대로
        } else {
          // 파일이면 prefix 초기화한게 있을경우 prefix 붙혀  줌
          if (prefix != null) {
            m_filename[i] = m_filename[i] + "_" + prefix;
          }

        }
      }

      // The arguments are boxed in constructor order. Any exception (missing class or constructor,
      // or an IOException from the logger) prints to stdout and clears m_enable. This keeps later
      // calls away from the null slot.
      if (m_enable[i]) {
        try {
          Class clazz = Class.forName(m_logger_class[i]);
          Constructor constructor = clazz.getConstructor(m_logger_param_type);
          m_logger[i] = ((AbstractLogger) constructor.newInstance(new Object[] { m_filename[i],
              new Boolean(m_append[i]), new Integer(m_rollover[i]), m_level[i] }));
        } catch (Exception e) {
          e.printStackTrace(System.out);
          m_enable[i] = false;
        }

      }

    }

  }

  /**
   * Copies one section's child elements into slot type; unknown names are skipped, and a repeated
   * name overwrites the earlier value. rollover falls back to 0 and level to null.
   */
  private static void setParameter(int type, List list) {
    Element element = null;
    Iterator itr = list.iterator();
    while (itr.hasNext()) {
      element = (Element) itr.next();
      if ("enable".equalsIgnoreCase(element.getName())) {
        m_enable[type] = FWUtil.getBoolean(element.getText());
      } else if ("append".equalsIgnoreCase(element.getName())) {
        m_append[type] = FWUtil.getBoolean(element.getText());
      } else if ("file".equalsIgnoreCase(element.getName())) {
        m_filename[type] = (dir + FWUtil.getString(element.getText(), null));
      } else if ("rollover".equalsIgnoreCase(element.getName())) {
        m_rollover[type] = FWUtil.getInteger(element.getText(), 0);
      } else if ("level".equalsIgnoreCase(element.getName())) {
        m_level[type] = FWUtil.getString(element.getText(), null);
      }
    }
  }

  /**
   * The overloads without a type target the DEBUG logger. A null writer or a type of CLASS_SIZE or
   * more is ignored.
   */
  public static void setWriter(PrintStream out) {
    if (out != null)
      setWriter(out, DEBUG);
  }

  public static void setWriter(PrintStream out, int type) {
    if ((out == null) || (type >= CLASS_SIZE))
      return;
    // Wraps the stream so both overload families end in the PrintWriter version.
    setWriter(new PrintWriter(out), type);
  }

  public static void setWriter(PrintWriter out) {
    if (out != null)
      setWriter(out, DEBUG);
  }

  public static void setWriter(PrintWriter out, int type) {
    if ((out == null) || (type >= CLASS_SIZE))
      return;

    // Only replaces the writer of a logger that init built; a disabled type has no logger and the
    // call has no effect.
    if (m_logger[type] != null)
      m_logger[type].setWriter(out);
  }

  public static PrintWriter getWriter() {
    return getWriter(DEBUG);
  }

  public static PrintWriter getWriter(int type) {
    // Fallback for an out-of-range type or a type with no logger: a fresh writer on System.out.
    PrintWriter writer = new PrintWriter(System.out);
    if ((type >= CLASS_SIZE) || (m_logger[type] == null))
      return writer;

    return m_logger[type].getWriter();
  }

  public static void setErrorLog(boolean flag) {
  }

  /**
   * m_enable is true only after init built the logger, so these getters also tell whether a logger
   * exists.
   */
  public static boolean getErrorLog() {
    return m_enable[ERROR];
  }

  public static void error(Object obj) {
    // The enable check keeps the null logger of a disabled type from being called; the level
    // overloads pass the level to the logger unchanged.
    if (m_enable[ERROR])
      m_logger[ERROR].println(obj);
  }

  public static void error(int level, Object obj) {
    if (m_enable[ERROR])
      m_logger[ERROR].println(level, obj);
  }

  public static void setDebug(boolean flag) {
  }

  public static boolean getDebug() {
    return m_enable[DEBUG];
  }

  public static void debug(Object obj) {
    if (m_enable[DEBUG])
      m_logger[DEBUG].println(obj);
  }

  public static void debug(int level, Object obj) {
    if (m_enable[DEBUG])
      m_logger[DEBUG].println(level, obj);
  }

  public static void setTrace(boolean flag) {
  }

  public static boolean getTrace() {
    return m_enable[TRACE];
  }

  public static void trace(Object obj) {
    if (m_enable[TRACE])
      m_logger[TRACE].println(obj);
  }

  public static void trace(int level, Object obj) {
    if (m_enable[TRACE])
      m_logger[TRACE].println(level, obj);
  }

  protected void finalize() throws Throwable {
    // Closes each logger that was created, skipping empty slots, and then drops the array.
    for (int i = 0; i < CLASS_SIZE; i++) {
      if (m_logger[i] == null)
        continue;
      m_logger[i].close();
    }
    m_logger = null;

    super.finalize();
  }
}
