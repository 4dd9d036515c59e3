package jwm.db;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jwm.util.EnhString;

/**
 * Stores one logical date as three columns: the raw text as entered, the parsed date in the
 * "_DATE" column, and the flag bits in the "_META" column.
 */
public class DBEnhDateColumn extends DBColumn {
	
	/**
	 * Each flag is a distinct bit. parseDate adds each one at most once per parse, so += there
	 * gives the same result as a bitwise OR.
	 */
	public static final int UNKNOWN_MONTH = 1, 
	UNKNOWN_DAY   = 2, 
	UNKNOWN_YEAR  = 4, 
	LATER_THAN    = 8, 
	EARLIER_THAN  = 16, 
	RAW_DATA_ONLY = 32,
	APPROXIMATELY = 64;
	
	/**
	 * MILLISPERDAY is 86,400,000 and fits in an int. Callers cast the day count to long before
	 * multiplying, so 30 days gives 2,592,000,000 without int overflow.
	 */
	public static final int MILLISPERHOUR = 60 * 60 * 1000, MILLISPERDAY = 24 * MILLISPERHOUR;
	
	/**
	 * Both dates start as the creation time until the column is populated.
	 */
	private Date dateObj = new Date(new java.util.Date().getTime());
	public Date getDateObj() { return dateObj; }
	public void setDateObj(Date aDateObj) { dateObj = aDateObj; }
	
	private String day = "";
	public String getDay() { return day; }
	public void setDay(String aDay) { day = aDay; }
	
	private int metaFlags;
	public int getMetaFlags() { return metaFlags; }
	public void setMetaFlags(int aMetaFlags) { metaFlags = aMetaFlags; }
	
	private String month = "";
	public String getMonth() { return month; }
	public void setMonth(String aMonth) { month = aMonth; }
	
	private Date origDateObj = new Date(new java.util.Date().getTime());
	private int    origMetaFlags;
	private String origRawDateString;
	
	private String rawDateString;
	public String getRawDateString() { return rawDateString; }
	public void setRawDateString(String aRawDateString) { rawDateString = aRawDateString; }
	
	private String year = "";
	public String getYear() { return year; }
	public void setYear(String aYear) { year = aYear; }
		
	public DBEnhDateColumn(DBData aDBData, String aColumnName, String aTableName) {
		super(aDBData, aColumnName, aTableName);
		
	}

	/**
	 * takes a string buffer and puts the create statement string for this field into 
	 * it
	 * @param currCreateStatementA
	 * @return
	 */
	public String buildCreateStatementStringPartA(String currCreateStatementA) {
		// The comma goes in only when something precedes it. For example, "ID" becomes "ID, D,
		// D_DATE, D_META ".
		if (!currCreateStatementA.equals("")) {
			return  currCreateStatementA  
			        + ", "
			        + columnName 
			        + ", "
			        + columnName
			        + "_DATE, "
			        + columnName
			        + "_META "; 
		} else {
			return  currCreateStatementA
		            + columnName 
		            + ", "
		            + columnName
		            + "_DATE, "
		            + columnName
		            + "_META "; 
		}
	}
	
	/**
	 * The text written for the _DATE column. The literal is used when the date is null, which is
	 * the case after unparseable raw text.
	 */
	private static String dateObjString(Date aDate) {
		if (aDate != null) {
			return aDate.toString();
		}
		return "2001-01-01";
	}
	
	public String buildCreateStatementStringPartB(String currCreateStatementB) {
		// The value order (raw text, _DATE, _META) must match the column order from PartA.
		// String.valueOf writes a null raw string as "null".
		String retVal =  " " + prepareStringField(String.valueOf(rawDateString)) + ", " 
						+ "'" + dateObjString(dateObj) + "'"
						+ ", "
						+ Integer.toString(metaFlags);
		
		if (currCreateStatementB.equals("")) {
			return currCreateStatementB + retVal;
		} else {
			return  currCreateStatementB 
			        + ", "
			        + retVal;
			       
		}
	}

