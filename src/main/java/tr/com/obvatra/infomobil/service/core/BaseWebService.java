package tr.com.obvatra.infomobil.service.core;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Base class for web services. Just a wrapper for ServiceSession
 * Sık kullanılan paramaterlerin tipini ve ihtiyaç halinde paramterelerin isimlerini merkezi tutabilmek
 * gayesiyle soyutlanmıştır.
 */
public abstract class BaseWebService {

    protected IWebServiceListener serviceListener;

    public static final String ALARM_TYPE_MOVEMENT_STARTED = "MOVEMENT_ALARM";
    public static final String ALARM_TYPE_TOWING = "TOWING";

    /**
     * Servis sonrasında işlemler için çağrılacak listener tanımlanır
     *
     * @param listener Servis sonrasında işlemler için çağrılacak listener
     */
    public BaseWebService(IWebServiceListener listener) {
        this.serviceListener = listener;
    }

    /**
     * Servis çağrısını başlatır. Gerekliyse yeni token oluşturulmasını sağlar
     */
    public void execute() {
        final ServiceSession session = ServiceSession.getInstance();
        if (session.getSessionStatus() == ServiceSession.SESSION_STATUS_INVALID) {
            if (serviceListener != null) {
                serviceListener.onError(ServiceError.createError(ServiceError.ERROR_INVALID_SESSION));
            }
        } else if (session.getSessionStatus() == ServiceSession.SESSION_STATUS_EXPIRED) {
            session.setServiceSessionListener(new IServiceSessionListener() {
                @Override
                public void onSessionCreated() {
                    executeServiceCall();
                }

                @Override
                public void onSessionError(ServiceError error) {
                    if (serviceListener != null) {
                        serviceListener.onError(ServiceError.createError(ServiceError.ERROR_INVALID_SESSION));
                    }
                }
            });
            session.revalidateServiceToken();
        } else {
            executeServiceCall();
        }
    }

    private void executeServiceCall() {
        final ServiceSession session = ServiceSession.getInstance();

        /******** Not: Eğer yeni token olşturulamamışsa servis çağrılmamalı *********/
        if (session.getServiceToken() == null) {
            if (serviceListener != null) {
                serviceListener.onError(ServiceError.createError(ServiceError.ERROR_INVALID_SESSION));
            }
            return;
        }

        /***************** Http Get string oluşturma işlemi: Başlangıç ********************/
        StringBuilder httpQueryBuilder = new StringBuilder();
        httpQueryBuilder.append(session.getBaseServiceUrl());
        httpQueryBuilder.append(getResourceUri());

        HashMap<String, String> httpParams = new HashMap<>();

        // İlgili alt sınıfta paramterelere ait key-value değerlerini set et
        setServiceParameters(httpParams);

        // Session'da tutulan token değerini ekle
        httpParams.put("token", session.getServiceToken());

        //Paramterelere ait key değerlerini al, uygun Http Get formatında oluştur.
        // Değerler kodlanır; '+' tarihlerde boşluk yerine kullanıldığından olduğu gibi kalır.
        Locale tr = new Locale("tr");
        Set<String> keys = httpParams.keySet();
        boolean appendOperator = true;
        for (String key : keys) {
            String value = httpParams.get(key);
            if (appendOperator) {
                httpQueryBuilder.append("?");
            } else {
                httpQueryBuilder.append("&");
            }
            String keyValue = String.format(tr, "%s=%s", key, Uri.encode(value, "+"));
            httpQueryBuilder.append(keyValue);
            appendOperator = false;
        }
        String httpGetQuery = httpQueryBuilder.toString();
        // Not: Varsa boşlukları %20 ile değiştir
        httpGetQuery = httpGetQuery.replaceAll(" ", "%20");
        /***************** Http Get string oluşturma işlemi: Bitiş ********************/

        //Http isteğini request kuyruğuna ekle
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(getHttpMethod(),
                httpGetQuery,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "My useragent");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1.0f));
        session.addToRequestQueue(jsonObjReq);
    }

    /**
     * Başarılı servis işleminde çağrılır
     *
     * @param response Servis işlemi sonucunda dönen response
     */
    protected void onSuccess(JSONObject response) {
        if (this.serviceListener != null) {
            this.serviceListener.onSuccess(response);
        }
    }

    /**
     * Servis işlemi sırasında çıkabilecek hatalarda onError çağrılır.
     * Bu noktada kesin çıkması beklenen hatalar da varsa buralar da işlenebilir.
     *
     * @param volleyError Hatayı wrap eden VolleyErrror
     */
    protected void onError(VolleyError volleyError) {
        if (this.serviceListener != null) {
            this.serviceListener.onError(ServiceError.createError(volleyError));
        }
    }

    /**
     * Bu servis için kullanılacak Http Metodunu belirler. Varsayılan değeri Get.
     *
     * @return Kullanılacak Http metodu için bir değer
     */
    public int getHttpMethod() {
        return Request.Method.GET;
    }

    /**
     * Servis metoduna karşılık gelen Uri'yi döner
     *
     * @return Servis metoduna karşılık gelen Uri
     */
    protected abstract String getResourceUri();

    /**
     * Servis metoduna karşılık gelen parametreleri set eder.
     *
     * @param paramsMap Servis metodunda kullanılacak parametreleri doldurur
     */
    protected void setServiceParameters(HashMap<String, String> paramsMap) {
        // Bu metot alt sınıflar tarafından işlenecektir
    }
}
