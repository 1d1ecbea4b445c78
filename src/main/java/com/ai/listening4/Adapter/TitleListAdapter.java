/*
 * Shows one card per exam title, with its name and a cover picture loaded by Glide. Three tappable
 * labels open TestActivity for section A, B or C. The card at position i takes its data from
 * mTitleList and its id from idList at the same index, so the two lists must be parallel. idList
 * is set only by the three-argument constructor. Each tap sends the id, the section letter and the
 * title name as intent extras.
 */
package com.ai.listening4.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Activity.TestActivity;
import com.ai.listening4.Bean.TitleBean;
import com.ai.listening4.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TitleListAdapter extends RecyclerView.Adapter<TitleListAdapter.ViewHolder> {

    private Context context;//activity
    private ArrayList<String> idList;
    private List<TitleBean.DataBean> mTitleList;


    /**
     * Static, so the holder keeps no reference to the adapter; it only caches the card's child
     * views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        ImageView exam_img;
        TextView exam_name, typeA, typeB, typeC;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The root of card_item is cast, so it must be a CardView or this throws
            // ClassCastException.
            cardView = (CardView) view;
            exam_img = view.findViewById(R.id.exam_img);
            exam_name = view.findViewById(R.id.exam_name);
            typeA = view.findViewById(R.id.typeA);
            typeB = view.findViewById(R.id.typeB);
            typeC = view.findViewById(R.id.typeC);
        }
    }
    public TitleListAdapter(List<TitleBean.DataBean> mTitleList){
        this.mTitleList = mTitleList;
    }
    public TitleListAdapter(Context context, List<TitleBean.DataBean> mTitleList){
        this.context = context;
        this.mTitleList = mTitleList;
    }
    public TitleListAdapter(Context context, List<TitleBean.DataBean> mTitleList, ArrayList<String> idList){
        this.context = context;
        this.mTitleList = mTitleList;
        this.idList = idList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent,false );
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final TitleBean.DataBean titles = mTitleList.get(position);

        //textView setText
        holder.exam_name.setText(titles.getName());
        // The cover address is a fixed prefix joined to the bean's picture name, so getPicture
        // supplies only the part after the prefix.
        String pic_url = "http://m.iyuba.cn/ncet/coverImg/" + titles.getPicture();
        Log.e("pic_url", pic_url);
        // Glide.with needs the context stored by a context-taking constructor; the cherry drawable
        // shows while the bitmap loads.
        Glide.with(context).asBitmap().load(pic_url).placeholder(R.drawable.cherry).into(holder.exam_img);

        // The position is fixed when the row is bound: tapping typeA on row 2 starts TestActivity
        // with id idList.get(2), section "A" and row 2's name as title.
        holder.typeA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestActivity.class);
                intent.putExtra("id", idList.get(position));
                intent.putExtra("section", "A");
                intent.putExtra("title", titles.getName());
                context.startActivity(intent);
            }
        });
        // Same intent as typeA except the section extra is "B".
        holder.typeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestActivity.class);
                intent.putExtra("id", idList.get(position));
                intent.putExtra("section", "B");
                intent.putExtra("title", titles.getName());
                context.startActivity(intent);
            }
        });
        // Same intent as typeA except the section extra is "C".
        holder.typeC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestActivity.class);
                intent.putExtra("id", idList.get(position));
                intent.putExtra("section", "C");
                intent.putExtra("title", titles.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows mTitleList only. idList is read only on a tap, so a shorter idList
        // fails with IndexOutOfBoundsException when a label on a row beyond its end is tapped.
        return mTitleList.size();
    }
}
