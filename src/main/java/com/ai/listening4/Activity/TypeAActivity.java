/*
 * Shows one listening question at a time for the test picked by the id and section extras, with
 * its answer options and explanations in a list and its audio in a player. Each question switch
 * fetches the whole test again, takes the item at itemnumber from it, refreshes the shared answer
 * and explanation lists that the adapter reads, and hands the list of per-item audio addresses to
 * mHandler. The handler then builds a MediaPlayer for that item and prepares it asynchronously,
 * and the prepared flag gates play and seeking until it is ready. A Timer copies the playback
 * position into the seek bar, and releaseAudio runs before each switch so the old player and timer
 * are dropped.
 */
package com.ai.listening4.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.Adapter.QuestionAdapter;
import com.ai.listening4.Bean.QuestionBean;
import com.ai.listening4.R;
import com.ai.listening4.Utils.HttpUtil;
import com.ai.listening4.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class TypeAActivity extends AppCompatActivity {


    /**
     * Built over answerBeanList and explainBeanList, so those lists are cleared and refilled in
     * place rather than replaced, and the adapter is told to redraw afterwards.
     */
    QuestionAdapter questionAdapter;
    private List<QuestionBean.ItemListBean> itemBeanList = new ArrayList<>();
    private List<QuestionBean.ItemListBean.AnswerBean> answerBeanList = new ArrayList<>();
    private List<QuestionBean.ItemListBean.ExplainBean> explainBeanList = new ArrayList<>();
    private List<QuestionBean.ItemListBean.TextListBean> textBeanList = new ArrayList<>();
    private ArrayList<String> textList = new ArrayList<>();
    private String id, section, sound, audioUrl, audio;
    /**
     * Zero-based index of the current question, used to index itemBeanList and audioList and
     * passed on to OriginalActivity.
     */
    private int itemnumber = 0;

    /**
     * One address per item, in item order, filled by each response and then handed to the handler,
     * which picks the entry at its own index.
     */
    private ArrayList<String> audioList = new ArrayList<>();
    RelativeLayout ll_text;

    /**
     * Replaced by each initAudio call, and the response reads it only when it sends the audio
     * message, so that message goes to whichever handler is installed at that moment.
     */
    Handler mHandler;
    /**
     * Item count of the last response; it stays 0 until the first response, so before then the
     * next button only shows its toast.
     */
    private int maxNumber;

    ImageView iv_play;
    TextView tv_play, tv_last, tv_next, tv_read;

    SeekBar seekBar;

    private MediaPlayer mediaPlayer;
    /**
     * True once the current question's player has loaded its audio; until then play and the seek
     * bar do nothing.
     */
    private boolean prepared;

    /**
     * Cancelled on every stop and replaced in getProgress, since a cancelled Timer takes no new
     * tasks.
     */
    Timer timer = new Timer();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_a);

        TextView tv_title_type = findViewById(R.id.tv_title_type);
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/UtopiaStd.TTF");
        tv_title_type.setTypeface(type);
        ImageView iv_back_type = findViewById(R.id.iv_back_type);
        iv_back_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        section = intent.getStringExtra("section");

        Log.e("id", id);
        Log.e("section", section);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        questionAdapter = new QuestionAdapter(TypeAActivity.this, answerBeanList, explainBeanList);
        recyclerView.setAdapter(questionAdapter);
        SpaceItemDecoration divider = new SpaceItemDecoration(0, 48);
        recyclerView.addItemDecoration(divider);
        // The handler that takes the audio list must exist before the request can answer.
        initAudio(itemnumber);
        initQuestion(itemnumber);

        ll_text = findViewById(R.id.ll_text);
        iv_play = findViewById(R.id.iv_play);
        tv_last = findViewById(R.id.tv_last);
        tv_next = findViewById(R.id.tv_next);
        seekBar = findViewById(R.id.seek_bar);
        tv_read = findViewById(R.id.tv_read);

        Typeface typeFaceTitle = Typeface.createFromAsset(getAssets(), "fonts/bold.TTF");
        tv_read.setTypeface(typeFaceTitle);

        // Progress and max are in milliseconds: the max is set to the player's duration on play,
        // and the timer task writes the current position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopTimer();// 拖动停止计时器
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag before the player is ready only moves the bar.
                if (!prepared) {
                    return;
                }
                int progress = seekBar.getProgress();
                mediaPlayer.seekTo(progress);// 拖动结束，跳到相应进度
                // Restarts the periodic progress updates that the drag stopped.
                getProgress();
            }
        });

        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back fetches the test again and builds a player for the earlier index; the
                // old player is released first because mediaPlayer is overwritten when the new one
                // is built.
                if (itemnumber > 0) {
                    itemnumber--;
                    releaseAudio();
                    initQuestion(itemnumber);
                    initAudio(itemnumber);
                } else {
                    Toast.makeText(TypeAActivity.this, "英语四级听力：已经是第一题了", Toast.LENGTH_SHORT).show();

                }
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxNumber items the last index is maxNumber - 1; for 5 items, next works
                // from index 0 to 3 and moves to at most 4.
                if (itemnumber < maxNumber - 1) {
                    itemnumber++;
                    releaseAudio();
                    initQuestion(itemnumber);
                    initAudio(itemnumber);
                } else {
                    Toast.makeText(TypeAActivity.this, "英语四级听力：已经是最后一题了", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });


        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                // Starting sets the bar's range to the duration and starts the timer; pausing
                // leaves the timer running, so the bar keeps showing the paused position.
                if (mediaPlayer.isPlaying() == false) {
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
        ll_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeAActivity.this, OriginalActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("section", section);
                intent.putExtra("itemnumber", itemnumber);
                Log.e("test_item", String.valueOf(itemnumber));
                startActivity(intent);
            }
        });
    }

    //停止计时器
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();//停止计时器
        }
    }

    private class MyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, at once and then every 2000 ms, copying the player's
            // position in milliseconds to the bar.
            int position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);

        }
    }

    /**
     * A cancelled Timer cannot schedule again, so every start stops the one before and builds a new
     * one. Progress is pushed at once and then every 2000 ms.
     */
    private void getProgress() {
        stopTimer();
        timer = new Timer();
        timer.schedule(new MyTask(), 0, 2000);// 开始计时器
    }

    private void initAudio(final int itemnumber) {
        // Created without a Looper argument, the handler belongs to the thread that calls
        // initAudio, here the main thread, so the player is built there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Messages with what 1 carry the audio list; the index captured when this
                    // handler was made, not the field, picks its entry.
                    audioList = (ArrayList<String>) msg.obj;
                    try {
                        mediaPlayer = new MediaPlayer();
                        // The list must hold an entry at itemnumber. The source loads in the
                        // background, and the player can play once it is ready.
                        mediaPlayer.setDataSource(audioList.get(itemnumber));
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                prepared = true;
                            }
                        });
                        mediaPlayer.prepareAsync();
                        iv_play.setImageResource(R.drawable.ic_pause);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e("handle", String.valueOf(audioList));
                }
            }
        };
    }

    private void releaseAudio() {
        stopTimer();
        // Cleared before the player goes so that clicks and drags during the switch are ignored
        // until the next player reports ready.
        prepared = false;
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            iv_play.setImageResource(R.drawable.ic_pause);
        }
        // The released player is nulled so onDestroy and the null checks elsewhere do not touch
        // it.
        mediaPlayer.release();
        mediaPlayer = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        // A player exists only once an audio message was handled and until the next switch, hence
        // the null check.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void initQuestion(final int itemnumber) {
        // Set here too, so the field matches the index whose data is being loaded.
        this.itemnumber = itemnumber;
        // Every question of the test comes from this one request, with the level fixed at 4.
        String url = "http://m.iyuba.cn/ncet/getCetTestDetailNew.jsp?" + "level=4&section=" + section + "&id=" + id;
        Log.e("内容url", url);
        HttpUtil.sendRequestWithOkhttp(url, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                L.e("onFailure:" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                String responseText = response.body().string();
                Gson gson = new Gson();
                QuestionBean bean = gson.fromJson(responseText, QuestionBean.class);
                itemBeanList = bean.getItemList();
                // Sets the bound for the next button and for indexing itemBeanList and audioList.
                maxNumber = itemBeanList.size();

                // The current item's text entries are appended to textBeanList, which is later
                // sent in a message with what 111.
                textBeanList.addAll(itemBeanList.get(itemnumber).getTextList());

                sound = itemBeanList.get(itemnumber).getSound();
                audioUrl = "http://cetsoundsvip.iyuba.cn/4/" + id + "/" + sound;
                Log.e("type_audiourl", audioUrl);

                // Each item's sound file name is joined to the level 4 sound path and the test id,
                // giving one address per item in item order.
                for (int i = 0; i < itemBeanList.size(); i++) {
                    sound = itemBeanList.get(i).getSound();
                    audioUrl = "http://cetsoundsvip.iyuba.cn/4/" + id + "/" + sound;
                    audioList.add(audioUrl);
                }
                Log.e("audiolist", String.valueOf(audioList));

                // sendMessage may be called from any thread; the message is then handled on the
                // handler's own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = audioList;
                        mHandler.sendMessage(message);

                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 111;
                        message.obj = textBeanList;
                        mHandler.sendMessage(message);
                    }
                }).start();

                QuestionBean.ItemListBean itemBean = gson.fromJson(responseText, QuestionBean.ItemListBean.class);
                Log.e("itemlistbean", itemBeanList.toString());
                // Adapter data must change on the main thread, so the current item's answers and
                // explanations are swapped in there and the adapter notified.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerBeanList.clear();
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

}
