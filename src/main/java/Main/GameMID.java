/*
 * MIDlet entry point: the constructor keeps a static self-reference, builds a GameView2 canvas and
 * makes it the current display, and the pauseApp and startApp lifecycle callbacks forward to the
 * canvas's hideNotify and showNotify.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMID extends MIDlet {
    // 对自身的引用
    static GameMID instance;
    // main Canvs
    private static GameView2 canvas;
    // 显示对象
    private Display display;

    /**
     * 构造函数
     */
    public GameMID() {
        instance = this;
        // 获取当前显示对象
        display = Display.getDisplay(this);
        // 创建主Canvas对象
        canvas = new GameView2(false);
        // 设置当前显示
        display.setCurrent(canvas);
    }

    /**
     * 销毁程序
     */

    protected void destroyApp(boolean arg0) {
    }

    /**
     * 暂停程序
     */

    protected void pauseApp() {
        canvas.hideNotify();
    }

    /**
     * 启动程序
     */

    protected void startApp() {
        canvas.showNotify();
    }
}
