/*
 * Receives a result either as a name string or as an integer code.
 */
package unnamed;

public interface ResultListener {

    void onNameResult(String result);
    void onCodeResult(int result);
}
