/*
 * Empty base that gives the request types the ApiRequestPojo type.
 */
package com.lanvonix.rest.pojos;

public class BaseRequestPojo implements ApiRequestPojo {

    public BaseRequestPojo() {
    }
}
