/*
 * Runs one listening exercise. The intent's id and section build a request, and its JSON gives the
 * item list, each item's audio URL and the current item's answers, shown under two tabs, question
 * and original text. The response hands the full URL list to the Handler made by initAudio, which
 * builds a MediaPlayer for the current index and prepares it in the background. The play button
 * and seek bar act only once the prepared flag is set. The last and next buttons move the index,
 * release the old player, reload and post a MessageEvent with the new index on EventBus, while a
 * Timer copies the playback position to the seek bar every two seconds.
 */
package com.ai.listening4.Activity;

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

import com.ai.listening4.Adapter.QuestionAdapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.Fragment.Original_fragment;
import com.ai.listening4.Fragment.Question_fragment;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.ai.listening4.Utils.MessageEvent;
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

public class TypeActivity extends AppCompatActivity {
    /**
     * 初始化控件
     */

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Pages of the ViewPager; titleList holds each page's tab title at the same index, so the two
     * lists must stay in the same order.
     */
    private List<Fragment> fragmentList;
    private List<String> titleList;

    TextView tv_last;
    TextView tv_next;
    ImageView iv_play;
    SeekBar seekBar;

    MediaPlayer mediaPlayer;
    /**
     * True once the current item's player has loaded its audio; until then play and the seek bar
     * do nothing.
     */
    private boolean prepared;
    QuestionAdapter questionAdapter;

    /**
     * Replaced by each response's item list; answerBeanList is cleared and refilled on the UI
     * thread with the current item's answers.
     */
    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<QuestionBean.ItemListBean>();
    private List<QuestionBean.ItemListBean.AnswerBean> answerBeanList = new ArrayList<QuestionBean.ItemListBean.AnswerBean>();

    private String id;
    private String section;
    private String sound;
    private String audioUrl;

    /**
     * Zero-based index of the current item; the last and next buttons keep it between 0 and
     * maxNumber - 1.
     */
    private int itemnumber = 0;
    /**
     * Stays 3 until a response sets it to the item count; with 3 items the next button reaches
     * indexes 0, 1 and 2 and stops there.
     */
    private int maxNumber = 3;//题目最大量

    //音频集合
    private ArrayList<String> audioList = new ArrayList<>();
    /**
     * Replaced on each initAudio call; the response thread sends to whichever handler the field
     * holds when it runs.
     */
    Handler mHandler;
    /**
     * Reassigned in getProgress, because a cancelled Timer cannot schedule tasks again.
     */
    Timer timer = new Timer();

