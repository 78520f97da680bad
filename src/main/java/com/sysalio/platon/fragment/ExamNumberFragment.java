/*
 * Lets the user pick an exam number from 1 to 20 for a given class level, lesson and type, then
 * opens an ExamActionsFragment for that exam. onCreateView binds the twenty buttons and the host
 * activity. onActivityCreated reads the arguments, opens a DatabaseHelper, gives every button a
 * listener and hides numbers that the type and lesson do not offer. A tap builds an exam code from
 * the lesson letter, level, type and two-digit number, and looks up its id in the database. It
 * passes both, along with the lesson code from the "tur" argument, to the next fragment.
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
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;

public class ExamNumberFragment extends Fragment {

    FragmentChangeActivity activity;

    /**
     * These three values are read from the arguments in onActivityCreated and are used by the
     * button listeners when a tap happens.
     */
    String lessonName;
    int classLevel;
    int superType;
    Button button1,button2,button3,button4,button5,button6,button7,button8,button9,button10,button11,button12,button13,button14,button15,button16,button17,button18,button19,button20;

    /**
     * Opened in onActivityCreated and used on each tap to turn an exam code into an id.
     */
    DatabaseHelper database;

    /**
     * Maps a lesson name to the single letter used in the exam code; a name not in the list gives
     * an empty string, so the code then has no letter.
     */
    private String getLessonLetter(String lessonName){
        if(lessonName.equals("Matematik"))
            return "M";
        else if(lessonName.equals("Türkçe"))
            return "T";
        else if(lessonName.equals("Fen Bilimleri"))
            return "F";
        else if(lessonName.equals("İnkılap Tarihi"))
            return "S";
        else if(lessonName.equals("İngilizce"))
            return "I";
        else if(lessonName.equals("Din Kültürü"))
            return "D";
        else
            return "";
    }

    /**
     * Builds a fresh fragment; the instance this is called on is not used. The keys "sinif",
     * "zuper" and "turadi" must match the ones read back in onActivityCreated; "tur" is read when an
     * exam is opened.
     */
    public ExamNumberFragment newInstance(int classLevel,int lessonCode,String lessonName,int superType){
        Bundle args = new Bundle();

// Set the argument values
        args.putInt("sinif", classLevel);
        args.putInt("tur", lessonCode);
        args.putInt("zuper", superType);
        args.putString("turadi", lessonName);

        ExamNumberFragment newFragment = new ExamNumberFragment();
        newFragment.setArguments(args);

        return newFragment;
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        classLevel=arguments.getInt("sinif");
        superType=arguments.getInt("zuper");
        lessonName=arguments.getString("turadi");
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setTitle(classLevel+". Sınıf "+lessonName);
        ab.setSubtitle("Sınav Numarası Seçiniz");
        ab.setIcon(R.drawable.platon_48);
        ab.setDisplayShowHomeEnabled(true);
        // Index 0 is left empty so that each index equals the exam number its button stands for.
        Button[] buttonIds=new Button[21];
        buttonIds[1]=button1;
        buttonIds[2]=button2;
        buttonIds[3]=button3;
        buttonIds[4]=button4;
        buttonIds[5]=button5;
        buttonIds[6]=button6;
        buttonIds[7]=button7;
        buttonIds[8]=button8;
        buttonIds[9]=button9;
        buttonIds[10]=button10;
        buttonIds[11]=button11;
        buttonIds[12]=button12;
        buttonIds[13]=button13;
        buttonIds[14]=button14;
        buttonIds[15]=button15;
        buttonIds[16]=button16;
        buttonIds[17]=button17;
        buttonIds[18]=button18;
        buttonIds[19]=button19;
        buttonIds[20]=button20;
        try {
            database = new DatabaseHelper(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        for(int i=1;i<21;i++){
            // The loop value is copied to a final local so each listener keeps its own number.
            final int number=i;
            buttonIds[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String examNumber=""+number;
                    // Numbers up to 9 are padded to two digits: 3 becomes "03", while 12 stays
                    // "12".
                    if(number<=9){
                        examNumber="0"+number;
                    }
                    // Example: lesson "Matematik", level 8, type 0 and number 3 give "2018" + "M"
                    // + "8" + "0" + "03" = "2018M8003".
                    String examCode="2018"+getLessonLetter(lessonName)+classLevel+superType+examNumber;
                    int examId=database.getExamId(examCode);
                    // The id is passed as a string, and the title passed along is the lesson name
                    // with the number, for example "Matematik 3. DENEME".
                    ExamActionsFragment actionsFragment = new ExamActionsFragment().newInstance(classLevel,number,lessonName, 0,examId+"",examCode,lessonName+" "+number+". DENEME");
                    // The lesson code is added to the new fragment's arguments after newInstance
                    // returns, since that method has no parameter for it.
                    actionsFragment.getArguments().putInt("derskodu", getArguments().getInt("tur"));
                    activity.switchFragment(actionsFragment, true);
                }
            });
        }
        // Type 0 keeps all 20 numbers; any other type hides 11 to 20.
        if(superType!=0){
            button11.setVisibility(View.GONE);
            button12.setVisibility(View.GONE);
            button13.setVisibility(View.GONE);
            button14.setVisibility(View.GONE);
            button15.setVisibility(View.GONE);
            button16.setVisibility(View.GONE);
            button17.setVisibility(View.GONE);
            button18.setVisibility(View.GONE);
            button19.setVisibility(View.GONE);
            button20.setVisibility(View.GONE);
            // Numbers 9 and 10 are also hidden for type 2 and for the three listed lessons,
            // leaving 1 to 8; type 1 with "Matematik" keeps 1 to 10.
            if(superType==2 || lessonName.contains("İnkılap Tarihi") || lessonName.equals("İngilizce") || lessonName.equals("Din Kültürü")){
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sinavnosec2, container, false);
        button1 = (Button)view.findViewById(R.id.btn1);
        button2 = (Button)view.findViewById(R.id.btn2);
        button3 = (Button)view.findViewById(R.id.btn3);
        button4 = (Button)view.findViewById(R.id.btn4);
        button5 = (Button)view.findViewById(R.id.btn5);
        button6 = (Button)view.findViewById(R.id.btn6);
        button7 = (Button)view.findViewById(R.id.btn7);
        button8 = (Button)view.findViewById(R.id.btn8);
        button9 = (Button)view.findViewById(R.id.btn9);
        button10 = (Button)view.findViewById(R.id.btn10);
        button11 = (Button)view.findViewById(R.id.btn11);
        button12 = (Button)view.findViewById(R.id.btn12);
        button13 = (Button)view.findViewById(R.id.btn13);
        button14 = (Button)view.findViewById(R.id.btn14);
        button15 = (Button)view.findViewById(R.id.btn15);
        button16 = (Button)view.findViewById(R.id.btn16);
        button17 = (Button)view.findViewById(R.id.btn17);
        button18 = (Button)view.findViewById(R.id.btn18);
        button19 = (Button)view.findViewById(R.id.btn19);
        button20 = (Button)view.findViewById(R.id.btn20);
        activity = (FragmentChangeActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Repeats the title, subtitle and icon from onActivityCreated so they are set again each
        // time the fragment resumes.
        ab.setTitle(classLevel+". Sınıf "+lessonName);
        ab.setSubtitle("Sınav Numarası Seçiniz");
        ab.setIcon(R.drawable.platon_48);
        ab.setDisplayShowHomeEnabled(true);
    }
}
