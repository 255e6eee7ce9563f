package tr.com.obvatra.infomobil.core;

/**
 * Base of the errors that models hand to IModelListener.onModelError. Each subclass defines what
 * its codes mean.
 */
public class BaseError {

    private int errorCode;

    protected BaseError(int code) {
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " code: " + errorCode;
    }
}
