/*
 * Shows a tree of report rows, laid out as units, topics, outcomes, branches and questions, in a
 * RecyclerView, each with its correct-answer percentage, a two-part bar and the texts of those who
 * got it right or wrong. The adapter edits the row list it was given in place, inserting or
 * removing child rows when a row is opened. addRelatedTopics takes unit and topic children from a
 * full list supplied by the caller. For outcome and branch rows it hands off to expandTopic and
 * expandQuestions, which build branch and question rows from the row's own students. Every group
 * of inserted rows is sorted by the current sort order before it goes in.
 */
package com.sysalio.platon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalio.platon.R;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.Question;
import com.sysalio.platon.model.Report;
import com.sysalio.platon.model.Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public
class AnalysisAdapter extends SelectableAdapter {

    private static final String TAG = "d";

    private AnalysisViewHolder.OnItemActionListener listener;
    Context context;
    /**
     * The caller's list itself is stored, so every insert and removal made here also changes that
     * list.
     */
    private List<Report> topics;
    /**
     * Read on every comparison in sortTopics. It starts as "unite", and anything other than
     * "basari" sorts by id.
     */
    private String sortOrder;

    public AnalysisAdapter(Context context, AnalysisViewHolder.OnItemActionListener listener, List<Report> topics) {
        this.listener = listener;
        this.context = context;
        this.topics = topics;
        this.sortOrder = "unite";
    }

    // Hue runs from 0 at min up to 120 at max
    public int computeColor(float point, float max, float min){
        // With max 1 and min 0.2 as used in binding, range is 0.8. A point of 0.6 gives 120 - (0.8
        // - 0.4) * 120 / 0.8 = 60, halfway between the two ends.
        float range = max-min;
        float h = 120-(range-(point-min))*120/range;
        return Color.HSVToColor(new float[]{h,1,1});
    }


    @Override
    public
    int getItemCount() {
        return topics.size();
    }

