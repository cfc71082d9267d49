/*
 * Wraps one OkHttpClient in a lazily created shared instance and offers three kinds of
 * asynchronous call: form posts, multipart posts with optional file parts, and file downloads.
 * Each call is enqueued on OkHttp worker threads. Results are then posted to a Handler, so the
 * ResultCallback runs on the thread that created the instance. The post methods read the whole
 * reply body into a String before switching threads and pass it on with the HTTP status, whatever
 * that status is. The download path instead treats any status other than 200 as an error. A null
 * callback is accepted and simply drops the outcome.
 */
package com.drarevan.merchantcitycar.network;

import android.net.Uri;
import android.os.Handler;

import com.drarevan.merchantcitycar.data.FileManager;
import com.drarevan.merchantcitycar.data.JsonManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseNetwork {

    /**
     * One client is shared by every request, so OkHttp pools connections and threads across calls.
     */
    private OkHttpClient  mOkHttpClient = new OkHttpClient();

    /**
     * For posts, onSuccess receives the raw body text and the HTTP status; onError receives the
     * transport or save exception.
     */
    public static abstract class ResultCallback {
        public abstract void onSuccess(String strRecv, int Code);
        public abstract void onError(IOException e);
    }

    private static BaseNetwork sBaseNetwork;
    /**
     * Created together with the first instance, so results go to the Looper of whichever thread
     * first calls getInstance. That thread must have a Looper, or construction fails.
     */
    private Handler mHandler = new Handler();
    private static final String TAG = BaseNetwork.class.getName();

    //Singleton Pattern(Double-lock)
    public  static BaseNetwork getInstance(){
        // The unlocked first check skips locking once the instance exists. The second check inside
        // the lock stops two racing threads from each building an instance.
        if(sBaseNetwork == null){
            synchronized (BaseNetwork.class){
                if(sBaseNetwork == null){
                    sBaseNetwork = new BaseNetwork();
                }
            }
        }
        return sBaseNetwork;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BaseNetwork(){

    }

    public void postJson(String url, String sendData, final ResultCallback callback) {
        // The payload travels as one URL-encoded form field named "data", and sendData is sent as
        // is.
        RequestBody body = new FormBody.Builder().add("data", sendData).build();

        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        final Call call = mOkHttpClient.newCall(req);
        // enqueue returns at once. One of the two callbacks below runs later on an OkHttp worker
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                final IOException finalEx = e;
                // Re-posted to mHandler so callers can update views from inside the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        failureProcess(finalEx, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here, on the worker thread, because string() does
                // network I/O and consumes the body. Any status code, error codes included, still
                // reaches onSuccess.
                final String strRecv = response.body().string();
                final int Code = response.code();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        successProcess(strRecv, Code, callback);
                    }
                });
            }
        });
    }

    // will send json only
    public void postMultiData(String url, Map<String, Object> sendData,  final ResultCallback callback) {
        // The map is serialized to JSON by JsonManager and placed in one multipart form field
        // named "data", the same field name postJson uses.
        String strSendingJsonData = JsonManager.getInstance().toString(sendData);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", strSendingJsonData);

        Request req = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        final Call call = mOkHttpClient.newCall(req);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                final IOException finalEx = e;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        failureProcess(finalEx, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String strRecv = response.body().string();
                final int Code = response.code();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        successProcess(strRecv, Code, callback);
                    }
                });
            }
        });
    }

    // will send files too
    public void postMultiData(String url, Map<String, Object> sendData, ArrayList<Uri> uris, final ResultCallback callback){
        // Same JSON "data" field as the other overload; file parts are added after it.
        String strSendingJsonData = JsonManager.getInstance().toString(sendData);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", strSendingJsonData);
        // Each Uri that FileManager.isLocalFileValid accepts becomes one octet-stream part, named
        // after its last path segment. Uris that fail the check are skipped. A file that fails to
        // read is logged and left out, so the request still goes out with the remaining parts.
        for(int i = 0; i<uris.size(); i++) {
            Uri uri = uris.get(i);
            if (FileManager.isLocalFileValid(uri)) {
                String strFileName = uri.getLastPathSegment();
                try {
                    // The whole file is loaded into memory before its part is built.
                    byte[] fileData = FileManager.getContent(uri.getPath());
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileData);
                    if(fileBody != null) {
                        // The part header carries only a filename and no form field name.
                        builder.addPart(Headers.of("Content-Disposition", "form-data; filename=\"" + strFileName + "\""), fileBody);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        Request req = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        final Call call = mOkHttpClient.newCall(req);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                final IOException finalEx = e;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        failureProcess(finalEx, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String strRecv = response.body().string();
                final int Code = response.code();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        successProcess(strRecv, Code, callback);
                    }
                });
            }
        });
    }

    /**
     * A non-200 status or a save error reaches onError; onSuccess returns the destination path
     * with code 200.
     */
    public void downloadFileAsync(final String strUrl, final String strDestFile, final ResultCallback callback){
        // A plain GET with default headers.
        Request request = new Request.Builder().url(strUrl).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onError(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    // Only 200 counts as success. Any other status is turned into an IOException
                    // so it takes the same error path as a failed save.
                    if(response.code() == 200){
                        // Writing happens on the worker thread, so it never blocks the Handler
                        // thread. onSuccess is posted only after the file is fully written.
                        saveFile(response, strDestFile);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onSuccess(strDestFile, 200);
                                }
                            }
                        });
                    } else {
                        throw new IOException("HTTP " + response.code());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Other exception types are wrapped, so onError always receives an
                    // IOException.
                    final IOException ex = e instanceof IOException ? (IOException) e : new IOException(e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onError(ex);
                            }
                        }
                    });
                }finally {
                    // Closes the response whether or not the save succeeded, which releases its
                    // connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Copies in 2048-byte chunks and replaces any existing file; a read or write error is thrown,
     * and a partial file may be left.
     */
    private void saveFile(Response response, String strDestFile) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        try {
            is = response.body().byteStream();
            File fSave = new File(strDestFile);
            fos = new FileOutputStream(fSave);
            // read returns -1 at end of stream, and only len bytes are written each round. A short
            // final chunk of, say, 500 bytes therefore writes just those 500.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            // Close failures are only logged, so they never replace an exception thrown by the
            // copy.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both helpers run on the Handler thread and ignore a null callback.
     */
    private void failureProcess(IOException e, ResultCallback callback){
        if(callback != null){
            callback.onError(e);
        }
    }

    private void successProcess(String strRecv, int Code, ResultCallback callback) {
        if(callback != null){
            callback.onSuccess(strRecv, Code);
        }
    }

}
