/*
 * Shows the action screen for one exam and wires its four buttons: scanning answer sheets in
 * OpenCv3, viewing saved scan images, building an exam analysis, and building per-student result
 * sheets. Exam details arrive as fragment arguments and are copied into fields in
 * onActivityCreated, and the listeners and tasks read them from there. The scan and image actions
 * first go through EasyPermissions, whose grant callback runs the requesting method again. The two
 * AsyncTask subclasses read the exam from DatabaseHelper off the UI thread, store what they build
 * as JSON in the "myPrefs" preferences, and then open AnalysisView or Sonuclar2.
 */
package com.sysalio.platon.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sysalio.platon.R;
import com.sysalio.platon.model.AnswerSheet;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.ExamResult;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.optik.OpenCv3;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.ui.Sonuclar2;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the exam's values in package-private fields so the inner tasks and listeners can read
 * them; they are filled only once onActivityCreated has run.
 */
public class ExamActionsFragment extends Fragment{

    /**
     * Created in onActivityCreated; it stays null if the DatabaseHelper constructor throws
     * IOException.
     */
    DatabaseHelper database;
    String examId;
    int examNumber;
    int grade;
    String lessonName;
    String examName;
    /**
     * Can be null when the fragment comes from newInstance; inside ResultsTask's student loop a
     * local of the same name hides this field.
     */
    String branchCode;
    String examCode;
    /**
     * Read with a default of 0, so when "derskodu" is missing the scan intent and the database
     * lookups use "0".
     */
    int lessonCode;
    int examType;

    /**
     * Bound in onCreateView, which runs before onActivityCreated attaches their listeners.
     */
    Button scanButton;
    Button analyzeButton;
    Button resultButton;
    Button showButton;

    /**
     * Rebuilt by each createFileSpinner call; index i matches spinner position i, and index 0
     * holds the placeholder entry.
     */
    private List<String> fileNames = null;

    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Includes the two storage permissions as well, so a granted camera request also gives read
     * and write storage access.
     */
    private static String[] cameraPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

