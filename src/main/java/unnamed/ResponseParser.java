/*
 * Stores a reply string and pulls values out by tag, from the first opening tag to the next
 * matching closing tag; parse also reads the status tag into statusCode.
 */
package unnamed;

/**
 * Reads flat server replies of the form <tag>value</tag>. A missing tag reads as "".
 */
public class ResponseParser {

    public int statusCode = -1;
    private String text = "";

    public ResponseParser() {
    }

    public ResponseParser(String text) {
        parse(text);
    }

    /**
     * Keeps the reply and reads its status tag; a missing or non-numeric status gives -1.
     */
    public void parse(String text) {
        // Null becomes "", so get never searches a null string.
        this.text = text == null ? "" : text;
        try {
            statusCode = Integer.parseInt(get("status").trim());
        } catch (NumberFormatException e) {
            statusCode = -1;
        }
    }

    /**
     * The text between the first <tag> and the next </tag>; "" when absent.
     */
    public String get(String tag) {
        String open = "<" + tag + ">";
        int start = text.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        // The search starts after the opening tag, so for "<a>x</a>" get("a") gives "x"; with
        // nested same-name tags the value ends at the first closing tag.
        int end = text.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        return text.substring(start, end);
    }
}
