package tr.com.obvatra.infomobil.service.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.splunk.mint.Mint;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.notification.PushManager;

/**
 * Servis işlemlerini gerçekleştirmek için kullanılacak işlem oturumunu temsil eder.
 * Tekil (singleton) bir nesnedir.
 * Volley RequestQueue da bu nesne içinde yer alır.
 */
public class ServiceSession {
    /**
     * Session'un geçersiz olduğunu belirtmek için kullanılır. Bu sebeple gelen istekler direkt geri çevirilir
     */
    public static final int SESSION_STATUS_INVALID = 1;
    /**
     * Session'a ait oturum htna doldu. Yeni bir token oluşturmak gerekli.
     */
    public static final int SESSION_STATUS_EXPIRED = 2;
    /**
     * Geçerli bir session oluşturulmuş
     */
    public static final int SESSION_STATUS_VALID = 3;

    private static final String DEVICE_TYPE = "Android";
    private static final String DEFAULT_LANGUAGE = "TR";
    private static final String DEFAULT_COMPANY = "Sample Fleet Co";
    private static final String INVALID_CREDENTIALS_MESSAGE = "Registration failed! Input parameters are missing!";
    // Session süresi: 2 saat
    private static final long SESSION_EXPIRE_TIME = 7200000;

    // Tekil nesne
    private static ServiceSession mInstance;
    // Session'un geçerli durumu
    private int sessionStatus = SESSION_STATUS_INVALID;
    // Volley Framework'ünde kullancılacak Request Queue
    private RequestQueue mRequestQueue;
    private String baseServiceUrl;
    private String serviceToken;
    // Eksik parametrelerin uygulamadan alınmasından sonra tekrar üretilmesi için gerekli bilgiler.
    private Context appContext;
    private String mUsername;
    private String mPassword;
    private String mCompany;
    private String mLanguage;
    private boolean mRememberMe = false;
    private long sessionCreatedInMillis;
    // ServiceSession oluşturluken Asenkron işlemlerin belirli aşamalarında aktarılması için kullanılacak listener nesnesi
    private IServiceSessionListener serviceSessionListener;

    private ServiceSession() {
    }

    /**
     * ServiceSession için tekil nesne değerini döner
     *
     * @return ServiceSession için tekil nesne
     */
    public static synchronized ServiceSession getInstance() {
        if (mInstance == null) {
            mInstance = new ServiceSession();
        }
        return mInstance;
    }

    /**
     * Henüz kayıtlı olmayan bir kullanıcı ise ServiceSession oluşturup ona ait serviceToken değerini oluştur
     *
     * @param context       Uygulama context'i
     * @param username      Kullanıcı adı
     * @param password      Şifre
     * @param company       Şirket
     * @param language      Dil
     * @param isRememberMe  Kullanıcı bilgilerinin kaydedilme durumu
     */
    public void initializeSession(Context context, String username, String password, String company,
                                  String language, boolean isRememberMe) {
        this.appContext = context;
        this.mUsername = username;
        this.mPassword = password;
        this.mRememberMe = isRememberMe;
        this.mCompany = company == null ? DEFAULT_COMPANY : company;
        this.mLanguage = language == null ? DEFAULT_LANGUAGE : language;
        this.baseServiceUrl = context.getString(R.string.base_service_url);
        this.executeRegisterService();
    }

    /**
     * Varsa bir turumu yüklenerek otomatik olarak yeni bir session oluşturup ona ait serviceToken değerini oluşturur
     *
     * @param context Uygulama context'i
     */
    public void initializeSession(Context context) {
        this.appContext = context;
        this.baseServiceUrl = context.getString(R.string.base_service_url);

        loadSession();

        boolean isSessionParameterValid = mUsername != null
                && mPassword != null
                && mCompany != null
                && mLanguage != null
                && mRememberMe;

        // Daha önce bir session oluşturulduğundan parametreler yüklenebildiyse ,
        // o parametreler ve onların sağlayacağı session süresi kadar bir oturum oluşturacak servisi çağır
        if (isSessionParameterValid) {
            this.executeRegisterService();
        } else {
            if (serviceSessionListener != null) {
                this.serviceSessionListener.onSessionError(ServiceError.createError(ServiceError.ERROR_INVALID_SESSION));
            }
        }
    }

