package unnamed;

/**
 * HTTP method of a settings request.
 */
public enum HttpMethod2 {
    GET
}
