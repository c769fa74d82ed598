/*
 * Appends the elements of an Iterable to a given StringBuilder, with the separator placed only
 * between elements.
 */
package unnamed;

import java.util.Iterator;

public final class StringJoiner
{
  private final String separator;

  public StringJoiner(String separator)
  {
    this.separator = separator;
  }

  private static CharSequence toCharSequence(Object value)
  {
    // CharSequence values are appended as they are and other values go through toString, so a null
    // element throws NullPointerException.
    return (value instanceof CharSequence) ? (CharSequence)value : value.toString();
  }

  public final StringBuilder joinInto(StringBuilder builder, Iterable<?> parts)
  {
    Iterator<?> iterator = parts.iterator();
    // An empty iterable leaves the builder untouched. For "a", "b", "c" with ", " as the
    // separator, it appends "a, b, c".
    if (iterator.hasNext())
    {
      builder.append(toCharSequence(iterator.next()));
      while (iterator.hasNext())
      {
        builder.append(this.separator);
        builder.append(toCharSequence(iterator.next()));
      }
    }
    return builder;
  }
}
