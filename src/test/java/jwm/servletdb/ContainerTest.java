/*
 * Tests in this package extend this class so that their code runs inside a real servlet request.
 * One Tomcat serves every test in a subclass: it starts once before them and stops after them. The
 * shared state is all static. run stores a Handler and clears failure, then posts to "/run", where
 * the anonymous servlet calls that handler on a Tomcat thread. Any throwable is kept in failure
 * and raised again on the test thread, so run calls must not overlap. Echo is mapped at "/data"
 * and records the connection it used in lastConnection.
 */
package jwm.servletdb;

import static jwm.db.DBTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import jwm.db.DBData;
import jwm.db.DataVersionHandler;
import jwm.idmanager.Users;

/**
 * Embedded Tomcat with a JNDI DataSource "jdbc/test" at the context "/app". A test posts to
 * "/run" and its handler runs inside that request; "/data" is a DataAccessServlet.
 */
abstract class ContainerTest {
  /**
   * Whatever handle returns becomes the "/run" response body, and anything it throws becomes a 500
   * response and the test's failure.
   */
  interface Handler { String handle(HttpServletRequest request) throws Exception; }

  /**
   * JUnit creates this directory once for the class; it serves as Tomcat's base directory and
   * holds the context root, the logs and any uploaded files.
   */
  @TempDir static Path dir;
  static Path root;
  static Tomcat tomcat;
  /**
   * The fields marked volatile are written on one thread and read on another: handler is set by
   * the test and read by a Tomcat thread, while failure and lastConnection flow the other way.
   */
  static volatile Handler handler;
  static volatile Throwable failure;
  static volatile Connection lastConnection;

  /** q=first reads its user, lets a q=second request set its own, then reads its user again. */
  public static class Echo extends DataAccessServlet {
    /**
     * A CountDownLatch cannot be reset, so only the first first/second pair actually waits; later
     * requests pass straight through.
     */
    static CountDownLatch firstRead = new CountDownLatch(1), secondSet = new CountDownLatch(1);
    public String getContentType() { return "text/plain"; }
    public String getJNDIContext() { return "jdbc/test"; }
    public DataVersionHandler getVersionHandler(HttpServletRequest request) {
      // Whichever of the two requests arrives first, second blocks here until first has taken its
      // first read of currUser. Whatever second then does to its own user therefore falls between
      // first's two reads.
      if ("second".equals(request.getParameter("q"))) await(firstRead);
      return new DefaultDataVersionHandler(request);
    }
    public String getResponseData(DBData dbData, HttpServletRequest request, HttpServletResponse response) {
      // Releases first, which is waiting on secondSet between its two reads.
      if ("second".equals(request.getParameter("q"))) secondSet.countDown();
      if ("first".equals(request.getParameter("q"))) {
        Users mine = currUser.get();
        firstRead.countDown();
        await(secondSet);
        // The reads are compared with ==, so "true" means first saw the identical Users object
        // even though second ran in between.
        return "same user: " + (mine == currUser.get());
      }
      // Kept so that a test can check, after the response arrives, that the request's connection
      // has been closed.
      lastConnection = dbData.getConnection();
      // For example, "GET Guest 1 1 é" for a GET with q=1 and no signed-in user. The trailing
      // non-ASCII character lets the test check the response encoding.
      return request.getMethod() + " " + dbData.getCurrUserName() + " " + dbData.getVersionHandler().getVersion(0, 0)
          + " " + request.getParameter("q") + " \u00e9";
    }
  }

  static void await(CountDownLatch latch) {
    try {
      // A timeout fails the assertion after 10 seconds instead of hanging the test. Interruption
      // is rethrown unchecked because the callers declare no checked exceptions.
      assertTrue(latch.await(10, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  @BeforeAll
  static void start() throws Exception {
    root = Files.createDirectories(dir.resolve("app"));
    tomcat = new Tomcat();
    tomcat.setBaseDir(dir.toString());
    // Port 0 lets the system pick a free port; send reads the real port from the connector.
    tomcat.setPort(0);
    // Without naming enabled, a lookup of "jdbc/test" in the context would not find the resource
    // added below.
    tomcat.enableNaming();
    // Calling getConnector creates the default HTTP connector; start would not open a listening
    // port without it.
    tomcat.getConnector();
    Context context = tomcat.addContext("/app", root.toString());
    ContextResource dataSource = new ContextResource();
    dataSource.setName("jdbc/test");
    dataSource.setType("javax.sql.DataSource");
    dataSource.setProperty("driverClassName", DRIVER);
    dataSource.setProperty("url", URL);
    dataSource.setProperty("username", USER);
    dataSource.setProperty("password", PASSWORD);
    dataSource.setProperty("maxTotal", "-1"); // the tests leave their connections open
    context.getNamingResources().addResource(dataSource);
    Tomcat.addServlet(context, "run", new HttpServlet() {
      protected void service(HttpServletRequest request, HttpServletResponse response) {
        try {
          response.getWriter().print(handler.handle(request));
        } catch (Throwable t) {
          // Throwable is caught, so AssertionErrors raised inside a handler also reach the test.
          failure = t;
          response.setStatus(500);
        }
      }
    });
    context.addServletMappingDecoded("/run", "run");
    Tomcat.addServlet(context, "data", new Echo());
    context.addServletMappingDecoded("/data", "data");
    tomcat.start();
  }

  @AfterAll
  static void stop() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  /**
   * With a null body this sends a GET and ignores contentType; otherwise it sends a POST with that
   * Content-Type. A new HttpClient is built for each call.
   */
  static HttpResponse<String> send(String pathAndQuery, String contentType, String body) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(
        URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + "/app" + pathAndQuery));
    if (body != null) request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  /** Posts the body to "/run" and returns what the handler answered, or fails with its failure. */
  static String run(String contentType, String body, Handler aHandler) throws Exception {
    handler = aHandler;
    failure = null;
    // send returns only once the full response has arrived, and the servlet sets failure before it
    // finishes the response, so this check sees the failure of this run.
    String answer = send("/run", contentType, body).body();
    if (failure != null) fail(failure);
    return answer;
  }

  static String run(String form, Handler aHandler) throws Exception {
    return run("application/x-www-form-urlencoded", form, aHandler);
  }

  /** A multipart body with the fields (name, value, ...) and one file in the field "file". */
  static String multipart(String fileName, String content, String... fields) {
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < fields.length; i += 2)
      body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
          .append(fields[i + 1]).append("\r\n");
    return body.append("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
        .append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--XyZ--\r\n").toString();
  }

  /**
   * Only getUserPrincipal is overridden: the Principal lambda returns user from getName, and every
   * other call goes to the wrapped request.
   */
  static HttpServletRequest signedIn(HttpServletRequest request, String user) {
    return new HttpServletRequestWrapper(request) {
      public Principal getUserPrincipal() { return () -> user; }
    };
  }
}
