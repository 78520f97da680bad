/*
 * Builds an Excel results report from a list of answer sheets in the background, then opens or
 * shares the saved file. onPreExecute shows a cancellable progress dialog and creates the database
 * helper that generateReport needs. generateReport copies the template from assets to external
 * storage when it is absent, then fills in the title, answer key, one row per student and the
 * teacher row, evaluates formulas and writes Sonuc_<name>.xlsx. Progress text replaces the dialog
 * message, and showResult opens or shares the file only while success is still true.
 */
package com.sysalio.platon.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.sysalio.platon.model.AnswerSheet;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReportTask extends AsyncTask<String, String, String> {
    /**
     * Created in onPreExecute and dismissed and set to null in showResult.
     */
    ProgressDialog progressDialog;
    /**
     * cancelled is set by the dialog's cancel listener; showFile picks viewing (true) or sharing
     * (false) in showResult.
     */
    boolean cancelled, showFile;
    /**
     * Starts true and is cleared by any exception in generateReport, which is how the background
     * step tells showResult to stop.
     */
    boolean success;
    private Context context;
    /**
     * The first element supplies the title, the exam for the answer key and the file name; every
     * element becomes one student row.
     */
    List<AnswerSheet> results;
    DatabaseHelper dbHelper;

    public ExcelReportTask(Context context, boolean showFile, List<AnswerSheet> results) {
        this.showFile = showFile;
        this.context = context;
        this.success = true;
        this.results = results;
    }

    protected String generateReport(String... params) {
        String outputDir = Environment.getExternalStorageDirectory().toString();
        try {

            // The template must be on disk before the stream below opens it, so it is copied from
            // assets on first use.
            prepareTemplate();
            FileInputStream in = new FileInputStream(outputDir + "/Platon/Raporlar/Sonuc_sablon.xlsx");

            XSSFWorkbook wb = new XSSFWorkbook(in);
            Sheet sheet = wb.getSheetAt(0);
            String title = dbHelper.getSetting("donemadi") + " " + results.get(0).student.level.getName() + " "
                    + results.get(0).exam.code + " " + results.get(0).code + " SINAV SONUÇLARI";
            // For sheets whose body contains "OZEL", the level name is left out of the title.
            if (results.get(0).body.contains("OZEL")) {
                title = dbHelper.getSetting("donemadi") + " " + results.get(0).exam.code + " "
                        + results.get(0).code + " SINAV SONUÇLARI";
            }
            System.out.println(title);
            sheet.getRow(1).getCell(1).setCellValue(title);

            // Cevapları yaz
            Cursor questions = dbHelper.getQuestionsForExam(results.get(0).title);
            publishProgress("Cevaplar yazılıyor...");

            for (int i = 0; i < questions.getCount(); i++) {
                questions.moveToPosition(i);
                String dogrucevap = questions.getString(questions.getColumnIndex("dogrucevap"));
                int puan = questions.getInt(questions.getColumnIndex("puan"));
                sheet.getRow(3).getCell(i + 11).setCellValue(dogrucevap);
                sheet.getRow(4).getCell(i + 11).setCellValue(puan);
            }

            int rowNum = 0;
            for (AnswerSheet answerSheet : results) {
                // Satır yoksa 45 hücreli yeni bir satır oluştur
                if (isMissing(sheet.getRow(rowNum + 6))) {
                    sheet.createRow(rowNum + 6);
                    for (int i = 0; i < 45; i++) {
                        sheet.getRow(rowNum + 6).createCell(i);
                    }
                }
                sheet.getRow(rowNum + 6).getCell(2).setCellValue(answerSheet.student.classCode);
                sheet.getRow(rowNum + 6).getCell(3).setCellValue(answerSheet.student.fullName);
                int colNum = 0;
                int total = 0;
                // Mark texts fill columns from 11 on while their points are summed into column 10;
                // marks worth 5, 0 and 5 give a total of 10 and fill columns 11 to 13.
                for (AnswerSheet.Mark m : answerSheet.answers) {
                    total += m.points;
                    sheet.getRow(rowNum + 6).getCell(colNum + 11).setCellValue(m.text);
                    colNum++;
                }
                sheet.getRow(rowNum + 6).getCell(10).setCellValue(total);
                rowNum++;
            }

            // Öğretmen satırının numarasını öğrenci sayısına göre ayarla

            int yorumrow = 41;
            // The teacher row stays at 41 for up to 35 students (the last student row is then at
            // most 40); above that it goes right after the last student, so 40 students fill rows
            // 6 to 45 and the teacher goes to row 46.
            if(results.size()>35){
                yorumrow= results.size()+6;
            }

            // A newly created teacher row copies each cell's style from the row above, so it
            // matches the rows around it.
            if (isMissing(sheet.getRow(yorumrow))) {
                sheet.createRow(yorumrow);
                for (int i = 0; i < 45; i++) {
                    sheet.getRow(yorumrow).createCell(i);
                    CellStyle cellStyle = sheet.getRow(yorumrow-1).getCell(i).getCellStyle();
                    sheet.getRow(yorumrow).getCell(i).setCellStyle(cellStyle);
                }
            }
            sheet.getRow(yorumrow).getCell(25).setCellValue(dbHelper.getSetting("ogretmeni"));

            // Computes and stores the results of the template's formulas, so the saved file shows
            // values for the newly written data.
            XSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
            publishProgress("Dosya kaydediliyor...");

            // The name joins the code, the first letter before "/" and the second character after
            // "/" in the level name, and the title; code "K1", level "Lise/12A" and title "T5"
            // give "K1_L2_T5". showResult rebuilds the same name, so both must stay in step.
            String branchName = results.get(0).student.level.getName();
            branchName = results.get(0).code + "_" +
                    branchName.split("/")[0].substring(0, 1) + branchName.split("/")[1].substring(1, 2) + "_" +
                    results.get(0).title;

            FileOutputStream out = new FileOutputStream(outputDir + "/Platon/Raporlar/Sonuc_" + branchName + ".xlsx");
            wb.write(out);
            out.close();
        } catch (Exception e) {
            publishProgress("Hata Oluştu\n"+e);
            success = false;
            e.printStackTrace();
        }
        // Always null; the outcome travels in the success field instead.
        return null;
    }

    /**
     * Creates Platon/Raporlar under external storage if needed and copies the asset template only
     * when no file is there, so a template already on disk is kept.
     */
    public void prepareTemplate() throws IOException {
        String outputDir = Environment.getExternalStorageDirectory().toString();
        File reportDir = new File(outputDir + "/Platon/Raporlar");
        if (!reportDir.exists()) {
            reportDir.mkdirs();
        }
        File templateFile = new File(reportDir, "Sonuc_sablon.xlsx");
        if (!templateFile.exists()) {
            InputStream in = context.getAssets().open("Sonuc_sablon.xlsx");
            OutputStream raporsablon = new FileOutputStream(templateFile);
            copyStream(in, raporsablon);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams, so callers must not
     * use them afterwards.
     */
    public void copyStream(InputStream input, OutputStream output)  throws IOException  {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        input.close();
        output.close();
    }

    /**
     * Runs on the UI thread after the background step; the dialog is dismissed even on failure,
     * before the success check returns early.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.success == false) return;
        String branchName = results.get(0).student.level.getName();
        branchName = results.get(0).code + "_" +
                branchName.split("/")[0].substring(0, 1) + branchName.split("/")[1].substring(1, 2) + "_" +
                results.get(0).title;
        String outputFile = Environment.getExternalStorageDirectory().toString()+"/Platon/Raporlar/Sonuc_" + branchName + ".xlsx";
        Toast.makeText(context, "/Platon/Raporlar/Sonuc_"+branchName+".xlsx dosyası oluşturuldu", Toast.LENGTH_LONG).show();
        if (showFile) {
            openFile(outputFile);
        } else {
            shareFile(outputFile);
        }
    }

    public boolean isMissing(Row row) {
        if (row==null) return true;
        return false;
    }

    /**
     * Views the file through a FileProvider content URI with read permission granted to the
     * viewer; context is cast to Activity, so the task must be created with an Activity.
     */
    public void openFile(String file) {
        File reportFile = new File(file);
        Uri uri = FileProvider.getUriForFile(context, "com.sysalio.platon.provider", reportFile);

        Intent intent = ShareCompat.IntentBuilder.from((Activity)context)
                .setStream(uri)
                .setType("application/vnd.ms-excel")
                .getIntent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.ms-excel")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Dosya açmak için uygun uygulama bulunamadı", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Only the first string is shown, replacing the current dialog message.
     */
    protected void updateMessage(String... params) {
        this.progressDialog.setMessage(params[0]);
    }

    /**
     * Sends the file through a chooser, with the exam code as subject and a FileProvider URI as
     * the stream; the parsed path URI is only logged.
     */
    public void shareFile(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri fileUri = Uri.parse(path);
        Log.v(getClass().getSimpleName(), "sPhotoUri=" + fileUri);
        share.setType("application/vnd.ms-excel");
        share.putExtra(Intent.EXTRA_SUBJECT, results.get(0).code);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.sysalio.platon.provider", new File(path)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Gönder"));
    }

    protected String doInBackground(String... params){
        return generateReport(params);
    }

    protected void onPostExecute(String result){
        showResult(result);
    }

    protected void onPreExecute(){
        super.onPreExecute();
        // The dialog is built only once per task; cancelling it cancels the task, so AsyncTask
        // calls onCancelled instead of onPostExecute and no file is opened.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Lütfen Bekleyiniz..");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    ExcelReportTask.this.cancel(true);
                }
            });
            this.progressDialog.show();
        }
        try {
            // Created on the UI thread before doInBackground, which depends on it.
            dbHelper = new DatabaseHelper(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onProgressUpdate(String[] params){
        updateMessage(params);
    }
}
