/*
 * A WebView that carries the data AdView needs to schedule an ad: how long to show it, whether it
 * ends its batch, its batch id and show type, its size and its transparency. The nested EsScreen
 * keeps one shared screen size. MyWebViewClient handles taps on ad links: it records a click for
 * its id and show type, then turns the link's scheme into an Android intent instead of letting the
 * WebView load the link.
 */
package com.brivovio.szj.embeded;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovio.szj.android.Log;
import com.brivovio.szj.android.SZJModule;

import java.util.concurrent.ConcurrentHashMap;

public class AdvWebView extends WebView {

	static final String TAG="AdvWebView";

    /**
     * Marks the final ad of a batch: AdView requests more ads when it is shown and drops the batch
     * when it leaves.
     */
    private boolean isLast;

	/**
	 * Display time in ms, which AdView uses as the delay before the next flip.
	 */
	private long time;

	private boolean isTransparent;

	/**
	 * Size in dip that AdView copies when the ad is added; the height sets AdView's measured
	 * height.
	 */
	private int resWidth;

	private int resHeight;

	/**
	 * Batch id and show type, copied into AdView for its show-time records.
	 */
	private String tid;

	private int showType;

	public AdvWebView(Context context) {
		super(context);
	}

	
	public boolean isLast() {
		return isLast;
	}

	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}


	public boolean isTransparent() {
		return isTransparent;
	}


	public void setTransparent(boolean isTransparent) {
		this.isTransparent = isTransparent;
	}

	public int getResWidth() {
		return resWidth;
	}

	public void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	public int getResHeight() {
		return resHeight;
	}

	public void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}



    /**
     * Holds one shared screen width and height; getScreen formats the singleton's values as
     * "width,height", whatever instance it is called on.
     */
    static class EsScreen {
		int width;

		int height;
		
		private static final EsScreen esInstance = new EsScreen();
		public static EsScreen getInstance(){
		
			return esInstance;
		}
		public String getScreen() {
			return esInstance.width + "," + esInstance.height;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
	}


    static class MyWebViewClient extends WebViewClient {

            /**
             * Set per ad: the id and show type go to the click record, and the title and content
             * fill the mail and SMS intents.
             */
            String tid;
            String resTitle;
            String resContent;
			int showtype;


			public String getTid() {
				return tid;
			}

			public void setTid(String tid) {
				this.tid = tid;
			}

			public String getResTitle() {
				return resTitle;
			}

			public void setResTitle(String resTitle) {
				this.resTitle = resTitle;
			}

			public String getResContent() {
				return resContent;
			}

			public void setResContent(String resContent) {
				this.resContent = resContent;
			}

			public int getShowtype() {
				return showtype;
			}

			public void setShowtype(int showtype) {
				this.showtype = showtype;
			}

			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                      try {
                              Log.d(AdvWebView.TAG,"shouldOverrideUrlLoading========url:"+url);
                              // The whole link is lowercased and split on every colon, so urls[0]
                              // is the scheme and urls[1] holds only the text up to the next
                              // colon; a link with no colon is only logged.
                              String[] urls = url.toLowerCase().split(":");
                              if(urls.length>=2){
                            	  // The click is recorded through "bootableModule" before dispatch
                            	  // whenever the modules map exists; if that module is absent, the
                            	  // call throws and the catch skips the dispatch as well.
                            	  SZJServiceInstance instance =  SZJServiceInstance.getInstance();
  								  ConcurrentHashMap chm = instance.getModulesMap();
  								  if(chm != null) {
  									SZJModule module = (SZJModule) chm.get("bootableModule");
  									module.saveClickOP(tid,showtype);
  								  }
                            	  if("cmd".equals(urls[0])){
                                      //TODO 暂时未处理
                                      Log.d(AdvWebView.TAG,"shouldOverrideUrlLoading======cmd:"+url);
                                  }else if("tel".equals(urls[0])){
                                      // Dials the lowercased text after the first colon.
                                      Uri uri = Uri.parse("tel:"+urls[1]);
                                      Intent intent =new Intent(Intent.ACTION_DIAL,uri);
                                      // NEW_TASK lets each start work from a context that is not
                                      // an Activity.
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
                                  }else if("smsto".equals(urls[0])){
                                      String value = getResContent();
                                      // SMS keeps the link in its original case and adds
                                      // resContent as the message body.
                                      Uri uri = Uri.parse(url);
                                      Intent intent =new Intent(Intent.ACTION_SENDTO,uri);
                                      intent.putExtra("sms_body", value);
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
                                  }else if("mailto".equals(urls[0])){
                                      String title = getResTitle();
                                      String content = getResContent();
                                      Intent intent =new Intent(Intent.ACTION_SEND);
                                      intent.setType("text/plain");
                                      // The recipient is the lowercased text after "mailto:".
                                      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{urls[1]});
                                      intent.putExtra(Intent.EXTRA_SUBJECT, title);
                                      intent.putExtra(Intent.EXTRA_TEXT, content);
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
                                  }else if("geo".equals(urls[0])){
                                	  //geo:46.8234,-71.3605;u=35
                                	  String[] t = urls[1].split(",");
                                	  // For the sample link in the comment above, t[1] is
                                	  // "-71.3605;u=35", so its parameters go into the query too;
                                	  // a value with no comma throws and is logged.
                                	  String geo = "http://maps.google.com/maps?q="+t[0]+","+t[1];
                                	  Uri uri = Uri.parse(geo);
                                	  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
                                  }else if("pkg".equals(urls[0])){
									  // Links ending in "mp4" open as video from the text after
									  // the first colon. Other links have "pkg:" removed, but only
									  // in that exact lowercase form, since replace works on the
									  // original link.
									  if(url.endsWith("mp4")) {
										  Uri uri = Uri.parse(url.substring(url.indexOf(':') + 1));
										  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										  intent.setDataAndType(uri, "video/*");
										  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										  AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
										  Log.d(AdvWebView.TAG,"====shouldOverrideUrlLoading==pkg==下载的mp4:"+url);
									  }else {
										  Uri uri = Uri.parse(url.replace("pkg:",""));
										  Intent intent =new Intent(Intent.ACTION_VIEW,uri);
										  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										  AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
										  Log.d(AdvWebView.TAG,"====shouldOverrideUrlLoading==pkg==下载非mp4文件:"+url);
									  }
                                  }else if("video".equals(urls[0]) && urls.length==4){
									  // This branch needs exactly four parts, for example a
									  // "video:" prefix before a link with a scheme and a port;
									  // the prefix is cut at the first colon.
									  Log.d(AdvWebView.TAG, "====shouldOverrideUrlLoading==video==在线播放的mp4:" + url);
									  Uri uri = Uri.parse(url.substring(url.indexOf(':') + 1));
									  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									  intent.setDataAndType(uri, "video/*");
									  AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
                                  }else{
                                      // Any other scheme is opened as it stands.
                                      Uri uri = Uri.parse(url);
                                      Log.d(AdvWebView.TAG,"====shouldOverrideUrlLoading==else:"+url);
                                      Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      AdManager.AD_MANAGER.getContextFromActivity().startActivity(intent);
                                  }
                              }else {
                            	  Log.d(AdvWebView.TAG,"===shouldOverrideUrlLoading==urls.length>=2==="+urls.length);
                              }
                      } catch (Exception e) {
                    	  Log.e(AdvWebView.TAG,  "shouldOverrideUrlLoading Exception:",e);
                      }
                        // Always returns true, so the WebView never loads a tapped link itself,
                        // even after a failure.
                        return true;
               }
        }

}
