/*
 * Declares no members, so implementing it adds no methods; it serves only as a type tag.
 */
package com.lanvonix.rest.pojos;

public interface ApiRequestPojo {

}
