package tr.com.obvatra.infomobil.model;

import android.os.Environment;

import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.obvatra.infomobil.core.IModelListener;
import tr.com.obvatra.infomobil.domain.Vehicle;
import tr.com.obvatra.infomobil.service.core.IWebServiceListener;
import tr.com.obvatra.infomobil.service.core.ServiceError;
import tr.com.obvatra.infomobil.service.request.WSGetLastPositionReport;
import tr.com.obvatra.infomobil.service.request.WSGetMobileReport;
import tr.com.obvatra.infomobil.service.request.WSGetPastLocationsReport;
import tr.com.obvatra.infomobil.service.request.WSGetTravelHistoryReport;

/**
 * Asks the service for a report and saves the PDF it points to as Rapor.pdf in external storage.
 */
public class ReportModel {

    private static final String REPORT_FILE_NAME = "Rapor";

    private IModelListener listener;
    private boolean isReportSaved;

    public ReportModel(IModelListener l) {
        listener = l;
    }

    /**
     * Report numbers follow the report menu: 1 mobile, 2 past locations, 3 last position and 4
     * travel history. Only 2 and 4 use the vehicle and the dates. The listener gets onModelUpdate
     * once the answer has been handled, even when the download failed; getReportFile then
     * returns null.
     */
    public void prepareReport(int report, Vehicle vehicle, String startDate, String endDate) {
        isReportSaved = false;

        IWebServiceListener serviceListener = new IWebServiceListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The download runs here on the calling thread; the screen permits that through
                // StrictMode.
                try {
                    downloadReport(response.getString("url"));
                    isReportSaved = true;
                } catch (JSONException | IOException ex) {
                    Mint.logException(ex);
                    isReportSaved = false;
                }

                if (listener != null) {
                    listener.onModelUpdate();
                }
            }

            @Override
            public void onError(ServiceError error) {
                if (listener != null) {
                    listener.onModelError(error);
                }
            }
        };

        switch (report) {
            case 1:
                new WSGetMobileReport(serviceListener).execute();
                break;
            case 2:
                new WSGetPastLocationsReport(vehicle, startDate, endDate, serviceListener).execute();
                break;
            case 3:
                new WSGetLastPositionReport(serviceListener).execute();
                break;
            case 4:
                new WSGetTravelHistoryReport(vehicle, startDate, endDate, serviceListener).execute();
                break;
        }
    }

    private void downloadReport(String reportUrl) throws IOException {
        File reportFile = new File(Environment.getExternalStorageDirectory(), REPORT_FILE_NAME + ".pdf");
        reportFile.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(reportFile)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The saved report as "name.pdf" in external storage, or null when the last report's answer
     * or download failed.
     */
    public File getReportFile(String name) {
        if (!isReportSaved)
            return null;

        return new File(Environment.getExternalStorageDirectory(), name + ".pdf");
    }
}