    @Override
    public
    int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }

    @Override
    public
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AnalysisViewHolder) holder, position);
    }

    @Override
    public
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnalysisViewHolder(parent, viewType);
    }

    public AnalysisViewHolder createAnalysisViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.analizkazanim, parent, false);
        return new AnalysisViewHolder(view, listener);
    }

    /**
     * Removes the row from the shared list and animates just that row. The other positions shift
     * down by one.
     */
    public void removeItem(int position) {
        topics.remove(position);
        notifyItemRemoved(position);
    }

    public void bindViewHolder(final AnalysisViewHolder holder, final int position) {

        final Report topic = topics.get(position);
        final int id = topic.getId();
        final String topicName = topic.getSummary();

        // The row's id, kept as text on the holder.
        holder.topicId = "" + id;
        holder.topicText.setText(topicName);
        holder.topicText.setMaxLines(1);

        // New layout params are made on each bind so a recycled holder does not keep the weights
        // of the row it showed before.
        LinearLayout.LayoutParams paramdone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.doneBar.setLayoutParams(paramdone);
        LinearLayout.LayoutParams paramtodo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.todoBar.setLayoutParams(paramtodo);

        holder.showButtons = true;
        // A row without students shows blank percentage text, no colour and a bar filled entirely
        // by the done part, with weight 1 against 0.
        if (topic.getStudents()==null || topic.getStudents().size()==0){
            holder.percentText.setText("\t\t");
            holder.correctBar.setBackgroundColor(Color.TRANSPARENT);
            paramdone.weight = 1;
            holder.doneBar.setLayoutParams(paramdone);
            paramtodo.weight = 0;
            holder.todoBar.setLayoutParams(paramtodo);
        }else {
            // The cast truncates the value, so a ratio of 0.756 shows as "% 75".
            int value = (int) (topic.getCorrectRatio() * 100);
            holder.percentText.setText("% " + value);
            if (topic.getCorrectRatio()>0) {
                paramdone.weight = topic.getWrongRatio();
                holder.doneBar.setLayoutParams(paramdone);
                paramtodo.weight = topic.getCorrectRatio();
                holder.todoBar.setLayoutParams(paramtodo);
                holder.correctBar.setBackgroundColor(computeColor(topic.getCorrectRatio(), 1, 0.2f));
            }else {
                paramdone.weight = topic.getCorrectRatio();
                holder.doneBar.setLayoutParams(paramdone);
                paramtodo.weight = topic.getWrongRatio();
                holder.todoBar.setLayoutParams(paramtodo);
                holder.correctBar.setBackgroundColor(Color.BLACK);
            }
        }

        holder.correctText.setText(topic.getCorrectText());
        holder.wrongText.setText(topic.getWrongText());

        // Action buttons appear only on selected question rows.
        holder.buttonLayout.setVisibility(isSelected(position)&&topic.isQuestion()?View.VISIBLE:View.GONE);
        // Outcome and question rows show their full text. All other rows are cut to one line,
        // matching the earlier setMaxLines(1).
        holder.topicText.setMaxLines(topic.isOutcome()||topic.isQuestion()?Integer.MAX_VALUE:1);

        // Indent by hierarchy level
        if (topic.isUnit()){holder.rootView.setPadding(10,0,0,0);}
        // Levels step by 60 pixels of left padding. Each call replaces the previous padding, so if
        // several flags hold, the last matching check decides.
        if (topic.isTopic()){holder.rootView.setPadding(70,0,0,0);}
        if (topic.isOutcome()){holder.rootView.setPadding(130,0,0,0);}
        if (topic.isBranch()){holder.rootView.setPadding(190,0,0,0);}
        if (topic.isQuestion()){holder.rootView.setPadding(250,0,0,0);}

        isSelected(position);

    }

    // Toggles one row per branch of the topic's students below the topic
    public
    void expandTopic(Report topic){
        // Branch rows and topics with a null or empty student list are left unchanged.
        if (topic.isBranch()){ return;}
        if (topic.getStudents()==null){ return;}
        if (topic.getStudents().size()==0){ return;}
        // The position is found through the list's indexOf, so it depends on how Report defines
        // equality.
        int pos = topics.indexOf(topic);
        List<Report> related = new ArrayList<>();
        // The row after the topic decides the toggle. If it is a branch or question row, the topic
        // is already expanded and is collapsed; otherwise it is expanded.
        if (pos+1>=topics.size()||(!topics.get(pos+1).isBranch()&&!topics.get(pos+1).isQuestion())){
            // Students are grouped by the full name of their level. The first student's level
            // object becomes the group itself, and its points and count are overwritten here.
            List<Course> branches = new ArrayList<>();
            for (Student student: topic.getStudents()){
                float correctPoint = 0;
                // Only result "D" counts as 1 toward a branch's points. The weight is
                // points/count once a second student joins: D, D, then another code gives 2/2 = 1,
                // then 2/3 ≈ 0.67.
                if (student.getResult().equals("D")){
                    correctPoint = 1;
                }
                boolean found = false;
                for (Course branch:branches){
                    if (student.getLevel().fullName.equals(branch.fullName)){
                        branch.points=branch.points+correctPoint;
                        branch.count=branch.count+1;
                        branch.setWeight((float)branch.points/branch.count);
                        found = true;
                    }
                }
                if (!found){
                    Course level = student.getLevel();
                    level.points = correctPoint;
                    level.count = 1;
                    branches.add(level);
                }
            }
            // Rows are filled by matching the level's short name, whereas the groups were formed
            // by full name.
            for (Course branch:branches){
                List<Student> students = new ArrayList<>();
                for (Student student: topic.getStudents()){
                    if (student.level.getShortName().equals(branch.getShortName())){
                        students.add(student);
                    }
                }
                // Each branch row is built from the group's number and name, with the code 4 and
                // the parent topic, and it holds only that group's students.
                Report report = new Report(branch.getNumber(),4,topic,branch.getName());
                report.setStudents(students);
                related.add(report);
            }
            if (related!=null){
                // The new rows are sorted among themselves, then placed directly after the parent
                // row.
                sortTopics(related);
                topics.addAll(pos+1,related);
                notifyItemRangeInserted(pos+1,related.size());
            }
        }else {
            // Removes the branch and question rows that follow the parent, one at a time, until
            // another kind of row or the end of the list is reached.
            while (pos+1<topics.size()&&(topics.get(pos+1).isBranch()||topics.get(pos+1).isQuestion())){removeItem(pos+1);}
        }
    }

    /**
     * Only changes the order used by later sorts. Rows already shown are not reordered.
     */
    public void setSortOrder(String orderBy) {
        sortOrder = orderBy;
    }

    /**
     * Sorts the given list in place. Collections.sort is stable, so rows with equal keys keep
     * their relative order.
     */
    public void sortTopics(List<Report> dataList) {
        // "basari" puts the highest correct ratio first, equal ratios keeping their order. Every
        // other order sorts by ascending id.
        Collections.sort(dataList, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareTopics((Report) o1,(Report) o2);
            }

            public int compareTopics(Report item1, Report item2) {
                int i = 0;
                // A null sortOrder makes this line throw, because equals is called on it.
                if (sortOrder.equals("basari")){
                    i = Float.compare(item2.getCorrectRatio(),item1.getCorrectRatio());
                }else if (sortOrder.equals("unite")){
                    i = Integer.compare(item1.getId(),item2.getId());
                }else {
                    i = Integer.compare(item1.getId(),item2.getId());
                }
                return i;
            }

        });
        // Refreshes every row even when the sorted list is a separate list, as it is for the
        // children about to be inserted.
        notifyDataSetChanged();
    }

    /**
     * Clears the selection, then toggles the children of main. Children are taken from fullTopics
     * after main's id: unit id equal to main's id for a unit main, topic id equal to main's id
     * for a topic main. Already-shown children are removed and missing ones are inserted
     * after main.
     */
    public
    void addRelatedTopics(List<Report> fullTopics, Report main){

        // Clearing first means no row keeps its action buttons visible after the list changes
        // shape.
        clearSelection();
        final int pos = topics.indexOf(main);
        List<Report> related = new ArrayList<>();
        if (main.isUnit()){
            // Rows in fullTopics are considered only after main's own entry has been passed, so
            // children listed before main are ignored.
            boolean reached = false;
            for (Report topic:fullTopics){
                if (topic.getId()==main.getId()){
                    reached = true;
                }else if (!topic.isUnit()&&topic.getUnitId()==main.getId()&&reached){
                    // A child already on screen is located by id alone. Finding it means main is
                    // expanded, so the child is removed rather than added.
                    int posi = indexOfTopic(topic);
                    System.out.println("pos: "+posi);
                    if (posi>-1){
                        if (topic.getUnitId()==main.getId()){
                            topics.remove(posi);
                            System.out.println("item removed: "+posi);
                            notifyItemRemoved(posi);
                        }
                        // Starting at main's position, this removes every branch or question row
                        // of the same unit. The index steps back after each removal so the row
                        // that moved up is not skipped.
                        for (int i=pos;i<topics.size();i++){
                            if ((topics.get(i).isBranch()||topics.get(i).isQuestion())&&topics.get(i).getUnitId()==main.getId()){
                                removeItem(i);
                                i--;
                            }
                        }
                    }else {
                        // Outcome children are never inserted under a unit main.
                        if (!topic.isOutcome()) {
                            related.add(topic);
                        }
                    }
                }
            }
        }if (main.isTopic()){
            boolean reached = false;
            for (Report topic: fullTopics){
                if (topic.getId()==main.getId()){
                    reached = true;
                }else if (!topic.isUnit()&&!topic.isTopic()&&topic.getTopicId()==main.getId()&&reached){
                    int posi = indexOfTopic(topic);
                    if (posi>-1){
                        if (topic.getTopicId()==main.getId()){
                            topics.remove(posi);
                            notifyItemRemoved(posi);
                        }
                        for (int i=pos;i<topics.size();i++){
                            if ((topics.get(i).isBranch()||topics.get(i).isQuestion())&&topics.get(i).getTopicId()==main.getId()){
                                removeItem(i);
                                i--;
                            }
                        }
                    }else {
                        related.add(topic);
                    }
                }
            }
        }if(related!=null){
            // Runs for every main. When nothing was collected, an empty list is inserted and no
            // rows change.
            sortTopics(related);
            topics.addAll(pos+1,related);
            notifyItemRangeInserted(pos+1,related.size());
        }if (main.isOutcome()){
            // Outcome and branch rows are expanded from their own students rather than from
            // fullTopics.
            expandTopic(main);
        }
        if (main.isBranch()){
            expandQuestions(main);
        }

    }

    // Toggles one row per distinct question of the topic's students below the topic
    public
    void expandQuestions(Report topic){
        // Question rows have no children, and rows without students have nothing to build children
        // from.
        if (topic.isQuestion()){ return;}
        if (topic.getStudents()==null){ return;}
        if (topic.getStudents().size()==0){ return;}
        int pos = topics.indexOf(topic);
        List<Report> related = new ArrayList<>();
        // Consecutive question rows after the topic mean it is expanded, and they are all
        // removed.
        if (pos+1<topics.size()&&topics.get(pos+1).isQuestion()){
            while (pos+1<topics.size()&&topics.get(pos+1).isQuestion()){
                removeItem(pos+1);
            }
        }else {
            // Each distinct (exam id, question number) pair is kept once, in the order it first
            // appears among the students.
            List<Question> questions = new ArrayList<>();
            for (Student student: topic.getStudents()){
                student.getResult().equals("D");
                boolean found = false;
                for (Question question:questions){
                    // A question is identified by the pair (exam id, question number). Students
                    // with (3, 7), (3, 7) and (3, 8) give two rows, the first holding two students.
                    if (student.getExamId()==question.getExamId()&&student.getQuestionNo()==question.getQuestionNo()){
                        found = true;
                    }
                }
                if (!found){
                    // The correct answer stored for the question comes from the first student seen
                    // with that pair.
                    questions.add(new Question(student.getExamId(),student.getQuestionNo(),student.getCorrectAnswer()));
                }
            }
            for (Question question:questions){
                List<Student> liste = new ArrayList<>();
                for (Student student: topic.getStudents()){
                    if (student.getExamId()==question.getExamId()&&student.getQuestionNo()==question.getQuestionNo()){
                        liste.add(student);
                    }
                }
                // The label ends with the question number, e.g. "\n(7. Soru)".
                Report report = new Report(question.getExamId(),5,topic,question.getLabel()+"\n("+question.getQuestionNo()+". Soru)");
                // Every question row takes the exam id as its id, so the questions of one exam
                // share an id, and indexOfTopic returns the first of them.
                report.setStudents(liste);
                related.add(report);
            }
            if (related!=null){
                sortTopics(related);
                topics.addAll(pos+1,related);
                notifyItemRangeInserted(pos+1,related.size());
            }
        }
    }

    /**
     * Returns the index of the first row whose id equals the topic's id, whatever kind of row it
     * is, or -1 when no row matches.
     */
    public int indexOfTopic(Report topic){
        for (Report row:topics){
            if (topic.getId()==row.getId()){
                return topics.indexOf(row);
            }
        }
        return -1;
    }

    /**
     * Holds the views of one row and forwards plain and long clicks to the listener as adapter
     * positions.
     */
    public static
    class AnalysisViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private static final String TAG = "d$a";

        public interface OnItemActionListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }

        public boolean showButtons = true;
        /**
         * Field initializers run after super(itemView), so itemView is already set when this
         * lookup happens.
         */
        View buttonLayout = itemView.findViewById(R.id.btnlayout);
        public final View rootView;
        public final TextView topicText;
        public final TextView percentText;
        public final TextView correctText;
        public final TextView wrongText;
        public final LinearLayout doneBar;
        public final LinearLayout todoBar;
        public final LinearLayout correctBar;
        public final LinearLayout wrongBar;
        public String topicId;

        private OnItemActionListener listener;

        public AnalysisViewHolder(View itemView, OnItemActionListener listener) {
            super(itemView);
            rootView = itemView;
            topicText = (TextView) itemView.findViewById(R.id.txtkonu);
            percentText = (TextView) itemView.findViewById(R.id.progress_done_percentage);
            correctText = (TextView) itemView.findViewById(R.id.txtdogruyapanlar);
            wrongText = (TextView) itemView.findViewById(R.id.txtyanlisyapanlar);
            doneBar = (LinearLayout) itemView.findViewById(R.id.progress_done);
            todoBar = (LinearLayout) itemView.findViewById(R.id.progress_todo);
            correctBar = (LinearLayout) itemView.findViewById(R.id.dogrulayout);
            wrongBar = (LinearLayout) itemView.findViewById(R.id.yanlislayout);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // When no listener is given, clicks do nothing.
                listener.onItemClick(getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // The listener's return value decides whether the long click counts as consumed.
                // Without a listener it does not.
                return listener.onItemLongClick(getPosition());
            }
            return false;
        }
    }
}
