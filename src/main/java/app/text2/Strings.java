package app.text2;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;

import app.text.BufferCopy;
import chars.CharRange;
import chars.CharSet;
import chars.CompoundCharSet;
import tags.TagList;
import tags.Tags;
import app.util.ArrayUtil;
import app.collection.EntityList;

/**
  String manipulation utilities.
 */
public class Strings {

  public static final CharSet printableAscii =
    new CharRange(' ', '~');

  public final static CharSet latin1Printable =
    new CompoundCharSet(
      new CharSet[] {
        printableAscii,
        new CharRange('\u00A1', '\u00FF')
      });

  /**
   * Unlike latin1Printable, this set leaves out U+00A2 through U+00BE.
   */
  public final static CharSet latin1Letters =
    new CompoundCharSet(
      new CharSet[] {
        printableAscii
        , new CharRange('\u00A1', '\u00A1')
        , new CharRange('\u00BF', '\u00FF')
      });

  /**
   * The pool is a stack of at most eight buffers. Each borrowBuffer must be matched by one
   * popBuffer, in reverse order. A ninth nested borrow indexes past the array and throws.
   */
  private static int bufferDepth = 0;
  private static final StringBuffer[] bufferPool = new StringBuffer[8];

  private static char[] charScratch = new char[32];

  // relative frequency (percent) of each letter a-z in English text
  private static final float[] letterFrequencies = {8.167F, 1.492F, 2.782F, 4.253F, 12.702F, 2.228F, 2.015F, 6.094F,
    6.966F, 0.153F, 0.772F, 4.025F, 2.406F, 6.749F, 7.507F, 1.929F, 0.095F, 5.987F, 6.327F, 9.056F, 2.758F, 0.978F,
    2.36F, 0.15F, 1.974F, 0.074F};
  private static final float letterFrequencyTotal =
    ArrayUtil.sum(letterFrequencies, 0, letterFrequencies.length);

  public static void fillChars(StringBuffer buffer,
                               int off, int len,
                               char[] dest, int destOff) {
    BufferCopy.copyChars(buffer, off, len, dest, destOff);
  }

  /**
   * Every formatOne and formatInto call reuses this array, so the argument stays referenced until
   * the next call overwrites it.
   */
  private final static Object[] scratchArgs = new Object[1];

  /**
    Find a character within a buffer.
   */
  public static int indexOfChar(StringBuffer buffer, char ch, int initial) {
    int length = buffer.length();
    for (int i = initial; i < length; i++) {
      if (buffer.charAt(i) == ch) {
        return i;
      }
    }
    return -1;
  }

  /**
    Inserts one buffer inside another.
   */
  public static StringBuffer insertBuffer(StringBuffer buffer, int pos,
                                          StringBuffer insertion) {
    int length = insertion.length();
    for (int i = 0; i < length; i++) {
      buffer.insert(pos + i, insertion.charAt(i));
    }
    return buffer;
  }

  public static boolean matchAt(String string, String ascii, int matchType) {
    if (string == null || ascii == null) {
      // Two nulls match, and one null never matches.
      return string == ascii;
    }

    switch (matchType) {
    case 1: // at start
      return string.startsWith(ascii);

    case 2: // at end
      return string.endsWith(ascii);

    case 3: // anywhere
      return (string.indexOf(ascii) != -1 ? true : false);

    default: // exact
      return string.equals(ascii);

    }
  }

  public static String[] prefixAll(String[] strings, String prefix) {
    // Writes the prefixed strings back into the given array and returns that same array.
    return prefixInto(strings, strings, prefix);
  }

  /**
   * result must be at least as long as original, and it may be original itself.
   */
  public static String[] prefixInto(String[] original, String[] result, String prefix) {
    for (int i = 0; i < original.length; i++) {
      result[i] = prefix + original[i];
    }
    return result;
  }

