/*
 * Error codes for setting and clearing vehicle alarms, passed on to the base error type.
 */
package tr.com.obvatra.infomobil.model;

import tr.com.obvatra.infomobil.core.BaseError;

public class TelemetryModelError extends BaseError {

    public static final int ERROR_SET_ALARM_FAILED          = 1;
    public static final int ERROR_UNSET_ALARM_FAILED        = 2;
    
    protected TelemetryModelError(int code) {
        super(code);
    }
}
