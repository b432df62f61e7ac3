/*
 * Hosts a queue of AdvWebView ads and cycles through them with slide-in and slide-out animations,
 * driven by a main-thread Handler. Each instance registers itself in the AdManager's view list
 * under its id and asks the manager for ads through MSG_FIRST. The first child that is added
 * starts a chain of MSG_FLIP messages, and the chain runs only while the window is visible. Each
 * flip shows the next child for that child's own time. When an ad marked last leaves the screen,
 * the finished batch is removed and its display time is saved through AdManager.
 */
package com.brivovio.szj.embeded;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.brivovio.szj.android.Log;

/**
 * AdView widget, only accepts {@link AdvWebView} children.
 */
public class AdView extends RelativeLayout {
    private static final String TAG = "==AdView==";

	private static final AdManager mAdManager = AdManager.AD_MANAGER;

	/**
	 * A single params object, centred in the parent, is given to every child in addView, so any
	 * params a caller passes are ignored.
	 */
	private final LayoutParams LAYOUT_PARAMS = new LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private int sizeNo = 0;

	private TranslateAnimation mInAnim;
	private TranslateAnimation mOutAnim;

	private boolean mVisible = false;
	private boolean running = false;
	private boolean mStart = false;
	/**
	 * Delay before the next MSG_FLIP; it stays 0 until the first ad is shown, so the first flip
	 * runs right after startFlipping.
	 */
	private long mInterval;
	/**
	 * Index of the child now on screen; -1 means none has been shown, and removeTask shifts it
	 * back when old children are dropped.
	 */
	private int mCurr = -1;

	private boolean mIsTransparent;

	/**
	 * Set when the ad leaving the screen is marked last; with the count of ads shown in the
	 * current batch, it tells removeTask how many leading children to drop.
	 */
	private boolean mIsTaskShowOver;
	private int mAdNumInTask = 0;

	private long adtime_in = 0;
	private long adtime_out = 0;

	/**
	 * Set on detach so that the final removeTask drops the children without saving a show time.
	 */
	private boolean adExitFlag = false;

	private String tid;
	private int showtype = 0;

	private int resWidth = 0;

	private boolean checkSdkConfigFlag = true;

	/**
	 * Registers under the given id and queues MSG_FIRST, so the ad request reaches the manager
	 * from the handler after construction finishes.
	 */
	public AdView(Context context, int id) {
		super(context);
		initAnim(context);
		LAYOUT_PARAMS.addRule(RelativeLayout.CENTER_IN_PARENT);

		setId(id);

		mAdManager.mAdViewList.put(id, this);

		Message msg = mHandler.obtainMessage(MSG_FIRST);
		mHandler.sendMessage(msg);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim(context);

		LAYOUT_PARAMS.addRule(RelativeLayout.CENTER_IN_PARENT);

		getViewParam(attrs);

		// Without an XML id, the view takes the list size plus one; with two views already
		// registered it becomes 3.
		if (this.getId() == NO_ID) {
			this.setId(mAdManager.mAdViewList.size() + 1);
		}
		mAdManager.mAdViewList.put(getId(), this);

		// Only an Activity context initialises the manager and queues the first request.
		if (context instanceof Activity) {
			AdManager.initAd((Activity) context, "");
			Message msg = mHandler.obtainMessage(MSG_FIRST);
			mHandler.sendMessage(msg);
		}

	}

