/*
 * Shows one bottle handed over by a list screen, lets the user edit, delete or save it, and shares
 * its text by SMS. onCreate reads the content, date, time, showId and table extras; table selects
 * which DAO delete and update use, and a missing or unknown table falls back to the happy DAO.
 * Saving from the menu or pressing back writes the edited text, or deletes the bottle when the
 * text is blank, and then opens HappyListAct. Sharing either opens the messaging app with the
 * text, or builds an eleven-part number from user input and random digits and sends the text to it
 * through SmsManager.
 */
package org.lorlerio.DriftingBottle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.List;

import org.lorlerio.dao.DriftingBottleGrievanceDao;
import org.lorlerio.dao.DriftingBottleHappyDao;
import org.lorlerio.dao.DriftingBottleMakeFriendDao;
import org.lorlerio.dao.DriftingBottleSadDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

public class ShowHappyAct extends Activity implements AdListener,
		MenuItem.OnMenuItemClickListener {
	// 数据库
	private DriftingBottleHappyDao dbDao = new DriftingBottleHappyDao(this);

	private TextView scCurDate, scCurTime;
	private EditText scNoteContent;

	// 删除、共享、保存
	private MenuItem delete, share, save;

	/**
	 * Id of the bottle on screen, taken from the "showId" extra and used as the key for every
	 * delete and update.
	 */
	private Integer showId;
	// 瓶子所在的表: 伤心、抱怨、交友列表传来, 开心列表不传
	private String table;

	// 号码
	private EditText num01, num02, num03, num04, num05, num06, num07, num08, num09, num10, num11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcontent);
		initView();

		AdManager.setAdListener(this);
		AdManager.openDebugListener(new DebugListenerImpl());

		Intent intent = getIntent();
		// The starting intent must carry extras, because getExtras is dereferenced here without a
		// check.
		String content = intent.getExtras().getString("content");
		String date = intent.getExtras().getString("date");
		String time = intent.getExtras().getString("time");
		// Bundle.getInt returns 0 when "showId" is absent.
		showId = intent.getExtras().getInt("showId");
		// getString gives null when the sender leaves out "table", and delete and update then use
		// the happy DAO.
		table = intent.getExtras().getString("table");

		scCurDate.setText(date);
		scCurTime.setText(time);
		scNoteContent.setText(content);
	}

	// 初始化
	private void initView() {
		
		scCurDate = (TextView) findViewById(R.id.sc_cur_date);
		scCurTime = (TextView) findViewById(R.id.sc_cur_time);
		scNoteContent = (EditText) findViewById(R.id.sc_notecontent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// 监听到BACK键被按下后跳转
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DriftingBottle note = new DriftingBottle();
			// Blank or whitespace-only text deletes the bottle instead of saving an empty note;
			// otherwise only the content and id are set on the note passed to update.
			if (scNoteContent.getText().toString().trim().length() == 0) {
				delete(showId);
			} else {
				note.setContent(scNoteContent.getText().toString());
				note.setId(showId);
				update(note);
			}
			Intent intent = new Intent(this, HappyListAct.class);
			startActivity(intent);
			finish();
			consumed = true;
		} else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

	// 在瓶子所在的表中删除
	private void delete(int id) {
		// Putting the constant first in equals lets a null table fall through to the else branch
		// instead of throwing.
		if ("sad".equals(table)) {
			new DriftingBottleSadDao(this).delete(id);
		} else if ("grievance".equals(table)) {
			new DriftingBottleGrievanceDao(this).delete(id);
		} else if ("makefriend".equals(table)) {
			new DriftingBottleMakeFriendDao(this).delete(id);
		} else {
			dbDao.delete(id);
		}
	}

	// 在瓶子所在的表中更新
	private void update(DriftingBottle note) {
		if ("sad".equals(table)) {
			new DriftingBottleSadDao(this).update(note);
		} else if ("grievance".equals(table)) {
			new DriftingBottleGrievanceDao(this).update(note);
		} else if ("makefriend".equals(table)) {
			new DriftingBottleMakeFriendDao(this).update(note);
		} else {
			dbDao.update(note);
		}
	}

	public void failedReceiveAd(AdView adView) {

	}

	public void receiveAd(AdView adView) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items are stored in fields so onMenuItemClick can compare them by identity.
		delete = menu.add("删除").setIcon(android.R.drawable.ic_menu_delete);
		save = menu.add("保存").setIcon(android.R.drawable.ic_menu_save);
		share = menu.add("分享").setIcon(android.R.drawable.ic_menu_share);
		delete.setOnMenuItemClickListener(this);
		save.setOnMenuItemClickListener(this);
		share.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemClick(MenuItem item) {
		if (item == delete) {
			// Delete removes the stored bottle whatever has been typed into the editor.
			delete(showId);
			Intent intent = new Intent(ShowHappyAct.this, HappyListAct.class);
			startActivity(intent);
			finish();
		} else if (item == save) {
			DriftingBottle note = new DriftingBottle();
			if (scNoteContent.getText().toString().trim().length() == 0) {
				delete(showId);
			} else {
				note.setContent(scNoteContent.getText().toString());
				note.setId(showId);
				update(note);
			}

			Intent intent = new Intent(ShowHappyAct.this, HappyListAct.class);
			startActivity(intent);
			finish();
		} else if (item == share) {
			// The positions of these labels, 0 and 1, are the which values handled in the switch
			// below.
			String[] perStyle = new String[] { "好友", "陌生人" };

			new AlertDialog.Builder(ShowHappyAct.this)
					.setIcon(android.R.drawable.ic_menu_share)
					.setTitle("选择分享类型")
					.setItems(perStyle, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// which 0 opens the messaging app with the note text and no recipient.
							// which 1 builds a recipient number from the eleven boxes.
							switch (which) {
							case 0:
								Intent intent = new Intent(Intent.ACTION_SENDTO,
										Uri.parse("smsto:"));
								intent.putExtra("sms_body", scNoteContent.getText().toString());
								startActivity(intent);
								break;
							case 1:
								
								// The eleven boxes are kept in activity fields so the send
								// listener can read them later; each time this case runs, the
								// layout is inflated again and the fields are overwritten.
								View layout = getLayoutInflater().inflate(R.layout.inputnum, null);
								
								num01 = (EditText) layout.findViewById(R.id.num01);
								num02 = (EditText) layout.findViewById(R.id.num02);
								num03 = (EditText) layout.findViewById(R.id.num03);
								num04 = (EditText) layout.findViewById(R.id.num04);
								num05 = (EditText) layout.findViewById(R.id.num05);
								num06 = (EditText) layout.findViewById(R.id.num06);
								num07 = (EditText) layout.findViewById(R.id.num07);
								num08 = (EditText) layout.findViewById(R.id.num08);
								num09 = (EditText) layout.findViewById(R.id.num09);
								num10 = (EditText) layout.findViewById(R.id.num10);
								num11 = (EditText) layout.findViewById(R.id.num11);
								
								
								new AlertDialog.Builder(ShowHappyAct.this)
										.setIcon(android.R.drawable.ic_menu_share)
										.setTitle("您可以指定某些位的号码，不写则随机")
										.setView(layout)
										.setPositiveButton("发送",
												new DialogInterface.OnClickListener() {
		
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Each box holds what the user typed for one
														// position; an empty box is filled below, and a
														// filled box is used as typed, except that the third
														// is checked against the second.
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
														
														// 01
														if (num_01.length() == 0) {
															// Appending the int 1 to the empty string makes the
															// first position "1".
															num_01 = num_01 + 1;
															System.out.println("01: + "+num_01);
														}
														// 02
														if (num_02.length() == 0) {
															// Each test draws a fresh random number: 3 is chosen
															// when the first draw divides by 3, otherwise a
															// second draw gives 5 on remainder 1, otherwise a
															// third gives 8 on remainder 2, and 5 is the
															// fallback when all three miss.
															if ((int) (Math.random() * 100) % 3 == 0) {
																num_02 = num_02 + 3;
															} else if ((int) (Math
																	.random() * 100) % 3 == 1) {
																num_02 = num_02 + 5;
															} else if ((int) (Math
																	.random() * 100) % 3 == 2) {
																num_02 = num_02 + 8;
															} else {
																num_02 = num_02 + 5;
															}
															System.out.println("02: + "+num_02);
														}
														
														// 03
														if (num_03.length() == 0) {
															// The random third digit depends on the second. After
															// 5 or 8 a drawn excluded digit gives 0 instead.
															int third = (int) (Math.random() * 10);
															if ("3".equals(num_02)) {
																// After 3, any digit 0–9 is drawn, from its own
																// random call rather than from third.
																num_03 = num_03
																		+ (int) (Math
																				.random() * 10);
		
															} else if ("5".equals(num_02)) {
																// For example, a third of 4 after 5 gives "0", and a
																// third of 7 gives "7".
																if (third != 4) {
																	num_03 = num_03 + third;
																} else {
																	num_03 = num_03 + 0;
																}
															} else if ("8".equals(num_02)) {
																if (third == 4 || third == 1) {
																	num_03 = num_03 + 0;
																} else {
																	num_03 = num_03 + third;
																}
															} else {
																num_03 = num_03 + third;
															}
															System.out.println("03: + "+num_03);
														} else if(num_03.length() != 0){
															
															// A typed third digit is corrected only for these
															// pairs; a toast tells the user and the position
															// becomes "5". The second part compared here may be
															// typed or random.
															if("8".equals(num_02) && ("4".equals(num_03) || "1".equals(num_03))){
																Toast.makeText(ShowHappyAct.this, "无181或184号段，已改为185", Toast.LENGTH_LONG).show();
																num_03 = "5";
															}else if("5".equals(num_02) && "4".equals(num_03)){
																Toast.makeText(ShowHappyAct.this, "无154号段，已改为155", Toast.LENGTH_LONG).show();
																num_03 = "5";
															}
														}
														// 04
														if (num_04.length() == 0) {
															// Positions 4 to 11 each take a uniform digit when
															// left empty: Math.random() is in [0,1), so times 10
															// truncated gives 0 to 9.
															num_04 = num_04 + (int) (Math.random() * 10);
															System.out.println("04: + "+num_04);
														}
														// 05
														if (num_05.length() == 0) {
															num_05 = num_05 + (int) (Math.random() * 10);
															System.out.println("05: + "+num_05);
														}
														// 06
														if (num_06.length() == 0) {
															num_06 = num_06 + (int) (Math.random() * 10);
															System.out.println("06: + "+num_06);
														}
														// 07
														if (num_07.length() == 0) {
															num_07 = num_07 + (int) (Math.random() * 10);
															System.out.println("07: + "+num_07);
														}
														// 08
														if (num_08.length() == 0) {
															num_08 = num_08 + (int) (Math.random() * 10);
															System.out.println("08: + "+num_08);
														}
														// 09
														if (num_09.length() == 0) {
															num_09 = num_09 + (int) (Math.random() * 10);
															System.out.println("09: + "+num_09);
														}
														// 10
														if (num_10.length() == 0) {
															num_10 = num_10 + (int) (Math.random() * 10);
															System.out.println("10: + "+num_10);
														}
														// 11
														if (num_11.length() == 0) {
															num_11 = num_11 + (int) (Math.random() * 10);
															System.out.println("11: + "+num_11);
														}
														
														
														String telNo = "";

														// The number is the eleven parts joined in order; a
														// typed part adds as many characters as it holds, so
														// the result has eleven characters only when each
														// typed part has exactly one.
														telNo = telNo + num_01+num_02+num_03+num_04+num_05+num_06
																+num_07+num_08+num_09+num_10+num_11;
														
														//内容处理
														String msg = "本消息来自Android应用程序<缘分漂流瓶>,内容如下：" + scNoteContent.getText().toString();
														SmsManager smsManager = SmsManager.getDefault();
														// The broadcast PendingIntent wraps an empty Intent
														// with request code 0 and is passed as the sent
														// callback on every sendTextMessage call below.
														PendingIntent sentIntent = PendingIntent.getBroadcast(ShowHappyAct.this, 0, new Intent(), 0);
														
														//如果内容过长，则需要拆分后发送
														if(msg.length()>70){
															List<String> msgs = smsManager.divideMessage(msg);
															for(String msg1 : msgs){
																smsManager.sendTextMessage(telNo, null, msg1, sentIntent, null);
															}
														}else{
															smsManager.sendTextMessage(telNo, null, msg, sentIntent, null);
														}
														
														System.out.println(msg);
														// The toast shows the generated or typed number, so
														// the user learns where the bottle went.
														Toast.makeText(
																ShowHappyAct.this,
																"投向了："+telNo,
																Toast.LENGTH_LONG)
																.show();
														System.out.println("telNo: "
																+ telNo
																+ scNoteContent
																		.getText()
																		.toString());
		
													}
		
												}).setNegativeButton("取消", this)
										.show();
								break;
							// The number dialog's cancel button reuses this listener, and its
							// which value is DialogInterface.BUTTON_NEGATIVE, a negative constant
							// that lands here, so cancelling only closes the dialog.
							default:
								break;
							}
						}

					}).show();
		}
		// Returning false leaves further handling of the selected item to the menu framework.
		return false;
	}

}
