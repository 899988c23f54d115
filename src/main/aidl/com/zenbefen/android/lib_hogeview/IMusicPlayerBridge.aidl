package com.zenbefen.android.lib_hogeview;

import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio;
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener;
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener;
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener;
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener;

interface IMusicPlayerBridge {
    void playIndex(int index);
    void setMusicList(String musicListId, in List<Audio> musicList);
    void play();
    void pause();
    void setSeek(int milliSeconds);
    int getMusicCount();
    long getDuration();
    long getCurrentPosition();
    int getBufferedPercentage();
    boolean isPlaying();
    void setPlaySpeed(float speed);
    float getPlaySpeed();
    void reset();
    void playNext();
    void playPrevious();
    String getMusicListId();
    int getPlayingIndex();
    List<Audio> getMusicList();
    Audio getMusic(int index);
    void registerOnMusicChangeListener(IOnMusicChangeListener listener);
    void unregisterOnMusicChangeListener(IOnMusicChangeListener listener);
    void registerOnStopListener(IOnStopServiceListener listener);
    void unregisterOnStopListener(IOnStopServiceListener listener);
    void registerOnStatusChangeListener(IOnStatusChangeListener listener);
    void unregisterOnStatusChangeListener(IOnStatusChangeListener listener);
    void registerOnBufferingListener(IOnBufferingListener listener);
    void unregisterOnBufferingListener(IOnBufferingListener listener);
}
