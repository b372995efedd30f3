/*
 * Shows a bottom dialog where the user picks a background track, trims it on a seek line and
 * confirms it, and reports each choice through a registered callback. The track and entry params
 * come from the fragment arguments in onCreate. onViewCreated binds the views and calls initData,
 * which shows either the edit panel, with a seek line and a player loaded for the track, or the
 * add panel. The add and change buttons open the music picker with request code 5, and its result
 * returns through onActivityResult into initData. Confirm, back and view teardown all call
 * saveMusicInfo, which writes the seek-line in, out and scroll onto the track before calling the
 * callback.
 */
package com.taobao.taopai.business.module.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.music.IAudioPlayListener;
import com.taobao.taopai.business.music.SimpleMusicPlayer;
import com.taobao.taopai.business.music2.TPSelectMusicActivity;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.ut.RecordPageTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TPMusicDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the serialized MusicInfo read in onCreate; if it is absent the field is
     * null and the add panel is shown.
     */
    public static String TP_MUSIC_MUSIC_INFO = "music_info";


    public static String TP_MUSIC_STARTMS_ID = "tp_music_startms_id";

    /**
     * Receives every save; while it is null, saveMusicInfo returns at once and nothing is
     * reported.
     */
    TPMusicInterface mTPMusicInterface;



    /**
     * 更改音乐  删除音乐
     */
    private TextView mDealMusicBackTextView;
    private TextView mDealMusicConfimTextView;
    private TextView mMusicTitleTextView;
    private TextView mDealMusicStarttimeTipTextView;
    private TextView mDealMusicEndtimeTipTextView;
    private RelativeLayout mDealMusicLayout;
    private SeekLineLayout mSeekLineLayout;

    private RelativeLayout mAddMusicLayout;
    private TextView mAddMusicTextView;


    /**
     * Track now shown; whether it is null decides which panel initData shows and what
     * onDestroyView reports.
     */
    private MusicInfo      musicInfo;
    /**
     * Each call to initMusicAndWave replaces this player after releasing the old one;
     * onDestroyView releases it again.
     */
    private SimpleMusicPlayer musicPlayer;


    /**
     * Passed to the tracker on confirm; the value "no_category" stops musicSelected from saving
     * right away. It starts empty rather than null because musicSelected calls equals on it.
     */
    private String         categoryName = "";
    private TaopaiParams params;

    /**
     * Formats a millisecond position as minutes and seconds; null and 0 go straight to "00:00".
     * For example, 75000 gives "01:15". The pattern has no hour field, so 3675000 also gives
     * "01:15".
     */
    public static  String formatMiliLongToString(Long progress){
        if(null == progress || 0L == progress){
            return "00:00";
        }
        Date date = new Date(progress);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // A fixed zone keeps the device default from affecting the output; a whole-hour offset
        // leaves minutes and seconds unchanged.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+8"));
        String format = dateFormat.format(date);
        return  format;
    }


    /**
     * Register before any save or before the view is destroyed, or those results are dropped.
     */
    public void registerTpMusicFragment(TPMusicInterface tpMusicFragmentInterface) {
        mTPMusicInterface = tpMusicFragmentInterface;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    /**
     * Request code 5 is the only code onActivityResult handles; the entry params are forwarded to
     * the picker.
     */
    private void addMusic() {
        Intent intent = new Intent(getContext(), TPSelectMusicActivity.class);
        intent.putExtra("taopai_enter_param", params);
        startActivityForResult(intent, 5);
    }


    //APP生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Taopai_Dialog_Bottom_Translucent);
        // getArguments() must be set before the fragment is shown, or these reads throw.
        musicInfo = (MusicInfo) getArguments().getSerializable(TP_MUSIC_MUSIC_INFO);
        params = (TaopaiParams) getArguments().getSerializable("taopai_enter_param");
    }

    /**
     * The dialog sits at the bottom of the screen, does not dim what is behind it, and closes on
     * an outside touch. requestFeature has to run before content is added, so it is called here.
     */
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0f;
        window.setAttributes(params);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taopai_dialog_fragment_music, container, false);
    }

    @Override  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDealMusicBackTextView = (TextView) view.findViewById(R.id.fragment_dealmusic_back_textview);

        mDealMusicConfimTextView = (TextView) view.findViewById(R.id.fragment_dealmusic_confim_textview);
        mDealMusicStarttimeTipTextView = (TextView) view.findViewById(R.id.fragment_dealmusic_starttime_tip_textview);
        mDealMusicEndtimeTipTextView = (TextView)view.findViewById(R.id.fragment_dealmusic_endtime_tip_textview);

        mDealMusicBackTextView.setOnClickListener(this);
        mDealMusicConfimTextView.setOnClickListener(this);

        view.findViewById(R.id.fragment_changemusic_textview).setOnClickListener(this);

        mSeekLineLayout = (SeekLineLayout) view.findViewById(R.id.music_edit_seeklinelayout);



        mDealMusicLayout = (RelativeLayout) view.findViewById(R.id.fragment_dealmusic_layout);
        mAddMusicLayout  = (RelativeLayout) view.findViewById(R.id.fragment_addmusic_layout);
        mAddMusicTextView = (TextView) view.findViewById(R.id.fragment_addmusic_textview);
        mAddMusicTextView.setOnClickListener(this);
        mMusicTitleTextView = (TextView) view.findViewById(R.id.fragment_dealmusic_title);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("WrongConstant")
    public void onStart() {
        super.onStart();

        // Runs on every start: the window is set to full width and to a fixed height from
        // resources.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDimensionPixelSize(R.dimen.taopai_music_dialog_height);
        window.setAttributes(params);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // At teardown the callback gets the current seek-line range, or null when no track is
        // chosen, so it always sees the final state. The player is stopped and released only after
        // that.
        if (null != mTPMusicInterface) {
            if(null != musicInfo){
                saveMusicInfo(musicInfo, null, mSeekLineLayout.getLeftProgress(),mSeekLineLayout.getRightProgress(),mSeekLineLayout.getScrollPos());
            }else{
                saveMusicInfo(null, null, 0, 0, 0);
            }
        }

        if (null != musicPlayer) {
            if(musicPlayer.isPlaying()){
                musicPlayer.stop();
            }
            musicPlayer.release();
        }
    }

    /**
     * Records whether playback was running at pause, so that onResume restarts it only in that
     * case.
     */
    boolean resumeShouldPlay = false;
    @Override public void onPause() {
        super.onPause();
        if(null != musicPlayer){
            resumeShouldPlay = musicPlayer.isPlaying();
            musicPlayer.pause();
        }
    }

    @Override public void onResume() {
        super.onResume();
        if(null != musicPlayer){
            if(resumeShouldPlay){
                musicPlayer.start();
            }

        }
    }

    //my func
    private void initData(){
        // With a track, musicSelected loads it into the seek line and player, and the edit panel
        // shows its name (empty if the name is null). Without a track, only the add panel is
        // shown.
        if(null != musicInfo){
            musicSelected(musicInfo,null);
            mDealMusicLayout.setVisibility(View.VISIBLE);
            mAddMusicLayout.setVisibility(View.GONE);
            String showingName = "";
            if(musicInfo.name != null){
                showingName = musicInfo.name;
            }

            mMusicTitleTextView.setText("当前音乐："+showingName);
        }else{
            mDealMusicLayout.setVisibility(View.GONE);
            mAddMusicLayout.setVisibility(View.VISIBLE);
            mMusicTitleTextView.setText("音乐");

        }

    }


    private void initMusicAndWave(MusicInfo info) {
        // A track with no saved attributes starts with in, out and scroll all at 0.
        if(info.musicAttr == null) {
            info.musicAttr = new MusicInfo.MusicAttr();
            info.musicAttr.in = 0;
            info.musicAttr.out = 0;
            info.musicAttr.scroll = 0;
        }

        // The seek line gets the track length, the maximum length in milliseconds (params seconds
        // × 1000, so 15 gives 15000) and the saved trim. params must be non-null here.
        mSeekLineLayout.initData(null,info.duration,params.getMaxDurationS()*1000,info.musicAttr.in,info.musicAttr.out,info.musicAttr.scroll,false);
        // restart seeks the player to the left edge, plays from there and refreshes both time
        // labels. seekTo pauses the player while the user drags and refreshes the same labels.
        mSeekLineLayout.setSeekTimelineCallback(new SeekLineLayout.SeekTimelineCallback() {
            @Override
            public void restart(int leftSeek, boolean restart) {
                musicPlayer.seekTo(leftSeek);
                musicPlayer.start();
                mDealMusicStarttimeTipTextView.setText(formatMiliLongToString(mSeekLineLayout.getLeftProgress(restart)));
                mDealMusicEndtimeTipTextView.setText(formatMiliLongToString(mSeekLineLayout.getRightProgress(restart)));
            }

            @Override
            public void reachMin(long leftProgress) {

            }

            @Override
            public void seekTo(int seekTo) {
                musicPlayer.pause();
                mDealMusicStarttimeTipTextView.setText(formatMiliLongToString(mSeekLineLayout.getLeftProgress()));
                mDealMusicEndtimeTipTextView.setText(formatMiliLongToString(mSeekLineLayout.getRightProgress()));

            }
        });

        // The old player is released before a new one is made, so only one player holds the audio.
        if(null != musicPlayer){
            musicPlayer.release();
            musicPlayer = null;
        }
        musicPlayer = new SimpleMusicPlayer(new MusicPlayStateListenerImpl());
        musicPlayer.setAutoStart(false);
        musicPlayer.play(info.filePath, true);
    }

    /**
     * Stores the track, rebuilds the seek line and player, and reports the track at once with in 0
     * and out equal to its full duration, unless the category is "no_category". starttimeFromOuter
     * is passed through as the callback's second argument.
     */
    public void musicSelected(MusicInfo musicInfo,String starttimeFromOuter){
        this.musicInfo = musicInfo;
        initMusicAndWave(musicInfo);

        if (!(categoryName.equals("no_category"))) {
            saveMusicInfo(musicInfo, starttimeFromOuter, 0, musicInfo.duration,0);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data returns here and leaves the current track and panel as
        // they were.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5:
                MusicInfo musicInfo = TPSelectMusicActivity.getMusicInfo(data);
                // The returned track and category replace the current ones, and initData reloads
                // the panel, seek line and player.
                categoryName = TPSelectMusicActivity.getSelectedCategoryName(data);
                this.musicInfo = musicInfo;
                initData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_dealmusic_back_textview) {
            // Back clears the track, switches to the add panel, resets the player and reports null
            // to the callback.
            musicInfo = null;
            initData();

            musicPlayer.reset();
            saveMusicInfo(null, null, 0, 0,0);
        } else if (id == R.id.fragment_dealmusic_confim_textview) {
            // Confirm logs the track id and category, saves the current trim and dismisses; the
            // view teardown that follows saves the same range again.
            RecordPageTracker.TRACKER.trackUseMusic(musicInfo.musicId,categoryName);
            saveMusicInfo(musicInfo, null, mSeekLineLayout.getLeftProgress(),mSeekLineLayout.getRightProgress(),mSeekLineLayout.getScrollPos());
            dismissAllowingStateLoss();
        } else if (id == R.id.fragment_changemusic_textview || id == R.id.fragment_addmusic_textview) {
            addMusic();
            RecordPageTracker.TRACKER.trackMusicEdit(params);
        }
    }

    /**
     * The floats are cut down to long when stored, so 1500.7 becomes 1500. A null track skips the
     * attribute step and the callback gets null. The attributes are replaced on the same MusicInfo
     * object, so initMusicAndWave reads them back the next time it loads that track.
     */
    private void saveMusicInfo(MusicInfo musicInfoLocal, String ms, float startSeconds, float durationSeconds,float scrollPos) {
        if(null ==mTPMusicInterface){
            return;
        }

        if(null != musicInfoLocal){
            MusicInfo.MusicAttr toSet = new MusicInfo.MusicAttr();
            toSet.in = (long)startSeconds;
            toSet.out = (long)durationSeconds;
            toSet.scroll = (long)scrollPos;
            musicInfoLocal.musicAttr = toSet;
        }
        mTPMusicInterface.save(musicInfoLocal, ms);
    }


    /**
     * Keeps the seek line's playing state in step with the player and forwards playback progress
     * to it.
     */
    private class MusicPlayStateListenerImpl implements IAudioPlayListener {
        @Override public void audioPrepared(int musicId) {
            musicPlayer.getDurationSeconds();
        }

        @Override public void audioPlay(int musicId) {
            if(null != mSeekLineLayout){
                mSeekLineLayout.setTargetPlaying(true);
            }
        }

        @Override public void audioPause(int musicId) {
            if(null != mSeekLineLayout){
                mSeekLineLayout.setTargetPlaying(false);
            }
        }

        @Override public void audioComplete(int musicId) {}

        @Override public void audioReset(int musicId) {

        }

        @Override public void audioReleased(int musicId) {

        }

        @Override public void audioProgress(int musicId, int progressMillis) {
            if(null != mSeekLineLayout){
                // Integer division turns milliseconds into whole seconds, so 2999 becomes 2.
                mSeekLineLayout.updateCurrentTimeMillis(progressMillis/1000);
            }
        }
    }

    /**
     * save gets the trimmed track, or null when the music is removed, plus a start-time string.
     * That string is null for every call in this class except the one from musicSelected, which
     * passes its argument through.
     */
    public interface TPMusicInterface {
        void save(MusicInfo music, String ms);
    }


}
