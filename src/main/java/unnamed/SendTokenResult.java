/*
 * Receives a send-token reply through Jackson, holding "is_success" as a long and the "error"
 * text; unknown keys are ignored, and the values appear only in toString.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendTokenResult
{
    @JsonProperty("error")
    private String error;

    @JsonProperty("is_success")
    private long isSuccess;

    public String toString()
    {
        return String.format("{is_success=%d, error=%s}", isSuccess, error);
    } // ---
} // Class ---
