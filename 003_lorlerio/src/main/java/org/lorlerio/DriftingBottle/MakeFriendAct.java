/*
 * Lets the user write a note under a live clock, save it to the make-friend table, or share its
 * text by SMS. onCreate posts this activity as a Runnable on a main-thread Handler; run fills the
 * date and time fields and reposts itself every second until onDestroy removes it. Saving through
 * the menu or Back stores the note with the latest date and time only when the text is not blank,
 * then opens MakeFriendListAct and finishes. Sharing either opens the messaging app with the note
 * as its body, or builds an 11-digit number from a dialog of digit fields, filling blanks at
 * random, and sends the note straight to it.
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

import org.lorlerio.dao.DriftingBottleMakeFriendDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

/****
 * 
 * 此Activity的作用是编写笔记内容，可以保存，或通过短信分享(发送给好友或随机号码)
 * 
 *
 */

public class MakeFriendAct extends Activity implements AdListener,Runnable,MenuItem.OnMenuItemClickListener{
	
	private EditText etNoteContent;
	private TextView tvCurdate;
	private TextView tvCurtime;
	
	/**
	 * These hold the last date and time formatted by run. They stay null until its first pass, and
	 * the save paths store whatever they hold at that moment.
	 */
	private String date;
	private String time;
	
	/**
	 * One field per digit of the target number. They are rebound each time the stranger dialog is
	 * inflated and are read in its send button.
	 */
	private EditText num01,num02,num03,num04,num05,num06,num07,num08,num09,num10,num11;
	
	private MenuItem mSave ;
	private MenuItem mDel ;
	private MenuItem mShare;

	private Handler handler;
	private DriftingBottleMakeFriendDao dbDao;
	
	public MakeFriendAct(){
		dbDao= new DriftingBottleMakeFriendDao(this);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.writefeeling);
        
    	initView();
        
        /********* 设置广告 **********/
     	
     	AdManager.setAdListener(this);
     	AdManager.openDebugListener(new DebugListenerImpl());	// 打开调试开关
     	
    	/************非广告内容代码如下****************/