    /**
     * Read and written only through the accessors below.
     */
    public String resultinfo = new String();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewPager);

        tv_last = findViewById(R.id.tv_last_type);
        tv_next = findViewById(R.id.tv_next_type);
        iv_play = findViewById(R.id.iv_play_type);
        seekBar = findViewById(R.id.seek_bar);


        // Tints both the thumb and the track blue, only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
        }


        // id and section feed both the request URL and every audio URL built from the response.
        Intent intent = getIntent();
        id=intent.getStringExtra("id");
        section=intent.getStringExtra("section");
        Log.e("activity_id",id);
        Log.e("activity_section",section);

        // The handler that takes the audio list must exist before the request can answer.
        //初始化第一个音频
        initAudio(itemnumber);
        //初始化第一道题
        init(itemnumber);

        titleList = new ArrayList<>();
        titleList.add("问题");
        titleList.add("原文");


        // Must match the order of titleList: question page first, original text second.
        fragmentList = new ArrayList<>();
        fragmentList.add(new Question_fragment());
        fragmentList.add(new Original_fragment());
        //适配器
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

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        // Keeps both pages' fragments alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!prepared) {
                    return;
                }
                // Progress and duration are both in milliseconds once play has set the max, so
                // equality means the end was reached: the icon resets and the player rewinds to 0.
                if(seekBar.getProgress() == mediaPlayer.getDuration()){
                    iv_play.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.seekTo(0);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the two-second updates so they do not move the thumb under the finger
                // while it is dragged.
                stopTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!prepared) {
                    return;
                }
                // Because the max is the duration, the thumb's progress is already a position in
                // milliseconds and goes straight to seekTo.
                int currentPosition= seekBar.getProgress();
                mediaPlayer.seekTo(currentPosition);
                // Restarts the periodic position updates from the new spot.
                getProgress();

                if(currentPosition == mediaPlayer.getDuration()){
                    iv_play.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.seekTo(0);
                }
            }
        });

        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果不是第一题，播放上一道题的音频和信息
                if (itemnumber>0){
                    itemnumber--;
                    releaseAudio();
                    init(itemnumber);
                    initAudio(itemnumber);
                    EventBus.getDefault().post(new MessageEvent(itemnumber));
                }else {
                    Toast.makeText(TypeActivity.this,"英语四级听力：已经是第一题了",Toast.LENGTH_SHORT).show();
                }

            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果不是最后一题，播放下一道题的音频和信息
                if (itemnumber<maxNumber-1){
                    itemnumber++;
                    releaseAudio();
                    init(itemnumber);
                    initAudio(itemnumber);
                    EventBus.getDefault().post(new MessageEvent(itemnumber));
                }else {
                    Toast.makeText(TypeActivity.this,"英语四级听力：已经是最后一题了",Toast.LENGTH_SHORT).show();
                }

            }
        });
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                //暂停时，点击播放，播放
                if(!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                    iv_play.setImageResource(R.drawable.ic_play);

                    //获取歌曲总时长
                    int duration = mediaPlayer.getDuration();
                    // Sets the seek bar's range to the track length in milliseconds, so progress
                    // values are playback positions.
                    seekBar.setMax(duration);

                    //获取当前播放位置
                    getProgress();
                }
                else {
                    //播放时，暂停
                    mediaPlayer.pause();
                    iv_play.setImageResource(R.drawable.ic_pause);
                }
            }
        });

    }

    /**
     * Cancels the current timer but leaves the field set; cancelling a Timer again has no effect,
     * so repeated calls are harmless.
     */
    public  void stopTimer(){
        if (timer!=null){
            timer.cancel();
        }
    }


    private  void getProgress(){
        // A cancelled Timer cannot schedule again, so the one that ran before is stopped and a new
        // one is created each time. The task runs immediately, then every 2000 ms.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               // Runs on the Timer's own thread, not the UI thread.
               int currentPosition  =  mediaPlayer.getCurrentPosition();

                    seekBar.setProgress(currentPosition);
            }
        },0,2000);

    }


    //加载（播放）音频
    private void initAudio(final int itemnumber) {
        // The handler captures the itemnumber passed to this call, so the player it builds loads
        // that index, not a later value of the field.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 更新播放音频ui
                if (msg.what == 1) {
                    // The message carries the same list object the response filled, so this
                    // assignment keeps the URLs in item order.
                    audioList = (ArrayList<String>) msg.obj;
                    try {
                        // android多媒体框架MediaPlayer
                        mediaPlayer = new MediaPlayer();
                        // Picks the URL at the current index; for example, index 1 plays the
                        // second item's sound.
                        mediaPlayer.setDataSource(audioList.get(itemnumber));
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                prepared = true;
                            }
                        });
                        // The source loads in the background. The player exists only after this
                        // runs, which is why onDestroy checks for null.
                        mediaPlayer.prepareAsync();
                        // Shows the paused icon while the new source is still loading.
                        iv_play.setImageResource(R.drawable.ic_pause);

                    } catch (IOException e) {
                        // If the source cannot be set, prepareAsync never runs, prepared stays
                        // false, and play and seek do nothing.
                        e.printStackTrace();
                    }
                    Log.e("handle", String.valueOf(audioList));
                }
            }
        };
    }

    //释放音频资源
    private void releaseAudio() {
        stopTimer();
        // Cleared first so the play button and seek bar ignore the player while it is released and
        // replaced.
        prepared = false;
        if (mediaPlayer == null) {
            return;
        }
        // Stops it while playing, and releases it whether it played or not.
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            iv_play.setImageResource(R.drawable.ic_pause);
        }
        mediaPlayer.release();
        // Nulled so a second call returns early instead of touching a released player.
        mediaPlayer = null;

    }

    //销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();

        // Null if no response ever reached the handler, since the player is only made there.
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            iv_play.setImageResource(R.drawable.ic_pause);
            mediaPlayer.release();
        }
    }

    public void setResultinfo(String resultinfo) {
        this.resultinfo = resultinfo;
    }
    public String getResultinfo(){
        return this.resultinfo;
    }

    /**
     * 采用接收到的数据来设置题目（录音，题目，选项，答案）
     */
    private void init(final int itemnumber) {
        //发送请求
        String url = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?level=4&section="+section+"&id="+id;

        // The request always asks for level 4; UI work from its response goes through
        // runOnUiThread.
        HttpUtil.sendRequestWithOkhttp(url, new Callback() {
            Gson gson;

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                //网络请求返回的数据
                final String data = response.body().string();
                gson = new Gson();
                QuestionBean questionBean = gson.fromJson(data, QuestionBean.class);
                //题目集合
                itemBeanList = questionBean.getItemList();
                // Bounds the next button to the real number of items.
                maxNumber = itemBeanList.size();
                Log.e("1", String.valueOf(maxNumber));


                QuestionBean.ItemListBean itemListBean = gson.fromJson(data, QuestionBean.ItemListBean.class);

                Log.e("itemlistbean", itemBeanList.toString());

                // The URL joins a fixed host path, id and the sound name, so id "7" and sound
                // "a.mp3" give ".../4/7/a.mp3".
                sound = itemBeanList.get(itemnumber).getSound();
                audioUrl = "http://cetsoundsvip.iyuba.cn/4/"+id+"/"+sound;
                Log.e("type_audiourl",audioUrl);


                //加载音频
                for (int i = 0; i < itemBeanList.size(); i++) {
                    sound = itemBeanList.get(i).getSound();
                    audioUrl = "http://cetsoundsvip.iyuba.cn/4/"+id+"/"+sound;
                    audioList.add(audioUrl);

                }
                Log.e("new_audiolist", String.valueOf(audioList));
                // what = 1 is the only message code the handler acts on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 播放音频用的
                        Message m = new Message();
                        m.what = 1;
                        m.obj = audioList;
                        mHandler.sendMessage(m);
                    }
                }).start();


                //更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll replaces the previous item's answers instead of
                        // adding to them.
                        answerBeanList.clear();
                        answerBeanList.addAll(itemBeanList.get(itemnumber).getAnswer());
                    }

                });
            }
        });
    }
}
