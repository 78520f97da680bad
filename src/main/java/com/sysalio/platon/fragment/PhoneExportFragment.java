/*
 * Shows a scrolling list built by StudentPhoneAdapter from the phone entries handed to the
 * constructor, plus all students and branches read from the database. onCreateView does all the
 * loading: it inflates the RecyclerView, opens the DatabaseHelper, and turns two cursors into
 * Student and Course lists that each start with a selection placeholder. It then builds the
 * adapter and attaches it with a vertical linear layout. refresh, onResume and onActivityResult
 * only re-attach that same adapter, so they rely on onCreateView having run first.
 */
package com.sysalio.platon.fragment;

import android.annotation.SuppressLint;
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
import com.sysalio.platon.adapter.StudentPhoneAdapter;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.NameMatcher;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhoneExportFragment  extends Fragment {
    RecyclerView recyclerView;
	StudentPhoneAdapter adapter;
	DatabaseHelper db;
	/**
	 * Only the one-argument constructor sets this; the no-argument one leaves it null, and it is
	 * handed to the adapter as it is.
	 */
	List<NameMatcher> phones;
	public PhoneExportFragment(){}
	@SuppressLint("ValidFragment")
	public PhoneExportFragment(List<NameMatcher> phones){
		this.phones=phones;
	}
	private void setupRecycler(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

		recyclerView.setAdapter(adapter);
	}
	
	
	/**
	 * Re-attaching the adapter makes the RecyclerView rebuild its rows from the adapter's current
	 * lists; recyclerView is null until onCreateView has run.
	 */
	public void refresh(){
		recyclerView.setAdapter(adapter);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Request codes 123 and 124 are handled the same way; any other code, or a result other
		// than RESULT_OK, leaves the list as it is.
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
		try {
			db = new DatabaseHelper(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		ActionBar actionBar=((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Aktarılacak Telefonlar");
		 Cursor cursor=db.getAllStudentsWithBranch();
		 List<Student> students2=new ArrayList<Student>();
			// This placeholder has id 0 and "0" in every text field and keeps index 0 for the
			// prompt, so a cursor of 3 students gives a list of 4, with the real students at 1 to
			// 3.
			students2.add(new Student(getActivity(), 0, "Öğrenci Seçiniz", "0", "0", "0", "0", "0", "0"));
			for (int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				String ad=cursor.getString(cursor.getColumnIndex("adi"));
				 String tc=cursor.getString(cursor.getColumnIndex("tc"));
					String num=cursor.getString(cursor.getColumnIndex("okulno"));
					String subekodu=cursor.getString(cursor.getColumnIndex("subekodu"));
					String subeadi=cursor.getString(cursor.getColumnIndex("subeadi"));
					String tel=cursor.getString(cursor.getColumnIndex("tel"));
					String email=cursor.getString(cursor.getColumnIndex("email"));
					int idstu=cursor.getInt(cursor.getColumnIndex("id"));
					students2.add(new Student(getActivity(), idstu, ad, tc, num, subekodu, subeadi, tel, email));
			}
			List<Course> ders=new ArrayList<Course>();
			// Branches follow the same placeholder pattern: id 0 and code "0" at index 0, then one
			// Course for each row of getBranches.
			ders.add(new Course(0, "Şube Seçiniz", "0"));
			Cursor cur=db.getBranches();
			for (int i=0;i<cur.getCount();i++){
				cur.moveToPosition(i);
				String ad=cur.getString(cur.getColumnIndex("subeadi"));
				String kod=cur.getString(cur.getColumnIndex("subekodu"));
				int id=cur.getInt(cur.getColumnIndex("id"));
				ders.add(new Course(id, ad, kod));
			}
		adapter=new StudentPhoneAdapter(getActivity(), null, this.phones, students2, null, ders);
		setupRecycler(recyclerView);
		
		return recyclerView;  
	}




	@Override
	public void onResume() {
		super.onResume();
		refresh();

	}
}
