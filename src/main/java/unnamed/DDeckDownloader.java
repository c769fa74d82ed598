/*
 * Downloads a regional deck card by card. The constructor decodes the endpoint from a string
 * resource and builds one background task. That task posts 40 requests, ten values for each of
 * four suits, for the deck name given to execute. Each accepted reply reaches the listener on the
 * UI thread as a card id, its data and a percentage, and the final result is success only if all
 * 40 replies were OK. Callers set running, and the task clears it when it ends or is cancelled.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;
import com.application.game.briscola.R;

class DDeckDownloader {
    private static final String TAG = DDeckDownloader.class.getSimpleName();
    DownloadListener listener = null;
    DownloadTask task = null;
    private Context context = null;
    boolean running = false;

    /**
     * The task is built here but not started; the caller runs it with the deck name as its only
     * argument.
     */
    DDeckDownloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        String url = DeviceUtils.decodeString(this.context.getString(R.string.url_ddeck));
        this.task = new DownloadTask(context, url);
    }

    interface DownloadListener {
        void onStart();//started downloading
        /**
         * cId names the card, value is the server's data for it, and progress is a whole
         * percentage as text.
         */
        void onProgress(String cId, String value, String progress);
        void onSuccess(String dName);//finished downloading
        void onError(String desc);
    }

    //***************************************************************************************
    final class DownloadTask extends AsyncTask<String, String, Boolean> {
        private Context context = null;
        private String url = "";
        private String dname = "";
        private ResponseParser response = null;

        /**
         * Keeps its own context for the HTTP client; the request parameters are built from the
         * outer downloader's context.
         */
        DownloadTask(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected final Boolean doInBackground(String... inputData) {
            // Becomes true on the first OK reply, but it only counts as success once all 40
            // replies have arrived.
            boolean done = false;
            //called on background thread
            dname = inputData[0];

            HttpClient httpClient = new HttpClient(this.context);

            // Four suit letters times ten values gives the 40 requests that total must equal.
            String[] suitLetters = new String[]{"d", "c", "b", "s"};
            int received = 0;
            String suit; int total = 40;
            for (String d: suitLetters) {
                suit = d;
                if ( isCancelled() ) {
                    break;
                }
                final int end = 10;
                for (int i = 1; i <= end; ++i) {
                    if ( isCancelled() ) {
                        break;
                    }
                    // Each request adds the action, deck name and card value to the map from
                    // RequestParams.
                    final Map params = RequestParams.getParams(DDeckDownloader.this.context);
                    params.put("a", "dd");
                    params.put("dname", dname);
                    // For example, i 3 with suit "c" sends value "3c" and later publishes cId
                    // "name-3-c".
                    String value = "" + i + suit;
                    params.put("value", value);

                    // A failed post ends the whole download with false at once, while cards
                    // already published stay with the listener.
                    boolean callOk = httpClient.post(url, params);
                    if (!callOk) {
                        return false;
                    }

                    String cId = dname + "-" + i + "-" + suit;
                    // The parsed reply is kept in the field so that onPostExecute can read its
                    // error text if its status is not OK.
                    this.response = new ResponseParser(httpClient.lastOutput);
                    String status = this.response.get("status");
                    if (status.equals("OK")) {
                        done = true;
                        String _data = this.response.get("data");
                        // Progress is computed before received is incremented, so the first card
                        // reports 0 and the last reports 39*100/40 = 97; 100 is never published.
                        int progr = (received * 100) / total;
                        publishProgress(new String[]{cId, _data, "" + progr});
                        this.response = null;
                        received += 1;
                    } else {
                        String log = "doInBackground: " + httpClient.lastOutput;
                        return false;
                    }
                }
            }

            // A cancellation part way through leaves received below 40, so done is false.
            done = done && (received == total);
            return done;
        }

        @Override
        protected final void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            if (listener != null) {
                if (done) {
                    listener.onSuccess(dname);
                } else {
                    // The response is cleared after each OK reply, so a failed post reports an
                    // empty text, while a non-OK status reports that reply's "text" field.
                    String desc = this.response == null ? "" : this.response.get("text");
                    listener.onError(desc);
                }
            }

            // Cleared only after the listener runs, on both the success and the error path.
            running = false;
        }

        @Override
        protected final void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                listener.onProgress(values[0], values[1], values[2]);
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            // Cancellation reports through onError with the fixed text "canceled" instead of
            // through onPostExecute.
            running = false;
            if (listener != null) {
                listener.onError("canceled");
            }
        }
    }
}