  public static String readUntil(DataInput in, char terminator)
  throws IOException {

      String contents = "";
      int i = 0;
      for (;;) {
        // Each byte becomes one char with no decoding. An end of stream before the terminator
        // ends the text read so far, or throws EOFException if nothing was read.
        char ch;
        try {
          ch = (char)in.readUnsignedByte();
        } catch (EOFException e) {
          if (i == 0) {
            throw e;
          }
          break;
        }
        if (ch == terminator) {
          break;
        }
        contents += ch;
        i++;
      }

      // doctor a <CR> if we may have found an EOLN
      if (i > 0) {
        // Strips one trailing carriage return, so CRLF lines read the same as LF lines. The
        // terminator is never included.
        if (contents.charAt(i - 1) == '\r') {
          contents = contents.substring(0, i - 1);
        }
      }
      return contents;
  }

  public static String readLine(DataInput in)
  throws IOException{
      return readUntil(in, '\n');
  }

  /**
    Reads a null terminated C string from a byte stream.
   */
  final public static String readCString(DataInput in)
  throws IOException {
    ByteArrayOutputStream contents = new ByteArrayOutputStream();
    for (;;) {
      // readByte is negative for bytes of 0x80 and above, and write keeps the low eight bits, so
      // only a zero byte ends the string.
      int i = in.readByte();
      if (i == 0) {
        break;
      }
      contents.write(i);
    }
    return new String(contents.toByteArray(), "UTF-8");
  }

  public static void popBuffer() {
    bufferDepth--;
  }

  public static void popBuffers(int count) {
    bufferDepth -= count;
  }

  /**
    Allocate a buffer for temporary use.
   */
  public static StringBuffer borrowBuffer() {
    // The slot's buffer is reused and cleared on each borrow. Its contents must be taken before
    // the next borrow at the same depth.
    if (bufferPool[bufferDepth] == null) {
      bufferPool[bufferDepth] = new StringBuffer();
    }
    StringBuffer result = bufferPool[bufferDepth++];
    result.setLength(0);
    return result;
  }

  /**
    Concatenate two arrays of strings.
   */
  public static String[] concatArrays(String[] array1, String[] array2) {
    // When one side is null or empty, the other array itself is returned, not a copy. Two nulls
    // give null.
    if (array1 == null || array1.length == 0) {
      return array2;
    } else if (array2 == null || array2.length == 0) {
      return array1;
    }

    String[] result = new String[array1.length + array2.length];
    System.arraycopy(array1, 0, result, 0, array1.length);
    System.arraycopy(array2, 0, result, array1.length, array2.length);
    return result;
  }

  /**
    Join two strings with two spaces between them.
   */
  public static String joinWithGap(String a, String b) {
    return a + "  " + b;
  }

  public static String formatOne(String formatString, Object arg) {
    scratchArgs[0] = arg;
    return formatArgs(formatString, scratchArgs);
  }

  public static String formatArgs(String formatString, Object[] args) {
    StringBuffer buffer = borrowBuffer();
    buffer.setLength(0);
    buffer.append(formatString);
    formatInPlace(buffer, args);
    // Popping before toString is fine only because nothing borrows again in between.
    popBuffer();
    return buffer.toString();
  }

  public static void formatInto(StringBuffer string, Object arg) {
    scratchArgs[0] = arg;
    formatInPlace(string, scratchArgs);
  }

  /**
    Format a string in a buffer, inserting objects according to a specifier of form %(digits+).
    Supports: StringBuffer, Integer, Float. */
  public static void formatInPlace(StringBuffer string, Object[] args) {
    int len = string.length();
    for (int i = 0; i < len; ) {
      int pos = indexOfChar(string, '%', i);
      if (pos == -1) {
        break;
      }
      int start = pos + 1;
      i = start;
      int argNum = 0;
      while (i < len) {
        int ch = string.charAt(i);
        if (!Character.isDigit((char)ch)) {
          break;
        }
        argNum = (argNum * 10) + (ch - '0');
        i++;
      }
      if (start == i) {
        string.deleteCharAt(pos);
      } else {
        // An index past the end of args throws ArrayIndexOutOfBoundsException.
        Object arg = args[argNum];
        if (arg != null) {
          // overwrite specifier with arg
          string.delete(pos, i);
          int before = string.length();
          if (arg instanceof Integer) {
            string.insert(pos, ((Integer)arg).intValue());
          } else if (arg instanceof Float) {
            string.insert(pos, ((Float)arg).floatValue());
          } else if (arg instanceof StringBuffer) {
            insertBuffer(string, pos, (StringBuffer)arg);
          } else {
            string.insert(pos, arg);
          }
          i = pos + (string.length() - before);
        }
      }
      // The buffer changed length, so the bound is refreshed.
      len = string.length();
    }
  }

