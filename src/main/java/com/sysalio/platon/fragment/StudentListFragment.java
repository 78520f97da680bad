/*
 * Shows the students of one branch in a list backed by a database cursor, and lets the user add a
 * student, open one, edit one, or take and view a student's photo. newInstance stores subekodu and
 * durum as arguments. onCreateView inflates the layout and finds the add button, then
 * onActivityCreated opens DatabaseHelper, queries the branch's students into the shared students
 * cursor and builds a StudentAdapter over it. Each path that changes data installs a fresh
 * StudentAdapter, because an adapter keeps the cursor it was built with: saving in the add dialog,
 * returning from the camera, and resuming after an edit. Photo capture passes two permission
 * steps, camera then storage, before CameraActivity starts, and the chosen student is handed over
 * through the tc field.
 */
package com.sysalio.platon.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFloat;
import com.sysalio.platon.R;
import com.sysalio.platon.ui.CameraActivity;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.IOException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class StudentListFragment extends ListFragment {
    DatabaseHelper database;
    FragmentChangeActivity activity;
    /**
     * Cursor over the current branch's students. It is replaced on every reload and is read by
     * openStudentDetail and by each new StudentAdapter when that adapter is constructed.
     */
    private Cursor students;
    /**
     * subekodu is the branch being listed, taken from the fragment arguments; q is only reset to
     * an empty string in onCreateView.
     */
    String subekodu, q;
    LinearLayout reklamLayout;
    ButtonFloat btnekle;
    /**
     * Read from the arguments and compared with the host activity's id fields, both to choose the
     * action bar title and to decide whether tapping a row opens the analysis screen.
     */
    int durum;
    ActionBar actionbar;
    /**
     * Checked and requested by requestCameraPermission; STORAGE_PERMISSIONS below is checked and
     * requested by openCamera.
     */
    private static String[] CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA};
    private static String[] STORAGE_PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set when a row long-press opens the edit screen, so that onResume reloads the list once on
     * return and then clears the flag.
     */
    boolean rebuild;
    /**
     * The student whose photo is wanted, set by the image listeners before the permission chain
     * starts. openCamera reads it, possibly later from a permission callback, so it must still
     * hold the tapped student then.
     */
    String tc;

    /**
     * Puts both values in the arguments Bundle, so the framework restores them when it re-creates
     * the fragment; onActivityCreated reads them back.
     */
    public static StudentListFragment newInstance(String subekodu, int durum) {
        StudentListFragment f = new StudentListFragment();

        Bundle args = new Bundle();
        args.putString("subekodu", subekodu);
        args.putInt("durum", durum);
        f.setArguments(args);

        return f;
    }

    /**
     * Builds the add dialog in code: a school number, a branch spinner, a name, a tc field and a
     * status line. The status line tc_kontrol is shared by all three text watchers, so whichever
     * field changed last decides the message shown.
     */
    public void showAddStudentDialog() {
        final TextView tc_kontrol;
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        final Spinner spnsube = database.createBranchSpinner(false, true);
        final EditText adsoyad = new EditText(getActivity());
        final EditText okulno = new EditText(getActivity());
        final EditText tc = new EditText(getActivity());
        tc_kontrol = new TextView(getActivity());
        tc.setInputType(InputType.TYPE_CLASS_NUMBER);
        okulno.setInputType(InputType.TYPE_CLASS_NUMBER);
        adsoyad.setHint("Adı Soyadı");
        okulno.setHint("Benzersiz Okul No");
        tc.setHint("TC Kimlik No");
        ll.addView(okulno);
        ll.addView(spnsube);
        ll.addView(adsoyad);
        ll.addView(tc);
        ll.addView(tc_kontrol);

        // The save handler indexes this array by spinner position, so getBranchCodes must list
        // codes in the same order as the spinner from createBranchSpinner.
        final String subeler[] = database.getBranchCodes();
        // Preselects the fragment's branch by selecting every spinner item whose text is contained
        // in that branch's name; when several items match, the last one stays selected.
        for (int i = 0; i < spnsube.getCount(); i++) {
            if (database.getBranchName(subekodu).contains(spnsube.getItemAtPosition(i).toString()))
                spnsube.setSelection(i);
        }

        adsoyad.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // A trimmed length of 1 to 4 shows the warning, while empty or 5 and more clears it;
            // for example " Ali " trims to 3 and warns.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() < 5 && s.toString().trim().length() > 0)
                    tc_kontrol.setText("Bu ad yeterince uzun değil. En az 5 harf");
                else tc_kontrol.setText("");

            }
        });

        okulno.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // For a non-empty number, an unknown one clears the name and tc and unlocks tc. A
            // registered one fills in the stored name, tc and branch and locks tc, so typing over
            // a found number wipes those prefilled values again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    if (!database.studentExists(s.toString())) {
                        tc_kontrol.setText("Bu numara kullanılabilir");
                        adsoyad.setText("");
                        tc.setText("");
                        tc.setEnabled(true);
                    } else {
                        tc_kontrol.setText("Bu okul no zaten kayıtlı");
                        adsoyad.setText(database.getStudentName(s.toString()));
                        // The stored tc is decrypted and trimmed before display, the same form the
                        // save handler compares against.
                        tc.setText(database.decrypt(database.getStudentTcByNo(s.toString())).trim());
                        tc.setEnabled(false);
                        // Finds the branch by looking it up through the student's name, then
                        // selects each spinner item contained in it; the last match wins.
                        for (int k = 0; k < spnsube.getCount(); k++)
                            if (database.getStudentBranch(database.getStudentName(s.toString()))
                                    .contains(spnsube.getItemAtPosition(k).toString()))
                                spnsube.setSelection(k);
                    }
                } else tc_kontrol.setText("");

            }
        });

        tc.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only lengths 7 to 11 are looked up. For example, 6 digits show the length
                // message, 11 digits query the database, 12 show the length message again, and an
                // empty field clears the line.
                if (s.toString().length() >= 7 && s.toString().length() < 12) {
                    if (database.studentExists(s.toString())) {
                        tc_kontrol.setText("Bu TC no zaten kayıtlı");
                    } else tc_kontrol.setText("Bu TC no kullanılabilir");
                } else {
                    if (s.toString().length() >= 1) {
                        tc_kontrol.setText("Bu TC no uzunluğu uygun değil. En az 7, en fazla 11 rakam rakam");
                    } else tc_kontrol.setText("");
                }
            }
        });

        // The positive button gets no listener here; its handler is attached in onShow, so a click
        // with invalid input leaves the dialog open instead of letting AlertDialog dismiss it
        // automatically.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Yeni Öğrenci")
                .setView(ll)

                .setPositiveButton("Kaydet", null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialogInterface) {

                // getButton only returns the button once the dialog is shown, which is why the
                // handler is installed in onShow.
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        String sadsoyad = adsoyad.getText().toString().trim();
                        String sokulno = okulno.getText().toString();
                        String stc = tc.getText().toString();
                        String ssubekodu = subeler[spnsube.getSelectedItemPosition()];
                        System.out.println("spnsube.getSelectedItemPosition(): " + spnsube.getSelectedItemPosition());
                        System.out.println("ssubekodu: " + ssubekodu);
                        String subeadi = database.getBranchName(ssubekodu);
                        // Checks run in order and stop at the first failure: a trimmed name under
                        // 4 characters, an empty school number, then a tc outside 7 to 11
                        // characters. Each failure sets an error on its own field.
                        if (sadsoyad.length() < 4) {
                            adsoyad.setError("İsim çok kısa");
                        } else if (!(sokulno.length() >= 1))
                            okulno.setError("Okul No Geçersiz");
                        else if (!(sokulno.length() >= 1 && stc.length() >= 7 && stc.length() <= 11))
                            tc.setError("TC Kimlik No Geçersiz");
                        else {
                            if ((sokulno.length() >= 1 && stc.length() >= 7 && stc.length() <= 11)) {
                                // An already registered tc is accepted only when the record for
                                // this school number decrypts to the same tc, that is, when the
                                // same student is saved again. For example, with stc "12345678"
                                // registered, a record that decrypts to "12345678" saves, and
                                // anything else sets the error.
                                if (database.studentExists(stc)) {
                                    if (!database.decrypt(database.getStudentTcByNo(sokulno)).trim().equals(stc)) {
                                        tc.setError("Bu Kimlik No Kullanılıyor");
                                    } else {
                                        // Branches whose name contains "Kurs" are saved with
                                        // saveStudentToBranch; all others go through saveStudent.
                                        if (subeadi.contains("Kurs"))
                                            database.saveStudentToBranch(ssubekodu, stc, sokulno, sadsoyad, "0");
                                        else database.saveStudent(ssubekodu, stc, sokulno, sadsoyad, "0");
                                        // Reloads the fragment's own branch, not the one chosen in
                                        // the spinner, so a student saved to another branch does
                                        // not appear in this list.
                                        students = database.getStudentsByBranch(subekodu);

                                        // A new adapter is needed because StudentAdapter captures
                                        // students when it is constructed; reassigning students
                                        // alone would leave an existing adapter reading the old
                                        // cursor.
                                        StudentAdapter adapter = new StudentAdapter(getActivity());
                                        setListAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // The dialog closes only after a successful save; every
                                        // validation failure keeps it open with the entered
                                        // values.
                                        dialog.dismiss();
                                    }
                                } else {
                                    // A tc that is not yet registered is saved directly, with the
                                    // same branch-name rule as above.
                                    if (subeadi.contains("Kurs"))
                                        database.saveStudentToBranch(ssubekodu, stc, sokulno, sadsoyad, "0");
                                    else database.saveStudent(ssubekodu, stc, sokulno, sadsoyad, "0");
                                    students = database.getStudentsByBranch(subekodu);

                                    StudentAdapter adapter = new StudentAdapter(getActivity());
                                    setListAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Moves the shared cursor to the tapped row, then stores that row's tc and okulno under
     * "myPrefs". Only when durum equals studentId does it also open the analysis screen titled
     * with the student's name; for any other durum the tap just writes the preferences.
     */
    public void openStudentDetail(int position) {
        students.moveToPosition(position);
        String tc = students.getString(students.getColumnIndex("tc"));
        String okulno = students.getString(students.getColumnIndex("okulno"));
        students.getString(students.getColumnIndex("subekodu"));
        SharedPreferences myPrefs = getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        myPrefs.getString("derskodu", "0");
        SharedPreferences.Editor editor = myPrefs.edit();

        editor.putString("tc", tc);
        editor.putString("okulno", okulno);
        // commit writes synchronously, so the values are stored before switchFragment runs.
        editor.commit();
        if (durum == activity.studentId) {
            actionbar.setTitle(database.getStudentName(tc));
            actionbar.setSubtitle(null);
            activity.switchFragment(new StudentAnalysisFragment(tc, null, null, 0), true);
        }

    }


    /**
     * With the annotation, EasyPermissions calls this method again under code 1001 once the camera
     * permission is granted, so the grant continues straight into openCamera.
     */
    @AfterPermissionGranted(1001)
    public void requestCameraPermission() {

        if (EasyPermissions.hasPermissions(getActivity(), CAMERA_PERMISSIONS)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(this,
                    "Devam etmek için kamera kullanım izni vermeniz gerekmektedir.",
                    1001,
                    CAMERA_PERMISSIONS);
        }
    }

    /**
     * Re-invoked under code 1002 after the storage grant. It relies on the tc field still naming
     * the student picked before the permission prompts.
     */
    @AfterPermissionGranted(1002)
    public void openCamera() {
        if (EasyPermissions.hasPermissions(getActivity(), STORAGE_PERMISSIONS)) {
            Intent i = new Intent(getActivity(), CameraActivity.class);
            i.putExtra("okulno", tc);
            // Request code 123 is the one onActivityResult matches when the camera activity
            // returns.
            startActivityForResult(i, 123);
        } else {
            EasyPermissions.requestPermissions(this,
                    "Devam etmek için depolama izni vermeniz gerekmektedir.",
                    1002,
                    STORAGE_PERMISSIONS
                    );
        }
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database must exist before the query below, and students must be set before the
        // adapter is built, since the adapter captures the cursor in its constructor.
        try {
            database = new DatabaseHelper(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        subekodu = getArguments().getString("subekodu");
        
        StudentAdapter adapter;

        durum = getArguments().getInt("durum");
        System.out.println("subekodu: " + subekodu);
        students = database.getStudentsByBranch(subekodu);

        adapter = new StudentAdapter(getActivity());

        setListAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The host must be a FragmentChangeActivity, whose id fields the title checks and
        // openStudentDetail compare against.
        activity = (FragmentChangeActivity) getActivity();
        btnekle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                showAddStudentDialog();
            }

        });
        actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Each id is compared on its own and at most one title is set, while the subtitle is set
        // for every durum.
        if (durum == activity.scoreId)
            actionbar.setTitle("E-Okul Notları");
        if (durum == activity.homeId)
            actionbar.setTitle("Not Değerlendirme");
        if (durum == activity.classId)
            actionbar.setTitle("Davranış Değerlendirme");
        if (durum == activity.dataId)
            actionbar.setTitle("Öğrenci Dosyası");
        if (durum == activity.studentId)
            actionbar.setTitle("Öğrenci Analizi");
        actionbar.setSubtitle("Öğrenci Seçiniz");

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On a successful capture only a new adapter is installed, without re-querying, so the
        // rows are rebuilt and the new photo file is decoded again.
        if (requestCode == 123 && resultCode == this.getActivity().RESULT_OK) {
            this.setListAdapter(new StudentAdapter(this.getActivity()));
            return;
        }

        if (requestCode == 123 && getActivity() != null) {
        }
    }

    /**
     * Each view creation resets rebuild and q and finds the add button that onActivityCreated
     * wires up.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reklamogrenciler, container, false);
        reklamLayout = (LinearLayout) v.findViewById(R.id.reklamLayout);
        btnekle = (ButtonFloat) v.findViewById(R.id.btnekle);
        getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        rebuild = false;
        q = "";
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards results to EasyPermissions, which re-invokes the methods annotated with the
        // matching request code, 1001 or 1002, when the permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onResume() {
        super.onResume();
        // Reloads only after a row long-press has sent the user to the edit screen, then clears
        // the flag so later resumes don't query again.
        if (rebuild) {
            students = database.getStudentsByBranch(subekodu);
            StudentAdapter adapter = new StudentAdapter(getActivity());
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            rebuild = false;
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Produces one row per cursor row; getItem and getItemId both just return the position.
     */
    public class StudentAdapter extends BaseAdapter {
        private Context context;
        private Cursor cursor;


        public StudentAdapter(Context c) {
            context = c;
            // The cursor is fixed at construction; later changes to students reach the list only
            // through a new adapter.
            cursor = students;
        }

        public int getCount() {
            return cursor.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, and moves the cursor to
         * the position before reading the adi, tc and okulno columns.
         */
        public View getView(final int position, final View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            final View row;

            row = inflater.inflate(R.layout.ogrenci, null);

            TextView title = (TextView) row.findViewById(R.id.txtad);
            TextView info = (TextView) row.findViewById(R.id.txtilk);
            final ImageView imag = (ImageView) row.findViewById(R.id.img);

            cursor.moveToPosition(position);
            final String ad = cursor.getString(cursor.getColumnIndex("adi"));
            final String tc = cursor.getString(cursor.getColumnIndex("tc"));
            final String okulno = cursor.getString(cursor.getColumnIndex("okulno"));

            title.setText(ad);

            // The phone number is fetched from the database separately for each row, using the
            // student's tc.
            info.setText("No: " + okulno + "\nTel: " + database.getPhone(tc));

            // Photos are stored as the student's tc plus ".jpg" in this folder on external
            // storage; the tap listener below builds the same path.
            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Platon/Foto";
            // A row whose adi is exactly "Yeni Öğrenci" gets no photo or placeholder set.
            if (!ad.equals("Yeni Öğrenci")) {
                Bitmap bm = null;
                try {
                    bm = BitmapFactory.decodeFile(path + "/" + tc + ".jpg");
                    imag.setLayoutParams(new TableRow.LayoutParams(133, 171));
                    // decodeFile returns null when the file is missing or cannot be decoded; in
                    // that case a smaller placeholder drawable, found by name at runtime, is
                    // shown.
                    if (bm == null) {
                        imag.setLayoutParams(new TableRow.LayoutParams(48, 48));
                        imag.setImageResource(context.getResources().getIdentifier("v_fotoekle", "drawable", context.getPackageName()));
                    } else imag.setImageBitmap(bm);
                } catch (Exception E) {
                    System.out.println("Resim Yok");
                }
            }
            // A long-press always starts the camera chain, even when a photo already exists, so it
            // can replace the photo.
            imag.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    StudentListFragment.this.tc = tc;
                    requestCameraPermission();
                    return true;
                }

            });
            // A tap opens an existing photo in a viewer through FileProvider with a temporary read
            // grant, and falls back to the camera chain when there is no file yet.
            imag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    File file = new File(path + "/" + tc + ".jpg");
                    if(!file.exists()) {
                        StudentListFragment.this.tc= tc;
                        requestCameraPermission();
                        return;
                    }
                    // The authority string must match a FileProvider declared for the app, and
                    // that provider must cover this folder, or getUriForFile throws.
                    Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.sysalio.platon.provider", file);
                    Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                            .setStream(imageUri)
                            .setType("image/*")
                            .getIntent()
                            .setAction(Intent.ACTION_VIEW)
                            .setDataAndType(imageUri, "image/*")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        getActivity().startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Dosya açmak için uygun uygulama bulunamadı", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            row.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    openStudentDetail(position);
                }
            });

            // Opens the edit screen for this row's school number and sets rebuild, so onResume
            // reloads the list when the user returns. The cursor is repositioned first because
            // other rows' getView calls may have moved it.
            row.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {

                    cursor.moveToPosition(position);

                    activity.switchFragment(new StudentAddFragment(cursor.getString(cursor.getColumnIndex("okulno")), ""), true);
                    rebuild = true;
                    return true;
                }
            });

            return row;
        }
    }
}