	/**
	 * A delete matches the row with the same original values that an update uses.
	 */
	public String buildDeleteStatementString(String currDeleteStatement) {
		return buildUpdateStatementStringPartB(currDeleteStatement);
	}

	public String buildUpdateStatementStringPartA(String currUpdateStatementA) {
		// trim() requires rawDateString to be non-null here.
		String retVal =  columnName 
					   	+ " = "
					   	+ prepareStringField(rawDateString.trim())
					   	+ ", "
						+ columnName 
						+ "_DATE = " 
						+ "'"
						+ dateObjString(dateObj)
						+ "'"
						+ ", "
						+ columnName 
						+ "_META = "
						+ Integer.toString(metaFlags) 
						+ " ";
		if (currUpdateStatementA.equals("")) {
			return  currUpdateStatementA 
					+ retVal;
		} else {
			return currUpdateStatementA 
					+ ", " 
					+ retVal;
		}
		
	}

	public String buildUpdateStatementStringPartB(String currUpdateStatementB) {
		// Matches on the values captured when the row was last read or written, so edits made
		// since then do not change which row is targeted.
		String retVal = columnName 
						+ " = " 
						+ prepareStringField(String.valueOf(origRawDateString)) 
						+ " AND "
						+ columnName 
						+ "_DATE = "
						+ "'" 
						+ dateObjString(origDateObj) 
						+ "' AND "
						+ columnName
						+ "_META = " 
						+ Integer.toString(origMetaFlags) 
						+ " ";
		if (currUpdateStatementB.equals("")) {
			// The first clause gets a leading space and later clauses are joined with AND.
			return currUpdateStatementB + " " + retVal;
		} else {
			return currUpdateStatementB + " AND " + retVal;
		}
	}
	
	/**
	 * moves origDate +/- days and returns the new date and time
	 * @param origDate - original Date
	 * @param days - number of days to move, negative if to check past
	 * @return the new date
	 */
	public static Date dayAdjust(Date origDate, int days) {
		// Adds fixed 24-hour steps rather than calendar days, so across a daylight-saving change
		// the time of day shifts by an hour.
		return (new Date(origDate.getTime() + (long) days * MILLISPERDAY));
	} 
	
	/**
	 * moves today +/- days and returns new date and time
	 * @param days - number of days to move, negative if to check past
	 * @return the new date
	 */
	public static java.util.Date dayAdjust(int days) {
		return (new java.util.Date(new java.util.Date().getTime() + (long) days * MILLISPERDAY));
	}	
	
	/**
	 * get mm/dd type query string
	 * 
	 * @param aDBData
	 * @param colName
	 * @param aDate
	 * @return
	 */
	public static String getMMDDQueryString(DBData aDBData, String colName, Date aDate) {
		// DB2 needs the column cast to text first
		if (aDBData.getDBType() == DBData.DBTYPE_DB2) {
			// Characters 5 to 10 of yyyy-mm-dd are "mm-dd", so 2001-03-15 gives "03-15", matched
			// as a suffix.
			return " cast( " + colName + " as char(10)) like '%" + aDate.toString().substring(5,10) + "' ";
		} else {
			return colName + " like '%" + aDate.toString().substring(5,10) + "' ";
		}
		
	}	
	
