package unnamed;

/**
 * Finished task whose result a Dispatcher hands to its listener.
 */
class ResultTask {
}
