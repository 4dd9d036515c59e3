/*
 * Unit tests, run without a container, for the string helpers, the class-path search, the XSLT
 * error listener, the default version handler and BufferLog. Two tests swap global JVM state, the
 * class path property and System.out, and restore it in a finally block so other tests see the
 * original values. The FindClass test builds a jar, a missing entry and a directory whose file
 * name contains backslashes. It then reads the printed report line by line.
 */
package jwm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jwm.db.XMLErrorListener;
import jwm.servletdb.DefaultDataVersionHandler;
import jwm.servletlogger.BufferLog;
import jwm.servletlogger.BufferLogExceptionHandler;
import jwm.servletlogger.FileLog;

class UtilTest {
  @Test
  void stringUtilities() {
    // Text wraps at a space when one fits within the width, and otherwise breaks mid-word, as
    // "abcdefghij" at width 4 shows.
    assertEquals("aaa bbb\nccc", EnhString.formatString("aaa bbb ccc", 7));
    assertEquals("abcd\nefgh\nij", EnhString.formatString("abcdefghij", 4));
    // Each byte prints as two uppercase hex digits, so -1 gives "FF" and 10 gives "0A".
    assertEquals("FF|0A", EnhString.hexByte((byte) -1) + "|" + EnhString.hexByte((byte) 10));
    // A string already longer than the width is returned whole, not cut.
    assertEquals("ab   |007|long", EnhString.leftJustify("ab", 5) + "|" + EnhString.rightJustify("7", 3, '0') + "|" + EnhString.rightJustify("long", 2));
    // Any character of the delimiter string splits, and runs of delimiters yield no empty tokens.
    assertArrayEquals(new String[] { "a", "b", "c" }, EnhString.parseString("a  b,c", " ,"));
    assertEquals(0, EnhString.parseString("").length);
    // With false, the match ignores case and only the first occurrence, here "World", is replaced;
    // with true, "world" does not match "World" at all.
    assertEquals("Hello There world", EnhString.substitute("Hello World world", "world", "There", false));
    assertEquals("Hello World", EnhString.substitute("Hello World", "world", "There", true));
    assertEquals("aa-aa-aa", EnhString.substituteAll("a-A-a", "a", "aa", false));
    assertEquals("aa-A-aa", EnhString.substituteAll("a-A-a", "a", "aa", true));
    // Only trailing spaces are removed, so the tab stays, and an all-space string becomes empty.
    assertEquals("ab \t|", EnhString.trimTrailing("ab \t  ") + "|" + EnhString.trimTrailing("   "));
  }

  @Test
  void findClassOnAWindowsStyleClassPath(@TempDir Path dir) throws Exception {
    Path jar = dir.resolve("lib.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
      out.putNextEntry(new ZipEntry("x/y/Z.class"));
    }
    // On a system whose separator is "/", the backslashes are ordinary characters, so this creates
    // a single file whose name contains them.
    Files.createFile(Path.of(dir + "/classes\\x\\y\\Z.class")); // a directory entry joined with backslashes
    String classPath = System.getProperty("java.class.path");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // The entries are joined with ';'. They are the jar, a missing jar, a directory ending in a
      // backslash, and the temp directory itself.
      System.setProperty("java.class.path", jar + ";" + dir + "/missing.jar;" + dir + "/classes\\;" + dir);
      FindClass.find("x.y.Z", new PrintStream(out, true));
    } finally {
      System.setProperty("java.class.path", classPath);
    }
    String[] lines = out.toString().split("\n");
    assertEquals("Class: x.y.Z", lines[0]);
    assertTrue(lines[2].startsWith("  --- " + jar + " ("), lines[2]);
    // A missing entry is reported with a "******" prefix and "not found".
    assertEquals("******" + dir + "/missing.jar not found", lines[4]);
    // The class name is joined to the directory entry with backslashes, which matches the file
    // created above.
    assertTrue(lines[6].startsWith("  --- " + dir + "/classes\\x\\y\\Z.class ( "), lines[6]);
    assertEquals(7, lines.length);
  }

  @Test
  void xmlTransformErrorsArePrinted() {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TransformerFactory factory = TransformerFactory.newInstance();
    factory.setErrorListener(new XMLErrorListener());
    try {
      System.setOut(new PrintStream(out, true));
      // The stylesheet has no XSLT namespace, so newTransformer throws; the listener writes its
      // report to System.out, which is captured here.
      assertThrows(Exception.class, () -> factory.newTransformer(new StreamSource(new StringReader("<xsl:stylesheet/>"))));
    } finally {
      System.setOut(stdout);
    }
    assertFalse(out.toString().isBlank());
  }

  @Test
  void dataVersions() {
    DefaultDataVersionHandler handler = new DefaultDataVersionHandler();
    handler.setVersionTestId(5);
    handler.setVersionTestType(2);
    // After the test id 5 and type 2 are set, asking for that same id and type gives version 1.
    assertEquals("5 2 1", handler.getVersionTestId() + " " + handler.getVersionTestType() + " " + handler.getVersion(5, 2));
  }

  @Test
  void logLevelsAndExceptions() {
    BufferLog log = new BufferLog(5);
    // Events at or below the level of 5 are kept, and the level-6 event is dropped.
    log.logEvent(5, "at level");
    log.logEvent(6, "above level");
    // An event without a level is logged as level 1, so it disappears once the level is lowered to
    // 0.
    log.logEvent("default level");
    log.setLogLevel(0);
    log.logEvent("after lowering");
    // At level 0 the exception is not logged; at level 3 the second one is, with its stack trace.
    new BufferLogExceptionHandler(log).handleException(new IllegalStateException("boom"));
    log.setLogLevel(3);
    new BufferLogExceptionHandler(log).handleException(new IllegalStateException("bang"));
    String text = log.toString();
    assertTrue(text.matches("(?s)\\S+ \\S+ \\[5\\] at level\n\\S+ \\S+ \\[1\\] default level\n\\S+ \\S+ \\[3\\] java.lang.IllegalStateException: bang\n"
        + "\tat jwm.util.UtilTest.logLevelsAndExceptions.*"), text);
    // The instance form names the logger after the object's class; the static form uses the given
    // name.
    assertEquals("jwm.util.UtilTest|ServletRecord", log.getSysLogger(this).getName() + "|" + FileLog.getSysLogger("ServletRecord", false).getName());
  }
}
