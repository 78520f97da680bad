package com.sysalio.platon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sysalio.platon.R;
import com.sysalio.platon.adapter.AnalysisAdapter;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.task.ResultLoadTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sonuçların kazanım bazlı analiz edildiği fragment dosyası
 */
@SuppressLint("ValidFragment")
public class OutcomeAnalysisFragment extends Fragment implements android.support.v7.app.ActionBar.OnNavigationListener, AnalysisAdapter.AnalysisViewHolder.OnItemActionListener {
    /**
     * Only reports whose isUnit() is true are kept here, and the positions given to onItemClick
     * and onItemLongClick index this list, not outcomes.
     */
    List<Report> visibleOutcomes = new ArrayList<>(); // Ekrana çizilecek olan liste
    List<Report> outcomes; // Ekrana  çizilecek olan tüm kazanım sonuç raporlarını içerir
    List<Integer> packageIds; // Dropdownda kullanılacak paketlerin id leri
    List<String> packageNames; // Dropdownda kullanılacak paketlerin isimleri
    String selectedPackageName; // Seçilmiş paketin ismi
    DatabaseHelper database; // Veritabanı işlemlerini saklar
    AnalysisAdapter adapter;
    RecyclerView recyclerView;
    boolean withAnswers;

    /**
     * The argument list must not be null because size() is called on it. The no-argument
     * constructor leaves outcomes null, so drawing, sorting and the analysis menu item all do
     * nothing.
     */
    public OutcomeAnalysisFragment(List<Report> kazanimlar, boolean withAnswers) {
        this.outcomes = kazanimlar;
        this.withAnswers = withAnswers;
        System.out.println("kazanimlar.size(): " + kazanimlar.size());
    }

    public OutcomeAnalysisFragment() {

    }

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @Override
    public void onItemClick(int i) {
        // A question row only toggles its selection. An outcome toggles and then loads related
        // topics. Any other report goes straight to showOutcomes.
        Report report = visibleOutcomes.get(i);

        if (report.isQuestion()) {
            adapter.toggleSelection(i);
            return;
        } else if (report.isOutcome()) {
            adapter.toggleSelection(i);
        }

        showOutcomes(report.getId(), report);
    }

    // Ekrana kazanımları çiz
    public void showOutcomes(int index, Report kazanim) {
        // The adapter is built only once, from the filtered list. Later calls with a null report,
        // such as from onResume, leave the list as it is, and a non-null report only adds its
        // related topics.
        if (adapter == null) {
            visibleOutcomes = new ArrayList<>();

            for (Report r : outcomes) {
                if (r.isUnit()) {
                    visibleOutcomes.add(r);
                }
            }

            adapter = new AnalysisAdapter(getActivity(), this, visibleOutcomes);
            System.out.println("goster.size(): " + visibleOutcomes.size());
            recyclerView.setAdapter(adapter);
        } else {
            if (kazanim != null) {
                adapter.addRelatedTopics(outcomes, kazanim);
            }
        }
    }

    // Listeyi verilen ölçüte göre sırala
    public void sortOutcomes(final String order) {
        // A null or empty outcomes list leaves the current adapter and order untouched.
        if (outcomes == null) {
            return;
        }

        if (!(outcomes.size() > 0)) {
            return;
        }

        visibleOutcomes = new ArrayList<>();

        for (Report r : outcomes) {
            if (r.isUnit()) { // Gösterilecek kazanımları listeye ekle
                visibleOutcomes.add(r);
            }
        }

        // "basari" sorts by the right ratio (getCorrectRatio, as AnalysisAdapter.sortTopics does)
        // from highest to lowest, equal ratios keeping their order. "unite" and any other value
        // sort by id from lowest to highest.
        Collections.sort(visibleOutcomes, new Comparator<Report>() {
            public int compare(Report o1, Report o2) {

                if (order.equals("basari")) {
                    return Float.compare(o2.getCorrectRatio(), o1.getCorrectRatio());
                } else if (order.equals("unite")) {
                    return Integer.compare(o1.getId(), o2.getId());
                } else {
                    return Integer.compare(o1.getId(), o2.getId());
                }
            }
        });

        // A new adapter replaces the old one so that click positions refer to the newly sorted
        // visibleOutcomes.
        adapter = new AnalysisAdapter(getActivity(), this, visibleOutcomes);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setSortOrder(order);
    }

    @Override
    public boolean onItemLongClick(int i) {
        adapter.expandTopic(visibleOutcomes.get(i));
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
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.kazanimanalizmenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kazanimanaliz, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

        try {
            // Veritabanı işlemleri için
            database = new DatabaseHelper(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        initRecyclerView(recyclerView);

        // outcomes is non-null only when the fragment was built with the two-argument constructor.
        if (outcomes != null) {
            showOutcomes(0, null);
        }

        // Veritabanından paketleri id ve isimleri ile getir
        packageIds = new ArrayList<>();
        packageNames = new ArrayList<>();

        // Entry 0 is the placeholder title. packageIds and packageNames must stay aligned by
        // index, because onNavigationItemSelected reads both at the same position.
        packageIds.add(0);
        packageNames.add("Kazanım Paketi Seçiniz");

        Cursor curPackage = database.getPackages();

        try {
            if (curPackage.getCount() != 0) {
                while (curPackage.moveToNext()) {
                    int id = curPackage.getInt(curPackage.getColumnIndex("id"));
                    String name = curPackage.getString(curPackage.getColumnIndex("paketadi"));

                    packageIds.add(id);
                    packageNames.add(name);
                }
            }
        } finally {
            // The cursor and the helper are closed even if reading a row throws.
            curPackage.close();
            database.close();
        }

        // Action bar e dropdown ekle
        final AppCompatActivity actionBarActivity = ((AppCompatActivity) getActivity());
        final Context actionBarThemedContext = actionBarActivity.getSupportActionBar().getThemedContext();
        final ArrayAdapter<String> packageAdapter = new ArrayAdapter<>(actionBarThemedContext, android.R.layout.simple_spinner_dropdown_item, packageNames);
        // This fragment becomes the callback for the action bar list, so picking a package calls
        // onNavigationItemSelected.
        actionBarActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBarActivity.getSupportActionBar().setListNavigationCallbacks(packageAdapter, this);

        return root;
    }

    // Action bar dropdown seçildiğinde
    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // Position 0 is the placeholder title, so choosing it starts no load and reports the event
        // as unhandled.
        if (position == 0) { // Başlık olduğu için geç
            return false;
        }

        int id = packageIds.get(position);
        selectedPackageName = packageNames.get(position);

        new ResultLoadTask(getActivity(), id, withAnswers).execute();

        return true;
    }

    // Menüdeki seçenekler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;

            case R.id.analiz:
                if (outcomes == null) {
                    return true;
                }

                if (!(outcomes.size() != 0)) {
                    return true;
                }

                // The analysis load uses getPackageId() of the first report, with withAnswers forced
                // to true.
                new ResultLoadTask(getActivity(), outcomes.get(0).getPackageId(), true).execute();
                return true;

            case R.id.sirala_basari:
                sortOutcomes("basari");
                return true;

            case R.id.sirala_unite:
                sortOutcomes("unite");
                return true;
        }
        
        // Menu items not matched above are also reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kazanım raporları varsa ekrana çizmek icin
        if (outcomes != null) {
            showOutcomes(0, null);
        }
    }
}
