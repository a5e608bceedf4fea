/*
 * Declares a single callback that receives one string per call.
 */
package app.text2;

public interface Sink {
  void accept(String s);
}
