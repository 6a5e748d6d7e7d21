/*
 * A full-screen 360-degree video player. It opens a source from an intent and draws MediaPlayer
 * frames through MDVRLibrary onto two surface views. Overlay controls hide on their own, and the
 * playback position is saved to a local history table when the activity stops. With the isUtoVr
 * flag, it first fetches a list of quality addresses over the network and only then prepares
 * playback. The order is: openRemoteFile sets the source, play() calls prepareAsync, and
 * onPrepared starts and seeks. Several fields are shared by the lifecycle methods and the player
 * callbacks: mPlayer, isPreparing, inFront, isError, url and part.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.asha.vrlib.MDVRLibrary;
import com.cylanor.android.file.util.MyDialog;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.Network;
import com.cylanor.android.util.UtoVrAdressParcelable;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.HistoryFile;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is itself each MediaPlayer listener, so play() can register `this` for all six
 * callbacks in one place.
 */
public class VrPlayerActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Used only by the log lines in registerIt and unregisterIt.
     */
    private static final String TAG = "MediaPlayerActivity";
    public static final String IphoneTAG = "MyBroadcastReceiver";
    protected static final int sDefaultTimeout = 3000;
    private ImageView iv_return;//返回
    private ImageView iv_play;//播放/暂停
    private TextView tv_name;//视频名字
    private TextView tv_time;//系统时间
    private TextView tv_time_current;//播放时间
    private TextView tv_time_total;//视频时长
    private TextView tv_qinxidu;//清晰度
    private ImageView power; //系统电量
    /**
     * Both panels are shown together by setVisiable and hidden together by the SET_VISIABLE
     * message about 4 s later, or by a tap.
     */
    private LinearLayout ll_top, ll_bottom;//显示的面板隐藏的面板
    private LinearLayout ll_error;//错误
    private RelativeLayout re_play;//播放页面

    private ProgressBar progressBar;

    private ImageView iv_play_left, iv_play_right;//快进、快退
    private TextView interactiveModeSwitcher;
    private TextView displayModeSwitcher;

    private SeekBar mediacontroller_seekbar;//进度条

    private MDVRLibrary mVRLibrary;
    protected MediaPlayer mPlayer;
    private static final String NAME = "NAME";
    String name;
    private static final String URL = "URL";
    /**
     * onCreate checks only whether this key is present, not its value, to decide whether to read
     * the HistoryFile stored under DATA.
     */
    private static final String HISTORYFILE = "HISTORYFILE";
    private static final String DATA = "DATA";
    /**
     * SharedPreferences keys under which the last chosen VR interaction and display modes are kept
     * between launches.
     */
    private static final String INTERACTIVEMODE = "InterActiveMode";
    private static final String DISPLAYMODE = "DisplayMode";
    /**
     * The current source. It may hold several segment paths joined by "&&&", and choosing a
     * quality replaces it with that entry's mp4 address.
     */
    String url;
    /**
     * Video id taken from the passed HistoryFile and sent to the address lookup in the isUtoVr
     * branch.
     */
    String vid;
    public static final String UTOVRADRESSLIST = "utovrAdresslist";
    public static final String ISUTOVR = "isUtoVr";
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    private boolean isUtoVr = false;
    /**
     * Formats the creation time written into each history record.
     */
    private SimpleDateFormat sdfNYR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled by the address lookup. Index 0, 1 and 2 correspond to quality preference values 1, 2
     * and 3.
     */
    ArrayList<UtoVrAdressParcelable> mAdressList = new ArrayList<UtoVrAdressParcelable>();
    int id;
    /**
     * Progress dialog shown while AnalysisAdress runs and dismissed in its onPostExecute.
     */
    ProgressDialog pb;

    /**
     * Plain launch with a URL and a title. No HISTORYFILE flag is set, so no history record or vid
     * is read and isUtoVr stays false.
     */
    public static void start(Context context, String url, String name) {
        final Intent i = new Intent(context, VrPlayerActivity.class);
        i.putExtra(URL, url);
        i.putExtra(NAME, name);
        context.startActivity(i);
    }

    /**
     * @param context  当前上下文
     * @param url      播放地址
     * @param name
     * @param data
     */
    public static void start(Context context, String url, String name,HistoryFile data){
        // Sets the HISTORYFILE flag so onCreate reads the serialized record back from DATA and
        // takes vid from it.
        Bundle bundle = new Bundle();
        final Intent i = new Intent(context, VrPlayerActivity.class);
        i.putExtra(URL, url);
        i.putExtra(NAME, name);
        i.putExtra(HISTORYFILE, true);
        bundle.putSerializable(DATA,  data);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Launch without a URL. When isUtoVR is true, onCreate resolves the address from the record's
     * video id; otherwise it falls back to the intent data.
     */
    public static void start(Context context, String name,HistoryFile data,boolean isUtoVR) {
        Bundle bundle = new Bundle();
        final Intent i = new Intent(context, VrPlayerActivity.class);
        i.putExtra(NAME, name);
        i.putExtra(HISTORYFILE, true);
        i.putExtra(ISUTOVR,isUtoVR);

        bundle.putSerializable(DATA, data);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent, the activity closes at once with a toast and none of the setup below
        // runs.
        final Intent i = getIntent();
        if (i == null){
            finish();
            Toast.makeText(this,"没有找到视频地址",Toast.LENGTH_SHORT).show();
        }else {
            // The player is created before the VR library is built, because the surface callback
            // in initVRLibrary hands its surface to getPlayer().
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(this, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);// 播放时保持屏幕常亮
            setContentView(R.layout.activity_md_multi);
            findViewId();
            if (i.getExtras() != null) {
                url = i.getStringExtra(URL);
                if (i.getExtras().containsKey(ISUTOVR)){
                    isUtoVr = i.getExtras().getBoolean(ISUTOVR);
                }
            }
            // When no URL extra is present, the intent data is used instead. A title is then taken
            // from the last path segment without its extension: "/movies/trip.mp4" gives "trip".
            // For "/movies/.mp4" the dot directly follows the slash, so no title is set.
            if (url == null || url.equals("")) {
                url = String.valueOf(getIntent().getData());
                if (url.lastIndexOf(".")>url.lastIndexOf("/")+1) {
                    name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                    tv_name.setText(name);
                }
            }
            // The NAME extra supplies the title only when the path above did not already produce
            // one.
            if (tv_name.getText().toString()== null||tv_name.getText().toString().equals("")) {
                name = i.getStringExtra(NAME);
                if (name != null) {
                    tv_name.setText(name);
                }
            }

            // A history record passed in is kept, so a later save updates the same record instead
            // of creating a new one.
            if (i.getExtras() != null&&i.getExtras().containsKey(HISTORYFILE)){
                 mHistoryFile = (HistoryFile) i.getExtras().getSerializable(DATA);
                 vid = String.valueOf(mHistoryFile.getVideoid());
            }else {
                mHistoryFile = null;
            }


            // Built before either branch, so the surface callback is wired up before any source is
            // prepared.
            initVRLibrary();
            if (!isUtoVr){
                //普通播放
                ll_error.setVisibility(View.GONE);
                // Resume position: if a history row with this name holds a saved position in
                // milliseconds, it becomes the seek target that onPrepared applies. Without one,
                // -1 means play from the start.
                HistoryFile local = DBAdapter.isHasHistoryLocal(this, this.name);
                if (local != null && local.getCurrentSize() != null) {
                    openRemoteFile(url, Integer.valueOf(local.getCurrentSize()));
                } else {
                    openRemoteFile(url, -1);
                }
                // play() must follow openRemoteFile, because prepareAsync needs a data source
                // already set.
                play();
                setStup();//设置监听
                getCurrentTime();//获取现在时间并刷新当前时间
                monitorBatteryState();//注册电池广播
                registerIt();
            } else {
                //Vr视频
                if (vid!=null) {
                    // In this branch the source is not known yet. Playback begins later, from
                    // AnalysisAdress.onPostExecute through initUtoVr.
                    new AnalysisAdress().execute(vid);
                } else {
                    Toast.makeText(this,"未能获取到视频",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Either the record passed in the intent or one created by the first save. It is reused so
     * later saves overwrite the same fields.
     */
    private HistoryFile mHistoryFile;

    /**
     * Runs the same startup steps as the plain branch of onCreate, once the lookup has set url
     * from the chosen quality.
     */
    private void initUtoVr(int currentsize) {
        if (url == null || url.equals("")) {
            url = String.valueOf(getIntent().getData());
            if (url.lastIndexOf(".") > url.lastIndexOf("/") + 1) {
                name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                tv_name.setText(name);
            }
        }
        // Both branches hand currentsize through unchanged. -1 means no resume position.
        if (currentsize!=-1) {
            openRemoteFile(url, currentsize);
        } else {
            openRemoteFile(url, -1);
        }

        play();
        setStup();//设置监听
        getCurrentTime();//获取现在时间并刷新当前时间
        monitorBatteryState();//注册电池广播
        registerIt();
    }

    /**
     * Snapshots the url, duration, position and time into the record and writes it. The position
     * is a millisecond string, for example "90500", which the next launch parses and seeks to. A
     * record made here gets the name and the id field as its video id.
     */
    private void initHistoryFile() {
        if (mHistoryFile == null){
            mHistoryFile = new HistoryFile();
            mHistoryFile.setVideoid(String.valueOf(id));
            mHistoryFile.setName(name);
        }
        mHistoryFile.setUrl(url);
        mHistoryFile.setDuration(String.valueOf(mPlayer.getDuration()));
        mHistoryFile.setCurrentSize(String.valueOf(mPlayer.getCurrentPosition()));
        mHistoryFile.setCreatTime(sdfNYR.format(new Date()));
        // This local id shadows the field. The lookup by name is taken to return -1 when no row
        // exists, which leads to an insert; otherwise the row with that id is updated. Database
        // errors are only printed, so a failed save does not stop the activity.
        int id=-1;
        try {
            id = DBAdapter.isHasHistoryLocalData(this, name);
            if (id == -1) {
                App.getDataBase(this).saveOrUpdate(mHistoryFile);
            } else {
                App.getDataBase(this).update(mHistoryFile, WhereBuilder.b("id", "=", id));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView, or every lookup returns null.
     */
    private void findViewId() {
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        re_play = (RelativeLayout) findViewById(R.id.rl_play);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play_left = (ImageView) findViewById(R.id.iv_play_left);
        iv_play_right = (ImageView) findViewById(R.id.iv_play_right);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time_current = (TextView) findViewById(R.id.tv_time_current);
        tv_time_total = (TextView) findViewById(R.id.tv_time_total);
        tv_qinxidu = (TextView) findViewById(R.id.tv_qinxidu);
        power = (ImageView) findViewById(R.id.power);
        interactiveModeSwitcher = (TextView) findViewById(R.id.btn_interactive_mode_switcher);
        displayModeSwitcher = (TextView) findViewById(R.id.btn_display_mode_switcher);
        mediacontroller_seekbar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Registered only once playback setup begins, so these buttons get their handlers from
     * initUtoVr or the plain branch of onCreate.
     */
    private void setStup() {
        interactiveModeSwitcher.setOnClickListener(this);
        displayModeSwitcher.setOnClickListener(this);
        // Only the display label is refreshed here. The interaction label is set in initVRLibrary.
        updateDisplayModeText(displayModeSwitcher);
        iv_play.setOnClickListener(this);

        iv_play.setEnabled(true);
        iv_return.setOnClickListener(this);
        tv_qinxidu.setOnClickListener(this);
        iv_play_left.setOnClickListener(this);
        iv_play_right.setOnClickListener(this);
        mediacontroller_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is read as a percentage. Progress 25 on a 200000 ms video seeks to
                // 25*200000/100 = 50000 ms. The hide and refresh timers removed when the drag
                // began are then restarted.
                if (mPlayer!=null && !isPreparing){
                    seekToInt(seekBar.getProgress()*mPlayer.getDuration()/100);
                    mHandler.postDelayed(runnable, 4000);
                    mHandler.postDelayed(runnableUpCTime, 1000);
                    isRunUpdateCTime = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mPlayer!=null){
                    // Stops auto-hide and the 1 s position refresh during a drag, so the refresh
                    // does not move the thumb under the finger.
                    mHandler.removeCallbacks(runnable);
                    mHandler.removeCallbacks(runnableUpCTime);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return://返回
                finish();
                break;
            case R.id.tv_qinxidu:
                showQxd();
                break;
            case R.id.iv_play_left://快退
                if (mPlayer != null && !isPreparing) {

                    // Jumps back 30 s, clamped at zero. From 45000 ms this seeks to 15000 ms; from
                    // 12000 ms it seeks to 0.
                    if (mPlayer.getCurrentPosition() - 30000 > 0) {
                        seekToInt(mPlayer.getCurrentPosition() - 30000);
                    } else {
                        seekToInt(0);
                    }
                }
                break;
            case R.id.iv_play:
                if (mPlayer != null && !isPreparing) {
                    if (mPlayer.isPlaying()) {
                        pause();
                        iv_play.setImageResource(R.drawable.ic_play);
                    } else {
                        start();
                        iv_play.setImageResource(R.drawable.ic_stop);
                    }
                }
                break;
            case R.id.iv_play_right://快进
                if (mPlayer != null && !isPreparing) {
                    // Jumps forward 30 s, clamped to the duration. From 100000 ms in a 120000 ms
                    // video it seeks to 120000 ms.
                    int toatl = mPlayer.getDuration();
                    if (mPlayer.getCurrentPosition() + 30000 < toatl) {
                        seekToInt(mPlayer.getCurrentPosition() + 30000);
                    } else {
                        seekToInt(toatl);
                    }
                }
                break;
            case R.id.btn_interactive_mode_switcher:
                // The library steps to its next mode. The new mode is saved, so the next
                // initVRLibrary starts in it, and the label is refreshed.
                mVRLibrary.switchInteractiveMode(this);
                setInterActiveMode(mVRLibrary.getInteractiveMode());
                updateInteractiveModeText(interactiveModeSwitcher);
                break;
            case R.id.btn_display_mode_switcher:
                mVRLibrary.switchDisplayMode(this);
                setDisplayMode(mVRLibrary.getDisplayMode());
                updateDisplayModeText(displayModeSwitcher);
                break;

            // Choosing a quality only stores the new address in url and saves the preference
            // (entry 0 becomes value 1). The source already playing is not reloaded here. The size
            // check keeps the index inside the list.
            case R.id.tv_bq://标清
                qxdDialog.dismiss();
                if (mAdressList!=null&&mAdressList.size()>0){
                    tv_qinxidu.setText(mAdressList.get(0).tag);
                    url = mAdressList.get(0).mp4;
                    App.setUtoVrQinXiDu(this,1);
                    Toast.makeText(this,"设置成功，再次点击视频切换清晰度",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_gq://高清
                qxdDialog.dismiss();
                if (mAdressList!=null&&mAdressList.size()>1){
                    App.setUtoVrQinXiDu(this,2);
                    tv_qinxidu.setText(mAdressList.get(1).tag);
                    url = mAdressList.get(1).mp4;
                    Toast.makeText(this,"设置成功，再次点击视频切换清晰度",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_cq://超清
                qxdDialog.dismiss();
                if (mAdressList!=null&&mAdressList.size()>2){
                    App.setUtoVrQinXiDu(this,3);
                    tv_qinxidu.setText(mAdressList.get(2).tag);
                    url = mAdressList.get(2).mp4;
                    Toast.makeText(this,"设置成功，再次点击视频切换清晰度",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private View qxDialogView;//清晰度dialog
    private TextView tv_bq, tv_gq, tv_cq;
    private MyDialog qxdDialog;

    //显示清晰度Dialog
    private void showQxd(){
        if (qxdDialog!=null){
            qxdDialog.show();
        }
    }

    //设置清晰度dialog
    private void initQxd(){
        if (mAdressList != null && mAdressList.size() > 0) {
            if (qxDialogView == null||qxdDialog==null){
                qxDialogView = LayoutInflater.from(this).inflate(R.layout.video_qinxid_dialog, null);
                qxdDialog = new MyDialog(this,R.style.dw_dialog,qxDialogView);

                tv_bq = (TextView) qxDialogView.findViewById(R.id.tv_bq);
                tv_gq = (TextView) qxDialogView.findViewById(R.id.tv_gq);
                tv_cq = (TextView) qxDialogView.findViewById(R.id.tv_cq);
                tv_bq.setVisibility(View.GONE);
                tv_gq.setVisibility(View.GONE);
                tv_cq.setVisibility(View.GONE);
                tv_bq.setOnClickListener(this);
                tv_gq.setOnClickListener(this);
                tv_cq.setOnClickListener(this);

                for (int i = 0; i < mAdressList.size(); i++) {
                    switch (i) {
                        case 0:
                            tv_bq.setText(mAdressList.get(i).tag);
                            tv_bq.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            tv_gq.setText(mAdressList.get(i).tag);
                            tv_gq.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            tv_cq.setText(mAdressList.get(i).tag);
                            tv_cq.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            tv_qinxidu.setVisibility(View.VISIBLE);
        } else {
            tv_qinxidu.setVisibility(View.GONE);
        }
    }

    public void Cancel(View v) {
        finish();
    }

    /**
     * Runs the address lookup again with the same vid.
     */
    public void Again(View v) {
        new AnalysisAdress().execute(vid);
    }

    /**
     * The label shows the time passed in, while the bar shows the player's own position as a
     * percentage. 30000 ms of 120000 ms gives 30000*100/120000 = 25.
     */
    private void intTurnTime(int currentTime) {
        tv_time_current.setText(secToTime(currentTime));
        int progress = mPlayer.getCurrentPosition() * 100 / (mPlayer.getDuration());
        mediacontroller_seekbar.setProgress(progress);
    }

    /**
     * The labels and bar are updated right away, without waiting for onSeekComplete.
     */
    private void seekToInt(int currentTime) {
        mPlayer.seekTo(currentTime);
        intTurnTime(currentTime);
    }


    /**
     * Any display mode other than the two handled here leaves the label text as it was.
     */
    private void updateDisplayModeText(TextView button) {
        String text = null;
        switch (mVRLibrary.getDisplayMode()) {
            case MDVRLibrary.DISPLAY_MODE_NORMAL:
                text = getString(R.string.vr_3dall);
                break;
            case MDVRLibrary.DISPLAY_MODE_GLASS:
                text = getString(R.string.vr_3dleftrigh);
                break;
        }
        if (!TextUtils.isEmpty(text))
            button.setText(text);
    }

    private void updateInteractiveModeText(TextView button) {
        String text = null;
        switch (mVRLibrary.getInteractiveMode()) {
            case MDVRLibrary.INTERACTIVE_MODE_MOTION:
                text = getString(R.string.vr_motion);
                break;
            case MDVRLibrary.INTERACTIVE_MODE_TOUCH:
                text = getString(R.string.vr_touch);
                break;
        }
        if (!TextUtils.isEmpty(text))
            button.setText(text);
    }

    /**
     * Modes come from the saved preferences. When the library's surface is ready, it becomes the
     * player's video output, and frames are drawn into the two surface views.
     */
    private void initVRLibrary() {
        mVRLibrary = MDVRLibrary.with(this)
                .displayMode(getDisplayMode())
                .interactiveMode(getInterActiveMode())
                .callback(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        getPlayer().setSurface(surface);
                    }
                })
                .build(R.id.surface_view1, R.id.surface_view2);
        updateInteractiveModeText(interactiveModeSwitcher);
    }

    /**
     * Resume position in milliseconds, or -1 for none. openRemoteFile sets it and onPrepared
     * applies it.
     */
    int seekToFlag = -1;
    /**
     * True from prepareAsync() in play() until onPrepared: the controls, the lifecycle and the
     * history leave the player alone meanwhile.
     */
    private boolean isPreparing = false;
    /**
     * Set in onResume and cleared in onPause.
     */
    private boolean inFront = false;//onResume到onPause之间

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPreparing = false;
        // A source ready while the activity is paused waits for onResume to start it.
        if (inFront) {
            mp.start();
        }
        // The saved position is applied only if it lies inside the video. A saved 90000 ms in a
        // 60000 ms clip is ignored and playback starts at 0.
        if (seekToFlag != -1) {
            if (mp.getDuration() > seekToFlag) {
                mp.seekTo(seekToFlag);
                Toast.makeText(this,"继续上次播放记录",Toast.LENGTH_SHORT).show();
            }

        }
        // isPreparing is already false here, so setVisiable passes its guard and shows the
        // controls along with the total time.
        progressBar.setVisibility(View.GONE);
        tv_time_total.setText(secToTime(mPlayer.getDuration()));
        setVisiable();
    }

    /**
     * Time of the last ACTION_DOWN. It is reset to 0 when the finger moves, so that gesture is not
     * taken as a tap.
     */
    private long sysTimeLong = 0;

    private float xValue = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sysTimeLong = System.currentTimeMillis();
                xValue = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float cXvalue = event.getX();
                // 移动超过一定距离就不算点击
                if (Math.abs(cXvalue - xValue) > 10) {
                    sysTimeLong = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within 500 ms with less than 10 px of horizontal movement.
                // Down then up 300 ms later toggles the panels. After a move, sysTimeLong is 0, so
                // the elapsed time is huge and nothing toggles.
                long clickTime = System.currentTimeMillis() - sysTimeLong;
                if (clickTime < 500) {
                    if (ll_top.getVisibility() == View.VISIBLE) {
                        ll_top.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);
                        mHandler.removeCallbacks(runnable);
                        mHandler.removeCallbacks(runnableUpCTime);
                    } else {
                        setVisiable();
                    }
                }
                break;
        }

        // Every event also goes to the VR library, which handles touch rotation in touch mode. The
        // tap toggle above is independent of that.
        return mVRLibrary.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Built in a field initializer on the main thread, so it handles messages there. TimeThread
     * relies on this to update the clock from its background thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_CLOCK:
                    // "hh" formats a 12-hour clock.
                    tv_time.setText(DateFormat.format("hh:mm", System.currentTimeMillis()));
                    break;
                case SET_VISIABLE:
                    ll_top.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                    break;
                case UPDATE_TIMESEEK:
                    // The position is read only when the player exists and has finished preparing.
                    if (mPlayer != null && !isPreparing) {
                        intTurnTime(mPlayer.getCurrentPosition());
                    }
                    break;
                case LOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    iv_play.setImageResource(R.drawable.ic_play);
                    break;
                case LOADED:
                    progressBar.setVisibility(View.GONE);
                    iv_play.setImageResource(R.drawable.ic_stop);
                    break;
            }
        }
    };
    /**
     * While true, runnableUpCTime keeps rescheduling itself every second. The auto-hide runnable
     * clears it.
     */
    private boolean isRunUpdateCTime = true;

    /**
     * Controls cannot be shown before onPrepared, because of the guard. Each call schedules a hide
     * 4 s later and starts the 1 s position refresh.
     */
    private void setVisiable() {
        if (mPlayer != null && !isPreparing) {
            intTurnTime(mPlayer.getCurrentPosition());
            ll_top.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            mHandler.postDelayed(runnable, 4000);
            mHandler.postDelayed(runnableUpCTime, 1000);
            isRunUpdateCTime = true;
        }
    }

    /**
     * Hides both panels and makes the refresh loop stop after its next tick.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = SET_VISIABLE;
            mHandler.sendMessage(msg);
            isRunUpdateCTime = false;
        }
    };

    /**
     * Refreshes the position and bar, then reschedules itself 1 s later for as long as
     * isRunUpdateCTime stays true.
     */
    Runnable runnableUpCTime = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = UPDATE_TIMESEEK;
            mHandler.sendMessage(msg);
            if (isRunUpdateCTime) {
                mHandler.postDelayed(runnableUpCTime, 1000);
            }
        }
    };

    /**
     * Posted by onError with a 1 s delay. It finishes the activity and releases the player;
     * setting mPlayer to null makes the guarded methods skip it afterwards.
     */
    Runnable runnableFinish = new Runnable() {

        @Override
        public void run() {
            finish();
            if (mPlayer != null) {
                stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // VR rendering resumes first. start() does nothing while preparing; in that case
        // onPrepared starts playback, because inFront is now true.
        mVRLibrary.onResume(this);
        inFront = true;
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVRLibrary.onPause(this);
        inFront = false;
        // Clearing inFront keeps a source that becomes ready while in the background from
        // starting. pause() does nothing while preparing.
        pause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // stop() acts only on a playing player. After onPause's pause it usually finds nothing to
        // stop, and the save below records the paused position.
        stop();
        if (!isError && !isPreparing) {
            // Skipped after an error and while the source is still preparing. runnableFinish, which
            // nulls mPlayer, is only posted from onError after isError is set, so whenever this
            // runs mPlayer is still present.
            initHistoryFile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The battery and phone receivers are registered only when playback setup runs, so both
        // are null-checked for a lookup that never succeeded.
        if (batteryLevelRcvr != null) {
            this.unregisterReceiver(batteryLevelRcvr);
        }
        unregisterIt();
        //stop thread
        if (timethread != null) {
            // The thread checks the flag only after its 10 s sleep, so it can post one more clock
            // update before it exits.
            timethread.stopTimeThread();
        }
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnableUpCTime);
        mHandler.removeCallbacks(runnableFinish);
        if (mPlayer != null) {
            stop();
            mPlayer.reset();
            mPlayer.release();
        }
        // Setting mPlayer to null makes a lookup that finishes after this return early in
        // onPostExecute.
        mPlayer = null;
    }

    /**
     * get current time
     */
    private void getCurrentTime() {
        //获取现在时间并刷新当前时间
        tv_time.setText(DateFormat.format("hh:mm", System.currentTimeMillis()));
        //开启线程
        timethread = new TimeThread();
        timethread.start();
    }

    TimeThread timethread = null;

    private void monitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder sb = new StringBuilder();
                // Missing extras give -1. The percentage is rawlevel*100/scale: 45 of 100 gives
                // 45, and 3 of 5 gives 60. Without a valid scale, level stays -1.
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                int health = intent.getIntExtra("health", -1);
                int level = -1;
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                }
                sb.append("The phone");

                // When the battery is overheating, the icon is left unchanged.
                if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
                    sb.append("'s battery feels very hot!");
                } else {
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            sb.append("no battery.");
                            power.setImageResource(R.drawable.battery_0);
                            break;

                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            sb.append("'s battery");
                            setImageByLevels(level);
                            break;

                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            sb.append(" is not charging");
                            setImageByLevels(level);
                            break;

                        case BatteryManager.BATTERY_STATUS_FULL:
                            sb.append(" is fully charged.");
                            power.setImageResource(R.drawable.battery_10);
                            break;

                        default:
                            sb.append("'s battery is indescribable!");
                            break;
                    }
                }
                sb.append(' ');
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
        // soon as it registers.
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }

    BroadcastReceiver batteryLevelRcvr;
    private IntentFilter batteryLevelFilter;

    private void setImageByLevels(int level) {
        // Buckets of ten. 45 maps to battery_4, 100 to battery_10, and -1 to battery_0, because
        // -1/10 truncates to 0 in Java. Values above 109 fall to the default.
        switch (level / 10) {
            case 0:
                power.setImageResource(R.drawable.battery_0);
                break;
            case 1:
                power.setImageResource(R.drawable.battery_1);
                break;
            case 2:
                power.setImageResource(R.drawable.battery_2);
                break;
            case 3:
                power.setImageResource(R.drawable.battery_3);
                break;
            case 4:
                power.setImageResource(R.drawable.battery_4);
                break;
            case 5:
                power.setImageResource(R.drawable.battery_5);
                break;
            case 6:
                power.setImageResource(R.drawable.battery_6);
                break;
            case 7:
                power.setImageResource(R.drawable.battery_7);
                break;
            case 8:
                power.setImageResource(R.drawable.battery_8);
                break;
            case 9:
                power.setImageResource(R.drawable.battery_9);
                break;
            case 10:
                power.setImageResource(R.drawable.battery_10);
                break;
            default:
                power.setImageResource(R.drawable.battery_10);
                break;
        }
    }

    /**
     * Background clock ticker. It sleeps 10 s, posts UPDATE_CLOCK to mHandler, and repeats until
     * mStop is set. An interrupt is printed and the loop continues.
     */
    public class TimeThread extends Thread {
        public boolean mStop = false;

        public void stopTimeThread() {
            mStop = true;
        }

        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(10000);
                    Message msg = new Message();
                    msg.what = UPDATE_CLOCK;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } while (!mStop);
        }
    }

    /**
     * Message codes handled by mHandler. LOADING and LOADED come from onBufferingUpdate.
     */
    private static final int UPDATE_CLOCK = 1;
    private static final int SET_VISIABLE = 2;
    protected static final int LOADING = 3;
    protected static final int LOADED = 4;
    private static final int UPDATE_TIMESEEK = 5;

    private void setInterActiveMode(int mode) {
        // commit() writes synchronously, so the mode is stored before the next read.
        App.getSharedPrefs(this).edit().putInt(INTERACTIVEMODE, mode).commit();
    }

    private void setDisplayMode(int mode) {
        App.getSharedPrefs(this).edit().putInt(DISPLAYMODE, mode).commit();
    }

    private int getInterActiveMode() {
        // Defaults to motion interaction and normal display when nothing has been saved.
        return App.getSharedPrefs(this).getInt(INTERACTIVEMODE, MDVRLibrary.INTERACTIVE_MODE_MOTION);
    }

    private int getDisplayMode() {
        return App.getSharedPrefs(this).getInt(DISPLAYMODE, MDVRLibrary.DISPLAY_MODE_NORMAL);
    }


    protected void openRemoteFile(String url, int seekToFlag) {
        try {
            // Stored before the source is set, so onPrepared sees the resume position even if
            // setDataSource fails.
            this.seekToFlag = seekToFlag;
            // On failure the exception is only logged and the player is left without a source. The
            // prepareAsync() in play() then throws, and play() hands the failure to onError.
            // A finished download of several segments comes as "p1&&&p2&&&p3": its first plays.
            mPlayer.setDataSource(url.split("&&&")[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null once the player has been released.
     */
    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void play() {
        // A playing source is stopped before preparing again.
        stop();
        if (mPlayer != null) {
            try {
                // Listeners are attached first. prepareAsync() returns at once: the ready source
                // comes to onPrepared and a failure to load it to onError.
                isPreparing = true;
                mPlayer.setOnPreparedListener(this);// 准备监听
                mPlayer.setOnInfoListener(this);//信息监听
                mPlayer.setOnCompletionListener(this);//完成监听
                mPlayer.setOnBufferingUpdateListener(this);//缓冲监听
                mPlayer.setOnSeekCompleteListener(this);//进度监听
                mPlayer.setOnErrorListener(this);// 错误监听
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A player in the wrong state goes through the same error path: a toast, then
                // closing 1 s later. isPreparing stays true, so onStop skips the history save.
                onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /**
     * Acts only on a playing player, so a paused player stays paused.
     */
    private void stop() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    /**
     * Ignored while preparing. onPrepared starts playback itself when the activity is in front.
     */
    public void start() {
        if (mPlayer != null && !isPreparing) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null && !isPreparing) {
            // Clearing isBuffering keeps a later buffering update from restarting a video that was
            // paused on purpose.
            isBuffering = false;
            mPlayer.pause();
        }
    }

    /**
     * Prepares the current source again from the beginning of the prepare cycle.
     */
    public void onPlayButtonClicked(View view) {
        play();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("全景播放器", "onSeekComplete:" + mp.getCurrentPosition() + "/" + mp.getDuration());
    }

    //返回视频缓冲的百分比
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i("全景播放器", "onBufferingUpdate():" + percent);
        // Percent 0 is treated as a stall, so playback pauses and the spinner shows. A positive
        // update restarts playback and hides the spinner only after such a stall, not after a
        // pause by the user or the activity.
        if (percent > 0) {
            // Resumes only when this class paused the player for a stall.
            if (!mp.isPlaying() && isBuffering) {
                isBuffering = false;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOADED);
                }
                mp.start();
            }
        } else {
            // Pauses only a player that is playing, and marks the pause as a stall.
            if (mp.isPlaying()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOADING);
                }
                mp.pause();
                isBuffering = true;

            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("全景播放器", what + "  " + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.i("全景播放器", "暂停缓存:" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.i("全景播放器", "缓存完成:" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Log.i("全景播放器", "onBufferingUpdate():" + extra);
                break;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    /**
     * Milliseconds to a clock string. 65000 gives "01:05". 3725000 gives 62 minutes, so 1 hour, 2
     * minutes and 5 seconds: "01:02:05". Zero or negative gives "00:00", and 100 hours or more
     * gives "99:59:59".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            int totalSeconds = time / 1000;
            minute = totalSeconds / 60;
            if (minute < 60) {
                second = totalSeconds % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = totalSeconds - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero. Negative values and values of 10 or more are written as
     * they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion reported more than 200 ms before the end, or after an error, is ignored.
        if (Math.abs(mp.getDuration() - mp.getCurrentPosition()) < 200 && !isError) {
            // The next segment of a "&&&"-joined path plays; the close follows the last one.
            String[] parts = url.split("&&&");
            // With url "a&&&b&&&c", the first completion sets part to 1 and plays b, and the next
            // plays c. The third sets part to 3, which is not below 3, so the activity closes.
            if (++part < parts.length) {
                // reset() returns the player to its idle state, the only state in which a new data
                // source can be set.
                mPlayer.reset();
                openRemoteFile(parts[part], -1);
                play();
                return;
            }
            Toast.makeText(this, "已播放完全部视频", Toast.LENGTH_SHORT).show();
            finish();
            if (mPlayer != null) {
                // Detaching the listener keeps any later completion from running this handler
                // again.
                mPlayer.setOnCompletionListener(null);
            }
        }
    }

    /**
     * Set by onError. It blocks the history save in onStop and the move to the next segment.
     */
    private boolean isError = false;
    /**
     * Index into the "&&&"-split url of the segment now playing.
     */
    private int part = 0;//正在播放的分段
    /**
     * True only while playback is paused by onBufferingUpdate for a stall.
     */
    private boolean isBuffering = false;//缓冲不足而暂停

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // When the saved quality is the highest, it is lowered to 2 so the next lookup picks a
        // lower address. Both branches then stop playback, detach the error listener so the error
        // is handled only once, and close after 1 s. Returning true tells MediaPlayer the error
        // was handled, so it does not call the completion listener.
        if (App.getUtoVrQinXiDu(this) == 3) {
            App.setUtoVrQinXiDu(this, 2);//这里降低播放清晰度
            Toast.makeText(this, "该手机无法支持高清播放", Toast.LENGTH_SHORT).show();
            isError = true;
            if (mPlayer != null) {
                stop();
                mPlayer.setOnErrorListener(null);
            }
            mHandler.postDelayed(runnableFinish, 1000);
        } else {
            Toast.makeText(this, "该视频无法播放", Toast.LENGTH_SHORT).show();
            isError = true;
            if (mPlayer != null) {
                stop();
                mPlayer.setOnErrorListener(null);
            }
            mHandler.postDelayed(runnableFinish, 1000);
        }
        return true;
    }

    //动态注册监听电话广播
    private void registerIt() {
        // The receiver gets phone call state changes, which pause and resume playback.
        Log.i(TAG, "registerIt");

        mBroadcastReceiver = new BroadcastReceiverMgr();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(B_PHONE_STATE);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterIt() {
        Log.i(TAG, "unregisterIt");
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
    }

    BroadcastReceiverMgr mBroadcastReceiver;

    /**
     * Resolves the quality addresses for a video id off the main thread, then picks one and starts
     * playback on the main thread.
     */
    private class AnalysisAdress extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog can be cancelled with back, but not by touching outside it.
            pb = ProgressDialog.show(VrPlayerActivity.this, null, "正在获取视频...", true, true);
            pb.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is placed into a JSON form parameter without quotes: vid "123" is sent as
            // param={"id":123}. A null result means the request failed.
            return Network.RequestPost("http://www.utovr.com/Ajax/GetVideoPageInfo", "param={\"id\":" + params[0] + "}");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mPlayer == null) {
                return;// 已离开页面，onDestroy已释放播放器
            }
            pb.dismiss();
            if (result != null) {
                Bundle bundle = ObjectList.GetUtoVRVidAdress(result);
                // A "Result" of "1" marks success. Any other value shows the error panel and hides
                // the player view.
                if (bundle.getString("Result").equals("1")) {
                    ll_error.setVisibility(View.GONE);
                    re_play.setVisibility(View.VISIBLE);
                    mAdressList = bundle.getParcelableArrayList("adresslist");
                    tv_qinxidu.setVisibility(View.VISIBLE);

                    //根据用户选择的清晰度（1标清、2高清、3超清）选取播放地址
                    int qinxidu = App.getUtoVrQinXiDu(VrPlayerActivity.this);
                    // Picks the address for the saved quality when the list has that entry.
                    // Otherwise a single entry is used, or else entry 1. With preference 3 and two
                    // entries, entry 1 is used. With an empty list, url stays as it was.
                    if (qinxidu == 2 && mAdressList.size() > 1) {
                        url = mAdressList.get(1).mp4;
                        tv_qinxidu.setText(mAdressList.get(1).tag);
                    } else if (qinxidu == 1 && mAdressList.size() > 0) {
                        url = mAdressList.get(0).mp4;
                        tv_qinxidu.setText(mAdressList.get(0).tag);
                    } else if (qinxidu == 3 && mAdressList.size() > 2) {
                        url = mAdressList.get(2).mp4;
                        tv_qinxidu.setText(mAdressList.get(2).tag);
                    } else if (mAdressList.size() == 1) {
                        url = mAdressList.get(0).mp4;
                        tv_qinxidu.setText(mAdressList.get(0).tag);
                    } else if (mAdressList.size() > 1) {
                        url = mAdressList.get(1).mp4;
                        tv_qinxidu.setText(mAdressList.get(1).tag);
                    }
                    initQxd();
                    // The resume position is looked up by title, as in the plain branch of
                    // onCreate.
                    HistoryFile local = DBAdapter.isHasHistoryLocal(VrPlayerActivity.this, name);
                    if (local != null && local.getCurrentSize() != null) {
                        initUtoVr(Integer.parseInt(local.getCurrentSize()));
                    }else {
                        initUtoVr(-1);
                    }

                } else {
                    tv_qinxidu.setVisibility(View.GONE);
                    Toast.makeText(VrPlayerActivity.this, "视频获取失败,请重试", Toast.LENGTH_SHORT).show();
                    ll_error.setVisibility(View.VISIBLE);
                    re_play.setVisibility(View.GONE);
                }
            } else {
                tv_qinxidu.setVisibility(View.GONE);
                Toast.makeText(VrPlayerActivity.this, "视频获取失败,请重试", Toast.LENGTH_SHORT).show();
                ll_error.setVisibility(View.VISIBLE);
                re_play.setVisibility(View.GONE);
            }

        }
    }

    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";

    /**
     * Pauses playback while a call rings and resumes it when the line goes idle, by calling this
     * activity's onPause and onResume directly.
     */
    public class BroadcastReceiverMgr extends BroadcastReceiver {

        private final String TAG =  "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.i(TAG, "[Broadcast]" + action);

            if(action.equals(B_PHONE_STATE)) {
                Log.i(TAG, "[Broadcast]PHONE_STATE");
                doReceivePhone(context, intent);
            }

        }

        public void doReceivePhone(Context context, Intent intent) {
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // The current state is read from TelephonyManager, not from the broadcast extras. The
            // incoming number is used only for logging.
            int state = telephony.getCallState();

            switch(state){
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "[Broadcast]等待接电话=" + phoneNumber);
                    // onPause() here also pauses VR rendering and clears inFront, just like a real
                    // lifecycle pause.
                    onPause();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "[Broadcast]电话挂断=" + phoneNumber);
                    onResume();
                    break;
                // During a call no action is taken; the pause from ringing remains until the line
                // goes idle.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "[Broadcast]通话中=" + phoneNumber);
                    break;
            }
        }

    }
}
