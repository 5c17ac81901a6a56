package Main;

import javax.microedition.media.MediaException;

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
            int state = player.player.getState();
            int ps = -1;
            switch (state) {
                case 400: {
                    ps = 4;
                    break;
                }
                case 200: {
                    ps = 2;
                    break;
                }
                case 100: {
                    ps = 1;
                    break;
                }
                case 0: {
                    ps = 5;
                    break;
                }
                case 300: {
                    ps = 3;
                    break;
                }
            }

            if (ps == 4)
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
