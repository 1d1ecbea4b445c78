/*
 * Shows each sentence of a text list as a plain RecyclerView row, using the original_item layout.
 * Binding writes bean.getSentence() into the row's TextView and never touches its color, so every
 * row keeps the layout's own color. Constructors only store the context and the list.
 */
package com.ai.listening4.Adapter;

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

public class Original_Test_Adapter extends RecyclerView.Adapter<Original_Test_Adapter.ViewHolder> {

    private Context context;//activity
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList;

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_original;
        TextView tv_original;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The root of original_item is cast, so it must be a LinearLayout or this throws
            // ClassCastException.
            ll_original = (LinearLayout) view;
            tv_original = view.findViewById(R.id.tv_original);
        }
    }

    public Original_Test_Adapter(List<QuestionBean.ItemListBean.TextListBean> textBeanList) {
        this.textBeanList = textBeanList;
    }

    public Original_Test_Adapter(Context context, List<QuestionBean.ItemListBean.TextListBean> textBeanList) {
        this.context = context;
        this.textBeanList = textBeanList;
        // toString is called on the list, so a null list throws NullPointerException here.
        Log.e("questionadapter", textBeanList.toString());
    }

    @NonNull
    @Override
    public Original_Test_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.original_item, parent, false);
        return new Original_Test_Adapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final Original_Test_Adapter.ViewHolder holder, final int position) {
        QuestionBean.ItemListBean.TextListBean bean = textBeanList.get(position);

        //textView setText
        holder.tv_original.setText(bean.getSentence());
    }

    @Override
    public int getItemCount() {
        // Row count is the list size; positions handed to onBindViewHolder index the same list.
        return textBeanList.size();
    }
}
