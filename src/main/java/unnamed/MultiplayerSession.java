/*
 * Runs a two-player match against a web back end. RegisterTask posts the local player and game
 * options. While the server answers PENDING, QueryTask repeats the handshake. An ACTIVE answer
 * hands control either to the local chrono (the user's turn) or to polling of a per-hand session
 * file (the opponent's turn). SendMoveTask posts each move and advances handCounter, which names
 * the next file to poll, so sends and polls must alternate. Every outcome reaches the game through
 * the GameEventListener callback, and closeSession sets closing and finished to stop further
 * queries, polls and timeout callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import com.application.game.briscola.R;

/*
 * class used for comunication with back-end WEB application
 */
public class MultiplayerSession
{
	private static final String TAG = MultiplayerSession.class.getSimpleName();


	private static int debugLevel = 1;

	/**
	 * Recomputed by applyTimers as (chronoTimeout / 10000) * 4; for example 17000 ms gives 1 * 4 =
	 * 4. It is static, so every session shares the last value set.
	 */
	public static int restartTimeout = 4;

	public Context context = null;
	public GameEventListener callback = null;
	/**
	 * One client is shared by all tasks, and each result is read from its lastOutput and
	 * getResponseCode right after the call, so those values always reflect the most recent
	 * request.
	 */
	private HttpClient http = null;

	public String registerUrl = "";
	public String playUrl = "";
	public String sessionUrl = "";
	public String baseUrl = "";

	// the async tasks
	public SendMoveTask sendTask = null;

	/**
	 * Replaced by the parsed body of each register, query and results reply.
	 */
	public ResponseParser response = null;
	public String appId = "0";
	public String appVersion = "0";
	public String sessionId = "";
	public String sessionStatus = "";
	/**
	 * Filled from an ACTIVE reply; QueryTask closes the session when it comes back empty.
	 */
	public String cseq = "";
	public String country = "EU";
	public String username = "Briscolo";

	public String remoteAvatar = null;
	// game options, exchanged with the server as values joined by '-'
	public int[] gameOptions = {
			11,
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			0
	};

	private boolean active = false;
	/**
	 * Counts moves by both players from 0 after each ACTIVE reply. It is sent with every move and
	 * forms part of the polled file name.
	 */
	private int handCounter = 0;

	public String userId = "";
	public String userName = "";
	public String cardId = "";
	/**
	 * When true, a successful move send starts polling for the opponent at once.
	 */
	public boolean queryPending = false;
	/**
	 * Set only by closeSession; it stops pollUserResponse and suppresses the remote timeout
	 * callback.
	 */
	private boolean closing = false;
	/**
	 * Once true, QueryTask replies are ignored and startSessionQuery does nothing.
	 */
	public boolean finished = false;
	public boolean timerRunning = false;
	/**
	 * Toggled by every "CMD:R:" restart; it inverts the result of isFirstMove.
	 */
	private boolean rematch = false;
	public String fbName = "";
	public String fbOpponentId = "0";
	public String fbMyId = "0";
	private String fbIdName = "";
	private MatchKey matchKey = null;

	// polling variables
	public boolean requesting = false;
	public int pollCount = 0;
	/**
	 * Defaults only; applyTimers overwrites this and the next two values from the server reply.
	 */
	private int dataPoolInterval = 2000;              // interval of data_pool calls
	/**
	 * maxPolls divides this by dataPoolInterval, so the defaults allow 30000 / 2000 = 15 polls.
	 */
	private int dataPoolTimeout = 30000;              // auto-close the session after this time (msecs)
	private int handshakePoolInterval = 2000;

	private int chronoCounter = 0;
	private int chronoInterval = 1000; 	// interval for the callbacks (msecs)
	/**
	 * With chronoInterval at 1000 ms the local player gets 17000 / 1000 = 17 ticks.
	 */
	private int chronoTimeout = 17000;    // msecs before the session expires if nobody plays
	private int httpTimeout = 8000; 	// set this to 8 sec
	public Handler handler = null;


