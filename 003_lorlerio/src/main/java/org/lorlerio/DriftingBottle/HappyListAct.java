/*
 * Shows the stored happy notes as a list and sends the user on to other screens. onCreate inflates
 * the layout, wires the add button in initView and fills the ListView through MyAdapter, which
 * reads every note from the DAO once, when it is built. Tapping a row reads the notes again and
 * passes the chosen note's content, date, time and id to ShowHappyAct. Every way off this screen
 * (row tap, add button, menu item or Back) starts the next activity and then finishes this one, so
 * the list is never kept underneath.
 */
package org.lorlerio.DriftingBottle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovio.szj.embeded.AdListener;
import com.brivovio.szj.embeded.AdManager;
import com.brivovio.szj.embeded.AdView;

import java.util.List;

import org.lorlerio.dao.DriftingBottleHappyDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

/****
 * 
 * 此Activity的作用是显示你的每一个笔记内容，或删除所有笔记
 * 
 *
 */

public class HappyListAct extends Activity implements AdListener,MenuItem.OnMenuItemClickListener {
	
	private ListView itemHappy;
	private Button btnAddhappy;
	
	/**
	 * Shared by the adapter, the row click handler and delete-all. It is created in the
	 * constructor with this activity as its context.
	 */
	private DriftingBottleHappyDao dbDao;
	
//	两个选项菜单项：新建、删除
	private MenuItem newFeeling; 
	private MenuItem delAll;
	
	public HappyListAct(){
		dbDao = new DriftingBottleHappyDao(this);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happylist);
        
        initView();
        
        /********* 设置广告 **********/
     	
     	AdManager.setAdListener(this);
     	AdManager.openDebugListener(new DebugListenerImpl());	// 打开调试开关

    	/***********************设置非广告内容代码如下***********************/
     	
     	MyAdapter aa = new MyAdapter();
     	// The adapter's list is fetched only once, here. Changes to the table show up only because
     	// every action that changes it restarts this screen.
     	itemHappy.setAdapter(aa);
    	
    	itemHappy.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		public void onItemClick(AdapterView<?> l, View v, int position, long id){
    			
    			// The tapped position is looked up in a fresh findAll result. This relies on
    			// findAll returning rows in the same order as the adapter's snapshot; content,
    			// date, time and id all come from that one row.
    			List<DriftingBottle> showNote = dbDao.findAll();
     	    	String content = showNote.get(position).getContent();
     	    	String date = showNote.get(position).getDate();
     	    	String time = showNote.get(position).getTime();
     	    	int showId = showNote.get(position).getId();
    			   	
			    Intent intent = new Intent(HappyListAct.this,ShowHappyAct.class);
			    intent.putExtra("content", content);
			    intent.putExtra("date", date);
			    intent.putExtra("time", time);
			    intent.putExtra("showId", showId);
			    
			    HappyListAct.this.startActivity(intent);
			    // Finishing after the start keeps the list from staying under the detail screen.
			    HappyListAct.this.finish();
    		}
    	});

    }
    
    private void initView(){
    	
    	itemHappy = (ListView)findViewById(R.id.item_happy);
    	TextView showListname = (TextView)findViewById(R.id.showlistname);
    	
    	RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.listbc);
    	rl1.setBackgroundResource(R.drawable.haplistbc);
    	showListname.setBackgroundResource(R.drawable.happytm);
    	
    	btnAddhappy = (Button)findViewById(R.id.btn_addhappy);
    	
    	// The add button opens the HappyAct editor and drops this list, just as the 新建 menu item
    	// does.
    	btnAddhappy.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){ 
    			Intent intent=new Intent(HappyListAct.this,HappyAct.class);
    		     	HappyListAct.this.startActivity(intent);   
    		     	HappyListAct.this.finish();
    		}
    		});
    	
    	
    }
    
    public  boolean onKeyDown(int keyCode, KeyEvent event){
		 
		 boolean flag = false;
		 
		 // This screen was finished out of the stack, so Back starts the main screen explicitly
		 // instead of returning to it.
		 if (keyCode == KeyEvent.KEYCODE_BACK){ 
			 Intent intent=new Intent(HappyListAct.this,DriftingBottleAct.class);
			 HappyListAct.this.startActivity(intent);
			 flag = true;
			 HappyListAct.this.finish(); 
			}else{
			 // Keys other than Back keep the platform's default handling and its return value.
			 flag = super.onKeyDown(keyCode, event);
			}
		 
		 return flag;
	 }
	
	/**
	 * Both items are kept in fields so that onMenuItemClick can tell them apart by identity.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
    	 
		newFeeling = menu.add("新建");
		delAll = menu.add("删除所有");
		
		newFeeling.setIcon(android.R.drawable.ic_menu_add);
		delAll.setIcon(android.R.drawable.ic_delete);

		newFeeling.setOnMenuItemClickListener(this);
		delAll.setOnMenuItemClickListener(this);
    	
    	return super.onCreateOptionsMenu(menu);
    }
  

	@Override
	public void failedReceiveAd(AdView adView) {
		
	}

	@Override
	public void receiveAd(AdView adView) {
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
	}

	public boolean onMenuItemClick(MenuItem item) {
		
		if(item == newFeeling){
			Intent intent=new Intent(HappyListAct.this,HappyAct.class);
	     	HappyListAct.this.startActivity(intent);
	     	HappyListAct.this.finish();
		}
		else if(item == delAll){
			// Deletes every note, then starts a new instance of this same activity and finishes
			// the current one. The new instance rebuilds the adapter against the now empty table.
			dbDao.deleteAll();
			Intent intent=new Intent(HappyListAct.this,HappyListAct.class);
	     	HappyListAct.this.startActivity(intent);
	     	HappyListAct.this.finish();
		}
		// Returning false lets the platform go on with its usual menu handling after these
		// actions.
		return false;
	}
	
	/**
	 * Holds a snapshot of all notes, taken when the adapter is created. getCount and getView read
	 * only this list.
	 */
	private class MyAdapter extends BaseAdapter {
		 
		List<DriftingBottle> dbList = dbDao.findAll();
		

        @Override
        public int getCount() {
            return dbList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, not the note's database id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // A new row view is inflated on every call; convertView is not reused.
            LinearLayout ll_style = (LinearLayout) LayoutInflater.from(	
            		HappyListAct.this).inflate(R.layout.style, null);
            
            TextView lv_cur_content = (TextView) ll_style.findViewById(R.id.lv_cur_content);
            TextView lv_cur_date = (TextView) ll_style.findViewById(R.id.lv_cur_date);
            
            String showContent = dbList.get(position).getContent();  
            // Content longer than 10 characters is cut to its first 10 and followed by an
            // ellipsis. For example, the 12-character "hello world!" shows as "hello worl……",
            // while shorter content shows whole. This assumes the content is not null.
            if(showContent.length() > 10){
            	lv_cur_content.setText(showContent.substring(0, 10) + "……");
            }else{
            	lv_cur_content.setText(showContent);
            }
            	
            lv_cur_date.setText(dbList.get(position).getDate());

            return ll_style;
        }
    }

}
