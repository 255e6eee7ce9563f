package tr.com.obvatra.infomobil.service.core;

import org.json.JSONObject;

/**
 * Web servis çağrılarındaki cevapları dönmek için kullanılacak listener interface
 */
public interface IWebServiceListener {
    /**
     * Servis isteği başarıyla tamamladığında çağrılır
     * @param serviceResponse Servis cevabı
     */
    void onSuccess(JSONObject serviceResponse);

    /**
     * Servis isteği başarısız olduğunda çağrılır
     * @param error Hatanın detaylarını içeren nesne
     */
    void onError(ServiceError error);
}
