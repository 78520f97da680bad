/*
 * Shows one student's exam results either as a list of report rows or as two charts: a pie of
 * score bands and a bar per exam score. A toggle button switches between the two. The data arrives
 * either through the constructor or, when that is null, from LoadDataTask. That task reads the
 * student's exams and answers from the database on a worker thread, stores the distribution in the
 * fragment's analysis field, and then draws the charts. A spinner of the class's packages starts a
 * ReportLoadTask for the package chosen. The list is built once by refreshList, and later row
 * clicks pass rows to the adapter to add related topics or expand a topic.
 */
package com.sysalio.platon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.sysalio.platon.R;
import com.sysalio.platon.adapter.AnalysisAdapter;
import com.sysalio.platon.adapter.PackageAdapter.PackageItem;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.model.ScoreDistribution;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.task.ReportLoadTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.BarModel;
import org.eazegraph.lib.models.PieModel;

public class StudentAnalysisFragment extends Fragment implements AnalysisAdapter.AnalysisViewHolder.OnItemActionListener {

    RecyclerView recyclerView;
    AnalysisAdapter adapter;
    DatabaseHelper dbHelper;

    PieChart pieChart;

    Spinner packageSpinner;
    List<Course> lessons = new ArrayList<>();
    /**
     * Click positions are looked up in this list, so it is the list that was given to the adapter
     * when the adapter was built.
     */
    List<Report> shownItems = new ArrayList<>();
    String userCode;

    /**
     * Marks which package the spinner shows when first filled, and is overwritten when the user
     * picks another.
     */
    int selectedPackageId;

    BarChart barChart;

    List<Report> allItems;

    /**
     * LoadDataTask sets this from its worker thread, and showCharts reads it on the UI thread
     * after the task finishes.
     */
    ScoreDistribution analysis;

    /**
     * A null allItems makes onCreateView start LoadDataTask instead of filling the list. A null
     * analysis makes the chart toggle load data before drawing. The student goes into the
     * arguments, which a fragment recreated by the system gets back.
     */
    @SuppressLint("ValidFragment")
    public StudentAnalysisFragment(String userCode, List<Report> allItems, ScoreDistribution analysis, int selectedPackageId) {
        this.userCode = userCode;
        this.allItems = allItems;
        this.analysis = analysis;
        this.selectedPackageId = selectedPackageId;
        Bundle args = new Bundle();
        args.putString("tc", userCode);
        setArguments(args);
    }

    /**
     * The system recreates the fragment through this constructor: only the student comes back, so
     * the screen starts as it does from the student list.
     */
    public StudentAnalysisFragment() {
    }


    /**
     * Maps a score onto a hue from 0 (red) at percentageAt0 to 120 (green) at percentageAt100, at
     * full saturation and brightness. Because factor equals percentageAt100 minus value, the hue
     * is 120 minus 120 times that gap over the range. For example, value 85 with 100 and 25 gives
     * total 75, score 60 and factor 15, so the hue is 120 - 24 = 96.
     */
    public int scoreColor(float value, float percentageAt100, float percentageAt0) {

        float[] color = new float[3];
        float total = percentageAt100 - percentageAt0;
        float score = value - percentageAt0;
        float factor = total - score;

        float hue = 120f - 120f * factor / total;

        color[0] = hue;
        color[1] = 1f;
        color[2] = 1f;
        return Color.HSVToColor(color);
    }

