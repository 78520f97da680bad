/*
 * Reads rows from the first sheet of a spreadsheet file, either .xls or .xlsx depending on the
 * file extension, and turns each usable row into a Report with the class name, the lesson, a unit
 * counter and the unit, topic and outcome texts. onPreExecute shows a cancelable progress dialog
 * and creates the DatabaseHelper, which parseFile uses to check external storage before reading.
 * parseFile runs on the background thread and fills the rows field. showRows, on the main thread,
 * then dismisses the dialog and hands the rows to a BackupFragment shown in place of the current
 * content. The caller's columns array sets the first row read and the three cells read from each
 * row.
 */
package com.sysalio.platon.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.sysalio.platon.R;
import com.sysalio.platon.fragment.BackupFragment;
import com.sysalio.platon.model.ClassLevel;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Declared without type arguments, so doInBackground, onPostExecute and onProgressUpdate take
 * Object values and cast them.
 */
public class ImportRowsTask extends AsyncTask {
    ProgressDialog progressDialog;
    boolean cancelled;
    DatabaseHelper dbHelper;
    String filePath;
    /**
     * Once storage is available, a new list filled in sheet order; a read error leaves it holding
     * whatever was added before the failure.
     */
    List<Report> rows;
    /**
     * columns[0] is the first sheet row to read (0-based). columns[1], [2] and [3] are the cell
     * indexes of the unit, the topic and the outcome.
     */
    int[] columns;
    String className;
    ClassLevel lesson;
    private Context context;

    /**
     * Only stores its arguments; dbHelper is created later, in onPreExecute.
     */
    public ImportRowsTask(Context context, String filePath, String className, ClassLevel lesson, int[] columns) {
        this.context = context;
        this.filePath = filePath;
        this.columns = columns;
        this.className = className;
        this.lesson = lesson;
    }

    /**
     * Ignores params. The storage check runs first and returns before rows is created.
     */
    protected String parseFile(String... params) {
        cancelled = false;
        if (!dbHelper.isExternalStorageMounted() || dbHelper.isExternalStorageReadOnly()) {
            Log.w("FileUtils", "Storage not available or read only");
            return null;
        }
        rows = new ArrayList<Report>();

        try {
            File file = new File(filePath);
            // The extension checks below match only all-lowercase or all-uppercase endings, so a
            // name ending in .Xls matches neither branch and gives an empty list.
            FileInputStream fis = new FileInputStream(file);
            //get HSSFWorkbook instance for XLS file

            if (filePath.endsWith(".xls") || filePath.endsWith(".XLS")) {
                // Binary .xls files are read through POIFSFileSystem into an HSSFWorkbook, and
                // only sheet 0 is used.
                HSSFWorkbook workbook = new HSSFWorkbook(new POIFSFileSystem(fis));
                HSSFSheet sheet = workbook.getSheetAt(0);
                // rowIterator visits only rows that exist in the file, so rows that were never
                // created are not seen here.
                Iterator<Row> rowIterator = sheet.rowIterator();

                String prevUnit = "";
                int unitCount = 0;

                while (rowIterator.hasNext()) {

                    HSSFRow row = (HSSFRow) rowIterator.next();
                    // Rows before columns[0] are skipped; for example, columns[0] = 2 skips rows 0
                    // and 1.
                    if (row.getRowNum() < columns[0]) {
                        continue;
                    }
                    HSSFCell unitCell = row.getCell(columns[1]);
                    HSSFCell topicCell = row.getCell(columns[2]);
                    HSSFCell outcomeCell = row.getCell(columns[3]);

                    // A row missing any of the three cells is skipped and leaves the unit counter
                    // unchanged.
                    if (unitCell == null || topicCell == null || outcomeCell == null) {
                        continue;
                    }
                    // The cells are made string cells before toString, so numeric and text cells
                    // are read the same way.
                    unitCell.setCellType(CellType.STRING);
                    topicCell.setCellType(CellType.STRING);
                    outcomeCell.setCellType(CellType.STRING);

                    String topic = topicCell.toString().trim();
                    String outcome = outcomeCell.toString().trim();
                    String unit = unitCell.toString().trim();
                    // unitCount goes up each time the unit text changes from the row before.
                    // For example, units 1,1,2,2,1 give counters 1,1,2,2,3.
                    if (!prevUnit.equals(unit)) {
                        unitCount++;
                        prevUnit = unit;
                    }

                    // The first argument is the report's index in rows, which BackupFragment uses.
                    rows.add(new Report(rows.size(), className, lesson, unitCount, unit, topic, outcome));

                }

            }

            // The .xlsx branch repeats the .xls logic on an XSSFWorkbook read directly from the
            // stream, with its own unit counter starting at 0.
            if (filePath.endsWith(".xlsx") || filePath.endsWith(".XLSX")) {
                XSSFWorkbook workbook = new XSSFWorkbook(fis);
                XSSFSheet sheet = workbook.getSheetAt(0);
                Iterator<Row> rowIterator = sheet.rowIterator();

                String prevUnit = "";
                int unitCount = 0;

                while (rowIterator.hasNext()) {

                    XSSFRow row = (XSSFRow) rowIterator.next();
                    if (row.getRowNum() < columns[0]) {
                        continue;
                    }
                    XSSFCell unitCell = row.getCell(columns[1]);
                    XSSFCell topicCell = row.getCell(columns[2]);
                    XSSFCell outcomeCell = row.getCell(columns[3]);

                    if (unitCell == null || topicCell == null || outcomeCell == null) {
                        continue;
                    }
                    unitCell.setCellType(CellType.STRING);
                    topicCell.setCellType(CellType.STRING);
                    outcomeCell.setCellType(CellType.STRING);

                    String topic = topicCell.toString().trim();
                    String outcome = outcomeCell.toString().trim();
                    String unit = unitCell.toString().trim();
                    if (!prevUnit.equals(unit)) {
                        unitCount++;
                        prevUnit = unit;
                    }

                    rows.add(new Report(rows.size(), className, lesson, unitCount, unit, topic, outcome));

                }

            }

        } catch (Exception e) {
            // Errors while reading are only printed, and rows keeps what was added before the
            // failure.
            e.printStackTrace();
        }


        return null;
    }

    /**
     * parseFile always returns null, so only the rows field carries results; it stays null when
     * storage is not available. The fragment replaces content_frame, and context must be an
     * AppCompatActivity.
     */
    protected void showRows(String result) {
        super.onPostExecute(result);

        // The dialog is dismissed before either outcome.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (rows == null) {
            Toast.makeText(context, "Dosya okunamadı", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty list still opens the fragment; only a null list shows the toast.
        BackupFragment backupFragment = new BackupFragment(rows);
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, backupFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();


        // commit only schedules the transaction, so this printing runs before the fragment is
        // shown.
        for (Report row : rows) {
            System.out.println(row.toString());
        }
    }

    /**
     * Shows only the first value of each progress update.
     */
    protected void setProgressMessage(String... progress) {
        progressDialog.setMessage(progress[0]);
    }

    /**
     * The params are not passed on; parseFile reads the fields set in the constructor.
     */
    protected Object doInBackground(Object[] params) {
        return parseFile();
    }

    protected void onPostExecute(Object result) {
        showRows((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set up once per task. Cancelling calls cancel(true), after which AsyncTask skips
        // onPostExecute, so showRows does not run.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Bağlantı Kuruluyor..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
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
    protected void onProgressUpdate(Object[] values) {
        setProgressMessage((String[]) values);
    }
}
