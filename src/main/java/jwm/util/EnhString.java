package jwm.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Extensions for String.
 */
public class EnhString {

    public static final String RED       =  "";

    public static final String CYAN      =  "";

    public static final String MAGENTA   =  "";

    public static final String GRAY      =  "";

    public static final String BLUE      =  "";

    public static final String YELLOW    =  "";

    public static final String B_YELLOW  =  "";

    public static final String B_WHITE   =  "";

    public static final String B_CYAN    =  "";

    public static final String B_GRAY    =  "";

    public static final String B_GREEN   =  "";

    public static final String B_RED     =  "";

    public static final String B_MAGENTA =  "";

    public static final String B_BLUE    =  "";

    public static final String WHITE     =  "";

    public static final String GREEN     =  "";

    /**
     * Formats a string including newlines and wrapping over specified maxwidth.
     * 
     * @param sourceString
     *            string to be formatted
     * @param maxWidth
     *            maximum width of any single line
     * @returns formatted string
     */
    public static String formatString(final String sourceString, final int maxWidth) {
        // Wraps at the last space that fits, so words stay whole where possible. Output lines are
        // joined by '\n' with no leading or trailing newline. Example: "aaa bbb ccc" at width 7
        // gives "aaa bbb\nccc".
        String inputString = sourceString;
        StringBuffer result = new StringBuffer();

        while (true) {
            // Whatever remains fits on one line, so it becomes the final line and the loop ends.
            if (inputString.length() <= maxWidth) {
                if (result.length() > 0) {
                    result.append("\n");
                }
                result.append(inputString);
                return result.toString();
            }
            boolean wrapped = false;
            // The scan starts at index maxWidth itself, because a space there allows a line of
            // exactly maxWidth characters. Index 0 is never used as a break point, so no empty
            // line is produced. The space at ndx is dropped, and trim removes any further spaces
            // from the start of the remainder.
            for (int ndx = maxWidth; ndx > 0; ndx--) {
                if (inputString.charAt(ndx) == ' ') {
                    if (result.length() > 0) {
                        result.append('\n');
                    }
                    result.append(inputString.substring(0, ndx));
                    inputString = inputString.substring(ndx + 1);
                    inputString = inputString.trim();
                    wrapped = true;
                    break;
                }
            }
            // A word longer than maxWidth is cut at maxWidth. Each pass then removes at least
            // maxWidth characters, so the loop always moves forward.
            if (!wrapped && maxWidth > 0) {
                // no space to wrap at: break the word at maxWidth
                if (result.length() > 0) {
                    result.append('\n');
                }
                result.append(inputString.substring(0, maxWidth));
                inputString = inputString.substring(maxWidth).trim();
            }
        }
    }

    /**
     * Returns hex representation of a byte.
     * 
     * @params b Byte to be represented.
     * @returns Hex representation of input byte.
     */
    public static String hexByte(byte b) {

        // Masking with 0xff maps negative bytes to 0..255, so -1 becomes "ff" and not "ffffffff".
        // Padding adds a leading '0' to single-digit values, so 10 gives "0A".
        String tmp = Integer.toHexString(b & 0xff);
        //to avoid not picking up leading '0':
        tmp = rightJustify(tmp, 2, '0');
        return tmp.toUpperCase();
    }

    /**
     * Left Justify the input string to size; pads with spaces
     */
    public static String leftJustify(String aString, int size) {
        return leftJustify(aString, size, ' ');
    }

    /**
     * Left Justify the input string to size; pads with specified character.  If
     * aString.length is greater than or equal to size, then the original
     * string is returned.
     * 
     * @param aString String to be justified
     * @param size size of returned string
     * @param padChar char to use for padding
     */
    public static String leftJustify(String aString, int size, char padChar) {
        // The string is never truncated; if it is already size or longer it comes back unchanged.
        // Example: "ab" with size 5 gives "ab   ".
        if (aString.length() >= size) {
            return aString;
        }
        StringBuffer padBuffer = new StringBuffer();
        for (int i = 0; i < (size - aString.length()); i++) {
            padBuffer.append(padChar);
        }
        return aString + padBuffer.toString();
    }

    /**
     * Parses the input string using spaces as delimiters.
     * 
     * @param aString String to parse
     * @returns array of Strings comprising the source string
     */
    public static String[] parseString(String aString) {
        return parseString(aString, " ");
    }

