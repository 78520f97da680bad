/*
 * Fills a spreadsheet analysis template with one exam's questions, student scores, header settings
 * and summary counts, saves it as an xlsx under the Platon/Raporlar folder of external storage,
 * then opens or shares it. onPreExecute shows a cancelable progress dialog and creates the
 * DatabaseHelper that generateReport reads from on the background thread. Progress text reaches
 * the dialog through publishProgress, onProgressUpdate and setProgressMessage. doInBackground runs
 * generateReport, whose returned path, or null on failure, goes through onPostExecute to
 * openReport. The template is first copied from the app assets when no copy exists in that folder,
 * and the report is written next to it.
 */
package com.sysalio.platon.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.sysalio.platon.model.ExamResult;
import com.sysalio.platon.util.DatabaseHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The type arguments are String params, String progress messages and a String result that holds
 * the saved file path.
 */
public class AnalysisReportTask extends AsyncTask<String, String, String> {
    /**
     * Created and shown in onPreExecute and dismissed and set to null in openReport;
     * setProgressMessage needs it to be non-null while progress arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Set to true when the user cancels the dialog, at the same time as cancel(true).
     */
    boolean cancelled;
    /**
     * Created in onPreExecute; generateReport reads settings, students, answers and names through
     * it.
     */
    DatabaseHelper dbHelper;
    ExamResult examAnalysis;
    /**
     * Branch id; "0", or an exam code containing OZEL, makes generateReport list the exam's own
     * students instead of the branch's.
     */
    String classId;
    String fileName;
    /**
     * Chooses in openReport between a send chooser (true) and a view intent (false).
     */
    boolean share;
    private Context context;

    public AnalysisReportTask(Context context, ExamResult examAnalysis, String reportName, String classId, boolean share) {
        this.context = context;
        this.examAnalysis = examAnalysis;
        this.classId = classId;
        // The output name is the report name plus ".xlsx". openReport rebuilds the same path from
        // this field to find the saved file.
        this.fileName = reportName + ".xlsx";
        this.share = share;
    }

