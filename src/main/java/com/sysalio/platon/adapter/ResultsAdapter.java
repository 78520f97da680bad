package com.sysalio.platon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sysalio.platon.R;
import com.sysalio.platon.model.ExamResult;

import java.util.List;

/**
 * One analizkazanim row per question of an exam result: question number and topic, the right
 * rate as a percent and as a bar, and the right and wrong lines on a selected row.
 */
public
class ResultsAdapter extends SelectableAdapter<ResultsAdapter.ViewHolder> {

    private ViewHolder.Callback callback;
    Context context;
    private List<ExamResult.QuestionStat> questions;

    public ResultsAdapter(Context context, ViewHolder.Callback callback, ExamResult analysis) {
        this.context = context;
        this.callback = callback;
        this.questions = analysis.getQuestions();
    }

    @Override
    public
    int getItemCount() {
        return questions.size();
    }

    @Override
    public
    ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.analizkazanim, parent, false);
        return new ViewHolder(view, callback);
    }

    @Override
    public
    void onBindViewHolder(ViewHolder holder, int position) {
        ExamResult.QuestionStat question = questions.get(position);

        holder.topicText.setText(question.getIndex() + ". " + question.getText());
        holder.percentText.setText("% " + (int) (question.getCorrectRate() * 100));

        // As in AnalysisAdapter: two match_parent bars share the row against their weights, so the
        // done bar takes the right rate's share of the width, coloured from red to green by it.
        LinearLayout.LayoutParams paramdone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramdone.weight = question.getWrongRate();
        holder.doneBar.setLayoutParams(paramdone);
        LinearLayout.LayoutParams paramtodo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramtodo.weight = question.getCorrectRate();
        holder.todoBar.setLayoutParams(paramtodo);
        holder.correctBar.setBackgroundColor(Color.HSVToColor(new float[]{120 * question.getCorrectRate(), 1, 1}));

        holder.correctText.setText("DOĞRU % " + (int) (question.getCorrectRate() * 100) + "\n" + question.getCorrectLines());
        holder.wrongText.setText("YANLIŞ % " + (int) (question.getWrongRate() * 100) + "\n" + question.getWrongLines());

        holder.buttonLayout.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
    }

    public void selectItem(int position) {
        if (callback.isSelectable(position)) {
            toggleSelection(position);
        }
    }

    /** The analizkazanim row of AnalysisAdapter, its tap handed to the Callback. */
    public static
    class ViewHolder extends AnalysisAdapter.AnalysisViewHolder {

        public interface Callback {
            void onAdapterItemClick(int position);

            boolean isSelectable(int position);
        }

        public ViewHolder(View itemView, final Callback callback) {
            super(itemView, new OnItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    callback.onAdapterItemClick(position);
                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
        }
    }
}