	private void getViewParam(AttributeSet attrs) {
        // Both flags are read without a namespace, so they must be plain attributes; transparency
        // defaults to on and debug to off.
        mIsTransparent = attrs.getAttributeBooleanValue(null, "transparent", true);

		boolean isdebug = attrs.getAttributeBooleanValue(null, "debug", false);
        Log.d(TAG,"-===1=isdebug:"+isdebug);

        AdManager.AD_MANAGER.setDebug(isdebug);

		// XML sizes become whole numbers through convertUnit, so "wrap_content" or "match_parent"
		// give 0; addView later replaces them with the child's size.
		String tmp = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","layout_width");
		resWidth = convertUnit(tmp);
		tmp = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","layout_height");
		resHeight = convertUnit(tmp);

        Log.d(TAG,"-===o-=========resWith【"+resWidth+"】,resHeight【"+resHeight+"】");

	}
    //判断运行期间是否有切换屏幕，切换屏幕小于3s，退出不再显示广告
    private void checkScreenRotate(Context context) {
        int screen = context.getResources().getConfiguration().orientation;
        if(AdManager.AD_MANAGER.mTimeList.get(this.getId())!=null) {
            AdViewTime at = AdManager.AD_MANAGER.mTimeList.get(this.getId());
            int orientation = at.getOrientation();
            long time = System.currentTimeMillis();
            if(orientation==screen){
                Log.d(TAG,"屏幕没有切换:"+(time-at.getTime_1()));
            }else {
                if(screen== Configuration.ORIENTATION_PORTRAIT) {
                    Log.d(TAG,"==从竖屏切换到横屏：ORIENTATION_PORTRAIT=1");
                }else if(screen==Configuration.ORIENTATION_LANDSCAPE){
                    Log.d(TAG,"==从横屏切换到竖屏：ORIENTATION_LANDSCAPE=2");
                }
                Log.d(TAG, "屏幕切换时间：" + (time - at.getTime_1()));
                // A rotation within 3 seconds of the last record updates only the orientation and
                // keeps the old time. With a record at 0 ms and a rotation at 1200 ms, the next
                // check still measures from 0.
                if (time - at.getTime_1() < 3 * 1000) {
                    Log.d(TAG, "==============屏幕切换小于3秒，退出不显示广告==============");
                    at.setOrientation(screen);
                    AdManager.AD_MANAGER.mTimeList.remove(this.getId());
					AdManager.AD_MANAGER.mTimeList.put(this.getId(),at);
                    return;
                }
            }
            at.setTime_1(System.currentTimeMillis());
            at.setOrientation(screen);
            AdManager.AD_MANAGER.mTimeList.remove(this.getId());
            AdManager.AD_MANAGER.mTimeList.put(this.getId(),at);
        }else {
            AdViewTime at = new AdViewTime();
            at.setTime_1(System.currentTimeMillis());
            at.setOrientation(screen);
            AdManager.AD_MANAGER.mTimeList.put(this.getId(),at);
        }
    }

