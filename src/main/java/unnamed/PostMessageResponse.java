/*
 * Wraps a post-message reply. BaseResponse parses the text for isSuccess, and Jackson binds the
 * same text separately to a PostMessageResult that toString prints. If Jackson cannot read the
 * text, the result stays null.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostMessageResponse extends BaseResponse
{
    private final static String TAG = PostMessageResponse.class.getSimpleName();

    private PostMessageResult result = null;

    public PostMessageResponse(final String jsonString)
    {
        super(jsonString);
        result = parseResult(jsonString);
    } // ---

    private static PostMessageResult parseResult(final String jsonString)
    {
        // Unknown keys are ignored because of the annotation on PostMessageResult.
        ObjectMapper mapper = new ObjectMapper();

        PostMessageResult res = null;

        try
        {
            res = mapper.readValue(jsonString, PostMessageResult.class);
        } // try
        catch (IOException e)
        {
            // Read failures are printed and swallowed, so the method returns null.
            e.printStackTrace();
        } // -

        return res;
    } // ---

    public String toString()
    {
        return String.format("{defaultResponse=%s}", result);
    } // ---
} // Class ---
