/*
 * Loads the outcome sections of one package on a background thread, attaches each section's
 * questions and the answers of the students picked by studentFilter, and then opens a student
 * analysis screen with the result. onPreExecute shows a horizontal progress dialog with a cancel
 * button. doInBackground hands off to loadReport, which fills the shared sections list in three
 * passes: questions per section, answers for every exam those questions belong to, and a pairing
 * of answers with questions. Each pass reports through publishProgress, which onProgressUpdate
 * turns into dialog updates via updateProgress. finishLoad runs on the UI thread afterwards,
 * closes the dialog and passes sections on unless the task was cancelled or showResult is false.
 */
package com.sysalio.platon.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sysalio.platon.fragment.StudentAnalysisFragment;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.Question;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.model.ScoreDistribution;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.model.StudentAnswer;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReportLoadTask extends AsyncTask<String,String,String> {

    private Context context;
    int packageId;
    boolean showResult;
    ScoreDistribution examInfo;
    String studentFilter;
    /**
     * Built in onPreExecute only while null, and set back to null once finishLoad dismisses it;
     * updateProgress and finishLoad expect it to exist.
     */
    ProgressDialog progressDialog;
    /**
     * Written on the background thread by loadReport and read on the UI thread in finishLoad; it
     * also carries each report's questions and students.
     */
    private List<Report> sections;
    private long startTime;
    /**
     * Set by the dialog's cancel button next to cancel(true) and reset in onPreExecute; the
     * section loop and finishLoad check it as well as isCancelled().
     */
    boolean cancelled;

    /**
     * showResult starts true, so a finished load opens the fragment unless a cancel check stops
     * it.
     */
    public ReportLoadTask(Context context,int packageId, String studentFilter, ScoreDistribution examInfo) {
        this.context=context;
        this.packageId=packageId;
        this.showResult=true;
        this.studentFilter=studentFilter;
        this.examInfo=examInfo;
    }
    @Override
    protected String doInBackground(String... strings) {
        return loadReport(strings);
    }
    /**
     * The arguments are not read and every path returns null; the real output is left in sections.
     * Questions are read per section first so that the set of exam ids is known before the answers
     * query.
     */
    protected String loadReport(String... strings){
        DatabaseHelper myDbHelper = null;
        try {
            myDbHelper = new DatabaseHelper(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The order of this list decides which unit and topic an outcome feeds, since unitIndex
        // and topicIndex only track the latest unit and topic seen.
        sections=myDbHelper.getOutcomesByPackage(packageId);
        List<String> examIds=new ArrayList<>();
        List<StudentAnswer> answers=new ArrayList<>();
        int unitIndex = 0;
        int topicIndex = 0;
        for (int i = 0; i < sections.size(); i++) {
            if(isCancelled()){
                return null;
            }
            if(cancelled){
                return null;
            }
            Report report = sections.get(i);
            // unitIndex and topicIndex start at 0, so units and topics must come before the
            // outcomes that feed them, or those questions land in section 0.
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
                // Three values fill only the primary bar; for example, row 3 of 12 shows 25
                // percent and "3/12".
                publishProgress("Sorular hazırlanıyor...",""+k,""+questionQ.getCount());
                questionQ.moveToPosition(k);
                int sinavid = questionQ.getInt(questionQ.getColumnIndex("sinavid"));
                int soruno = questionQ.getInt(questionQ.getColumnIndex("soruno"));
                String sinavadi = questionQ.getString(questionQ.getColumnIndex("sinavadi"));
                String konu = questionQ.getString(questionQ.getColumnIndex("konu"));
                String cevap = questionQ.getString(questionQ.getColumnIndex("dogrucevap"));
                int puan = questionQ.getInt(questionQ.getColumnIndex("puan"));
                Question question = new Question(sinavid, sinavadi, soruno, konu, puan, cevap);
                // Ids are kept as strings and deduplicated, so each exam appears once in the
                // answers query.
                if(!(examIds.contains(""+sinavid))){
                    examIds.add(""+sinavid);
                }
                // This check relies on Question's own equals, while the unit and topic checks
                // below use containsQuestion, which compares only exam id and question number.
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
                // A topic's own questions are passed up to its current unit only.
                if (report.isTopic()) {
                    if (!containsQuestion(sections.get(unitIndex).getQuestions(), question)) {
                        sections.get(unitIndex).addQuestion(question);
                    }
                }
            }
            // For a unit or topic this runs when the section itself is reached, before the
            // outcomes that follow it call addQuestion on it.
            report.setQuestions(questions);
        }
        String[] examList=new String[examIds.size()];
        for (int i = 0; i <examIds.size() ; i++) {
            examList[i]=examIds.get(i);
        }
        publishProgress("Cevaplar hazırlanıyor...");
        // Answers are fetched for every collected exam in one query, narrowed by studentFilter.
        Cursor answersQ=myDbHelper.getStudentAnswersForExams(studentFilter,examList);
        for (int i = 0; i <answersQ.getCount() ; i++) {
            // Every column except puan is read as a string, which is why the matching below
            // compares against string forms of the question's ids.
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
        // Every question of every section is tested against every answer, so the work grows with
        // sections times questions times answers; a unit or topic repeats the matches already made
        // for its outcomes.
        for(Report report : sections){
            if(isCancelled()){
                return null;
            }
            List<Student> students=new ArrayList<>();
            List<Question> questions=report.getQuestions();
            for (Question question:questions) {
                for (StudentAnswer answer : answers) {
                    // Five values drive both bars: section position over section count on the
                    // primary bar, and answer position over answer count on the secondary one.
                    // indexOf scans each list on every call.
                    publishProgress("Cevaplar eşleştiriliyor...",""+sections.indexOf(report),""+sections.size(),""+answers.indexOf(answer),""+answers.size());
                    // The int is turned into its decimal text, so question 7 matches an answer
                    // numbered "7" but not "07".
                    if(answer.getQuestionNo().equals(""+question.getQuestionNo())) {
                        if (answer.getExamId().equals(""+question.getExamId())) {
                            Course course = new Course(answer.getBranchName(), answer.getBranchCode());
                            // One Student is made per matching answer, pairing the student's
                            // reply, result and branch with the question's correct answer; the
                            // same student appears once for each question of the section.
                            Student student = new Student(answer.getName(), answer.getIdentityNo(), answer.getSchoolNo(), answer.getAnswer(), answer.getResult(), answer.getScore(), course,question.getExamId(), question.getQuestionNo(),question.getCorrectAnswer());
                            students.add(student);
                        }
                    }
                }
            }
            report.setStudents(students);
        }
        return null;
    }
    protected void finishLoad(String result){
        super.onPostExecute(result);
        // The dialog is closed before the early returns, so it does not stay on screen after the
        // work ends.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
        if(cancelled)
            return;
        if(isCancelled())
            return;
        if(!showResult)
            return;
        // Elapsed milliseconds since onPreExecute are printed for timing only.
        long endTime=System.currentTimeMillis();
        long total=endTime-startTime;
        System.out.println("Süre:"+total);
        // Nothing is written to preferences here. The sections go straight to the fragment
        // together with examInfo and packageId.
        if(sections!=null){
            ((FragmentChangeActivity) context).switchFragment(new StudentAnalysisFragment(studentFilter,sections,examInfo,packageId), false);
        }
        else{
            Toast.makeText(context,"Kazanım Bulunamadı",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Scans the list and reports a hit when both exam id and question number agree, ignoring the
     * other fields; an empty list gives false.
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
        cancelled=false;
        // Set up only when no dialog is held yet. setCancelable(true) lets the back key close the
        // dialog, but only the button below cancels the task.
        if(progressDialog==null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Bekleyiniz..");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // The button both sets the flag and calls cancel(true), which asks the background
            // thread to stop; loadReport notices only at its isCancelled() and cancelled checks.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "İptal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled=true;
                    cancel(true);
                }
            });
            progressDialog.show();
        }
    }
    /**
     * progress[0] is always the message. Three values set the primary bar, five set both bars, and
     * one leaves the bars as they are. Percent is the float ratio times 100 truncated to int, so
     * "2" of "3" gives 66.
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
        // Runs on the UI thread for each publishProgress call from loadReport.
        updateProgress(values);
    }
}
