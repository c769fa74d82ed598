package unnamed;

import android.graphics.Path;

import java.util.ArrayList;

final class PathParser {

  /** Copies current PathSegments into an array. */
  public static PathSegment[] deepCopy(PathSegment[] source) {
    if (source == null) {
      return null;
    }

    PathSegment[] copy = new PathSegment[source.length];
    for (int i = 0; i < source.length; i++) {
      copy[i] = new PathSegment(source[i]);
    }
    return copy;
  }

  public static final class PathSegment {

    /*package*/ char type;
    /*package*/ float[] params;


    /*package*/ PathSegment(char type, float[] params) {
      this.type = type;
      this.params = params;
    }

    /**
     * Copies an existing PathSegment. Prefer to use this instead of cloning.
     */
    /*package*/ PathSegment(PathSegment source) {
      this.type = source.type;
      // Resizing to the same length yields a new array with equal values instead of a shared
      // reference.
      this.params = PathParser.resize(source.params, source.params.length);
    }

    /**
     * Converts an elliptical arc to cubic Bezier segments and appends them to
     * the given path.
     *
     * @param p     The target for the arc.
     * @param cX    The x coordinate of the arc's start point.
     * @param cY    The y coordinate of the arc's start point.
     * @param dx    The x coordinate of the arc's end point.
     * @param dy    The y coordinate of the arc's end point.
     * @param rX    The radius of the ellipse along its x-axis; scaled up if
     *              too small to reach the end point.
     * @param rY    The radius of the ellipse along its y-axis; scaled up if
     *              too small to reach the end point.
     * @param phi   The rotation of the ellipse, in degrees.
     * @param large Whether the arc should be larger than 180 degrees.
     * @param sweep Whether the arc is swept in the positive angle direction.
     */
    /*package*/ static void drawArc(Path p, float cX, float cY, float dx, float dy,
                                    float rX, float rY, float phi, boolean large, boolean sweep) {

      double phiRadians;
      double cosPhi;
      double sinPhi;
      double x0p;
      double y0p;
      double x1p;
      double y1p;
      double diffX;
      double diffY;
      double midX;
      double midY;
      double disc;
      // Runs once when the radii can reach the end point, or once more after scaling them.
      while (true) {
        // SVG uses degrees, but Java uses radians
        phiRadians = Math.toRadians(phi);
        cosPhi = Math.cos(phiRadians);
        sinPhi = Math.sin(phiRadians);
        // Start and end points mapped into the space where the ellipse is a unit circle
        x0p = (cX * cosPhi + cY * sinPhi) / rX;
        y0p = (-cX * sinPhi + cY * cosPhi) / rY;
        x1p = (dx * cosPhi + dy * sinPhi) / rX;
        y1p = (-dx * sinPhi + dy * cosPhi) / rY;
        diffX = x0p - x1p;
        diffY = y0p - y1p;
        midX = (x0p + x1p) / 2.0;
        midY = (y0p + y1p) / 2.0;
        double distSq = diffX * diffX + diffY * diffY;
        // Identical start and end points draw nothing.
        if (distSq == 0.0) {
          return;
        }
        // disc is negative when the mapped points lie more than 2 apart, which is further than a
        // unit circle's diameter.
        disc = 1.0 / distSq - 0.25;
        if (!(disc < 0.0)) {
          break;
        }
        // Radii too small to reach the end point: scale them up uniformly and retry
        float scale = (float) (Math.sqrt(distSq) / 1.99999);
        rX *= scale;
        rY *= scale;
      }

      // Center of the ellipse in unit-circle space
      double s = Math.sqrt(disc);
      double sdx = diffX * s;
      double sdy = diffY * s;
      double centerX;
      double centerY;
      // Two centers fit both points. large == sweep picks the one on one side of the chord, and
      // the opposite choice picks the other.
      if (large == sweep) {
        centerX = midX - sdy;
        centerY = sdx + midY;
      } else {
        centerX = sdy + midX;
        centerY = midY - sdx;
      }

      double eta1 = Math.atan2(y0p - centerY, x0p - centerX);
      double deltatheta = Math.atan2(y1p - centerY, x1p - centerX) - eta1;
      // Always turn in the requested direction
      if (sweep != deltatheta >= 0.0) {
        // Adding or removing a full turn flips the direction while keeping the same end angle.
        if (deltatheta > 0.0) {
          deltatheta -= 2 * Math.PI;
        } else {
          deltatheta += 2 * Math.PI;
        }
      }

      // Center of the ellipse in path space
      double scaledX = centerX * rX;
      double scaledY = centerY * rY;
      double cx = scaledX * cosPhi - scaledY * sinPhi;
      double cy = scaledX * sinPhi + scaledY * cosPhi;

      double radiusX = rX;
      double radiusY = rY;
      double x0 = cX;
      double y0 = cY;
      // One cubic per quarter of pi or less. For example, a deltatheta of pi gives 4 segments and
      // 1.5 pi gives 6.
      int segments = (int) Math.ceil(Math.abs(4.0 * deltatheta / Math.PI));
      double cosEta1 = Math.cos(eta1);
      double sinEta1 = Math.sin(eta1);
      // Tangent at the start angle. Each later pass reuses the previous end tangent as its start.
      double dxeDt0 = -radiusX * cosPhi * sinEta1 - radiusY * sinPhi * cosEta1;
      double dyeDt0 = cosEta1 * (radiusY * cosPhi) + sinEta1 * (-radiusX * sinPhi);
      double th = deltatheta / segments;

      for (int i = 0; i < segments; i++) {
        double eta2 = eta1 + th;
        double sinT = Math.sin(eta2);
        double cosT = Math.cos(eta2);
        double xe = radiusX * cosPhi * cosT + cx - radiusY * sinPhi * sinT;
        double ye = radiusY * cosPhi * sinT + (radiusX * sinPhi * cosT + cy);
        double dxeDt = -radiusX * cosPhi * sinT - radiusY * sinPhi * cosT;
        double dyeDt = sinT * (-radiusX * sinPhi) + cosT * (radiusY * cosPhi);
        double tanHalf = Math.tan((eta2 - eta1) / 2.0);
        // Control-point distance along the tangent for one cubic spanning theta = eta2 - eta1:
        // sin(theta) * (sqrt(4 + 3 tan^2(theta/2)) - 1) / 3.
        double t = Math.sin(eta2 - eta1) * (Math.sqrt(tanHalf * (3.0 * tanHalf) + 4.0) - 1.0) / 3.0;
        p.cubicTo((float) (dxeDt0 * t + x0), (float) (dyeDt0 * t + y0), (float) (xe - t * dxeDt),
            (float) (ye - t * dyeDt), (float) xe, (float) ye);

        // The end point and tangent of this piece become the start of the next.
        dyeDt0 = dyeDt;
        dxeDt0 = dxeDt;
        eta1 = eta2;
        y0 = ye;
        x0 = xe;
      }
    }
  }

