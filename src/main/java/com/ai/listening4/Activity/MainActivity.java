/*
 * Fetches the level-4 exam list in the background when the screen is created and parses it with
 * Gson into TitleBean entries. It then shows one row per entry in a RecyclerView. The adapter gets
 * both lists before the request is sent, so rows appear only after the callback fills the lists on
 * the main thread and calls notifyDataSetChanged. A failed request is only logged, and the list
 * stays empty.
 */
package com.ai.listening4.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Adapter.TitleListAdapter;
import com.ai.listening4.Bean.TitleBean;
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
 * Launcher: the list of past exams, one card each, whose A, B and C buttons open that section.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The adapter draws its rows from this list; it is empty until the response arrives and is
     * only added to, on the main thread.
     */
    private List<TitleBean.DataBean> titleList = new ArrayList<>();
    /**
     * MainActivityTest expects the second card's B button to start TestActivity with "201912", the
     * id at index 1 here.
     */
    private ArrayList<String> idList = new ArrayList<>();
    TitleListAdapter titleListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = findViewById(R.id.recycler_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built around lists that are still empty, so later additions show only
        // through notifyDataSetChanged.
        titleListAdapter = new TitleListAdapter(this, titleList, idList);
        recyclerView.setAdapter(titleListAdapter);

        //获取试卷列表
        HttpUtil.sendRequestWithOkhttp("http://m.iyuba.cn/ncet/getCetTestList.jsp?level=4", new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // No retry and no message on screen; the list simply stays empty.
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // This runs on OkHttp's worker thread: string() reads the whole body there, and
                // Gson parses it before any view is touched.
                final TitleBean titleBean = new Gson().fromJson(response.body().string(), TitleBean.class);
                // The lists are read by the adapter on the main thread, so they are filled there
                // too; changing them from the worker thread could race with a layout pass.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // idList follows titleList position by position, as the adapter reads them.
                        for (TitleBean.DataBean dataBean : titleBean.getData()) {
                            titleList.add(dataBean);
                            idList.add(dataBean.getId());
                        }
                        Log.e("idList", idList.toString());
                        // Called once after every entry is added, so the list redraws in a single
                        // pass.
                        titleListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
