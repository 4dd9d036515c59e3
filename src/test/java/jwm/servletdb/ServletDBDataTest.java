/*
 * Checks the ServletDBData factories and DataAccessServlet against the embedded container from
 * ContainerTest. One test calls Echo over HTTP, including two concurrent requests that Echo's
 * latches interleave. The other tests run inside "/run" handlers, where they call getInstance with
 * a request, session or context. They look up known and unknown JNDI names and a db.properties
 * file. Afterwards they read the session and date-named log files that the failed lookups wrote
 * under the context root.
 */
package jwm.servletdb;

import static jwm.db.DBTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import jwm.db.DBData;
import jwm.idmanager.Users;
import jwm.servletlogger.BufferLog;
import jwm.servletlogger.FileLog;

class ServletDBDataTest extends ContainerTest {
  @Test
  void servesGetAndPost() throws Exception {
    // There is no signed-in principal, so the user is "Guest", and the version handler reports 1.
    HttpResponse<String> get = send("/data?q=1", null, null);
    assertEquals("GET Guest 1 1 \u00e9", get.body());
    // The servlet returns "text/plain", and the container adds the charset, which makes "é" come
    // back intact.
    assertEquals("text/plain;charset=UTF-8", get.headers().firstValue("Content-Type").orElse(""));
    assertTrue(lastConnection.isClosed());
    assertEquals("POST Guest 1 2 \u00e9", send("/data", "application/x-www-form-urlencoded", "q=2").body());
    assertTrue(lastConnection.isClosed());

    // first is sent without waiting for its response. Echo's latches hold each request until the
    // other reaches its step, so the synchronous second request below cannot deadlock it.
    CompletableFuture<HttpResponse<String>> first = HttpClient.newHttpClient().sendAsync(
        HttpRequest.newBuilder(URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + "/app/data?q=first")).build(),
        HttpResponse.BodyHandlers.ofString());
    send("/data?q=second", null, null);
    assertEquals("same user: true", first.get().body());
  }

  @Test
  void currentUser() throws Exception {
    run("", request -> {
      // The true argument gives a BufferLog, as connectionsByJndiName checks.
      DBData dbData = ServletDBData.getInstance(request, "jdbc/test", true);
      // A Users built with false leaves the name "---", one built with true takes the principal's
      // name, and one built on a request with no principal gives "Guest".
      new Users(dbData, signedIn(request, "ann"), false);
      assertEquals("---", dbData.getCurrUserName());
      new Users(dbData, signedIn(request, "ann"), true);
      assertEquals("ann", dbData.getCurrUserName());
      new Users(dbData, request, true);
      assertEquals("Guest", dbData.getCurrUserName());
      return "";
    });
  }

  @Test
  void connectionsByJndiName() throws Exception {
    String[] session = run("n=5&x=x", request -> {
      ServletDBData fromContext = ServletDBData.getInstance(request.getServletContext(), "jdbc/test");
      assertTrue(fromContext.getConnection().isValid(1));
      // The context root is reported with a trailing "/".
      assertEquals(root + "/", fromContext.getContextRoot());
      fromContext.close();
      // open after close gives a working connection again.
      fromContext.open();
      assertTrue(fromContext.getConnection().isValid(1));
      fromContext.close();

      assertEquals("Guest", ServletDBData.getInstance(request, "jdbc/test").getCurrUserName());
      assertEquals("ann", ServletDBData.getInstance(signedIn(request, "ann"), "jdbc/test").getCurrUserName());
      ServletDBData buffered = ServletDBData.getInstance(request, "jdbc/test", true);
      assertTrue(buffered.getLog() instanceof BufferLog && buffered.getConnection().isValid(1));
      assertTrue(ServletDBData.getInstance(request.getSession(), "jdbc/test").getLog() instanceof FileLog);
      // An unknown JNDI name makes each of these factories return null. These failures produce the
      // NameNotFoundException lines asserted in the logs below.
      assertNull(ServletDBData.getInstance(request.getSession(), "jdbc/none", request));
      assertNull(ServletDBData.getInstance(request.getServletContext(), "jdbc/none", false));
      assertNull(ServletDBData.getInstance(request, "jdbc/none"));

      // With no name, getInstance reads WEB-INF/db.properties. Before that file exists, the
      // connection is null, and the file is written only after this check.
      ServletDBData noProperties = ServletDBData.getInstance(request.getSession());
      assertNull(noProperties.getConnection());
      Files.createDirectories(root.resolve("WEB-INF"));
      Files.writeString(root.resolve("WEB-INF/db.properties"), "jdbcDriver=" + DRIVER + "\ndbUrl=" + URL
          + "\ndbUserId=" + USER + "\ndbPassword=" + PASSWORD + "\n");
      ServletDBData fromProperties = ServletDBData.getInstance(request.getSession());
      assertTrue(fromProperties.getConnection().isValid(1));
      assertEquals(root + "/", fromProperties.getContextRoot());

      // Both a missing parameter and a non-numeric one give -1.
      assertEquals("5 -1 -1", ServletDBData.getIntParameter(request, "n") + " " + ServletDBData.getIntParameter(request, "none")
          + " " + ServletDBData.getIntParameter(request, "x"));
      // The session id and remote address are joined with a space and split again to build the log
      // names and patterns.
      return request.getSession().getId() + " " + request.getRemoteAddr();
    }).split(" ");

    String sessionLog = Files.readString(root.resolve("logs/" + session[0] + ".log"));
    // The pattern is two tokens without spaces followed by the level in brackets, here 3.
    String stamp = " \\S+ \\S+ \\[3\\] ";
    // The session log starts with the session id, the client address and the request URI, then the
    // lookup failure, and later holds a NullPointerException with its stack trace.
    assertTrue(sessionLog.matches(session[0] + " " + session[1] + " /app/run" + stamp + "javax.naming.NameNotFoundException.*\n"
        + "(?s).*\n" + session[0] + stamp + "java.lang.NullPointerException\n\tat .*"), sessionLog);
    // The context log is named after today's date. The pattern has no (?s) and ends at the first
    // newline, so the file must hold exactly one NameNotFoundException line.
    String contextLog = Files.readString(root.resolve("logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log"));
    assertTrue(contextLog.matches(stamp.substring(1) + "javax.naming.NameNotFoundException.*\n"), contextLog);
  }
}