  /*package*/ static final class ParseState {
    /*package*/ int endIndex;
    /*package*/ boolean reachedDelimiter;
  }

  /**
   * Expands an existing array of floats, padding with 0s at the end (or
   * cropping it).
   *
   * @param source The original array
   * @param inputLength The new size of the array
   * @return the expanded array. The size of the input array plus length 0 values.
   * @throws ArrayIndexOutOfBoundsException if the input array length is
   *                                        negative
   * @throws IllegalArgumentException if the length argument is negative
   * @throws NullPointerException if the source array is null
   */
  static float[] resize(float[] source, int inputLength) {
    if (inputLength < 0) {
      throw new IllegalArgumentException();
    }
    int oldLength = source.length;
    if (oldLength < 0) {
      throw new ArrayIndexOutOfBoundsException();
    }
    int newLength = inputLength;
    int copyLength = Math.min(newLength, oldLength);

    // Always returns a new array. For example, [1, 2] resized to 3 gives [1, 2, 0], and resized to
    // 1 gives [1].
    float[] output = new float[newLength];
    System.arraycopy(source, 0, output, 0, copyLength);
    return output;
  }

  /**
   * Parses an SVG string representation into an array of {@link PathSegment}
   * objects.
   *
   * @param pathData The string representation of a path.
   * @return An array of {@link PathSegment} objects, or null if pathData is null.
   */
  public static PathSegment[] parsePathString(String pathData) {
    if (null == pathData) {
      return null;
    }

    int start = 0;
    int end = 1;
    ArrayList<PathSegment> list = new ArrayList<PathSegment>();

    // Each segment runs from one command letter up to the next. For example, "M1,1L2,2" yields
    // "M1,1" and "L2,2".
    while (end < pathData.length()) {
      end = advanceToCommand(pathData, end);
      String segment = pathData.substring(start, end).trim();
      if (segment.length() > 0) {
        float[] params = parseNumbers(segment);
        addNode(list, segment.charAt(0), params);
      }
      start = end;
      end++;
    }
    if ((end - start) == 1 && start < pathData.length()) {
      // Handle last command with no parameters case. e.g, "...1,1 z".
      addNode(list, pathData.charAt(start), new float[0]);
    }

    // Return a PathSegment[] instead of an ArrayList<PathSegment>
    return list.toArray(new PathSegment[list.size()]);
  }

