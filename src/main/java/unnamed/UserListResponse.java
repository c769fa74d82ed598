/*
 * Receives through Jackson the "data" array of a reply as a list of User objects, ignoring other
 * keys; toString prints the list.
 */
package unnamed;

import com.application.common.facebook.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserListResponse
{
    @JsonProperty("data")
    public List<User> users;

    public String toString()
    {
        return String.format("{data=%s}", users);
    } // ---
} // Class ---