    /**
     * The keys here must match the ones read in onActivityCreated. "derskodu" is added by
     * ExamNumberFragment; "subekodu" is not set here, so on this path it reads back as null.
     */
    public ExamActionsFragment newInstance(int grade, int examNumber, String lessonName, int examType, String examId, String examCode, String examName){
        ExamActionsFragment frag = new ExamActionsFragment();
        Bundle args = new Bundle();
        args.putString("turadi", lessonName);
        args.putInt("sinif", grade);
        args.putInt("tur", examType);
        args.putInt("sinavno", examNumber);
        args.putString("sinavid", examId);
        args.putString("sinavkodu", examCode);
        args.putString("sinavadi", examName);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Called by the show button. If a storage permission is missing it asks for both under code
     * 1002 and returns; once both are granted, the annotation makes EasyPermissions call this
     * method again, and that call opens the picker.
     */
    @AfterPermissionGranted(1002)
    public void requestStorageThenShow(){
        if (EasyPermissions.hasPermissions(getActivity(), storagePermissions)) {
            showFilePicker();
        } else {
            EasyPermissions.requestPermissions(this, "Devam etmek için depolama izni vermeniz gerekmektedir.", 1002, storagePermissions);
        }
    }

    /**
     * Builds a dialog titled with the exam name that holds only the image spinner. Picking an
     * entry opens that image in an external viewer. Nothing here dismisses the dialog, so it stays
     * open for further picks.
     */
    public void showFilePicker(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(examName);

        LinearLayout viewList = new LinearLayout(getActivity());
        viewList.setOrientation(LinearLayout.VERTICAL);

        final Spinner fileSpinner = createFileSpinner();
        viewList.addView(fileSpinner);

        fileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the placeholder. A spinner starts with position 0 selected, so this
                // check also stops its first layout from treating the placeholder text as a file
                // name.
                if(position == 0){
                    return;
                }

                String fileName = fileNames.get(position);
                // Rebuilds the folder path that createFileSpinner listed, so a file "a.jpg" at
                // position 1 resolves to <external storage>/NotVer/Sinavlar/<examName>/a.jpg.
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/NotVer/Sinavlar/" +
                        examName +"/" + fileName;

                File file = new File(filePath);
                // The authority must match a FileProvider the app declares, and the file must lie
                // under one of that provider's configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.sysalio.platon.provider", file);

                // Starts from a ShareCompat share intent, then turns it into ACTION_VIEW with the
                // content URI as its data. The read-grant flag lets the chosen viewer open the URI
                // without storage permission of its own.
                Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                        .setStream(fileUri)
                        .setType("image/*")
                        .getIntent()
                        .setAction(Intent.ACTION_VIEW)
                        .setDataAndType(fileUri, "image/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    getActivity().startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Dosya açmak için uygun uygulama bulunamadı", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        builder.setView(viewList);
        builder.show();
    }

    /**
     * Once request 1001 is fully granted, EasyPermissions runs this method again; the image list
     * has its own code, 1002, so a camera grant does not open it too.
     */
    @AfterPermissionGranted(1001)
    public void requestCameraThenStart(){
        if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
            startOpenCvScan();
        } else {
            EasyPermissions.requestPermissions(this, "Devam etmek için kamera kullanım izni vermeniz gerekmektedir.", 1001, cameraPermissions);
        }
    }

    /**
     * Passes the exam to OpenCv3 under the same keys the fragment arguments use. lessonCode is
     * turned into a string, so a missing lesson code goes out as "0", and branchCode may go out as
     * null.
     */
    public void startOpenCvScan(){
        Intent i = new Intent(getActivity(), OpenCv3.class);
        i.putExtra("sinavid", examId);
        i.putExtra("sinavadi", examName);
        i.putExtra("derskodu", lessonCode + "");
        i.putExtra("sinavkodu", examCode);
        i.putExtra("subekodu", branchCode);
        startActivity(i);
    }

    /**
     * Lists the exam's image folder and returns a spinner whose first entry is a placeholder, with
     * one text when the folder cannot be listed and another when it can. Only paths ending in
     * lowercase ".jpg" are added, so ".JPG" or ".png" files are left out. An empty folder gives
     * the placeholder alone.
     */
    public Spinner createFileSpinner(){
        Spinner spinner = new Spinner(getActivity());
        fileNames = new ArrayList<String>();
        File folder = new File(Environment.getExternalStorageDirectory() + "/NotVer/Sinavlar/" + examName + "/");
        File [] files = folder.listFiles();

        // listFiles returns null when the folder does not exist or is not a directory.
        if(files == null){
            fileNames.add("Dosya Yok");
        } else {
            fileNames.add("Dosya Seçiniz");

            if(files.length > 0){
                for(File a : files){
                    if(a.getPath().endsWith(".jpg")){
                        fileNames.add(a.getName());
                    }
                }
            }
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item ,fileNames );

        spinner.setAdapter(dataAdapter);
        return spinner;
    }


    /**
     * Copies the arguments into fields before any listener can run, then wires the four buttons
     * and sets up the action bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On IOException only the stack trace is printed, and database stays null.
        try {
            database = new DatabaseHelper(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        lessonName = getArguments().getString("turadi");
        examId = getArguments().getString("sinavid");
        examName = getArguments().getString("sinavadi");

        lessonCode = getArguments().getInt("derskodu", 0);
        branchCode = getArguments().getString("subekodu");

        grade = getArguments().getInt("sinif");
        examType = getArguments().getInt("tur");
        examNumber = getArguments().getInt("sinavno");
        examCode = getArguments().getString("sinavkodu");

        System.out.println(getArguments().toString());

        // The buttons are already set here because onCreateView runs earlier in the fragment
        // lifecycle.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraThenStart();
            }
        });


        analyzeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // execute(new String[0]) passes an empty String[], which is what lets
                // doInBackground cast its Object[] to String[]. Each click creates a new task,
                // because an AsyncTask instance can be executed only once.
                new AnalysisTask(getActivity()).execute(new String[0]);
            }
        });

        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ResultsTask(getActivity(), true).execute(new String[0]);
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    requestStorageThenShow();
            }
        });

        // The host must be an AppCompatActivity with a support action bar; otherwise the cast
        // throws or ab is null.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // For example, grade 9 shows as "9. Sınıf " followed by lessonName, and examNumber 2 as
        // "2. Sınav".
        ab.setTitle(grade + ". Sınıf " + lessonName);
        ab.setSubtitle(examNumber + ". Sınav");
        ab.setIcon(R.drawable.platon_48);
        ab.setDisplayShowHomeEnabled(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it to container; the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.sinavislemleri2, container, false);

        scanButton = (Button) v.findViewById(R.id.btntara);
        analyzeButton = (Button) v.findViewById(R.id.btnanaliz);
        resultButton = (Button) v.findViewById(R.id.btnsonuc);
        showButton = (Button) v.findViewById(R.id.btngoster);

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // methods for codes 1001 and 1002 once every permission in a request has been granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setTitle(grade + ". Sınıf " + lessonName);
        ab.setSubtitle(examNumber + ". Sınav");
        ab.setIcon(R.drawable.platon_48);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }


    /**
     * Raw AsyncTask: its parameters, progress values and result are all Object, so the overrides
     * below cast them to String types and pass them on to the named helper methods. It reads the
     * outer fragment's fields and database, so it has to be started after onActivityCreated.
     */
    public class AnalysisTask extends AsyncTask {

        /**
         * Created in onPreExecute on the UI thread and used from onProgressUpdate and
         * onPostExecute, which also run on the UI thread.
         */
        ProgressDialog progressDialog;
        private Context context;
        /**
         * Starts as true and is set to false only when prepareAnalysis catches an exception.
         */
        boolean success;
        boolean cancelled;
        /**
         * Built on the background thread in prepareAnalysis and read in finishAnalysis, which runs
         * on the UI thread after the background work ends.
         */
        ExamResult analysis;

        public AnalysisTask(Context context) {
            this.context = context;
            this.success = true;
        }

        /**
         * Runs on the background thread. It builds one QuestionStat per question row, then one
         * Candidate per exam student with that student's answer rows, and finally sets two
         * settings on the result. It returns null, and any exception inside the try becomes an
         * error message and sets success to false.
         */
        protected String prepareAnalysis(String... params) {
            System.out.println("Analiz Başlıyor");

            String courseName = database.getCourseName(lessonCode + "");

            Cursor exam = database.getQuestionsForExam(examId);
            // The exam's row count is passed as the question count, which matches the number of
            // QuestionStats the loop below adds.
            analysis = new ExamResult(examId, examCode, examName, new ExamResult.Identity(lessonCode + "", courseName), exam.getCount());
            List<ExamResult.QuestionStat> questionStats = new ArrayList<ExamResult.QuestionStat>();

            try {
                // publishProgress hands the text to onProgressUpdate on the UI thread; wrapping it
                // in a String[] keeps the cast there valid.
                publishProgress(new String[]{"Konular yazılıyor..."});

                String questionTopic, correctAnswer;
                int points;

                for (int i = 0; i < exam.getCount();
                     i++) {
                    exam.moveToPosition(i);
                    questionTopic = exam.getString(exam.getColumnIndex("konu"));
                    correctAnswer = exam.getString(exam.getColumnIndex("dogrucevap"));
                    points = exam.getInt(exam.getColumnIndex("puan"));

                    // Question numbers start at 1 and follow cursor order, so the third row
                    // becomes question 3.
                    questionStats.add(new ExamResult.QuestionStat(i + 1, questionTopic, points, correctAnswer));
                }

                 analysis.setQuestions(questionStats);

                publishProgress(new String[]{"Öğrenci Cevapları Hazırlanıyor..."});
                Cursor students = database.getExamStudents(examId);
                List<ExamResult.Candidate> candidates = new ArrayList<ExamResult.Candidate>();

                for (int j = 0; j < students.getCount(); j++) {
                    students.moveToPosition(j);
                    String studentNumber = students.getString(students.getColumnIndex("okulno"));
                    String fullName = students.getString(students.getColumnIndex("adi"));
                    String tcIdentity = students.getString(students.getColumnIndex("tc"));
                    String branchId = students.getString(students.getColumnIndex("subekodu"));

                    // The branch name for each candidate is looked up separately by that
                    // candidate's branch id.
                    ExamResult.Candidate candidate = new ExamResult.Candidate(tcIdentity, studentNumber, fullName, new Course(database.getBranchName(branchId), branchId));

                    // Answers are fetched by the student's tc value together with the exam id.
                    Cursor answers = database.getStudentAnswers(tcIdentity, examId);
                    List<ExamResult.Candidate.AnswerEntry> studentAnswers = new ArrayList<ExamResult.Candidate.AnswerEntry>();

                    for (int k = 0; k < answers.getCount(); k++) {
                        answers.moveToPosition(k);
                        int questionNumber = answers.getInt(answers.getColumnIndex("soruno"));
                        String questionAnswer = answers.getString(answers.getColumnIndex("cevap"));
                        String result = answers.getString(answers.getColumnIndex("sonuc"));
                        int point = answers.getInt(answers.getColumnIndex("puan"));

                        ExamResult.Candidate.AnswerEntry ans = new ExamResult.Candidate.AnswerEntry(point, questionNumber, questionAnswer, result);
                        studentAnswers.add(ans);
                    }
                    candidate.setAnswers(studentAnswers);
                    candidates.add(candidate);
                }

                analysis.setStudents(candidates);

                // The "donem" setting goes into the note field and "okuladi" into the output
                // field.
                analysis.setNote(database.getSetting("donem"));
                analysis.setOutput(database.getSetting("okuladi"));
                String noteLabel = database.getNoteLabel(examCode + "");

                if (examCode.contains("OZEL")) {
                    noteLabel = database.getExamName(examId + "");
                }

            } catch (Exception ex) {
                publishProgress(new String[]{"Hata Oluştu\n" + ex});
                success = false;
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after prepareAnalysis has returned.
         */
        protected void finishAnalysis(String result) {
            super.onPostExecute(result);

            // If the user already cancelled the dialog, it is no longer showing and is left as it
            // is.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // On failure, the dialog is dismissed and nothing else happens, so the error message
            // is shown only briefly. A fragment no longer attached (the screen was rotated or
            // left) has no activity to show the analysis in.
            if (!success || !isAdded()) {
                return;
            }

            ObjectMapper mapper = new ObjectMapper();

            try {
                // With this feature on, Jackson throws when it reaches a type that has no
                // serializable properties; turned off, such values are written as empty objects.
                mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                // Pretty-printed JSON of the whole analysis, stored below under "analiz" in the
                // "myPrefs" preferences.
                String outputString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(analysis);

                System.out.println(outputString);

                SharedPreferences prefs = getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("analiz", outputString);
                editor.commit();
            } catch (IOException e) {
                // A serialization failure is only printed; the view still opens from the analysis
                // held in memory.
                e.printStackTrace();
            }

            // The host must be a FragmentChangeActivity, or the cast on the next line throws.
            AnalysisView newAnalysis = new AnalysisView(analysis);
            ((FragmentChangeActivity)getActivity()).switchFragment(newAnalysis, true);
        }

        protected void updateMessage(String... progress) {
            // Each publishProgress call sends exactly one message, so only progress[0] is read.
            progressDialog.setMessage(progress[0]);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return prepareAnalysis((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishAnalysis((String) o);
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is on screen before any
         * progress message arrives. A new task has no dialog yet, so one is always created here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Analiz Başlıyor..");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() { // handles canceling
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelled = true;
                            }
                        });
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateMessage((String[]) values);
        }
    }

    /**
     * Has the same structure as AnalysisTask but builds one AnswerSheet per exam student, stores
     * the list as JSON under "sonuclar" and then opens Sonuclar2. Unlike AnalysisTask, cancelling
     * its dialog also cancels the task.
     */
    public class ResultsTask extends AsyncTask {

        ProgressDialog progressDialog;
        private Context context;
        boolean success;
        boolean cancelled;
        boolean showResults;

        public ResultsTask(Context context, boolean showResults) {
            this.showResults = showResults;
            this.context = context;
            this.success = true;
        }

        /**
         * All database calls and the student loop sit inside the try, so a failure such as a
         * non-numeric "donem" setting is shown in the dialog and sets success to false.
         */
        protected String prepareResults(String... params) {
            publishProgress(new String[]{"Sonuçlar Hazırlanıyor..."});

            try {
                String noteLabel = database.getSetting("donemadi") +  " " + database.getBranchName(branchCode) + " " + database.getCourseName(lessonCode + "") + " "
                        + database.getNoteLabel(examCode) + " SINAV SONUÇLARI";

                if (examCode.contains("OZEL")) {
                    noteLabel = database.getSetting("donemadi") +  " " + database.getCourseName(lessonCode + "") + " "
                            + database.getExamName(examId + "") + " SINAV SONUÇLARI";
                }

                Cursor exam = database.getQuestionsForExam(examId);
                // A setting of "2" gives term 2. A null or non-numeric value makes Integer.valueOf
                // throw NumberFormatException, which the outer catch handles.
                int term = Integer.valueOf(database.getSetting("donem"));
                Cursor students = database.getExamStudents(examId);
                List<Student> studentList = new ArrayList<Student>();
                List<AnswerSheet> answerSheetList = new ArrayList<AnswerSheet>();

                // Shared by every sheet: the lesson code as a string, the course name and the
                // question count.
                AnswerSheet.ExamInfo examInfo = new AnswerSheet.ExamInfo(lessonCode + "", database.getCourseName(lessonCode + ""), exam.getCount());

                for(int i=0; i<students.getCount(); i++){
                    students.moveToPosition(i);
                    String fullName = students.getString(students.getColumnIndex("adi"));
                    String tcIdentity = students.getString(students.getColumnIndex("tc"));
                    String studentNumber = students.getString(students.getColumnIndex("okulno"));
                    // This local hides the fragment's branchCode field for the rest of the loop
                    // body, so getMessageStatus below receives the student's own branch code.
                    String branchCode = students.getString(students.getColumnIndex("subekodu"));
                    String branchName = students.getString(students.getColumnIndex("subeadi"));
                    String gsmNumber = students.getString(students.getColumnIndex("tel"));
                    String eMail = students.getString(students.getColumnIndex("email"));
                    int studentId = students.getInt(students.getColumnIndex("id"));

                    Student newStudent = new Student(getActivity(), studentId, fullName, tcIdentity, studentNumber, branchCode, branchName, gsmNumber, eMail);
                    studentList.add(newStudent);

                    int messageSent = database.getMessageStatus(tcIdentity, branchCode, lessonCode + "", examCode, term, examId);

                    if(newStudent.fullName.equals("MEHMET KAYA")) {
                        System.out.println("mesaj:" + messageSent);
                    }

                    // i is the student's position in the students cursor.
                    AnswerSheet singleSheet = new AnswerSheet(newStudent, i, examId, examCode, examName, examInfo, exam.getCount(), messageSent);

                    Cursor answers = database.getStudentAnswers(newStudent.studentNumber, examId);
                    String sonuc, cevap;
                    int puan;

                    // Each answer row is stored at its cursor position j, not by its soruno
                    // column.
                    for(int j=0; j<answers.getCount(); j++){
                        answers.moveToPosition(j);
                        sonuc = answers.getString(answers.getColumnIndex("sonuc"));
                        cevap = answers.getString(answers.getColumnIndex("cevap"));
                        puan = answers.getInt(answers.getColumnIndex("puan"));

                        // A "Y" result shows the answer in lower case, so "C" becomes "c". A "0"
                        // result shows a single space in place of the answer. Any other result
                        // keeps the answer as stored.
                        if(sonuc.equals("Y")){
                            cevap = cevap.toLowerCase();
                        }

                        if(sonuc.equals("0")){
                            cevap = " ";
                        }

                        singleSheet.answers[j] = new AnswerSheet.Mark();
                        singleSheet.answers[j].label = sonuc;
                        singleSheet.answers[j].text = cevap;
                        singleSheet.answers[j].points = puan;
                    }
                    answers.close();

                    answerSheetList.add(singleSheet);
                }

                // The whole list of sheets is serialized in one call.
                ObjectMapper mapper = new ObjectMapper();

                try {
                    mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                    // Fields only: getters such as Student.getBranchCode would add names Sonuclar2
                    // cannot read back.
                    mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
                    String outputString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(answerSheetList);

                    System.out.println(outputString);

                    SharedPreferences prefs = getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sonuclar", outputString);
                    // commit is synchronous, so "sonuclar" is stored before finishResults starts
                    // Sonuclar2.
                    editor.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                publishProgress(new String[]{"Hata Oluştu\n" + e});
                success = false;
                e.printStackTrace();

            }
            return null;
        }

        /**
         * Runs on the UI thread, and only when the task was not cancelled.
         */
        protected void finishResults(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // As in AnalysisTask: a detached fragment has no activity to start Sonuclar2 from.
            if (!success || !isAdded()) {
                return;
            }

            // Only "icerik" set to 1 travels in the intent; the sheets reach Sonuclar2 through the
            // "sonuclar" preference.
            Intent intent = new Intent(getActivity(), Sonuclar2.class);
            intent.putExtra("icerik", 1);
            getActivity().startActivity(intent);
        }

        protected void updateMessage(String... progress) {
            progressDialog.setMessage(progress[0]);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return prepareResults((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishResults((String) o);
        }

        /**
         * Runs on the UI thread before doInBackground and, as in AnalysisTask, creates the dialog
         * because a new task has none yet.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Lütfen Bekleyiniz..");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() { // handles canceling
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelled = true;
                                // cancel(true) interrupts the background work, and AsyncTask then
                                // skips onPostExecute, so finishResults does not open Sonuclar2.
                                cancel(true);
                            }
                        });
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateMessage((String[]) values);
        }
    }
}
