/*
 * Bridges native game code to Android UI and an in-app billing library. init stores the activity
 * and context in static fields that every later call reads, so it must run first. setSMS looks up
 * a goods name and price by index in two parallel arrays and opens the library's order view. It
 * then reports the outcome on the UI thread through the native GetBuy or GeFailure callbacks.
 * Other entry points open web pages or dialogs, and QuitGame routes an exit code through a static
 * Handler that shows a confirmation dialog.
 */
package talravo.smsPack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garreren.client.CasgameInterface;
import com.obdaren.zjkb.WebViewActivity;

public class JniTestHelper {

    /**
     * Initial value of GameSmS, which MoreGames switches on.
     */
    public static final int China_Mobile_Market = 0x63;
	
    public static Context context = null;
    public static int GameSmS = China_Mobile_Market;
    public static int SIM_ID;
	static Activity instance;
	static Intent intent;
	static Intent intent1;
    /**
     * @Fields prices 计费点【移动编号对应价格】
     */
    private static final int[] prices =  new int[] { 
			1, 
			200,
			200, 
			200, 
			400,
			600, 
			2000 
	};

	/**
	 * Parallel to prices: index i names the goods whose price is prices[i]. Both arrays must keep
	 * the same length and order, seven entries at indices 0 to 6.
	 */
	private static final String[] goodName = new String[]{
		"小礼袋", "补充炸弹","补充护甲", "原地复活", "补充金币", "火力礼包1", "火力礼包2" 
	};
	