	/**
	 * get back next occurance of this date
	 * 
	 * @return
	 */
	public Date getNextDate() {
		// A complete date counts only if it is strictly after now, so a past date yields null, as
		// does unparseable raw text, which has no date.
		if (isCompleteDate()) {
			if (dateObj != null && dateObj.after(getToday())) {
				return dateObj;
			}
			return null;
		} else {
			Calendar today = new GregorianCalendar(); 
			Calendar cal = new GregorianCalendar(); 
			cal.setTime(dateObj);
			// The month and year are moved to the current ones, and the month is advanced by one
			// if that is already past.
			if (isUnknownMonth()) {
				cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
				cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
				if (cal.before(today)) {
					cal.add(Calendar.MONTH, 1);
				}
				return new Date(cal.getTime().getTime());
			} else if (isUnknownYear()) {
					// The year is moved to the current one, and advanced by one if that date has
					// already passed this year.
					cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
					if (cal.before(today)) {
						cal.roll(Calendar.YEAR, 1);
					}
					return new Date(cal.getTime().getTime());
			} else {
				// A date with only the day unknown has no recurring occurrence.
				return null;
			}
		}
	}
	
	/**
	 * today
	 * 
	 * @return
	 */
	public static Date getToday() {
		return (new Date(new java.util.Date().getTime()));
	}	
	
	/**
	 * get yyyy% query string
	 * 
	 * @param aDBData
	 * @param colName
	 * @param aDate
	 * @return
	 */
	public static String getYYYYQueryString(DBData aDBData, String colName, Date aDate) {
		// DB2 needs the column cast to text first
		if (aDBData.getDBType() == DBData.DBTYPE_DB2) {
			// The first four characters are the year, e.g. "2001". DB2 matches them anywhere
			// in the cast text; other types match them as a prefix.
			return " cast( " + colName + " as char(10)) like '%" + aDate.toString().substring(0,4) + "%' ";
		} else {
			return colName + " like '" + aDate.toString().substring(0,4) + "%' ";
		}
		
	}	
	
	
	/**
	 * tells you if the date is complete and recognized by the date normalization
	 * algorithm
	 * @return true if date is complete
	 */
	public boolean isCompleteDate() {
		// Only the three unknown bits count. LATER_THAN, EARLIER_THAN and APPROXIMATELY do not
		// make a date incomplete.
		if ((isUnknownMonth() || isUnknownDay() || isUnknownYear())) {
			return false;
		} else {
			return true;
		}
	}
		
	/**
	 * uses the meta data to determine if the day is uncertain
	 * @return
	 */
	public boolean isUnknownDay() {
		return (metaFlags & UNKNOWN_DAY) != 0;
	}

	/**
	 * uses the meta data to determine if the month is uncertain
	 * @return
	 */
	public boolean isUnknownMonth() {
		return (metaFlags & UNKNOWN_MONTH) != 0;
	}
		
	/**
	 * uses the meta data to determine if the year is uncertain
	 * @return
	 */
	public boolean isUnknownYear() {
		return (metaFlags & UNKNOWN_YEAR) != 0;
	}
	