	/**
	 * URLs stay empty strings and context stays null here, so the caller has to set them before
	 * any task runs.
	 */
	public MultiplayerSession() {
		http = new HttpClient(null);
		http.setTimeouts(httpTimeout, httpTimeout);
		closing = false;
		rematch = false;
		handler = new Handler();
	}

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so scheduled queries and
	 * chrono ticks run on that thread.
	 */
	public MultiplayerSession(Context ctx, GameEventListener gcb) {
		// constructor
		context = ctx;
		callback = gcb;
		http = new HttpClient(null);
		http.setTimeouts(httpTimeout, httpTimeout);
		closing = false;
		rematch = false;
		handler = new Handler();

		registerUrl = context.getString(R.string.mp_base_register_url);
		playUrl = context.getString(R.string.mp_base_play_url);
		sessionUrl = context.getString(R.string.mp_base_session_url);
		baseUrl = context.getString(R.string.mp_base_mp_info_url);
	}

	
	/**
	 * Removing pending chronoRun posts keeps a single tick chain alive. The immediate run counts
	 * as tick 1, so the first displayed value is 16 with the defaults.
	 */
	public final void start() {
		if (handler != null) handler.removeCallbacks(chronoRun);
		// start calling our timer job
		chronoCounter = 0;
		timerRunning = true;
		chronoRun.run();
	}

	
	/**
	 * Drops the listener reference.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		super.finalize();
		callback = null;
	}

	
	public final boolean hasUserName() {
		// Requires a non-null name that is not the literal text "null" and is longer than two
		// characters.
		return (userName != null && !userName.equals("null") && userName.length() > 2);
	}


	public final void setFbMyId(String id)
	{
		fbMyId = id;
		String.format("setMyFbId: id=%s", id);
	}


	public final void setFbOpponentId(String opponent)
	{
		fbOpponentId = opponent;
		String.format("setFbOpponent: opponent=%s", opponent);
	}

	
	public final void setAppInfo(String v, String vname)
	{
		appId = v;
		appVersion = vname;
	}


	/**
	 * Code 1 repeats the handshake query and code 2 polls for the opponent's move; any other code
	 * does nothing. Nothing is posted when handler is null.
	 */
	private void scheduleAction(int what, long millis) {
		Runnable r = new Runnable() {
			public final void run() {
				String.format("NetMultiPlay::StartDelayed::mHandler: what=%s", what);
				switch(what) {
				case 1:
					startSessionQuery();
					break;
				case 2:
					pollUserResponse();
					break;
				}
			}
		};
		if(handler != null)
			handler.postDelayed(r, millis);
	}
	
	
	public final boolean isSessionActive() 
	{
		// Only the exact status "ACTIVE" counts. It gates both the chrono and the delivery of
		// opponent data.
		return sessionStatus.equals("ACTIVE");
	}


	public final void setSessionId(String id)
	{
		sessionId = id;
		String.format("setSessionId:: session_id=" + id);
	}


	public final int maxPolls()
	{
		// After applyTimers with an interval of 2000 and a chrono timeout of 17000, this gives
		// 34000 / 2000 = 17.
		return dataPoolTimeout / dataPoolInterval;
	}


