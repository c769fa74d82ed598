/*
 * Stand-in for the Facebook SDK's HttpMethod (not the real SDK).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
