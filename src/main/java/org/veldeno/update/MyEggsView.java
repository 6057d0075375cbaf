/*
 * Egg-smashing mini game drawn on a SurfaceView: a background thread repaints three eggs and
 * prompt text, and after a hit it also paints a bobbing gift with falling colour bars. On
 * ACTION_UP a touch either closes the view through a top corner or opens one egg, which sets that
 * egg's flag, a countdown in seconds and a random gold amount. A Timer lowers the countdown every
 * second, and when the draw loop sees it at or below zero it clears the flags so another egg can
 * be opened. initMap must run first, with displayWidth and displayHeight set, because drawing and
 * touch handling both use the bitmaps it builds.
 */
package org.veldeno.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvaza.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyEggsView extends SurfaceView implements SurfaceHolder.Callback {
	
	private String TAG = "MyEggsView";
	private int BASE_TEXT_SIZE = 24;
	
	private Context context=null;
	/**
	 * Vertical offset of the gift bitmap, stepped by 4 each frame in surfaceDraw so that it bobs
	 * between -4 and 16.
	 */
	public  int moveLibaoLength =0;
	SurfaceHolder holder = null;
	boolean isDrawing = true;

	Bitmap backGroud = null;
	Bitmap metalsEggegg1 = null;
	Bitmap metalsEggegg2 = null;
	Bitmap metalsEggchui1 = null;
	Bitmap metalsEggchui2 = null;
	Bitmap metalsEggLibao1 = null;
	
	MyBitMap bitColourBar1 = null;
	MyBitMap bitColourBar2 = null;
	MyBitMap bitColourBar3 = null;
	MyBitMap bitColourBar4 = null;
	MyBitMap bitColourBar5 = null;
	MyBitMap bitColourBar6 = null;
	MyBitMap bitColourBar7 = null;
	MyBitMap bitColourBar8 = null;
	
	float screenScaleWidth;
	float screenScaleHeight;
	
	
	int _textSize;
	
	int goldNumber;
	/**
	 * Seconds left before the opened egg resets; the timer task lowers it while it is 0 or more,
	 * so it can settle at -1.
	 */
	int countDownTimes;
   Handler eggHandler;
   
//	0表示蛋未砸开，1表示已砸开
   byte[]  metalsEggFlag = new byte[3];
   /**
    * 1-based column of the opened egg, or 0 when none is open; the draw loop refreshes it from
    * metalsEggFlag every frame.
    */
   int openEggsIndex;
    
    /**
     * Set by a hit and cleared after the hammer has been painted once, so the hammer shows for a
     * single frame.
     */
    boolean conDownChui2 = false;
    int direction;
    /**
     * initMap divides these by 800 and 480, so they need real values before it runs.
     */
    float displayWidth;
    float displayHeight;
    
    boolean alreadyOpenEggsView=false;

	/**
	 * Ticks once a second after a one-second delay; only the AttributeSet constructor schedules
	 * it, and onDetachedFromWindow cancels it.
	 */
	Timer timer = new Timer();
    TimerTask task = new TimerTask(){
         public void run(){
        	if (countDownTimes >= 0) {
				countDownTimes--;
			}
         }

    };
    /**
     * Only calls super: the holder, the surface callback, the colour bars and the timer are set up
     * only by the AttributeSet constructor below.
     */
    public MyEggsView(Context context) {
		super(context);
	}
	
	public MyEggsView(Context _context, AttributeSet attrs, int defStyle) {
		super(_context, attrs, defStyle);
	}
	
	public MyEggsView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		this.context=_context;
		holder = getHolder();
		holder.addCallback(this);
		
		Bitmap backGroudT = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_shape_bg_pressed)).getBitmap();

		Bitmap bitColourBarT = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca2)).getBitmap();
		Bitmap bitColourBarT1 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca1)).getBitmap();
		Bitmap bitColourBarT2 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca3)).getBitmap();
		bitColourBar1 = new MyBitMap(backGroudT);
		bitColourBar2 = new MyBitMap(bitColourBarT1);
		bitColourBar3 = new MyBitMap(bitColourBarT);
		bitColourBar4 = new MyBitMap(bitColourBarT2);
		bitColourBar5 = new MyBitMap(bitColourBarT2);
		bitColourBar6 = new MyBitMap(bitColourBarT);
		bitColourBar7 = new MyBitMap(bitColourBarT1);
		bitColourBar8 = new MyBitMap(backGroudT);
		
        metalsEggFlag[0]=metalsEggFlag[1] =metalsEggFlag[2]=0;
        
        this.isOpenMetalsEggView=false;
        this.openMetalsEggCount=0;
        alreadyOpenEggsView=true;
        timer.schedule(task, 1000, 1000);
    }

	@Override
	protected void onDetachedFromWindow() {
		// A cancelled Timer cannot be scheduled again, so once the view is detached its countdown
		// stays frozen.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	boolean isOpenMetalsEggView ;
	int openMetalsEggCount;
	
	/**
	 * Maps the running total of opened eggs to a countdown in seconds: counts 1 and 2 give 10, and
	 * 3 and 4 give 15 because of integer division, while 8 gives 25; 9 gives 35 and 20 gives 145;
	 * 21 gives 205, and each egg after that adds 60.
	 */
	int	getCountDownTimes(){	
		int conDownCount = 1;
			if (openMetalsEggCount > 0
					&&openMetalsEggCount < 9) {
				conDownCount = 10+(openMetalsEggCount-1)/2*5;
			} else if (openMetalsEggCount >=9
					&&openMetalsEggCount <= 20) {
				conDownCount = 25+(openMetalsEggCount-8)*10;
			} else {			
				conDownCount = 145 + 60 * (openMetalsEggCount-20);				
			}
		return conDownCount;
	}
	
	/**
	 * The first egg always pays 100; later eggs draw goldPercent in 1..1000 and pay 0 for 1-200,
	 * 20 for 201-400, 50 for 401-700, 100 for 701-900 and 200 for 901-1000.
	 */
	int achieveGoldNumber() {
		int goldNumberT = -1;
		
		if (openMetalsEggCount==1) {
			goldNumberT = 100;
		}else{
			int goldPercent=(int) (1 + Math.random() * (1000));
			
			if (goldPercent <=200 ) {
				goldNumberT=0;
			} else if (goldPercent>200&&goldPercent <= 400) {
				
				goldNumberT=20;
			} else if(goldPercent>400&&goldPercent<=700){
				goldNumberT=50;
			} else if(goldPercent>700&&goldPercent<=900){
				goldNumberT=100;	
			} else if (goldPercent>=900) {
					goldNumberT=200;
			}
		}
		
			return goldNumberT;	
	}
	
	/**
	 * Consumes ACTION_DOWN and ACTION_UP and does all its work on release; any other action
	 * returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b=false;
		int x=(int) event.getX();
		int y=(int) event.getY();
		boolean whetherInRect = true;

		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			b=true;
		
			break;
		case MotionEvent.ACTION_UP:
			b=true;
			int eggX;
			int eggY;

			
			// A touch inside the top-left or top-right 70x60 area, scaled from the 800x480 base,
			// hides the view; the cast needs the Activity that was passed to the AttributeSet
			// constructor.
			if ((x > 0 && x < screenScaleWidth * 70 && y > 0 && y < screenScaleHeight*60 )
					|| (x > this.getWidth() - screenScaleWidth*70 && x < this.getWidth() && y > 0 && y <screenScaleHeight* 60)) {
				this.setVisibility(GONE);
				Activity GameActivity = (Activity) context;
				GameActivity.getWindow().getDecorView().invalidate();
				this.isOpenMetalsEggView = false;
			}
			
			// Eggs sit side by side and centred, 1.2 egg widths apart: with an 800-wide view and a
			// 100-wide egg, i=0, 1 and 2 give x 230, 350 and 470. The hit box is square because it
			// uses the egg width for both sides.
			for (int i = 0; i < 3; i++) {
				eggX = this.getWidth() / 2 - metalsEggegg1.getWidth() / 2
				+ (i - 1) * metalsEggegg1.getWidth() * 6 / 5;

				eggY = this.getHeight()/ 2 - 5;

				// While any egg is open, no other hit registers until the draw loop clears the
				// flags.
				if (getOpenEgg()) {
					whetherInRect = false;
				} else {
					whetherInRect = x > eggX &&x < eggX + metalsEggegg1.getWidth() && y > eggY &&
 y < metalsEggegg1.getWidth()+  eggY;
				}
				//金槌开蛋
				if (whetherInRect) {
					openMetalsEggCount++;
					countDownTimes=this.getCountDownTimes();
					goldNumber = this.achieveGoldNumber();
					metalsEggFlag[i] = 1;
					conDownChui2 = true;
							
					openEggsIndex =i+1;
					float screenScaleWidthT=1;
					float screenScaleHeightT=1;
					// Colour bar speeds are enlarged only on displays larger than 800x480; smaller
					// displays keep the base speeds.
					if(this.displayWidth>800)
						screenScaleWidthT=screenScaleWidth;
					if(this.displayHeight>480)
						screenScaleHeightT=screenScaleHeight;		
					
					// Each bar gets an upward speed and a downward pull, so the bars rise and fall
					// back at different angles.
					bitColourBar1.setMyBitMap(0, 30, 0, -4, screenScaleWidthT,screenScaleHeightT);
					bitColourBar2.setMyBitMap(4, 25, 0, -3, screenScaleWidthT,screenScaleHeightT);
					bitColourBar3.setMyBitMap(3, 28, 0, -3, screenScaleWidthT,screenScaleHeightT);
					bitColourBar4.setMyBitMap(-4, 25, 0, -4, screenScaleWidthT,screenScaleHeightT);
					bitColourBar5.setMyBitMap(-1, 32, 0, -2, screenScaleWidthT,screenScaleHeightT);
					bitColourBar6.setMyBitMap(2, 35, 0, -3, screenScaleWidthT,screenScaleHeightT);
					bitColourBar7.setMyBitMap(-2, 25, 0, -4, screenScaleWidthT,screenScaleHeightT);
					bitColourBar8.setMyBitMap(-3, 24, 0, -3, screenScaleWidthT,screenScaleHeightT);
				}
			}

			
	     
			break;
		default:
			b=false;

		}
		return b;
	}
	
	/**
	 * Builds scaled bitmaps for an 800x480 layout: the matrix divides the screen ratio by the
	 * bitmap density over 160, so a 1600-wide display with 320 dpi resources gives 2/2 = 1. Each
	 * bitmap is built only while its field is null, so later calls keep the size from the first
	 * call.
	 */
	public void initMap() {
		Bitmap backGroudT = BitmapFactory.decodeResource(getResources(),
				R.drawable.bj11);

		float density = backGroudT.getDensity() / 160f;
		float screenScaleWidthT = displayWidth / 800;
		float screenScaleHeightT = displayHeight / 480;
		// Example: a width of 1280 turns 24 into 38.
		this._textSize=(int)(BASE_TEXT_SIZE * screenScaleWidthT);
		screenScaleWidth=screenScaleWidthT;
		screenScaleHeight=screenScaleHeightT;
		Matrix matrix = new Matrix();

		matrix.postScale(screenScaleWidthT / density,
				screenScaleHeightT / density);

		int w = backGroudT.getWidth();
		int h = backGroudT.getHeight();
		if (backGroud == null)
			backGroud = Bitmap.createBitmap(backGroudT, 0, 0, w, h, matrix,
					false);
		if (metalsEggegg1 == null) {
			Bitmap metalsEggegg1T = BitmapFactory.decodeResource(getResources(),
					R.drawable.infoicon);
			w = metalsEggegg1T.getWidth();
			h = metalsEggegg1T.getHeight();
			metalsEggegg1 = Bitmap.createBitmap(metalsEggegg1T, 0, 0, w, h, matrix, false);
		}
		if (metalsEggLibao1 == null) {
					Bitmap metalsEggLibao1T = BitmapFactory.decodeResource(
							getResources(), R.drawable.ld1);
					w = metalsEggLibao1T.getWidth();
					h = metalsEggLibao1T.getHeight();
					metalsEggLibao1 = Bitmap.createBitmap(metalsEggLibao1T, 0,
							0, w, h, matrix, false);
		 }
		if (metalsEggegg2 == null) {
					Bitmap metalsEggegg2T = BitmapFactory.decodeResource(
							getResources(), R.drawable.invitation);
					w = metalsEggegg2T.getWidth();
					h = metalsEggegg2T.getHeight();
					metalsEggegg2 = Bitmap.createBitmap(metalsEggegg2T, 0, 0, w,
							h, matrix, false);
				}
		if (metalsEggchui1 == null) {
			Bitmap metalsEggchui1T = BitmapFactory.decodeResource(
							getResources(), R.drawable.china_unicom);
			w = metalsEggchui1T.getWidth();
			h = metalsEggchui1T.getHeight();
			metalsEggchui1 = Bitmap.createBitmap(metalsEggchui1T, 0, 0, w,
							h, matrix, false);
		}
		if (metalsEggchui2 == null) {
		Bitmap metalsEggchui2T = BitmapFactory.decodeResource(getResources(),
					R.drawable.chui1);			
			w = metalsEggchui2T.getWidth();
			h = metalsEggchui2T.getHeight();	
			metalsEggchui2 = Bitmap.createBitmap(metalsEggchui2T, 0, 0, w, h,
					matrix, false);

		}
		alreadyOpenEggsView=true;
	}
	public boolean isDrawing() {
		return isDrawing;
	}


	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		Log.i(TAG, "surfaceChanged");
		getHolder().addCallback(this);
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.i(TAG, "surfaceCreated");
		isDrawing = true;
		// Each surface creation starts a new loop thread, which exits once surfaceDestroyed clears
		// isDrawing and the current frame ends.
		new Thread(new DrawLoop()).start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		isDrawing = false;
		
	}
	
	/**
	 * True as soon as any of the three eggs is flagged open.
	 */
	public boolean getOpenEgg(){
		boolean  openEgg=false;
		for (int i = 0; i < 3; i++) {
			if (metalsEggFlag[i]!= 0) {
				openEgg = true;
				break;
			} 
		}
		return openEgg;
	}
	
	
	/**
	 * Repaints the whole surface in a loop with no sleep, until isDrawing becomes false.
	 */
	class DrawLoop implements Runnable {
		boolean drawHammer = true;
		int delay = 5;
		public DrawLoop() {
			super();			
		}

		@Override
		public void run() {
			while (isDrawing) {
				Canvas canvas = null;
				try {
					alreadyOpenEggsView=true;
					canvas = holder.lockCanvas();
					canvas.drawBitmap(backGroud, 0, 0, null);
					int eggX;
					int eggY;
					
					// When the countdown runs out the opened egg closes, so all three eggs can be
					// hit again.
					if (countDownTimes <= 0 && getOpenEgg()) {
						metalsEggFlag[0] = metalsEggFlag[1] =metalsEggFlag[2] = 0;
					openEggsIndex=0;
				}
					
					Paint paint;
					
					paint = new Paint();			
					paint.setColor(0xFFFFA500);	
					
					paint.setTextSize(_textSize);
					// Before any hit it draws the hammer near the top-right and a prompt centred
					// by counting each character as one text size wide.
					if (!getOpenEgg()) {
						int  metalsEggchuiX = getWidth() -metalsEggchui1.getWidth() *2 +36;
						int  metalsEggchuiY = metalsEggchui1.getHeight() / 3;
						canvas.drawBitmap(metalsEggchui1,metalsEggchuiX,metalsEggchuiY,new Paint());
						String strHave =context.getString(R.string.eggs_click);
						canvas.drawText(strHave, getWidth() / 2 - strHave.length()
								* _textSize / 2,(int)(displayHeight/480f*50), paint);
					}else {

						// 根据锤子状况绘制相应字符串					
						String strRemaining = context.getString(R.string.eggs_have) + countDownTimes+context.getString(R.string.eggs_chance)			
								;
								 
						// The message is drawn in three pieces on one line: an orange prefix, the
						// countdown in magenta at startX plus the prefix length times the text
						// size, and then an orange suffix.
						int startX = getWidth() / 2 - strRemaining.length()* _textSize / 2;
						int startY = (int) (displayHeight/480f*50);
						// 字符串前面黄色部分绘制
						String strTemp = context.getString(R.string.eggs_have);
						
						canvas.drawText(strTemp, startX, startY,
								paint);

						paint = new Paint();
						paint.setColor(0xFFC71585);
						paint.setTextSize(_textSize);

						int countX = startX + strTemp.length() * _textSize;
						// 绘制变量剩余次数countDownTimes
						strTemp = "" + countDownTimes;
						canvas.drawText(strTemp, countX, startY,paint);

						// The suffix starts 3 text sizes plus half a text size per countdown digit
						// past startX.
						startX += 3 * _textSize + strTemp.length()* _textSize / 2;
						paint = new Paint();			
						paint.setColor(0xFFFFA500);			
						
						paint.setTextSize(_textSize);
						// 锤或者砸蛋绘制
						strTemp = context.getString(R.string.eggs_chance);
						canvas.drawText(strTemp, startX, startY,paint);
						// A zero result from achieveGoldNumber shows the regret string instead of
						// the prize.
						if (goldNumber == 0) {
							strTemp = context.getString(R.string.eggs_regret);
						
						} else {
							strTemp = context.getString(R.string.eggs_prize1)+
							 goldNumber+context.getString(R.string.eggs_prize2);
						}

						canvas.drawText(strTemp, getWidth() / 2- ( strTemp.length() *_textSize/ 2), (int)(90*(displayHeight/480)),paint);
					}
					for (int i = 0; i < 3; i++) {
						if(metalsEggFlag[i] == 0){
							eggX = getWidth() / 2 - metalsEggegg1.getWidth() / 2
							+ (i - 1) * metalsEggegg1.getWidth() * 6 / 5;
						eggY = getHeight()/ 2 - 5;
						canvas.drawBitmap(metalsEggegg1,eggX,eggY,new Paint());
						}else {
							openEggsIndex=i+1;
							eggX = getWidth() / 2 - metalsEggegg2.getWidth() / 2
							+ (i - 1) * metalsEggegg2.getWidth() * 6 / 5;
							eggY= getHeight()/ 2 - 5;
							canvas.drawBitmap(metalsEggegg2,eggX,eggY,new Paint());
							if (conDownChui2) {
								   canvas.drawBitmap(metalsEggchui2,eggX,eggY -
											metalsEggegg1.getHeight()/2,new Paint());
								   conDownChui2 = false;
							}							
						}
					}					
					
				// openEggsIndex-2 equals the opened egg's i-1, so the gift and the bars line up
				// over that egg.
				if (countDownTimes > 0&&getOpenEgg()) {
					eggX = getWidth() / 2 - metalsEggegg1.getWidth() / 2
					+ (openEggsIndex-1-1) * metalsEggegg1.getWidth() * 6 / 5;

				eggY = getHeight()/ 2 - 5;
				surfaceDraw(canvas, eggX,eggY);
				}
					holder.unlockCanvasAndPost(canvas);
							
				} catch (Exception e) {
					// A failed frame is only logged; the catch still tries to post the canvas
					// before the loop goes on.
					e.printStackTrace();
					try {
						if (holder != null)
							holder.unlockCanvasAndPost(canvas);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					
				}

			}
		}

	}
	
	//绘制礼包上下运动及彩条,参数为Canvas及绘制位置
		protected void surfaceDraw(Canvas canvas,int x,int y) {
		       // Trace from 0 with the value rising: 4, 8, 12, 16; at 16 it turns and falls
		       // through 12 down to 0 and -4; at -4 it turns again, so the gift moves over a
		       // 20-pixel range.
		       if (moveLibaoLength> 14 ) {
		    	   direction=1;
		       }else if (moveLibaoLength <0) {
		    	   direction=0;
		       }
			
			{
				if (direction==1) {
					moveLibaoLength-=4;
				}else if (direction==0) {
					moveLibaoLength+=4;
				}

				
				// Centres the gift vertically on the egg's top edge, shifted by the bob offset.
				int h = y-metalsEggLibao1.getHeight() / 2 + moveLibaoLength;				
				canvas.drawBitmap(metalsEggLibao1,x,h,new Paint());						
				drawColourBar(canvas,x,y);
			}
						

		}	
		/**
		 * Each call moves every bar one step along its own path; a bar whose height has gone
		 * negative stops drawing until the next hit resets it.
		 */
		public void drawColourBar(Canvas canvas, int x, int y) {
			bitColourBar1.draw(canvas, x, y);
			bitColourBar2.draw(canvas, x, y);
			bitColourBar3.draw(canvas, x, y);
			bitColourBar4.draw(canvas, x, y);
			bitColourBar5.draw(canvas, x, y);
			bitColourBar6.draw(canvas, x, y);
			bitColourBar7.draw(canvas, x, y);
			bitColourBar8.draw(canvas, x, y);
		}	
	
}
