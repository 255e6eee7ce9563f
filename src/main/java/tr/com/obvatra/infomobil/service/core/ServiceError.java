package tr.com.obvatra.infomobil.service.core;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import tr.com.obvatra.infomobil.core.BaseError;

/**
 * Web servis çağrılarından dönen hatalar için kullanılacak nesne
 */
public class ServiceError extends BaseError {
    /**
     * Session'un geçersiz olduğunu belirtmek için kullanılır. Bu sebeple gelen istekler direkt geri çevirilir
     */
    public static final int ERROR_INVALID_SESSION = 1;
    /**
     * Servis hatası oluştuğunu belirtmek için kullanılır
     */
    public static final int ERROR_SERVER_ERROR = 2;
    /**
     * Cihaz da ağ erişimi bulunmadığında kullanılır
     */
    public static final int ERROR_NO_INTERNET = 3;
    /**
     * Servisten dönen json objesini parse ederken hata olduğunu belirtmek için kullanılır
     */
    public static final int ERROR_PARSE_JSON = 4;
    /**
     * Alarm kaldırma işleminde sorun olduğunu belirtmek için kullanılır
     */
    public static final int ERROR_UNSET_ALARM_FAILED = 5;
    /**
     * Alarm oluşturma işleminde sorun olduğunu belirtmek için kullanılır
     */
    public static final int ERROR_SET_ALARM_FAILED = 6;


    protected ServiceError(int errorCode) {
        super(errorCode);
    }

    /**
     * Verilen hata koduna sahip bir hata nesnesi döner
     *
     * @param errorCode Hata kodu. ERROR_ corelleri geçerlidir.
     * @return Verilen hata kodunu içeren nesne
     */
    public static ServiceError createError(int errorCode) {
        return new ServiceError(errorCode);
    }

    /**
     * Volle hatasının tipine göre bir ServiceError döner
     *
     * @param volleyError Volley Framework'ünün döndüğü hata nesnesi
     * @return Volley hatasının tipine göre oluşturulmuş uygun ServiceError
     */
    public static ServiceError createError(VolleyError volleyError) {
        if (volleyError instanceof TimeoutError
                || volleyError instanceof NoConnectionError
                || volleyError instanceof NetworkError) {
            return createError(ServiceError.ERROR_NO_INTERNET);
        } else if (volleyError instanceof ParseError) {
            return createError(ServiceError.ERROR_PARSE_JSON);
        } else {
            return createError(ServiceError.ERROR_SERVER_ERROR);
        }
    }
}