	/**
	 * parses the date string, setting the meta flags, and returns the date or null
	 * @param dateString
	 */
	public java.util.Date parseDate(String dateString) {
		// Flags are rebuilt from scratch on every call. The string must be non-empty, because
		// substring(0, 1) below throws on empty input.
		metaFlags = 0;
		java.util.Date thisDate;
		SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
		
		// get rid of the hyphens
		String slashedDateString = dateString.replace('-', '/');
		// The trimmed dateString is used only in the error log; the prefix checks read
		// slashedDateString.
		dateString = slashedDateString.trim();
		
		// we don't use the values ever so we ignore them, but we need to know
		// if there so we can strip them off
		if (slashedDateString.substring(0, 1).equals(">")) {
			metaFlags += LATER_THAN;
			slashedDateString = slashedDateString.substring(1).trim();
		}
		
		if (slashedDateString.substring(0, 1).equals("<")) {
			metaFlags += EARLIER_THAN;
			slashedDateString = slashedDateString.substring(1).trim();
		}
		if (slashedDateString.substring(0, 1).equals("~")) {
			metaFlags += APPROXIMATELY;
			slashedDateString = slashedDateString.substring(1).trim();
		}
		try {
			// The pattern takes a time of day after the date, so one is appended. Text after the
			// AM/PM marker is ignored.
			thisDate = dateFormat.parse(slashedDateString + " 01:00 AM, CST"); // add a time of day
			
		} catch (Exception e) {
			
			// try to build something java will understand if it is missing stuff
			String[] components = EnhString.parseString(slashedDateString, "/");
			// A '?' marks a part as unknown. It is replaced with a placeholder (01 or 1970) so the
			// date parses, and the flags record which parts are placeholders.
			if (components.length == 3) {
				if (components[0].indexOf("?") != -1) {
					metaFlags += UNKNOWN_MONTH;
					components[0] = "01";
				}
				if (components[1].indexOf("?") != -1) {
					metaFlags += UNKNOWN_DAY;
					components[1] = "01";
				}
				if (components[2].indexOf("?") != -1) {
					metaFlags += UNKNOWN_YEAR;
					components[2] = "1970";
				}		
			}
			// Two parts are read as month/year. For example, "03/2001" becomes 03/01/2001 with
			// UNKNOWN_DAY set.
			if (components.length == 2) {
				String[] oldComponents = components;
				components = new String[3];
				components[0] = oldComponents[0];
				components[1] = "01";
				components[2] = oldComponents[1];
				metaFlags += UNKNOWN_DAY;
				if (components[0].indexOf("?") != -1) {
					metaFlags += UNKNOWN_MONTH;
					components[0] = "01";
				}
				if (components[2].indexOf("?") != -1) {
					metaFlags += UNKNOWN_YEAR;
					components[2] = "1970";
				}		
			}
			// A single part is read as the year. For example, "2001" becomes 01/01/2001 with month
			// and day unknown.
			if (components.length == 1) {
				String[] oldComponents = components;
				components = new String[3];
				components[0] = "01";
				components[1] = "01";
				components[2] = oldComponents[0];
				metaFlags += UNKNOWN_MONTH;
				metaFlags += UNKNOWN_DAY;
				if (components[2].indexOf("?") != -1) {
					metaFlags += UNKNOWN_YEAR;
					components[2] = "1970";
				}		
			}
			// see if now java can understand
			try {
				thisDate = dateFormat.parse(components[0] + "/" + components[1] + 
														"/" + components[2] + " 01:00 AM, CST"); // add a time of day
				
			} catch (Exception ex) {
				sysLogger.severe("Unable to convert date: " + dateString + "(" + slashedDateString + ")");
				 
				// Flags set above stay in metaFlags on this path; populateFromString then replaces
				// them with RAW_DATA_ONLY.
				return null;
			}
				
		}
		return thisDate;
	}
	
	public boolean populateFromResultSet(ResultSet resultSet) {
		
		try {
			rawDateString = resultSet.getString(columnName);
			dateObj = resultSet.getDate(columnName + "_DATE");
			metaFlags = resultSet.getInt(columnName+ "_META");
			// The originals are captured before any reparse, so they hold the stored row values.
			origRawDateString = rawDateString;
			origDateObj = dateObj;
			origMetaFlags = metaFlags;
			if ((metaFlags & RAW_DATA_ONLY) != 0) {
				// populateFromString copies the originals from the values just read, so they stay
				// equal to the stored row.
				populateFromString(rawDateString.trim());
			}
			if (dateObj != null) {
				// Date.toString() is yyyy-mm-dd, so the split yields year, month and day in that
				// order.
				String[] components = EnhString.parseString(dateObj.toString(), "-");
				year = components[0];
				month = components[1];
				day = components[2];
			} 
				
		} catch (Exception e) {
			dbData.getExceptionHandler().handleException(e);
		}
		// Always returns true; failures only reach the exception handler.
		return true;
	}

