/*
 * Runnable that SoundPlayer.playLooped starts on a new thread: it stops the shared Player if it is
 * playing, sets the loop count and volume, then starts playback, printing any MediaException.
 */
package Main;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 用于播放音频的辅助类
 */
final class PlaySoundTask implements Runnable {
    private SoundPlayer player;
    private final int loopCount;
    private final int volume;

    PlaySoundTask(SoundPlayer player, int loopCount, int volume) {
        this.player = player;
        this.loopCount = loopCount;
        this.volume = volume;
    }

    public final void run() {
        try {
            //判断播放器的状态
            if (player.player.getState() == Player.STARTED)
                player.player.stop();
                // 设定播放循环次数
            player.player.setLoopCount(loopCount);
            // 设定播放音量
            player.setVolume(volume);
            player.player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

}