	/**
	 * Values are joined with '-', for example "11-0-0-0-0-0-0-0-0-0" for the defaults; this is the
	 * same format the replies parse back into gameOptions.
	 */
	public final String getOptionsString() {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<gameOptions.length; i++) {
			sb.append(gameOptions[i]);
			if(i < gameOptions.length-1) sb.append("-");
		}
		return sb.toString();
	}


	/**
	 * A blank server field keeps the current value. The two derived timeouts are computed after
	 * the reads, so they use the new intervals. Example: chrono 17000 and data interval 2000 give
	 * dataPoolTimeout = 17000 * 2000 / 1000 = 34000.
	 */
	private void applyTimers() {
		// modify timer property values
		String data_pool_interval = response.get("data_pool_interval");
		String chrono_pool_timeout = response.get("chrono_pool_timeout");
		String handshake_pool_interval = response.get("handshake_pool_interval");
		if(data_pool_interval.length() > 0)
			dataPoolInterval = Integer.parseInt(data_pool_interval);
		if(chrono_pool_timeout.length() > 0)
			chronoTimeout = Integer.parseInt(chrono_pool_timeout);
		if(handshake_pool_interval.length() > 0)
			handshakePoolInterval = Integer.parseInt(handshake_pool_interval);
		// set user browser timeouts..
		restartTimeout = (chronoTimeout / 10000) * 4;
		// set session timeout 
		dataPoolTimeout = (chronoTimeout * dataPoolInterval / 1000);
		String.format("setGameTimers: RESTART_TIMEOUT=%d", restartTimeout);
	}
	

	/*
	 * the async task for session query
	 */
	final class QueryTask extends AsyncTask<Object,Object,Boolean> {
		/**
		 * Posts the "query" action to registerUrl. The returned flag only says whether the request
		 * went through; the body is parsed later from http.lastOutput.
		 */
		@Override
		protected Boolean doInBackground(Object...params) {
			String caller = TAG;

			Map params2 = new HashMap();
			params2.put("a", "query");
			params2.put("session_id", sessionId);
			params2.put("user_id", userId+"");
			params2.put("fb_id", fbOpponentId);
			params2.put("app_id", appId );
			params2.put("v", appVersion );
			params2.put("ct", NetworkUtils.getConnectionType(context)+"");

			return http.post(registerUrl, params2);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			String.format("QuerySession_post: url='%s', last_output=%s", registerUrl, http.lastOutput);
			// closeSession sets finished, so a late reply cannot restart polling or fire callbacks
			// after the session ends.
			if(finished) {
				return; // ignore return values
			}

			if (result) {
				response = new ResponseParser(http.lastOutput);
				// store latest status
				sessionStatus = response.get("status");
				String.format("QuerySession:session_status=%s", sessionStatus);
				// PENDING schedules the same query again after handshakePoolInterval, and this
				// loop lasts until the server reports another status.
				if(sessionStatus.equals("PENDING")) {
					// restart handshake once again..
					scheduleAction(1, handshakePoolInterval);
				} else if(sessionStatus.contains("CLOSED")) {
					if(callback != null)
						callback.onRemotePeerTimeout();
				} else if(sessionStatus.contains("ERROR")) {
					if(callback != null)
						callback.onError(16, "ERROR_GENERIC");
				} else if(sessionStatus.equals("ACTIVE") || sessionStatus.equals("EXPIRED")) {
					// Cleared for both ACTIVE and EXPIRED; EXPIRED also reports a connection
					// timeout and stops there.
					requesting = false;
					if(sessionStatus.equals("EXPIRED"))
						if(callback != null) callback.onConnectionTimeout();
					if(sessionStatus.equals("ACTIVE")) {
						// object options
						cseq = response.get("cseq");
						country = response.get("country");
						username = response.get("username");
						remoteAvatar = response.get("remote_avatar");
                        try
                        {
							// Entries overwrite gameOptions by position. More than ten entries
							// throw once the index passes the array end, and the exception is
							// caught, so the earlier entries stay written.
							String goptions = response.get("goptions");
							if(goptions.length() > 0) {
								String[] gopts = goptions.split("\\-");
								for(int i = 0; i < gopts.length; i++)
									gameOptions[i] = Integer.parseInt(gopts[i]);
							}
                        }
                        catch(Exception e)
                        {
							if (DebugFlags.isEnabled())
								e.printStackTrace();
                        }
						// debug options
						String.format("QuerySession::options: buff=%s", getOptionsString());
						// reset hand counter
						handCounter = 0;
						// A missing cseq is reported as error 17 and the session is closed instead
						// of started.
						if(cseq.length() == 0) {
							if(callback != null)
								callback.onError(17, "MISSING_CSEQ");
							closeSession("ERR_MISSING_CSEQ");
						} else {
							// start polling task
							if(callback != null)
								callback.onConnectionEstablished();
							// On the user's own turn the local chrono starts; otherwise polling
							// for the opponent's move begins after one dataPoolInterval.
							if(isFirstMove()) {
								start();
								if(callback != null) callback.onUserTurn();
							} else {
								// open up the polling interval..
								if(callback != null) callback.onOpponentTurn();
								scheduleAction(2, dataPoolInterval);
							}
						}
					}
				} else {
					// Any unknown status is reported as error 2, while a failed request is
					// reported as error 1.
					if(callback != null)
						callback.onError(2, "ERROR_GENERIC");
				}
			} else {
				if(callback != null)
					callback.onError(1, "ERROR_GENERIC");
			}
		}
	}

    /**
     * Fetches the session file URL given as the first argument with GET, then hands the outcome to
     * handleQueryResponse on the UI thread.
     */
    final class AckTask extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            return http.get(url, "");
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            handleQueryResponse(result);
        }
    }

    /**
     * A failed or skipped request counts as 404, meaning no move yet. A 200 delivers the
     * opponent's data and does not reschedule polling. Any other code reports error 17 and also
     * stops polling, since only the 404 branch schedules the next poll.
     */
    private void handleQueryResponse(boolean result)
    {
        int status_code;
        if (result) {
            // Assumes "not there yet" if the response code cannot be read.
            status_code = 404;
            try {
                status_code = http.getResponseCode();
            } catch (Exception e) {

            }
        } else {
            if(callback == null || handler == null) {
                String.format("QueryUserResponse_post:: WARN! cb=%s, mtimeHandler=%s", callback != null, handler != null);
            }
            status_code = 404;
        }

        if((status_code != 200) && (status_code != 404)) {
            // server error, call callback
            String.format("QueryUserResponse:: HTTP GET code: %s, ret=%s", status_code, result);
            if(callback != null)
                callback.onError(17, "SERVER_ERROR");
        } else if(status_code == 200) {
            active = true;

            // reset counter
            pollCount = 0;

            // Advancing the counter makes the next poll target the file of the following hand.
            handCounter++;
            String.format("QueryUserResponse_post:: OK!  output=%s, hand_counter=%d, chrono_counter=%d", http.lastOutput, handCounter, chronoCounter);
            if(callback != null) {
                // A body starting with "CMD:R:" is a restart request: rematch flips the turn
                // order, and the handshake query runs again before cseq is read from the same
                // output.
                if(http.lastOutput.startsWith("CMD:R:")) {
                    // restart current game
                    rematch = !rematch;
                    String.format("QueryUserResponse_post:: OnRestartMatch request - m_is_rivincita=%s", rematch);

                    startSessionQuery();

                    // set cseq..
                    cseq = new ResponseParser(http.lastOutput).get("cseq");
                    String.format("QueryUserResponse_post:: hand_counter=%d, cseq=%s", handCounter, cseq);
                } else {
                    // Data that arrives while the status is not ACTIVE is dropped without a
                    // callback.
                    if(isSessionActive())
                        callback.onRemotePeerData(http.lastOutput);
                    else {
                        String.format("QueryUserResponse_post:: WARN! session_status=%s", sessionStatus);
                    }
                }
            }
        }

        // no response from the remote peer yet
        if(status_code == 404) {
            // increment polling counter
            pollCount++;
            String.format("QueryUserResponse_post:: count=%d, chrono_pool_interval=%d, status=404", pollCount, chronoInterval);
            // With the defaults 30000 / 2000 = 15 empty rounds end the wait. Polls are rescheduled
            // every chronoInterval, so each round is one second.
            if(pollCount >= (dataPoolTimeout / dataPoolInterval)) {
                // set counter to 0
                pollCount = 0;

                // close session
                reportClose("remote peer timeout");
                // Setting CLOSED makes isSessionActive false, which also stops the chrono from
                // rescheduling itself.
                sessionStatus = "CLOSED";
                // trigger callback
                if (!closing) {
                    if(callback != null)
                        callback.onRemotePeerTimeout();
                }
            } else {
                // sleep for a while and do not restart now
                scheduleAction(2, chronoInterval);
                // Remaining rounds shown to the user, for example 15 - 4 = 11 after four empty
                // polls.
                long gdiff = maxPolls() - pollCount;
                if( callback != null && !closing)
                    callback.onRemoteTimer((int)gdiff);
            }
        }
    }

	
	/*
	 * exit session with specified reason  
	 */
	public final void closeSession(String reason) {
		// The flags are set before the server is told, so pending polls, query replies and chrono
		// ticks stop acting at once.
		closing = true;
		finished = true;

		// stop the timer task
		sessionStatus = "CLOSED";
		timerRunning = false;
		setFbOpponentId("0");

		// report close info to server:
		reportClose(reason);
	}

	/*
	 * sends client's "close" request to server
	 */
	private void reportClose( final String reason ) {
		// Fire-and-forget background post of the "close_session" action; any exception is
		// swallowed and no callback fires.
		new AsyncTask<Object, Object, Void>() {

			@Override
			protected Void doInBackground( final Object... params ) {
				return sendCloseInfo();
			}

			private Void sendCloseInfo() {
				try
				{
					boolean ret;
					sessionStatus = "CLOSED";
					timerRunning = false;
					Map params = new HashMap();
					params.put("a", "close_session");
					params.put("user_id", userId+"");
					params.put("session_id", sessionId);
					params.put("reason", reason);
					ret = http.post(registerUrl, params);
					int code = http.getResponseCode();
					String.format("send_match_info:: HTTP ret code: %d, ret=%s", code, ret);
				}
				catch ( Exception e )
				{
				}

				return null;
			}
		}.execute();
	}

	
	/**
	 * The run re-posts itself every chronoInterval while the session is ACTIVE and timerRunning is
	 * set, then ticks. After an expiry one already-posted run still executes, sees the non-ACTIVE
	 * status, stops re-posting and does nothing visible.
	 */
	final Runnable chronoRun = new Runnable()
	{
		public final void run()
		{
			String.format( "mtimeHandler:: IsSessionActive=%s", isSessionActive() );
			if(isSessionActive() && timerRunning) {
				if(handler != null)
					handler.postDelayed(this, chronoInterval);
				else
				{
				}
			}

			// running job
			onChronoTick();
		}
	};
	
	/**
	 * Expiry comes at chronoTimeout / chronoInterval ticks, 17 with the defaults, and only while
	 * ACTIVE. Otherwise the remaining count is shown, for example 17 - 5 = 12 after five ticks.
	 */
	private synchronized void onChronoTick() {
		// handle chrono callback + timeout here
		chronoCounter++;
		// check for timeout
		boolean t = (chronoCounter >= (chronoTimeout / chronoInterval));
		String.format("MyChronoJob:: chrono_counter: %d, IsSessionActive: %s, timer expired? %s", chronoCounter, isSessionActive(), t);
		if(isSessionActive() && t) {
			timerRunning = false;
			// close session
			reportClose("local peer timeout");
			// EXPIRED rather than CLOSED marks a timeout on the local player's side.
			sessionStatus = "EXPIRED";
			// trigger callback
			if(callback != null)
				callback.onLocalPeerTimeout();
		} else {
			// calc on-screen chrono timer
			int display = (chronoTimeout / chronoInterval) - chronoCounter;
			if(timerRunning)
				if(callback != null)
					callback.onLocalTimer(display);
		}
	}

	
	/*
	 * send local user data to the svr before starting session query handshake
	 */
	public final class RegisterTask extends AsyncTask<Object,Object,Boolean> {
		@Override
		protected Boolean doInBackground(Object...params) {
			Boolean ret;
			ret = doRegister();
			return ret;
		}

		/**
		 * Copies the common request parameters, then adds identity, signature, action "register"
		 * and the current options. A non-200 answer is re-posted up to four more times, one second
		 * apart, so there are at most five posts. The flag from the last post is returned.
		 */
		private Boolean doRegister() {
			String caller = TAG;
			Map params2 = new HashMap();

			String.format("options: buff=%s", getOptionsString());
			
			boolean ret;
			// do register			
			for (Map.Entry<String, String> entry : RequestParams.getParams(context).entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                params2.put(k, v);
            }
			
			if(fbIdName != null)
				fbIdName.length();

			hasUserName();

			params2.put( "app_id", appId );
			params2.put("v", appVersion);
			params2.put("user_id", userId+"");
			params2.put("user_name", userName);
			params2.put("fb_id_my", fbMyId);
			params2.put("fb_id_name", fbIdName);
			params2.put("session_id", sessionId);
			params2.put("fb_id", fbOpponentId);
			params2.put("fb_name", fbName);
			// Derived from userId by computeSign and checked on the server side together with
			// user_id.
			params2.put("sign", computeSign(userId));
			params2.put("a", "register");
			params2.put("gvc", DeviceUtils.getHashedId(context, "register"));

			// set game options
			params2.put("cseq", cseq);
			params2.put("goptions", getOptionsString());

			ret = http.post(registerUrl, params2);
			
			// retry this call up to 4 times..
			int retry = 0;
			while(http.getResponseCode() != 200) {
				String.format("registerTask::doInBackground:: retry attempt #%d", retry);
				retry++;
				
				// send again our registration request..
				ret = http.post(registerUrl, params2);
				
				// sleep for one sec
				try
				{
					Thread.sleep(1000);
				}
				catch ( Exception e )
				{
				}
				
				// end cycle
				if(retry >= 4) {
					break;
				}
			}
			return ret;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Status dispatch: an empty status gives error 6, REGISTER_ERROR gives 7, ERROR gives
			// 8 with the server's text, and UNAVAILABLE gives 3. PENDING starts handshake queries,
			// and ACTIVE starts the game at once as QueryTask does. Any other status fires no
			// callback.
			if(result) {
				String.format("Register::url='%s', last_output=%s", registerUrl, http.lastOutput);
				response = new ResponseParser(http.lastOutput);
				// store latest status and session id
				sessionId = response.get("session_id");
				sessionStatus = response.get("status");
				String.format("Register::session_status: [%s]", sessionStatus);
				String errtxt = response.get("error_text");
				if(sessionStatus.equals("")) {
					if(callback != null)
						callback.onError(6, "REGISTER_FAILED");
				} else if(sessionStatus.equals("REGISTER_ERROR")) {
					if(callback != null)
						callback.onError(7, "REGISTER_ERROR");
				} else if(sessionStatus.equals("ERROR")) {
					if(callback != null)
						callback.onError(8, errtxt);
				} else if(sessionStatus.equals("UNAVAILABLE")) {
					if(callback != null)
						callback.onError(3, "SERVER_UNAVAILABLE");
				} else if(sessionStatus.equals("PENDING")) {
					// session is PENDING
					// reset data/handshake timers
					applyTimers();
					// execute timer task
					scheduleAction(1, handshakePoolInterval);
				} else if(sessionStatus.equals("ACTIVE")) {
					handCounter = 0;
					active = true;
					// reset data/handshake timers
					applyTimers();
					//object options
					cseq = response.get("cseq");
					country = response.get("country");
					username = response.get("username");
					remoteAvatar = response.get("remote_avatar");
					try
					{
						// Unlike the query path there is no blank check: an empty value splits to
						// one empty entry, parseInt throws, and the catch leaves the options
						// unchanged.
						String goptions = response.get("goptions");
						String[] gopts = goptions.split("\\-");
						for(int i = 0; i < gopts.length; i++)
							gameOptions[i] = Integer.parseInt(gopts[i]);
					}
					catch ( Exception e )
					{
						if(DebugFlags.isEnabled()) String.format("QuerySession: ERR: %s", e.getMessage());
					}
					// debug options
					String.format("options: buff=%s", getOptionsString());

					// trigger event
					if(callback != null)
						callback.onConnectionEstablished();
					if(isFirstMove()) {
						start();
						if(callback != null)
							callback.onUserTurn();
					} else {
						// open up the polling interval..
						if(callback != null)
							callback.onOpponentTurn();
						scheduleAction(2, dataPoolInterval);
					}
				}
			} else {
				String.format("Register::url='%s', last_output=%s", registerUrl, http.lastOutput);
				if(callback != null)
					callback.onError(6, "REGISTER_FAILED");
			}
			// Cleared on every outcome, including errors.
			requesting = false;
		}
	}


	/*
	 * send user data and result to the svr at end of game
	 */
    public final class ResultsTask extends AsyncTask<Object,Object,Boolean> {
		/**
		 * Posts the "gr" action with the same identity fields as registration, even when sessionId
		 * is empty.
		 */
		@Override
		protected Boolean doInBackground(Object...params) {
			if(sessionId.equals(""))
				String.format("sendResults:: ERROR! session_id='%s'", sessionId);
			Map params2 = new HashMap();
			for (Map.Entry<String, String> entry : RequestParams.getParams(context).entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                params2.put(k, v);
            }

			if(fbIdName != null)
				fbIdName.length();

			hasUserName();

			// send request to server
			params2.put( "app_id", appId );
			params2.put("v", appVersion);
			params2.put("user_id", userId+"");
			params2.put("user_name", userName);
			params2.put("fb_id_my", fbMyId);
			params2.put("fb_id_name", fbIdName);
			params2.put("session_id", sessionId);
			params2.put("fb_id", fbOpponentId);
			params2.put("fb_name", fbName);
			params2.put("sign", computeSign(userId));
			params2.put("a", "gr");
			params2.put("gvc", DeviceUtils.getHashedId(context, "gr"));
			return http.post(registerUrl, params2);
		}

		@SuppressWarnings("unchecked")
		@Override		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Empty and UNAVAILABLE statuses report error 13 with the session id as the message;
			// ACTIVE and CLOSED fire no callback.
			if(result) {
				String.format("SendResults_post::last_output=%s", http.lastOutput);

				response = new ResponseParser(http.lastOutput);
				// store latest session id
				sessionId = response.get("session_id");
				sessionStatus = response.get("status");
				String.format("SendResults_post::session_status: [%s], cb is null? %s", sessionStatus, callback == null);
				if(sessionStatus.equals("")) {
					if(callback != null)
						callback.onError(13, sessionId);
				} else if(sessionStatus.equals("UNAVAILABLE")) {
					if(callback != null)
						callback.onError(13, sessionId);
				} else if(sessionStatus.equals("ACTIVE") || sessionStatus.equals("CLOSED")) {
					if(callback != null) {
						String results = response.get("result_data");
					}
				}
			} else {
				String.format("SendResults_post::last_output=%s", http.lastOutput);
				if(callback != null)
					callback.onError(13, sessionId);
			}
		}
	}
	
	
	/*
	 * send move data: use an async task to avoid blocking the UI
	 */
	public final class SendMoveTask extends AsyncTask< String, Integer, String > {
		/**
		 * Only the action "send_game_data" posts anything; any other action returns "1" and is
		 * treated as a successful send.
		 */
		@Override
		protected String doInBackground(String... params) {
			String o = runSendGameData(params);
			return o;
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			switch(values[0]) {
			case 5:
				if(callback != null)
					callback.onWarning();
				break;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String.format("AsyncTask::onPostExecute::result: %s", result);
			// "0" means every resend failed; the session is closed before the error is reported.
			if(result.equals("0")) {
				closeSession("ERR_SEND_GAME_DATA_FAILED");
				if(callback != null)
					callback.onError(4, "SEND_GAME_DATA_FAILED");
			} else {
				// success..
				if(callback != null)
					callback.onDataSent();
				// increment hand_counter
				active = false;
				// The increment moves to the opponent's hand, so the poll started next through
				// queryPending reads the reply file. chronoCounter is reset so the next local turn
				// starts a full timer.
				handCounter++;

				// trigger handler:
				if(queryPending)
					pollUserResponse();
				// restart chrono
				chronoCounter = 0;

				// A move starting with "CMD:R:" asks for a restart, which flips the turn order and
				// repeats the handshake.
				if(cardId.startsWith("CMD:R:")) {
					// restart session
					rematch = !rematch;
					startSessionQuery();
					cseq = new ResponseParser(http.lastOutput).get("cseq");
                    String.format("AsyncTask::onPostExecute: hand_counter=%d, cseq=%s", handCounter, cseq);
                }
			}
		}

        /**
         * Rounds sleep 500 ms each, but the post is repeated only on rounds 3, 6, 9 and 12, so
         * there are at most four resends over about six seconds. A success on round 12 still
         * returns "1".
         */
        private String runSendGameData(String... params)
        {
            String.format("AsyncTask::doInBackground::params: %s", params[0]);
            // receive either:
            // send_game_data
            if(params[0].equals("send_game_data")) {
                boolean ret;
                Map params2 = new HashMap();
                params2.put("a", "play");
                params2.put("app_id", appId );
                params2.put("v", appVersion );
                params2.put("card_id", cardId);
                params2.put("user_id", userId+"");
                params2.put("session_id", sessionId);
                // The value sent is the count before onPostExecute increments it.
                params2.put("hand_counter", ""+handCounter);
                ret = http.post(playUrl, params2);
                int code = http.getResponseCode();
                boolean gret = http.isSuccess();
                String.format("SendGameData_HTTPPOST: card_id=%s, hand_counter=%d, ret=%s, http_resp_code=%d", cardId, handCounter, ret, code);

                // resend on every third attempt, up to 12 attempts
                int retry = 0;
                while(!gret) {
                    retry++;
                    if(retry % 3 == 0) {

                        ret = http.post(playUrl, params2);
                        int code2 = http.getResponseCode();
                        String.format("SendGameData_HTTPPOST: card_id=%s, hand_counter=%d, ret=%s, http_resp_code=%d", cardId, handCounter, ret, code2);
                        gret = http.isSuccess();
                        String.format("AsyncTask::re-sending data (attempt #%d)", retry);
                    }

                    try
                    {
                        // Sleep: 1/2 sec
                        Thread.sleep(500);
                    }
                    catch ( Exception e )
                    {
                        String.format("AsyncTask::doInBackground:: ERR: %s", e.getMessage());
                    }

                    // report the attempt count
                    publishProgress(retry);

                    // end cycle
                    if(retry >= 12) {
                        break;
                    }
                }
                if(!gret) return "0";
            }
            return "1";
        }

    }

	
	/*
	 * asynchronous polling of user response
	 */
	public final void pollUserResponse() {
		// Builds a name like sessionUrl + "/abc-7-3.sess" for session "abc", user "7" and hand 3.
		String s = sessionUrl + "/" + sessionId + "-"+userId+"-" + handCounter + ".sess";

		if (closing) {
			String.format("QueryUserResponse::closing=%s", closing);
		} else {
			if(http != null) {
				boolean skip_request;
				// Only rounds where pollCount * 1000 is a multiple of dataPoolInterval hit the
				// server. With 2000 ms, rounds 0, 2 and 4 request and odd rounds skip. A skipped
				// or busy round goes through handleQueryResponse(false), so it still counts toward
				// the timeout.
				if(((long)(pollCount * 1000) % dataPoolInterval) == 0)
					skip_request = false;
				else
					skip_request = true;
				String.format("QueryUserResponse_post:: data_pool_count=%d, chrono_pool_interval=%d, data_pool_timeout=%d, chrono_pool_timeout=%d, data_pool_interval=%d, skip_request=%s",
						pollCount, chronoInterval, dataPoolTimeout, chronoTimeout, dataPoolInterval, String.valueOf(skip_request));
				if (!http.busy.get() && !skip_request) {
                    new AckTask().execute(s);
				} else {
                    handleQueryResponse(false);
                }
				
			} else {
                // Without a client no poll is possible, so this reports error 1.
                if (callback != null)
                    callback.onError(1, "NETWORK_ERROR");
            }
		}
	}
	

	/*
	 * compute the request sign from the user id
	 */
	private static String computeSign(String s) {
		// Computes (id * 2) % 123 + 1, for example "100" gives 200 % 123 = 77, so 78. A
		// non-numeric id gives "0".
		long ret;
		try
		{
			ret = Long.parseLong(s) * 2;
			ret %= 123;
			ret += 1;
		}
		catch ( Exception e )
		{
			ret = 0;
		}
		return String.valueOf(ret);
	}


	/**
	 * For session "42-7" and user "7" the id ends with "-7", so the opponent moves first; after a
	 * rematch flip the user does.
	 */
	public final boolean isFirstMove()
	{
		boolean ret = false;
		// first move if the session id does not end with our user id
		if( !sessionId.endsWith( "-"+userId ) )
		{
			ret = true;
		}
		if(rematch) ret = !ret;
		String.format("is_first_move:: session_id=%s, user_id=%s, m_is_rivincita=%s, ret=%s", sessionId, userId+"", rematch, ret);
		return ret;
	}
	
	
	/**
	 * Each call starts one QueryTask; once the session is finished, calls have no effect.
	 */
	private void startSessionQuery()
	{
		// start session-query task
		if( !finished )
		{
			new QueryTask().execute();
		}
	}
	
}
