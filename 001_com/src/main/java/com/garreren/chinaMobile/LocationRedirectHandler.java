package com.garreren.chinaMobile;

import org.apache.http.impl.client.DefaultRedirectHandler;

/**
 * Follows the Location header of a redirect, as httpclient's DefaultRedirectHandler does.
 */
@SuppressWarnings("deprecation")
public class LocationRedirectHandler extends DefaultRedirectHandler {
}