    /**
     * Copies the template if needed, loads it with Apache POI, writes cells into the first sheet,
     * recalculates formulas and saves the workbook under fileName, then returns the full path.
     * Every exception is caught below, so the caller receives either a path or null.
     */
    protected String generateReport(String... params) {

        System.out.println("Analiz Başlıyor");

        // Both the template and the output file live under this root's Platon/Raporlar folder.
        String extStorageDirectory = android.os.Environment.getExternalStorageDirectory().toString();

        try {
            // Must run before the template is opened, since the template may not exist yet on
            // first use.
            prepareTemplate();

            FileInputStream in = new FileInputStream(extStorageDirectory + "/Platon/Raporlar/Analiz_sablon2.xlsx");
            Workbook wb = new XSSFWorkbook(in);
            Sheet sh = wb.getSheetAt(0);
            publishProgress("Konular yazılıyor...");
            //konular yaziliyor
            for (int i = 0; i < examAnalysis.getQuestions().size(); i++) {
                // Each question's text goes in column 13 and its points in column 19 of row
                // index+2, so a question with index 1 lands in row 3; these rows have to exist in
                // the template, because getRow returns null for a row that was never created.
                ExamResult.QuestionStat qs = examAnalysis.getQuestions().get(i);
                sh.getRow(qs.getIndex() + 2).getCell(13).setCellValue(qs.getText());
                sh.getRow(qs.getIndex() + 2).getCell(19).setCellValue(qs.getPoints());

            }
            publishProgress("Öğrenci Cevapları yazılıyor...");
            System.out.println("Öğrenci Cevapları yazılıyor...");
            //ogrenci cevaplari yaziliyor
            Cursor students;
            // The student list comes from the exam itself when no branch is chosen or the code
            // contains OZEL, and from the branch otherwise.
            if (classId.equals("0") || examAnalysis.getCode().contains("OZEL")) {
                students = dbHelper.getExamStudents(examAnalysis.getExamId());
            } else {
                students = dbHelper.getStudentsByBranch(classId);
            }
            for (int j = 0; j < students.getCount(); j++) {
                students.moveToPosition(j);
                String schoolNumber = students.getString(students.getColumnIndex("okulno"));
                String studentName = students.getString(students.getColumnIndex("adi"));
                String tc = students.getString(students.getColumnIndex("tc"));

                // Students start at row 37. When isRowNull reports the row missing, a new row gets
                // 40 cells whose styles are cloned from the row above, so each added row copies
                // the formatting of the one before it; for the first student that is row 36.
                if (dbHelper.isRowNull(sh.getRow(j + 37))) {
                    sh.createRow(j + 37);
                    for (int k = 0; k < 40; k++) {
                        sh.getRow(j + 37).createCell(k);
                        CellStyle oldStyle = sh.getRow(j + 36).getCell(k).getCellStyle();
                        CellStyle cellStyle = wb.createCellStyle();
                        cellStyle.cloneStyleFrom(oldStyle);
                        sh.getRow(j + 37).getCell(k).setCellStyle(cellStyle);
                    }
                } else {
                    // For an existing row, cells 0 to 2 are created when isCellNull reports them
                    // missing.
                    for (int k = 0; k < 3; k++) {
                        if (dbHelper.isCellNull(sh.getRow(j + 37).getCell(k))) {
                            sh.getRow(j + 37).createCell(k);

                        }
                    }
                }
                // Column 2 holds the school number and column 3 the name.
                sh.getRow(j + 37).getCell(2).setCellValue(schoolNumber);
                sh.getRow(j + 37).getCell(3).setCellValue(studentName);


                // Answers are looked up by the student's tc value and the exam id. Each answer's
                // points go to column soruno+9, so question 1 goes to column 10.
                Cursor answers = dbHelper.getStudentAnswers(tc, examAnalysis.getExamId());
                List<Integer> ansArray = new ArrayList<>();
                for (int k = 0; k < answers.getCount(); k++) {
                    answers.moveToPosition(k);
                    int qno = answers.getInt(answers.getColumnIndex("soruno"));
                    int point = answers.getInt(answers.getColumnIndex("puan"));
                    sh.getRow(j + 37).getCell(qno + 9).setCellValue(point);
                }
            }

            // Rows 3 to 11 of column 6 take, in order, three settings read by key, the lesson
            // name, the branch name, the title, a fourth setting, the exam name and the subtitle.
            sh.getRow(3).getCell(6).setCellValue(dbHelper.getSetting("okuladi"));
            sh.getRow(4).getCell(6).setCellValue(dbHelper.getSetting("ogretimyili"));
            System.out.println("donem;"+dbHelper.getSetting("donem"));
            sh.getRow(5).getCell(6).setCellValue(dbHelper.getSetting("donem"));
            System.out.println("dersadi;"+examAnalysis.getLesson().getName());
            sh.getRow(6).getCell(6).setCellValue(examAnalysis.getLesson().getName());
            String className = dbHelper.getBranchName(classId);
            System.out.println("sinifadi;"+className);
            sh.getRow(7).getCell(6).setCellValue(className);
            sh.getRow(8).getCell(6).setCellValue(examAnalysis.getTitle());
            System.out.println("ogretmeni;"+dbHelper.getSetting("ogretmeni"));
            sh.getRow(9).getCell(6).setCellValue(dbHelper.getSetting("ogretmeni"));
            // The exam name is the note label for the exam code, replaced by the stored exam name
            // when the code contains OZEL.
            String examName = dbHelper.getNoteLabel("" + examAnalysis.getCode());
            if (examAnalysis.getCode().contains("OZEL")) {
                examName = dbHelper.getExamName("" + examAnalysis.getExamId());
            }
            System.out.println("sinav;"+examName);
            sh.getRow(10).getCell(6).setCellValue(examName);
            sh.getRow(11).getCell(6).setCellValue(examAnalysis.getSubtitle());

            // Rows 15 to 24 of column 7 get the five band counts, the pass and fail counts, the
            // maximum score, the student count and the average, in that order; each cell is
            // switched to string type before its value is set.
            sh.getRow(15).getCell(7).setCellType(CellType.STRING);
            sh.getRow(15).getCell(7).setCellValue(examAnalysis.getLowCount());
            sh.getRow(16).getCell(7).setCellType(CellType.STRING);
            sh.getRow(16).getCell(7).setCellValue(examAnalysis.getMidLowCount());
            sh.getRow(17).getCell(7).setCellType(CellType.STRING);
            sh.getRow(17).getCell(7).setCellValue(examAnalysis.getMidCount());
            sh.getRow(18).getCell(7).setCellType(CellType.STRING);
            sh.getRow(18).getCell(7).setCellValue(examAnalysis.getMidHighCount());
            sh.getRow(19).getCell(7).setCellType(CellType.STRING);
            sh.getRow(19).getCell(7).setCellValue(examAnalysis.getHighCount());
            sh.getRow(20).getCell(7).setCellType(CellType.STRING);
            sh.getRow(20).getCell(7).setCellValue(examAnalysis.getPassCount());
            sh.getRow(21).getCell(7).setCellType(CellType.STRING);
            // The fail count is the sorted student count minus the pass count; for example, 30
            // students with 24 passing gives 6.
            sh.getRow(21).getCell(7).setCellValue(examAnalysis.getSortedStudents().size() - examAnalysis.getPassCount());
            sh.getRow(22).getCell(7).setCellType(CellType.STRING);
            sh.getRow(22).getCell(7).setCellValue(examAnalysis.getMaxScore());
            sh.getRow(23).getCell(7).setCellType(CellType.STRING);
            sh.getRow(23).getCell(7).setCellValue(examAnalysis.getSortedStudents().size());
            sh.getRow(24).getCell(7).setCellType(CellType.STRING);
            sh.getRow(24).getCell(7).setCellValue(examAnalysis.getAverage());
            // Row 25 holds the pass rate under a 0.00% format, so a stored 0.8 shows as 80.00%. A
            // new style is created for it, so the template's own style object is left unchanged.
            Cell nCell = sh.getRow(25).getCell(7);

            nCell.setCellValue(examAnalysis.getPassRate());
            CellStyle cellStyle = wb.createCellStyle();
            DataFormat format = wb.createDataFormat();
            cellStyle.setDataFormat(format.getFormat("0.00%"));
            cellStyle.setAlignment(HorizontalAlignment.CENTER);

            nCell.setCellStyle(cellStyle);
            publishProgress("Yeniden hesaplanıyor");
            // Template formulas are recalculated so their cached results match the values just
            // written. A second pass through the creation helper's evaluator follows, and its
            // errors are only printed.
            XSSFFormulaEvaluator.evaluateAllFormulaCells((XSSFWorkbook) wb);
            try {
                CreationHelper createHelper = wb.getCreationHelper();
                FormulaEvaluator evaluator = createHelper.createFormulaEvaluator();
                evaluator.evaluateAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress("Dosya kaydediliyor...");
            // FileOutputStream replaces any existing file of the same name in the folder.
            FileOutputStream os = new FileOutputStream(extStorageDirectory + "/Platon/Raporlar/" + this.fileName);
            wb.write(os);
            os.close();
            return extStorageDirectory + "/Platon/Raporlar/" + this.fileName;
        } catch (Exception e) {
            // On any error the exception text is shown in the dialog and the method returns null,
            // so openReport neither opens nor shares a file.
            publishProgress("Hata Oluştu\n" + e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Creates the Platon/Raporlar folder if needed and copies the template asset there only when
     * no file of that name exists, so an existing copy is kept and reused.
     */
    public void prepareTemplate() throws IOException {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File file = new File(extStorageDirectory + "/Platon/Raporlar");
        if (!file.exists()) {
            file.mkdirs();
        }
        File outFile = new File(file, "Analiz_sablon2.xlsx");
        if (!outFile.exists()) {
            AssetManager am = context.getAssets();
            InputStream in = am.open("Analiz_sablon2.xlsx");
            OutputStream out = new FileOutputStream(outFile);
            copyStream(in, out);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams, so callers must
     * not use them afterwards.
     */
    public void copyStream(InputStream isStream, OutputStream osStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = isStream.read(buffer)) != -1) {
            osStream.write(buffer, 0, length);
        }
        isStream.close();
        osStream.close();
    }


    /**
     * filePath is null when the report was not written; the file is located from fileName.
     */
    protected void openReport(String filePath) {
        super.onPostExecute(filePath);
        // The dialog is dismissed and cleared whether or not a file was written.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        // The path is rebuilt from fileName rather than taken from filePath; both name the same
        // file when generation succeeded.
        File file = new File(extStorageDirectory + "/Platon/Raporlar/" + this.fileName);

        if (filePath != null) {

            // Sharing passes the file as a content URI from the same FileProvider authority, with
            // read permission granted, inside a chooser.
            if (share) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                Uri fileUri = Uri.parse(file.getPath());

                Log.v(this.getClass().getSimpleName(), "sPhotoUri=" + fileUri);

                sharingIntent.setType("application/vnd.ms-excel");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, examAnalysis.getExamName());

                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.sysalio.platon.provider", file));
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(sharingIntent, "Gönder"));
            } else {
                // The view branch uses the FileProvider authority "com.sysalio.platon.provider" and
                // grants read permission to the viewer. It also casts context to Activity, so
                // context must be an Activity.
                Uri path = FileProvider.getUriForFile(context, "com.sysalio.platon.provider", file);
                Intent intent = ShareCompat.IntentBuilder.from((Activity) context)
                        .setStream(path)
                        .setType("application/vnd.ms-excel")
                        .getIntent()
                        .setAction(Intent.ACTION_VIEW)
                        .setDataAndType(path, "application/vnd.ms-excel")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no installed app can view the file, a short toast is shown and the
                    // exception goes no further.
                    Toast.makeText(context, "Dosya açmak için uygun uygulama bulunamadı",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Reached when generateReport returned null.
            Toast.makeText(context, "Dosya Oluşturulamadı",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first message of each progress update is shown.
     */
    protected void setProgressMessage(String... progress) {
        progressDialog.setMessage(progress[0]);
    }

    /**
     * Runs off the main thread; the params are passed on to generateReport.
     */
    protected String doInBackground(String... params) {
        return generateReport(params);
    }

    /**
     * Runs on the main thread with generateReport's result.
     */
    protected void onPostExecute(String result) {
        openReport(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog and the DatabaseHelper are set up only once per task; a failed DatabaseHelper
        // construction is only printed.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Analiz Başlıyor");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog, but outside touches do not. Cancelling sets cancelled and
            // calls cancel(true), after which AsyncTask does not call onPostExecute, so openReport
            // does not run.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    cancel(true);
                }
            });
            progressDialog.show();

            try {
                this.dbHelper = new DatabaseHelper(context);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the main thread for each publishProgress call made by generateReport.
        setProgressMessage(values);
    }
}
