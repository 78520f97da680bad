/*
 * Shows a set of grade-level buttons that depends on the "zuper" argument, and each visible button
 * opens a LessonSelectFragment for its level, passing that same value on. onCreateView binds the
 * buttons and the host activity. onActivityCreated then uses them to attach listeners and hide
 * buttons, and onResume afterwards sets the action bar title from the same value. When the
 * "ilkacilis" argument is true, onActivityCreated also opens the DatabaseHelper and makes sure its
 * database is copied. It then starts a behavior upload and a grade upload, each when the network
 * is available, the matching sync is enabled and rows are waiting.
 */
package com.sysalio.platon.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.sysalio.platon.R;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.upload.BehaviorUploadTask;
import com.sysalio.platon.upload.GradeUploadTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;

public class ClassSelectFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; every button listener calls its switchFragment with
     * true as the second argument.
     */
    FragmentChangeActivity activity;

    // GUI Controls
    Button button2, button3, button4,button5,button6,button7,button8;

    /**
     * Read from the "ilkacilis" argument; only when it is true does onActivityCreated open the
     * database and try the uploads.
     */
    boolean firstLaunch=false;
    /**
     * Read from the "zuper" argument and passed unchanged to each LessonSelectFragment; 0 leaves
     * levels 5 to 8 visible, while any other value leaves only level 8.
     */
    int superType;
    /**
     * Set only on the first-launch path, so it stays null when "ilkacilis" is false.
     */
    DatabaseHelper database;

    /**
     * Returns a new fragment carrying both values as arguments; the instance this is called on is
     * not used, so callers create a throwaway one first, as ExamTypeFragment does.
     */
    public ClassSelectFragment newInstance(boolean ilkAcilis,int zuper){
        ClassSelectFragment newFragment = new ClassSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("ilkacilis", ilkAcilis);
        args.putInt("zuper", zuper);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must have been set through newInstance, since both values are read from
        // them without a fallback bundle.
        Bundle arguments = getArguments();
        firstLaunch=arguments.getBoolean("ilkacilis");
        superType=arguments.getInt("zuper");

        // This title is replaced by the one onResume sets, because onResume runs after
        // onActivityCreated.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setTitle("Platon Matematik");
        ab.setIcon(R.drawable.platon_48);
        ab.setDisplayShowHomeEnabled(true);

        // For a nonzero type only the level 8 button stays visible and gets a listener.
        if(superType!=0){
                button8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.switchFragment(new LessonSelectFragment().newInstance(8,superType), true);
                    }
                });
            button7.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }else{
            // Type 0: levels 5 to 8 stay visible, each opening LessonSelectFragment with its own
            // level number and the same type.
            button8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(8,superType), true);
                }
            });
            button7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(7,superType), true);
                }
            });
            button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(6,superType), true);
                }
            });
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(5,superType), true);
                }
            });
            // Levels 2 to 4 are hidden for type 0 as well, leaving 5 to 8 as the choices on
            // screen.
            button4.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(4,superType), true);
                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(3,superType), true);
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.switchFragment(new LessonSelectFragment().newInstance(2,superType), true);
                }
            });
        }
        // ensureDatabaseCopied must succeed before the database is queried for pending rows below.
        if (firstLaunch) {
            try {
                database = new DatabaseHelper(getActivity());
                database.ensureDatabaseCopied();
            } catch (IOException e) {
                // On failure a short toast is shown and the uploads below, which query the
                // database, are skipped.
                Toast.makeText(getActivity(), "Veritabanı Hatası", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            // Each upload starts only when the network check, its sync setting and a non-empty
            // cursor all agree; the two blocks are checked separately, so either upload can start
            // without the other.
            if(database.isNetworkAvailable(false)) {
                if(database.isSyncBehaviourEnabled()){
                    Cursor behaviorData=database.getPendingRegistrations();
                    if(behaviorData.getCount()>0){
                        BehaviorUploadTask behaviorUploadTask=new BehaviorUploadTask(getActivity());
                        behaviorUploadTask.execute();
                    }
                }
            }
            if(database.isNetworkAvailable(false)) {
                if(database.isSyncGradesEnabled()){
                    Cursor gradeData=database.getUnsyncedGrades();
                    if(gradeData.getCount()>0){
                        GradeUploadTask gradeUploadTask=new GradeUploadTask(getActivity());
                        gradeUploadTask.execute();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sinifsec2, container, false);
        button8 = (Button) view.findViewById(R.id.btn8);
        button7 = (Button) view.findViewById(R.id.btn7);
        button6 = (Button) view.findViewById(R.id.btn6);
        button5 = (Button) view.findViewById(R.id.btn5);
        button4 = (Button) view.findViewById(R.id.btn4);
        button3 = (Button) view.findViewById(R.id.btn3);
        button2 = (Button) view.findViewById(R.id.btn2);
        activity = (FragmentChangeActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // The title follows the type: 0, 1 and 2 each have their own text, and any other value
        // keeps the app name.
        String titleText=getString(R.string.app_name);
        if(superType==0){
            titleText="Sarmal Denemeler";
        }
        if(superType==1){
            titleText="Züper Denemeler";
        }
        if(superType==2){
            titleText="Maraton Denemeler";
        }
        ab.setTitle(titleText);
        ab.setIcon(R.drawable.platon_48);
        // Clearing the subtitle removes any left by a screen shown earlier, such as the exam
        // number prompt.
        ab.setSubtitle(null);
    }
}