	public boolean populateFromString(String value) {
		// The previous values become the originals that isDbUpdateRequired compares against.
		origRawDateString = rawDateString;
		origDateObj = dateObj;
		origMetaFlags = metaFlags;
		rawDateString = value;
		if (!value.equals("")) {
			java.util.Date tmpDate = parseDate(value.trim());
			if (tmpDate != null) {
				dateObj = new Date(tmpDate.getTime());
				String[] components = EnhString.parseString(dateObj.toString(), "-");
				year = components[0];
				month = components[1];
				day = components[2];
				
				
			} else {
				// Unparseable text is kept only as raw data and the parsed date is cleared.
				metaFlags = RAW_DATA_ONLY;
				dateObj = null;
			}
		} else {
			// Empty input marks all three parts unknown but leaves dateObj and the day, month and
			// year strings unchanged.
			metaFlags = UNKNOWN_DAY | UNKNOWN_MONTH | UNKNOWN_YEAR;
		} 
		return true;
	}

	public String toString() {
		String retVal;
		// The qualifiers are prepended in the order <, >, ~, so "~" ends up outermost, e.g. "~ <
		// 03/??/2001".
		if ((metaFlags & RAW_DATA_ONLY) == 0) {
			retVal = toStringMonth() + "/" + toStringDay() + "/" + toStringYear();
			if ((metaFlags & EARLIER_THAN) != 0) {
				retVal = "< " + retVal;
			}
			if ((metaFlags & LATER_THAN) != 0) {
				retVal = "> " + retVal;
			}
			if ((metaFlags & APPROXIMATELY) != 0) {
				retVal = "~ " + retVal;
			}
		} else {
			retVal = rawDateString;
		}
		return retVal;
	}	

	public String toString1() {
		return toString();
	}

	public String toStringDay() {
		String retVal;
		if ((metaFlags & UNKNOWN_DAY) != 0) {
			retVal = "??";
		} else {
			retVal = day;
		}
		return retVal;
	}
	
	public String toStringLong() {
		// Diagnostic form: the quoted raw text, then the ISO date and the formatted value when a
		// date exists.
		String retVal = "\"" + rawDateString + "\" ";
		if (dateObj != null) {
			retVal += dateObj.toString() + " " + toString();
		} 
		return retVal;
	}

	public String toStringMonth() {
		String retVal;
		
		if ((metaFlags & UNKNOWN_MONTH) != 0) {
			retVal = "??";
		} else {
			retVal = month;
		}
		return retVal;
	}
	
	public String toStringYear() {
		String retVal;
		if ((metaFlags & RAW_DATA_ONLY) == 0) {
			if ((metaFlags & UNKNOWN_YEAR) != 0) {
				retVal = "????";
			} else {
				retVal = year;
			}
		} else {
			retVal = rawDateString;
		}
		return retVal;
	}
		
	/**
	 * moves today +/- years and returns reference to Java Util Date
	 * @param years - number of years to move, negative if to check past
	 * @return the new java util date
	 */
	public static java.util.Date yearAdjust(int years) {
		Calendar cal = new GregorianCalendar();
		// The time of day is kept. The calendar is lenient, so Feb 29 moved to a non-leap year
		// becomes Mar 1.
		cal.set(cal.get(Calendar.YEAR)+years, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	} 
	
	/**
	 * After an insert or update the stored row holds the current values, so they become the
	 * originals that the next update or delete matches on.
	 */
	public void updateCurrentDBValue() {
		origRawDateString = rawDateString;
		origDateObj = dateObj;
		origMetaFlags = metaFlags;
	}
	
	public boolean isDbUpdateRequired() {
		boolean retVal = false;
		// check objects for same compare too many potential field combinations
		if (dateObj != null && origDateObj != null) {
			if (!dateObj.equals(origDateObj)) {
				retVal = true;
			} 
		} else {
			retVal = true; // not equal if either is null
		}
		if (metaFlags != origMetaFlags) { // update if metaflags have changed
			retVal = true;
		}
		
		log.logEvent(5000, "DBEnhDateColumn,isDbUpdateRequired(): " +
				retVal + " " + 
				toString());
		return retVal;
	}
}
