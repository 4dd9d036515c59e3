package jwm.example;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;

/**
 * Starts embedded Tomcat with the NoteServlet at /example/notes, Tomcat's default servlet for the
 * uploaded files under /example/data/, and a JNDI DataSource for MariaDB. Forms are read as UTF-8.
 * Settings (system properties): port (8080), db.url, db.user, db.password (this machine's jwmtest).
 */
public class ExampleServer
{
  public static final String JNDI_NAME = "jdbc/example";

  public static void main(String[] args) throws Exception
  {
    File docBase = new File("target/webapp");
    docBase.mkdirs();
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir("target/tomcat");
    tomcat.setPort(Integer.parseInt(System.getProperty("port", "8080")));
    tomcat.enableNaming();
    tomcat.getConnector();

    Context context = tomcat.addContext("/example", docBase.getAbsolutePath());
    context.setParentClassLoader(ExampleServer.class.getClassLoader());
    context.setRequestCharacterEncoding("UTF-8");
    ContextResource dataSource = new ContextResource();
    dataSource.setName(JNDI_NAME);
    dataSource.setType("javax.sql.DataSource");
    dataSource.setProperty("driverClassName", "org.mariadb.jdbc.Driver");
    dataSource.setProperty("url", System.getProperty("db.url", "jdbc:mariadb://localhost:3306/jwmtest"));
    dataSource.setProperty("username", System.getProperty("db.user", "jwm"));
    dataSource.setProperty("password", System.getProperty("db.password", "jwm"));
    context.getNamingResources().addResource(dataSource);
    Tomcat.addServlet(context, "notes", new NoteServlet());
    context.addServletMappingDecoded("/notes", "notes");
    Tomcat.addServlet(context, "default", new DefaultServlet());
    context.addServletMappingDecoded("/", "default");

    tomcat.start();
    tomcat.getServer().await();
  }
}
