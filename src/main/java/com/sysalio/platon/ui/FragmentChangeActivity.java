/*
 * Hosts the app's screens as fragments in one content frame and switches them from the options
 * menu. On first creation it makes sure the database is copied and shows the home fragment; after
 * recreation the fragment stored under "mContent" is restored instead. Menu choices build a new
 * fragment and pass it to switchFragment, except settings, which opens as its own activity.
 */
package com.sysalio.platon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sysalio.platon.R;
import com.sysalio.platon.fragment.ExcelImportFragment;
import com.sysalio.platon.fragment.HomeFragment;
import com.sysalio.platon.fragment.SectionListFragment;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;

public class FragmentChangeActivity extends AppCompatActivity {
	private Fragment currentFragment;
	/**
	 * Screen ids handed to fragments; the student list is opened with studentId.
	 */
	public static int homeId = 1, classId = 2, scoreId = 3, dataId = 4, studentId = 5;
	DatabaseHelper database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.content_frame);

		if (savedInstanceState != null) {
			currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		System.out.println("mContent boş değil");
		// Only on a fresh start are the database copy and the home fragment set up; a restored
		// fragment skips both.
		if(currentFragment == null){
			try {
				database = new DatabaseHelper(this);
				database.ensureDatabaseCopied();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Fragment newFragment = new HomeFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The home fragment is not put on the back stack, so Back from it leaves the activity.
			transaction.replace(R.id.content_frame, newFragment);
			transaction.commit();
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The shown fragment is stored under "mContent", so a recreated activity keeps it.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (shown != null) {
			getSupportFragmentManager().putFragment(outState, "mContent", shown);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment newFragment;
		switch (item.getItemId()) {
			case R.id.menu_ogrenciler:
				newFragment = new SectionListFragment().newInstance(studentId);
				break;
			case R.id.menu_veri:
				newFragment = new ExcelImportFragment();
				break;
			case R.id.menu_ayarlar:
				// Settings opens as a separate activity, so no fragment is swapped.
				startActivity(new Intent(this, Ayarlar.class));
				return true;
			// The home button is consumed with no action.
			case android.R.id.home:
				return true;
			default:
				// Other items return false so the framework can handle them.
				return false;
		}

		switchFragment(newFragment, true);
		return true;
	}
	public void switchFragment(Fragment fragment,boolean addToBackStack) {
		// Keeps the last fragment passed in; onSaveInstanceState reads the shown fragment from the
		// manager instead.
		currentFragment = fragment;
		System.out.println("mContent boş değil");
		// When addToBackStack is true, the replacement goes on the back stack, so Back returns to
		// the previous fragment.
		FragmentTransaction transaction = addToBackStack ? getSupportFragmentManager().beginTransaction().addToBackStack(null): getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment).commit();
	}

}
