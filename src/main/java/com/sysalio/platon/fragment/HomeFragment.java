/*
 * Home screen with three buttons, each replacing the current screen through the hosting
 * FragmentChangeActivity. onCreateView inflates the layout, finds the buttons and casts the
 * activity, which therefore must be a FragmentChangeActivity; onViewCreated runs after it and
 * attaches the click listeners. onResume puts the action bar back to the app title and icon with
 * standard navigation.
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

public class HomeFragment extends Fragment {

    FragmentChangeActivity activity;
    Button examButton;
    Button branchButton;
    Button addDataButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.anasayfa2, container, false);

        examButton = view.findViewById(R.id.btnsinavlar);
        branchButton = view.findViewById(R.id.btnsubeler);
        addDataButton = view.findViewById(R.id.btnveriekle);
        activity = (FragmentChangeActivity) getActivity();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar action = ((AppCompatActivity) getActivity()).getSupportActionBar();
        action.setTitle(getString(R.string.app_name)); // set the top title
        action.setSubtitle(null); // set the subtitle
        action.setIcon(R.drawable.platon_48);
        action.setDisplayShowHomeEnabled(true);

        // Standard mode removes a list navigation, such as the branch list that AnalysisView sets
        // up.
        action.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        examButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                activity.switchFragment(ExamTypeFragment.newInstance(0), true);
            }
        });

        branchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                // The static FragmentChangeActivity.studentId is read at click time, not when the
                // view is created.
                activity.switchFragment(SectionListFragment.newInstance(FragmentChangeActivity.studentId), true);
            }
        });

        addDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                activity.switchFragment(new StudentAddFragment(), true);
            }
        });
    }

}
