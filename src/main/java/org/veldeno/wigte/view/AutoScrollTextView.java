/*
 * A TextView that draws a queue of lines and slides them upward by a fraction of a pixel per
 * frame. After a pause it drops the top line and appends the next line from textlist. Each row is
 * drawn in three pieces: the queued text in blue, then two strings chosen through
 * nameText.textindex, in white and in a nameText.textcolor color. setTextlist must run before the
 * first draw, because onDraw iterates q and textlist. Clicks toggle isStarting.
 */
package org.veldeno.wigte.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

/**
 * 继承自TextView，实现了多行文字向上滚动的效果
 */
public class AutoScrollTextView extends TextView implements View.OnClickListener {
    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    public void onClick(View v) {
        if (isStarting) {
            // 停止
           stopScroll();
        } else {
            startScroll();
        }
    }

    /**
     * 最多同时显示的行数
     */
    private static int maxdisplaycount=6;
    private float textLength = 0f;  //文本长度
    private float viewWidth = 0f;
    private float viewHeight = 0f;
    private float step = 0f;  //文字向上滚动的偏移量
    private float y = 0f;  //文字的纵坐标
    private float temp_view_plus_text_length = 0.0f;  //用于计算的临时变量
    private float temp_view_plus_two_text_length = 0.0f;  //用于计算的临时变量
    public boolean isStarting = false;  //是否开始滚动
    private Paint paint = null;  //画笔
    private String text = "";  //滚动的文字

    /**
     * Lines currently shown, oldest first; its size stays fixed because each poll is paired with
     * an add.
     */
    private Queue<String> q =null;
    List<String> textlist = null;

    /**
     * Pixels added to step per frame; after each line change it is re-randomized as nextInt(16)/10
     * + 0.5, giving 0.5 to 2.0.
     */
    private float drawstep=0.5f;

    /**
     * The frame counter must exceed this before the top line is swapped out.
     */
    private int maxcount=120;

    /**
     * Falls back to the display width when the view has not been laid out yet and getWidth is 0.
     * The height is one line less than maxdisplaycount, so calling setTextlist first shrinks it
     * for short lists: a 20px text size with 6 lines gives 100px.
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        text = getText().toString();
        textLength = paint.measureText(text);
        viewWidth = getWidth();
        if (viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }
        step = 0.0f;
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2.0f;
        setHeight((int) getTextSize() * (maxdisplaycount-1));
    }
    /**
     * These are static, so every instance shares the frame counter and the list position.
     */
    public static int count=0;
     public static int index=0;
    public static int index1=0;
    /**
     * Rows 0 and 1 get alpha 150 and 200, row 2 and any others keep the alpha carried by the
     * preceding setColor, and the last row gets 150. With only one or two rows, the earlier
     * branches win.
     */
    private void setPaintAlpha(int i){
        if(i==0){
            paint.setAlpha(150);
        }else if(i==1){
            paint.setAlpha(200);
        }else if(i==2){
            paint.setAlpha(255);
        }else if(i==maxdisplaycount-1){
            paint.setAlpha(150);
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Row i's baseline is y + textSize*i - step, so raising step lifts all rows together.
        int i=0;
        for(String texts:q){
            paint.setColor(0xFF2851E9);
            setPaintAlpha(i);
            canvas.drawText(texts,20,y+getTextSize()*i-step,paint);
            paint.setColor(0xFFFFFFFF);
            setPaintAlpha(i);
            // The second and third pieces start at x=20 plus the measured widths of the pieces
            // before them, so they join into one line.
            canvas.drawText(nameText.actionIndext[nameText.textindex[i][0]], 20 + paint.measureText(texts), y + getTextSize() * i - step, paint);
            paint.setColor( nameText.textcolor[nameText.textindex[i][0]]);
            setPaintAlpha(i);
            canvas.drawText(nameText.actionText[nameText.textindex[i][0]][nameText.textindex[i][1]],20+paint.measureText(texts)+paint.measureText(nameText.actionIndext[nameText.textindex[i][0]]),y+getTextSize()*i-step,paint);
            i++;
        }
        step+=drawstep;
        // Once the offset passes one line height plus 2px, it is clamped and held until count
        // exceeds maxcount. Then index advances, wrapping to 0 at the list end; the top line is
        // replaced; and step returns to 0, so the rows snap back into their slots.
        if(step>getTextSize()+2){
            step=getTextSize()+2;
            if(count++>maxcount){
                if(index<textlist.size()-1){
                    index++;
                }else{
                    index=0;
                }
                Random rm = new Random();
                drawstep=rm.nextInt(16)/10f+0.5f;
                nameText.toone();
                q.poll();
                q.add(textlist.get(index));
                step=0;
            }
        }
        // Requests the next frame on every draw, which keeps the animation loop running.
        invalidate();
    }

    /**
     * Queues the first min(maxdisplaycount, list size) entries, calling nameText.changindex once
     * per entry. It then lowers the static maxdisplaycount to that count for all instances: a
     * 3-item list sets it to 3.
     */
    public void setTextlist(List<String> textlist){
        this.textlist = textlist;
        /*最前一排字的纵坐标*/
        y = getTextSize() + getPaddingTop();
        q = new LinkedList<String>();
        int i = maxdisplaycount>textlist.size()?textlist.size():maxdisplaycount;
        for(int t=0;t<i;t++){
            q.add(textlist.get(t));
            nameText.changindex();
        }
        nameText.intTextindex(i);
        maxdisplaycount = i ;
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    private void initView() {
        setOnClickListener(this);
    }

    public AutoScrollTextView(Context context) {
        super(context);
        initView();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The Parcel layout is isStarting as a one-element boolean array followed by step, and the
     * reading constructor must follow that order.
     */
    public static class SavedState extends BaseSavedState {
        public boolean isStarting = false;
        public float step = 0.0f;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            if (b != null && b.length > 0)
                isStarting = b[0];
            step = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{isStarting});
            out.writeFloat(step);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
