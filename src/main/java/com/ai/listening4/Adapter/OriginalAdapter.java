/*
 * Shows each sentence of a text list as one RecyclerView row, painting the row whose index equals
 * pos blue and every other row gray. The owner moves the highlight by calling setPos, which stores
 * the index and redraws all rows, so onBindViewHolder reads the new pos on its next pass. When no
 * constructor sets pos it stays 0, so the first row starts highlighted.
 */
package com.ai.listening4.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class OriginalAdapter extends RecyclerView.Adapter<OriginalAdapter.ViewHolder> {

    private Context context;//activity
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList;
    private int pos;//highlighted position
    public int getPos(){
        return pos;
    }
    /**
     * Redraws every row rather than only the old and new highlight: setPos(3) after pos 1 rebinds
     * all rows, so row 1 turns gray and row 3 blue.
     */
    public void setPos(int pos){
        this.pos = pos;
        notifyDataSetChanged();
        Log.e("pos-",String.valueOf(pos));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_original;
        TextView tv_original;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The inflated root is cast, so original_item must have a LinearLayout at its root or
            // this throws ClassCastException.
            ll_original = (LinearLayout) view;
            tv_original = view.findViewById(R.id.tv_original);
        }
    }

    public OriginalAdapter(List<QuestionBean.ItemListBean.TextListBean> textBeanList) {
        this.textBeanList = textBeanList;
    }

    public OriginalAdapter(Context context, List<QuestionBean.ItemListBean.TextListBean> textBeanList) {
        this.context = context;
        this.textBeanList = textBeanList;
        // toString is called on the list, so a null list throws NullPointerException here.
        Log.e("questionadapter", textBeanList.toString());
    }

    public OriginalAdapter(Context context,int pos){
        this.context = context;
        this.pos = pos;
        Log.e("adapter-position",String.valueOf(pos));
    }

    public OriginalAdapter(Context context, List<QuestionBean.ItemListBean.TextListBean> textBeanList,int pos) {
        this.context = context;
        this.textBeanList = textBeanList;
        this.pos = pos;
        notifyDataSetChanged();
        Log.e("questionadapter", textBeanList.toString());
        Log.e("pos", String.valueOf(pos));
    }

    @NonNull
    @Override
    public OriginalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.original_item, parent, false);
        return new OriginalAdapter.ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final OriginalAdapter.ViewHolder holder, final int position) {
        QuestionBean.ItemListBean.TextListBean bean = textBeanList.get(position);

        //textView setText
        holder.tv_original.setText(bean.getSentence());
        // Both branches set a color because a recycled holder still carries the color of the row
        // it showed before.
        if (position == pos){
            holder.tv_original.setTextColor(android.graphics.Color.BLUE);
        }else {
            holder.tv_original.setTextColor(android.graphics.Color.GRAY);
        }

    }

    @Override
    public int getItemCount() {
        // Positions passed to onBindViewHolder index this same list, so the list must not be null.
        return textBeanList.size();
    }
}
