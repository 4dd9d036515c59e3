package jwm.util;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Given a classname, lists the class path entries (directories and
 * jar/zip archives) that contain the corresponding class file.
 */
public class FindClass {

    /**
    * Tries to find the location that classloader would find the class.
    *
    * @param classFile name of class
    * @param out stream the results are printed to
    */
    public static void find(String classFile, PrintStream out) {

        out.println("Class: " + classFile);

        // The class path is split only on ';', and directory paths are joined with backslashes, so
        // entries follow Windows conventions.
        String classPath = System.getProperty("java.class.path");
        out.println("classPath: " + classPath);

        String[] classPathEntries = parseString(classPath, ";");

        for (int i = 0; i < classPathEntries.length; i++) {
            // The extension is matched either all-lowercase or all-uppercase, so an entry ending
            // in ".Jar" goes to the directory branch.
            if (classPathEntries[i].endsWith(".jar")
                    || classPathEntries[i].endsWith(".zip")
                    || classPathEntries[i].endsWith(".ZIP")
                    || classPathEntries[i].endsWith(".JAR")) {

                try (JarFile jarFile = new JarFile(classPathEntries[i])) {
                    final Enumeration entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        final ZipEntry entry = (ZipEntry) entries
                                .nextElement();
                        // Archive entry names use '/' separators, so a.b.C is looked up as
                        // a/b/C.class. The date printed is the archive's modification time, not
                        // the entry's.
                        if (entry.getName().equals(classFile.replace('.', '/') + ".class")) {
                            out.println("  --- " + classPathEntries[i] + " ("
                                    + new Date(new File(classPathEntries[i])
                                            .lastModified()) + " )");
                        }
                    }
                } catch (Exception e) {
                    // Any failure to open or read the archive is reported as "not found".
                    out.println("  \n******" + classPathEntries[i] + " not found\n");
                }

            } else {

                // A trailing backslash is removed so the joined path contains a single separator.
                if (classPathEntries[i].endsWith("\\")) {
                    classPathEntries[i] = classPathEntries[i].substring(0,
                        classPathEntries[i].length() - 1);
                }

                String tmpClassFile = classPathEntries[i] + "\\"
                        + classFile.replace('.', '\\') + ".class";
                File cFile = new File(tmpClassFile);

                if (cFile.exists()) {
                    out.println("  --- " + tmpClassFile + " ( "
                            + new Date(cFile.lastModified()) + " )");
                }

            }
        }
    }

    /**
     * Parses the input string based on delimeter.
     * 
     * @param aString String to parse
     * @param delim String of delimiters
     * @returns array of Strings comprising the source string
     */
    public static String[] parseString(String aString, String delim) {
        // Each character of delim is a delimiter, and empty tokens are skipped.
        StringTokenizer tokenizer = new StringTokenizer(aString, delim);
        int count = tokenizer.countTokens();
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            try {
                result[i] = tokenizer.nextToken();
            } catch (NoSuchElementException ex) {
                // This should never happen.
                result = null;
                break;
            }
        }
        return result;
    }

}
