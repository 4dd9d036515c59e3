/*
 * Stores one text value per row as bytes in a Data column keyed by id, using the connection held
 * by the shared DBData. Reading, updating and inserting each log any exception and signal failure
 * through their return value.
 */
package jwm.db;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class LargeTextHandler extends DBTableObject
{
   /**
    * Shadows the inherited dbData field; the constructor sets both to the same object.
    */
   DBData dbData;

   public LargeTextHandler(DBData aDbData)
    {
        super(aDbData);
         this.dbData = aDbData;
     }

   public String readLargeText(String table, int id)
   {
      // Returned unchanged when no row matches or when reading fails.
      String theString = "read error on LargeTextHandler";
      try (Statement statement = dbData.getConnection().createStatement())
      {
         String query = "SELECT * FROM " + table + " WHERE ID =" + id;

         ResultSet results = statement.executeQuery(query);

         // If several rows match, the last row's text is the one returned.
         while (results.next())
         {
             InputStream is = results.getBinaryStream("Data");
             byte[] b = is.readAllBytes();
             // Decodes with the platform default charset, the same one getBytes uses when writing.
             theString = new String(b);

            dbData.getLog().logEvent("LargeTextHandler.readLargeText() -- " + theString);
         }
      }
      catch (Exception ex)
      {
         dbData.getLog().logEvent(ex.toString());
      }
      return theString;
   }

   public boolean updateLargeText(String table, int id, String data)
   {
           // Becomes false only when an exception is thrown; an update that matches no row still
           // returns true.
           boolean rc = true;
      try (PreparedStatement pstmt =
               dbData.getConnection().prepareStatement("UPDATE " + table + " SET DATA=? WHERE id=?"))
      {
         //  set Data to a byte array of data - length for your program
         pstmt.setInt(2, id);
         byte[] bytes = data.getBytes();
         pstmt.setBinaryStream(1, new ByteArrayInputStream(bytes), bytes.length);
         pstmt.executeUpdate();
      }
      catch (Exception ex)
      {
         dbData.getLog().logEvent(ex.toString());
         rc = false;
      }
      return rc;
   }

   public int createLargeText(String table, String data)
   {
        int generatedValue = -1;
      try (ResultSet results = processQuery("SELECT max(id) FROM " + table);
           PreparedStatement pstmt =
               dbData.getConnection().prepareStatement("INSERT INTO " + table + " SET DATA=?, id=?"))
      {
         // The new id is one more than the current maximum, so a maximum of 41 gives 42. On an
         // empty table, max reads as SQL NULL, which getInt returns as 0, giving 1.
         if (results.next())
            generatedValue = results.getInt(1) + 1;
         //  set Data to a byte array of data - length for your program
         byte[] bytes = data.getBytes();
         pstmt.setBinaryStream(1, new ByteArrayInputStream(bytes), bytes.length);
         pstmt.setInt(2, generatedValue);
         pstmt.executeUpdate();
      }
      catch (Exception ex)
      {
         dbData.getLog().logEvent(ex.toString());
         generatedValue = -1;
      }
      return generatedValue;
   }
}
