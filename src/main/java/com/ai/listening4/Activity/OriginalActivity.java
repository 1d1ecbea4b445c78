/*
 * Shows the timed transcript of one item of a section. It reads id, section and itemnumber from
 * the starting intent, requests that section's detail, and keeps only the transcript of item
 * itemnumber. Parsing happens on OkHttp's thread and the list swap on the main thread.
 * SectionScreensTest checks that, after moving to the second item, only that item's line appears
 * and not the first item's.
 */
package com.ai.listening4.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Adapter.Original_Test_Adapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * The transcript of the item that TypeAActivity had on screen, opened from its 原文 area.
 */
public class OriginalActivity extends AppCompatActivity {
    /**
     * Rows the adapter renders; replaced in full on each response, never merged across items.
     */
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList = new ArrayList<>();
    Original_Test_Adapter originalAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_original);

        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        String section = intent.getStringExtra("section");
        // Defaults to 0, so an intent without this extra shows the first item; it is final so the
        // anonymous callback below can read it.
        final int itemnumber = intent.getIntExtra("itemnumber", 0);

        RecyclerView recyclerView = findViewById(R.id.recycler_original);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        originalAdapter = new Original_Test_Adapter(this, textBeanList);
        recyclerView.setAdapter(originalAdapter);

        // The id and section extras go straight into the query, and level is fixed at 4.
        String url = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&section=" + section + "&id=" + id;
        Log.e("内容url", url);
        HttpUtil.sendRequestWithOkhttp(url, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A failed request is only logged, and the transcript stays empty.
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                final QuestionBean questionBean = new Gson().fromJson(response.body().string(), QuestionBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a repeated response replaces the lines instead of
                        // appending a second copy.
                        textBeanList.clear();
                        // itemnumber indexes itemList from 0, so 1 selects the second item; only
                        // that item's lines are kept.
                        textBeanList.addAll(questionBean.getItemList().get(itemnumber).getTextList());
                        originalAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
