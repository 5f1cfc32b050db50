/*
 * An AsyncTask that probes one URL on a background thread and stores the outcome as an integer in
 * a static GameActivity field chosen by the flag. setUrl must be called before execute, because
 * testHttpUrl reads both murl and mflag. The task returns null and its pre and post hooks are
 * empty, so results can only be read from GameActivity.googleStatus or gatewayStatus.
 */
package com.minelor.engine;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class httpTask extends AsyncTask<Void, Void, Integer> {
    HttpURLConnection mcon = null;
    private String murl;
    private String mflag;

    public void setUrl(String url, String flag) {
        this.murl = url;
        this.mflag = flag;
    }

    private void setHttpStatus(int status) {
        // Flags other than exactly "Google" or "GateWay" store nothing, and a null flag throws
        // NullPointerException.
        if (mflag.equals("Google")) {
            GameActivity.googleStatus = status;
        } else if (mflag.equals("GateWay")) {
            GameActivity.gatewayStatus = status;
        }
    }

    // Status 2: connection opened, 3: HTTP 200 received, 4: I/O failure; other values are the response code
    private void testHttpUrl() {
        try {
            URL url = new URL(murl);
            mcon = (HttpURLConnection) url.openConnection();
            setHttpStatus(2);
            mcon.setConnectTimeout(5000);
            if (mcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                setHttpStatus(3);
            } else {
                setHttpStatus(mcon.getResponseCode());
            }
        } catch (IOException e) {
            setHttpStatus(4);
        } finally {
            if (mcon != null) {
                mcon.disconnect();
            }
        }
    }
    @Override
    protected void onPreExecute() {

    }

    // params是一个数组,可以传入0个或者多个参数,具体的对象可以在调用的时候,看需要传入
    @Override
    protected Integer doInBackground(Void... params) {
        testHttpUrl();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
    }
}
