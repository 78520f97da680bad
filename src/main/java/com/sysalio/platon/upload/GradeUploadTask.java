/*
 * Uploads unsynced grade rows from the local database to a remote sync service, one POST per row.
 * onPreExecute creates the database helper; uploadGrades reads each row and turns its course code
 * into a course name. sendGrade posts student, course, grade type and grade. The row is marked
 * synced only when the JSON reply has sonuc equal to 1, so failed rows are tried again on the next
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

public class GradeUploadTask extends AsyncTask<String, String, String> {
    private Context context;
    HttpJsonParser httpClient;
    int uploadCount = 0;
    DatabaseHelper dbHelper;

    public GradeUploadTask(Context context) {
        this.context = context;
    }

    /**
     * Reads every unsynced row in cursor order; the local id is kept only to mark the row synced
     * afterwards.
     */
    protected String uploadGrades(String... params) {
        Cursor cursor = dbHelper.getUnsyncedGrades();
        if(cursor.getCount() != 0){
            while (cursor.moveToNext()) {
                String kayitID = cursor.getInt(cursor.getColumnIndex("id"))+"";
                String ogrenciID = cursor.getString(cursor.getColumnIndex("tc"));
                String kod = cursor.getString(cursor.getColumnIndex("derskodu"));
                String puanTuru = cursor.getString(cursor.getColumnIndex("puanturu"));
                String puan = cursor.getString(cursor.getColumnIndex("puan"));
                String dersAdi = dbHelper.getCourseName(kod);
                sendGrade(kayitID, ogrenciID,dersAdi, puanTuru, puan);
            }
        }
        return null;
    }

    protected void showResult(String result)
    {
        super.onPostExecute(result);
    }

    /**
     * The local id is not sent; it only identifies the row to mark once the server accepts it.
     */
    public void sendGrade(String kayitID, String ogrenciID, String dersAdi,
                           String puanTuru, String puan) {
        List<NameValuePair> parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("ogrenciid", ogrenciID));
        parameters.add(new BasicNameValuePair("dersadi", dersAdi));
        parameters.add(new BasicNameValuePair("puanturu", puanTuru));
        parameters.add(new BasicNameValuePair("puan", puan));
        this.httpClient = new HttpJsonParser();
        JSONObject result = this.httpClient.request(this.context, "https://school-sync.example/bakiver/esitlenot.php", "POST", parameters);

        // A null reply or a reply without sonuc leaves the row unsynced.
        if (result != null) {
            Log.d("Create Response", result.toString());
            try {
                int sonuc = result.getInt("sonuc");
                if ( sonuc == 1) {
                    dbHelper.markGradeSynced(kayitID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected String doInBackground(String... params) {
        return uploadGrades(params);
    }

    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Creates the helper on the UI thread before doInBackground reads the database.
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
