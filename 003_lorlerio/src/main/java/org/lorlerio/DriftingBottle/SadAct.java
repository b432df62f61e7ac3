/*
 * Editor for a sad entry, driven by a Handler loop on the main thread. run() executes once right
 * after onCreate and then every second, writing the current date (with the weekday in parentheses)
 * and time into two views and into the date/time fields. Back and "保存" stamp a DriftingBottle with
 * those fields and the typed text. They save it through save() only if the trimmed text is
 * non-empty, then open listAct() and finish. "分享" either opens the messaging app with the text
 * prefilled, or builds an eleven-digit number from user-typed and random digits and sends the text
 * to it with SmsManager.
 */
package org.lorlerio.DriftingBottle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovio.szj.embeded.AdListener;
import com.brivovio.szj.embeded.AdManager;
import com.brivovio.szj.embeded.AdView;

import java.util.Calendar;
import java.util.List;

import org.lorlerio.dao.DriftingBottleSadDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

public class SadAct extends Activity 
	implements AdListener, Runnable, MenuItem.OnMenuItemClickListener{
	
	private EditText etNoteContent;
	private TextView tvCurdate;
	private TextView tvCurtime;
	/**
	 * These fields are bound only when the stranger-share dialog is inflated; each one holds a
	 * single position of the target number.
	 */
	private EditText num01,num02,num03,num04,num05,num06,num07,num08,num09,
	num10,num11;
	/**
	 * These hold the last values shown by run(), so a saved entry carries the clock reading at
	 * most about a second old.
	 */
	private String date;
	private String time;	
	private MenuItem mSave;
	private MenuItem mShare;
	private MenuItem mDel;	
	/**
	 * The handler is created in onCreate on the main thread, so run() always touches the views on
	 * that thread.
	 */
	private Handler handler;
	private DriftingBottleSadDao dbDao = new DriftingBottleSadDao(this);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writefeeling);
		initView();
		AdManager.setAdListener(this);
		AdManager.openDebugListener(new DebugListenerImpl());
		
		handler = new Handler();
		// Posting rather than calling run() directly makes the first tick happen after onCreate
		// has returned.
		handler.post(this);
	}
	private void initView() {
		etNoteContent = (EditText)findViewById(R.id.et_notecontent);
		tvCurdate = (TextView)findViewById(R.id.tv_cur_date);
		tvCurtime = (TextView)findViewById(R.id.tv_cur_time);
	}

	// 保存到伤心表
	protected void save(DriftingBottle db) {
		// Kept protected, together with listAct(), so that a subclass can point both the insert
		// and the return screen elsewhere.
		dbDao.insert(db);
	}

	// 保存后回到的列表
	protected Class<? extends Activity> listAct() {
		// Both Back and "保存" open this class after saving.
		return SadListAct.class;
	}

	public void failedReceiveAd(AdView adView) {
		
	}

	public void receiveAd(AdView adView) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this removal the self-reposting run() would keep firing every second after the
		// activity is gone.
		handler.removeCallbacks(this);
	}

	public void run() {
		String hour;
		String minute;
		String second;
		String week = "";
		
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so March gives 2 + 1 = 3. Month and day are not
		// zero-padded.
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		minute = String.valueOf(c.get(Calendar.MINUTE));
		second = String.valueOf(c.get(Calendar.SECOND));
		int weekNum = c.get(Calendar.DAY_OF_WEEK);
		// Only the time parts are padded: 9:05:07 becomes "09 : 05 : 07".
		if (second.length() == 1) {
			second = "0" + second;
		}
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		if (hour.length() == 1) {
			hour = "0" + hour;
		}			
		switch(weekNum){
		case Calendar.SUNDAY: week += "(七)";break;
		case Calendar.MONDAY: week += "(一)";break;
		case Calendar.TUESDAY: week += "(二)";break;
		case Calendar.WEDNESDAY: week += "(三)";break;
		case Calendar.THURSDAY: week += "(四)";break;
		case Calendar.FRIDAY: week += "(五)";break;
		case Calendar.SATURDAY: week += "(六)";break;
		}
		
		date = year + "年" + month + "月" + day + "日" + " " + week;
		time = hour + " : " + minute + " : " + second;		
		tvCurdate.setText(date);
		tvCurtime.setText(time);
		
		// Rescheduling itself one second ahead turns run() into a repeating clock, which stops
		// only in onDestroy.
		handler.postDelayed(this, 1000);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mSave = menu.add("保存").setIcon(android.R.drawable.ic_menu_save);
		mShare = menu.add("分享").setIcon(android.R.drawable.ic_menu_share);
		mSave.setOnMenuItemClickListener(this);
	    mShare.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DriftingBottle db = new DriftingBottle();
			db.setDate(date);
			db.setTime(time);
			db.setContent(etNoteContent.getText().toString());
			// Whitespace-only text is not saved, but the list still opens. The stored content is
			// the untrimmed text.
			if(etNoteContent.getText().toString().trim().length()>0){
				save(db);		
			}
			Intent intent = new Intent(this, listAct());
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onMenuItemClick(MenuItem item) {
		if (item == mSave) { 
			DriftingBottle db = new DriftingBottle();
			db.setDate(date);
			db.setTime(time);
			db.setContent(etNoteContent.getText().toString());
			if(etNoteContent.getText().toString().trim().length()>0){
				save(db);		
			}
			Intent intent = new Intent(this, listAct());
			startActivity(intent);
			finish();
		}else if (item == mShare) {
			// Item 0 shares with a chosen contact; item 1 shares with a number built from digits.
			final String[] perStyle = { "好友", "陌生人"};
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_share)
				.setTitle("选择分享类型")
				.setItems(perStyle,new DialogInterface.OnClickListener() {
								
				public void onClick(DialogInterface dialog, int which) {	
					switch (which) {
						case 0:
							// An "smsto:" URI with no recipient leaves the choice of recipient to
							// the messaging app; sms_body prefills the text.
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
									.parse("smsto:"));
							intent.putExtra("sms_body", etNoteContent.getText().toString());
							startActivity(intent);
							break;
						case 1:
							LayoutInflater factory = getLayoutInflater();
							View inputNum = factory.inflate(R.layout.inputnum,
									null);
							num01 = (EditText) inputNum
									.findViewById(R.id.num01);
							num02 = (EditText) inputNum
									.findViewById(R.id.num02);
							num03 = (EditText) inputNum
									.findViewById(R.id.num03);
							num04 = (EditText) inputNum
									.findViewById(R.id.num04);
							num05 = (EditText) inputNum
									.findViewById(R.id.num05);
							num06 = (EditText) inputNum
									.findViewById(R.id.num06);
							num07 = (EditText) inputNum
									.findViewById(R.id.num07);
							num08 = (EditText) inputNum
									.findViewById(R.id.num08);
							num09 = (EditText) inputNum
									.findViewById(R.id.num09);
							num10 = (EditText) inputNum
									.findViewById(R.id.num10);
							num11 = (EditText) inputNum
									.findViewById(R.id.num11);
							// The negative button receives this, which is the enclosing item
							// listener. Pressing "取消" therefore re-enters that onClick with
							// DialogInterface.BUTTON_NEGATIVE, a value that matches no case, so
							// the dialog simply closes.
							new AlertDialog.Builder(SadAct.this)
									.setIcon(android.R.drawable.ic_menu_share)
									.setTitle("您可以指定某些位的号码，不写则随机")
									.setView(inputNum).setPositiveButton(
											"发送",
											new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String num_01 = num01.getText().toString();
									String num_02 = num02.getText().toString();
									String num_03 = num03.getText().toString();
									String num_04 = num04.getText().toString();
									String num_05 = num05.getText().toString();
									String num_06 = num06.getText().toString();
									String num_07 = num07.getText().toString();
									String num_08 = num08.getText().toString();
									String num_09 = num09.getText().toString();
									String num_10 = num10.getText().toString();
									String num_11 = num11.getText().toString();
									// A blank first position becomes "1". Any non-blank field is
									// used exactly as typed, even if it holds several characters.
									if (num_01.length() == 0) {
										num_01 += "1";
										System.out.println("01: + " + num_01);
									} 
									if (num_02.length() == 0) {
										// Each test draws a new random value, and 0..99 modulo 3
										// yields 0 for 34 values and 1 or 2 for 33 values each.
										// The result is "3" about 34% of the time, "8" about 15%,
										// and "5" the remaining ~51%, since "5" also comes from
										// the final else.
										if ((int) (Math.random() * 100) % 3 == 0) {
											num_02 += "3";
										} else if ((int) (Math.random() * 100) % 3 == 1) {
											num_02 += "5";
										} else if ((int) (Math.random() * 100) % 3 == 2) {
											num_02 += "8";
										} else {
											num_02 += "5";
										}
										System.out.println("02: + " + num_02);
									}
									// The third digit depends on the second. After "3" a fresh
									// digit is drawn. After "5" a 4 becomes 0. After "8" a 4 or 1
									// becomes 0, so "8" with third = 1 gives "80". Any other
									// second position keeps third as drawn.
									if (num_03.length() == 0) {
										int third = (int) (Math.random() * 10);
										if ("3".equals(num_02)) {
											num_03 += (int) (Math.random() * 10);
										} else if ("5".equals(num_02)) {
											if (third != 4) {
												num_03 += third;
											} else {
												num_03 += "0";
											}
										} else if ("8".equals(num_02)) {
											if ((third == 4) 
												|| (third == 1)) {
													num_03 += "0";
											}else{
												num_03 += third;
											}
										} else {
											num_03 += third;
										}
										System.out.println("03: + " + num_03);
									} 
									if (num_04.length() == 0) {
										// Each remaining blank position gets a uniform digit from
										// 0 to 9.
										num_04 += (int) (Math.random() * 10);
										System.out.println("04: + " + num_04);
									}
									if (num_05.length() == 0) {
										num_05 += (int) (Math.random() * 10);
										System.out.println("05: + " + num_05);
									}
									if (num_06.length() == 0) {
										num_06 += (int) (Math.random() * 10);
										System.out.println("06: + " + num_06);
									}
									if (num_07.length() == 0) {
										num_07 += (int) (Math.random() * 10);
										System.out.println("07: + " + num_07);
									}
									if (num_08.length() == 0) {
										num_08 += (int) (Math.random() * 10);
										System.out.println("08: + " + num_08);
									}
									if (num_09.length() == 0) {
										num_09 += (int) (Math.random() * 10);
										System.out.println("09: + " + num_09);
									}
									if (num_10.length() == 0) {
										num_10 += (int) (Math.random() * 10);
										System.out.println("10: + " + num_10);
									}
									if (num_11.length() == 0) {
										num_11 += (int) (Math.random() * 10);
										System.out.println("11: + " + num_11);
									}

									// With every field blank the result has eleven digits. Typed
									// fields longer than one character make it longer.
									String telNo = "";
									telNo += num_01 + num_02 + num_03 + num_04
											+ num_05 + num_06 + num_07
											+ num_08 + num_09 + num_10
											+ num_11;
				
									// The fixed prefix is part of msg, so it counts toward the
									// length test below.
									String msg = "本消息来自Android应用程序<缘分漂流瓶>,内容如下："
											+ etNoteContent.getText().toString();
									SmsManager smsManager = SmsManager.getDefault();
									// The same broadcast PendingIntent, wrapping an empty Intent
									// with request code 0, is passed as the sent callback for
									// every part.
									PendingIntent sentIntent = PendingIntent
											.getBroadcast(SadAct.this, 0,
													new Intent(), 0);
									//如果内容超过70就分多条发送
									if (msg.length() > 70) {
										// divideMessage returns the parts, and each part goes out
										// in its own sendTextMessage call to the same number. A
										// message of exactly 70 characters takes the single-send
										// branch.
										List<String> msgs = smsManager
												.divideMessage(msg);
										for (String msg1 : msgs) {
											smsManager.sendTextMessage(telNo,
													null, msg1, sentIntent,
													null);
										}
									} else {
										smsManager.sendTextMessage(telNo, null,
												msg, sentIntent, null);
									}
				
									// The toast shows the assembled number, including any random
									// digits.
									Toast.makeText(SadAct.this,"投向了："+ telNo,Toast.LENGTH_LONG).show();
									System.out.println("telNo: " + telNo);
								}
							}).setNegativeButton(
									"取消", this).show();
							break;
					}	
				}
				
			}).show();
			
		}
		// Both branches return false once their action has run.
		return false;
	}
	
	
}
