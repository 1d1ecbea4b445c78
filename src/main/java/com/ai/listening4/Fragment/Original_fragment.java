/*
 * Shows the text list of one item from a question record fetched over HTTP, and keeps the list
 * highlighted and scrolled to a position pushed in through EventBus. onCreateView reads id and
 * section from the activity's intent, registers for events, starts the request and builds the
 * RecyclerView with an adapter over textBeanList. The response refills that list on the UI thread.
 * A sticky MessageEvent picks the item index and refetches, PositionEvent updates position, and a
 * self-repeating handler message applies position to the adapter and the scroll every 500 ms.
 * onDestroyView unregisters and stops that loop, so each view creation must be matched by a
 * destroy before the next.
 */
package com.ai.listening4.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Adapter.OriginalAdapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.ai.listening4.Utils.MessageEvent;
import com.ai.listening4.Utils.PositionEvent;
import com.ai.listening4.Utils.TimeEvent;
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

public class Original_fragment extends Fragment {
    private String id;
    private String section;
    /**
     * Replaced wholesale by each response, and read only inside the UI-thread runnable that picks
     * the current item.
     */
    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<>();
    /**
     * Same list object the adapter is built on; initQuestion clears and refills it instead of
     * replacing it, so the adapter never needs a new list.
     */
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList = new ArrayList<>();
    RecyclerView recycler_original;
    OriginalAdapter originalAdapter;
    /**
     * Set when smoothMoveToPosition had to jump past the last visible row; mToPosition holds the
     * target until the scroll listener sees the scroll go idle and finishes the move.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    /**
     * Index into the fetched item list; 0 until a MessageEvent supplies another.
     */
    private int itemnumber = 0;
    /**
     * Stored by onTimeEvent and only logged here.
     */
    private long time;
    /**
     * Latest row from PositionEvent, 0 until one arrives; the 500 ms handler loop reads it on the
     * main thread.
     */
    private int position;
    private ArrayList<Integer> timingList = new ArrayList<>();

    public Original_fragment(){}

    /**
     * Whatever is set here is overwritten when onCreateView builds its own adapter.
     */
    public void setOriginalAdapter(OriginalAdapter originalAdapter) {
        this.originalAdapter = originalAdapter;
    }

    /**
     * Moves the list so that position becomes the top row, in one or two steps. Example: with rows
     * 3 to 8 visible, target 5 gives movePosition 2, so the list scrolls by the top offset of
     * child 2 and row 5 lands at the top. Target 12 first scrolls it into view, then the idle
     * callback calls this again and the middle case aligns it.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前，使用smoothScrollToPosition
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后，最后一个可见项之前
            // smoothScrollBy来滑动到指定位置
            int movePosition = position - firstItem;
            // Guards getChildAt, which takes an index among the currently attached children only.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            // 再通过onScrollStateChanged控制再次调用smoothMoveToPosition，执行上一个判断中的方法
            mRecyclerView.smoothScrollToPosition(position);
            // Scrolling to a row below the view only brings it in at the bottom, hence the second
            // pass that aligns it to the top.
            mToPosition = position;
            mShouldScroll = true;
        }
    }


    /**
     * Sticky, so an event posted before registration is delivered as soon as register runs; each
     * event refetches the record and shows the chosen item.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        itemnumber = event.getMsg();
        initQuestion(itemnumber);
        Log.e("event", String.valueOf(itemnumber));
    }

    /**
     * Default thread mode, so this runs on whichever thread posted the event.
     */
    @Subscribe
    public void onTimeEvent(TimeEvent event) {
        time = event.getTime();
        Log.e("event-time", String.valueOf(time));
    }

    @Subscribe
    public void onEvent(PositionEvent event) {
        position = event.getMsg();
        Log.e("event-position", String.valueOf(position));
    }

    /**
     * Every message re-posts itself 500 ms later, so the highlight and the scroll keep following
     * the latest `position` while the view lives. Returning false lets Handler.handleMessage run as
     * well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Pushes the current position into the adapter on each tick, so the highlighted row
            // follows the latest PositionEvent.
            originalAdapter.setPos(position);
            handler.sendEmptyMessageDelayed(0,500);
            recycler_original.smoothScrollToPosition(position);
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_original, container, false);

        //获取传递的信息
        Intent intent = getActivity().getIntent();
        // Both extras go into the request URL; a missing extra becomes the text "null" there.
        id = intent.getStringExtra("id");
        section = intent.getStringExtra("section");
        Log.e("id", id);

        //EventBus初始化
        EventBus.getDefault().register(this);

        Log.e("event-position", String.valueOf(position));

        //初始化原文界面
        initQuestion(itemnumber);
        // Building the adapter after initQuestion has started still works. The response reaches
        // the list through runOnUiThread, and from a background thread that call queues behind
        // this method on the UI thread.
        recycler_original = view.findViewById(R.id.recycler_original);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recycler_original.setLayoutManager(linearLayoutManager);
        originalAdapter = new OriginalAdapter(getContext(), textBeanList);
        recycler_original.setAdapter(originalAdapter);

        recycler_original.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only for a pending third-case jump, and only once the first scroll has
                // stopped, so the follow-up alignment measures settled child positions.
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    // Cleared before the follow-up call, so the call can set it again only if it
                    // lands in the third case once more.
                    mShouldScroll = false;
                    smoothMoveToPosition(recyclerView,mToPosition);
                }
            }
        });

        // Negative positions are clamped to 0 before the first move.
        smoothMoveToPosition(recycler_original,position<0?0:position);

        //recyclerview跳转到最后
        if(position != -1){
            smoothMoveToPosition(recycler_original,linearLayoutManager.getItemCount());
        }else {
            smoothMoveToPosition(recycler_original,linearLayoutManager.getItemCount()+1);
        }

        // Starts the 500 ms loop; onDestroyView removes it.
        handler.sendEmptyMessageDelayed(0,500);
        Log.e("HEHE", "original");

        return view;
    }

    /**
     * Fetches the whole record for the intent's id and section and shows the text list of item
     * itemnumber; the field is updated at once, before the answer arrives.
     */
    private void initQuestion(final int itemnumber) {
        this.itemnumber = itemnumber;
        final String url = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&" +"section=" + section + "&id=" + id;
        Log.e("内容url", url);

        HttpUtil.sendRequestWithOkhttp(url, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // A response body can be read only once, so it is kept as a string for both
                // parses.
                String responseData = response.body().string();

                //解析json数据
                Gson gson = new Gson();
                QuestionBean questionBean = gson.fromJson(responseData, QuestionBean.class);
                // Replaces the list on the callback's thread; the runnable below reads it
                // afterwards.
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
                        // Uses the captured parameter, not the field, so each response shows the
                        // item it was requested for; an index at or past the list size throws
                        // IndexOutOfBoundsException here.
                        textBeanList.addAll(itemBeanList.get(itemnumber).getTextList());
                        Log.e("answerlistbean", textBeanList.toString());
                        originalAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Unregistering pairs with the register in onCreateView; EventBus throws if the same object
     * registers twice, so the next view creation would fail without it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑EventBus
        EventBus.getDefault().unregister(this);
        // Ends the 500 ms loop with the view it drives; onCreateView starts it again.
        handler.removeCallbacksAndMessages(null);
    }
}
