/*
 * Displays stored exam result sheets in a grid and lets the user filter them by branch, sort them,
 * select them for deletion or message editing, edit a student's phone and e-mail, and export the
 * shown sheets to Excel. onCreate parses the "sonuclar" preference as JSON into tumsonuclar, then
 * sube_olustur computes the overall and per-branch averages and fills goster and the branch list
 * that drives the action-bar navigation. goster holds the sheets currently shown, as the same
 * objects that are in tumsonuclar, and ResultGridAdapter renders it alongside the parallel
 * selected array. refreshGrid rebuilds the adapter and, unless allSelected is set, reallocates
 * selected, so every change to goster must be followed by refreshGrid before selected is indexed
 * again.
 */
package com.sysalio.platon.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gc.materialdesign.views.ButtonFloat;
import com.sysalio.platon.R;
import com.sysalio.platon.model.AnswerSheet;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.task.ExcelReportTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class Sonuclar extends AppCompatActivity implements ActionBar.OnNavigationListener {

    /**
     * Checked and requested together by requestStoragePermissionAndExport before the Excel export;
     * request code 1001 ties a later grant back to that method.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] smsPermissions = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Only mode 0 makes refreshGrid rebuild the adapter, and nothing in this class assigns another
     * value.
     */
    int listMode = 0;
    private BroadcastReceiver smsSentReceiver;
    private BroadcastReceiver smsDeliveredReceiver;
    DatabaseHelper dbHelper;
    protected SQLiteDatabase database;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int term;
    private ProgressDialog progressDialog;
    /**
     * Static, so it points at the grid of the most recently created instance.
     */
    public static GridView gridView;
    public int selectedPosition = -1;
    /**
     * Holds the running ActionMode or null; the checkbox handler starts a mode when this is null
     * and something is ticked, and onDestroyActionMode clears it.
     */
    protected Object activeActionMode;
    /**
     * One flag per entry of goster, indexed by grid position; refreshGrid replaces it with an
     * all-false array of goster's size whenever allSelected is false.
     */
    private boolean[] selected;
    private int itemCount;
    /**
     * Set only by the select-all action so that the next refreshGrid keeps the all-true array;
     * refreshGrid clears it right after, so it survives exactly one refresh.
     */
    private boolean allSelected = false;
    /**
     * Overall average from sube_olustur, copied into every sheet's ratio.
     */
    double ort;

    /**
     * All loaded sheets; deletions rebuild it as a new ArrayList because the list made from the
     * parsed array by Arrays.asList is fixed-size.
     */
    List<AnswerSheet> tumsonuclar = new ArrayList<AnswerSheet>();
    /**
     * Sheets currently shown, filtered by the chosen branch and ordered by sortBy; the adapter,
     * the export and all selection indices refer to this list.
     */
    List<AnswerSheet> goster = new ArrayList<AnswerSheet>();
    /**
     * Branch entries for the navigation dropdown; index 0 is the "Tüm Şubeler" entry, which shows
     * every sheet.
     */
    List<Course> subeler = new ArrayList<Course>();

    int schoolId;

    /**
     * Drives the contextual bar opened by ticking a checkbox; each action reads the indices set in
     * selected as positions in goster.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Toggles between selecting every shown sheet and clearing all of them: with 3 of
                // 5 ticked, all 5 become ticked; with 5 of 5 ticked, none stay.
                case R.id.hepsi:
                    int size = goster.size();
                    if (countSelected() < size) {
                        for (int i = 0; i < size; i++) {
                            selected[i] = true;
                        }
                        // Keeps the following refreshGrid from replacing the all-true array.
                        allSelected = true;

                    }
                    else {
                        for (int i = 0; i < size; i++) {
                            selected[i] = false;
                        }
                        allSelected = false;
                    }

                    mode.setTitle(countSelected() + "");
                    refreshGrid();
                    return true;
                case R.id.duzenle:
                    // The refreshGrid inside the loop swaps selected for a fresh all-false array,
                    // so after the first ticked index the loop finds no more and only that sheet's
                    // message is edited.
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            refreshGrid();
                            editMessage(i);
                            mode.finish();
                        }
                    }
                    return true;



                // Only shows the dialog that points to the separate SMS app; nothing is sent from
                // here.
                case R.id.gonder:
                    showSmsInfo();
                    mode.finish();
                    return true;
               // On confirmation, deleteSelected deletes the selected sheets from the database
               // and the lists.
               case R.id.sil:
                    AlertDialog.Builder builderSil = new AlertDialog.Builder(Sonuclar.this);
                    builderSil.setMessage("Emin misiniz?");
                    builderSil.setCancelable(true);
                    builderSil.setTitle("Sil");
                    builderSil.setIcon(R.drawable.no);
                    builderSil.setPositiveButton("Evet",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    deleteSelected();
                                    mode.finish();
                                }
                            });

                    builderSil.setNegativeButton("Hayır",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertSil = builderSil.create();
                    alertSil.show();
                    // Returns before the shared finish below, so the mode stays open until the
                    // user confirms the deletion.
                    return true;
                // Any other item also shows the SMS app dialog, then falls through to finish the
                // mode and redraw the grid.
                default:
                    showSmsInfo();

            }
            mode.finish();
            refreshGrid();
            return false;

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.smsmenu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this lets the next checkbox tick start a new mode; the selected flags
            // themselves are left untouched.
            activeActionMode = null;
            selectedPosition = -1;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

    };

    /**
     * Static so any Context can show it; because the dialog is not cancelable, its only way out is
     * the Git button, which opens the link in R.string.sms_apk_link.
     */
    public static void showSmsInfoDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("SMS gönderme")
                .setCancelable(false)
                .setMessage(context.getString(R.string.sms_apk_alert) + "\n" + context.getString(R.string.sms_apk_link))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Git", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.sms_apk_link)));
                        // NEW_TASK is needed because the context passed in need not be an
                        // Activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Keeps each sheet whose seq is not in ids, in its current order, and stores them in a new
     * ArrayList. For example, ids [4, 9] drops the sheets with seq 4 and 9, and a duplicate id has
     * no further effect.
     */
    private void removeResultsById(List<Integer> ids) {
        List<AnswerSheet> newResults = new ArrayList<>();
        for (AnswerSheet result : tumsonuclar) {
            boolean add = true;
            for (int id : ids) {
                if (result.seq == id) {
                    add = false;
                }
            }
            if(add)
                newResults.add(result);
        }
        tumsonuclar = new ArrayList<>();
        for (AnswerSheet result : newResults) {
            tumsonuclar.add(result);
        }
    }
    /**
     * Deletes from the database each shown sheet whose flag is set, keyed by student number,
     * title, term, exam name and body, then drops the same sheets from tumsonuclar by seq.
     * sube_olustur then recomputes the averages, goster and the branch list from what remains, and
     * its refreshGrid resets the selection to the new size.
     */
    private void deleteSelected()
    {

        System.out.println("goster.size"+goster.size());
        System.out.println("thumbnailsselection.size"+selected.length);
        List<Integer> removed = new ArrayList<>();
        for (int i = 0; i <goster.size(); i++) {
            System.out.println("goster.adi" + goster.get(i).student.fullName);
            System.out.println("goster.id" + goster.get(i).seq);
            if (selected[i]) {
                dbHelper.deleteAnswersAndNotes(goster.get(i).student.studentNumber, goster.get(i).title, term, goster.get(i).exam.name, goster.get(i).body);
                removed.add(goster.get(i).seq);
            }
        }
        removeResultsById(removed);
        sube_olustur();
    }
    private void showSmsInfo() {
        showSmsInfoDialog(this);
    }

    /**
     * Edits the SMS template stored under "sonucsmssablon", the same key editMessage renders from.
     * The preview fills every placeholder with fixed sample values and is redone on each
     * keystroke, so the user sees the result while typing.
     */
    private void showSmsTemplateDialog(){
        final String template = prefs.getString("sonucsmssablon", "#a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        final TextView textInfo = new TextView(this);
        final TextView preview = new TextView(this);

        input.setHint("SMS Şablonu\n Örnek: #a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2 Ogrenci Cevapları:#c");
        input.setText(template);
        textInfo.setText("#a: Ad Soyad #s1: Kısa Şube Adı\n" + "#s2: Uzun Şube Adı #d: Ders Adı\n" + "#i: Sınav Adı #p: Puan\n" + "#o1: Genel Ortalama #o2: Şube Ortalama\n" + "#c: Öğrenci Cevapları");
        // preview of the template filled with sample values
        preview.setText(template
                .replace("#a","AYSE DEMIR")
                .replace("#s1","8A")
                .replace("#s2","8. Sınıf / A Şubesi")
                .replace("#d","FEN BİLİMLERİ")
                .replace("#i","GENEL TARAMA")
                .replace("#p","75")
                .replace("#o1","65,42")
                .replace("#o2","69,53")
                .replace("#c","AaBDB-DcB D-BBCDA-ddABB")
        );

        input.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String replaced = s.toString()
                        .replace("#a","AYSE DEMIR")
                        .replace("#s1","8A")
                        .replace("#s2","8. Sınıf / A Şubesi")
                        .replace("#d","FEN BİLİMLERİ")
                        .replace("#i","GENEL TARAMA")
                        .replace("#p","75")
                        .replace("#o1","65,42")
                        .replace("#o2","69,53")
                        .replace("#c", "AaBDB-DcB D-BBCDA-ddABB");
                preview.setText(replaced);
            }
        });

        layout.addView(textInfo);
        layout.addView(input);
        layout.addView(preview);

        builder.setView(layout);

        // Set up the button
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the next editMessage already reads the new
                // template.
                String template = input.getText().toString();
                prefsEditor.putString("sonucsmssablon", template);
                prefsEditor.commit();
            }
        });
        builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }


    /**
     * The annotation makes EasyPermissions call this method again once code 1001 is granted. The
     * export covers goster, so only the branch and order currently shown.
     */
    @AfterPermissionGranted(1001)
    public void requestStoragePermissionAndExport() {
        if(EasyPermissions.hasPermissions(this, storagePermissions)){
            new ExcelReportTask(this, true, goster).execute();
        }else{
            EasyPermissions.requestPermissions(this, "Devam etmek için depolama izni vermeniz gerekmektedir.", 1001, storagePermissions);
        }
    }

    /**
     * answerCode is edited as the mobile number and resultCode as the e-mail address. Saving
     * writes both to the database by classCode, but only answerCode is updated in memory.
     */
    public void editContact(final int position) {
        String cep = goster.get(position).student.answerCode;
        String eposta = goster.get(position).student.resultCode;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(goster.get(position).student.fullName);

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        final EditText input2 = new EditText(this);
        input.setText(cep);
        input2.setText(eposta);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint("Cep Telefonu");
        input2.setHint("E-posta Adresi");

        input.requestFocus(0);
        layout.addView(input);
        layout.addView(input2);
        builder.setView(layout);

        builder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String cep = input.getText().toString();
                String eposta = input2.getText().toString();

                dialog.cancel();
                dbHelper.saveContactByNo(goster.get(position).student.classCode,cep,eposta);

                // The shown sheet is the same object as its entry in tumsonuclar.
                goster.get(position).student.answerCode = cep;

                // getView treats an answerCode shorter than three characters as no phone, so after
                // this refresh a saved number of three or more characters switches the row tap
                // from editContact to editMessage.
                refreshGrid();
            }});

        builder.setNeutralButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    /**
     * Stores the key under "sonucsirala" and sorts goster and tumsonuclar in place by it, so a
     * later branch change refilters in the same order. "ad" orders by full name with a collator
     * (Turkish for goster, default locale for tumsonuclar), "okulno" by school number ascending,
     * and any other key by upper-cased branch name.
     */
    public void sortBy(final String sortKey) {

        prefsEditor.putString("sonucsirala",sortKey);
        prefsEditor.commit();

        Collections.sort(goster,new Comparator()
        {
            public int compare(Object obj1,Object obj2)
            {
                if (sortKey.equals("ad")) {
                    Collator tr = Collator.getInstance(new Locale("tr", "TR"));
                    return tr.compare(((AnswerSheet)obj1).student.fullName,((AnswerSheet)obj2).student.fullName);
                }
                else if (sortKey.equals("okulno")) {
                    return Integer.compare(((AnswerSheet)obj1).student.getSchoolNumber(), ((AnswerSheet)obj2).student.getSchoolNumber());
                }
                else if (sortKey.equals("puan")) {
                    // Operands are swapped for a descending order: for 85 and 70 this returns
                    // compare(70, 85) = -1, so 85 comes first.
                    return Integer.compare(((AnswerSheet)obj2).sumPoints(), ((AnswerSheet)obj1).sumPoints());
                }
                else
                    return (((AnswerSheet)obj1).student.level.getName().toUpperCase(Locale.getDefault())).compareTo((((AnswerSheet)obj2).student.level.getName().toUpperCase(Locale.getDefault())));
            }
        });
        Collections.sort(tumsonuclar,new Comparator()
        {
            public int compare(Object obj1,Object obj2)
            {
                if (sortKey.equals("ad")) {
                    return Collator.getInstance(Locale.getDefault()).compare(((AnswerSheet)obj1).student.fullName,((AnswerSheet)obj2).student.fullName);
                }
                else if (sortKey.equals("okulno")) {
                    return Integer.compare(((AnswerSheet)obj1).student.getSchoolNumber(), ((AnswerSheet)obj2).student.getSchoolNumber());
                }
                else if (sortKey.equals("puan")) {
                    return Integer.compare(((AnswerSheet)obj2).sumPoints(), ((AnswerSheet)obj1).sumPoints());
                }
                else
                    return (((AnswerSheet)obj1).student.level.getName().toUpperCase(Locale.getDefault())).compareTo((((AnswerSheet)obj2).student.level.getName().toUpperCase(Locale.getDefault())));
            }
        });
        refreshGrid();
    }

    /**
     * Rebuilds goster from every sheet and subeler from their branches, and computes the averages.
     * Branches match only when both shortName and fullName are equal. The first sheet of a new
     * branch contributes its own level object as the entry, so later matching sheets add to that
     * object's points and count.
     */
    public void sube_olustur()
    {
        goster = new ArrayList<AnswerSheet>();
        // Recreated on each call, so the dropdown always starts with the all-branches entry at
        // index 0.
        subeler = new ArrayList<Course>();
        subeler.add(new Course("Tüm Şubeler","0"));
        double top = 0;
        for (AnswerSheet n : tumsonuclar)
        {
            int puan = n.sumPoints();
            // Zero scores are left out of the sum but still count in the divisor below: scores 80,
            // 0 and 60 give top 140 and ort 140 / 3 ≈ 46.67.
            if (puan!=0){
                top+= puan;
            }
            boolean yeni = true;
            for (Course sube : subeler)
            {
                if (n.student.level.shortName.equals(sube.shortName)&&(n.student.level.fullName.equals(sube.fullName)))
                {
                    sube.points += puan;
                    sube.count += 1;
                    yeni = false;
                }
            }
            if (yeni==true){
                Course sube = n.student.level;
                sube.points = puan;
                sube.count = 1;
                subeler.add(sube);
            }
            goster.add(n);

        }
        // With no sheets this is 0.0 / 0, which yields NaN for a double.
        ort=top/tumsonuclar.size();
        for (Course sube:subeler)
        {
            System.out.println(sube);
            // An entry whose count is zero gets the overall average, which avoids dividing by
            // zero.
            sube.grade = sube.count!=0? sube.points/sube.count : ort;
        }
        // Each shown sheet gets the overall average in ratio and its branch's average in
        // level.grade.
        for (AnswerSheet n:goster)
        {
            n.ratio = ort;
            System.out.println("sonuc.ort: "+n.ratio);
            for (Course sube:subeler)
            {
                if (n.student.level.shortName.equals(sube.shortName)&&(n.student.level.fullName.equals(sube.fullName)))
                {
                    System.out.println("sube.ort: "+sube.grade);
                    n.student.level.grade = sube.grade;
                    System.out.println("sonuc.ogrenci.sube.ort: "+n.student.level.grade);
                }
            }
        }
        System.out.println("genelort: "+ort);
        // The themed context makes the dropdown rows follow the action bar's styling.
        Context yeniContext = getSupportActionBar().getThemedContext();
        ArrayAdapter<Course> kisaltmalar = new ArrayAdapter<Course>(yeniContext,android.R.layout.simple_spinner_dropdown_item,subeler);

        // Installing the list also registers this activity as the listener, so picking an entry
        // refilters goster in onNavigationItemSelected.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(kisaltmalar,Sonuclar.this);
        refreshGrid();

    }

    /**
     * Opens the message for one shown sheet, titled with its answerCode and prefilled by rendering
     * the saved template against that sheet. Accepting stores the text and sets locked only when
     * the trimmed input is longer than one character; shorter input leaves the sheet unchanged.
     */
    public  void editMessage(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(goster.get(position).student.answerCode);

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);

        final String template = prefs.getString("sonucsmssablon", "#a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2");
        input.setText(goster.get(position).render(template));
        layout.addView(input);
        builder.setView(layout);
        builder.setNegativeButton("İptal", null);
        builder.setPositiveButton("Değiştir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().trim().length() > 1){

                    goster.get(position).text = input.getText().toString();
                    goster.get(position).locked = true;
                    onListModeChanged(listMode);
                    refreshGrid();
                }
            }
        });
        builder.show();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        protected TextView  text,text2;
        protected CheckBox checkbox;
        protected ImageView thumbnail;
        protected ImageView messageIcon;
    }
    /**
     * Redraws the grid with a new adapter over goster and tries to keep the scroll position. Any
     * exception is swallowed, for example the NullPointerException that would come from a null
     * gridView.
     */
    public void refreshGrid()
    {
        try{
            int position = gridView.getFirstVisiblePosition();
            if (listMode == 0)
            {
                if(allSelected==false){
                    itemCount = goster.size();
                    selected = new boolean[itemCount];
                }
                gridView.setAdapter(new ResultGridAdapter(this));
                allSelected = false;
            }
            // Scrolls to one past the first visible item; at the top (position 0) no call is made.
            if (position != 0)
                gridView.setSelection(position + 1);
        } catch (Exception e) {}
    }
    public void onListModeChanged(int tmpListMode) {
    }

    /**
     * Needs selected to be non-null, which holds after the first refreshGrid in list mode 0.
     */
    public  int countSelected() {
        int count = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) count++;
        }
        return count;
    }
    /**
     * The order matters: the term and preferences are read first, the layout is set before
     * gridView is looked up, and sube_olustur runs last because it needs the action bar, the grid
     * and the loaded sheets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            dbHelper = new DatabaseHelper(this);
            // term is one of the keys deleteSelected passes when removing a sheet's answers and
            // notes.
            term = Integer.valueOf(dbHelper.getSetting("donem"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dbHelper.close();

        setContentView(R.layout.sonuclar);

        gridView = (GridView) findViewById(R.id.grid2);
        progressDialog = new ProgressDialog(this);
        ButtonFloat excelButton = (ButtonFloat) findViewById(R.id.yenisms);
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermissionAndExport();
            }
        });

        onListModeChanged(listMode);

        // Falls back to 0 when the launching intent has no "okul_Id" extra.
        schoolId = getIntent().getIntExtra("okul_Id",0);

        try {
            database = new DatabaseHelper(this).getWritableDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String sonuclar_json = prefs.getString("sonuclar", "");
        System.out.println("Sonuclar jsonexceltel" + sonuclar_json);
        ObjectMapper mapper = new ObjectMapper();
        // The sheets are stored by their fields (ResultsTask) and read back into the fields:
        // Student.setAnswerCode would save to the database through a null context.
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        try {
            // An empty or unparsable string throws, and the catch leaves tumsonuclar as the empty
            // list, so the grid shows no rows.
            tumsonuclar = Arrays.asList(mapper.readValue(sonuclar_json,AnswerSheet[].class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        sube_olustur();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sonucmenu, menu);

        return true;
    }


    @Override
    protected void onDestroy() {
        smsSentReceiver = null;
        if (smsSentReceiver != null) {
            unregisterReceiver(smsSentReceiver);
        }
        smsDeliveredReceiver = null;
        if (smsDeliveredReceiver != null) {
            unregisterReceiver(smsDeliveredReceiver);
        }
        super.onDestroy();
    }
    /**
     * Refills goster from tumsonuclar in its current order. Position 0 keeps every sheet; any
     * other position keeps only sheets whose branch shortName and fullName both equal those of
     * subeler at that index. refreshGrid then sizes selected to the new list.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        goster.clear();
        for (AnswerSheet n : tumsonuclar)
        {
            if (position ==0 || (n.student.level.shortName.equals(subeler.get(position).shortName)&&n.student.level.fullName.equals(subeler.get(position).fullName)))
                goster.add(n);
        }
        refreshGrid();
        return true;
    }

    /**
     * Every item, including home and unknown ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.sirala_ad:
                sortBy("ad");
                return true;
            case R.id.sirala_puan:
                sortBy("puan");
                return true;
            case R.id.sirala_okulno:
                sortBy("okulno");
                return true;
            case R.id.sonuc_excel:
                requestStoragePermissionAndExport();
                return true;
            case R.id.sonuc_sms_sablon:
                showSmsTemplateDialog();
                return true;
            case android.R.id.home:
                return true;
            default:
                return true;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Adapter over goster; getItem returns the position itself, not a sheet.
     */
    public class ResultGridAdapter extends BaseAdapter{
        private Context context;

        public ResultGridAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return goster.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row with its checkbox state from selected, the sheet's text and point total, a
         * photo, a message state icon and click handlers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewHolder holder;

            if(convertView == null){
                convertView = inflater.inflate(R.layout.sonucitem, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.txtDavranis);
                holder.text2 = (TextView) convertView.findViewById(R.id.txtpuan);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgSinif);
                holder.messageIcon = (ImageView) convertView.findViewById(R.id.imgmesaj);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
                holder.checkbox.setTag(position);
            } else {
                holder= (ViewHolder) convertView.getTag();
            }

            // Set on every bind so it captures this row's position; a recycled view would
            // otherwise carry another row's handler. The first tick starts the action mode,
            // unticking the last one finishes it, and the title shows the count.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v;
                    if (selected[position]) {
                        cb.setChecked(false);
                        selected[position] = false;
                    } else {
                        cb.setChecked(true);
                        selected[position] = true;
                    }
                    if (activeActionMode == null && countSelected() != 0)
                        activeActionMode = startActionMode(actionModeCallback);
                    else if (activeActionMode != null && countSelected() == 0)
                        ((ActionMode) activeActionMode).finish();
                    if (activeActionMode != null) {
                        ((ActionMode) activeActionMode).setTitle("" + countSelected());
                    }
                }
            });

            holder.checkbox.setChecked(selected[position]);

            holder.text.setText(goster.get(position).toString());
            holder.text2.setText(""+goster.get(position).sumPoints());

            // The default photo is set first; decodeFile returns null for a missing file, so that
            // default then stays.
            int defaultImageResId = context.getResources().getIdentifier("v_vesika", "drawable", context.getPackageName());

            holder.thumbnail.setImageResource(defaultImageResId);

            // Photos are looked up as <studentNumber>.jpg in the NotVer folder of external
            // storage.
            String path2 = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/NotVer";

            try{
                String fullPath = path2+"/"+goster.get(position).student.studentNumber+".jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(fullPath);

                LinearLayout.LayoutParams lP;
                // A fixed 66 by 86 pixel size is applied whether or not a photo was found.
                lP = new LinearLayout.LayoutParams(66, 86);

                holder.thumbnail.setLayoutParams(lP);
                if (bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            } catch(Exception e) {
                System.out.println("Resim Yok");
            }

            if (goster.get(position).student.fullName.equals("ELIF AKSOY"))
                System.out.println("goster.get(position).mesaj:"+goster.get(position).total);
            int messageIconId = context.getResources().getIdentifier("v_mesaj", "drawable", context.getPackageName());
            int deliveredIconId = context.getResources().getIdentifier("v_iletildi2", "drawable", context.getPackageName());

            int noPhoneIconId = context.getResources().getIdentifier("v_telefonyok", "drawable", context.getPackageName());
            int errorIconId = context.getResources().getIdentifier("v_hata", "drawable", context.getPackageName());
            int sentIconId = context.getResources().getIdentifier("v_gonderildi", "drawable", context.getPackageName());

            // message state icon: 0 message, 1 sent, 2 delivered, 3 error
            if (goster.get(position).total == 0)
                holder.messageIcon.setImageResource(messageIconId);
            if (goster.get(position).total == 1)
                holder.messageIcon.setImageResource(sentIconId);
            if (goster.get(position).total == 2)
                holder.messageIcon.setImageResource(deliveredIconId);
            if (goster.get(position).total == 3)
                holder.messageIcon.setImageResource(errorIconId);

            // A null or shorter-than-three-character answerCode replaces the state icon with the
            // no-phone icon and makes a tap open editContact. Otherwise a tap edits the message
            // and a long press opens editContact.
            if (goster.get(position).student.answerCode==null || goster.get(position).student.answerCode.length() <3)
            {
                holder.messageIcon.setImageResource(noPhoneIconId);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        editContact(position);
                    }
                });
            }else{

                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        editMessage(position);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        editContact(position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }


            return convertView;
        }
    }


}
