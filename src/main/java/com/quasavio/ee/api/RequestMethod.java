package com.quasavio.ee.api;

/**
 * HTTP verb of a legacy API request; ApiServiceImpl maps each to TgApi.RequestMethod.
 */
public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