  /**
    Convert an EntityList to an array of Strings, or null if the list is empty.
   */
  public static String[] toStringArray(EntityList list) {
    int count = list.size();
    if (count == 0) {
      // Gives null rather than an empty array.
      return null;
    }
    String[] array = new String[count];
    list.copyInto(array);
    return array;
  }

  /**
    Append a buffer to a buffer.
   */
  public static StringBuffer appendAll(StringBuffer buffer,
                                       StringBuffer addend) {
    for (int i = 0, n = addend.length(); i < n; i++) {
      buffer.append(addend.charAt(i));
    }
    return buffer;
  }

  /**
    Return <code>base</code> with new characters from <code>toAdd</code> appended.
   */
  public static String uniqueChars(String base, String toAdd) {
    StringBuffer unique = null;
    if (toAdd != null) {
      for (int i = 0, n = toAdd.length(); i < n; i++) {
        char ch = toAdd.charAt(i);
        if ((base == null || base.indexOf(ch) == -1) &&
            toAdd.indexOf(ch) == i) {
          if (unique == null) {
            unique = (base == null ? new StringBuffer() : new StringBuffer(base));
          }
          unique.append(ch);
        }
      }
    }
    if (unique == null) {
      return base;
    }
    return unique.toString();
  }

  /**
    Indicate if string is contained in list.
   */
  public static boolean containsString(EntityList list,
                                       String string) {
    return (indexOfList(list, string) != -1);
  }

  /**
    Generate a list of integral numbers, prefixed with a name
    or written as strings, one element for each number produced.
   */
  public static String[] numberedNames(String prefix, int base, int count) {
    // For example, ("f", 3, 2) gives {"f3", "f4"}, and a null prefix gives {"3", "4"}.
    String[] fields = new String[count];
    for (int i = 0; i < fields.length; i++) {
      int value = base + i;
      if (prefix == null) {
        fields[i] = Integer.toString(value);
      } else {
        fields[i] = prefix + Integer.toString(value);
      }
    }
    return fields;
  }

  /**
    Generate a list of floats, prefixed with a name
    or written as strings, one element for each number produced.
   */
  public static String[] formatFloats(String prefix, float[] numbers, int radix) {
    String[] fields = new String[numbers.length];
    for (int i = 0; i < fields.length; i++) {
      float value = numbers[i];
      String asString;
      // A radix of -1 means no rounding. Any other value is the number of decimal places.
      if (radix != -1) {
        asString = formatFloat(value, radix);
      } else {
        asString = Float.toString(value);
      }
      if (prefix == null) {
        fields[i] = asString;
      } else {
        fields[i] = prefix + asString;
      }
    }
    return fields;
  }

  /**
    Join an <code>EntityList</code> with a separator by first
    converting it to an array of Strings.
   */
  public static String joinList(EntityList list, char sep) {
    if (list.size() == 0) {
      return "";
    }
    String[] elements = new String[list.size()];
    list.copyInto(elements);
    return joinWithChar(elements, sep);
  }

  public static String joinIntRange(int[] ints, int offset,
				    int count, String sep) {
    // Gives null, not an empty string, when there is nothing to join.
    if (count == 0) {
      return null;
    }
    String[] values = new String[count];
    for (int i = offset, n = i + count; i < n; i++) {
      values[i - offset] = Integer.toString(ints[i]);
    }
    return joinWith(values, sep);
  }

  public static String joinInts(int[] values, String sep) {
    return joinIntRange(values, 0, values.length, sep);
  }

  public static String joinWithChar(String[] elements, char sep) {
    return joinWith(elements, "" + sep);
  }

