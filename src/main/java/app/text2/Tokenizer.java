/*
 * Splits a string into tokens on one separator character, drops any additional separator
 * characters from the token text, and keeps the tokens in an array that callers read only through
 * copies.
 */
package app.text2;

import app.collection.EntityList;

public class Tokenizer {
  private static char[] defaultSeparators = {' ', '\t'};
  private int count = 0;
  private String[] tokens;

  public Tokenizer(String source,
                   char separator) {
    this(source, separator, defaultSeparators);
  }

  public Tokenizer(String source,
                   char separator, char[] additionalSeparators) {
    EntityList complete = new EntityList();
    StringBuffer buffer = new StringBuffer();

    int length = source.length();
    int accepted = 0;
    for (int i = 0; i < length; i++) {
      char ch = source.charAt(i);

      if (ch == separator) {
        // Nothing
      } else {
        // Additional separators are dropped without splitting; with the defaults, "a b,c" split on
        // ',' gives "ab" and "c".
        boolean isSep = false;
        if (additionalSeparators != null) {
          for (int j = 0; j < additionalSeparators.length; j++) {
            if (ch == additionalSeparators[j]) {
              isSep = true;
              break;
            }
          }
        }
        if (!isSep) {
          buffer.append(ch);
          accepted++;
        }
      }

      // A token is stored at each primary separator or at the last character, and only if it has
      // characters, so ",a,,b" on ',' gives just "a" and "b".
      if (accepted > 0 &&
          (ch == separator || i == length - 1)) {
        complete.add(buffer.toString());
        buffer = new StringBuffer();
        accepted = 0;
      }
    }

    fillTokens(complete);
  }

  private void fillTokens(EntityList list) {
    tokens = new String[list.size()];
    for (int i = 0; i < tokens.length; i++) {
      tokens[i] = (String)list.elementAt(i);
    }
  }

  public String[] getTokens() {
    String[] copy = new String[tokens.length];
    System.arraycopy(tokens, 0, copy, 0, tokens.length);
    return copy;
  }
}
