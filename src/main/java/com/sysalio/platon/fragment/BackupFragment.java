package com.sysalio.platon.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.sysalio.platon.R;
import com.sysalio.platon.model.OrgNode;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.task.ResultLoadTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Works on a flat node list built from the reports in school, class, student order.
 * gorunurDugumler is the active subset shown in the grid. Each node's getIndex() is used as its
 * index into dugumler.
 */
public class BackupFragment extends Fragment{
	public static GridView grid;
	DatabaseHelper db;
	List<OrgNode> dugumler;
	List<OrgNode> gorunurDugumler;
	ActionBar mActionBar;
	List<Report> yuvalar;
	OptionAdapter girisAdapter;
	public BackupFragment(){}
	
	/**
	 * yuvalar is set only through this constructor. The no-arg constructor leaves it null, and
	 * buildItems and showSaveDialog both read it.
	 */
	@SuppressLint("ValidFragment")
	public BackupFragment(List<Report> rows){
       this.yuvalar=rows;
	}

	/**
	 * Any exception while building or attaching the adapter is swallowed, for example when grid is
	 * still null.
	 */
	public void updateGrid() {
		try {
			girisAdapter = new OptionAdapter(getActivity());
			grid.setAdapter(girisAdapter);
		} catch (Exception e) {

		}

	}

	// Toggles the selection of a node; classes and schools pass it on to the nodes below them
	void toggleItem(int n) {
		// n is a grid position, so it is first mapped to the node's index in the full list.
		int ind = gorunurDugumler.get(n).getIndex();
		// Selection 1 marks a node as selected and 0 as not selected. The node's new value is pushed
		// down unchanged to the nodes below it.
		int toAct = (dugumler.get(ind).getSelection() == 0) ? 1 : 0;
		dugumler.get(ind).setSelection(toAct);
		if (dugumler.get(ind).isClass()) {
			int curr = ind + 1;

			// A class owns only the run of student nodes right after it.
			while ((curr < dugumler.size())&&(dugumler.get(curr).isStudent())) {
				dugumler.get(curr).setSelection(toAct);
				curr++;
			}
		}
		if (dugumler.get(ind).isSchool()) {
			int curr = ind + 1;

			// A school owns every node up to the next school, including its classes and their
			// students.
			while ((curr < dugumler.size())
					&& (!dugumler.get(curr).isSchool())) {
				dugumler.get(curr).setSelection(toAct);
				curr++;
			}
		}
		refreshList();
	}

	public class OptionAdapter extends BaseAdapter {
		private Context context;

		public OptionAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			return gorunurDugumler.size();
		}

		@Override
		public Object getItem(int index) {

			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View gridView;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				gridView = inflater.inflate(R.layout.smsrelative, null);

			} else {
				gridView = convertView;
			}
			TextView labelText = (TextView) gridView
					.findViewById(R.id.txtOgrenci);
			// The label goes on a second line only for students, and only when it is neither "0"
			// nor empty.
			String txt = (gorunurDugumler.get(position).isStudent())
					&&((!gorunurDugumler.get(position).getLabel().equals("0"))&&(!gorunurDugumler.get(position).getLabel().equals("")))? gorunurDugumler
					.get(position).getCode()
					+ "\n"
					+ gorunurDugumler.get(position).getLabel()
					: gorunurDugumler.get(position).getCode();
			labelText.setText(txt);
			