    /**
     * Fills the pie chart from the five score buckets and the bar chart from each exam session.
     * analysis must already hold sessions and computed buckets.
     */
    public void showCharts() {

        // Clearing first stops the slices and bars from stacking up when the charts are shown
        // again, since each check of the toggle with data present calls this.
        pieChart.clearChart();

        int percentageAt0 = 25;

        // Each label shows a bucket's share of all sessions to two decimals, while the slice size
        // is the raw count. For example, 3 of 12 sessions prints 25.00.
        pieChart.addPieSlice(new PieModel("Pekiyi 85-100 %" + String.format("%.2f", ((float) analysis.getBuckets()[4] / analysis.getSessions().length * 100)), analysis.getBuckets()[4], scoreColor(85, 100, percentageAt0)));
        pieChart.addPieSlice(new PieModel("İyi 70-84 %" + String.format("%.2f", ((float) analysis.getBuckets()[3] / analysis.getSessions().length * 100)), analysis.getBuckets()[3], scoreColor(70, 100, percentageAt0)));
        pieChart.addPieSlice(new PieModel("Orta 55-69 %" + String.format("%.2f", ((float) analysis.getBuckets()[2] / analysis.getSessions().length * 100)), analysis.getBuckets()[2], scoreColor(55, 100, percentageAt0)));
        pieChart.addPieSlice(new PieModel("Geçer 45-54 %" + String.format("%.2f", ((float) analysis.getBuckets()[1] / analysis.getSessions().length * 100)), analysis.getBuckets()[1], scoreColor(45, 100, percentageAt0)));
        // The failing band is coloured at the 25 cutoff, which gives hue 0. The other bands use
        // their lower bounds.
        pieChart.addPieSlice(new PieModel("Başarısız 0-44 %" + String.format("%.2f", ((float) analysis.getBuckets()[0] / analysis.getSessions().length * 100)), analysis.getBuckets()[0], scoreColor(25, 100, percentageAt0)));

        pieChart.startAnimation();

        barChart.clearChart();

        ScoreDistribution.ExamSession[] sessions = analysis.getSessions();

        for (ScoreDistribution.ExamSession session : sessions) {
            // Adds one bar per session, in array order, labelled with the session code and
            // coloured by that session's own score through the same 25-to-100 scale.
            BarModel bar = new BarModel(session.getCode(), session.getScore(), scoreColor(session.getScore(), 100, percentageAt0));
            barChart.addBar(bar);
        }

        barChart.startAnimation();

    }


    @Override
    public void onItemClick(int position) {
        // Question rows ignore clicks. Outcomes toggle their selection before related topics are
        // added.
        Report report = shownItems.get(position);

        if (report.isQuestion()) {
            return;
        }

        if (report.isOutcome()) {
            adapter.toggleSelection(position);
        }
        refreshList(report.getId(), report);

    }

    /**
     * Only the first call, with no adapter yet, builds the list, keeping just the reports whose
     * isUnit() is true. Later calls never rebuild or refilter; they only add topics related to
     * a non-null highlight. With a null highlight they do nothing.
     */
    public void refreshList(int topicAdded, Report highlightedTopic) {

        // The first call reads allItems, so allItems must be non-null by then. The adapter keeps
        // the same shownItems list that the click handlers index into.
        if (adapter == null) {
            shownItems = new ArrayList<>();
            for (Report item : allItems) {
                if (item.isUnit()) {
                    shownItems.add(item);
                }
            }

            adapter = new AnalysisAdapter(getActivity(), this, shownItems);
            System.out.println("goster.size(): " + shownItems.size());
            recyclerView.setAdapter(adapter);
        } else {
            if (highlightedTopic != null) {
                // The full report list is passed so the adapter can look up topics related to the
                // clicked row.
                adapter.addRelatedTopics(allItems, highlightedTopic);
            }
        }
    }


