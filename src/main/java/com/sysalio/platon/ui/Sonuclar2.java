/*
 * Shows a set of exam answer sheets, read as JSON from shared preferences, in a grid with one
 * checkbox per row. Rows can be filtered by branch through action bar list navigation, sorted,
 * deleted, edited or texted by SMS. `results` holds every sheet and `filteredResults` the shown
 * subset, which are the same objects. `selected` is indexed by grid position. `updateResults`
 * computes the overall and per-branch averages, then `sortBy` orders both lists and `refreshGrid`
 * rebuilds the adapter and the selection array. `SmsSendTask` sends one selected row at a time,
 * and its broadcast receivers report each row's status back through `updateStatus`.
 */
package com.sysalio.platon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gc.materialdesign.views.ButtonFloat;
import com.sysalio.platon.R;
import com.sysalio.platon.model.AnswerSheet;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.task.ExcelReportTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Sonuclar2 extends AppCompatActivity implements
		ActionBar.OnNavigationListener {
	private ProgressDialog progressDialog;
	/**
	 * One flag per row of `filteredResults`, by grid position. `refreshGrid` replaces it with a
	 * new all-false array whenever `keepSelection` is false, so a rebuild normally clears the
	 * selection.
	 */
	private boolean[] selected;
	DatabaseHelper dbHelper;
	protected SQLiteDatabase database;
	private int itemCount;
	/**
	 * Holds the running support `ActionMode`, or null when none is open; the checkbox listener
	 * starts one on the first selection and `onDestroyActionMode` clears it.
	 */
	protected Object actionMode;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	public static GridView resultGrid;
	int listMode = 0;
	public int actionModePosition = -1;
	int schoolId;
	private BroadcastReceiver smsSentReceiver;
	private BroadcastReceiver smsDeliveredReceiver;
	double overallAverage;
	int term;
	/**
	 * When true, the next `refreshGrid` keeps the current `selected` array instead of reallocating
	 * it, then resets this flag to false.
	 */
	private boolean keepSelection = false;
	/**
	 * Every loaded sheet. Branch filtering rebuilds `filteredResults` from this list, so it is
	 * sorted together with `filteredResults`.
	 */
	List<AnswerSheet> results = new ArrayList<AnswerSheet>();
	List<AnswerSheet> filteredResults = new ArrayList<AnswerSheet>();
	/**
	 * The branch list for the navigation spinner. Entry 0 is the all-branches item, and the rest
	 * are student level objects, one per distinct short name.
	 */
	List<Course> branches = new ArrayList<Course>();
	/**
	 * Handles the contextual bar shown while rows are checked: edit, select or deselect all,
	 * delete after confirmation, or send SMS to the checked rows.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {

			case R.id.duzenle:
				for (int i = 0; i < selected.length; i++) {
					if (selected[i] == true) {
						// `refreshGrid` allocates a new all-false `selected` array of the same
						// length here, so later passes of the loop find no set flag and only the
						// first checked row opens the edit dialog.
						refreshGrid();

						showEditMessageDialog(i);
						mode.finish();
					}
				}
				return true;

			case R.id.hepsi:

				// If fewer than all rows are checked, every row becomes checked; otherwise every
				// row is unchecked. With 5 rows and 3 checked, all 5 become true.
				int count = filteredResults.size();
				if (countSelected() < count) {
					for (int q = 0; q < count; q++) {
						selected[q] = true;
					}
					// This makes the `refreshGrid` below keep the all-true array instead of
					// clearing it.
					keepSelection = true;
				} else {
					for (int q = 0; q < count; q++) {
						selected[q] = false;
					}
					keepSelection = false;
				}
				mode.setTitle("" + countSelected());
				refreshGrid();
				return true;

			case R.id.sil:

				// Deletion runs only from the positive button, and the action mode is finished
				// only after `deleteSelected` has run.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Sonuclar2.this);

				// set dialog message
				alertDialogBuilder
						.setMessage("Emin misiniz?")
						.setCancelable(true)
						.setTitle("Sil")
						.setIcon(R.drawable.no)
						.setPositiveButton("Evet",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										deleteSelected();
										mode.finish();
									}
								})
						.setNegativeButton("Hayır",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// if this button is clicked, just close
										// the dialog box and do nothing
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

				return true;
			// `SmsSendTask` reads `selected` in `doInBackground`, and the action mode is finished
			// right away on this path.
			case R.id.gonder:
				sendSms();
				mode.finish();
				return true;
			default:
				sendSms();
				mode.finish();
				refreshGrid();

				return false;

			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.smsmenu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			actionModePosition = -1;
		}

	};

	private void deleteSelected() {
		List<AnswerSheet> remaining = new ArrayList<AnswerSheet>();
		for (AnswerSheet sonuc : this.results) {
			// selected is indexed by grid position, as filteredResults is (seq is the order the
			// sheets were built in, not their sorted place). Rows not selected, shown or filtered
			// out, are copied into a new list; selected rows are deleted from the database by
			// student, exam, term, lesson and body.
			if (!filteredResults.contains(sonuc) || !selected[filteredResults.indexOf(sonuc)]) {
				remaining.add(sonuc);
			} else {
				dbHelper.deleteAnswersAndNotes(sonuc.student.studentNumber,
						sonuc.title, term,
						sonuc.exam.name, sonuc.body);
			}
		}

		// The kept sheets are copied into a fresh `ArrayList`, so `results` never keeps the
		// fixed-size list built in `onCreate`.
		results = new ArrayList<AnswerSheet>();

		for (AnswerSheet a : remaining) {
			results.add(a);
		}

		// Recomputes the averages, branches and shown list from the reduced `results`, and ends in
		// `refreshGrid`, which clears the selection.
		updateResults();
	}

	/**
	 * Each call creates a new task, because an `AsyncTask` instance can execute only once.
	 */
	private void sendSms() {
		new SmsSendTask(this).execute();
	}

	/**
	 * Edits the SMS template stored under `sonucsmssablon`. The `#` tags are filled per sheet by
	 * `render` when messages are built, and the preview here fills them with fixed sample values.
	 */
	private void showSmsTemplateDialog() {
		String template = prefs
				.getString("sonucsmssablon",
						"#a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		final TextView hints = new TextView(this);
		final TextView preview = new TextView(this);
		String ornek = "#a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2 Ogrenci Cevapları:#c";

		input.setHint("SMS Şablonu\n Örnek: " + ornek);
		input.setText(template);
		hints.setText("#a: Ad Soyad #s1: Kısa Şube Adı\n#s2: Uzun Şube Adı #d: Ders Adı\n#i: Sınav Adı #p: Puan\n#o1: Genel Ortalama #o2: Şube Ortalama\n#c: Öğrenci Cevapları");
		// preview of the saved template filled with sample values
		preview.setText(template.replace("#a", "ORNEK OGRENCI").replace("#s1", "8A")
				.replace("#s2", "8. Sınıf / A Şubesi").replace("#d", "FEN BİLİMLERİ")
				.replace("#i", "GENEL TARAMA").replace("#p", "75")
				.replace("#o1", "65,42").replace("#o2", "69,53")
				.replace("#c", "AaBDB-DcB D-BBCDA-ddABB"));
		// Only `onTextChanged` updates the preview, replacing every tag in the current text with
		// its sample value on each keystroke.
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String txt = s.toString();
				preview.setText(txt.replace("#a", "ORNEK OGRENCI").replace("#s1", "8A")
						.replace("#s2", "8. Sınıf / A Şubesi")
						.replace("#d", "FEN BİLİMLERİ").replace("#i", "GENEL TARAMA")
						.replace("#p", "75").replace("#o1", "65,42")
						.replace("#o2", "69,53").replace("#c", "AaBDB-DcB D-BBCDA-ddABB"));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		layout.addView(hints);
		layout.addView(input);
		layout.addView(preview);
		alertDialogBuilder.setView(layout);

		// set dialog message
		alertDialogBuilder
				.setPositiveButton("Tamam",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String template = input.getText().toString();
								// The same key is read by `doInBackground` and
								// `showEditMessageDialog`, so a saved template applies to the next
								// send or edit.
								prefsEditor.putString("sonucsmssablon", template);
								prefsEditor.commit();
							}
						});
		alertDialogBuilder.setNegativeButton("İptal",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Rebuilds `filteredResults` as every sheet, groups the sheets by branch short name and totals
	 * their points. It then sets the overall and branch averages on each sheet, installs the
	 * branch spinner and re-sorts by the saved key.
	 */
	public void updateResults() {

		filteredResults = new ArrayList<AnswerSheet>();

		branches = new ArrayList<Course>();

		branches.add(new Course("Tüm Şubeler", "0"));

		double pointsSum = 0;

		for (AnswerSheet a : results) {
			int totalPoints = a.sumPoints();

			// Adding zero would leave the sum unchanged, so sheets with zero points still count in
			// the divisor below.
			if(totalPoints != 0){
				pointsSum = pointsSum + totalPoints;
			}

			// A sheet whose short name matches an existing entry adds its points and count to that
			// `Course`.
			boolean branchExists = false;
			for (Course s : branches) {
				if (a.student.level.shortName.equals(s.shortName)) {
					branchExists = true;
					s.points = s.points + totalPoints;
					s.count++;
				}
			}
			if (!branchExists) {
				// The sheet's own level object joins `branches` and starts that branch's totals,
				// so this student's level carries the branch sums.
				Course b = a.student.level;
				b.points = totalPoints;
				b.count = 1;
				branches.add(b);
			}
			filteredResults.add(a);
		}

		// Divides by all sheets, zero-point ones included. With no sheets this is 0.0/0, which
		// gives NaN for a double.
		overallAverage = pointsSum / results.size();
		for (Course s : branches) {
			System.out.println(s);
			// Example: 8A sheets with 70 and 80 and one 8B sheet with 60 give an overall average
			// of 210/3 = 70, 8A 150/2 = 75 and 8B 60. Any entry with a count of 0 takes the
			// overall average.
			s.grade = s.count != 0 ? s.points / s.count : overallAverage;
		}
		// Every sheet gets the overall average in `ratio`, and its level gets the grade of the
		// branch with the same short name.
		for (AnswerSheet a : filteredResults) {
			a.ratio = overallAverage;
			System.out.println("sonuc.ort: " + a.ratio);
			for (Course s : branches) {
				if (a.student.level.shortName.equals(s.shortName)) {
					System.out.println("sube.ort: " + s.grade);
					a.student.level.grade = s.grade;
					System.out.println("sonuc.ogrenci.sube.ort: "
							+ a.student.level.grade);
				}
			}
		}

		System.out.println("genelort: " + overallAverage);

		// The spinner lists `branches` by their `toString`, and picking an entry calls
		// `onNavigationItemSelected` with its index.
		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<Course> list = new ArrayAdapter<Course>(context,
				android.R.layout.simple_spinner_dropdown_item, branches);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);

		// The last chosen sort key is restored, with points as the default.
		String sortKey = prefs.getString("sonucsirala", "puan");
		sortBy(sortKey);
		refreshGrid();
	}

	/**
	 * The sheet's `answerCode` is edited as the mobile number and its `resultCode` as the e-mail
	 * address. The position is a grid index into `filteredResults`.
	 */
	public void showContactDialog(final int position) {
		final String phoneNumber = filteredResults.get(position).student.answerCode;
		final String mailAddress = filteredResults.get(position).student.resultCode;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(filteredResults.get(position).student.fullName);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText phoneEditor = new EditText(this);
		final EditText mailEditor = new EditText(this);
		phoneEditor.setText(phoneNumber);
		mailEditor.setText(mailAddress);
		phoneEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
		mailEditor.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		phoneEditor.setHint("Cep Telefonu");
		mailEditor.setHint("E-posta Adresi");
		phoneEditor.requestFocus(0);

		layout.addView(phoneEditor);
		layout.addView(mailEditor);
		alertDialogBuilder.setView(layout);

		// set dialog message
		alertDialogBuilder.setPositiveButton("Kaydet",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String phone = phoneEditor.getText().toString();
						String mail = mailEditor.getText().toString();
						dialog.cancel();
						// The contact is saved keyed by the student's `classCode`.
						dbHelper.saveContactByNo(
								filteredResults.get(position).student.classCode, phone,
								mail);
						// Only the phone is copied into the in-memory row; the email goes to the
						// database only. The filtered row is the same sheet as its row in results.
						filteredResults.get(position).student.answerCode = phone;
						refreshGrid();
					}
				});
		alertDialogBuilder.setNeutralButton("İptal",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * seq is a sheet's seq value, not a grid index; the row whose seq matches gets the status saved
	 * to the database and stored in total. A negative seq, such as the -1 default for a missing
	 * extra, is ignored.
	 */
	public void updateStatus(int seq, int durum) {
		System.out.println("position: " + seq);
		System.out.println("durum: " + durum);
		if (seq < 0) {
			return;
		}
		// `index` follows the loop so that `results.get(index)` is the matched sheet; only the
		// first sheet with this `seq` is updated.
		int index = 0;
		for (AnswerSheet a : results) {
			if (a.seq == seq) {
				final AnswerSheet x = a;
				if (x == null) {
					return;
				}
				// The status is stored in the database by student, exam, body, term and title.
				// Then `total` drives the status icon: 1 sent, 2 delivered, 3 error.
				dbHelper.setMessageStatus(x.student.studentNumber, x.exam.name, x.body, term, x.title,
						durum);
				results.get(index).total = durum;
				System.out.println("sonuc.ogrenci.adi: "
						+ results.get(index).student.fullName);
				System.out.println("sonuc.mesaj: " + results.get(index).total);
				refreshGrid();
				break;
			}
			index++;
		}
	}

	/**
	 * Sends one SMS per qualifying checked row, one after another. The next message goes out only
	 * after the sent broadcast for every part of the current one, and progress is shown in a
	 * dialog that changes from sending to delivery.
	 */
	class SmsSendTask extends AsyncTask<Object, Object, Object> {
		/**
		 * `partCount` and `sentPartCount` track the parts of the message in flight, `currentIndex`
		 * is the message being sent, and `deliveredCount` counts delivery broadcasts.
		 */
		private int partCount, sentPartCount, currentIndex, deliveredCount;
		private ProgressDialog dialog;
		private Context context;
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		boolean cancelled = false;
		ArrayList<HashMap<String, String>> messages;

		public SmsSendTask(Context ctx) {
			context = ctx;
		}

		/**
		 * Called from the sent receiver on the main thread after `currentIndex` has moved on. It
		 * sends the next message or, once the queue is used up, swaps the sending dialog for a
		 * delivery dialog.
		 */
		private void sendNext() {
			if (hasNext()) {
				// Cancelling stops only the messages not yet started; a message already handed to
				// `SmsManager` still completes.
				if (cancelled) {
					return;
				}
				String messageId = messages.get(currentIndex).get("id");
				String adres = messages.get(currentIndex).get("adres");
				String mesaj = messages.get(currentIndex).get("mesaj");
				publishProgress("Mesaj Gönderiliyor", String.valueOf(currentIndex + 1),
						String.valueOf("" + messages.size()));
				sendSms(messageId, adres, mesaj);
			} else {
				// `refreshGrid` also clears `selected` here, as the queue in `messages` no longer
				// needs it.
				onListModeChanged(listMode);
				refreshGrid();
				dialog.dismiss();
				dialog = null;

				dialog = new ProgressDialog(context);
				dialog.setMessage("Mesaj İletiyor");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Gizle",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								dialog.dismiss();
							}
						});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}
		}

		/**
		 * Splits the text into SMS-sized parts. `partCount` is recorded so the sent receiver knows
		 * when the whole message has gone, and `sentPartCount` restarts at 0 for this message.
		 */
		private void sendSms(String messageId, String msisdn, String message) {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> messageParts = smsManager.divideMessage(message);

			partCount = messageParts.size();
			Log.i("Message Count", "Message Count: " + partCount);
			ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveryPendingIntents = new ArrayList<PendingIntent>();
			// The request code and the `mesajid` extra are both the sheet's `seq`. This keeps each
			// message's `PendingIntent` apart and lets the receivers pass `seq` to `updateStatus`.
			PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context,
					Integer.valueOf(messageId), new Intent(SENT)
							.putExtra("mesajid", Integer.valueOf(messageId)),
					0);
			PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(
					context, Integer.valueOf(messageId), new Intent(DELIVERED)
							.putExtra("mesajid", Integer.valueOf(messageId)),
					0);
			// The same sent and delivered intents fill every part's slot, so each part's report
			// arrives with the same `mesajid`.
			for (int j = 0; j < partCount; j++) {
				sentPendingIntents.add(sentPendingIntent);
				deliveryPendingIntents.add(deliveredPendingIntent);
			}

			sentPartCount = 0;
			smsManager.sendMultipartTextMessage(msisdn, null, messageParts,
					sentPendingIntents, deliveryPendingIntents);
		}

		private boolean hasNext() {
			return currentIndex < messages.size();
		}

		/**
		 * Called from `doInBackground` before the first send. The receivers are kept in activity
		 * fields so `onDestroy` can unregister them.
		 */
		private void registerReceivers() {
			// An earlier send's receivers stop, so this task alone handles the broadcasts.
			if (smsSentReceiver != null) {
				unregisterReceiver(smsSentReceiver);
				unregisterReceiver(smsDeliveredReceiver);
			}
			// ---when the SMS has been sent---
			registerReceiver(smsSentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// The `seq` of the sheet this report belongs to, or -1 when missing, which
					// `updateStatus` ignores.
					int seq = intent.getIntExtra("mesajid", -1);
					System.out.println("3 position: " + seq);
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						sentPartCount++;
						// wait until every part of the message is sent
						if (sentPartCount != partCount) {
							return;
						}
						// The index must advance before `sendNext` so that `hasNext` and the
						// message lookup see the next entry.
						currentIndex++;
						updateStatus(seq, 1);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						// A failed send still advances currentIndex once every part has reported,
						// so one bad number does not stall the queue; the row is marked 3 (error).
						sentPartCount++;
						if (sentPartCount != partCount) {
							return;
						}
						currentIndex++;
						updateStatus(seq, 3);
						break;
					// Any other result code returns early without advancing, and no further
					// message is sent from this broadcast.
					default:
						return;
					}
					onListModeChanged(listMode);
					refreshGrid();
					sendNext();
				}
			}, new IntentFilter(SENT));

			// ---when the SMS has been delivered---
			registerReceiver(smsDeliveredReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// Delivery reports do not drive the queue. They only update the row status (2
					// delivered, 3 on cancel) and the delivery dialog's progress.
					int seq = intent.getIntExtra("mesajid", -1);
					System.out.println("4 position: " + seq);
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						deliveredCount++;
						if (!hasNext()) {
							publishProgress("Mesaj İletiliyor",
									String.valueOf(deliveredCount + 1),
									String.valueOf("" + messages.size()));
						}
						// Example: with 4 messages the dialog is dismissed once `deliveredCount`
						// reaches 3.
						if (deliveredCount >= messages.size() - 1) {
							dialog.dismiss();
						}
						updateStatus(seq, 2);
						break;
					case Activity.RESULT_CANCELED:
						deliveredCount++;
						if (!hasNext()) {
							publishProgress("Mesaj İletiliyor",
									String.valueOf(deliveredCount + 1),
									String.valueOf("" + messages.size()));
						}
						if (deliveredCount >= messages.size() - 1) {
							dialog.dismiss();
						}
						updateStatus(seq, 3);
						break;
					default:
						return;
					}
					onListModeChanged(listMode);
					refreshGrid();
				}
			}, new IntentFilter(DELIVERED));

		}

		@Override
		protected Object doInBackground(Object... params) {
			// Builds the queue from the checked rows. Each entry is a map holding the sheet's
			// `seq` as `id`, the number, the rendered text and the grid position.
			messages = new ArrayList<HashMap<String, String>>();
			String template = prefs
					.getString("sonucsmssablon",
							"#a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2");
			for (int a = 0; a < selected.length; a++) {
				if (selected[a]) {
					String messageId = "" + filteredResults.get(a).seq;
					String msisdn = filteredResults.get(a).student.answerCode;
					String message = filteredResults.get(a).render(template);
					// Rows whose number or text is null or shorter than 3 characters are skipped.
					// This is the same length threshold the adapter uses to show the no-phone
					// icon.
					if (msisdn != null && msisdn.length() >= 3
							&& message != null && message.length() >= 3) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", messageId);
						map.put("adres", msisdn);
						map.put("mesaj", message);
						map.put("position", "" + a);
						messages.add(map);
					}
				}
			}

			// Only the first message is sent from here; each later one is started by the sent
			// receiver through `sendNext`.
			if (messages.size() > 0) {
				registerReceivers();
				currentIndex = 0;
				deliveredCount = 0;
				String messageId = messages.get(currentIndex).get("id");
				String adres = messages.get(currentIndex).get("adres");
				String mesaj = messages.get(currentIndex).get("mesaj");
				publishProgress("Mesaj Gönderiliyor", String.valueOf(currentIndex + 1),
						String.valueOf("" + messages.size()));
				sendSms(messageId, adres, mesaj);
			}

			return null;
		}

		protected void onProgressUpdate(Object... progress) {
			updateProgress((String) progress[0],
					(String) progress[1], (String) progress[2]);
		}

		@Override
		protected void onPostExecute(Object s) {
			// `doInBackground` always returns null, so the cast passes null.
			finishSending((String) s);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before `doInBackground`, so `dialog` exists before any
			// progress update or receiver uses it.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Mesaj Gönderiliyor");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "İptal",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							cancelled = true;
							dialog.dismiss();
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		protected void finishSending(String result) {
			// With nothing queued, no broadcast will ever close the dialog, so it is closed here;
			// otherwise the receivers own it.
			if (messages.size() == 0) {
				dialog.dismiss();
			}
		}

		protected void updateProgress(String progress, String current,
									  String max) {
			// Example: current "2" and max "5" give (2/5)×100 = 40 percent and the label "2/5".
			int progressPerc = (int) (((float) Integer.valueOf(current) / Integer
					.valueOf(max)) * 100);
			dialog.setMessage(progress);
			dialog.setProgress(progressPerc);
			dialog.setProgressNumberFormat(current + "/" + max);
		}

	}

	/**
	 * Saves the key, then sorts both lists with the same ordering so branch filtering, which
	 * copies from `results`, keeps it. Keys: "ad" by name, "okulno" by school number ascending,
	 * "puan" by points descending, anything else by level name.
	 */
	public void sortBy(final String key) {
		prefsEditor.putString("sonucsirala", key);
		prefsEditor.commit();
		Collections.sort(filteredResults, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareSheets((AnswerSheet) o1, (AnswerSheet) o2);
			}

			int compareSheets(AnswerSheet o1, AnswerSheet o2) {
				// A Turkish collator orders names by Turkish alphabet rules rather than raw
				// character codes.
				if (key.equals("ad")) {
					return Collator.getInstance(new Locale("tr", "TR"))
							.compare(o1.student.fullName, o2.student.fullName);
				} else if (key.equals("okulno")) {
					if (o1.student.getSchoolNumber() == o2.student.getSchoolNumber()) {
						return 0;
					}
					return o1.student.getSchoolNumber() < o2.student.getSchoolNumber() ? -1 : 1;
				} else if (key.equals("puan")) {
					// Higher totals come first: sheets with 80 and 70 points compare as -1, so 80
					// is listed above 70.
					if (o1.sumPoints() == o2.sumPoints()) {
						return 0;
					}
					return o1.sumPoints() >= o2.sumPoints() ? -1 : 1;
				} else {
					// Level names are compared upper-cased in the device locale, so case does not
					// change the order.
					return o1.student.level.getName().toUpperCase(Locale.getDefault())
							.compareTo(
									o2.student.level.getName().toUpperCase(
											Locale.getDefault()));
				}

			}
		});
		Collections.sort(this.results, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareSheets((AnswerSheet) o1, (AnswerSheet) o2);
			}

			int compareSheets(AnswerSheet o1, AnswerSheet o2) {
				if (key.equals("ad")) {
					return Collator.getInstance(new Locale("tr", "TR"))
							.compare(o1.student.fullName, o2.student.fullName);
				} else if (key.equals("okulno")) {
					if (o1.student.getSchoolNumber() == o2.student.getSchoolNumber()) {
						return 0;
					}
					return o1.student.getSchoolNumber() < o2.student.getSchoolNumber() ? -1 : 1;
				} else if (key.equals("puan")) {
					if (o1.sumPoints() == o2.sumPoints()) {
						return 0;
					}
					return o1.sumPoints() >= o2.sumPoints() ? -1 : 1;
				} else {
					return o1.student.level.getName().toUpperCase(Locale.getDefault())
							.compareTo(
									o2.student.level.getName().toUpperCase(
											Locale.getDefault()));
				}

			}
		});
		refreshGrid();
	}

	/**
	 * Rebuilds the grid adapter and, unless `keepSelection` is set, a fresh `selected` array sized
	 * to `filteredResults`, then scrolls back near the previous first visible row. Any exception
	 * thrown here is caught and ignored.
	 */
	public void refreshGrid() {
		try {
			int position = resultGrid.getFirstVisiblePosition();
			if (listMode == 0) {
				if (!keepSelection) {
					itemCount = filteredResults.size();
					selected = new boolean[itemCount];
				}
				resultGrid.setAdapter(new ResultAdapter(Sonuclar2.this));

				keepSelection = false;
			}
			// Scrolling is restored to one row past the saved first visible position, and only
			// when that position was not 0.
			if (position != 0) {
				resultGrid.setSelection(position + 1);

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Binds each `filteredResults` row to a `sonucitem` view with its checkbox, text, points,
	 * photo and SMS status icon.
	 */
	public class ResultAdapter extends BaseAdapter {
		private Context context;

		public ResultAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			return filteredResults.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position alone; the adapter reads rows straight from
			// `filteredResults`.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ResultViewHolder holder;

			// The view holder is built only for newly inflated views; recycled views reuse their
			// tagged holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sonucitem, null);
				holder = new ResultViewHolder();
				holder.behaviorText = (TextView) convertView
						.findViewById(R.id.txtDavranis);
				holder.scoreText = (TextView) convertView
						.findViewById(R.id.txtpuan);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.imgSinif);
				holder.statusIcon = (ImageView) convertView
						.findViewById(R.id.imgmesaj);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check);
				convertView.setTag(holder);
				holder.checkBox.setTag(position);
			} else {
				holder = (ResultViewHolder) convertView.getTag();
			}

			// The listener is set on every bind so that a recycled checkbox toggles the flag for
			// the row it now shows.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;

					if (selected[position]) {
						cb.setChecked(false);
						selected[position] = false;
					} else {
						cb.setChecked(true);
						selected[position] = true;
					}

					// The contextual bar opens on the first checked row and closes when the count
					// drops to zero; its title shows the checked count.
					if (actionMode == null && countSelected() != 0) {
						actionMode = startSupportActionMode(actionModeCallback);
					} else if (actionMode != null && countSelected() == 0) {

						((ActionMode) actionMode).finish();
					}

					if (actionMode != null) {
						((ActionMode) actionMode)
								.setTitle("" + countSelected());
					}

				}

			});

			holder.checkBox.setChecked(selected[position]);

			holder.behaviorText
					.setText(filteredResults.get(position).toString());
			holder.scoreText.setText("" + filteredResults.get(position).sumPoints());

			int id = context.getResources().getIdentifier("kucuk", "drawable",
					context.getPackageName());
			holder.icon.setImageResource(id);

			// The photo is `<studentNumber>.jpg` in `Platon/Foto` on external storage. If it
			// cannot be decoded, the `kucuk` drawable set above stays.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Platon/Foto";
			Bitmap myBitmap = null;

			try {
				myBitmap = BitmapFactory.decodeFile(path + "/"
						+ filteredResults.get(position).student.studentNumber + ".jpg");
				// The 66×86 size is applied whether or not a photo was found.
				holder.icon.setLayoutParams(new LinearLayout.LayoutParams(66,
						86));

				if (myBitmap != null) {
					holder.icon.setImageBitmap(myBitmap);
				}
			} catch (Exception e) {
				System.out.println("Resim Yok");

			}

			if (filteredResults.get(position).student.fullName.equals("DENEME OGRENCI")) {
				System.out.println("goster.get(position).mesaj:"
						+ filteredResults.get(position).total);
			}
			int idmesaj = context.getResources().getIdentifier("v_mesaj",
					"drawable", context.getPackageName());
			int iniletildi = context.getResources().getIdentifier(
					"v_iletildi2", "drawable", context.getPackageName());
			int intelefonyok = context.getResources().getIdentifier(
					"v_telefonyok", "drawable", context.getPackageName());
			int inhata = context.getResources().getIdentifier("v_hata",
					"drawable", context.getPackageName());
			int ingonderildi = context.getResources().getIdentifier(
					"v_gonderildi", "drawable", context.getPackageName());

			// `total` picks the status icon: 0 not sent, 1 sent, 2 delivered, 3 error.
			if (filteredResults.get(position).total == 0)
				holder.statusIcon.setImageResource(idmesaj);
			if (filteredResults.get(position).total == 1) {
				holder.statusIcon.setImageResource(ingonderildi);
			}
			if (filteredResults.get(position).total == 2) {
				holder.statusIcon.setImageResource(iniletildi);
			}
			if (filteredResults.get(position).total == 3) {
				holder.statusIcon.setImageResource(inhata);
			}
			// A number that is missing or shorter than 3 characters overrides the status icon, and
			// tapping the row then opens the contact dialog.
			if (filteredResults.get(position).student.answerCode == null
					|| filteredResults.get(position).student.answerCode.length() < 3) {
				holder.statusIcon.setImageResource(intelefonyok);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showContactDialog(position);

					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showEditMessageDialog(position);

					}
				});

				// The long-click listener returns false, so the long press is not reported as
				// consumed.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						showContactDialog(position);
						return false;
					}
				});

			}

			return convertView;
		}
	}

	/**
	 * Pre-fills the editor with the sheet's rendered message. Saving stores the text on that sheet
	 * and sets `locked`.
	 */
	public void showEditMessageDialog(final int position) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(filteredResults.get(position).student.answerCode);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		String template = prefs
				.getString("sonucsmssablon",
						"#a #s1 #d #i puanı: #p. Genel Ort:#o1 Sube Ort:#o2");
		input.setText(filteredResults.get(position).render(template));
		layout.addView(input);
		alertDialogBuilder.setView(layout);
		// set dialog message
		alertDialogBuilder.setNegativeButton("İptal", null);
		alertDialogBuilder.setPositiveButton("Değiştir",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Text of one character or less after trimming is ignored, and the sheet
						// keeps its previous text.
						if (input.getText().toString().trim().length() > 1) {
							filteredResults.get(position).text = input.getText().toString();
							filteredResults.get(position).locked = true;
							onListModeChanged(listMode);
							refreshGrid();
						}
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Counts the true flags in `selected`; the result is 0 when the array is empty.
	 */
	public int countSelected() {
		int selectedCount = 0;
		for (boolean a : selected) {
			if (a) {
				selectedCount++;
			}
		}

		return selectedCount;
	}

	/**
	 * Has an empty body, so the calls to it in this class have no effect.
	 */
	public void onListModeChanged(int listMode) {

	}

	static class ResultViewHolder {
		protected TextView behaviorText;
		protected TextView scoreText;
		protected ImageView icon;
		protected ImageView statusIcon;
		protected CheckBox checkBox;
	}

	/**
	 * Reads the term setting, opens the preferences, sets up the grid and the Excel button, then
	 * parses the saved sheets and runs `updateResults`.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			dbHelper = new DatabaseHelper(this);
			// `donem` is parsed as an integer term that is used in every database call keyed by
			// term.
			term = Integer.valueOf(dbHelper.getSetting("donem"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		prefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		dbHelper.close();
		setContentView(R.layout.sonuclar);
		resultGrid = (GridView) findViewById(R.id.grid2);
		progressDialog = new ProgressDialog(this);
		// The floating button exports the rows currently shown, as does the Excel menu item.
		ButtonFloat excelButton = (ButtonFloat) findViewById(R.id.yenisms);
		excelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new ExcelReportTask(Sonuclar2.this, true,filteredResults).execute();

			}
		});

		onListModeChanged(listMode);

		schoolId = getIntent().getIntExtra("okul_Id", 0);
		try {
			database = new DatabaseHelper(this).getWritableDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String sonuclarJson = prefs.getString("sonuclar", "");
		System.out.println("Sonuclar jsonexceltel" + sonuclarJson);
		ObjectMapper mapper = new ObjectMapper();
		// The sheets are stored by their fields (ResultsTask) and read back into the fields:
		// Student.setAnswerCode would save to the database through a null context.
		mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
		try {
			// `Arrays.asList` gives a fixed-size list. Sorting works on it in place, and
			// `deleteSelected` replaces it with a new `ArrayList` rather than removing from it. If
			// parsing throws an `IOException`, `results` keeps its empty initial list.
			results = Arrays.asList((mapper.readValue(sonuclarJson,
					AnswerSheet[].class)));
		} catch (IOException e) {
			e.printStackTrace();
		}

		updateResults();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sonucmenu, menu);
		return true;
	}

	/**
	 * The receivers exist only after a send has registered them.
	 */
	@Override
	protected void onDestroy() {
		if (smsSentReceiver != null) {
			unregisterReceiver(smsSentReceiver);
		}
		if (smsDeliveredReceiver != null) {
			unregisterReceiver(smsDeliveredReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Position 0 is the all-branches entry; any other position keeps the sheets whose level short
	 * name equals that entry's. The order of `results` is kept, and `refreshGrid` clears the
	 * selection.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {

		filteredResults.clear();
		for (AnswerSheet a : results) {
			if ((position == 0)
					|| (a.student.level.shortName.equals(branches.get(position).shortName))) {
				filteredResults.add(a);
			}
		}
		refreshGrid();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The up button is consumed without any navigation.
			case android.R.id.home:
				return true;
			case R.id.sonuc_sms_sablon:
				showSmsTemplateDialog();
				return true;
			case R.id.sonuc_excel:
				new ExcelReportTask(this, true, filteredResults).execute();
				return true;
			case R.id.sirala_puan:
				sortBy("puan");
				return true;
			case R.id.sirala_ad:
				sortBy("ad");
				return true;
			case R.id.sirala_okulno:
				sortBy("okulno");
				return true;
		}
		return true;
	}

}
