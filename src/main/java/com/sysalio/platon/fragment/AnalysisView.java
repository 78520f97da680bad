/*
 * Shows one exam's results as a pie chart of score bands and a candidate list through
 * ResultsAdapter, with action-bar list navigation to filter by branch, menu items to sort question
 * statistics, and Excel report export. onCreateView finds the views and calls setupNavigation,
 * which totals scores per branch, fills the navigation list and draws through updateChart; picking
 * an entry refills results and redraws. Export goes through requestStoragePermission to
 * exportExcel, whose dialog collects a file name and two report fields and hands analysis to
 * AnalysisReportTask, with sendAfterExport set by the menu item that started it. analysis is
 * shared by all these steps and changed in place.
 */
package com.sysalio.platon.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sysalio.platon.R;
import com.sysalio.platon.adapter.ResultsAdapter;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.ExamResult;
import com.sysalio.platon.task.AnalysisReportTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.eazegraph.lib.models.PieModel;
import org.eazegraph.lib.charts.PieChart;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the listener for its own action-bar navigation list and as the click callback that
 * ResultsAdapter receives as this.
 */
public class AnalysisView extends Fragment implements ActionBar.OnNavigationListener, ResultsAdapter.ViewHolder.Callback {

    /**
     * Both storage permissions are checked and requested together under request code 1001, so
     * export only runs once each of them is granted.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};


    /**
     * Must be set before onCreateView, because setupNavigation reads it at once; only the
     * one-argument constructor sets it.
     */
    ExamResult analysis;
    /**
     * Candidates shown for the current navigation entry; rebuilt by setupNavigation and refilled
     * in place by onNavigationItemSelected.
     */
    List<ExamResult.Candidate> results = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Navigation entries; index 0 is the all-branches entry, and each index matches the same
     * position in the action-bar list.
     */
    List<Course> branches = new ArrayList<>();
    DatabaseHelper dbHelper;
    ResultsAdapter adapter;
    PieChart pieChart;
    /**
     * Set by the save or send menu item just before the permission check, and passed on to
     * AnalysisReportTask.
     */
    boolean sendAfterExport;
    /**
     * Mean score over all candidates, also stored on analysis by setupNavigation.
     */
    double average;

    public AnalysisView() {
    }

    /**
     * Fragments recreated by the system go through the empty constructor, which leaves analysis
     * unset; onCreate retains this instance, so a rotation keeps it. This constructor is only for
     * direct creation.
     */
    @SuppressLint("ValidFragment")
    public AnalysisView(ExamResult analysis) {
        this.analysis = analysis;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }



    /**
     * Walks every candidate once, adding its score to the overall sum and to the branch entry
     * whose fullName matches; a candidate with an unseen branch adds its own Course object, reset
     * to its score and a count of one. Example: A 80, A 60, B 90 gives sum 230, entry A with
     * points 140 and count 2, entry B with 90 and 1, then grades 70 and 90. Needs recyclerView and
     * pieChart found and an AppCompatActivity with a support action bar.
     */
    public void setupNavigation() {
        results = new ArrayList<>();
        branches = new ArrayList<>();
        branches.add(new Course("Tüm Şubeler", "0"));
        double sum = 0;
        for (ExamResult.Candidate c : analysis.getStudents()) {
            sum += c.getScore();
            boolean hasThisBranch = false;
            for (Course branch : branches) {
                String fullname = c.getBranch().fullName;
                if (fullname.equals(branch.fullName)) {
                    branch.points += c.getScore();

                    branch.count += 1;
                    hasThisBranch = true;
                }
            }
            if (!hasThisBranch) {
                Course branch = c.getBranch();

                branch.points = c.getScore();
                branch.count = 1;

                branches.add(branch);
            }
            results.add(c);
        }
        // With no candidates this is 0.0 divided by 0, which in double arithmetic gives NaN rather
        // than throwing.
        average = sum / results.size();

        for (Course branch : branches) {
            System.out.println(branch);
            // An entry whose count is zero takes the overall average as its grade, which avoids
            // dividing by zero.
            branch.grade = branch.count != 0 ? branch.points / branch.count : average;
        }
        analysis.setAverage(average);
        android.support.v7.app.ActionBar action = ((AppCompatActivity) getActivity()).getSupportActionBar();

        Context context = action.getThemedContext();
        ArrayAdapter<Course> branchAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, branches);