    /**
     * Renders the view through its drawing cache and writes it to a fixed reports folder on
     * external storage. A view that yields no cache bitmap writes nothing.
     */
    protected void saveViewAsImage(View view, String name) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) return;
        String svPath = Environment.getExternalStorageDirectory().toString();
        File reportsDir = new File(svPath + "/NotVer/Raporlar");
        // Creates any missing parent folders so the stream can open. A file with the same name is
        // overwritten.
        reportsDir.mkdirs();
        String apo = name + ".jpg";
        File file = new File(reportsDir, apo);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The adapter receives the report at this position of the shown list.
        adapter.expandTopic(shownItems.get(position));
        return true;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads the student back from the arguments. After the system recreates the fragment, this
        // is the only state left, so allItems and analysis start as null.
        userCode = getArguments().getString("tc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ogrencianalizfragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The list stays hidden until data is present. The branch below shows it only when reports
        // came in through the constructor.
        recyclerView.setVisibility(View.GONE);

        try {
            dbHelper = new DatabaseHelper(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        pieChart = (PieChart) view.findViewById(R.id.piechart);
        barChart = (BarChart) view.findViewById(R.id.stackedbarchart);

        packageSpinner = (Spinner) view.findViewById(R.id.spinpaket);

        ToggleButton btnToggle = (ToggleButton) view.findViewById(R.id.btngizle);

        if (allItems == null) {
            // An empty String array is passed, which fits the cast in doInBackground.
            new LoadDataTask(getActivity(), userCode).execute(new String[0]);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            packageSpinner.setVisibility(View.VISIBLE);
            refreshList(0, null);
            // This runs before the check listener is attached further down, so it changes the
            // button without saving images or loading data.
            btnToggle.setChecked(false);
        }


        List<PackageItem> paketler = new ArrayList<>();
        // Position 0 is a placeholder with id 0, so each package sits one position after its
        // cursor row.
        paketler.add(new PackageItem(0, "0", "Paket Seçiniz", "", "", "", null, ""));

        String subeKodu = dbHelper.getBranchCodeForStudent(userCode);
        String subeAdi = dbHelper.getBranchName(subeKodu);
        // The class name is the part of the branch name before the first slash, trimmed. For
        // example, "X / Y" gives "X", and a name without a slash is used whole.
        String sinifAdi = subeAdi.split("/")[0].trim();

        Cursor paketCursor = dbHelper.getPackagesByClass(sinifAdi);

        int selectedPos = 0;

        for (int i = 0; i < paketCursor.getCount(); i++) {
            paketCursor.moveToPosition(i);
            // Columns are looked up by name in each row. Only id is compared with
            // selectedPackageId, and every column goes into the PackageItem.
            int id = paketCursor.getInt(paketCursor.getColumnIndex("id"));
            String uid = paketCursor.getString(paketCursor.getColumnIndex("uid"));
            String paketAdi = paketCursor.getString(paketCursor.getColumnIndex("paketadi"));
            String sinif = paketCursor.getString(paketCursor.getColumnIndex("sinif"));
            String dersKodu = paketCursor.getString(paketCursor.getColumnIndex("derskodu"));
            String dersAdi = paketCursor.getString(paketCursor.getColumnIndex("dersadi"));
            String olusturan = paketCursor.getString(paketCursor.getColumnIndex("olusturan"));
            String tarih = paketCursor.getString(paketCursor.getColumnIndex("tarih"));
            // selectedPos stays 0 (the placeholder) when no package matches selectedPackageId.
            if (id == selectedPackageId)
                selectedPos = i + 1;
            paketler.add(new PackageItem(id, uid, paketAdi, sinif, dersKodu, dersAdi, olusturan, tarih));

        }

        // Packages adapter
        ArrayAdapter dataAdapter = new ArrayAdapter<PackageItem>(getActivity(), R.layout.support_simple_spinner_dropdown_item, paketler);
        packageSpinner.setAdapter(dataAdapter);
        // A copy is needed because the anonymous listener can capture only an effectively final
        // local.
        int initialPosition = selectedPos;

        packageSpinner.setSelection(selectedPos);

        packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection can make the spinner report the initial position itself once it is
                // laid out. Skipping that position avoids a reload, but it also ignores the user
                // choosing that entry again later.
                if (position == initialPosition) return;

                PackageItem item = (PackageItem) packageSpinner.getItemAtPosition(position);
                selectedPackageId = item.getPackageId();

                // The id of the chosen item is stored before the task starts, so it is kept for
                // later use. The task also receives the current analysis, which may still be null.
                ReportLoadTask task = new ReportLoadTask(getActivity(), selectedPackageId, userCode, analysis);

                task.execute(new String[0]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });


        btnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Turning the toggle off first saves both charts as images, then brings back
                    // the list and spinner.
                    saveViewAsImage(barChart, "Grafik1");
                    saveViewAsImage(pieChart, "Grafik2");

                    if (allItems == null) {
                        String subeKodu = dbHelper.getBranchCodeForStudent(userCode);
                        String subeAdi = dbHelper.getBranchName(subeKodu);
                        String sinifAdi = subeAdi.split("/")[0].trim();

                        Cursor paketCursor = dbHelper.getPackagesByClass(sinifAdi);

                        // With no reports passed in, a report load starts on its own only when the
                        // class has exactly one package. Otherwise the user picks one from the
                        // spinner.
                        if (paketCursor.getCount() == 1) {
                            paketCursor.moveToFirst();

                            int id = paketCursor.getInt(paketCursor.getColumnIndex("id"));
                            ReportLoadTask task = new ReportLoadTask(getActivity(), id, userCode, analysis);
                            task.execute(new String[0]);

                        }
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    packageSpinner.setVisibility(View.VISIBLE);
                } else {
                    // With no distribution yet, the task loads it and draws the charts when it
                    // finishes. If it fails or is cancelled, nothing is drawn.
                    if (analysis == null) {
                        new LoadDataTask(getActivity(), userCode).execute(new String[0]);
                    } else
                        showCharts();

                    recyclerView.setVisibility(View.GONE);
                    // INVISIBLE keeps the spinner's space in the layout, while the list is removed
                    // with GONE.
                    packageSpinner.setVisibility(View.INVISIBLE);
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a resume after the adapter exists, this call does nothing, because the highlight is
        // null.
        if (allItems != null) {
            refreshList(0, null);
        }

    }


    /*****************************************************************************************
     *                                  LoadDataTask
     * Reads the student's exams and answers from the database and builds the score distribution.
     *****************************************************************************************/


    public class LoadDataTask extends AsyncTask {
        /**
         * Created in onPreExecute and shown during loading. finishLoading dismisses it and clears
         * the field.
         */
        ProgressDialog progressDialog;
        /**
         * Starts true and becomes false only when loadData catches an exception. finishLoading
         * uses it to decide whether to draw.
         */
        boolean success;
        String userCode;
        private Context context;
        /**
         * A separate helper from the fragment's, opened in onPreExecute on the UI thread before
         * loadData uses it.
         */
        DatabaseHelper dbHelper;

        public LoadDataTask(Context context, String userCode) {
            this.context = context;
            success = true;
            this.userCode = userCode;
        }


        /**
         * Runs on the worker thread and sets the fragment's analysis field once a student's
         * distribution is complete. Each matching student row replaces it, so only the last row's
         * distribution remains. Returns null early when cancelled, leaving analysis as it was.
         */
        protected String loadData(String[] params) {
            try {
                Cursor cursor;
                // Every row matching the student is processed in turn. An empty cursor builds
                // nothing and leaves analysis unchanged.
                cursor = dbHelper.getStudentByTc(userCode);

                for (int i = 0; i < cursor.getCount(); i++) {
                    if (isCancelled()) return null;
                    cursor.moveToPosition(i);

                    String adi = cursor.getString(cursor.getColumnIndex("adi"));
                    String tcno = cursor.getString(cursor.getColumnIndex("tc"));
                    String okulno = cursor.getString(cursor.getColumnIndex("okulno"));
                    String subekodu = cursor.getString(cursor.getColumnIndex("subekodu"));
                    String subeadi = cursor.getString(cursor.getColumnIndex("subeadi"));
                    String tel = cursor.getString(cursor.getColumnIndex("tel"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    int dbId = cursor.getInt(cursor.getColumnIndex("id"));

                    Student student = new Student(context, dbId, adi, tcno, okulno, subekodu, subeadi, tel, email);


                    ScoreDistribution distribution = new ScoreDistribution(student);

                    Cursor cursorExam = dbHelper.getExamsByStudent(student.getStudentNumber());

                    // The session array is sized from the exam count before filling, so index j of
                    // the cursor becomes index j of the array.
                    distribution.setSessions(new ScoreDistribution.ExamSession[cursorExam.getCount()]);

                    for (int j = 0; j < cursorExam.getCount(); j++) {
                        if (isCancelled()) return null;
                        cursorExam.moveToPosition(j);
                        String examUid = cursorExam.getString(cursorExam.getColumnIndex("id"));
                        String examCode = cursorExam.getString(cursorExam.getColumnIndex("sinavkodu"));
                        String examName = cursorExam.getString(cursorExam.getColumnIndex("sinavadi"));
                        // The course is resolved from letters inside the exam code rather than
                        // from a stored column.
                        String lessonCode = lessonCodeFor(examCode);
                        ScoreDistribution.ExamSession.Institution course = new ScoreDistribution.ExamSession.Institution(lessonCode, dbHelper.getCourseName(lessonCode));
                        ScoreDistribution.ExamSession session = new ScoreDistribution.ExamSession(examUid, examCode, examName, course);

                        Cursor sorularCursor = dbHelper.getStudentAnswers(student.studentNumber, examUid);

                        session.setAnswers(new ScoreDistribution.ExamSession.Answer[sorularCursor.getCount()]);
                        // An exam's score is the plain sum of the points of its answer rows.
                        int score = 0;
                        for (int p = 0; p < sorularCursor.getCount(); p++) {
                            // Progress carries five strings: a message, the exam index, the exam
                            // count, the answer index and the answer count. Both indexes start at
                            // 0.
                            publishProgress(new String[]{"Cevaplar alınıyor..", "" + j, cursorExam.getCount() + "", p + "", sorularCursor.getCount() + ""});
                            sorularCursor.moveToPosition(p);
                            String sonuc = sorularCursor.getString(sorularCursor.getColumnIndex("sonuc"));
                            String cevap = sorularCursor.getString(sorularCursor.getColumnIndex("cevap"));
                            int puan = sorularCursor.getInt(sorularCursor.getColumnIndex("puan"));
                            score += puan;

                            // A result of "Y" stores the answer in lower case, and a result of "0"
                            // replaces it with a single space. Any other result keeps the answer
                            // as read.
                            if (sonuc.equals("Y"))
                                cevap = cevap.toLowerCase();
                            if (sonuc.equals("0"))
                                cevap = " ";


                            session.getAnswers()[p] = new ScoreDistribution.ExamSession.Answer();
                            session.getAnswers()[p].setResult(sonuc);
                            session.getAnswers()[p].setText(cevap);
                            session.getAnswers()[p].setPoints(puan);

                            // Questions are numbered from 1 for the topic lookup, so answer row p
                            // maps to question p + 1.
                            session.getAnswers()[p].setTopic(dbHelper.getTopicForQuestion(examUid, (p + 1) + ""));
                        }

                        sorularCursor.close();
                        session.setScore(score);
                        distribution.getSessions()[j] = session;
                    }

                    // The buckets are computed only after every session is filled, and the
                    // distribution is published to the fragment only after that.
                    distribution.computeBuckets();
                    analysis = distribution;

                }
            } catch (Exception e) {
                // The error goes out as a single-string progress, which updateProgress shows only
                // as the dialog message.
                publishProgress(new String[]{"Hata Oluştu\n" + e});
                success = false;
                e.printStackTrace();
            }
            return null;
        }


        /**
         * The letters are tested in a fixed order, and the first one contained wins. For example,
         * a code containing both "T" and "M" gives "1". A code with none of the six letters gives
         * "0".
         */
        private String lessonCodeFor(String examCode) {
            if (examCode.contains("M"))
                return "1";
            else if (examCode.contains("T"))
                return "2";
            else if (examCode.contains("F"))
                return "3";
            else if (examCode.contains("S"))
                return "4";
            else if (examCode.contains("I"))
                return "5";
            else if (examCode.contains("D"))
                return "6";
            else
                return "0";
        }

        protected void finishLoading(String result) {
            // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // this method does not run and no charts are drawn.
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }


            if (!success) {
                return;
            }

            // Draws from the analysis field that loadData set on the worker thread.
            showCharts();
        }

        /**
         * Arrays longer than three set the primary bar from exam index over exam count and the
         * secondary bar from answer index over answer count. For example, {msg, "1", "4", "5",
         * "20"} gives 25 with "1/4" and a secondary 25. Because indexes start at 0, the last exam
         * of 4 shows 75.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setMessage(progress[0]);
            if (progress.length > 3) {
                int sinavYuzde = (int) ((float) Integer.valueOf(progress[1]) / (float) Integer.valueOf(progress[2]) * 100);
                progressDialog.setProgress(sinavYuzde);
                progressDialog.setProgressNumberFormat(progress[1] + "/" + progress[2]);

                int cevapYuzde = (int) ((float) Integer.valueOf(progress[3]) / (float) Integer.valueOf(progress[4]) * 100);
                progressDialog.setSecondaryProgress(cevapYuzde);
            } else if (progress.length > 1) {

                int yuzde = (int) ((float) Integer.valueOf(progress[1]) / (float) Integer.valueOf(progress[2]) * 100);
                progressDialog.setProgress(yuzde);
                progressDialog.setProgressNumberFormat(progress[1] + "/" + progress[2]);

            }
        }


        // AsyncTask methods

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String array, which becomes this params array itself, so the
            // cast holds.
            return loadData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishLoading((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // An IOException here is only printed and leaves dbHelper null for loadData.
                dbHelper = new DatabaseHelper(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Bekleyiniz..");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sets the flag that loadData checks before each student row
                        // and each exam.
                        cancel(true);
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            updateProgress((String[]) progress);
        }
    }


}
