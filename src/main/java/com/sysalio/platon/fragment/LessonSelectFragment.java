/*
 * Shows the lesson buttons for one grade and exam type, and opens the exam-number screen for the
 * lesson tapped. The grade and type travel in the fragment arguments set by newInstance and are
 * read back in onActivityCreated. That method runs after onCreateView has found the buttons and
 * the host activity, so the listeners can be attached there. Each listener gives the host a new
 * ExamNumberFragment built from the grade, a lesson number from 1 to 6, the lesson name and the
 * type.
 */
package com.sysalio.platon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysalio.platon.R;
import com.sysalio.platon.ui.FragmentChangeActivity;

public class LessonSelectFragment extends Fragment {

    /**
     * Copied from the arguments in onActivityCreated, and zero until then.
     */
    int grade, superType;
    Button btnMath;
    Button btnTurkish;
    Button btnScience;
    Button btnRevolution;
    Button btnEnglish;
    Button btnReligion;
    /**
     * The activity is cast in onCreateView, and every button listener calls switchFragment on it
     * with true as the second argument.
     */
    FragmentChangeActivity host;

    /**
     * Works on any instance and returns a separate new fragment, leaving the receiver unchanged.
     * The two keys must match the ones read in onActivityCreated.
     */
    public LessonSelectFragment newInstance(int grade, int superType) {
        LessonSelectFragment f = new LessonSelectFragment();

        // Supply the construction arguments.
        Bundle args = new Bundle();
        args.putInt("sinif", grade);
        args.putInt("zuper", superType);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        grade = getArguments().getInt("sinif");
        superType = getArguments().getInt("zuper");

        // The cast assumes the host is an AppCompatActivity with a support action bar. The title
        // puts the grade before the fixed text, so grade 7 gives a title starting with "7. ".
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(grade + ". Sınıf");
        actionBar.setSubtitle("Sınav Türü Seçiniz");
        actionBar.setIcon(R.drawable.platon_48);
        actionBar.setDisplayShowHomeEnabled(true);

        // Only grade 8 keeps the last three lesson buttons. Every other grade hides them, whatever
        // the type.
        if (grade != 8) {
            btnRevolution.setVisibility(View.GONE);
            btnEnglish.setVisibility(View.GONE);
            btnReligion.setVisibility(View.GONE);
        }

        // For superType 2, math is the only lesson offered and every other button is hidden.
        if (superType == 2) {
            btnMath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Math goes out as lesson number 1, the same number the other branch uses for
                    // it.
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 1, "Matematik", superType), true);
                }
            });
            btnScience.setVisibility(View.GONE);
            btnTurkish.setVisibility(View.GONE);
            btnRevolution.setVisibility(View.GONE);
            btnEnglish.setVisibility(View.GONE);
            btnReligion.setVisibility(View.GONE);

        } else {
            // In the other types each button opens its own lesson. The three buttons hidden for
            // grades other than 8 still get listeners, but they can't be tapped while GONE.
            btnMath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 1, "Matematik", superType), true);
                }
            });

            btnTurkish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 2, "Türkçe", superType), true);
                }
            });

            btnScience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 3, "Fen Bilimleri", superType), true);
                }
            });
            btnRevolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 4, "İnkılap Tarihi", superType), true);
                }
            });
            btnEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 5, "İngilizce", superType), true);
                }
            });
            btnReligion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.switchFragment(new ExamNumberFragment().newInstance(grade, 6, "Din Kültürü", superType), true);
                }
            });

        }

    }


    /**
     * Runs before onActivityCreated, so the button fields and host are set before the listeners
     * are attached there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.derssec, container, false);

        // Find Button Views
        btnMath = (Button) view.findViewById(R.id.btnMat);
        btnTurkish = (Button) view.findViewById(R.id.btnTur);
        btnScience = (Button) view.findViewById(R.id.btnFen);
        btnRevolution = (Button) view.findViewById(R.id.btnInk);
        btnEnglish = (Button) view.findViewById(R.id.btnIng);
        btnReligion = (Button) view.findViewById(R.id.btnDin);

        host = (FragmentChangeActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(grade + ". Sınıf");
        // onResume runs after onActivityCreated, so this subtitle replaces the one set there each
        // time the screen becomes visible.
        actionBar.setSubtitle("Ders Seçiniz");
        actionBar.setIcon(R.drawable.platon_48);
        actionBar.setDisplayShowHomeEnabled(true);
    }
}