  /**
   * Returns the index of the next letter other than e or E, which belong to exponents, or the
   * length when none is left.
   */
  private static int advanceToCommand(String s, int offset) {
    for (int i = offset; i < s.length(); i++) {
      char c = s.charAt(i);
      // Shorter way: ((t - A)*(t - Z) <= 0 || (t - a)*(t - z) <= 0) restricted to char type
      boolean isUpper = (c >= 'A' && c <= 'Z');
      boolean isLower = (c >= 'a' && c <= 'z');
      if ((isUpper || isLower) && c!= 'e' && c != 'E') {
        return i;
      }
    }
    return s.length();
  }

  // Adds a PathSegment to the list.
  private static void addNode(ArrayList<PathSegment> list, char cmd, float[] val) {
    list.add(new PathSegment(cmd, val));
  }

  private static float[] parseNumbers(String s) {
    if (s.charAt(0) == 'z' | s.charAt(0) == 'Z') {
      return new float[0];
    }
    try {
      // Each number needs at least one character, so the segment's length bounds the count.
      float[] results = new float[s.length()];
      int count = 0;
      ParseState parseState = new ParseState();
      int endPosition = s.length();
      int startPosition = 1; // Starting after command.

      while (startPosition < endPosition) {
        parseState.reachedDelimiter = false;
        int endIndex = startPosition;
        boolean foundDot = false;
        // true while the previous character was an exponent marker
        boolean foundE = false;
        PARSE_LOOP:
        while (endIndex < s.length()) {
          char currentChar = s.charAt(endIndex);
          switch (currentChar) {
            case ' ' :
            case ',':
              break PARSE_LOOP;

            // A minus sign starts a new number unless it opens this one or follows an exponent.
            // "1-2" gives 1 and -2, while "1e-2" is one value.
            case '-':
              if (endIndex != startPosition && !foundE) {
                parseState.reachedDelimiter = true;
                break PARSE_LOOP;
              }
              foundE = false;
              break;

            // A second dot starts a new number, so ".5.5" gives 0.5 and 0.5.
            case '.':
              if (!foundDot) {
                foundDot = true;
              } else {
                parseState.reachedDelimiter = true;
                break PARSE_LOOP;
              }
              foundE = false;
              break;
            case 'e' :
            case 'E':
              foundE = true;
              break;
            default:
              foundE = false;
              break;
          }
          endIndex++;
        }
        parseState.endIndex = endIndex;

        // Adjacent separators produce an empty token, which is skipped.
        if (startPosition < parseState.endIndex) {
          String number = s.substring(startPosition, parseState.endIndex);
          results[count] = Float.parseFloat(number);
          count++;
        }
        // When the number ended at a sign or dot, that character begins the next number, so it is
        // not skipped.
        if (parseState.reachedDelimiter) {
          startPosition = parseState.endIndex;
        } else {
          startPosition = parseState.endIndex + 1;
        }
      }
      return PathParser.resize(results, count);
    } catch (NumberFormatException e) {
      throw new RuntimeException("error in parsing \"" + s + "\"", e);
    }
  }
}
