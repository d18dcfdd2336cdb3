// Stand-in for the Sensors analytics SDK's InvalidDataException: thrown for an invalid event name.
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
