/*
 * GET is the only constant, so code that switches over this enum has one case.
 */
package unnamed;

/**
 * HTTP method of a settings request.
 */
public enum HttpMethod {
    GET
}
