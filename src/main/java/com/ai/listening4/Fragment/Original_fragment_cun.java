/*
 * Shows the text list of one item from a question record fetched over HTTP, with no scrolling or
 * position tracking. onCreateView reads id and section from the activity's intent, registers for
 * EventBus, starts the request and binds a RecyclerView to an adapter over textBeanList. The
 * response refills that list on the UI thread and notifies the adapter. A sticky MessageEvent
 * chooses the item index and triggers a new fetch, and onDestroyView unregisters so the next
 * onCreateView can register again.
 */
package com.ai.listening4.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Adapter.OriginalAdapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.ai.listening4.Utils.MessageEvent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class Original_fragment_cun extends Fragment {
    private String id;
    private String section;
    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<>();
    /**
     * Shared with the adapter; each response clears and refills this same object.
     */
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList = new ArrayList<>();
    OriginalAdapter originalAdapter;

    /**
     * Index of the item to show; stays 0 unless a MessageEvent arrives.
     */
    private int itemnumber = 0;

    public Original_fragment_cun() {
    }


    /**
     * Being sticky, the last MessageEvent posted before registration is delivered during register
     * on the main thread, and it triggers a fetch for that item.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        itemnumber = event.getMsg();
        initQuestion(itemnumber);
        Log.e("event", String.valueOf(itemnumber));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_original, container, false);

        //获取传递的信息
        Intent intent = getActivity().getIntent();
        // Missing extras become the text "null" in the request URL.
        id = intent.getStringExtra("id");
        section = intent.getStringExtra("section");
        Log.e("id", id);

        //EventBus初始化
        EventBus.getDefault().register(this);

        //初始化原文界面
        initQuestion(itemnumber);
        // The adapter is created after the fetch starts. Results are applied through
        // runOnUiThread, which from another thread queues behind this method on the UI thread.
        RecyclerView recyclerView = view.findViewById(R.id.recycler_original);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        originalAdapter = new OriginalAdapter(getContext(), textBeanList);
        recyclerView.setAdapter(originalAdapter);
        Log.e("HEHE", "original");

        return view;
    }

    /**
     * Issues a new request for the whole record on every call, even when only the item index
     * changed, then shows that item's text list.
     */
    private void initQuestion(final int itemnumber) {
        this.itemnumber = itemnumber;
        final String url = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&" + "section=" + section + "&id=" + id;
        Log.e("内容url", url);

        HttpUtil.sendRequestWithOkhttp(url, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // Read once into a string, since a response body can be consumed only one time.
                String responseData = response.body().string();

                //解析json数据
                Gson gson = new Gson();
                QuestionBean questionBean = gson.fromJson(responseData, QuestionBean.class);
                // Swapped on the callback's thread and read later by the UI runnable.
                itemBeanList = questionBean.getItemList();

                QuestionBean.ItemListBean itemListBean = gson.fromJson(responseData, QuestionBean.ItemListBean.class);

                Log.e("itemlistbean", itemBeanList.toString());

                // The fragment has no activity once it is detached, e.g. when the screen was left
                // before the answer came.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textBeanList.clear();
                        // itemnumber is the captured parameter, so overlapping responses each show
                        // the item they were asked for; an index past the list's end throws
                        // IndexOutOfBoundsException.
                        textBeanList.addAll(itemBeanList.get(itemnumber).getTextList());
                        Log.e("answerlistbean", textBeanList.toString());
                        originalAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Must pair with the register in onCreateView, because EventBus throws on a second register of
     * the same object.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑EventBus
        EventBus.getDefault().unregister(this);
    }
}
