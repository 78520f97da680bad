/*
 * Wraps the app's SQLite database, opened under a fixed file name and schema version, with query,
 * insert, update and delete helpers over its tables, plus a few device checks and branch-spinner
 * builders. Most list reads return an open Cursor that the caller must close. Lookups that return
 * a single value close their own cursor in a finally block and return a sentinel such as "0", ""
 * or 0 when no row matches. Grade writes go through saveGrade or saveGradeNoSms into notlar or
 * notlar_2; saveGradeNoSms then calls updateGradeRecord, which writes one column of notlar2 or
 * notlar2_2, and computeGradeAverage recomputes ORT there. A donem of 1 selects the first table of
 * each pair and any other value selects the _2 table, and tc values are written through encrypt,
 * so a tc lookup only matches when given the stored form.
 */
package com.sysalio.platon.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.sysalio.platon.model.Report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Extends SQLiteOpenHelper, so getReadableDatabase and getWritableDatabase open the file named
 * DB_NAME, and the framework calls onCreate or onUpgrade when the stored schema version differs
 * from VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Also used as the asset name in ensureDatabaseCopied and copyDatabaseFromAssets, so the
     * bundled asset and the database file must share this name.
     */
    private static final String DB_NAME = "Platon.db";
    /**
     * Raising this above the version stored in the file makes the framework call onUpgrade, whose
     * switch only has cases for old versions 1 to 5, so a further bump needs its own case there.
     */
    private static final int VERSION = 6;
    private static final String TAG = "d";

    /**
     * Used for assets, the database path, system services, Toasts and Spinner creation.
     */
    private final Context context;
    /** The grade row that getGradeNote finds: tc, subekodu, derskodu and either puanturu form. */
    private static final String GRADE_ROW = "tc=? AND subekodu=? AND derskodu=? AND (puanturu=? OR puanturu=?)";

    /**
     * The constructor does not open the database, because SQLiteOpenHelper opens it lazily on the
     * first getReadableDatabase or getWritableDatabase call. It declares IOException even though
     * this body throws none, so every caller has to catch or declare it.
     */
    public DatabaseHelper(Context aContext) throws IOException {
        super(aContext, DB_NAME, null, VERSION);
        context = aContext;
    }

    /**
     * cevaplar holds one row per answered question, so GROUP BY cevaplar.tc reduces the result to
     * one row per tc that answered the exam. The subeler join accepts a match on either subekodu
     * or sube, and because it is an inner join, a tc whose columns match no subeler row is left
     * out. The caller must close the cursor.
     */
    public Cursor getExamStudents(String examid){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT cevaplar.tc, ogrenciler.adi,ogrenciler.*,subeler.subeadi, iletisim.tel,iletisim.email FROM cevaplar " +
                " INNER JOIN ogrenciler ON cevaplar.tc=ogrenciler.tc " +
                " INNER JOIN subeler ON (ogrenciler.subekodu=subeler.subekodu OR ogrenciler.sube=subeler.subekodu) " +
                "LEFT JOIN iletisim ON ogrenciler.tc=iletisim.tc " +
                " WHERE cevaplar.sinavid=? GROUP BY cevaplar.tc";
        // String.valueOf passes a null examid on as the text "null" instead of failing, and then
        // no row matches.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(examid)});
        return cursor;
    }

    public Cursor getStudentByTc(String tc){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT * FROM ogrenciler WHERE tc='"+tc+"'";
        // The OR join can pair one ogrenciler row with two subeler rows, one through subekodu and
        // one through sube. GROUP BY ogrenciler.tc folds these into a single row, and SQLite then
        // takes subeadi from one of the grouped rows. iletisim is a left join, so tel and email
        // are null when there is no contact row.
        selectQuery = "SELECT ogrenciler.*, subeler.subeadi, iletisim.tel,iletisim.email FROM ogrenciler " +
                " INNER JOIN subeler ON ogrenciler.subekodu=subeler.subekodu OR ogrenciler.sube=subeler.subekodu " +
                "LEFT JOIN iletisim ON ogrenciler.tc=iletisim.tc " +
                " WHERE ogrenciler.tc=? " +
                " GROUP BY ogrenciler.tc ORDER BY ogrenciler.id ASC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc)});
        return cursor;
    }

    /**
     * Sets KayitGuncelleme to 1 for the given KayitID and returns the number of rows changed,
     * which is 0 when the id is unknown. A row marked this way drops out of
     * getPendingRegistrations, which only lists the values '0' and '2'.
     */
    public int markRecordUpdated(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("KayitGuncelleme", 1);
        int updatedrows = db.update("Kayitlar",values,"KayitID=?",new String[]{id});
        return updatedrows;

    }

    /**
     * Any exception from AesCipher is printed and turned into "0", so a caller cannot tell a
     * failed decryption from a decrypted value of "0". The bytes are turned into text with the
     * platform default charset.
     */
    public String decrypt(String encrypted){
        AesCipher cipher = new AesCipher();
        try {
            return new String(cipher.decrypt(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
    /**
     * Returns the hex form of the cipher output, or "0" if encryption throws. studentExists,
     * saveStudent, saveStudentToBranch and removeStudentFromBranch compare stored tc values with
     * this output, so their matches depend on encrypt giving the same text for the same input.
     */
    public String encrypt(String value){

        AesCipher cipher = new AesCipher();
        try {
            byte[] encrypted = cipher.encrypt(value);
            return AesCipher.toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }
    /**
     * kazanimlar holds three kinds of row told apart by tur: 1 from insertUnit, 2 from insertTopic
     * and 3 here, and a tur-3 row points at its unit and topic through uniteid and konuid. Returns
     * the new row id cast to int, or -1 when SQLiteDatabase.insert reports a failure.
     */
    public int insertOutcome(int paket, int uniteid, int konuid, String kazanim){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paket", paket);
        values.put("tur", 3);
        values.put("uniteid", uniteid);
        values.put("konuid", konuid);
        values.put("kazanim", kazanim);
        int id = (int) db.insert("kazanimlar","id", values);
        return id;

    }

    /**
     * Writes a tur 1 row with uniteno and uniteadi. The returned id is the value later rows pass
     * as uniteid; it is -1 if the insert fails.
     */
    public int insertUnit(int paket, int uniteno, String uniteadi){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paket", paket);
        values.put("tur", 1);
        values.put("uniteno", uniteno);
        values.put("uniteadi", uniteadi);
        int id = (int) db.insert("kazanimlar","id", values);
        return id;

    }

    /**
     * Runs each line of the asset as one execSQL call, so the script must put every statement on a
     * single line, because execSQL runs one statement at a time. It uses the db it is given
     * instead of getWritableDatabase, because onUpgrade calls it while the helper is still opening
     * the database, and calling the helper's getter again at that point would fail. Returns the
     * number of lines executed.
     */
    public int runSqlScript(SQLiteDatabase db,String fileName) throws IOException {

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(fileName);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        int count = 0;
        while (in.ready()) {
            String line = in.readLine();
            db.execSQL(line);
            count++;
        }
        in.close();
        return count;
    }

    /**
     * Returns the id of the cevaplar row for this exam, question number and tc, or 0 when none
     * exists. saveAnswer relies on the 0 to choose insert over update. If several rows match, only
     * the first is returned. The finally block closes the cursor on both return paths.
     */
    public int getAnswerId(String sinavkodu, int soruno, String tc){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT id FROM cevaplar WHERE sinavid=? AND soruno=? AND tc=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinavkodu), String.valueOf(soruno), String.valueOf(tc)});
            if (cursor.getCount() == 0)
                return 0;
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("id"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts a paketler row and returns its id, or -1 on failure. The id is the paket value that
     * the kazanimlar insert methods and getOutcomesByPackage use.
     */
    public int insertPackage(String paketadi, String sinif, String dersadi, String derskodu, String olusturan, String tarih){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paketadi", paketadi);
        values.put("sinif", sinif);
        values.put("dersadi", dersadi);
        values.put("derskodu", derskodu);
        values.put("olusturan", olusturan);
        values.put("tarih", tarih);
        int id = (int) db.insert("paketler","id", values);
        return id;
    }

    /**
     * Returns every paketler row for the given sinif, and the caller must close the cursor.
     */
    public Cursor getPackagesByClass(String sinif){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM paketler WHERE sinif=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinif)});
        return cursor;
    }

    /**
     * The bind order is the reverse of the parameter order: sinavkodu fills the first placeholder
     * and tc the second.
     */
    public Cursor getStudentAnswers(String tc, String sinavkodu){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT *  FROM cevaplar WHERE sinavid=? AND tc=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinavkodu), String.valueOf(tc)});
        return cursor;
    }

    /**
     * Builds one placeholder per exam id. For example, sinavlar {"4","7"} with tc "X" gives IN
     * (?,?) and the bound arguments {"4","7","X"}. The subeler join uses subekodu only, so answers
     * from students linked only through sube are not returned.
     */
    public Cursor getStudentAnswersForExams(String tc, String[] sinavlar){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT cevaplar.*,ogrenciler.adi,ogrenciler.okulno,ogrenciler.subekodu,subeler.subeadi  FROM cevaplar " +
                "INNER JOIN ogrenciler ON cevaplar.tc=ogrenciler.tc  " +
                "INNER JOIN subeler ON subeler.subekodu=ogrenciler.subekodu   " +
                "WHERE cevaplar.sinavid IN (" + TextUtils.join(",", Collections.nCopies(sinavlar.length, "?")) + ") AND cevaplar.tc=?  ";

        // exam ids first, then the student's tc
        String[] args = Arrays.copyOf(sinavlar, sinavlar.length + 1);
        args[sinavlar.length] = String.valueOf(tc);
        Cursor cursor = db.rawQuery(selectQuery, args);
        return cursor;
    }

    /**
     * Returns the subeler rows with id renamed to _id, the column name that Android cursor
     * adapters require. When getUnassignedStudents has any rows, a synthetic row with _id -1 and
     * subekodu "0" is built. It is appended after the real rows only when onlybranches is false,
     * and then MergeCursor skips a null entry, so nothing is appended if no synthetic row was
     * built.
     */
    public Cursor getBranchesCursor(boolean onlybranches){
        SQLiteDatabase db = this.getReadableDatabase();

        MatrixCursor matrixCursor = null;

        if(getUnassignedStudents().getCount()>0){
            matrixCursor = new MatrixCursor(new String[] {"_id", "subeadi", "subekodu"});
            // A subekodu of "0" is the value that getStudentsByBranch hands to
            // getUnassignedStudents, so selecting this row lists students with no branch.
            matrixCursor.addRow(new String[] {"-1", "Şubesiz Öğrenciler", "0"});
        }


        String selectQuery = " SELECT id as _id, subeadi,subekodu FROM subeler ORDER BY subeadi ";
        Cursor cursor = db.rawQuery(selectQuery, null);

        Cursor[] cursors;

        if(onlybranches){
            cursors = new Cursor[] {cursor, matrixCursor};
        }
        else{
            cursors = new Cursor[] {cursor, matrixCursor};
        }


        return onlybranches?cursor:new MergeCursor(cursors);

    }

    /**
     * Same join and placeholder scheme as getStudentAnswersForExams without the tc filter, so the
     * array of exam ids is the whole argument list. For example, {"4","7"} binds to IN (?,?).
     */
    public Cursor getExamAnswers(String[] sinavlar){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT cevaplar.*,ogrenciler.adi,ogrenciler.okulno,ogrenciler.subekodu,subeler.subeadi  FROM cevaplar " +
                "INNER JOIN ogrenciler ON cevaplar.tc=ogrenciler.tc  " +
                "INNER JOIN subeler ON subeler.subekodu=ogrenciler.subekodu   " +
                "WHERE cevaplar.sinavid IN (" + TextUtils.join(",", Collections.nCopies(sinavlar.length, "?")) + ")   ";


        Cursor cursor = db.rawQuery(selectQuery, sinavlar);
        return cursor;
    }

    /**
     * Creates a new Spinner with the optional fixed entries first, followed by each subeadi in
     * getBranches order. Branch names therefore start at position 0, 1 or 2, depending on how many
     * flags are true. getBranchCodes puts "-1" at index 0 and codes from index 1, so spinner
     * positions line up with those codes only when exactly one fixed entry is shown. For example,
     * with tum_subeler alone, position 3 is the third branch and codes[3] is its code.
     */
    public Spinner createBranchSpinner(boolean tum_subeler,boolean sube_sec){
        Spinner spinner = new Spinner(context);
        List<String> spinnerArray =  new ArrayList<String>();
        List<String> branches =  new ArrayList<String>();
        if(tum_subeler){
            spinnerArray.add("Tüm Şubeler");
        }
        if(sube_sec){
            spinnerArray.add("Şube Seçiniz");
        }
        Cursor cursor = getBranches();

        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    spinnerArray.add(cursor.getString(cursor.getColumnIndex("subeadi")));
                }

            }

        } finally {
            cursor.close();
        }
        List<String> stringSet = new ArrayList<>(branches);
        stringSet.addAll(spinnerArray);
        String[] simpleArray = new String[stringSet.size()];
        stringSet.toArray(simpleArray);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, simpleArray);
        spinner.setAdapter(adapter);
        return spinner;
    }
    /**
     * Looks for a grade row in notlar when donem is 1, otherwise in notlar_2, matching puanturu
     * either as given or with kitapcik appended. For example, "OZEL" with kitapcik "B" matches
     * "OZEL" or "OZELB", and an empty kitapcik makes both placeholders the same. Returns
     * "mesaj&puan" from the first row, where a null column shows up as the text null, or "0" when
     * nothing matches. The save methods treat the "0" as "no grade yet".
     */
    public String getGradeNote(String tc,String sube, String derskodu, String puanturu,int donem,String kitapcik){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery;
            if(donem==1){
                selectQuery = "SELECT mesaj,puan FROM notlar WHERE tc = ? AND subekodu=? AND derskodu=? AND (puanturu=? OR puanturu=?)";
            }
            else{
                selectQuery = "SELECT mesaj,puan FROM notlar_2 WHERE tc = ? AND subekodu=? AND derskodu=? AND (puanturu=? OR puanturu=?)";
            }

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc), String.valueOf(sube), String.valueOf(derskodu), String.valueOf(puanturu), puanturu+kitapcik});
            if (cursor.getCount() == 0)
                return "0";
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("mesaj")) + "&" + cursor.getString(cursor.getColumnIndex("puan"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts or updates a notlar or notlar_2 row with an empty kitapcik, so both puanturu
     * placeholders are equal. Unless puanturu is "OZEL", it then writes the same value into the
     * per-course table through updateGradeRecord and returns the recomputed average, or "" when
     * none could be computed.
     */
    public String saveGradeNoSms(String tc, String subekodu, String derskodu, String puanturu, String puan,String esitle,int donem) {

        System.out.println(puanturu+"SMSsizNotKaydet");
        SQLiteDatabase db = this.getWritableDatabase();
        // The existence check must use the same donem as the write below, so that both hit the
        // same table.
        String notid = getGradeNote(tc,subekodu,derskodu,puanturu,donem,"");
        String[] gradeRow = {tc, subekodu, derskodu, puanturu, puanturu};
        ContentValues values = new ContentValues();
        values.put("tc", tc);
        values.put("subekodu",subekodu );
        values.put("derskodu", derskodu);
        values.put("puanturu", puanturu);
        values.put("puan", puan);
        // Every save, including an update, puts mesajdurumu back to "0", so getMessageStatus
        // reports 0 again until setMessageStatus sets it.
        values.put("mesajdurumu","0");
        values.put("esitle", esitle);

        boolean newgrade = false;
        if (notid.equals("0")) {
            newgrade  = true;
            if(donem==1){
                db.insert("notlar","id", values);
            }
            else{
                db.insert("notlar_2","id", values);
            }
        }
        else{
               if(donem==1){
                    db.update("notlar",values,GRADE_ROW,gradeRow);
                }
                else{
                    db.update("notlar_2",values,GRADE_ROW,gradeRow);
                }


        }
        // For "OZEL" the per-course table and the average are skipped, and the caller gets "".
        if(puanturu.equals("OZEL")){
            return "";
        }
        return updateGradeRecord(tc,subekodu,derskodu,puanturu,puan,newgrade,donem);

    }

    /**
     * Inserts or updates a notlar or notlar_2 row but never touches notlar2 or notlar2_2, so ORT
     * is not recomputed here, and it returns "" on every path. The lookup and the update accept
     * both puanturu and puanturu+kitapcik, so an existing row stored in either form is found.
     */
    public String saveGrade(String tc, String subekodu, String derskodu, String puanturu, String puan,String esitle,int donem,String kitapcik) {

        System.out.println(puanturu+" NotKaydet");
        SQLiteDatabase db = this.getWritableDatabase();
        String notid = getGradeNote(tc,subekodu,derskodu,puanturu,donem,kitapcik);
        String[] gradeRow = {tc, subekodu, derskodu, puanturu, puanturu+kitapcik};
        ContentValues values = new ContentValues();
        values.put("tc", tc);
        values.put("subekodu",subekodu );
        values.put("derskodu", derskodu);
        // Only "OZEL" is stored with the kitapcik suffix. For example, kitapcik "B" stores
        // "OZELB", while "Y1" is stored as "Y1" whatever the kitapcik is.
        if(puanturu.equals("OZEL")){
            values.put("puanturu", puanturu+kitapcik);
        }
        else{
            values.put("puanturu", puanturu);
        }

        values.put("puan", puan);
        values.put("mesajdurumu","0");
        values.put("esitle",esitle);

        if (notid.equals("0")) {
            System.out.println("Not Yok");

            if(donem==1){
                db.insert("notlar","id", values);
            }
            else{
                db.insert("notlar_2","id", values);
            }


        }
        else{
            if(donem==1){
                db.update("notlar",values,GRADE_ROW,gradeRow);
            }
            else{
                db.update("notlar_2",values,GRADE_ROW,gradeRow);
            }
        }

        return "";

    }

    /**
     * Keeps one row per tc and derskodu pair in notlar2 or notlar2_2, with every grade type as its
     * own column. An existing row gets the named column updated, and otherwise a new row is
     * inserted with tc, subekodu, derskodu and that column. Only the eleven columns that
     * computeGradeAverage reads count toward ORT, so puanturu must name a column of the table. The
     * UPDATE path throws for an unknown column, while SQLiteDatabase.insert returns -1.
     */
    public String updateGradeRecord(String tc, String subekodu, String derskodu, String puanturu, String puan, boolean newgrade, int donem) {
        System.out.println(puanturu+" NotKaydet2 tc ");
        SQLiteDatabase db = this.getWritableDatabase();
        long id = 0;
        // The insert branch runs only when no row exists for this pair, so this path never creates
        // a second row for the same tc and derskodu.
        if(hasGradeRecord(tc,derskodu,donem)){
            // the grade type is a column name here
            if(donem==1){
                db.execSQL("UPDATE notlar2 SET " + puanturu + "=? WHERE " +
                        "tc=? " +
                        "AND derskodu=?", new Object[]{String.valueOf(puan), String.valueOf(tc), String.valueOf(derskodu)});
            }
            else{
                db.execSQL("UPDATE notlar2_2 SET " + puanturu + "=? WHERE " +
                        "tc=? " +
                        "AND derskodu=?", new Object[]{String.valueOf(puan), String.valueOf(tc), String.valueOf(derskodu)});
            }


        } else {
            ContentValues values = new ContentValues();
            values.put("tc", tc);
            values.put("subekodu", subekodu);
            values.put("derskodu", derskodu);
            values.put(puanturu, puan);


            if(donem==1){
                id = db.insert("notlar2","id", values);
            }
            else{
                id = db.insert("notlar2_2","id", values);
            }

        }
        System.out.println("rowId: "+id);
        System.out.println("not: "+puan);
        // The average is recomputed after every write, so ORT reflects the value just stored.
        return computeGradeAverage(tc,derskodu,donem);
    }


    /**
     * Returns an empty list without querying when paketid is 0. Otherwise it turns every
     * kazanimlar row of the package into a Report, whatever its tur. Columns that a row kind does
     * not fill, such as kazanim on a unit row, come back as null from getString and 0 from getInt.
     */
    public List<Report> getOutcomesByPackage(int paketid){
        List<Report> reports = new ArrayList<Report>();

        if(paketid==0){
            return reports;
        }

        String selectQuery = "SELECT * FROM kazanimlar WHERE paket=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(paketid)});
        if(cursor.getCount()>0){
            while (cursor.moveToNext()){
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                int paket = cursor.getInt(cursor.getColumnIndex("paket"));
                int tur = cursor.getInt(cursor.getColumnIndex("tur"));
                int uniteid = cursor.getInt(cursor.getColumnIndex("uniteid"));
                int uniteno = cursor.getInt(cursor.getColumnIndex("uniteno"));
                String uniteadi = cursor.getString(cursor.getColumnIndex("uniteadi"));
                int konuid = cursor.getInt(cursor.getColumnIndex("konuid"));
                String konu = cursor.getString(cursor.getColumnIndex("konu"));
                String kazanim = cursor.getString(cursor.getColumnIndex("kazanim"));

                Report report = new Report(id,uid,paket,tur,uniteid,uniteno,uniteadi,konuid,konu,kazanim);
                reports.add(report);
            }
        }
        return reports;
    }

    /**
     * Copies the bundled asset to the database path only when no file exists there. It therefore
     * has to run before the first getReadableDatabase or getWritableDatabase call, because opening
     * the database creates the file and the copy would then be skipped.
     */
    public  void ensureDatabaseCopied() throws IOException {
        final String outFile;
        Log.i(TAG, "checkExists()");
        outFile =  context.getDatabasePath(DB_NAME).getPath();

        File db = new File(outFile);

        if(!db.exists()){
            Log.i(TAG,"creating database..");
            // getDatabasePath does not create the directory, so on a fresh install the parent
            // folder is created before the copy.
            db.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(DB_NAME);
            OutputStream out = new FileOutputStream(db);

            copyStream(in,out);
            Log.i(TAG, "Platon.db has been copied to " + db.getAbsolutePath());
        }

    }

    /**
     * Builds the same entries as createBranchSpinner but sets them on the caller's spinner,
     * replacing its current adapter. subeler is read again on each call, so calling this after
     * insertBranch, updateBranch or deleteBranch shows the change.
     */
    public void fillBranchSpinner(Spinner spinner,boolean tum_subeler, boolean sube_sec){

        List<String> spinnerArray =  new ArrayList<String>();
        List<String> branches =  new ArrayList<String>();
        if(tum_subeler){
            spinnerArray.add("Tüm Şubeler");
        }
        if(sube_sec){
            spinnerArray.add("Şube Seçiniz");
        }
        Cursor cursor = getBranches();

        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    spinnerArray.add(cursor.getString(cursor.getColumnIndex("subeadi")));
                }

            }

        } finally {
            cursor.close();
        }
        List<String> stringSet = new ArrayList<>(branches);
        stringSet.addAll(spinnerArray);
        String[] simpleArray = new String[stringSet.size()];
        stringSet.toArray(simpleArray);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, simpleArray);
        spinner.setAdapter(adapter);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams, so the caller
     * must not use either stream afterwards.
     */
    public void copyStream(InputStream in,OutputStream out) throws IOException{
        byte[] buffer = new byte[1024];
        int len;
        while((len = in.read(buffer )) != -1) {
            out.write(buffer,0,len);
        }
        in.close();
        out.close();
    }

    /**
     * Inserts a new row on every call. hasQuestion is the check for an existing row with the same
     * sinavid and soruno.
     */
    public void insertQuestion(String sinavkodu, int soruno, String konu, String dogrucevap,String puan,String kitapcik){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sinavid", sinavkodu);
        values.put("soruno",soruno);
        values.put("konu", konu);
        values.put("dogrucevap",dogrucevap);
        values.put("puan", puan);
        values.put("kitapcikturu", kitapcik);
        db.insert("sorular","id", values);
    }

    /**
     * Deletes this tc's answers for the exam, then its grade rows in notlar or notlar_2 whose
     * puanturu is puanturu or puanturu+sinavkodu. For example, "OZEL" with sinavkodu "12" removes
     * "OZEL" and "OZEL12". notlar2 and notlar2_2 are not touched, so ORT is left as it was.
     */
    public void deleteAnswersAndNotes(String tc, String sinavkodu,int donem,String derskodu, String puanturu){
        SQLiteDatabase db = this.getReadableDatabase();
        String deleteQuery = "DELETE FROM cevaplar WHERE sinavid=? AND tc=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(sinavkodu), String.valueOf(tc)});

        String deleteNotQuery = donem==1?"DELETE FROM notlar "+
                " WHERE tc = ? AND derskodu=? AND (puanturu=? OR puanturu=?)"
                :"DELETE FROM notlar_2 "+
                " WHERE tc = ? AND derskodu=? AND (puanturu=? OR puanturu=?)";
        db.execSQL(deleteNotQuery, new Object[]{String.valueOf(tc), String.valueOf(derskodu), String.valueOf(puanturu), puanturu+sinavkodu});
    }

    /**
     * Upsert keyed on sinavid, soruno and tc. getAnswerId returns 0 for a missing row, so the aid
     * > 0 test sends new answers to insert, and existing answers are updated in place by id.
     */
    public void saveAnswer(String tc, String sinavkodu, int soruno, String cevap, String sonuc, int puan){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tc", tc);
        values.put("sinavid",sinavkodu);
        values.put("soruno",soruno);
        values.put("cevap", cevap);
        values.put("sonuc",sonuc);
        values.put("puan", puan);
        int aid = getAnswerId(sinavkodu,soruno,tc);
        if (aid > 0) {
            db.update("cevaplar",values,"id=?",new String[]{String.valueOf(aid)});
        }
        else {
            db.insert("cevaplar","id", values);
        }
    }

    /**
     * Renames a branch code everywhere it is stored. The old code is read first by id, and the
     * subeler row is changed last, so every table is updated with the old value still known.
     * values carries only subekodu while the other tables are updated, and subeadi is added to it
     * just before the subeler update, since the other tables are updated from the same
     * ContentValues. If no subeler row has this id, DatabaseUtils.stringForQuery throws before
     * anything is changed.
     */
    public void updateBranch(String id,String sube,String adi){
        SQLiteDatabase db = this.getWritableDatabase();
        String eski = DatabaseUtils.stringForQuery(db, "SELECT subekodu FROM subeler WHERE id=?", new String[]{String.valueOf(id)});
        ContentValues rval = new ContentValues();
        // Kayitlar stores the code in SinifId, so it needs its own ContentValues with that column
        // name.
        rval.put("SinifId",sube);

        ContentValues values = new ContentValues();
        values.put("subekodu",sube);
        db.update("ogrenciler",values,"subekodu=?",new String[]{eski});
        db.update("dersler",values,"subekodu=?",new String[]{eski});
        db.update("Kayitlar",rval,"SinifId=?",new String[]{eski});
        db.update("notlar",values,"subekodu=?",new String[]{eski});
        db.update("notlar2",values,"subekodu=?",new String[]{eski});
        db.update("notlar_2",values,"subekodu=?",new String[]{eski});
        db.update("notlar2_2",values,"subekodu=?",new String[]{eski});
        ContentValues kurs = new ContentValues();
        kurs.put("sube",sube);
        db.update("ogrenciler",kurs,"sube=?",new String[]{eski});
        values.put("subeadi",adi);
        db.update("subeler",values,"id=?",new String[]{String.valueOf(id)});


    }

    /**
     * Sets mesajdurumu on grade rows for tc and derskodu whose puanturu is sinavkodu or
     * sinavkodu+sinavid. For example, "OZEL" with sinavid "B" matches "OZEL" and "OZELB". subekodu
     * is not part of the filter, so matching rows under every branch are updated.
     */
    public void setMessageStatus(String tc, String derskodu, String sinavkodu, int donem,String sinavid,int durum){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mesajdurumu",durum);
        System.out.println("Mesajdurum tc: "+tc);
        System.out.println("Mesajdurum derskodu: "+derskodu);
        System.out.println("Mesajdurum sinavkodu: "+sinavkodu);
        System.out.println("Mesajdurum donem: "+donem);
        System.out.println("Mesajdurum sinavid: "+sinavid);
        System.out.println("Mesajdurum durum: "+durum);

        String updateQuery = donem==1?"UPDATE notlar SET mesajdurumu=? WHERE" +
                " tc = ? AND derskodu=? AND (puanturu=? OR puanturu=?)"
                :"UPDATE notlar_2 SET mesajdurumu=? WHERE" +
                " tc = ? AND " +
                " derskodu=? AND (puanturu=? OR puanturu=?)";

        db.execSQL(updateQuery, new Object[]{String.valueOf(durum), String.valueOf(tc), String.valueOf(derskodu), String.valueOf(sinavkodu), sinavkodu+sinavid});

        System.out.println("Mesajdurum sonuc: "+ 0);
    }

    /**
     * Stores the tc in encrypted form. studentExists encrypts tcno itself before comparing, and
     * also accepts a match on okulno. The iletisim row is then inserted or updated under the same
     * encrypted tc, with tel only, so a new contact row gets no email.
     */
    public void saveStudent(String sube, String tcno, String okulno, String adi, String tel){
        String encryptedtc = encrypt(tcno);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("subekodu",sube);
        values.put("tc",encryptedtc);
        values.put("okulno",okulno);
        values.put("adi",adi);
        values.put("var",1);

        if(studentExists(tcno)){
            System.out.println("Öğrenci Var");
            db.update("ogrenciler",values,"tc=?",new String[]{String.valueOf(encryptedtc)});
        }
        else{
            System.out.println("Öğrenci Yok");
            db.insert("ogrenciler","id", values);
        }

        ContentValues contactvalues = new ContentValues();
        contactvalues.put("tc",encryptedtc);
        contactvalues.put("tel",tel);

        if(contactExists(encryptedtc)){
            db.update("iletisim",contactvalues,"tc=?",new String[]{String.valueOf(encryptedtc)});
        }
        else{
            db.insert("iletisim","tc", contactvalues);
        }

    }
    /**
     * True when at least one sorular row exists for the exam and question number, whatever its
     * kitapcikturu.
     */
    public boolean hasQuestion(String sinavkodu, int soruno) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {

            String selectQuery = "SELECT id FROM sorular WHERE sinavid=? AND soruno=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinavkodu), String.valueOf(soruno)});
            if(cursor.getCount() == 0){
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports whether notlar2 (donem 1) or notlar2_2 already has a row for this tc and derskodu.
     * updateGradeRecord uses it to choose between update and insert.
     */
    public boolean hasGradeRecord(String tc, String derskodu,int donem) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = donem==1?
                        "SELECT tc FROM notlar2 WHERE tc = ? AND  derskodu=?":
                        "SELECT tc FROM notlar2_2 WHERE tc = ? AND  derskodu=?";

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc), String.valueOf(derskodu)});
            if(cursor.getCount() == 0){
                return false;
            }
            else{
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public  boolean isCellNull(Cell cell){
        if(cell==null)
            return true;
        else
            return false;
    }
    public  boolean isRowNull(Row row){
        if(row==null)
            return true;
        else
            return false;
    }

    /**
     * Writes a tur 2 row under its unit. The returned id is the konuid used by insertOutcome, or
     * -1 if the insert fails.
     */
    public int insertTopic(int paket, int uniteid, String konu){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paket", paket);
        values.put("tur", 2);
        values.put("uniteid", uniteid);
        values.put("konu", konu);
        int id = (int) db.insert("kazanimlar","id", values);
        return id;

    }



    /**
     * Returns mesajdurumu of the first grade row that matches puanturu or puanturu+kitapcik, or 0
     * when no row matches, so "no grade row" and "status 0" read the same. subekodu is not part of
     * the filter.
     */
    public int getMessageStatus(String tc, String sube, String derskodu, String puanturu,int donem, String kitapcik){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {

            String selectQuery = donem==1? "SELECT mesajdurumu FROM notlar WHERE tc = ? AND  derskodu=? AND (puanturu=? OR puanturu=?)"
                    :"SELECT mesajdurumu FROM notlar_2 WHERE tc = ? AND  derskodu=? AND (puanturu=? OR puanturu=?)";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc), String.valueOf(derskodu), String.valueOf(puanturu), puanturu+kitapcik});
            if(cursor.getCount() == 0){
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("mesajdurumu"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns every paketler row, and the caller must close the cursor.
     */
    public Cursor getPackages(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM paketler  ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }


    /**
     * kazanimid holds a comma-separated list of ids, and the four patterns match unid at the
     * start, in the middle, at the end, or as the whole value. For example, unid 5 matches "5,9",
     * "2,5,9", "2,5" and "5" but not "15,2" or "2,15". A space after a comma stops the match, as
     * in "2, 5".
     */
    public Cursor getQuestionsByOutcome(int unid){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT sorular.*,sinavlar.sinavadi  FROM sorular " +
                "INNER JOIN sinavlar ON sinavlar.id=sorular.sinavid " +
                "WHERE   sorular.kazanimid like ? OR sorular.kazanimid like ? OR sorular.kazanimid like ? OR sorular.kazanimid=? ORDER BY sorular.soruno ASC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{unid+",%", "%,"+unid+",%", "%,"+unid, String.valueOf(unid)});
        return cursor;
    }

    /**
     * One row per exam that the tc answered. The cevaplar columns come from one of the grouped
     * answer rows, so they describe a single answer and not the whole exam.
     */
    public Cursor getExamsByStudent(String tc){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT cevaplar.*, sinavlar.*  FROM cevaplar " +
                " INNER JOIN sinavlar ON cevaplar.sinavid=sinavlar.id WHERE cevaplar.tc=? GROUP BY cevaplar.sinavid";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc)});
        return cursor;
    }

    /**
     * Returns the konu of the first sorular row for the exam and question, or "" when none exists.
     */
    public String getTopicForQuestion(String sinavkodu, String soruno) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT konu FROM sorular WHERE sinavid=? AND " +
                    "soruno=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinavkodu), String.valueOf(soruno)});
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("konu"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }



    /**
     * Averages the eleven grade columns of the first notlar2 or notlar2_2 row for the course and
     * tc, writes the rounded value to ORT and returns it as text. It returns "" when there is no
     * row or no grade at all.
     */
    public String computeGradeAverage(String tc, String derskodu,int donem)  {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            String selectQuery = donem==1 ?
                    "SELECT * FROM notlar2 WHERE derskodu=? AND tc=?"
                    :"SELECT * FROM notlar2_2 WHERE derskodu=? AND tc=?";

           cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(derskodu), String.valueOf(tc)});
           if(cursor.getCount()==0){
               return "";
           }
           cursor.moveToFirst();
           String y1 = cursor.getString(cursor.getColumnIndex("Y1"));
           String y2 = cursor.getString(cursor.getColumnIndex("Y2"));
           String y3 = cursor.getString(cursor.getColumnIndex("Y3"));
           String y4 = cursor.getString(cursor.getColumnIndex("Y4"));

           String prf1 = cursor.getString(cursor.getColumnIndex("PRF1"));
           String prf2 = cursor.getString(cursor.getColumnIndex("PRF2"));
           String prf3= cursor.getString(cursor.getColumnIndex("PRF3"));
           String prf4 = cursor.getString(cursor.getColumnIndex("PRF4"));
           String prf5 = cursor.getString(cursor.getColumnIndex("PRF5"));

           String prj1 = cursor.getString(cursor.getColumnIndex("PRJ1"));
           String prj2 = cursor.getString(cursor.getColumnIndex("PRJ2"));

           // A null column is turned into "" so that the equals checks below cannot throw, and ""
           // means the grade is not counted.
           if(y1==null)y1="";
           if(y2==null)y2="";
           if(y3==null)y3="";
           if(y4==null)y4="";
           if(prf1==null)prf1="";
           if(prf2==null)prf2="";
           if(prf3==null)prf3="";
           if(prf4==null)prf4="";
           if(prf5==null)prf5="";
           if(prj1==null)prj1="";
           if(prj2==null)prj2="";

            // "G" is scored as 0 but still counts toward notadedi, so it lowers the average, while
            // an empty value is skipped. The check is case-sensitive.
            if(y1.equals("G")){
                y1="0";
            }
           if(y2.equals("G")){
               y2="0";
           }
           if(y3.equals("G")){
               y3="0";
           }
           if(y4.equals("G")){
               y4="0";
           }
           if(prf1.equals("G")){
               prf1="0";
           }
           if(prf2.equals("G")){
               prf2="0";
           }
           if(prf3.equals("G")){
               prf3="0";
           }
           if(prf4.equals("G")){
               prf4="0";
           }
           if(prf5.equals("G")){
               prf5="0";
           }
           if(prj1.equals("G")){
               prj1="0";
           }
           if(prj2.equals("G")){
               prj2="0";
           }


            double ny1 = 0;
            double ny2 = 0;
            double ny3 = 0;
            double ny4 = 0;

            double nprf1 = 0;
            double nprf2 = 0;
            double nprf3 = 0;
            double nprf4 = 0;
            double nprf5 = 0;

            double nprj1 = 0;
            double nprj2 = 0;

            // Counts only the non-empty columns, so the divisor is the number of grades present
            // and not eleven. Any value other than "", null or "G" must parse as a number, or
            // Double.parseDouble throws NumberFormatException.
            double notadedi = 0.0;
            System.out.println(y1);
            System.out.println(y2);
            System.out.println(y3);
            System.out.println(y4);


            if(y1.equals("")){
                ny1=0;
            }
            else{
                notadedi++;
                ny1  = Double.parseDouble(y1);
            }

            if(y2.equals("")){
                ny2=0;
            }else{
                notadedi++;
                ny2  = Double.parseDouble(y2);
            }

            if(y3.equals("")){
                ny3=0;
            }
            else{
                notadedi++;
                ny3  = Double.parseDouble(y3);
            }

            if(y4.equals("")){
                ny4=0;
            }else{
                notadedi++;
                ny4  = Double.parseDouble(y4);
            }

            if(prf1.equals("")){
                nprf1=0;
            }else{
                notadedi++;
                nprf1  = Double.parseDouble(prf1);
            }

            if(prf2.equals("")){
                nprf2=0;
            }else{
                notadedi++;
                nprf2  = Double.parseDouble(prf2);
            }

            if(prf3.equals("")){
                nprf3=0;
            }else{
                notadedi++;
                nprf3  = Double.parseDouble(prf3);
            }

            if(prf4.equals("")){
                nprf4=0;
            }else{
                notadedi++;
                nprf4  = Double.parseDouble(prf4);
            }
            if(prf5.equals("")){
                nprf5=0;
            }else{
                notadedi++;
                nprf5  = Double.parseDouble(prf5);
            }

            if(prj1.equals("")){
                nprj1=0;
            }else{
                notadedi++;
                nprj1  = Double.parseDouble(prj1);
            }
            if(prj2.equals("")){
                nprj2=0;
            }else{
                notadedi++;
                nprj2  = Double.parseDouble(prj2);
            }



            System.out.println("notadedi"+notadedi);
            System.out.println(ny1);
            System.out.println(ny2);
            System.out.println(ny3);
            System.out.println(ny4);


            // Guards the division, and a row whose columns are all empty leaves ORT unchanged and
            // returns "".
            if(notadedi>0){
                // Example: Y1 "70", Y2 "G", PRF1 "85" and the rest null gives a sum of 155 over a
                // count of 3, which is 51.67.
                float div =(float) (( ny1 + ny2 + ny3 + ny4 + nprf1 + nprf2 + nprf3 + nprf4 + nprf5 + nprj1 + nprj2)/ notadedi);
                System.out.println("lng"+div);
                // Math.round on a float rounds half up, so 51.67 becomes 52 and 51.5 would also
                // become 52.
                int ort = Math.round(div);
                if(donem==1){
                    db.execSQL("UPDATE notlar2 SET ORT=? WHERE tc=? AND derskodu=?", new Object[]{String.valueOf(ort), String.valueOf(tc), String.valueOf(derskodu)});
                }
                else{
                    db.execSQL("UPDATE notlar2_2 SET ORT=? WHERE tc=? AND derskodu=?", new Object[]{String.valueOf(ort), String.valueOf(tc), String.valueOf(derskodu)});
                }

                return ""+ort;
            }
            return "";

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Updates every sorular row with this sinavid and soruno, including rows for each
     * kitapcikturu.
     */
    public void updateCorrectAnswer(String sinavkodu, int soruno,String dogrucevap){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE sorular SET dogrucevap=? "+
                "WHERE sinavid=? AND " +
                "soruno=?", new Object[]{String.valueOf(dogrucevap), String.valueOf(sinavkodu), String.valueOf(soruno)});
    }

    /**
     * getStudentTcByNo returns tc in its stored form, so it is used without encrypt. When okulno
     * is unknown it returns "0", and the contact is then saved under tc "0".
     */
    public void saveContactByNo(String okulno, String tel, String email){

        String tc = getStudentTcByNo(okulno);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contactvalues = new ContentValues();
        contactvalues.put("tc",tc);
        contactvalues.put("tel",tel);
        contactvalues.put("email",email);

        if(contactExists(tc)){
            db.update("iletisim",contactvalues,"tc=?",new String[]{String.valueOf(tc)});
        }
        else{
            db.insert("iletisim","tc", contactvalues);
        }

    }

    /**
     * Matches an existing student by okulno, since studentExists also compares okulno, and then
     * only sets sube and var, leaving subekodu and the name alone. A new row is created with
     * subekodu "0", which is the kind of row that removeStudentFromBranch deletes outright. The
     * contact is keyed by the encrypted tc parameter.
     */
    public void saveStudentToBranch(String branch,String tc,String okulno,String adi,String tel){
        System.out.println(adi+" eklendi");

        String encryptedtc = encrypt(tc);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sube",branch);
        values.put("var",1);
        
        if(studentExists(okulno)){
            System.out.println("Kurs için öğrenci var");
            db.update("ogrenciler",values,"okulno=?",new String[]{String.valueOf(okulno)});
        }
        else{
            System.out.println("Kurs için öğrenci yok");

            values.put("subekodu","0");
            values.put("okulno",okulno);
            values.put("adi",adi);
            values.put("tc",encryptedtc);
            db.insert("ogrenciler","id", values);
        }

        ContentValues contactvalues = new ContentValues();
        contactvalues.put("tc",encryptedtc);
        contactvalues.put("tel",tel);

        if(contactExists(encryptedtc)){
            db.update("iletisim",contactvalues,"tc=?",new String[]{String.valueOf(encryptedtc)});
        }
        else{
            db.insert("iletisim","tc", contactvalues);
        }

    }

    /**
     * With display true this must run on a thread with a Looper, such as the main thread, because
     * Toast.makeText needs one.
     */
    public boolean isNetworkAvailable(boolean display) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()){
            return true;
        }
        else{
            if(display) Toast.makeText(context,"İnternet Bağlantısı Yok", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Returns every sorular row of the exam for all kitapcikturu values, and the caller must close
     * the cursor.
     */
    public Cursor getQuestionsForExam(String sinavkodu){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT *  FROM sorular WHERE sinavid=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinavkodu)});
        return cursor;
    }


    /**
     * Same existence check and asset copy as ensureDatabaseCopied, and this one is called from
     * onCreate.
     */
    public void copyDatabaseFromAssets() throws IOException {
        final String outFile;
        Log.i(TAG, "checkExists3()");
        outFile =  context.getDatabasePath(DB_NAME).getPath();


        File db = new File(outFile);

        if(!db.exists()){
            Log.i(TAG,"creating database..");
            db.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(DB_NAME);
            OutputStream out = new FileOutputStream(db);

            copyStream(in,out);
            Log.i(TAG, "Platon.db has been copied to " + db.getAbsolutePath());
        }

    }

    /**
     * Upsert by ayaradi: update returns the number of rows changed, and the insert only runs when
     * that number is 0. If several rows share the name, all of them are updated.
     */
    public void setSetting(String ayaradi, String ayardegeri){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ayaradi",ayaradi);
        values.put("ayardeger",ayardegeri);
        int id = db.update( "ayarlar",values,"ayaradi=?" ,new String[]{ayaradi});
        if(id<1){
            db.insert("ayarlar","id", values);
        }
    }

    /**
     * Removes the subeler row, then resets sube and subekodu to '0' wherever they held this code.
     * A student whose columns both end up '0' is then listed by getUnassignedStudents. Grade and
     * registration rows keep the old code.
     */
    public void deleteBranch(String kodu){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM subeler WHERE subekodu=?", new Object[]{String.valueOf(kodu)});
        db.execSQL("UPDATE ogrenciler SET sube='0'  WHERE sube=?", new Object[]{String.valueOf(kodu)});
        db.execSQL("UPDATE ogrenciler SET subekodu='0'  WHERE subekodu=?", new Object[]{String.valueOf(kodu)});
    }

    /**
     * Inserts without checking for an existing code, and branchExists is the check for that.
     */
    public void insertBranch(String kodu,String adi){
        System.out.println(adi+" eklendi");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("subekodu",kodu);
        values.put("subeadi",adi);
        db.insert("subeler","id", values);
    }

    /**
     * True only when the notsms setting exists and its value is exactly "1", so a missing row
     * reads as disabled.
     */
    public boolean isNoteSmsEnabled(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'notsms'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return false;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger")).equals("1");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns subeadi for the code, or "" when no branch has it.
     */
    public String getBranchName(String code){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT subeadi FROM subeler WHERE subekodu=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(code)});
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("subeadi"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Like saveContactByNo but only sets tel. email is written as "0" only when a new contact row
     * is created, so an update keeps the stored email.
     */
    public void saveStudentPhone(String okulno, String tel){
        String tc = getStudentTcByNo(okulno);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contactvalues = new ContentValues();
        contactvalues.put("tc",tc);
        contactvalues.put("tel",tel);

        if(contactExists(tc)){
            db.update("iletisim",contactvalues,"tc=?",new String[]{String.valueOf(tc)});
        }
        else{
            contactvalues.put("email","0");
            db.insert("iletisim","tc", contactvalues);
        }

    }


    /**
     * Same rule as isNoteSmsEnabled, applied to the davranissms setting.
     */
    public boolean isBehaviourSmsEnabled(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'davranissms'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return false;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger")).equals("1");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same rule as isNoteSmsEnabled, applied to the esitlenot setting.
     */
    public boolean isSyncGradesEnabled(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'esitlenot'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return false;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger")).equals("1");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when any subeler row has this subekodu.
     */
    public boolean branchExists(String subekodu) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT subeadi FROM subeler WHERE subekodu=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subekodu)});
            if(cursor.getCount() == 0){
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns "" for a missing setting. getUnsyncedGrades and markGradeSynced compare
     * getSetting("donem") with "1", so a missing donem setting selects the _2 tables.
     */
    public String getSetting(String ayaradi){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ayaradi)});
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Same rule as isNoteSmsEnabled, applied to the esitledavranis setting.
     */
    public boolean isSyncBehaviourEnabled(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'esitledavranis'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return false;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger")).equals("1");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only updates existing rows, so a setting that was never stored stays missing. The
     * is...Enabled readers return false for both a missing row and '0'.
     */
    public void resetSetting(String ayaradi){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE ayarlar SET ayardeger='0' WHERE ayaradi=?", new Object[]{String.valueOf(ayaradi)});
    }

    /**
     * Same rule as isNoteSmsEnabled, applied to the tarayici setting.
     */
    public boolean isTrackingEnabled(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'tarayici'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return false;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger")).equals("1");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns the stored notsmssablon value, or "" when the setting is missing.
     */
    public String getNoteSmsTemplate(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'notsmssablon'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same update-then-insert upsert as setSetting, with the value fixed to "1".
     */
    public void enableSetting(String ayaradi){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ayaradi",ayaradi);
        values.put("ayardeger","1");
        int id = db.update( "ayarlar",values,"ayaradi=?" ,new String[]{ayaradi});
        if(id<1){
            db.insert("ayarlar","id", values);
        }
    }
    /**
     * Returns the stored davranissmssablon value, or "" when the setting is missing.
     */
    public String getBehaviourSmsTemplate(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT ayardeger FROM ayarlar WHERE ayaradi = 'davranissmssablon'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("ayardeger"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Rows created only for a course (subekodu '0') are removed. Other students keep their row and
     * only have sube cleared. Both match on either the plain or the encrypted tc.
     */
    public void removeStudentFromBranch(String tc){

        System.out.println("Kurstan silinecek ogrenci TC: "+tc);
        SQLiteDatabase db = this.getWritableDatabase();
        // The delete runs before the update, so rows with subekodu '0' are already gone and the
        // update only clears sube on the rows that remain.
        db.execSQL("DELETE FROM ogrenciler WHERE (tc = ? OR tc = ?) AND subekodu='0'", new Object[]{String.valueOf(tc), String.valueOf(encrypt(tc))});
        db.execSQL("UPDATE ogrenciler SET sube='0' WHERE tc=? OR tc=?", new Object[]{String.valueOf(tc), String.valueOf(encrypt(tc))});
    }
    /**
     * Returns the grade rows whose esitle is '0' from notlar when the donem setting is "1",
     * otherwise from notlar_2. The caller must close the cursor, and markGradeSynced clears rows
     * one at a time.
     */
    public Cursor getUnsyncedGrades(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = getSetting("donem").equals("1") ? " SELECT * FROM notlar WHERE esitle='0'":" SELECT * FROM notlar_2 WHERE esitle='0'";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Deletes every row keyed by this tc across eight tables, and kayitlar is matched through
     * OgrenciId. tc must be in its stored form, because no encryption happens here.
     */
    public void deleteStudent(String tc){
        SQLiteDatabase db = this.getWritableDatabase();
        Object[] args = new Object[]{String.valueOf(tc)};

        db.execSQL("DELETE FROM ogrenciler WHERE tc = ?", args);
        db.execSQL("DELETE FROM kayitlar WHERE OgrenciId = ?", args);
        db.execSQL("DELETE FROM cevaplar WHERE tc = ?", args);
        db.execSQL("DELETE FROM iletisim WHERE tc = ?", args);

        db.execSQL("DELETE FROM notlar WHERE tc = ?", args);
        db.execSQL("DELETE FROM notlar2 WHERE tc = ?", args);
        db.execSQL("DELETE FROM notlar2_2 WHERE tc = ?", args);
        db.execSQL("DELETE FROM notlar_2 WHERE tc = ?", args);
    }


    /**
     * Flips esitle from '0' to '1' in both grade tables but returns only the count from notlar.
     */
    public int markGradesSynced(){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("esitle", "1");

        db.update("notlar_2",values,"esitle=?",new String[]{"0"});
        int updatedrows = db.update("notlar",values,"esitle=?",new String[]{"0"});
        return updatedrows;

    }

    /**
     * The argument is checked two ways: encrypted against tc, and as given against okulno. A plain
     * tc or an okulno can therefore both find a row.
     */
    public boolean studentExists(String tcno) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT tc FROM ogrenciler WHERE tc = ? OR okulno=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(encrypt(tcno)), String.valueOf(tcno)});
            if (cursor.getCount() == 0) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The table is chosen from the donem setting at call time, so it has to match the setting that
     * was in force when getUnsyncedGrades produced the id.
     */
    public int markGradeSynced(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("esitle", "1");
        int updatedrows = getSetting("donem").equals("1") ?
                db.update("notlar",values,"id=?",new String[]{id}):
                db.update("notlar_2",values,"id=?",new String[]{id});
        return updatedrows;

    }
    /**
     * Ordered by subeadi. createBranchSpinner, fillBranchSpinner and getBranchCodes all read this
     * same order, which keeps spinner positions and branch codes aligned.
     */
    public Cursor getBranches() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT * FROM subeler ORDER BY subeadi";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }


    /**
     * findvalue is compared as given, so a tc must be passed in its stored, encrypted form, while
     * an okulno works as is. Returns "0" when nothing matches.
     */
    public String getStudentName(String findvalue) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT adi FROM ogrenciler WHERE tc = ? OR okulno=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(findvalue), String.valueOf(findvalue)});

            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("adi"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Index 0 holds "-1" and branch codes follow in getBranches order. For example, three branches
     * give {"-1", first, second, third}, so index i is the i-th branch in spinner order.
     */
    public String[] getBranchCodes(){
        Cursor cursor = getBranches();
        String[] codes = new String[cursor.getCount()+1];
        codes[0] = "-1";
        int i=0;
        for(i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            codes[(i+1)] = cursor.getString(cursor.getColumnIndex("subekodu"));
            System.out.println("ssubekodu: "+cursor.getString(cursor.getColumnIndex("subekodu")));
        }
        return codes;
    }

    /**
     * Only rows with both subekodu and sube equal to '0', grouped so that each tc appears once.
     */
    public Cursor getUnassignedStudents(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  " +
                " FROM ogrenciler " +
                " WHERE subekodu='0' AND sube='0'" +
                " GROUP BY tc ORDER BY id ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Returns dersadi for the course code, or "0" when none matches.
     */
    public String getCourseName(String code){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT dersadi FROM dersler WHERE derskodu = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(code)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("dersadi"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The framework calls this when the database has no stored version. An IOException from the
     * copy is printed and not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            copyDatabaseFromAssets();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cases 1 to 5 fall through to the same script, so any older version runs sinavlar_sorular.sql
     * once, and version 6 or later runs nothing. An IOException is swallowed, and the framework
     * still records the new version when this returns, so the script is not tried again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);


        switch (oldVersion){
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5 :
                try {
                    runSqlScript(db,"sinavlar_sorular.sql");
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        Log.d(TAG, "after upgrade logic, at version " + oldVersion);

    }

    /**
     * The subeler join uses only subekodu, so students whose subekodu has no subeler row, for
     * example those linked only through sube, are not returned.
     */
    public Cursor getAllStudentsWithBranch(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT ogrenciler.*, subeler.subeadi, iletisim.tel,iletisim.email FROM ogrenciler " +
                " INNER JOIN subeler ON ogrenciler.subekodu=subeler.subekodu" +
                " LEFT JOIN iletisim ON ogrenciler.tc=iletisim.tc "+
                " ORDER BY subeler.subeadi ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Looks up by the numeric id, and returns "0" when there is no such exam.
     */
    public String getExamName(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT sinavadi FROM sinavlar WHERE id = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("sinavadi"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps sinavkodu to the sinavlar id, and returns 0 when the code is unknown.
     */
    public int getExamId(String sinavkodu) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT id FROM sinavlar WHERE sinavkodu = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sinavkodu)});
            if (cursor.getCount() == 0) {
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("id"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor getStudentsOrdered(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT * FROM ogrenciler ORDER BY subekodu ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Lists registrations with KayitGuncelleme '0' or '2'. markRegistrationsSynced only moves '0'
     * rows to 1, so '2' rows stay listed until markRecordUpdated sets them by id.
     */
    public Cursor getPendingRegistrations(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT *  " +
                "FROM Kayitlar WHERE " +
                "KayitGuncelleme='0' OR KayitGuncelleme='2'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Each step keeps the previous value unless puanturu equals its code, so at most one step
     * changes the result, and an unknown code gives "". For example, "PRF3" is matched only at the
     * PRF3 step, and that label survives the later steps.
     */
    public String getNoteLabel(String puanturu){
        String returnValue = "";

        returnValue = puanturu.equals("Y1")?"1.Yazılı":"";
        returnValue = puanturu.equals("Y2")?"2.Yazılı":returnValue;
        returnValue = puanturu.equals("Y3")?"3.Yazılı":returnValue;
        returnValue = puanturu.equals("Y4")?"4.Yazılı":returnValue;

        returnValue = puanturu.equals("PRF1")?"1. Ders İçi Katılım":returnValue;
        returnValue = puanturu.equals("PRF2")?"2. Ders İçi Katılım":returnValue;
        returnValue = puanturu.equals("PRF3")?"3. Ders İçi Katılım":returnValue;
        returnValue = puanturu.equals("PRF4")?"4. Ders İçi Katılım":returnValue;
        returnValue = puanturu.equals("PRF5")?"5. Ders İçi Katılım":returnValue;

        returnValue = puanturu.equals("PRJ1")?"1.Proje":returnValue;
        returnValue = puanturu.equals("PRJ2")?"2.Proje":returnValue;

        return returnValue;
    }

    /**
     * Returns how many rows went from '0' to 1.
     */
    public int markRegistrationsSynced(){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("KayitGuncelleme", 1);
        int updatedrows = db.update("Kayitlar",values,"KayitGuncelleme=?",new String[]{"0"});
        return updatedrows;

    }

    /**
     * Returns subekodu only. A student linked only through sube therefore gets its subekodu back,
     * which is '0' for course-only rows, and "0" is also returned when no row has this tc.
     */
    public String getBranchCodeForStudent(String tc) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT subekodu,sube FROM ogrenciler WHERE tc = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("subekodu"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns tc in its stored form, ready for queries on other tables, or "0" when okulno is
     * unknown.
     */
    public String getStudentTcByNo(String okulno) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT tc FROM ogrenciler WHERE okulno = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(okulno)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("tc"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only for the exact MEDIA_MOUNTED_READ_ONLY state.
     */
    public boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Returns "0" when there is no contact row, and null when the row exists but tel is NULL.
     */
    public String getPhone(String tc) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT tel FROM iletisim WHERE tc = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();

            return cursor.getString(cursor.getColumnIndex("tel"));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only makes this false.
     */
    public boolean isExternalStorageMounted() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }


    /**
     * True when an iletisim row exists for tc as given, so the caller must pass the stored form.
     */
    public boolean contactExists(String tc) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT tel FROM iletisim WHERE tc = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tc)});
            if (cursor.getCount() == 0) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns sube as stored, where '0' means no course branch, or "0" when no row matches tc or
     * okulno.
     */
    public String getStudentBranch(String findvalue) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String selectQuery = "SELECT sube FROM ogrenciler WHERE tc = ? OR okulno=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(findvalue), String.valueOf(findvalue)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("sube"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Prefers sube and falls back to subekodu when sube is "0". For example, sube "0" with
     * subekodu "12" returns "12", while sube "30" returns "30".
     */
    public String getEffectiveBranch(String findvalue) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String selectQuery = "SELECT sube,subekodu FROM ogrenciler WHERE tc = ? OR okulno=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(findvalue), String.valueOf(findvalue)});
            if (cursor.getCount() == 0) {
                return "0";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("sube")).equals("0")?cursor.getString(cursor.getColumnIndex("subekodu")):cursor.getString(cursor.getColumnIndex("sube"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns the three Davranislar columns joined by commas, or "" when the id is unknown.
     */
    public String getBehaviourDescription(String kodu) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {

            String selectQuery = "SELECT DavranisAdi,DavranisTuru,DavranisPuani FROM Davranislar WHERE DavranisID = ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(kodu)});
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("DavranisAdi"))+","+cursor.getString(cursor.getColumnIndex("DavranisTuru"))+","+cursor.getString(cursor.getColumnIndex("DavranisPuani"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * An id of "0" is handed to getUnassignedStudents, which matches the synthetic row from
     * getBranchesCursor. Any other id matches students through either subekodu or sube.
     */
    public Cursor getStudentsByBranch(String id){

        if(id.equals("0")){
            return getUnassignedStudents();
        }

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = " SELECT id, adi,tc,subekodu,okulno,notlar FROM ogrenciler WHERE subekodu='"+id+"'";
        // GROUP BY ogrenciler.tc folds the duplicate rows that the OR join makes when a student's
        // subekodu and sube point at two different branches.
        selectQuery = "SELECT ogrenciler.*, subeler.subeadi, iletisim.tel,iletisim.email FROM ogrenciler " +
                " INNER JOIN subeler ON ogrenciler.subekodu=subeler.subekodu OR ogrenciler.sube=subeler.subekodu " +
                "LEFT JOIN iletisim ON ogrenciler.tc=iletisim.tc " +
                " WHERE ogrenciler.subekodu=? OR ogrenciler.sube=?" +
                " GROUP BY ogrenciler.tc ORDER BY ogrenciler.id ASC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id), String.valueOf(id)});
        return cursor;
    }



}
