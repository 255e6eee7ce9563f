package tr.com.obvatra.infomobil.service.core;

/**
 * Session yönetimi ile ilgili işlemler için kullanılacak listener interface
 */
public interface IServiceSessionListener {
    /**
     * Session başarıyla oluştuğunda çağrılır
     */
    void onSessionCreated();

    /**
     * Session oluşturulması sırasında bir hata oluştuğunda çağrılır
     *
     * @param error ServiceSession'da oluşan hata nesnesi
     */
    void onSessionError(ServiceError error);
}
