// Stand-in for the Facebook Android SDK: only the members this project calls.
package com.facebook;

public enum HttpMethod {
    GET
}