	/**
	 * Drops any child that is not an AdvWebView without telling the caller. Each accepted ad stays
	 * hidden until showNext reveals it, and the batch id, show type and size are taken from the
	 * newest child.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		try {
			if (!(child instanceof AdvWebView)) {
                Log.d(TAG,"检测如果view类型不是AdWebView,"+child.getClass());
				return;
			}

			// The count is read before the child is added, so only the first child of an empty
			// view starts flipping; that flip is posted, so it runs after this add completes.
			if (getChildCount() == 0) {
				startFlipping();
			}

			AdvWebView ad = (AdvWebView) child;
			tid = ad.getTid();
			showtype = ad.getShowType();
			ad.setTransparent(mIsTransparent);
			ad.setVisibility(View.GONE);

			resWidth = ad.getResWidth();
			resHeight = ad.getResHeight();
			super.addView(ad, index, LAYOUT_PARAMS);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super still measures the children; the view then keeps the parent's width and forces its
		// height to resHeight converted from dip to px.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(widthSize,
				AdManager.changeDipToPx(getResHeight()));
	}



	private void initAnim(Context context) {
		// The in animation slides from one parent height above into place, and the out animation
		// slides down one parent height, each over 1600 ms.
		mInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mInAnim.setDuration(1600);

		mOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		mOutAnim.setDuration(1600);
	}

	private void startFlipping() {
		mStart = true;
        Log.d(TAG, "____startFlipping___");
		updateRunning();
	}

	private void stopFlipping() {
		mStart = false;
        Log.d(TAG, "____stopFlipping____");
		updateRunning();
	}

	private void updateRunning() {
		// Flipping runs only while the window is visible and flipping was started; otherwise any
		// pending MSG_FLIP is dropped, which pauses the cycle and keeps mCurr.
		running = mVisible && mStart;
		if (running) {
			Message msg = mHandler.obtainMessage(MSG_FLIP);
			mHandler.sendMessageDelayed(msg, mInterval);
		} else {
			mHandler.removeMessages(MSG_FLIP);
            Log.d(TAG,"-adview's id:"+this.getId()+"-mHandler.removeMessages(MSG_FLIP),11111");
		}
	}

	private void showNext() {
		if (getChildCount() == 0) {
			return;
		}
		// The child after mCurr is shown only if it exists and is still hidden. With children A
		// and last-marked B, the flips show A, then B (requesting more ads), then find nothing at
		// index 2.
		AdvWebView ad = (AdvWebView) this.getChildAt(mCurr + 1);
		if (ad != null && ad.getVisibility() != View.VISIBLE) {
			mInterval = ad.getTime();
			ad.setVisibility(View.VISIBLE);
			ad.startAnimation(mInAnim);
			if (ad.isLast()) {
				 Log.d(TAG, "====请求新广告==【频率】" + ad.getTime() + "==");
				mAdManager.requestAdvById(this.getId());
			}
		} else {
			// With no next ad to show, the next check comes after the out animation's 1600 ms.
			mInterval = mOutAnim.getDuration();
		}

		// The outgoing ad is counted into the batch; if it is the last one, the batch is over, and
		// its id and show type are what the time record uses.
		ad = (AdvWebView) this.getChildAt(mCurr);
		if (ad != null && ad.getVisibility() == View.VISIBLE) {
			ad.startAnimation(mOutAnim);
			ad.setVisibility(View.INVISIBLE);
			mAdNumInTask++;
			mIsTaskShowOver = ad.isLast();
			// the show time is recorded under the task of the ad that ends, not of the last ad added
			tid = ad.getTid();
			showtype = ad.getShowType();
		}

		// mCurr advances even when no new ad was shown, so it can point one past the children
		// until removeTask shifts it back.
		mCurr++;

		removeTask();
	}

	private void removeTask() {
		if (mIsTaskShowOver) {
			// Continuing the A, B example, mCurr becomes 2 minus 2, which is 0. If ads C and D
			// were appended meanwhile, C now sits at index 0 as the ad on screen.
			super.removeViews(0, mAdNumInTask);
            Log.d(TAG, "=======AdView  removeTask===============");
			Log.d(TAG, "AdView("+this.getId()+"),getChildCount:"+super.getChildCount());
			mCurr -= mAdNumInTask;
			// no ads left: stop flipping and reset the position.
			if (getChildCount() == 0) {
				stopFlipping();
				mCurr = -1;
			}
			// clear parameters before a new task starts.
			mAdNumInTask = 0;
			mIsTaskShowOver = false;

			if (!adExitFlag) {
				getDisplayAdTime();
			}
		}
	}

	private void getDisplayAdTime() {
		try {
			// The handler stamps adtime_in after showNext returns, so the saved span runs from the
			// previous flip, when the last ad appeared, to its removal.
			if (tid != null&& adtime_in != 0) {
				adtime_out = System.currentTimeMillis();
                Log.d(TAG, "adtime_in:" + adtime_in);
                Log.d(TAG, "adtime_out:" + adtime_out);
				Log.d(TAG, "【showNext】： adviewid"+this.getId()+"=showNext=广告成功展示一次:【时间】:"
						+ (adtime_out - adtime_in) + ",tid:" + tid + ",showtype:"
						+ showtype + "==");
				AdManager.saveAdViewShowTime(adtime_in, adtime_out, tid,
						showtype);
				adtime_in = 0;
				adtime_out = 0;
			} else {
                Log.d(TAG, "广告展示时间记录过滤：adtime_in:" + adtime_in);
			}
		} catch (Exception e) {
		    Log.e(TAG, "showNext:", e);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAdManager.mAdViewList.remove(this.getId(), this);
		Log.d(TAG, "!!!!!!onDetachedFromWindow");
		// Forcing the batch over makes removeTask drop every ad shown so far, while adExitFlag
		// skips saving a show time.
		mIsTaskShowOver = true;
		adExitFlag = true;
		removeTask();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == View.VISIBLE;
		updateRunning();
        Log.d(TAG,"--adview's id:"+this.getId()+"-onWindowVisibilityChanged(visibility):"+visibility+" mVisible:"+mVisible);
	}

	// parses the leading integer of a "px"/"sp"/"dip" dimension value.
	private int convertUnit(String value) {
		int len = 0;
		String tmp = null;
		try {
			// Text before the first unit found is parsed, and "px" is checked first. "48dip" gives
			// 48 and "12.5sp" is cut at the dot to 12; "48dp", "match_parent", null or unparsable
			// text give 0.
			if (value.contains("px")) {
				int pos = value.indexOf("px");
				tmp = value.substring(0, pos);
			} else if (value.contains("sp")) {
				int pos = value.indexOf("sp");
				tmp = value.substring(0, pos);
			} else if (value.contains("dip")) {
				int pos = value.indexOf("dip");
				tmp = value.substring(0, pos);
			}
			if (tmp != null) {
				if (tmp.contains(".")) {
					int pos = value.indexOf(".");
					tmp = value.substring(0, pos);
				}
				len = Integer.parseInt(tmp.trim());
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return len;
	}

	private final int MSG_FLIP = 1;
	private final int MSG_FIRST = 1 << 1;
	/**
	 * Flips to the next ad on MSG_FLIP and requests ads on MSG_FIRST.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FLIP:
				// A flip already dequeued after stopFlipping is ignored because running is checked
				// first.
				if (running) {
					showNext();
					// showNext stops flipping when the last ad is gone
					if (running) {
						msg = obtainMessage(MSG_FLIP);
						this.sendMessageDelayed(msg, mInterval);
					}
					// This stamp marks when the just-shown ad appeared and starts the next saved
					// show time.
					adtime_in = System.currentTimeMillis();
				}
				break;
			case MSG_FIRST:
				mAdManager.requestAdvById(AdView.this.getId());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the last accepted orientation and time for one view id in the manager's time list.
	 */
	class AdViewTime{
		private long time_1;
		private long time_2;
		private int orientation;

