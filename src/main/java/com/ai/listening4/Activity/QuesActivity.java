/*
 * Plays one listening item's audio and shows its questions and transcript in two pager tabs,
 * moving between the items of one test section. init fetches the section's JSON on an OkHttp
 * worker thread, builds the audio URL list and the current item's answer, text and timing lists,
 * and sends the URL list to the Handler that initAudio installed. That Handler creates a
 * MediaPlayer for the current index and prepares it asynchronously. The play, seek, previous and
 * next controls act only once prepared is set; previous and next release the player and rerun init
 * and initAudio for the new index. The playback time, the transcript line reached and item changes
 * are broadcast over EventBus as TimeEvent, PositionEvent and MessageEvent.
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
import androidx.viewpager.widget.PagerAdapter;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class QuesActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<>();
    private List<QuestionBean.ItemListBean.AnswerBean> answerBeanList = new ArrayList<>();
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList = new ArrayList<>();
    /**
     * Zero-based index into itemBeanList and audioList; the previous and next buttons keep it
     * between 0 and maxNumber - 1.
     */
    private int itemnumber = 0;

    QuestionAdapter questionAdapter;
    OriginalAdapter originalAdapter;

    private List<Fragment> fragmentList;
    private List<String> titleList;

    TextView tv_content_title;
    TextView tv_last, tv_next;
    SeekBar seekBar;
    ImageView iv_play;
    ImageView iv_back;

    Handler mHandler;
    MediaPlayer mediaPlayer;
    /**
     * True once the current item's player has loaded its audio; until then play and the seek bar
     * do nothing.
     */
    private boolean prepared;
    /**
     * Starts at 3 and is overwritten with the parsed item count on each response, so before the
     * first response the next button allows indexes up to 2.
     */
    private int maxNumber = 3;
    private int timing;
    private String title, section, id, sound, audioUrl;
    private long time;
    /**
     * Each response appends every item's URL again without clearing, so an index below the item
     * count still selects that item's URL.
     */
    private ArrayList<String> audioList = new ArrayList<>();
    /**
     * Created up front so stopTimer has a timer to cancel even before playback starts.
     */
    Timer timer = new Timer();
    /**
     * Index into timingList of the last transcript line whose start time playback has reached; 0
     * after a rewind or a switch to the previous item.
     */
    private int position;
    /**
     * Start time of each transcript line of the current item, compared with whole seconds of
     * playback.
     */
    private ArrayList<Integer> timingList = new ArrayList<>();

    public String resultinfo = new String();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);
        tv_last = findViewById(R.id.tv_last_type);
        tv_next = findViewById(R.id.tv_next_type);
        iv_play = findViewById(R.id.iv_play_type);
        seekBar = findViewById(R.id.seek_bar);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            seekBar.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);

        }


        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        section = intent.getStringExtra("section");
        title = intent.getStringExtra("title");
        Log.e("activity_id", id);
        Log.e("activity_section", section);
        Log.e("activity_title", title);

        //准备接收音频列表的Handler，须在请求发出之前
        initAudio(itemnumber);
        // The response posts the audio list to mHandler, so initAudio has to install that handler
        // on the line before.
        init(itemnumber);

        tv_content_title = findViewById(R.id.tv_content_title);
        tv_content_title.setText(title + " " + section);

        titleList = new ArrayList<>();
        titleList.add("问题");
        titleList.add("原文");

        fragmentList = new ArrayList<>();
        Question_fragment question_fragment = new Question_fragment();
        fragmentList.add(question_fragment);
        Original_fragment original_fragment = new Original_fragment();
        fragmentList.add(original_fragment);

         //设置viewPager适配器
        PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 covers both pages, so neither tab fragment is destroyed when the other tab
        // is shown.
        viewPager.setOffscreenPageLimit(2);


        //设置seekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!prepared) {
                    return;
                }
                int currentPosition = seekBar.getProgress();
                int total = mediaPlayer.getDuration();
                if(currentPosition == total){
                    iv_play.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.seekTo(0);
                    position = 0;
                    EventBus.getDefault().post(new PositionEvent(position));
                }
                // Whole seconds of playback, for example 65432 ms gives 65.
                time = mediaPlayer.getCurrentPosition() / 1000;
                Log.e("time", String.valueOf(time));
                EventBus.getDefault().post(new TimeEvent(time));

                // Replaces the handler that initAudio installed with one that only stores
                // timing-list messages (what 2).
                mHandler = new Handler(){
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 2){
                            timingList = (ArrayList<Integer>) msg.obj;
                            Log.e("handle-tl", String.valueOf(timingList));
                        }
                    }
                };
                // Posts a PositionEvent for every line that has started and leaves position at the
                // last one; with timings [0, 5, 12] at 7 s it posts 0 and then 1, ending at 1.
                for(int i = 0; i < timingList.size(); i++){
                    if(timingList.get(i) <= (mediaPlayer.getCurrentPosition() / 1000)){
                        position = i;
                        EventBus.getDefault().post(new PositionEvent(position));
                    }
                }
                Log.e("ac-position", String.valueOf(position));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //调按钮之前关闭计时器
                stopTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!prepared) {
                    return;
                }
                // The bar's max is the duration in ms, so the progress value can be passed
                // straight to seekTo; getProgress then restarts the timer that
                // onStartTrackingTouch stopped.
                int progress = seekBar.getProgress();
                mediaPlayer.seekTo(progress);
                getProgress();

                int currentPosition = seekBar.getProgress();
                int total = mediaPlayer.getDuration();
                // A drag to the very end rewinds to the start instead of leaving the player at its
                // end.
                if(currentPosition == total){
                    iv_play.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.seekTo(0);
                }
            }
        });

        //点击上一题
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemnumber > 0){
                    itemnumber -- ;
                    // The old player is released before init refetches the section, and initAudio
                    // installs a handler that captures the new index before the response can
                    // arrive.
                    releaseAudio();
                    init(itemnumber);
                    initAudio(itemnumber);
                    position = 0;
                    EventBus.getDefault().post(new PositionEvent(position));
                    // Tells listeners which item is now shown so that they can reload its
                    // questions and transcript.
                    EventBus.getDefault().post(new MessageEvent(itemnumber));
                }else {
                    Toast.makeText(QuesActivity.this,"英语四级听力：已经是第一题了",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //点击下一题
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 items the last valid index is 2, so the next button stops there.
                if(itemnumber < maxNumber -1){
                    itemnumber ++ ;
                    releaseAudio();
                    init(itemnumber);
                    initAudio(itemnumber);
                    EventBus.getDefault().post(new PositionEvent(0));
                    EventBus.getDefault().post(new MessageEvent(itemnumber));
                }else {
                    Toast.makeText(QuesActivity.this,"英语四级听力：已经是最后一题了",Toast.LENGTH_SHORT).show();
                    }
            }
        });

        //点击播放音频
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prepared) {
                    return;
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    iv_play.setImageResource(R.drawable.ic_play);
                    //设置seekBar最大值
                    int duration = mediaPlayer.getDuration();
                    // Sets the max in ms, the same unit as getCurrentPosition and seekTo.
                    seekBar.setMax(duration);

                    //定时更新seekBar进度
                    getProgress();
                } else {
                    // Pausing leaves the timer running, so the bar keeps being set to the paused
                    // position.
                    mediaPlayer.pause();
                    iv_play.setImageResource(R.drawable.ic_pause);
                }
            }
        });

    }


    /**
     * 关闭计时器
     */
    public void stopTimer(){
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Copies the player position to the seek bar at once and then every 2000 ms, from the timer's
     * own thread. The timer that ran before is stopped first.
     */
    private void getProgress() {
        stopTimer();
        // A cancelled Timer cannot schedule again, so every restart needs a new one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                    // Runs on the timer's thread, not the main thread.
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
            }
        }, 0, 2000);
    }

    //收到音频列表后准备当前题目的播放器
    @SuppressLint("HandlerLeak")
    private void initAudio(int itemnumber) {
        // Created on the main thread, so messages sent from worker threads are handled there.
        // Builds a player for the entry at this item's index and loads it in the background; an
        // IOException is only printed.
        mHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // what 1 carries the URL list built by init; the index used is the parameter
                // captured when this handler was created, not the current field.
                if(msg.what == 1){
                    audioList = (ArrayList<String>) msg.obj;
                    try {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(audioList.get(itemnumber));
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // From here on, play, seek and the progress listener start
                                    // acting on the player.
                                    prepared = true;
                                }
                            });
                            mediaPlayer.prepareAsync();
                            // The pause icon marks the not-playing state here, and the play icon
                            // is shown while audio runs.
                            iv_play.setImageResource(R.drawable.ic_pause);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e("handle", String.valueOf(audioList));
                }
            }
        };
    }

    /**
     * Stops the player if it is playing and releases it; the next item's audio gets a new one.
     */
    private void releaseAudio(){
        stopTimer();
        // Cleared before the release, so the controls ignore the player until the next item's
        // onPrepared.
        prepared = false;
        if (mediaPlayer == null) {
            return;
        }
        //切换下一题时停止之前的音频
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            iv_play.setImageResource(R.drawable.ic_pause);
        }
        mediaPlayer.release();
        // Nulling lets onDestroy and a second call skip a player that has already been released.
        mediaPlayer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            // Stopping the timer first keeps its task from reading the player after release.
            stopTimer();
            // The player exists only after the audio list message has been handled, and not
            // between a switch of item and the next one.
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
    }

    public void setResultinfo(String resultinfo) {
        this.resultinfo = resultinfo;
    }

    public String getResultinfo() {
        return this.resultinfo;
    }

    private void init(int itemnumber) {
        // section and id come from the launching intent and are sent as query parameters with
        // level fixed at 4.
        String address = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&section=" + section + "&id=" + id;
        HttpUtil.sendRequestWithOkhttp(address, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                // The body is read in full on the OkHttp worker thread.
                String responseData = response.body().string();

                //解析每题的答案列表
                Gson gson = new Gson();
                QuestionBean questionBean = gson.fromJson(responseData, QuestionBean.class);
                itemBeanList = questionBean.getItemList();
                // Written from the worker thread; the next button reads it on the main thread.
                maxNumber = itemBeanList.size();
                Log.e("1", String.valueOf(maxNumber));

                QuestionBean.ItemListBean itemListBean = gson.fromJson(responseData, QuestionBean.ItemListBean.class);
                Log.e("itemlistbean", String.valueOf(itemBeanList));

                // The current item's sound file name, which the loop below overwrites.
                sound = itemBeanList.get(itemnumber).getSound();
                audioUrl = "http://cetsoundsvip.iyuba.cn/4/" + id + "/" + sound;
                Log.e("type_audiourl", audioUrl);

                //解析所有音频的list
                for(int i = 0; i < itemBeanList.size(); i++){
                    sound = itemBeanList.get(i).getSound();
                    audioUrl = "http://cetsoundsvip.iyuba.cn/4/" + id + "/" + sound;
                    audioList.add(audioUrl);
                }
                Log.e("new_audiolist", String.valueOf(audioList));
                // sendMessage may be called from any thread; the message is handled on the main
                // thread, where the handler was created.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = audioList;
                        mHandler.sendMessage(message);
                    }
                }).start();


                // The answer, text and timing lists are rebuilt on the main thread, where the seek
                // bar listener reads timingList.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerBeanList.clear();
                        answerBeanList.addAll(itemBeanList.get(itemnumber).getAnswer());
                        textBeanList.clear();
                        textBeanList.addAll(itemBeanList.get(itemnumber).getTextList());

                        // Rebuilt from the current item's transcript lines, one start time per
                        // line in list order.
                        timingList.clear();
                        for(int i = 0; i < textBeanList.size(); i++){
                            timingList.add(textBeanList.get(i).getTiming());
                            Log.e("timingList", String.valueOf(timingList));
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 2;
                                // The object sent is the timingList field itself, so the field
                                // already holds these timings whichever handler receives the
                                // message.
                                message.obj = timingList;
                                mHandler.sendMessage(message);
                            }
                        }).start();
                    }
                });

            }
        });
    }

}
