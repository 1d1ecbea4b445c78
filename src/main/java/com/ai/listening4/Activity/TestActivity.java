/*
 * Runs one listening test. It fetches the test's JSON over HTTP, builds one audio URL per item,
 * and loads the current item's audio into a single MediaPlayer. The network callback passes the
 * URL list and the current item's transcript timing points to the main thread through mHandler,
 * and the handler there sets the player's source and prepares it asynchronously. The prepared flag
 * gates the play button. A 200 ms Timer copies the playback position onto the SeekBar, whose
 * change callback posts time and transcript-line events over EventBus. Changing item resets the
 * player, fetches again and posts a MessageEvent with the new index.
 */
package com.ai.listening4.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.listening4.Adapter.OriginalAdapter;
import com.ai.listening4.Adapter.QuestionAdapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.Fragment.Original_fragment;
import com.ai.listening4.Fragment.Question_fragment;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.ai.listening4.Utils.MessageEvent;
import com.ai.listening4.Utils.PositionEvent;
import com.ai.listening4.Utils.TimeEvent;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class TestActivity extends AppCompatActivity {
    /**
     * Items parsed from the most recent response, replaced on each fetch and indexed by
     * itemnumber.
     */
    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<QuestionBean.ItemListBean>();
    private List<QuestionBean.ItemListBean.AnswerBean> answerBeanList = new ArrayList<QuestionBean.ItemListBean.AnswerBean>();
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList = new ArrayList<QuestionBean.ItemListBean.TextListBean>();
    /**
     * Zero-based index of the current item; the previous and next buttons keep it between 0 and
     * maxNumber - 1.
     */
    private int itemnumber = 0;
    /**
     * Starts at 3 and is overwritten with the real item count once a response arrives, so before
     * that the next button allows indexes up to 2.
     */
    private int maxNumber = 3;
    private String title;

    private String id;
    private String section;
    private String sound;
    private String audioUrl;
    /**
     * init appends one URL per item, in response order; the handler loads the entry at itemnumber.
     */
    private ArrayList<String> audioList = new ArrayList<String>();
    /**
     * A cancelled Timer cannot be scheduled again, so getProgress creates a new one each time and
     * stopTimer cancels whichever is current.
     */
    Timer timer = new Timer();
    /**
     * Start second of each transcript line of the current item, in transcript order; the seek bar
     * listener compares whole seconds of playback against these values.
     */
    private ArrayList<Integer> timingList = new ArrayList<Integer>();
    /**
     * True once the current item's audio has loaded; until then the play button does nothing.
     */
    private boolean prepared;

    //接收时间点列表和音频列表，音频列表到达后加载当前题目的音频
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // what 2 carries the timing list built on the main thread. what 1 carries the URL list
        // from the network thread, so the player's source is set here on the main thread. An
        // IllegalStateException from setDataSource is caught and ignored, leaving the player
        // unchanged.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                timingList = (ArrayList<Integer>) msg.obj;
                Log.e("handle-tl", timingList.toString());
            } else if (msg.what == 1) {
                audioList = (ArrayList<String>) msg.obj;
                try {
                    mediaPlayer.setDataSource(audioList.get(itemnumber));
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("handle", String.valueOf(audioList));
        }
    };
    ImageView iv_back;
    TextView tv_content_title;
    private int timing;
    /**
     * Index of the furthest transcript line whose start time has been reached, posted to listeners
     * in a PositionEvent.
     */
    private int position;
    /**
     * Current playback position in whole seconds.
     */
    private long time;

    TextView tv_last;
    TextView tv_next;
    ImageView iv_play;
    SeekBar seekBar;
    MediaPlayer mediaPlayer;
    QuestionAdapter questionAdapter;
    OriginalAdapter originalAdapter;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);



        mediaPlayer = new MediaPlayer();
        // The audio loads off the main thread; it can be played once it is ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
            }
        });

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });//返回按钮

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);


        //获取播放栏的按钮和seekbar
        tv_last = findViewById(R.id.tv_last_type);
        tv_next = findViewById(R.id.tv_next_type);
        iv_play = findViewById(R.id.iv_play_type);
        seekBar = findViewById(R.id.seek_bar);


        // Both colour filters are applied only on API 16 (JELLY_BEAN) and above, the level where
        // SeekBar.getThumb exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
        }


        // init puts id and section into the request URL, so both extras must be read before
        // init(itemnumber) runs below.
        Intent intent = getIntent();
        this.id = intent.getStringExtra("id");
        this.section = intent.getStringExtra("section");
        this.title = intent.getStringExtra("title");
        Log.e("activity_id", id);
        Log.e("activity_section", section);
        Log.e("activity_title", title);
        // Starts the fetch for item 0. The response arrives on an OkHttp thread and reaches this
        // activity later, through mHandler and runOnUiThread.
        init(itemnumber);



        //获取控件，改变标题
        tv_content_title = findViewById(R.id.tv_content_title);
        // For example, title "Test 1" and section "A" give "Test 1 Section A".
        tv_content_title.setText(title + " " + "Section " + section);


        // Tab titles are in the same order as fragmentList: the questions page first, then the
        // transcript page.
        titleList = new ArrayList<>();
        titleList.add("问题");
        titleList.add("原文");

        fragmentList = new ArrayList<>();
        fragmentList.add(new Question_fragment());
        fragmentList.add(new Original_fragment());

        // The pager serves the two fragments held in fragmentList, with titles taken from
        // titleList by the same position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }



        });
        tabLayout.setupWithViewPager(viewPager);
        // Keeps both pages created while either tab is visible.
        viewPager.setOffscreenPageLimit(2);



        //播放条点击事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, matching the max set from getDuration. At the end
                // the player rewinds, the icon switches to ic_pause and line index 0 is posted.
                if(seekBar.getProgress()==mediaPlayer.getDuration()) {
                    iv_play.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.seekTo(0);
                    EventBus.getDefault().post(new PositionEvent(0));
                }

                //设置计时，定位当前播放器播放时间
                time = (mediaPlayer.getCurrentPosition())/1000;
                Log.e("time",String.valueOf(time));
                EventBus.getDefault().post(new TimeEvent(time));

                //定位当前播放器播放位置
                for (int index = 0; index < timingList.size(); index++) {
                    if (timingList.get(index) <= mediaPlayer.getCurrentPosition()/1000) {
                        position = index;
                        EventBus.getDefault().post(new PositionEvent(position));
                    }
                }
                Log.e("ac-position", String.valueOf(position));
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling pauses during a drag so the timer does not move the thumb while the user
                // holds it.
                stopTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The millisecond progress is passed straight to seekTo. Polling then restarts
                // whether the player is playing or paused.
                int progress = seekBar.getProgress();
                mediaPlayer.seekTo(progress);
                getProgress();
                if(seekBar.getProgress()==mediaPlayer.getDuration()) {
                    iv_play.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.seekTo(0);
                    EventBus.getDefault().post(new PositionEvent(0));
                }
            }


        });





        //播放条上一题按钮事件
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back posts line index 0, rewinds, steps the index down, resets the player
                // and fetches again for the new item.
                if(itemnumber>0) {
                    EventBus.getDefault().post(new PositionEvent(0));
                    mediaPlayer.seekTo(0);
                    // The index must change before init, because init takes the answers,
                    // transcript and timings from the index passed to it.
                    itemnumber--;
                    releaseAudio();
                    init(itemnumber);
                    //发送消息，fragment接收消息进行itemnumber更新
                    MessageEvent messageEvent = new MessageEvent(itemnumber);
                    EventBus.getDefault().post(messageEvent);
                }else {
                    //题号为第一题无效，提示
                    Toast.makeText(TestActivity.this,"英语四级听力：已经是第一题了",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //播放条下一题按钮事件
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous button in the other direction. With 3 items, index 2 is the
                // last one that can be reached.
                if(itemnumber<maxNumber-1){
                    //播放器初始化,itemnumber+1并更换内容，button置播放
                    mediaPlayer.seekTo(0);
                    releaseAudio();
                    itemnumber++;
                    init(itemnumber);

                    MessageEvent messageEvent = new MessageEvent(itemnumber);
                    EventBus.getDefault().post(messageEvent);
                    PositionEvent positionEvent = new PositionEvent(0);
                    EventBus.getDefault().post(positionEvent);

                }else {
                    //题号为最后一题无效，提示
                    Toast.makeText(TestActivity.this,"英语四级听力：已经是最后一题了",Toast.LENGTH_SHORT).show();
                }
            }
        });


        //播放条播放按钮事件，播放音频
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // prepared becomes true in onPrepared and false in releaseAudio, so taps between
                // an item change and the new audio loading do nothing.
                if (!prepared) {
                    return;
                }
                // ic_play shows while playing and ic_pause while paused. Each start sets the seek
                // bar's max to the duration in ms and restarts polling; pausing leaves the timer
                // running, so it keeps reporting the unchanged position.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    iv_play.setImageResource(R.drawable.ic_play);
                    int duration = mediaPlayer.getDuration();
                    seekBar.setMax(duration);
                    getProgress();
                } else {
                    mediaPlayer.pause();
                    iv_play.setImageResource(R.drawable.ic_pause);
                }
            }
        });

    }
    //音频播放线程停止
    public void stopTimer() {
        // Only cancels. The field keeps the cancelled instance until getProgress replaces it.
        if (timer != null) {
            timer.cancel();
        }
    }

    //获取音频实时播放进度
    private void getProgress() {
        // Only one timer polls: the one that ran before is stopped first.
        stopTimer();
        timer = new Timer();
        // The task runs at once and then every 200 ms on the Timer's thread, copying the position
        // in ms into the seek bar, which leads to onProgressChanged. An IllegalStateException from
        // the player is printed and that tick is skipped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    int positionPlay = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(positionPlay);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 200);
    }

    //音频多线程设置
    @SuppressLint("HandlerLeak")
    private void initAudio(int itemnumber) {
        // Replaces mHandler with one that handles only what 1. It loads the audio at the
        // itemnumber passed here, not the field, and sets the icon to ic_pause; other messages are
        // only logged.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    audioList = (ArrayList<String>) msg.obj;
                    try {
                        try {
                            mediaPlayer.setDataSource(audioList.get(itemnumber));
                            mediaPlayer.prepareAsync();
                        } catch (IllegalStateException e) {

                        }
                        iv_play.setImageResource(R.drawable.ic_pause);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("handle", String.valueOf(audioList));
            }
        };
    }

    //音频释放函数
    private void releaseAudio() {
        // Returns the playback bar to its starting state before the next item loads: no polling,
        // thumb at 0 and the paused icon.
        stopTimer();
        seekBar.setProgress(0);
        iv_play.setImageResource(R.drawable.ic_pause);
        // Reset last: a reset player is idle and takes nothing but the next setDataSource.
        mediaPlayer.reset();
        // Cleared so the play button waits for the next onPrepared.
        prepared = false;
    }




    //销毁函数
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling stops before the player is released, so later ticks do not call
        // getCurrentPosition on a released player.
        stopTimer();
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    //Json结果的存取
    public String resultinfo = new String();
    public void setResultinfo(String resultinfo){
        this.resultinfo = resultinfo;
    }
    public String getResultinfo(){
        return resultinfo;
    }

    //网络连接函数
    private void init(int itemnumber){

        // Requests the full test for id and section on every call. The whole item list is parsed
        // and maxNumber updated from it; the answers, transcript and timings come from the item at
        // the index passed in.
        HttpUtil.sendRequestWithOkhttp("http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&section=" + section + "&id=" + id, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A failed request is only logged. No audio source is set, so prepared stays false
                // and the play button does nothing.
                L.e("onFailure:"+e.getMessage());
                e.printStackTrace();
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // OkHttp's body().string() reads the whole body at once, and it can be read only
                // once.
                String htmlInfo = response.body().string();
                Gson gson = new Gson();
                QuestionBean questionBean = gson.fromJson(htmlInfo, QuestionBean.class);
                itemBeanList = questionBean.getItemList();
                // From here on, maxNumber holds the real item count and bounds the next button.
                maxNumber = itemBeanList.size();
                Log.e("1",String.valueOf(maxNumber));
                QuestionBean.ItemListBean itemBean = gson.fromJson(htmlInfo,QuestionBean.ItemListBean.class);
                Log.e("itemlistbean",itemBeanList.toString());
                sound = itemBeanList.get(itemnumber).getSound();
                // Each URL is a fixed base path, then the test id, then the item's sound file
                // name. For example, id "12" and sound "a.mp3" give ".../4/12/a.mp3".
                audioUrl = "http://cetsoundsvip.iyuba.cn/4/" + id +"/" + sound;
                Log.e("type_audiourl",audioUrl);

                for (int i = 0; i < itemBeanList.size(); i++) {
                    sound = itemBeanList.get(i).getSound();
                    audioUrl = "http://cetsoundsvip.iyuba.cn/4/" + id + "/" + sound;
                    audioList.add(audioUrl);
                }
                Log.e("new_audiolist", String.valueOf(audioList));
                // The URL list goes to the main thread as what 1, where the handler sets the
                // player's source.
                Message message = new Message();
                message.what = 1;
                message.obj = audioList;
                mHandler.sendMessage(message);

                //在主线程更新答案、原文和时间点列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        answerBeanList.clear();
                        answerBeanList.addAll(itemBeanList.get(itemnumber).getAnswer());
                        Log.e("answer-test",answerBeanList.toString());
                        textBeanList.clear();
                        textBeanList.addAll(itemBeanList.get(itemnumber).getTextList());

                        // Refilled from each transcript line in order and then sent as what 2; the
                        // handler assigns the same list object back to timingList.
                        timingList.clear();
                        //获取textlist里面的timing值，放入列表timingList中
                        for (int index = 0; index < textBeanList.size(); index++) {
                            timingList.add(textBeanList.get(index).getTiming());
                            Log.e("timingList", timingList.toString());
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = timingList;
                        mHandler.sendMessage(msg);

                    }
                });
            }
        });
    }
}
