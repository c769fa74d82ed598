/*
 * Builds the parameter map for submitting a finished match. It starts from RequestParams.getParams
 * and adds the action, scores, duration, level, mode and a small checksum derived from the user id
 * held by UserInfo. Nothing is sent here, and callers hand the map to a request.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class MatchResultSender
{
    final static String TAG = MatchResultSender.class.getSimpleName();
    public Context context = null;
    private String appId = "0";
    public String sessionKey = "";

    public MatchResultSender(final Context context, final String appId, final String sessionKey)
    {
        this.context = context;
        this.appId = appId;
        this.sessionKey = sessionKey;
    } // ---

    public final Map<String, String> buildParams(final String oId, final int userScore, final int opponentScore, final long matchDuration, final int gLevel, final int gMode)
    {
        final Map<String, String> params;
        String userNetworkId = UserInfo.getInstance(context).getUserId();

        long checkSum = 0;

        try
        {
            // Example: duration 60, user id "1000", opponentScore 5 and userScore 10 give 60 +
            // (1000 + 5) * 10 = 10110. Then 10110 % 123 = 24, plus 1 makes 25. A non-negative sum
            // lands in 1..123. A user id that is not a number makes parseLong throw, and "c" is
            // sent as "0".
            checkSum = (matchDuration + ((Long.parseLong(userNetworkId)) + opponentScore) * userScore);
            checkSum = (checkSum % 123) + 1;
        } // try
        catch (Exception e)
        {
            new StringBuilder("prepare_params: error=").append(e.getMessage());
        } // catch

        // Keys already in the map from RequestParams are overwritten by the puts below when their
        // names match.
        params = RequestParams.getParams(context);

        params.put("a", "sscore");
        params.put("c", String.valueOf(checkSum));
        params.put("appid", appId);
        params.put("u", oId);
        params.put("user_score", String.valueOf(userScore));
        params.put("pc_score", String.valueOf(opponentScore));
        params.put("d", String.valueOf(matchDuration));
        params.put("mc", "1");
        params.put("game_level", String.valueOf(gLevel));
        params.put("gm", String.valueOf(gMode));

        return params;
    } // ---
}