    	handler = new Handler();
    	handler.post(this);
    	
    }
    
    private void initView(){
    	
    	etNoteContent=(EditText)findViewById(R.id.et_notecontent);
    	tvCurdate=(TextView) findViewById(R.id.tv_cur_date);
    	tvCurtime=(TextView)findViewById(R.id.tv_cur_time);
    	
    }
    
	@Override
	public void failedReceiveAd(AdView adView) {
		
	}

	@Override
	public void receiveAd(AdView adView) {
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
		// Removes the pending repost so the once-a-second loop stops with the activity.
		handler.removeCallbacks(this);
		
	}
	
	// 每秒刷新一次当前日期和时间
	public void run(){
		
		// A fresh Calendar on each pass gives the current local time.
		Calendar calendar = Calendar.getInstance();
		String year = calendar.get(Calendar.YEAR)+"";
		// Calendar months start at 0, so January gives "1" after the +1. Month and day are not
		// padded.
		String month = (calendar.get(Calendar.MONTH)+1)+"";
		String day = calendar.get(Calendar.DAY_OF_MONTH)+"";
		String hour = calendar.get(Calendar.HOUR_OF_DAY)+"";
		String minute = calendar.get(Calendar.MINUTE)+"";
		String second = calendar.get(Calendar.SECOND)+"";
		// Sunday is shown as (七) and Monday to Saturday as (一) to (六).
		int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
		String weekDay = "";
		
		// Single-digit parts get a leading zero: 7 seconds becomes "07", so the time reads like
		// "09 : 05 : 07".
		if(second.length()==1){ second="0"+second; }
		if(minute.length()==1){ minute="0"+minute; }
		if(hour.length()==1){ hour="0"+hour; }
		
		switch (nowDay) {
		case Calendar.SUNDAY:
			weekDay += "(七)";
			break;
		case Calendar.MONDAY:
			weekDay += "(一)";
			break;
		case Calendar.TUESDAY:
			weekDay += "(二)";
			break;
		case Calendar.WEDNESDAY:
			weekDay += "(三)";
			break;
		case Calendar.THURSDAY:
			weekDay += "(四)";
			break;
		case Calendar.FRIDAY:
			weekDay += "(五)";
			break;
		case Calendar.SATURDAY:
			weekDay += "(六)";
			break;
			}
		
		date = year + "年" + month +"月" +day+ "日" + " " +weekDay;
		time = hour + " : " + minute +" : " + second;
		
		tvCurdate.setText(date);
		tvCurtime.setText(time);

		// Reposting with a 1000 ms delay keeps the clock loop running; only the removal in
		// onDestroy ends it.
		handler.postDelayed(this, 1000);
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	 
		mSave = menu.add("保存");
		mShare = menu.add("分享");
		
		mSave.setIcon(android.R.drawable.ic_menu_save);
		mShare.setIcon(android.R.drawable.ic_menu_share);
		
    	mSave.setOnMenuItemClickListener(this);
    	mShare.setOnMenuItemClickListener(this);
    	
    	return super.onCreateOptionsMenu(menu);
    }
	
	public  boolean onKeyDown(int keyCode, KeyEvent event){
		 
		 boolean flag = false;
		 
		 // Back saves the same way as the 保存 item: only text that is non-blank after trim is
		 // inserted, then the list screen is started and this one finished. The key event is
		 // reported as handled.
		 if (keyCode == KeyEvent.KEYCODE_BACK){ 
			DriftingBottle db =new DriftingBottle();
			db.setDate(date);
			db.setTime(time);
			db.setContent(etNoteContent.getText().toString()); 
			
			if(etNoteContent.getText().toString().trim().length()>0){
				dbDao.insert(db);
			}
			  
			Intent intent=new Intent(MakeFriendAct.this,MakeFriendListAct.class);
			MakeFriendAct.this.startActivity(intent);
			 
			flag = true;
			MakeFriendAct.this.finish(); 
			}else{
			 flag = super.onKeyDown(keyCode, event);
			}
		 
		 return flag;
	 }

	public boolean onMenuItemClick(MenuItem item) {
		// Same save path as Back, but here the return value stays false.
		if(item == mSave){
			DriftingBottle db =new DriftingBottle();
			db.setDate(date);
			db.setTime(time);
			db.setContent(etNoteContent.getText().toString());
			
			if(etNoteContent.getText().toString().trim().length()>0){
				dbDao.insert(db);
			}
			  
			Intent intent=new Intent(MakeFriendAct.this,MakeFriendListAct.class);
			MakeFriendAct.this.startActivity(intent);
			 
			MakeFriendAct.this.finish(); 

		}
			
		else if(item == mShare){
			// Index 0 shares with a friend through the messaging app; index 1 sends to a generated
			// number.
			String[] perStyle = { "好友","陌生人" };
   
			AlertDialog.Builder d = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_menu_share).setTitle("选择分享类型").setItems(
					perStyle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// This opens the messaging app with the note text and no
								// recipient.
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
							    // The sms_body extra prefills the text the messaging app shows.
							    intent.putExtra("sms_body", etNoteContent.getText().toString());
							     MakeFriendAct.this.startActivity(intent);
								break;
								
							case 1:
								
								LayoutInflater factory = getLayoutInflater();
								// A fresh view is inflated each time, so digits typed in an
								// earlier share are not kept.
								final View textEntryView = factory.inflate(R.layout.inputnum, null);
								
								num01 = (EditText)textEntryView.findViewById(R.id.num01);
								num02 = (EditText)textEntryView.findViewById(R.id.num02);
								num03 = (EditText)textEntryView.findViewById(R.id.num03);
								num04 = (EditText)textEntryView.findViewById(R.id.num04);
								num05 = (EditText)textEntryView.findViewById(R.id.num05);
								num06 = (EditText)textEntryView.findViewById(R.id.num06);
								num07 = (EditText)textEntryView.findViewById(R.id.num07);
								num08 = (EditText)textEntryView.findViewById(R.id.num08);
								num09 = (EditText)textEntryView.findViewById(R.id.num09);
								num10 = (EditText)textEntryView.findViewById(R.id.num10);
								num11 = (EditText)textEntryView.findViewById(R.id.num11);
								
								 
								new AlertDialog.Builder(MakeFriendAct.this).setIcon(android.R.drawable.ic_menu_share).setTitle(
								 "您可以指定某些位的号码，不写则随机").setView(
								 textEntryView).setPositiveButton("发送",
								 new DialogInterface.OnClickListener() {
								 
							 public void onClick(DialogInterface dialog,int whichButton) {
								  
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
		    					 
								 
								// A blank first digit becomes "1"; appending an int to a String
								// adds its decimal text.
								if(num_01.length()==0){
									num_01+=1;
									System.out.println("01: + " + num_01);
								}
								// Each condition draws a fresh random value, so the three tests
								// are independent. A 3 comes from the first draw having remainder
								// 0, a 5 from the second having remainder 1, an 8 from the third
								// having remainder 2. If none of them match, the else also gives
								// 5.
								if(num_02.length()==0){
									if((int)(Math.random()*100)%3==0){
										num_02 += 3; 
									}else if((int)(Math.random()*100)%3==1){
										num_02 += 5;
									}else if((int)(Math.random()*100)%3==2){
										num_02 += 8; 
									}else{
										num_02 += 5;
									}
									
									System.out.println("02: + " + num_02);
								}
								// After "5" or "8" a drawn excluded digit gives 0 instead.
								if(num_03.length()==0){
									// third is drawn from 0 to 9 up front. The "3" branch ignores
									// it and draws again. A second digit matching none of the
									// three strings, for example one typed by the user, keeps
									// third as it is.
									int third = (int)(Math.random()*10);
									if("3".equals(num_02)){
										num_03+=((int)(Math.random()*10));
									}else if("5".equals(num_02)){
										if(third!=4){
											num_03+=third;
										}else{num_03+=0;}
									}else if("8".equals(num_02)){
										if(third!=4 && third!=1){
											num_03+=third;
										}else{
											num_03+=0;
										}
									}else{
										num_03+=third;
									}
									System.out.println("03: + " + num_03);
								}
								// Digits four to eleven are each a draw from 0 to 9 when left
								// blank. Typed text is used as entered, with no check that it is a
								// single digit.
								if(num_04.length()==0){
									num_04+=((int)(Math.random()*10));
									System.out.println("04: + " + num_04);
								}
								if(num_05.length()==0){
									num_05+=((int)(Math.random()*10));
									System.out.println("05: + " + num_05);
								}
								if(num_06.length()==0){
									num_06+=((int)(Math.random()*10));
									System.out.println("06: + " + num_06);
								}
								if(num_07.length()==0){
									num_07+=((int)(Math.random()*10));
									System.out.println("07: + " + num_07);
								}
								if(num_08.length()==0){
									num_08+=((int)(Math.random()*10));
									System.out.println("08: + " + num_08);
								}
								if(num_09.length()==0){
									num_09+=((int)(Math.random()*10));
									System.out.println("09: + " + num_09);
								}
								if(num_10.length()==0){
									num_10+=((int)(Math.random()*10));
									System.out.println("10: + " + num_10);
								}
								if(num_11.length()==0){
									num_11+=((int)(Math.random()*10));
									System.out.println("11: + " + num_11);
								}
								
								// The fields are joined in order. With every field blank the
								// result has 11 digits, but typed entries can make it longer or
								// shorter.
								String telNo ="";
								
								telNo+=num_01;telNo+=num_02;telNo+=num_03;telNo+=num_04;telNo+=num_05;
								telNo+=num_06;telNo+=num_07;telNo+=num_08;telNo+=num_09;telNo+=num_10;
								telNo+=num_11;
								  
								        String msg = "本消息来自Android应用程序<缘分漂流瓶>,内容如下：" + etNoteContent.getText().toString() ;
										SmsManager smsManager = SmsManager.getDefault();
				   	                    PendingIntent sentIntent = PendingIntent.getBroadcast(MakeFriendAct.this,0, new Intent(), 0);
				   	                    // Messages over 70 characters, the one-part limit for SMS
				   	                    // text carrying Chinese characters, are split by
				   	                    // divideMessage. Each part is sent separately to the same
				   	                    // number with the same sent intent.
				   	                    if(msg.length()>70){
											List<String> msgs = smsManager.divideMessage(msg);
											for(String msg1 : msgs) { 
												smsManager.sendTextMessage(telNo, null, msg1, sentIntent, null);
											}
				   	                    }else{
				   	                    smsManager.sendTextMessage(telNo, null, msg, sentIntent , null);	
				   	                    }
				   	                    
				   	                    // The toast shows the number that was used, so the user
				   	                    // sees where the note went.
				   	                    Toast.makeText(MakeFriendAct.this, "投向了：" + telNo , Toast.LENGTH_LONG).show();
				   	                    System.out.println("telNo: " + telNo);
				   	                    
								 } 
				   	               }).setNegativeButton("取消",this).show();
			  
								break;
							// The nested dialog passes this same listener as its cancel button, so
							// that button's negative value lands here and nothing happens.
							default:
								break;
							}
						}
					});

			d.show();
		}
		// Returning false leaves further menu handling to the platform.
		return false;
	}

}
