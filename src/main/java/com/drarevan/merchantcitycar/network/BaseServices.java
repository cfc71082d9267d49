/*
 * Base for service classes that turn BaseNetwork replies into ServicesResultCallback outcomes.
 * successProcessing checks the HTTP status, parses the body into a map with JsonManager and checks
 * its numeric "status" field. failureProcessing maps transport errors to onError. The class also
 * keeps a Context for toast messages and a loading flag for subclasses to set and read; nothing
 * here changes that flag on its own.
 */
package com.drarevan.merchantcitycar.network;

import android.content.Context;
import android.widget.Toast;

import com.drarevan.merchantcitycar.data.JsonManager;

import java.io.IOException;
import java.util.Map;

public class BaseServices {
    public abstract static class ServicesResultCallback {
        public abstract void onSuccess(Map<String, Object> result);
        public abstract void onError();
    }

    protected boolean mIsLoading = false;
    protected Context mCtx;

    private static final String TAG = BaseServices.class.getName();

    public Context getCtx() {
        return mCtx;
    }

    public void setCtx(Context ctx) {
        this.mCtx = ctx;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean loading) {
        this.mIsLoading = loading;
    }

    /**
     * onSuccess fires only when the status is 200, the reply parses and its "status" is 0;
     * otherwise onError is called.
     */
    public void successProcessing(String strRecv, int Code, ServicesResultCallback callback) {
        if (isResponseOK(Code)) {
            try {
                Map<String, Object> result = JsonManager.getInstance().toMap(strRecv);
                if(isServerDataOK(result)) {
                    callback.onSuccess(result);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This line is reached on a non-200 code, a parse exception, or a status that is missing
        // or nonzero. The callback must not be null on this path.
        callback.onError();
    }

    public void failureProcessing(IOException e, ServicesResultCallback callback){
        if(callback != null){
            callback.onError();
        }
    }

    protected boolean isResponseOK(int Code){
        return (Code == 200);
    }

    protected boolean isServerDataOK(Map<String, Object> result){
        boolean valid = false;
        if(result != null){
            Object status = result.get("status");
            // status must be a JSON number, so 0 and 0.0 both pass. A string such as "0" makes the
            // cast throw, and successProcessing catches that and reports onError.
            if(status != null && ((Number)status).intValue() == 0){
                valid = true;
            }
        }
        return valid;
    }

    protected void appendCommonData(Map<String, Object> map){

    }

    /**
     * Both overloads do nothing without a Context, and the String overload also ignores null text.
     */
    protected void showMessage(int iRes) {
        if (mCtx != null) {
            Toast.makeText(mCtx, iRes, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showMessage(String strMsg) {
        if (mCtx != null && strMsg != null) {
            Toast.makeText(mCtx, strMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
