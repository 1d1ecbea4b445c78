/*
 * Renders one multiple-choice question per row: its number, four options A to D, and an
 * explanation that can be shown or hidden. Row i takes its options from answerBeanList and its
 * explanation from explainBeanList at the same index, so the second list must be at least as long
 * as the first. During binding, the correct letter is read from the first character of the answer.
 * Each option then gets a click listener that turns it blue when it is the correct one and red
 * otherwise. Holders load their font through the adapter's context, so the adapter must be built
 * with one.
 */
package com.ai.listening4.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private Context context;//activity
    private List<QuestionBean.ItemListBean.AnswerBean> answerBeanList;
    private List<QuestionBean.ItemListBean.ExplainBean> explainBeanList;
    private List<QuestionBean.ItemListBean> itemBeanList;
    /**
     * true_answer and audioUrl are overwritten on every bind, so they hold the values of whichever
     * row was bound last, not of any particular visible row.
     */
    private String true_answer;
    private String audioUrl;


    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_question;
        TextView tv_number, tv_answer_a,
                tv_answer_b, tv_answer_c,
                tv_answer_d, tv_ready, tv_explain;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The root of question_item is cast, so it must be a LinearLayout or this throws
            // ClassCastException.
            ll_question = (LinearLayout) view;
            tv_number = view.findViewById(R.id.tv_number);
            tv_answer_a = view.findViewById(R.id.tv_answer_a);
            tv_answer_b = view.findViewById(R.id.tv_answer_b);
            tv_answer_c = view.findViewById(R.id.tv_answer_c);
            tv_answer_d = view.findViewById(R.id.tv_answer_d);
            tv_ready = view.findViewById(R.id.tv_ready);
            tv_explain = view.findViewById(R.id.tv_explain);

            // The font is read from the app's assets for each new holder, which is why this inner,
            // non-static holder reaches the outer adapter's context. Only the number, the explain
            // toggle and the explanation text get it; the four options keep the layout's font.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/beiwei.TTF");
            tv_number.setTypeface(typeface);
            tv_ready.setTypeface(typeface);
            tv_explain.setTypeface(typeface);

        }
    }

    public QuestionAdapter(List<QuestionBean.ItemListBean.AnswerBean> answerBeanList) {
        this.answerBeanList = answerBeanList;
    }

    public QuestionAdapter(Context context, List<QuestionBean.ItemListBean.AnswerBean> answerBeanList) {
        this.context = context;
        this.answerBeanList = answerBeanList;
        // toString is called on the list, so a null list throws NullPointerException here.
        Log.e("questionadapter", answerBeanList.toString());
    }

    /**
     * Only this constructor sets explainBeanList, which onBindViewHolder reads for every row.
     */
    public QuestionAdapter(Context context, List<QuestionBean.ItemListBean.AnswerBean> answerBeanList,
                           List<QuestionBean.ItemListBean.ExplainBean> explainBeanList) {
        this.context = context;
        this.answerBeanList = answerBeanList;
        this.explainBeanList = explainBeanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        QuestionBean.ItemListBean.AnswerBean bean = answerBeanList.get(position);

        //textView setText
        holder.tv_number.setText("第" + bean.getNumber() + "题");
        // Each option text gets its letter prefix: an answerA of "cat" shows as "A.  cat".
        holder.tv_answer_a.setText("A.  " + bean.getAnswerA());
        holder.tv_answer_b.setText("B.  " + bean.getAnswerB());
        holder.tv_answer_c.setText("C.  " + bean.getAnswerC());
        holder.tv_answer_d.setText("D.  " + bean.getAnswerD());

        //explain button
        final QuestionBean.ItemListBean.ExplainBean explainBean = explainBeanList.get(position);
        // Same index as the answer; explainBeanList.get throws IndexOutOfBoundsException if that
        // list is shorter than answerBeanList.
        holder.tv_explain.setText(explainBean.getExplains());
        // A recycled row may still show the explanation opened for another question, so every
        // question starts with it hidden under "查看解析"; a click switches to "隐藏解析" and back.
        holder.tv_explain.setVisibility(View.GONE);
        holder.tv_ready.setText("查看解析");
        holder.tv_ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility is the only toggle state, so the state resets whenever
                // the row is rebound and hidden again.
                if (holder.tv_explain.getVisibility() == View.GONE) {
                    holder.tv_explain.setVisibility(View.VISIBLE);
                    holder.tv_ready.setText("隐藏解析");
                } else {
                    holder.tv_explain.setVisibility(View.GONE);
                    holder.tv_ready.setText("查看解析");
                }
            }
        });

        //Mp3 url
        audioUrl = bean.getSound();
        Log.e("adapter", audioUrl);


        //answer select
        true_answer = bean.getAnswer();
        // Options start gray so that colors painted by taps on a previously bound question do not
        // carry over to this one.
        holder.tv_answer_a.setTextColor(Color.GRAY);
        holder.tv_answer_b.setTextColor(Color.GRAY);
        holder.tv_answer_c.setTextColor(Color.GRAY);
        holder.tv_answer_d.setTextColor(Color.GRAY);

        // Only the first character decides the correct option, so "B" and "B." both mark B. With
        // "B", tapping B turns it blue and tapping A, C or D turns that option red. Colors change
        // only on tap and stay until the row is rebound. An answer starting with any other
        // character, lowercase letters included, attaches no listeners in this pass.
        if (true_answer.startsWith("A")) {
            holder.tv_answer_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_a.setTextColor(Color.BLUE);
                }
            });
            holder.tv_answer_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_b.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_c.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_d.setTextColor(Color.RED);
                }
            });
        } else if (true_answer.startsWith("B")) {
            // Each branch wires all four options, differing only in which one turns blue.
            holder.tv_answer_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_b.setTextColor(Color.BLUE);
                }
            });
            holder.tv_answer_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_a.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_c.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_d.setTextColor(Color.RED);
                }
            });
        } else if (true_answer.startsWith("C")) {
            holder.tv_answer_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_c.setTextColor(Color.BLUE);
                }
            });
            holder.tv_answer_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_b.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_a.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_d.setTextColor(Color.RED);
                }
            });
        } else if (true_answer.startsWith("D")) {
            holder.tv_answer_d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_d.setTextColor(Color.BLUE);
                }
            });
            holder.tv_answer_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_b.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_c.setTextColor(Color.RED);
                }
            });
            holder.tv_answer_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_answer_a.setTextColor(Color.RED);
                }
            });
        }

        // Setting the listeners changes no color, so after these calls every option is gray
        // whichever branch ran.
        holder.tv_answer_a.setTextColor(Color.GRAY);
        holder.tv_answer_b.setTextColor(Color.GRAY);
        holder.tv_answer_c.setTextColor(Color.GRAY);
        holder.tv_answer_d.setTextColor(Color.GRAY);

    }

    @Override
    public int getItemCount() {
        // Row count follows the answer list alone; the explanation list is read at the same
        // positions.
        return answerBeanList.size();
    }


}
