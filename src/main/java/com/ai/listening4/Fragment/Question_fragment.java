/*
 * Fetches a question record over HTTP and shows the answer and explanation lists of one item in a
 * RecyclerView. onCreateView reads id and section from the activity's intent, registers for
 * EventBus, starts the request and binds a QuestionAdapter over answerBeanList and
 * explainBeanList. The response refills both lists on the UI thread. A sticky MessageEvent chooses
 * the item index and refetches. maxNumber holds an item count, written both by each response and
 * by what-1 messages to mHandler, and onDestroyView unregisters from EventBus.
 */
package com.ai.listening4.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Adapter.QuestionAdapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.ai.listening4.Utils.MessageEvent;
import com.ai.listening4.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class Question_fragment extends Fragment {
    private String id;
    private String section;
    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<>();
    /**
     * answerBeanList and explainBeanList are the adapter's data; each response clears and refills
     * both in place.
     */
    private List<QuestionBean.ItemListBean.AnswerBean> answerBeanList = new ArrayList<>();
    private List<QuestionBean.ItemListBean.ExplainBean> explainBeanList = new ArrayList<>();
    QuestionAdapter questionAdapter;

    private ArrayList<String> soundList = new ArrayList<>();

    /**
     * Index of the shown item; 0 until a MessageEvent sets it.
     */
    private int itemnumber = 0;
    /**
     * Item count of the last response or value of the last what-1 message, whichever was written
     * last.
     */
    private int maxNumber;

    public Question_fragment() {

    }

    /**
     * Sticky, so an event posted before registration is delivered during register on the main
     * thread, and it starts a fetch for that item.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        itemnumber = event.getMsg();
        initQuestion(itemnumber);
        Log.e("event", String.valueOf(itemnumber));
    }


    /**
     * Only messages with what 1 are used, and their obj must be an Integer: the cast unboxes it,
     * throwing ClassCastException for another type and NullPointerException for null. Other what
     * values are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                maxNumber = (int) msg.obj;
                Log.e("handle", String.valueOf(maxNumber));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);

        //获取传递的信息
        Intent intent = getActivity().getIntent();
        // A missing extra becomes the text "null" in the request URL.
        id = intent.getStringExtra("id");
        section = intent.getStringExtra("section");


        Log.e("id", id);
        Log.e("section", section);

        //EventBus初始化

        EventBus.getDefault().register(this);


        //初始化题目界面
        initQuestion(itemnumber);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_question);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created after the fetch started. That works because the response reaches the lists
        // through runOnUiThread, which from another thread queues behind this method.
        questionAdapter = new QuestionAdapter(getContext(), answerBeanList, explainBeanList);
        recyclerView.setAdapter(questionAdapter);
        // The view is freshly inflated on each onCreateView, so this decoration is added once per
        // RecyclerView.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 60));

        Log.e("HEHE", "question");

        return view;
    }

    /**
     * Every call refetches the whole record; the field changes at once, the lists only when the
     * answer arrives.
     */
    private void initQuestion(final int itemnumber) {
        this.itemnumber = itemnumber;
        final String url = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&" + "section=" + section + "&id=" + id;
        Log.e("内容url", url);

        HttpUtil.sendRequestWithOkhttp(url, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String responseData = response.body().string();

                //解析json数据
                Gson gson = new Gson();
                QuestionBean questionBean = gson.fromJson(responseData, QuestionBean.class);
                itemBeanList = questionBean.getItemList();
                // Written on the callback's thread, and may be overwritten by a later what-1
                // message.
                maxNumber = itemBeanList.size();

                Log.e("1", String.valueOf(maxNumber));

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
                        answerBeanList.clear();
                        // Both lists come from the same item, chosen by the captured parameter
                        // rather than the field, so a response shows the item it was requested
                        // for; an index at or past maxNumber throws IndexOutOfBoundsException.
                        answerBeanList.addAll(itemBeanList.get(itemnumber).getAnswer());
                        explainBeanList.clear();
                        explainBeanList.addAll(itemBeanList.get(itemnumber).getExplain());
                        Log.e("answerlistbean", answerBeanList.toString());
                        questionAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Pairs with the register in onCreateView; EventBus throws if the same object registers twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑EventBus
        EventBus.getDefault().unregister(this);
    }
}