    /**
     * Parses the input string based on delimeter.
     * 
     * @param aString String to parse
     * @param delim String of delimiters
     * @returns array of Strings comprising the source string
     */
    public static String[] parseString(String aString, String delim) {
        // Each character of delim is a separate delimiter. Runs of delimiters produce no empty
        // tokens, and empty or all-delimiter input gives a zero-length array.
        StringTokenizer tokenizer = new StringTokenizer(aString, delim);
        int count = tokenizer.countTokens();
        // countTokens is read before any token is consumed, so the array length matches the number
        // of tokens exactly.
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

    /**
     * Right Justify the input string to size; pads with spaces
     */
    public static String rightJustify(String aString, int size) {
        return rightJustify(aString, size, ' ');
    }

    /**
     * Right Justify the input string to size; pads with specified character. 
     * If aString.length is greater than or equal to size, then the
     * original string is returned.
     * 
     * @param aString String to be justified
     * @param size size of returned string
     * @param padChar char to use for padding
     */
    public static String rightJustify(String aString, int size, char padChar) {
        // Padding goes on the left, so "7" with size 3 and '0' gives "007".
        if (aString.length() >= size) {
            return aString;
        }
        StringBuffer padBuffer = new StringBuffer();
        for (int i = 0; i < (size - aString.length()); i++) {
            padBuffer.append(padChar);
        }
        return padBuffer.toString() + aString;
    }

    /**
     * Replaces first occurrence of searchSpec with changeString string in
     * currLine.
     * 
     * @param currLine
     *            Source string.
     * @param searchSpec
     *            String to be substituted
     * @param changeString
     *            String to substitute in for searchSpec
     * @param caseSensitive
     *            true if program should observe case of searchSpec
     * @returns currLine with first occurrence, if any, of searchSpec replaced
     *          with changeString.
     */
    public static String substitute(String currLine, String searchSpec, String changeString,
            boolean caseSensitive) {

        int index = 0;

        if (caseSensitive) {
            index = currLine.indexOf(searchSpec);
        } else {
            // The match is found on uppercased copies, but the index is applied to the unchanged
            // currLine, so the original case outside the match is kept.
            index = currLine.toUpperCase().indexOf(searchSpec.toUpperCase());
        }
        String newLine = currLine;

        if (index != -1) {
            // Only the first match is replaced; the rest of the line is copied unchanged.
            newLine = currLine.substring(0, index)
                    + changeString
                    + currLine.substring(index + searchSpec.length());
        }
        return newLine;
    }

    /**
     * Substitutes changeString for each occurrence of searchSpec in currLine.
     * 
     * @param currLine
     *            Source string.
     * @param searchSpec
     *            String to be substituted
     * @param changeString
     *            String to substitute in for searchSpec
     * @param caseSensitive
     *            true if program should observe case of searchSpec
     * @returns currLine with each occurrence of searchSpec, replaced
     *          with changeString.
     */
    public static String substituteAll(String currLine, String searchSpec, String changeString,
                                       boolean caseSensitive) {
        int index = 0;

        String newLine = currLine;
        while (true) {
            if (caseSensitive) {
                // The search resumes after the inserted text, so a replacement that contains
                // searchSpec is not matched again. Replacing "a" with "aa" in "a" gives "aa".
                index = newLine.indexOf(searchSpec, index);
            } else {
                index = newLine.toUpperCase()
                        .indexOf(searchSpec.toUpperCase(), index);
            }
            if (index == -1) {
                break;
            }
            newLine = newLine.substring(0, index)
                    + changeString
                    + newLine.substring(index + searchSpec.length());
            // continue searching after the inserted text
            index += changeString.length();
        }

        return newLine;
    }

    /**
     * Removes any trailing spaces from the input source string.
     * 
     * @param sourceString
     *            string to be stripped of trailing spaces.
     * @returns string with trailing spaces removed.
     */
    public static String trimTrailing(String sourceString) {

        // Only ' ' counts as trailing, so tabs are kept. Empty or all-space input returns "".
        for (int i = sourceString.length() - 1; i >= 0; i--) {
            if (sourceString.charAt(i) != ' ') {
                return sourceString.substring(0, i + 1);
            }
        }
        return "";
    }

}
