/*
 * Names five HTTP verbs as constants for choosing a request's method.
 */
package com.lormebex.promoter.cache;

public enum HttpMethod {
    GET, POST, PUT, DELETE, OPTIONS
}