		public long getTime_1() {
			return time_1;
		}

		public void setTime_1(long time_1) {
			this.time_1 = time_1;
		}

		public long getTime_2() {
			return time_2;
		}

		public void setTime_2(long time_2) {
			this.time_2 = time_2;
		}

		public int getOrientation() {
			return orientation;
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}
	}

	public long getAdtime_in() {
		return adtime_in;
	}

	protected void setAdtime_in(long adtime_in) {
		this.adtime_in = adtime_in;
	}

	protected void setAdtime_out(long adtime_out) {
		this.adtime_out = adtime_out;
	}

 	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	protected int getShowtype() {
		return showtype;
	}

	protected void setShowtype(int showtype) {
		this.showtype = showtype;
	}
    protected boolean isCheckSdkConfigFlag() {
		return checkSdkConfigFlag;
	}

	protected void setCheckSdkConfigFlag(boolean checkSdkConfigFlag) {
		this.checkSdkConfigFlag = checkSdkConfigFlag;
	}

	protected int getResWidth() {
		return resWidth;
	}

	protected void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	/**
	 * Height in dip used by onMeasure; it comes from XML, then from each added child.
	 */
	private int resHeight = 0;

	protected int getResHeight() {
		return resHeight;
	}

	protected void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}

	protected int getSizeNo() {
		return sizeNo;
	}

	protected void setSizeNo(int sizeNo) {
		this.sizeNo = sizeNo;
	}
}
