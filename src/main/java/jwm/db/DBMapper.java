package jwm.db;

import java.util.Vector;

/**
 * Two-way translation between a stored int id and its value. DBMappedIntColumn uses both
 * directions to keep them in step.
 */
public interface DBMapper {
	/**
	 * translates an integer id from the DB into a mapped value (usually a string)
	 * 
	 * @param id - integer id to map
	 * @return
	 */
	public String valueFromId(int id);
	/**
	 * translates a string value into an int id
	 * 
	 * @param value - string to translate 
	 * @return
	 */
	public int idFromValue(String value);
	/**
	 * gets a list of the options avaliable
	 * 
	 * @return
	 */
	public Vector getOptionList();
}
