package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the outcome of a Graph request, with the error
 * when it failed.
 */
public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
