/*
 * Uploads pending behaviour records from the local database to a remote sync service, one POST per
 * record. onPreExecute creates the database helper; doInBackground walks the pending cursor and
 * splits each behaviour's description into name, type and points. sendRecord posts these with the
 * class and course names looked up by id. A record is marked updated locally only when the JSON
 * reply has sonuc equal to 1, so records with no reply or another result stay pending for a later
 * run.
 */
package com.sysalio.platon.upload;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.sysalio.platon.util.DatabaseHelper;
import com.sysalio.platon.util.HttpJsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorUploadTask extends AsyncTask<String, String, String> {
    private Context context;
    HttpJsonParser httpClient;
    int uploadCount = 0;
    DatabaseHelper dbHelper;

    public BehaviorUploadTask(Context context) {
        this.context = context;
    }

    /**
     * Walks every pending row with moveToNext from before the first row and sends each one
     * synchronously on the background thread.
     */
    protected String uploadRecords(String... params) {
        Cursor cursor = dbHelper.getPendingRegistrations();
        if(cursor.getCount() != 0){
            while (cursor.moveToNext()) {
                String kayitID = cursor.getInt(cursor.getColumnIndex("KayitID"))+"";
                String davranisID = cursor.getString(cursor.getColumnIndex("DavranisId"));
                String ogrenciID = cursor.getString(cursor.getColumnIndex("OgrenciId"));
                String sinifID = cursor.getString(cursor.getColumnIndex("SinifId"));
                String dersID = cursor.getString(cursor.getColumnIndex("DersId"));
                String kayitSil = cursor.getString(cursor.getColumnIndex("KayitSil"));
                String kayitTarihi = cursor.getString(cursor.getColumnIndex("KayitTarihi"));
                String kayitGuncelleme = cursor.getString(cursor.getColumnIndex("KayitGuncelleme"));
                // "ad,tür,puan" biçimindeki davranış tanımı
                String davranisKodu = dbHelper.getBehaviourDescription(davranisID);
                // A description such as "Late,negative,-2" gives name Late, type negative and
                // points -2.
                String davranisAdi = davranisKodu.split(",")[0];
                String davranisTuru = davranisKodu.split(",")[1];
                String davranisPuani = davranisKodu.split(",")[2];
                // The KayitGuncelleme value is sent as the islem parameter.
                sendRecord(kayitGuncelleme,kayitID,davranisAdi,davranisTuru,davranisPuani,ogrenciID,sinifID,dersID,kayitSil,kayitTarihi);
            }
        }
        return null;
    }

    /**
     * Calls only the base onPostExecute, so the UI shows nothing when the upload finishes.
     */
    protected void showResult(String result)
    {
        super.onPostExecute(result);
    }

    public void sendRecord(String islem, String kayitID, String davranisAdi, String davranisTuru,
                           String davranisPuani, String ogrenciID, String sinifID,
                           String dersID, String kayitSil, String kayitTarihi) {
        List<NameValuePair> parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("islem", islem));
        // Teacher and school are sent as empty strings.
        parameters.add(new BasicNameValuePair("ogretmen", ""));
        parameters.add(new BasicNameValuePair("okul", ""));
        parameters.add(new BasicNameValuePair("kayitcid", kayitID));
        parameters.add(new BasicNameValuePair("davranisadi", davranisAdi));
        parameters.add(new BasicNameValuePair("davranisturu", davranisTuru));
        parameters.add(new BasicNameValuePair("davranispuani", davranisPuani));
        parameters.add(new BasicNameValuePair("ogrenciid", ogrenciID));
        // Class and course ids are turned into names through the database before sending.
        parameters.add(new BasicNameValuePair("sinifadi", dbHelper.getBranchName(sinifID)));
        parameters.add(new BasicNameValuePair("dersadi", dbHelper.getCourseName(dersID)));
        parameters.add(new BasicNameValuePair("kayitsil", kayitSil));
        parameters.add(new BasicNameValuePair("kayittarihi", kayitTarihi));
        this.httpClient = new HttpJsonParser();
        JSONObject result = this.httpClient.request(this.context, "https://school-sync.example/bakiver/esitlekayit.php", "POST", parameters);

        // A null reply leaves the record pending.
        if (result != null) {
            Log.d("Create Response", result.toString());
            Log.d("Kayittarihi", kayitTarihi);
            try {
                // A reply without sonuc throws JSONException, which is logged, and the record
                // stays pending.
                int sonuc = result.getInt("sonuc");
                if ( sonuc == 1) {
                    dbHelper.markRecordUpdated(kayitID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected String doInBackground(String... params) {
        return uploadRecords(params);
    }

    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * The helper must exist before doInBackground uses it.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            dbHelper = new DatabaseHelper(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
