// Stand-in for the Adjust Android SDK (v4 API): only the members this project calls.
package com.adjust.sdk;

public enum LogLevel {
    DEBUG, SUPRESS
}
