/*
 * Sink for diagnostics: plain events, errors, messages, key-value pairs, and HTTP request,
 * response and failure details.
 */
package unnamed;

import com.application.common.exceptions.AppError;

public interface DiagnosticsLogger {
  void logEvent();
  void logError(AppError appError);
  void logMessage(String messageText);
  void logPair(String key, String value);
  void logRequest(String method, String url, String params, String extras);
  /**
   * Unlike logRequest, this also takes headers and a body.
   */
  void logDetails(String method, String url, String params, String headers, String body);
  void logFailure(AppError appError);
  void logResponse(String method, String url, String params, String responseData);
}
