/*
 * Loads the outcome sections of one package in the background and, when withAnswers is set,
 * attaches each section's questions and every recorded answer to them before opening an outcome
 * analysis screen. onPreExecute shows a horizontal progress dialog with a cancel button.
 * doInBackground calls loadResults, which stores its output in the shared sections list rather
 * than returning it. With answers, loadResults makes three passes: questions per section, answers
 * for all collected exams, then a pairing of answers with questions, reporting each step through
 * publishProgress to updateProgress. finishLoad runs on the UI thread, closes the dialog, writes
 * sections as JSON to shared preferences and hands them to the fragment.
 */
package com.sysalio.platon.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sysalio.platon.fragment.OutcomeAnalysisFragment;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.Question;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.model.StudentAnswer;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResultLoadTask extends AsyncTask<String,String,String> {

    private Context context;
    int packageId;
    /**
     * When false, sections are passed on exactly as the database returns them, with no questions
     * or students attached.
     */
    boolean withAnswers;
    boolean showResult;
    /**
     * Created in onPreExecute only while null, and cleared after dismissal in finishLoad.
     */
    ProgressDialog progressDialog;
    /**
     * Filled on the background thread and read in finishLoad on the UI thread; a null value leads
     * to the "Kazanım Bulunamadı" toast.
     */
    private List<Report> sections;
    private long startTime;

    /**
     * showResult starts true, so a finished load reaches the fragment or the toast unless
     * something clears it.
     */
    public ResultLoadTask(Context context,int packageId, boolean withAnswers) {
        this.context=context;
        this.packageId=packageId;
        this.showResult=true;
        this.withAnswers=withAnswers;
    }
    @Override
    protected String doInBackground(String... strings) {
        return loadResults(strings);
    }
    /**
     * The arguments are ignored and null is always returned; the outcome is the contents of
     * sections. Questions must be read before answers because the answers query needs the exam ids
     * they carry.
     */
    protected String loadResults(String... strings){
        DatabaseHelper myDbHelper = null;
        try {
            myDbHelper = new DatabaseHelper(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The list order matters: unitIndex and topicIndex only remember the latest unit and
        // topic, so each outcome feeds the unit and topic that precede it.
        sections=myDbHelper.getOutcomesByPackage(packageId);
        List<String> examIds=new ArrayList<>();
        List<StudentAnswer> answers=new ArrayList<>();
        int unitIndex = 0;
        int topicIndex = 0;
        if(withAnswers) {
            for (int i = 0; i < sections.size(); i++) {
                if(isCancelled()){
                    return null;
                }
                Report report = sections.get(i);
                // unitIndex and topicIndex both start at 0. An outcome seen before any unit or
                // topic feeds its questions into section 0, so units and topics have to come
                // before the outcomes they collect.
                if (report.isUnit()) {
                    unitIndex = i;
                }
                if (report.isTopic()) {
                    topicIndex = i;
                }
                List<Question> questions = new ArrayList<>();
                Cursor questionQ = myDbHelper.getQuestionsByOutcome(report.getId());
                for (int k = 0; k < questionQ.getCount(); k++) {
                    if(isCancelled()){
                        return null;
                    }
                    // Three values drive the primary bar only; for example, 5 of 20 shows 25
                    // percent and "5/20".
                    publishProgress("Sorular hazırlanıyor...",""+k,""+questionQ.getCount());
                    questionQ.moveToPosition(k);
                    int sinavid = questionQ.getInt(questionQ.getColumnIndex("sinavid"));
                    int soruno = questionQ.getInt(questionQ.getColumnIndex("soruno"));
                    String sinavadi = questionQ.getString(questionQ.getColumnIndex("sinavadi"));
                    String konu = questionQ.getString(questionQ.getColumnIndex("konu"));
                    String cevap = questionQ.getString(questionQ.getColumnIndex("dogrucevap"));
                    int puan = questionQ.getInt(questionQ.getColumnIndex("puan"));
                    Question question = new Question(sinavid, sinavadi, soruno, konu, puan, cevap);
                    // Exam ids are kept once each, as strings, for the answers query.
                    if(!(examIds.contains(""+sinavid))){
                        examIds.add(""+sinavid);
                    }
                    // Uses Question's equals for this section's own list, while parents are
                    // checked with containsQuestion on exam id and question number.
                    if (!questions.contains(question)) {
                        questions.add(question);
                    }
                    // Questions of an outcome are also collected into its unit and topic
                    if (report.isOutcome()) {
                        if (!containsQuestion(sections.get(unitIndex).getQuestions(), question)) {
                            sections.get(unitIndex).addQuestion(question);
                        }
                        if (!containsQuestion(sections.get(topicIndex).getQuestions(), question)) {
                            sections.get(topicIndex).addQuestion(question);
                        }
                    }
                    // Questions of a topic go on into its unit only.
                    if (report.isTopic()) {
                        if (!containsQuestion(sections.get(unitIndex).getQuestions(), question)) {
                            sections.get(unitIndex).addQuestion(question);
                        }
                    }
                }
                // For a unit or topic this runs when the section is reached, before later outcomes
                // add to it through addQuestion.
                report.setQuestions(questions);
            }
            String[] examList=new String[examIds.size()];
            for (int i = 0; i <examIds.size() ; i++) {
                examList[i]=examIds.get(i);
            }
            publishProgress("Cevaplar hazırlanıyor...");
            // No student filter applies here; every answer to the collected exams is fetched.
            Cursor answersQ=myDbHelper.getExamAnswers(examList);
            // Each row becomes a StudentAnswer. All columns but puan are read as text, so the
            // matching later compares string forms of the question ids.
            for (int i = 0; i <answersQ.getCount() ; i++) {
                publishProgress("Cevaplar oluşturuluyor...",""+i,""+answersQ.getCount());
                answersQ.moveToPosition(i);
                String sinavid=answersQ.getString(answersQ.getColumnIndex("sinavid"));
                String tc=answersQ.getString(answersQ.getColumnIndex("tc"));
                String okulno=answersQ.getString(answersQ.getColumnIndex("okulno"));
                String adi=answersQ.getString(answersQ.getColumnIndex("adi"));
                String cevap=answersQ.getString(answersQ.getColumnIndex("cevap"));
                String soruno=answersQ.getString(answersQ.getColumnIndex("soruno"));
                String sonuc=answersQ.getString(answersQ.getColumnIndex("sonuc"));
                String subekodu=answersQ.getString(answersQ.getColumnIndex("subekodu"));
                String subeadi=answersQ.getString(answersQ.getColumnIndex("subeadi"));
                int puan=answersQ.getInt(answersQ.getColumnIndex("puan"));
                answers.add(new StudentAnswer(sinavid,tc,okulno,adi,cevap,soruno,sonuc,subekodu,subeadi,puan));
            }
            // Each section tests every question against every answer; units and topics repeat the
            // work of their outcomes because they hold the same questions.
            for(Report report : sections){
                if(isCancelled()){
                    return null;
                }
                List<Student> students=new ArrayList<>();
                List<Question> questions=report.getQuestions();
                // Progress is reported once per section here with three values, so the secondary
                // bar is not used during matching.
                publishProgress("Cevaplar eşleştiriliyor...",""+sections.indexOf(report),""+sections.size());
                for (Question question:questions) {
                    for (StudentAnswer answer : answers) {
                        // The int is turned into decimal text, so question 12 matches "12" but not
                        // "012".
                        if(answer.getQuestionNo().equals(""+question.getQuestionNo())) {
                            if (answer.getExamId().equals(""+question.getExamId())) {
                                Course course = new Course(answer.getBranchName(), answer.getBranchCode());
                                // One Student is made per matching answer, carrying the student's
                                // reply, result and branch along with the question's correct
                                // answer; a student shows up once for every question of the
                                // section.
                                Student student = new Student(answer.getName(), answer.getIdentityNo(), answer.getSchoolNo(), answer.getAnswer(), answer.getResult(), answer.getScore(), course,question.getExamId(), question.getQuestionNo(),question.getCorrectAnswer());
                                students.add(student);
                            }
                        }
                    }
                }
                report.setStudents(students);
            }
        }
        return null;
    }
    protected void finishLoad(String result){
        super.onPostExecute(result);
        // The dialog is dismissed first, so it closes even when showResult stops the hand-off.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
        if(!showResult)
            return;
        // Elapsed milliseconds since onPreExecute are printed for timing only.
        long endTime=System.currentTimeMillis();
        long total=endTime-startTime;
        System.out.println("Süre:"+total);
        if(sections!=null){
            String jsonInString="";
            ObjectMapper mapper = new ObjectMapper();
            try {
                // With FAIL_ON_EMPTY_BEANS off, objects with no serializable properties are
                // written as empty JSON objects instead of throwing.
                mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                jsonInString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(sections);
                SharedPreferences preferences=context.getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                // The whole pretty-printed section list is stored under "kazanimlar" in "myPrefs";
                // commit writes it synchronously on the UI thread.
                editor.putString("kazanimlar",jsonInString);
                editor.commit();
            } catch (IOException e) {
                // A serialization failure is only printed; the fragment is still opened below with
                // the in-memory sections.
                e.printStackTrace();
            }
            ((FragmentChangeActivity) context).switchFragment(new OutcomeAnalysisFragment(sections,withAnswers), false);
        }
        else{
            Toast.makeText(context,"Kazanım Bulunamadı",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Linear scan that treats two questions as the same when exam id and question number agree,
     * whatever their other fields; an empty list gives false.
     */
    public boolean containsQuestion(List<Question> list, Question question){
        for (Question q: list) {
            if(q.getExamId()==question.getExamId()){
                if(q.getQuestionNo()==question.getQuestionNo()){
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected void onPostExecute(String result) {
        finishLoad(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime=System.currentTimeMillis();
        if(progressDialog==null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Bekleyiniz..");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // The button calls cancel(true), and loadResults stops at its next isCancelled()
            // check; closing the dialog with the back key does not cancel the task.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "İptal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });
            progressDialog.show();
        }
    }
    /**
     * progress[0] is the message. Three values fill the primary bar and five fill both bars; a
     * single value changes only the text. Percent is the float ratio times 100 truncated, so "1"
     * of "3" gives 33.
     */
    protected void updateProgress(String... progress) {
        progressDialog.setMessage(progress[0]);
        if(progress.length>3){ // İkiden fazla progress değer aldığı durum.
            int percent=(int)(100*(Float.valueOf(progress[1])/Float.valueOf(progress[2])));
            progressDialog.setProgress(percent);
            progressDialog.setProgressNumberFormat(progress[1]+"/"+progress[2]);
            int percentSecond=(int)(100*(Float.valueOf(progress[3])/Float.valueOf(progress[4])));
            progressDialog.setSecondaryProgress(percentSecond);
        }
        else{
            if(progress.length>1){
                int percent=(int)(100*(Float.valueOf(progress[1])/Float.valueOf(progress[2])));
                progressDialog.setProgress(percent);
                progressDialog.setProgressNumberFormat(progress[1]+"/"+progress[2]);
            }
        }
    }
    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }
}
