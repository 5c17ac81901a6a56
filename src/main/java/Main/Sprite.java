/*
 * Frame-animated sprite drawn from regions of one image. frameRects holds each frame's {x, y,
 * width, height} in the image, and frameOrder lists which frame to show at each step; frameIndex
 * indexes frameOrder, not frameRects. (x, y) is the frame's bottom centre, or its centre in mode
 * 4. draw clips to the current frame and then resets the clip to the full GameConfig screen;
 * collidesWith compares shrunken boxes of both current frames.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    // 图片
    protected Image image;
    // x 为角色的水平中点，y 为角色的底部位置
    public int x, y;
    // 当前操作帧索引
    public int frameIndex;
    // 当前是否可见
    public boolean visible;
    // 绘制方式：0 原样，1 镜像，2 镜像并旋转180度，3 旋转180度，4 垂直居中绘制
    int drawMode;
    public int dropSpeed;
    // 每帧在图片中的区域 {x, y, 宽, 高}
    private int[][] frameRects;
    // 动作数组
    private int[] frameOrder;

    /**
     * 构造函数
     */

    public Sprite(Image sprite, int[][] aframe) {
        dropSpeed = 0;
        visible = true;
        drawMode = 0;
        // The default order is 0..n-1, so frames play in the order given; a null image or
        // rectangle array throws NullPointerException.
        if (sprite != null && aframe != null) {
            image = sprite;
            frameRects = aframe;
            frameOrder = new int[frameRects.length];
            for (int i = 0; i < frameOrder.length; i++)
                frameOrder[i] = i;
            return;
        } else {
            throw new NullPointerException("SpriteW()方法出错，图片或图片数组为空");
        }
    }

    /**
     * 设置当前帧
     */
    public final void setFrame2(int aframeIndex) {
        // The index is checked against frameOrder, so it selects a step in the current sequence,
        // not a raw rectangle.
        if (aframeIndex < 0 || aframeIndex >= frameOrder.length) {
            throw new NullPointerException("setFrame()方法出错,贞数值异常");
        } else {
            frameIndex = aframeIndex;
            return;
        }
    }

    /**
     * 设置动作
     */
    public final void setFrameArray(int[] aframeArray) {
        if (aframeArray == null) {
            throw new NullPointerException("setframeArray()方法出错,动作数组为空");
        } else {
            // The array is kept as given and each entry must index frameRects, or draw and
            // collidesWith will throw; playback restarts at step 0.
            frameOrder = aframeArray;
            frameIndex = 0;
            return;
        }

    }

    /**
     * 绘制精灵
     */
    public final void draw(Graphics g) {
        if (!visible)
            return;
        // Clips to the frame with its bottom centre at (x, y), so drawing the whole image offset
        // shows only this frame. For frame {32, 0, 16, 24} at (100, 200), the clip is (92, 176,
        // 16, 24) and the image goes to (60, 176), putting image column 32 at x = 92.
        g.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y
                - frameRects[frameOrder[frameIndex]][3],
                frameRects[frameOrder[frameIndex]][2],
                frameRects[frameOrder[frameIndex]][3]);
        switch (drawMode) {
            default:
                break;
            case 0:
                g.drawImage(image, x - frameRects[frameOrder[frameIndex]][0]
                        - (frameRects[frameOrder[frameIndex]][2] >> 1), y
                        - frameRects[frameOrder[frameIndex]][1]
                        - frameRects[frameOrder[frameIndex]][3], 0);
                break;
            case 1:
                // drawRegion copies only the frame, applies the transform and anchors it
                // HCENTER|BOTTOM on (x, y), matching mode 0's placement.
                g.drawRegion(image, frameRects[frameOrder[frameIndex]][0],
                        frameRects[frameOrder[frameIndex]][1],
                        frameRects[frameOrder[frameIndex]][2],
                        frameRects[frameOrder[frameIndex]][3],
                        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 2:
                g.drawRegion(image, frameRects[frameOrder[frameIndex]][0],
                        frameRects[frameOrder[frameIndex]][1],
                        frameRects[frameOrder[frameIndex]][2],
                        frameRects[frameOrder[frameIndex]][3],
                        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 3:
                g.drawRegion(image, frameRects[frameOrder[frameIndex]][0],
                        frameRects[frameOrder[frameIndex]][1],
                        frameRects[frameOrder[frameIndex]][2],
                        frameRects[frameOrder[frameIndex]][3],
                        javax.microedition.lcdui.game.Sprite.TRANS_ROT180, x, y, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 4:
                // Mode 4 clips and draws with the frame's vertical centre, not its bottom, at y.
                g.setClip(x - (frameRects[frameOrder[frameIndex]][2] >> 1), y
                        - frameRects[frameOrder[frameIndex]][3] / 2,
                        frameRects[frameOrder[frameIndex]][2],
                        frameRects[frameOrder[frameIndex]][3]);
                g.drawImage(
                        image,
                        x
                                - frameRects[frameOrder[frameIndex]][0]
                                - (frameRects[frameOrder[frameIndex]][2] >> 1),
                        y - frameRects[frameOrder[frameIndex]][1]
                                - frameRects[frameOrder[frameIndex]][3] / 2, 0);
                break;
        }

        // Restores full-screen clipping; any clip the caller set before draw is lost.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * 取得下一个动作
     */
    public final void nextFrame2() {
        if (frameOrder == null) {
            throw new NullPointerException(" nextFrame()方法出错,动作数组为空");
        } else {
            // Wraps to step 0 after the last step, so the sequence loops.
            frameIndex++;
            if (frameIndex >= frameOrder.length)
                frameIndex = 0;
            return;
        }
    }

    // 设置可见性
    public final void setVisible(boolean flag) {
        visible = flag;
    }

    // 设定绘制方式
    public final void setDrawMode(int mode) {
        drawMode = mode;
    }

    // 取得X轴位置
    public final int getX() {
        return x;
    }

    // 取得Y轴位置
    public final int getY() {
        return y;
    }

    // 设定x轴位置
    public final void setX(int x) {
        this.x = x;
    }

    // 设定y轴位置
    public final void setY(int y) {
        this.y = y;
    }

    // 向x,y方向移动
    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    // 将精灵移动到x，y位置
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 碰撞检测
     */
    public final boolean collidesWith(Sprite sp) {
        // Invisible sprites never collide. This sprite's box starts a third of its width left of
        // x, shifted right by a tenth, with the upper two thirds of its height; the other's box
        // spans two thirds of its width from a third left of x, with full height. Two 30x30 frames
        // at the same point give corner distances 3 and 10, both under 25, so they hit.
        if (!visible || !sp.visible)
            return false;
        boolean hit = false;

        int myX = x - frameRects[frameOrder[frameIndex]][2] / 3 +
                frameRects[frameOrder[frameIndex]][2] / 10;

        int myY = y -
                ((frameRects[frameOrder[frameIndex]][3] / 3) << 1);

        int myw = frameRects[frameOrder[frameIndex]][2];

        int myh = ((frameRects[frameOrder[frameIndex]][3] / 3) << 1);


        int spX = sp.x - sp.frameRects[sp.frameOrder[
                sp.frameIndex]][2] / 3;
        int spY = sp.y - sp.frameRects[sp.frameOrder[
                sp.frameIndex]][3];
        int spw = (sp.frameRects[sp.frameOrder[
                sp.frameIndex]][2] / 3) << 1;
        int sph = sp.frameRects[sp.frameOrder[
                sp.frameIndex]][3];

        int cx = spX - myX;
        cx = cx > 0 ? cx : -cx;
        int cy = spY - myY;
        cy = cy > 0 ? cy : -cy;

        // The distance between the boxes' top-left corners is compared with half their summed
        // widths and heights.
        if (cx < (myw / 2) + (spw / 2) &&
                cy < (myh / 2) + (sph / 2))
            hit = true;
        return hit;
    }

}