	/**
	 * Must run before the other methods here, since they dereference instance. If the library's
	 * init returns false, a dialog retries init when the user confirms. payReg runs without
	 * waiting for that dialog, and any exception from the library is swallowed.
	 */
	public static void init(Activity activity,Context c){
		intent1 = new Intent(Intent.ACTION_VIEW);
		String url = "http://a.10086.cn/pams2/s/s.do?c=211&j=l&sflag=1&mmsg=ExampleStudio&lnpsgt=all&lnpspn=1&lnpsk=%E6%88%98%E5%9C%B0&lnpsr=1&lnpst=0&cuid=YOUR_CUID&gId=YOUR_GAME_ID&blockId=17317&p=72&lnpsid=YOUR_SEARCH_ID";
		intent1.setData(Uri.parse(url));
		instance = activity;
		context = c;
		try {
			boolean isInit = CasgameInterface.init(instance);
			if (!isInit) {
				new AlertDialog.Builder(instance)
						.setMessage(
								"允许获取位置信息，" + "将获得更好的游戏体验"
										+ "，下次请务必选择允许。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											CasgameInterface.init(instance);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).create().show();
			}
			CasgameInterface.payReg(instance, null);
		} catch (Exception e) {

		}
	}

    /**
     * Returns 1 only when the carrier lookup yields TYPE_CM, otherwise 0.
     */
    public static int iShowDaysLibao(){
        int Type = TelephoneUtils.getProvidersType(instance);
		if(Type==TelephoneUtils.TYPE_CM){
			return 1;
		}else{
        	return 0;
        }
    }
    
    private static void showTipDialog(String title, String content) {
    }
   

    public static void GOHome(){
    }
    
    public static void goChoujiang(){
    	
    	// The page URL carries the value from TelephoneUtils.getIMSI, which may be built from the
    	// operator code and IMEI digits rather than read from the SIM.
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent in = new Intent(instance,WebViewActivity.class);
				  in.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				  in.putExtra("includeUrl", "http://m.casgame.cn:9448/award/index.php?imsi="+TelephoneUtils.getIMSI(instance));
				  instance.startActivity(in);
			}
		});
    	 
    }
    
    public static void goExchange(){
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				   Toast.makeText(instance, "兑换奖品", Toast.LENGTH_SHORT).show();
			}
		});
    	
    }
    
    /**
     * Index i selects both name and price, so it must be 0 to 6 or the array lookup throws. It is
     * also kept in SIM_ID, which the result handler reads later, so a second call before the first
     * result arrives changes which id is reported.
     */
    public static void setSMS(int i) {
		SIM_ID = i;
    	int Type = TelephoneUtils.getProvidersType(instance);
		// Among the trailing int arguments, the second is 1 for TYPE_CM devices and 0 otherwise.
		CasgameInterface.orderView(instance, 
				 goodName[SIM_ID],prices[SIM_ID],
				 "变形战机", 
                "示例游戏工作室",
                "000-00000000", 
                 new Handler(Looper.getMainLooper()) {
					@Override
            		public void handleMessage(final Message msg) {
            		final int ret = msg.what;
            		// The switch has only a default branch, so every message takes this path. A
            		// what of 0 counts as success and any other value as failure.
            		switch (ret) {
						default:{
							instance.runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
									 if (ret == 0) {
		            					 GetBuy(SIM_ID);
		                                 Toast.makeText(instance , "获取成功", Toast.LENGTH_SHORT).show();
		                             } else {
		                            	 GeFailure(SIM_ID);
		                                 Toast.makeText(instance , "获取失败", Toast.LENGTH_SHORT).show();
		                             }
								 }
							 });
						break;
						}
            		}
            	}},0,Type==TelephoneUtils.TYPE_CM?1:0,0,0,0);
	}
	
	  /**
	   * Implemented in native code; GetBuy and GeFailure receive the goods index that was passed
	   * to setSMS.
	   */
	  public static native void exitGame();
	    
	    public static native void GetBuy(int GoodId);
	    
	    public static native void GeFailure(int GoodId);
	    
	    public static native void exitApp();

	    public static native void exchange(int code);
    /**
     * 打开更多游戏页面
     */
	   static void MoreGames() {
	    	intent = new Intent(Intent.ACTION_VIEW);
	        // Both branches open the same page, so the value of GameSmS does not change which page
	        // opens.
	        switch (GameSmS) {
				case China_Mobile_Market:{ 
					intent.setData(Uri.parse("http://a.10086.cn/pams2/s/s.do?c=211&j=l&sflag=1&mmsg=ExampleStudio&lnpsgt=all&lnpspn=1&lnpsk=%E6%88%98%E5%9C%B0&lnpsr=1&lnpst=0&cuid=YOUR_CUID&gId=YOUR_GAME_ID&blockId=17317&p=72&lnpsid=YOUR_SEARCH_ID"));
					instance.startActivity(intent);
					break;
				}
				default:{
					intent.setData(Uri.parse("http://a.10086.cn/pams2/s/s.do?c=211&j=l&sflag=1&mmsg=ExampleStudio&lnpsgt=all&lnpspn=1&lnpsk=%E6%88%98%E5%9C%B0&lnpsr=1&lnpst=0&cuid=YOUR_CUID&gId=YOUR_GAME_ID&blockId=17317&p=72&lnpsid=YOUR_SEARCH_ID"));
					instance.startActivity(intent);
					break;
				}
			}
	    }
	    	    
	    /*退出游戏调用方法 */
		public static void ExitGameActivity() {
			
		}

	    public static void dailyGift(){
	    	instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Only TYPE_CM devices place an order; for others this runnable does nothing.
					int phoneType = TelephoneUtils.getProvidersType(instance);
					if (phoneType == TelephoneUtils.TYPE_CM){ // 移动用户
						CasgameInterface.order(instance, 1, null, null);
					}
				}
			});
	    }
	    
       //退出
       public static void QuitGame(int code){
     	  // Posts the code to mHandler so the dialog is built on the handler's looper. Only codes
     	  // 0 and 1 show a dialog; other codes are ignored.
     	  mHandler.sendEmptyMessage(code);
        }
     	  
     	 public static Handler mHandler = new Handler(){
	     	 public void handleMessage(Message msg) {
	     		switch (msg.what) {
	     		case 0:
	     			// Code 0 confirms by finishing the stored activity. The dialog uses the
	     			// context saved by init.
	     			new AlertDialog.Builder(context)
	     			.setMessage("是否确定退出游戏")
	     			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	     				public void onClick(DialogInterface dialog, int whichButton) {
	     	                    instance.finish();
	     				}
	     			})
	     			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	     				public void onClick(DialogInterface dialog, int whichButton) {
	     				}
	     			}).create().show();
	     			break;
	     		case 1:
	     			 // Code 1 confirms by calling native exitApp instead of finishing the
	     			 // activity.
	     			 new AlertDialog.Builder(context)
	     			 .setTitle(" ")
	     			 .setMessage("是否确定退出游戏")//设置显示的内容
	     			 .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	     			   @Override
	     			   public void onClick(DialogInterface dialog, int which) {
	     				   exitApp();
	     			  }
		     		   }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
	     		     @Override
	     		     public void onClick(DialogInterface dialog, int which) {
	     		     }
	     	     }).create().show();
	     	 	 break;
	     		}
	     	 	
	     	 }
        	
        };

	
	public static void PauseGame() {
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});

	}
}