			ImageView iconView = (ImageView) gridView
					.findViewById(R.id.imgOgrenci);
			Resources resource = context.getResources();
			// The icon resource is named from the selection value, so selection 0 gives v_deger0
			// and 1 gives v_deger1. getIdentifier returns 0 when no drawable has that name.
			iconView.setImageResource(resource.getIdentifier(
					"v_deger" + (gorunurDugumler.get(position).getSelection()),
					"drawable", context.getPackageName()));
			// Indent the icon by node level
			if (gorunurDugumler.get(position).isClass()) {
				iconView.setPadding(60, -10, 0, -10);
			}
			if (gorunurDugumler.get(position).isStudent()) {
				iconView.setPadding(120, -5, 0, -5);
			}
			if (gorunurDugumler.get(position).isSchool()) {
				iconView.setPadding(10, -10, 0, -10);
			}
			// Tapping the icon selects the node and its children. Tapping the cell elsewhere
			// collapses or expands it instead.
			iconView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleItem(position);
				}
			});

			return gridView;

		}

	}
	/**
	 * Rebuilds the flat list from yuvalar, which must be grouped by school text and then class
	 * title. A school node is added when the school text changes from the previous report, a class
	 * node when the title changes or a new school starts.
	 */
	public void buildItems() {
		dugumler = new ArrayList<OrgNode>();

		int school = 0;
		String prevs = "";
		String cls = "";
		// nodeIndex counts the nodes added so far, so its value matches the new node's index in
		// dugumler.
		int nodeIndex = 0;
		for (Report x : yuvalar) {
			String schl = x.getText();
			if (!prevs.equals(schl)) {
				// Schools are numbered from 1 in the order they first appear. Only the first
				// report of each school gets setPosition.
				school++;
				x.setPosition(school);
				// The new school's first class gets its node even when its title repeats.
				cls = null;
				OrgNode node = new OrgNode(1,
						nodeIndex, "" + x.getId(), "" + school, x.getText(), "",
						"okul", true, true);
				nodeIndex++;
				dugumler.add((node));
				prevs = schl;
			}
			if (!x.getTitle().equals(cls)) {
				OrgNode node = new OrgNode(1,
						nodeIndex, "" + x.getId(), "" + school, x.getTitle(), "",
						"sinif", true, true);
				cls = x.getTitle();

				dugumler.add(node);
				nodeIndex++;
			}

			OrgNode node = new OrgNode(1,
					nodeIndex, "" + x.getId(), "" + school, x.getSummary(), "",
					"ogrenci", true, false);
			nodeIndex++;
			dugumler.add(node);

		}
	}
	/**
	 * position is an index into dugumler, not a grid position. The node's getName() is parsed as
	 * an index into yuvalar, and a non-numeric name throws NumberFormatException.
	 */
	public void showEditDialog(final int position){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());

		dialogBuilder.setTitle("Kazanım Bilgileri");

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(getActivity());

		if (this.dugumler.get(position).isStudent())
			input.setText(yuvalar.get(
					Integer.valueOf(this.dugumler.get(position).getName()))
					.getSummary());
		if (this.dugumler.get(position).isClass())
			input.setText(yuvalar.get(
					Integer.valueOf(this.dugumler.get(position).getName()))
					.getTitle());
		if (this.dugumler.get(position).isSchool())
			input.setText(yuvalar.get(
					Integer.valueOf(this.dugumler.get(position).getName()))
					.getText());
		ll.addView(input);
		dialogBuilder.setView(ll);
		dialogBuilder.setPositiveButton("Kaydet",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String textToSet = input.getText().toString();
						dialog.cancel();
						if (dugumler.get(position).isStudent())
							yuvalar.get(
									Integer.valueOf(dugumler.get(position)
											.getName())).setFooter(
									textToSet);
						if (dugumler.get(position).isClass()) {
							// Renaming a class changes every report with that title, whatever its
							// school.
							String curCls = yuvalar
									.get(Integer
											.valueOf(dugumler.get(position)
													.getName()))
									.getTitle();

							for (Report xr : yuvalar) {
								if (xr.getTitle().equals(curCls)) {
									xr.setTitle(textToSet);
								}
							}
						}
						if (dugumler.get(position).isSchool()) {
							// Renaming a school changes every report with the same school text.
							String curSchool = yuvalar
									.get(Integer
											.valueOf(dugumler.get(position)
													.getName()))
									.getText();

							for (Report xr : yuvalar) {
								if (xr.getText().equals(curSchool)) {
									xr.setText(textToSet);
								}
							}
						}
						if (dugumler.get(position).isSchool()) {

						}

						// The node's code changes only in memory; nothing here writes it to the
						// database.
						dugumler.get(position).setCode(textToSet);
						refreshList();

					}
				});
		dialogBuilder.setNeutralButton("İptal",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Runs on every change. It rebuilds the visible list from isActive and counts the selected
	 * students for the subtitle. mActionBar must already be set, so this cannot run before
	 * onCreateView.
	 */
	public void refreshList() {

		gorunurDugumler = new ArrayList<OrgNode>();
		
		if (dugumler == null)
			dugumler = new ArrayList<OrgNode>();

		int chosen = 0;
		for (OrgNode nod : dugumler) {
			if (nod.isActive())
				gorunurDugumler.add(nod);

			if (nod.isStudent()&&(nod.getSelection()==1))
				chosen++;

		}
		mActionBar.setSubtitle("Seçilen: " + chosen);
		// The adapter is created on the first call for each view. Later calls just notify it of the
		// change.
		if (girisAdapter != null)
			girisAdapter.notifyDataSetChanged();
		else
			updateGrid();
	}
	/**
	 * yuvalar must be non-empty, since the default package name is built from the first report's
	 * caption and owner number.
	 */
	void showSaveDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());

		dialogBuilder.setTitle("Kazanım Kaydet");

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(getActivity());
		input.setText(yuvalar.get(0)
				.getCaption()+" "+yuvalar.get(0)
				.getOwner().getLessonName());
		input.setHint("Paket Adı");
		ll.addView(input);
		dialogBuilder.setView(ll);
		dialogBuilder.setPositiveButton("Kaydet",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int packid = 0;
						String sinif = yuvalar.get(0)
								.getCaption();
						String dersadi = yuvalar.get(0)
								.getOwner().getLessonName();
						String derskodu = yuvalar.get(0)
								.getOwner().getLessonCode();
						String title = input.getText().toString()
								.trim();
						String ogretmen = db
								.getSetting("ogretmeni");
						String tarih = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
						packid = db.insertPackage(title, sinif, dersadi, derskodu, ogretmen, tarih);
						// Selected nodes are saved as unit, topic and outcome under the last unit and topic
						int unitId = 0;
						int topicId = 0;
						for (OrgNode x : dugumler) {
							if (x.getSelection() == 1) {
								String parentcode = x.getParentCode();
								int parentcodeint = 0;
								try {
									// A non-numeric parent code is logged and the value stays 0.
									parentcodeint = Integer.valueOf(parentcode);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

								if (x.isSchool()) {
									String unitName = x.getCode();

									unitId = db.insertUnit(packid, parentcodeint,
											unitName);
								}
								if (x.isClass()) {
									String topicName = x.getCode();
									topicId = db.insertTopic(packid, unitId,
											topicName);
								}
								if (x.isStudent()) {
									String outcomeName = x.getCode();
									db.insertOutcome(packid,
											unitId, topicId,
											outcomeName);
								}

							}
						}
						// Runs after the inserts, with the id of the new package.
						new ResultLoadTask(getActivity(), packid, false).execute();
					}
				});
		dialogBuilder.setNeutralButton("İptal",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();

		alertDialog.show();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.yedekle, container, false);
		try {
			db = new DatabaseHelper(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		ButtonFloat btnTamam = (ButtonFloat) v.findViewById(R.id.btnTamam);
		grid = (GridView) v.findViewById(R.id.gridayar);
		// A recreated view has a new grid, which needs an adapter of its own.
		girisAdapter = null;
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// The nodes are built only once, so selection and collapse state survive when the view is
		// recreated.
		if (dugumler == null)
			buildItems();
		refreshList();
		// The save button is hidden. Saving is offered by the dialog opened at the end of this
		// method.
		btnTamam.setVisibility(View.GONE);
		btnTamam.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v2) {
				showSaveDialog();
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int pos, long id) {
				int ind = gorunurDugumler.get(pos).getIndex();
				showEditDialog(ind);
				return true;
			}

		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				int ind = gorunurDugumler.get(pos).getIndex();
				// A student toggles its own selection. Classes and schools toggle visibility of
				// the nodes below them instead.
				if (dugumler.get(ind).isStudent())
					if (dugumler.get(ind).getSelection() == 1)
						dugumler.get(ind).setSelection(0);
					else
						dugumler.get(ind).setSelection(1);
				// Classes and schools collapse or expand the nodes below them
				if (dugumler.get(ind).isClass()) {
					dugumler.get(ind).setExpanded(!dugumler
							.get(ind).isExpanded());
					int curr = ind + 1;

					while ((curr < dugumler.size())&&(dugumler.get(curr).isStudent())) {
						// Each child's active and expanded flags are flipped, not set, so a child
						// whose state differs from its siblings keeps that difference.
						dugumler.get(curr).setActive(!dugumler.get(curr).isActive());
						dugumler.get(curr).setExpanded(!dugumler.get(curr).isExpanded());
						curr++;
					}
				}
				if (dugumler.get(ind).isSchool()) {
					dugumler.get(ind).setExpanded(!dugumler
							.get(ind).isExpanded());
					int curr = ind + 1;
					boolean classOpen = true;

					while ((curr < dugumler.size())
							&& (!dugumler.get(curr).isSchool())) {
						dugumler.get(curr).setExpanded(!dugumler.get(curr).isExpanded());
						// A class's flag is flipped back to its own state when its school opens:
						// its students stay hidden while it is collapsed.
						if (dugumler.get(curr).isClass())
							classOpen = dugumler.get(curr).isExpanded();
						dugumler.get(curr).setActive(dugumler.get(ind).isExpanded()
								&& (classOpen || !dugumler.get(curr).isStudent()));
						curr++;
					}
				}
				refreshList();

			}
		});
		showSaveDialog();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshList();

	}
	

}
