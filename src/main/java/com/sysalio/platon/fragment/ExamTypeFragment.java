/*
 * Starting screen with three buttons, each opening a ClassSelectFragment marked as a first launch
 * and given type 0, 1 or 2. onCreateView binds the buttons and the host activity, and
 * onViewCreated then attaches the listeners. onResume resets the action bar to the app name with
 * no subtitle and standard navigation.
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

public class ExamTypeFragment extends Fragment {

    FragmentChangeActivity activity;

    Button sarmalButton,zuperButton,marathonButton;


    /**
     * Static factory that stores the status under the "durum" key.
     */
    public static ExamTypeFragment newInstance(int status){
        Bundle args = new Bundle();

// Set the argument values
        args.putInt("durum", status);

        ExamTypeFragment newFragment = new ExamTypeFragment();
        newFragment.setArguments(args);

        return newFragment;
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sinavturusec, container, false);
        sarmalButton = (Button) view.findViewById(R.id.btnsarmal);
        zuperButton = (Button) view.findViewById(R.id.btnzuper);
        marathonButton = (Button) view.findViewById(R.id.btnmaraton);
        activity = (FragmentChangeActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // The app name replaces any type-specific title that ClassSelectFragment set, and the
        // subtitle is cleared.
        ab.setTitle(getString(R.string.app_name));
        ab.setSubtitle(null);
        ab.setIcon(R.drawable.platon_48);
        ab.setDisplayShowHomeEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sarmalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passing true makes ClassSelectFragment open the database and try pending uploads
                // each time a type is chosen; 0, 1 and 2 select the type for the three buttons.
                activity.switchFragment(new ClassSelectFragment().newInstance(true,0), true);
            }
        });
        zuperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.switchFragment(new ClassSelectFragment().newInstance(true,1), true);
            }
        });
        marathonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.switchFragment(new ClassSelectFragment().newInstance(true,2), true);
            }
        });
    }

}
