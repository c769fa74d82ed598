/*
 * Immutable pair of a text and an enabled flag.
 */
package unnamed;

public final class TextFlag {
  public final String text;
  public final boolean enabled;

  public TextFlag(String text, boolean enabled) {
    this.text = text;
    this.enabled = enabled;
  }

}
