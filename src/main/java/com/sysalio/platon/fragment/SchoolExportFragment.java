/*
 * Shows a list of students to import, given as StudentRow objects together with a list of courses,
 * next to the students and branches already in the database. onCreateView reads both lists from
 * the fragment's arguments and walks the ordered student cursor once. For each stored student with
 * a branch, it flags the import rows that share that student's school number. It then appends the
 * database branches after the given courses and hands everything to a RosterAdapter. refresh,
 * onResume and onActivityResult re-attach that adapter, so they need onCreateView to have run.
 */
package com.sysalio.platon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysalio.platon.R;
import com.sysalio.platon.adapter.RosterAdapter;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.model.StudentRow;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SchoolExportFragment  extends Fragment {
    /**
     * students and dersler come from the arguments that newInstance sets; onCreateView reads and
     * iterates both.
     */
    RecyclerView recyclerView;
	RosterAdapter adapter;
	DatabaseHelper db;
	List<StudentRow> students;
	List<Course> dersler;
	private void setupRecycler(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

		recyclerView.setAdapter(adapter);
	}
	
	
	/**
	 * This is an instance method. It puts the lists in a new fragment's arguments, which the system
	 * hands back when it re-creates the fragment, and leaves this one's lists untouched.
	 */
	public SchoolExportFragment newInstance(List<StudentRow> students,List<Course> courses) {
		SchoolExportFragment result = new SchoolExportFragment();
		Bundle args = new Bundle();
		// The lists are copied into ArrayLists because putSerializable takes a Serializable, and
		// List itself is not one.
		args.putSerializable("students", new ArrayList<StudentRow>(students));
		args.putSerializable("dersler", new ArrayList<Course>(courses));
		result.setArguments(args);
		return result;
	}
	public void refresh(){
		recyclerView.setAdapter(adapter);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if (requestCode == 123) {
			if (resultCode == getActivity().RESULT_OK) {

				refresh();
			}
		}
		if (requestCode == 124) {
			if (resultCode == getActivity().RESULT_OK) {

				refresh();
			}
		}
	}
	public void onAttach(Activity activity) {
		super.onAttach(activity);


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		recyclerView = (RecyclerView) inflater.inflate(
		        R.layout.fragment_school_list, container, false);
		students = (List<StudentRow>) getArguments().getSerializable("students");
		dersler = (List<Course>) getArguments().getSerializable("dersler");
		try {
			db = new DatabaseHelper(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		ActionBar actionBar=((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Aktarılacak Öğrenciler");
		 Cursor cursor=db.getStudentsOrdered();
		 
		 List<Student> students2=new ArrayList<Student>();
			// Index 0 holds a prompt entry with id 0, so a cursor of n rows yields n + 1 Students;
			// tel and email are left empty for the real ones.
			students2.add(new Student(getActivity(), 0, "Öğrenci Seçiniz", "0", "0", "0", "0", "0", "0"));
			for (int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				String ad=cursor.getString(cursor.getColumnIndex("adi"));
				 String tc=cursor.getString(cursor.getColumnIndex("tc"));
					String num=cursor.getString(cursor.getColumnIndex("okulno"));
					String subekodu=cursor.getString(cursor.getColumnIndex("subekodu"));
					String subeadi=db.getBranchName(subekodu);
					// Mark imported rows whose school number already belongs to a student with a branch
					for (StudentRow xr:students){
						if (xr.schoolNo.equals(num))
							if (!subekodu.equals("0")){
								xr.conflict=true;
								xr.summary=subeadi+" "+ad;
							}
								
					}
					int idstu=cursor.getInt(cursor.getColumnIndex("id"));
					students2.add(new Student(getActivity(), idstu, ad, tc, num, subekodu, subeadi, "", ""));
			}
			List<Course> courses=new ArrayList<Course>();
			// The given courses come first, in their order, and the database branches follow; no
			// placeholder is added, unlike in the student list.
			for (Course xr:dersler){
				courses.add(xr);
			}
			Cursor cur=db.getBranches();
			for (int i=0;i<cur.getCount();i++){
				cur.moveToPosition(i);
				String ad=cur.getString(cur.getColumnIndex("subeadi"));
				String kod=cur.getString(cur.getColumnIndex("subekodu"));
				int id=cur.getInt(cur.getColumnIndex("id"));
				courses.add(new Course(id, ad, kod));
			}
			// The adapter gets the same students list whose rows were just flagged, so it sees the
			// conflict marks and summaries.
			adapter=new RosterAdapter(getActivity(), null, students, students2, null, courses);
		setupRecycler(recyclerView);
		
		return recyclerView;  
	}




	@Override
	public void onResume() {
		super.onResume();
		refresh();

	}

}