    /**
     * Kullanıcı ve cihaz bilgilerini kullanarak yeni bir servis token oluşturur
     */
    private void executeRegisterService() {
        String deviceInfo = "";
        try {
            String osVersion = android.os.Build.VERSION.RELEASE + android.os.Build.VERSION.SDK_INT;
            deviceInfo = getDeviceName() + " " + osVersion;
        } catch (Exception ex) {
        }

        // Google Play Servisleri ile PNS'ten gelen token'ı al
        PushManager mgr = PushManager.getInstance(this.appContext);
        mgr.getRegid();
        String appName = this.appContext.getString(R.string.pushNotificationAppName);

        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i("InfoMobil", "Token: " + token);
        String getUrl = String.format(new Locale("tr"), "%sregisterwithdetails?appName=%s&username=%s&password=%s&company=%s&language=%s&deviceType=%s&deviceInfo=%s&deviceId=%s",
                getBaseServiceUrl(), appName, Uri.encode(mUsername), Uri.encode(mPassword), mCompany, mLanguage, DEVICE_TYPE, deviceInfo, token);
        getUrl = getUrl.replace(" ", "%20");

        JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.GET,
                getUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            serviceToken = response.getString("token");
                            if (serviceToken.equals(INVALID_CREDENTIALS_MESSAGE)) {
                                clearSession();
                                if (serviceSessionListener != null) {
                                    serviceSessionListener.onSessionError(ServiceError.createError(ServiceError.ERROR_INVALID_SESSION));
                                }
                            } else {
                                // Varsa sonraki getServiceToken isteğinde kullanmak üzere parametreleri sakla.
                                saveSession();

                                sessionStatus = SESSION_STATUS_VALID;
                                sessionCreatedInMillis = System.currentTimeMillis();
                                // Başarılı bir şekilde oturum oluşturulduğunu belirt
                                Mint.setUserIdentifier(mUsername);
                                Mint.logEvent("Session created");

                                if (serviceSessionListener != null) {
                                    serviceSessionListener.onSessionCreated();
                                }
                            }
                        } catch (JSONException e) {
                            clearSession();
                            if (serviceSessionListener != null) {
                                serviceSessionListener.onSessionError(ServiceError.createError(ServiceError.ERROR_SERVER_ERROR));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                clearSession();
                if (serviceSessionListener != null) {
                    serviceSessionListener.onSessionError(ServiceError.createError(error));
                }
            }
        });

        registerRequest.setRetryPolicy(new DefaultRetryPolicy(30000, //Timeout 30 seconds
                0,//No retry
                1));
        // Register talebini kuyrukta başlat
        this.addToRequestQueue(registerRequest);
    }

    /**
     * Server tarafından verilen servis token'ını döner
     *
     * @return Server tarafından verilen servis token'ı
     */
    public String getServiceToken() {
        return this.serviceToken;
    }

    /**
     * Servis token'ı geçersiz olduğunda yeniden üretilmesini sağlar
     */
    public void revalidateServiceToken() {
        boolean isSessionParameterValid = mUsername != null
                && mPassword != null
                && mCompany != null
                && mLanguage != null;

        // Daha önce bir session oluşturulduğundan parametreler yüklenebildiyse o parametreler ve onların sağlayacağı session süresi kadar bir oturum oluşturacak servisi çağır
        if (isSessionParameterValid) {
            this.executeRegisterService();
        } else {
            if (serviceSessionListener != null) {
                this.serviceSessionListener.onSessionError(ServiceError.createError(ServiceError.ERROR_INVALID_SESSION));
            }
        }
    }

    /**
     * Session'un güncelliğini kontrol eder.
     *
     * @return Eğer yeni bir session oluşturmak gerekliyse true, hala güncelse false döner
     */
    public boolean isSessionExpired() {
        long elapsedMillis = System.currentTimeMillis() - this.sessionCreatedInMillis;
        return elapsedMillis >= SESSION_EXPIRE_TIME;
    }

    /**
     * Geçerli session'a ait verilen kaydedilir. Şifre yalnızca "beni hatırla" seçildiyse saklanır.
     */
    private void saveSession() {
        SharedPreferences pref = this.appContext.getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Username", mUsername);
        edit.putString("Password", mRememberMe ? mPassword : null);
        edit.putString("Company", mCompany);
        edit.putString("Language", mLanguage);
        edit.putBoolean("RememberMe", mRememberMe);
        edit.apply();
    }

    /**
     * Varsa kayıtlı session verilerini yükler
     */
    private void loadSession() {
        SharedPreferences pref = this.appContext.getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE);
        mUsername = pref.getString("Username", null);
        mPassword = pref.getString("Password", null);
        mCompany = pref.getString("Company", null);
        mLanguage = pref.getString("Language", null);
        mRememberMe = pref.getBoolean("RememberMe", false);
    }

    /**
     * Oturum parametrelerini sıfırlar ve varsa kaydedilmiş oturum bilgisini silinir
     */
    public void clearSession() {
        this.serviceToken = null;
        this.sessionStatus = SESSION_STATUS_INVALID;
        this.mUsername = null;
        this.mPassword = null;

        if (this.appContext != null) {
            SharedPreferences pref = this.appContext.getSharedPreferences("tr.com.obvatra.infomobil", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("Username", null);
            edit.putString("Password", null);
            edit.putString("Company", null);
            edit.putString("Language", null);
            edit.putBoolean("RememberMe", false);
            edit.apply();
            // Oturum silindiğini belirt
            Mint.logEvent("Session deleted");
        }
    }

    /**
     * Servislerin erişeceği bass service Url'yi döner
     *
     * @return Servislerin erişeceği bass service Url
     */
    public String getBaseServiceUrl() {
        return this.baseServiceUrl;
    }

    /**
     * Servislerin erişeceği bass service Url'yi verir
     *
     * @param baseServiceUrl Servislerin erişeceği bass service Url
     */
    public void setBaseServiceUrl(String baseServiceUrl) {
        this.baseServiceUrl = baseServiceUrl;
    }

    /**
     * @return Geçerli session'un durumu döner
     */
    public int getSessionStatus() {
        if (this.isSessionExpired()) {
            this.sessionStatus = SESSION_STATUS_EXPIRED;
        }
        return this.sessionStatus;
    }

    /**
     * Oturum işlemleri sonrasında çağrılacak listeneri set eder
     *
     * @param listener Oturum işlemleri sonrasında çağrılacak listener, null olabilir
     */
    public void setServiceSessionListener(IServiceSessionListener listener) {
        this.serviceSessionListener = listener;
    }

    /**
     * @return Halihazırda daha önce kaydedilmiş bir kullanıcı var ise bu kullanıcının adını döner
     */
    public String getRegisteredUsername() {
        if (this.appContext != null) {
            loadSession();
            if (mUsername != null) {
                return mUsername;
            }
        }
        return null;
    }

    /**
     * Varolan RequestQueue yoksa oluşturup döner
     *
     * @return Volley Framework tarafından servis talepleri için kullanılacak RequestQueue
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Verilen web servis talebini servis talepleri kuyruğuna ekler
     *
     * @param req Kuyruğa eklenecek servis talebi
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cihazın üreticisi ve modelini kullanarak ondan okunabilir bir isim üretir
     *
     * @return Cihazdan okunabilir bir isim
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * String değerin baş harfini büyütmek için kullanılır.
     *
     * @param s Baş harfi büyütülecek string değer
     * @return İlk harfi büyütülmüş string değer
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
