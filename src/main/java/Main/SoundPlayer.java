/*
 * Wraps one MIDI Player loaded from a class resource, together with its VolumeControl.
 * createPlayer must run first; until it succeeds, playLooped, setVolume and stopPlayback do
 * nothing. playLooped hands playback to a PlaySoundTask on a new thread, which reads the player
 * field directly.
 */
package Main;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频辅助类
 */
public final class SoundPlayer implements PlayerListener {

    // 音频播放器
    Player player;
    // 音量控制器
    VolumeControl volumeControl;

    /**
     * 创建音频播放器
     *
     * @param fileName 音频资源文件名
     */

    public final void createPlayer(String fileName) {
        // realize and prefetch acquire the media resources up front; if either throws, the
        // exception is printed and player may be set while volumeControl stays as before.
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(fileName), "audio/midi");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            // May be null if the device has no volume control, which setVolume checks.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设定音频声音与音量
     *
     * @param level 音量的一个数值
     */

    public final void setVolume(int level) {
        if (volumeControl != null)
            volumeControl.setLevel(level);
    }

    /**
     * 循环播放音频
     *
     * @param loopCount 未使用，始终无限循环
     * @param volume    音量的一个数值
     */

    public final void playLooped(int loopCount, int volume) {
        if (player != null) {
            // The loopCount argument is ignored and -1 is passed, which Player.setLoopCount treats
            // as looping forever.
            Thread thread = new Thread(new PlaySoundTask(this, -1, volume));
            thread.start();
        }
    }

    /**
     * 停止当前音频
     */

    public final void stopPlayback() {

        if (player != null) {
            int state = player.getState();

            // Only a started player is stopped; any other state is left untouched.
            if (state == Player.STARTED) {
                try {
                    //停止播放
                    player.stop();
                    System.out.println("The Player stoped here:"
                            + player.getMediaTime() + "State "
                            + player.getState());

                } catch (MediaException e) {
                    e.printStackTrace();
                    System.out.println(e);
                }
            }
        }
    }

    /**
     * Registered as the listener in createPlayer; every event is ignored.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
    }
}