  public static String joinWith(String[] chunks, String sep) {
    StringBuffer result = new StringBuffer();
    int length = chunks.length;
    // chunks must have at least one element, because the last one is appended unconditionally.
    for(int i = 0; i < length-1; i++) {
        result.append(chunks[i]).append(sep);
    }
    result.append(chunks[length-1]);
    return result.toString();
  }

  /**
    Searches a segment of an <code>EntityList</code> for a String.
   */
  public static int indexOfFrom(EntityList list, int offset,
                                int count, String target) {
    int mark = offset + count;
    for (int i = offset; i < mark; i++) {
      String string = (String)list.elementAt(i);
      if (string == null) { // never find null
        continue;
      }
      // target must be non-null. Null list elements are skipped and never returned.
      if (target == string || target.compareTo(string) == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
    Searches an <code>EntityList</code> for a String.
   */
  public static int indexOfList(EntityList list, String target) {
    return indexOfFrom(list, 0, list.size(), target);
  }

  /**
    Find a string in a segment of an array of strings.
   */
  public static int indexOfFromArray(String[] items, int offset, int count, String target) {
    int mark = offset + count;

    for (int i = offset; i < mark; i++) {
      String comparator = items[i];
      if (comparator == null) { continue; } // never find null
      if (target == comparator || target.compareTo(comparator) == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
    Find a string in an array of strings.
   */
  public static int indexOfArray(String[] items, String target) {
    return indexOfFromArray(items, 0, items.length, target);
  }

  /**
    Convert a float to a String, using the given string
    if the number would have to be defaulted.
   */
  public static String floatOrDefault(float value, float def, String defString) {
    // This is an exact comparison, so a NaN def never matches.
    if (value == def) {
      return defString;
    } else {
      return Float.toString(value);
    }
  }

  public static String formatFloat(float value, int decimalPlaces) {
    String text = Float.toString(value);
    if (text.indexOf('E') != -1) {
      text = new BigDecimal(text).toPlainString();
    }
    return roundDecimal(text, decimalPlaces);
  }

  /**
    Takes a decimal number in an ASCII representation and rounds
    to a given number of decimal places.
    Assumes well-formed string.
  */
  public static String roundDecimal(String original, int decimalPlaces) {
    // find the decimal point
    int decimalIndex = original.lastIndexOf('.');
    // Counts the digits after the last '.', which is 0 when there is no point.
    int decimals =
      (decimalIndex == -1 ? 0 : (original.length() - decimalIndex) - 1);
    if (decimals == decimalPlaces) {
      return original;
    } else if (decimals < decimalPlaces) {
      // this is easy, just remember to insert the decimal point if there is
      // none already, add zeros
      int reqZeros = decimalPlaces - decimals;
      StringBuffer buf = borrowBuffer();
      buf.append(original);
      // For example, "3" rounded to 2 places gives "3.00".
      if (decimals == 0) {
        buf.append('.');
      }
      for (int i = 0; i < reqZeros; i++) {
        buf.append('0');
      }
      original = buf.toString();
      popBuffer();
      return original;
    } else {
      // cut one past the decimals requested
      int targetIndex = decimalIndex + decimalPlaces + 1;

      // don't round if we don't have to - faster
      if (original.charAt(targetIndex) < '5') {
        // For example, "1.24" rounded to 1 place gives "1.2".
        return original.substring(0, targetIndex);
      }
      // get a buffer to start with
      StringBuffer buf = borrowBuffer();
      buf.append(original.substring(0, targetIndex));

      // start at just before the beginning of discarded chars and
      // increment and cascade if necessary
      int carry = 1;
      int i, tmpChar;
      // Carries leftward through the fractional digits. For example, "1.25" rounded to 1 place
      // gives "1.3".
      for (i = targetIndex - 1; carry != 0 && i > decimalIndex; i--) {
        tmpChar = buf.charAt(i);
        if (tmpChar == '9') {
          // treat the carry
          carry = 1;
          buf.setCharAt(i, '0');
        } else {
          // no carry necessary
          carry = 0;
          buf.setCharAt(i, (char)(tmpChar + 1));
        }
      }
      // only if we make it through all the decimal places and a carry is pending
      // do we need to increment the fixed decimal
      if (i == decimalIndex && carry != 0) {
        // decimalIndex is reused to hold the integer part, truncated toward zero.
        decimalIndex = (int)Float.parseFloat(original);
        buf.setLength(0);
        // carry into the integer part, away from zero
        buf.append(original.charAt(0) == '-' ? decimalIndex - 1 : decimalIndex + 1);
        if (decimalPlaces > 0) {
          buf.append('.');
          for (i = 0; i < decimalPlaces; i++) {
            buf.append('0');
          }
        }
      }
      original=buf.toString();
      popBuffer();
      return original;
    }
  }

  public static float parseFloatOr(String stringVal, float def, float altDef, String alt) {
    if (stringVal == null) {
      // A null string gives def, and a string equal to alt gives altDef. Any other text goes to
      // Float.parseFloat.
      return def;
    } else if (stringVal.equals(alt)) {
      return altDef;
    } else {
      return Float.parseFloat(stringVal);
    }
  }

  /**
    Round a float value to some number of decimals and return a String.
   */
  public static String formatRounded(float number, int decimals) {
    String asString = Float.toString(number);
    if (decimals != -1) {
      asString = Strings.roundDecimal(asString, decimals);
    }
    return asString;
  }

  /**
    Count instances of a character in a string.
   */
  public static int countChar(String string, char ch) {
    int i = string.indexOf(ch);
    int count = 0;
    while (i != -1) {
      i++;
      count++;
      i = string.indexOf(ch, i);
    }
    return count;
  }

  public static int[] parseIntList(String list, char sep) {
    int len = list.length();
    int i = 0;
    int terms = 1;
    // The number of terms is the separator count plus one.
    while (i != -1) {
      i = list.indexOf(sep, i + 1);
      if (i != -1) {
        terms++;
      }
    }

    int[] result = new int[terms];
    i = 0;
    int sepIndex;
    for (int counter = 0; counter < terms; counter++, i = sepIndex + 1) {
      sepIndex = list.indexOf(sep, i + 1);
      if (sepIndex == -1) {
        sepIndex = len;
      }
      // For example, "1,2,3" gives {1, 2, 3}. An empty field or surrounding spaces make parseInt
      // throw NumberFormatException.
      result[counter] = Integer.parseInt(list.substring(i, sepIndex));
    }
    return result;
  }

  public static String[] splitString(String string,
                                     char separator,
                                     boolean collapseSpace) {
    if (string.indexOf(separator) == -1) {
      // With no separator present, the result is always one trimmed element.
      return new String[] {string.trim()};
    }
    // collapseSpace strips spaces and tabs from inside tokens, while false keeps them.
    return (collapseSpace ?
            new Tokenizer(string, separator).getTokens() :
            new Tokenizer(string, separator, null).getTokens());
  }

  public static String[] readStrings(TagList taglist, int tagName, int flags) {
    // The low flag bit is always set on the request.
    int requestFlags = flags | 1;
    int occurrence = 0;
    String list = null;
    EntityList collAccum = null;
    for (;;) {
      int tag = Tags.indexed(tagName, occurrence);
      list = taglist.getString(tag, requestFlags);
      // Reading stops at the first missing occurrence, so later ones after a gap are never read.
      if (list == null) {
        break;
      }
      if (collAccum == null) {
        collAccum = new EntityList(16, 32);
      }
      collAccum.add(list);
      occurrence++;
    }

    if (collAccum == null) {
      // Gives null when even occurrence 0 is absent.
      return null;
    }

    String[] resultArray = new String[occurrence];
    collAccum.copyInto(resultArray);
    return resultArray;
  }

  /**
    Indicate if the string contains a format specifier of form %digit.
   */
  public static boolean hasFormatSpec(String original) {
    int sentry = original.indexOf('%');
    // Only the first '%' is checked, so "50% of %1" gives false.
    return (sentry != -1 && sentry < (original.length() - 1) &&
            Character.isDigit(original.charAt(sentry + 1)));
  }
}
