/*
 * Screen for writing a new "happy" entry. A Handler runs this activity's run once a second, and
 * run both updates the date and time labels and keeps the latest date and time strings that are
 * saved with the entry. Back or the save menu item inserts a DriftingBottle through
 * DriftingBottleHappyDao when the text is not blank, then opens HappyListAct and finishes. The
 * share menu item either opens the messaging app with the text, or asks for eleven number fields,
 * fills the blank ones with random digits and sends the text by SMS to the number built from them.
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

import org.lorlerio.dao.DriftingBottleHappyDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

/**
 * 开心页面 新建一个开心的心情
 * 
 */
public class HappyAct extends Activity implements AdListener, Runnable,
		MenuItem.OnMenuItemClickListener {
	private MenuItem mSave;
	private MenuItem mShare;
	private MenuItem mDel;

	/**
	 * Runs this activity's run method again and again; onCreate starts the loop and onDestroy
	 * removes it.
	 */
	private Handler handler;// 处理时间的handler

	private EditText etNoteContent; // 内容

	private TextView tvCurdate; // 日期
	private TextView tvCurtime; // 时间


	/**
	 * Both strings stay null until the first tick runs, and they are rewritten every second, so a
	 * save stores the values from the most recent tick.
	 */
	private String date;// 日期
	private String time;// 时间

	private DriftingBottleHappyDao dbDao = new DriftingBottleHappyDao(this);
	// 十一位手机号码的输入框

	private EditText num01;

	private EditText num02;

	private EditText num03;

	private EditText num04;

	private EditText num05;

	private EditText num06;

	private EditText num07;

	private EditText num08;

	private EditText num09;

	private EditText num10;

	private EditText num11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writefeeling);

		initView();// 初始化控件

		// 集成广告
		AdManager.setAdListener(this);
		AdManager.openDebugListener(new DebugListenerImpl());

		// 实现时间
		handler = new Handler();
		// Posting queues the first tick for the main thread instead of running it inside onCreate;
		// each run then schedules the next one itself.
		handler.post(this);

	}

	private void initView() {
		etNoteContent = (EditText) findViewById(R.id.et_notecontent);// 内容
		tvCurdate = (TextView) findViewById(R.id.tv_cur_date);// 日期
		tvCurtime = (TextView) findViewById(R.id.tv_cur_time);// 时间
	}

	@Override
	// 广告获取失败的回调
	public void failedReceiveAd(AdView adView) {
	}

	@Override
	// 收到广告的回调
	public void receiveAd(AdView adView) {
	}

	// 停止时间的刷新
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending tick so the loop stops updating views once the activity is
		// destroyed.
		handler.removeCallbacks(this);
	}

	@Override
	// 每秒刷新一次日期和时间
	public void run() {
		Calendar c = Calendar.getInstance();
		String YY = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, so January (0) becomes "1". Month and day are not
		// padded, while hour, minute and second are.
		String MM = String.valueOf(c.get(Calendar.MONTH) + 1);
		String DD = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hh = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mm = String.valueOf(c.get(Calendar.MINUTE));
		String ss = String.valueOf(c.get(Calendar.SECOND));
		String EE = "";
		int WW = c.get(Calendar.DAY_OF_WEEK);
		// Single-digit values get a leading zero, so 7 seconds becomes "07".
		if (ss.length() == 1) {
			ss = "0" + ss;
		}
		if (mm.length() == 1) {
			mm = "0" + mm;
		}
		if (hh.length() == 1) {
			hh = "0" + hh;
		}
		// Turns DAY_OF_WEEK into a bracketed Chinese numeral, with Sunday written as "(七)".
		switch (WW) {
		case Calendar.SUNDAY:
			EE += "(七)";
			break;
		case Calendar.MONDAY:
			EE += "(一)";
			break;
		case Calendar.TUESDAY:
			EE += "(二)";
			break;
		case Calendar.WEDNESDAY:
			EE += "(三)";
			break;
		case Calendar.THURSDAY:
			EE += "(四)";
			break;
		case Calendar.FRIDAY:
			EE += "(五)";
			break;
		case Calendar.SATURDAY:
			EE += "(六)";
			break;
		}
		date = YY + "年" + MM + "月" + DD + "日" + " " + EE;
		// For example, 9:05:07 is shown as "09 : 05 : 07".
		time = hh + " : " + mm + " : " + ss;
		tvCurdate.setText(date);
		tvCurtime.setText(time);
		// Schedules the next tick one second later; the chain continues until removeCallbacks in
		// onDestroy.
		handler.postDelayed(this, 1000);
	}

	@Override
	// 菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		mSave = menu.add("保存").setIcon(android.R.drawable.ic_menu_save);
		mShare = menu.add("分享").setIcon(android.R.drawable.ic_menu_share);
		mSave.setOnMenuItemClickListener(this);
		mShare.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	// 按下返回键时自动保存,并回到开心列表界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back saves as well, using the same logic as the save menu item.
			DriftingBottle db = new DriftingBottle();// 初始化DriftingBottle的实体类,准备好里面的三个属性
			db.setDate(date);
			db.setTime(time);
			db.setContent(etNoteContent.getText().toString());
			// The blank test trims the text but the stored content is not trimmed, so "   " is not
			// saved while " hi " is saved with its spaces.
			if (etNoteContent.getText().toString().trim().length() > 0) {// 如果内容长度大于0才会保存
				dbDao.insert(db);
			}
			// 将界面跳转
			Intent intent = new Intent(HappyAct.this, HappyListAct.class);
			startActivity(intent);
			HappyAct.this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item == mSave) {// 保存
			DriftingBottle db = new DriftingBottle();
			db.setDate(date);
			db.setTime(time);
			db.setContent(etNoteContent.getText().toString());
			if (etNoteContent.getText().toString().trim().length() > 0) {// 保存内容
				dbDao.insert(db);
			}
			Intent intent = new Intent(HappyAct.this, HappyListAct.class);
			startActivity(intent);
			finish();
		} else if (item == mShare) {// 分享
			final String[] perStyle = { "好友", "陌生人" };
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_share)
					.setTitle("选择分享类型").setItems(perStyle,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index into perStyle: 0 for "好友", 1 for "陌生人".
									switch (which) {
									case 0:
										// This opens the messaging app with the note text and no
										// recipient.
										Intent conv = new Intent(
												Intent.ACTION_SENDTO, Uri
												.parse("smsto:"));
										// The "sms_body" extra pre-fills the message with the
										// entry text.
										conv.putExtra("sms_body", etNoteContent
												.getText().toString());
										startActivity(conv);// 好友
										break;
									case 1:// 得到视图
										// A new input view is inflated on each share, so the
										// fields always start empty.
										View dialogView = getLayoutInflater()
												.inflate(R.layout.inputnum,
														null);
										num01 = (EditText) dialogView
												.findViewById(R.id.num01);
										num02 = (EditText) dialogView
												.findViewById(R.id.num02);
										num03 = (EditText) dialogView
												.findViewById(R.id.num03);
										num04 = (EditText) dialogView
												.findViewById(R.id.num04);
										num05 = (EditText) dialogView
												.findViewById(R.id.num05);
										num06 = (EditText) dialogView
												.findViewById(R.id.num06);
										num07 = (EditText) dialogView
												.findViewById(R.id.num07);
										num08 = (EditText) dialogView
												.findViewById(R.id.num08);
										num09 = (EditText) dialogView
												.findViewById(R.id.num09);
										num10 = (EditText) dialogView
												.findViewById(R.id.num10);
										num11 = (EditText) dialogView
												.findViewById(R.id.num11);

										new AlertDialog.Builder(HappyAct.this)
												.setIcon(
														android.R.drawable.ic_menu_share)
												.setTitle(
														"您可以指定某些位的号码，不写则随机")
												.setView(dialogView)
												.setPositiveButton(
														"发送",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																String num_01 = num01
																		.getText()
																		.toString();
																String num_02 = num02
																		.getText()
																		.toString();
																String num_03 = num03
																		.getText()
																		.toString();
																String num_04 = num04
																		.getText()
																		.toString();
																String num_05 = num05
																		.getText()
																		.toString();
																String num_06 = num06
																		.getText()
																		.toString();
																String num_07 = num07
																		.getText()
																		.toString();
																String num_08 = num08
																		.getText()
																		.toString();
																String num_09 = num09
																		.getText()
																		.toString();
																String num_10 = num10
																		.getText()
																		.toString();
																String num_11 = num11
																		.getText()
																		.toString();

																// A blank first field becomes "1". Typed fields are
																// used exactly as entered with no length check, so
																// typing two characters into one field makes a
																// twelve-character number.
																if (num_01
																		.length() == 0) {
																	num_01 += "1";
																	System.out
																			.println("01: + "
																					+ num_01);
																}

																if (num_02
																		.length() == 0) {
																	// Each test makes a fresh draw from 0–99. A first
																	// draw of 42 gives 42 % 3 = 0, so the digit is "3".
																	// A first draw of 43 fails that test, and the next
																	// test uses a new draw. When all three draws miss,
																	// the final else gives "5".
																	if ((int) (Math
																			.random() * 100) % 3 == 0) {
																		num_02 += "3";
																	} else if ((int) (Math
																			.random() * 100) % 3 == 1) {
																		num_02 += "5";
																	} else if ((int) (Math
																			.random() * 100) % 3 == 2) {
																		num_02 += "8";
																	} else {
																		num_02 += "5";
																	}
																	System.out
																			.println("02: + "
																					+ num_02);
																}
																if (num_03
																		.length() == 0) {
																	// The third position depends on the second. After
																	// "5" or "8" a "0" is used when the draw hits the
																	// excluded values; after any other, any digit.
																	int third = (int) (Math
																			.random() * 10);
																	// The comparisons use the whole text of the second
																	// field. A second digit of "3" uses a fresh random
																	// digit, not third. A typed value such as "13"
																	// matches none of the cases and takes any digit from
																	// third.
																	if ("3"
																			.equals(num_02)) {
																		num_03 += (int) (Math
																				.random() * 10);

																	} else if ("5"
																			.equals(num_02)) {
																		if (third != 4) {
																			num_03 += third;
																		} else {
																			num_03 += "0";

																		}
																	} else if ("8"
																			.equals(num_02)) {
																		// After "8", a draw of 1 or 4 becomes "0", so these
																		// digits never follow "8" when the third field is
																		// blank.
																		if (third != 4
																				&& third != 1) {
																			num_03 += third;
																		} else {
																			num_03 += "0";
																		}
																	} else {
																		num_03 += third;
																	}
																	System.out
																			.println("03: + "
																					+ num_03);
																}
																if (num_04
																		.length() == 0) {
																	// Positions four to eleven each get one uniformly
																	// drawn digit from 0 to 9 when left blank.
																	num_04 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("04: + "
																					+ num_04);
																}
																if (num_05
																		.length() == 0) {
																	num_05 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("05: + "
																					+ num_05);
																}
																if (num_06
																		.length() == 0) {
																	num_06 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("06: + "
																					+ num_06);
																}
																if (num_07
																		.length() == 0) {
																	num_07 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("07: + "
																					+ num_07);
																}
																if (num_08
																		.length() == 0) {
																	num_08 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("08: + "
																					+ num_08);
																}
																if (num_09
																		.length() == 0) {
																	num_09 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("09: + "
																					+ num_09);
																}
																if (num_10
																		.length() == 0) {
																	num_10 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("10: + "
																					+ num_10);
																}
																if (num_11
																		.length() == 0) {
																	num_11 += (int) (Math
																			.random() * 10);
																	System.out
																			.println("11: + "
																					+ num_11);
																}

																String telNo = "";

																// When every field is blank, the number is "1", then
																// 3, 5 or 8, then nine more random digits, for
																// eleven characters in all.
																telNo += num_01 + num_02
																		+ num_03 + num_04 + num_05
																		+ num_06 + num_07 + num_08
																		+ num_09 + num_10 + num_11;

																// A fixed Chinese prefix naming the app comes before
																// the entry text, so this is the text that gets
																// measured and sent.
																String msg = "本消息来自Android应用程序<缘分漂流瓶>,内容如下："
																		+ etNoteContent
																				.getText()
																				.toString();
																SmsManager smsManager = SmsManager
																		.getDefault();
																// The sent-status broadcast wraps an empty Intent
																// with request code 0 and no flags; the same
																// PendingIntent is given to every part sent below.
																PendingIntent sentIntent = PendingIntent
																		.getBroadcast(
																				HappyAct.this,
																				0,
																				new Intent(),
																				0);
																// A message longer than 70 characters is split with
																// divideMessage, and each part is sent on its own to
																// the same number. Shorter messages go in one call.
																if (msg
																		.length() > 70) {
																	List<String> msgs = smsManager
																			.divideMessage(msg);
																	for (String msg1 : msgs) {
																		smsManager
																				.sendTextMessage(
																						telNo,
																						null,
																						msg1,
																						sentIntent,
																						null);
																	}
																} else {
																	smsManager
																			.sendTextMessage(
																					telNo,
																					null,
																					msg,
																					sentIntent,
																					null);
																}
																// The toast shows the number the message was sent
																// to, including any randomly generated digits.
																Toast
																		.makeText(
																				HappyAct.this,
																				"投向了："
																						+ telNo,
																				Toast.LENGTH_LONG)
																		.show();
																System.out
																		.println("telNo: "
																				+ telNo);
															}
														})
												.setNegativeButton("取消", this)
												.show();
										break;
									}

								}
							}).show();
		}

		// Returning false leaves the menu item unconsumed, so normal menu handling still runs
		// after this listener.
		return false;

	}

}
