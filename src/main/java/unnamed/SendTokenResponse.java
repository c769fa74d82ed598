/*
 * Wraps a send-token reply. BaseResponse parses the text for isSuccess, while Jackson binds the
 * same text to a SendTokenResult that is used only by toString and stays null if reading fails.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendTokenResponse extends BaseResponse
{
    private final static String TAG = SendTokenResponse.class.getSimpleName();

    private SendTokenResult result = null;

    public SendTokenResponse(final String jsonString)
    {
        super(jsonString);
        result = parseResult(jsonString);
    } // ---

    private static SendTokenResult parseResult(final String jsonString)
    {
        ObjectMapper mapper = new ObjectMapper();

        SendTokenResult res = null;

        try
        {
            res = mapper.readValue(jsonString, SendTokenResult.class);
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
        return String.format("{sendToken=%s}", result);
    } // ---
} // Class ---