        // The list position equals the index into branches. onNavigationItemSelected and
        // exportExcel depend on that.
        action.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Passing this routes each selection to onNavigationItemSelected with the list position.
        action.setListNavigationCallbacks(branchAdapter, this);
        action.setTitle(analysis.getExamName());
        action.setSubtitle(null);


        SharedPreferences prefs = getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);


        // Draws the chart and list for all candidates; it reads recyclerView and pieChart, so
        // onCreateView must have found them first.
        updateChart();
    }

    @Override
    public void onAdapterItemClick(int pos) {
        // Forwards the row click to whichever adapter updateChart or sortQuestions created last.
        adapter.selectItem(pos);
    }

    /**
     * Stores the sort key with commit, which writes synchronously, then sorts the question stats
     * in place. "konu" sorts by text with Turkish collation. "soruno" and unknown keys sort by
     * index. "dogru" and "yanlis" sort by correct or wrong rate, highest first; equal rates keep
     * their order.
     */
    public void sortQuestions(final String sortKey) {
        SharedPreferences prefs = getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("teogsonucsirala", sortKey);
        editor.commit();
        Collections.sort(analysis.getQuestions(), new Comparator<ExamResult.QuestionStat>() {
            @Override
            public int compare(ExamResult.QuestionStat a, ExamResult.QuestionStat b) {
                if (sortKey.equals("konu")) {
                    Collator collator = Collator.getInstance(new Locale("tr", "TR"));
                    return collator.compare(a.getText(), b.getText());
                }
                if (sortKey.equals("soruno")) {
                    return a.getIndex() < b.getIndex() ? -1 : 1;
                }
                if (sortKey.equals("dogru")) {
                    return Float.compare(b.getCorrectRate(), a.getCorrectRate());
                }
                if (sortKey.equals("yanlis")) {
                    return Float.compare(b.getWrongRate(), a.getWrongRate());
                }
                return a.getIndex() < b.getIndex() ? -1 : 1;
            }
        });
        // A fresh adapter over analysis makes the list show the new question order.
        adapter = new ResultsAdapter(getActivity(), this, analysis);
        recyclerView.setAdapter(adapter);
    }


    public void updateChart() {
        android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Each call builds a new adapter from analysis, so the list is rebuilt from the current
        // state of analysis after navigation or sorting.
        adapter = new ResultsAdapter(getActivity(), this, analysis);
        recyclerView.setAdapter(adapter);



        // Removing the old slices first keeps repeated calls, from onResume and from each
        // navigation change, from stacking a second set.
        pieChart.clearChart();

        // Five slices, one per score band named in its label, each sized by the matching count
        // getter on analysis.
        pieChart.addPieSlice(new PieModel("Pekiyi 85-100",
                analysis.getHighCount(), Color.parseColor("#4BB2CA")));
        pieChart.addPieSlice(new PieModel("İyi 70-84",
                analysis.getMidHighCount(), Color.parseColor("#80D8FF")));
        pieChart.addPieSlice(new PieModel("Orta 55-69",
                analysis.getMidCount(), Color.parseColor("#F3E5F5")));
        pieChart.addPieSlice(new PieModel("Geçer 45-54",
                analysis.getMidLowCount(), Color.parseColor("#FF80AB")));
        pieChart.addPieSlice(new PieModel("Başarısız 0-44",
                analysis.getLowCount(), Color.parseColor("#ef5350")));
        pieChart.startAnimation();




    }

    /**
     * Sends the file as a FileProvider content Uri through ACTION_SEND, with the school name as
     * the subject.
     */
    public void shareFile(String path) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        Log.v(this.getClass().getSimpleName(), "sPhotoUri=" + Uri.parse(path));

        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, analysis.getExamName());

        // getUriForFile accepts only an authority and a path covered by the app's FileProvider
        // configuration and throws IllegalArgumentException otherwise; the read-grant flag lets
        // the chosen app open the Uri.
        i.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.sysalio.platon.provider", new File(path)));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, "Gönder"));
    }

    @Override
    public boolean isSelectable(int pos) {
        // Every row can be selected.
        return true;
    }

    /**
     * EasyPermissions calls this method again once request 1001 is fully granted, which resumes
     * the export without another menu tap.
     */
    @AfterPermissionGranted(1001)
    public void requestStoragePermission() {
        if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS)) {
            exportExcel();
        } else {
            // The answer comes back through onRequestPermissionsResult, which hands it to
            // EasyPermissions.
            EasyPermissions.requestPermissions(this, "Devam etmek için depolama izni vermeniz gerekmektedir.",
                    1001, PERMISSIONS);
        }
    }

    /**
     * Builds a dialog with a file name field, a line that warns about an existing file, and two
     * report fields; the report file lives at Platon/Raporlar/<name>.xlsx under external storage.
     */
    public void exportExcel() {
        System.out.println("ExceleAktar");
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        long millis = System.currentTimeMillis();
        final String root = Environment.getExternalStorageDirectory().toString();
        String fileName;
        // The default name depends on the selected navigation entry: index 0 gives Analiz_<exam>,
        // any other index gives Analiz_<branch display name>_<exam>, taken from branches at the
        // same index.
        if (activity.getSupportActionBar().getSelectedNavigationIndex() == 0) {
            fileName = "Analiz_" + analysis.getExamName();
        } else {
            fileName = "Analiz_" + branches.get(activity.getSupportActionBar().getSelectedNavigationIndex()).getDisplayName() + "_" + analysis.getExamName();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Analiz Bilgileri");
        System.out.println("alertDialog.setTitle(\"Analiz Bilgileri\")");
        final LinearLayout lay = new LinearLayout(getActivity());

        lay.setOrientation(LinearLayout.VERTICAL);
        final EditText edt = new EditText(getActivity());
        final EditText edt_mudur = new EditText(getActivity());
        final EditText edt_tarih = new EditText(getActivity());
        final TextView txt_var_mi = new TextView(getActivity());

        // The two report fields start from the mudur setting in dbHelper and from
        // analysis.getTitle().
        edt_mudur.setText(dbHelper.getSetting("mudur"));
        edt_tarih.setText(analysis.getTitle());
        edt_tarih.setInputType(InputType.TYPE_CLASS_DATETIME);


        edt.setHint("Dosya Adı");
        edt_mudur.setHint("Okul Müdürü");
        edt_tarih.setHint("Sınav Tarihi");
        lay.addView(edt);

        lay.addView(txt_var_mi);
        lay.addView(edt_mudur);
        lay.addView(edt_tarih);
        alertDialog.setView(lay);

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Warns while the name is typed if a report with that name already exists under
                // Platon/Raporlar on external storage.
                File f = new File(root + "/Platon/Raporlar/" + edt.getText().toString() + ".xlsx");
                if (f.exists()) {
                    txt_var_mi.setText("Bu dosya zaten mevcut. Açmak yada göndermek için Tamam'a tıklayın");
                } else {
                    txt_var_mi.setText("");

                }
            }
        });

        // Setting the name after adding the watcher fires onTextChanged, so the existing-file
        // warning already reflects the default name when the dialog opens.
        edt.setText(fileName);
        alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A blank or all-space name only shows a toast; otherwise the trimmed name is used
                // for the path and for the task.
                if (edt.getText().toString().trim().length() > 0) {
                    dialog.cancel();
                    final File file = new File(root + "/Platon/Raporlar/" + edt.getText().toString().trim() + ".xlsx");
                    // An existing file opens a second dialog to overwrite, open or send it,
                    // instead of writing straight away.
                    if (file.exists()) {
                        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getActivity());
                        alertDialog2.setTitle(edt.getText().toString().trim());
                        alertDialog2.setMessage("Bu isimde bir dosya mevcut.");
                        alertDialog2.setPositiveButton("Üzerine Yaz", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The edited fields go onto analysis before the task is built,
                                // since the task receives analysis itself.
                                analysis.setSubtitle(edt_mudur.getText().toString().trim());
                                analysis.setTitle(edt_tarih.getText().toString().trim());
                                AnalysisReportTask exportTask;
                                // The branch argument is "0" for the all-branches entry and the
                                // selected branch's short name otherwise, read from the selection
                                // at the moment of the click.
                                if (activity.getSupportActionBar().getSelectedNavigationIndex() == 0) {
                                    exportTask = new AnalysisReportTask(getActivity(), analysis, edt.getText().toString().trim(), "0", sendAfterExport);
                                } else {
                                    exportTask = new AnalysisReportTask(getActivity(), analysis, edt.getText().toString().trim(), branches.get(activity.getSupportActionBar().getSelectedNavigationIndex()).getShortName(), sendAfterExport);
                                }
                                exportTask.execute();
                            }
                        });

                        alertDialog2.setNeutralButton("Aç", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Uri fileUri = FileProvider.getUriForFile(
                                        getActivity(),
                                        "com.sysalio.platon.provider",
                                        file);

                                // ACTION_VIEW with the FileProvider Uri and the read grant lets an
                                // outside spreadsheet app open the file; if none is installed,
                                // startActivity throws ActivityNotFoundException and a toast is
                                // shown.
                                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                                        .setStream(fileUri) // uri from FileProvider
                                        .setType("application/vnd.ms-excel")
                                        .getIntent()
                                        .setAction(Intent.ACTION_VIEW)
                                        .setDataAndType(fileUri, "application/vnd.ms-excel")
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    getActivity().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), "Dosya açmak için uygun uygulama bulunamadı", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        alertDialog2.setNegativeButton("Gönder", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Send shares the existing file through shareFile and writes
                                // nothing.
                                shareFile(file.getPath());
                                dialog.cancel();
                            }
                        });
                        alertDialog2.show();
                    } else {
                        // Same steps as the overwrite button, for a name that has no file yet.
                        analysis.setSubtitle(edt_mudur.getText().toString().trim());
                        analysis.setTitle(edt_tarih.getText().toString().trim());
                        AnalysisReportTask exportTask;
                        if (activity.getSupportActionBar().getSelectedNavigationIndex() == 0) {
                            exportTask = new AnalysisReportTask(getActivity(), analysis, edt.getText().toString().trim(), "0", sendAfterExport);
                        } else {
                            exportTask = new AnalysisReportTask(getActivity(), analysis, edt.getText().toString().trim(), branches.get(activity.getSupportActionBar().getSelectedNavigationIndex()).getShortName(), sendAfterExport);
                        }
                        exportTask.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Dosya ismi yazmalısınız.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the analysis menu to the action bar.
        setHasOptionsMenu(true);
        // Kept across a rotation: analysis comes only from the constructor.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.analizmenu, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analizfragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        try {
            // If DatabaseHelper throws IOException, dbHelper stays null and only the stack trace
            // is printed.
            dbHelper = new DatabaseHelper(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        pieChart=view.findViewById(R.id.piechart);

        ToggleButton toggle=view.findViewById(R.id.btngizle);
        toggle.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE, unlike INVISIBLE, also frees the chart's space in the layout.
                pieChart.setVisibility(isChecked ? View.VISIBLE : View.GONE);


            }
        });


        // The layout manager is set before setupNavigation, whose updateChart call attaches the
        // adapter.
        setupRecyclerView(recyclerView);
        setupNavigation();

        return view;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // results is cleared and refilled in place, and the same list object is then handed to
        // analysis.
        results.clear();
        for (ExamResult.Candidate c : analysis.getStudents()) {

            // Position 0 keeps every candidate; any other position keeps those whose branch
            // fullName equals that of the entry at the same index of branches. Example: position 2
            // with branches[2] named B keeps only B's candidates.
            if (position == 0  || c.getBranch().fullName.equals(branches.get(position).fullName)) { //if titles match, display results
                results.add(c);

            }
        }
        analysis.setSortedStudents(results);
        updateChart();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemThatWasSelected = item.getItemId();
        // Every case returns true, and so do unknown items after the switch, so each menu event
        // counts as handled here.
        switch (menuItemThatWasSelected) {
            case android.R.id.home:
                return true;


            case R.id.excelkaydet:
                System.out.println("excelkaydet_menu");

                // false only saves; excelgonder below sets true so the report is also sent.
                sendAfterExport = false;
                requestStoragePermission();
                return true;

            case R.id.excelgonder:

                sendAfterExport = true;
                requestStoragePermission();
                return true;


            case R.id.sirala_soruno:

                sortQuestions("soruno");
                return true;

            case R.id.sirala_dogru:
                sortQuestions("dogru");
                return true;
            case R.id.sirala_yanlis:
                sortQuestions("yanlis");
                return true;
            case R.id.sirala_konu:
                sortQuestions("konu");
                return true;

            default:


                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions handles the request result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume; on first display this follows the draw that onCreateView already
        // made through setupNavigation.
        updateChart();
    }
}
