package tr.com.obvatra.infomobil.core;

/**
 * Lets a model tell its screen that new data is ready or that loading failed.
 */
public interface IModelListener {

    void onModelUpdate();

    void onModelError(BaseError error);
}
