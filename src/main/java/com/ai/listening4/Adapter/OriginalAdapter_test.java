/*
 * Lists the sentences of a text list as RecyclerView rows, each inflated from original_item_test,
 * whose holder looks up a SubtitleSynView. Constructors store the context, the list and, in the
 * three-argument form, an audio address. onBindViewHolder fetches the entry for its position, and
 * getItemCount reports the list size.
 */
package com.ai.listening4.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;
import com.ai.listening4.Utils.SubtitleSynView;

import java.util.List;

public class OriginalAdapter_test extends RecyclerView.Adapter<OriginalAdapter_test.ViewHolder> {

    private Context context;//activity
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList;
    private String audioUrl;


    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_original;
        SubtitleSynView synView;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The root of original_item_test is cast, so that layout must have a LinearLayout at
            // its root or this throws ClassCastException.
            ll_original = (LinearLayout) view;
            synView = view.findViewById(R.id.sv_text);
        }
    }

    public OriginalAdapter_test(List<QuestionBean.ItemListBean.TextListBean> textBeanList) {
        this.textBeanList = textBeanList;
    }

    public OriginalAdapter_test(Context context, List<QuestionBean.ItemListBean.TextListBean> textBeanList) {
        this.context = context;
        this.textBeanList = textBeanList;
        // toString is called on the list, so passing null throws NullPointerException here.
        Log.e("questionadapter", textBeanList.toString());
    }

    public OriginalAdapter_test(Context context, List<QuestionBean.ItemListBean.TextListBean> textBeanList,String audioUrl) {
        this.context = context;
        this.textBeanList = textBeanList;
        this.audioUrl = audioUrl;
    }

    @NonNull
    @Override
    public OriginalAdapter_test.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.original_item_test, parent, false);
        return new OriginalAdapter_test.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final OriginalAdapter_test.ViewHolder holder, final int position) {
        QuestionBean.ItemListBean.TextListBean bean = textBeanList.get(position);
    }

    @Override
    public int getItemCount() {
        // One row per list entry; the list must be non-null before the RecyclerView asks for a
        // count.
        return textBeanList.size();
    }
}
