/*
 * Parses a JSON response body once, at construction, and later reports whether its integer
 * "is_success" field equals 1. The response classes built on it add typed results read from the
 * same text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

class BaseResponse
{
    private final static String TAG = BaseResponse.class.getSimpleName();
    private JSONObject jsonObject = null;
    /**
     * Set true only when the constructor's parse throws, and jsonObject then stays null.
     */
    private boolean invalid = false;

    public BaseResponse()
    {
        
    } // ---

    public BaseResponse(final String json)
    {
        try
        {
            jsonObject = new JSONObject(json);
            invalid = false;
        } // try
        catch (JSONException je)
        {
            je.printStackTrace();
            String.format("new(): invalid json response. %s", json);
            invalid = true;
        } // catch ---
    } // ---

    public boolean isSuccess()
    {
        // A response built with the no-argument constructor, or from unparseable text, has no
        // object and so reports failure.
        if (jsonObject == null) return false;
        boolean success = true;

        try
        {
            // A missing "is_success" key or a non-integer value throws and gives false. Any value
            // other than 1, such as 0 or 2, also gives false.
            success = (jsonObject.getInt("is_success") == 1) ? true : false;
         } // try

        catch (JSONException e)
        {
            new StringBuilder("isSuccess:: error: ").append(e.getMessage());
            success = false;
        } // catch

        return success;
   }
}
