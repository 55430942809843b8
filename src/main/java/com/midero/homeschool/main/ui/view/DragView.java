/*
 * Lets a view be dragged by finger. onTouchEvent shifts the left and bottom margins of its
 * ConstraintLayout parameters by each movement beyond a small threshold. onMeasure records the
 * view and screen sizes, taking the status bar height off the screen height.
 */
package com.midero.homeschool.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.homeschool.mediaplayer.utils.ScreenSizeUtils;

public class DragView extends FrameLayout {
    private float touchDownX;
    private float touchDownY;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    private Context context;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 得到statusbar的高度。
     */
    public int getStatusBarHeight() {
        // If the platform has no status_bar_height resource, getIdentifier returns 0 and
        // getDimensionPixelSize throws instead of returning a height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取按钮的宽和高
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        //获取屏幕的宽和高
        screenWidth = ScreenSizeUtils.INSTANCE.getScreenWidth(context);
        screenHeight = ScreenSizeUtils.INSTANCE.getScreenHeight(context);
        // The stored height excludes the status bar, for example 1920 - 63 = 1857 pixels.
        screenHeight = screenHeight - getStatusBarHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // When disabled, this returns false after super has already seen the event; when enabled,
        // every action returns true, so the view keeps receiving the rest of the gesture.
        if(!isEnabled()){
            return false;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float moveX = event.getX() - touchDownX;
                float moveY = event.getY() - touchDownY;
                //容错率
                int allowX = 3;
                int allowY = 3;
                // A step is applied when either axis exceeds 3 pixels: moveX 2 with moveY 5
                // passes, while moveX 2 with moveY 3 does not.
                if(Math.abs(moveX) > allowX || Math.abs(moveY) > allowY){
                    int moveL = (int) (getLeft() + moveX);
                    int moveT = (int) (getTop() + moveY);
                    //这里的 margin 是需要根据你的容器布局来获取的
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ConstraintLayout.LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin + moveX);
                    // The bottom margin moves opposite to y: a finger moving down 10 pixels gives
                    // moveY 10, which shrinks the bottom margin by 10 and lowers the view.
                    layoutParams.bottomMargin = (int) (layoutParams.bottomMargin - moveY);
                    setLayoutParams(layoutParams);
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                setPressed(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL:{
                setPressed(false);
                break;
            }
        }
        return true;
    }
}
