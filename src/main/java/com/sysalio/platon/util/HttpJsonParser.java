package com.sysalio.platon.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonParser {
    InputStream inputStream = null;
    JSONObject json = null;
    String result = "";
    public JSONObject request(Context context, String url, String method, List<NameValuePair> params) {
        inputStream = null;
        result = "";
        json = null;
        try {
            if ("POST".equals(method)) { // POST ile istekte bulunulursa
                // DefaultHttpClient'i kullanarak yeni bir http istemcisi tanimliyoruz
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // YukandanParametre olrak aldigimiz url kullanilarak yeni bir http- post nesnesi olusturuyoruz
                HttpPost httpPost = new HttpPost(url);
                // postumuza atanacak verileri aliyoruz
                httpPost.setEntity(new UrlEncodedFormEntity(params, "latin5"));
                // istgimizi iletiyor ve sonucunu donduruyoruz
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if ("GET".equals(method)) { // Eger yukaridaki parametreye bagli olarak GET isteginde bulunulursa
                // DefaultHttpClient'i kullanarak yeni bir http istemcisi tanimliyoruz
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // YukandanParametre olrak aldigimiz url kullanilarak yeni bir http-get nesnesi olusturuyoruz
                // baglanti parametrelerini ulasmak icin URL'nin sonuna ekliyoruz
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                // istgimizi iletiyor ve sonucunu donduruyoruz
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) { sb.append(line + "\n"); }
            inputStream.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error1", "Error converting result " + e.toString());
        }
        try { json = new JSONObject(result); } catch (JSONException e) {
            Log.e("JSON Parser1", "Error parsing data " + result + e.toString());
        }
        return json; // yukaridaki islemlerden sonra son durumu json tipinde donderiyoruz
    }
}
