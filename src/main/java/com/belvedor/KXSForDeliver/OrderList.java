/*
 * Shows a deliverer's or a group's orders page by page from the server and keeps them in one of
 * two list buffers. Loads start from onResume, the footer's next-page click, pull-to-refresh and
 * the new-order broadcast. Each of these sets pageindex and calls GetData, which posts the query;
 * the reply comes back through action. action rebuilds the target buffer's rows on a copy and
 * sends them to UIHandler, which installs them, makes that buffer the shown one and updates the
 * adapter and footer. The isMoreOrderViewClick flag blocks a second footer load until a reply or
 * an error arrives.
 */
package com.belvedor.KXSForDeliver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.OrderListModel;
import com.belvedor.Model.SimpleOrderModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends HjActivity implements HttpRequestListener {
	/**
     * 下拉刷新 
     */
    private PullToRefreshView mPullToRefreshView;  

    /**
     * 刷新延时
     */
    public static final int REFRESH_DELAY = 500;  
	private static final String TAG = "OrderList";

    ProgressDialog progressDialog = null;
    ListView orderListView = null;
	ListViewAdapter mSchedule = null;
    private UIHandler hander = new UIHandler();
    private HttpManager httpManager;	//http连接管理对象
    private UpdateReceiver updateReceiver;
    private int total;
	private int nowIndex;
    private Button btnBack;
    private TextView tvNotice;
    private TextView titileTextView;
    private boolean isGroup;
    private RelativeLayout downloadRelativeLayout;
    private LayoutInflater inflater;
    private TextView more_order_tv;
    /**
     * 加载更多的进度条
     */
    private ProgressBar more_order_pb;
    private View footView;
    /**
     * Two row buffers, indexed 0 and 1; userIndex picks the one the adapter shows, and nowIndex
     * picks the one the latest reply fills.
     */
    private OrderListModel[] orderListModel;
   private Button refreshBtn = null;
   /**
    * Page to request next. It is also rewritten from each reply to the number of pages held, so
    * the value stays one-based.
    */
   private int pageindex = 1;
   /**
    * Order-state filter sent as "state". "-1" is the value restored by pull-to-refresh and used
    * until the search screen returns another.
    */
   private String State="-1";
   private String searchkey="";
   private String todayString = "0";
   public int userIndex = 0;
   /**
    * Rows per page. It is sent as "pagesize" and used for every slice and page calculation in
    * action and onItemClick.
    */
   private int pageSize = 8;
   
   
   
   /**
    * Tapping the error notice opens Login with "relogin" set, so the notice for a kick or a lost
    * connection doubles as the way back in.
    */
   private void initUI(){
	   setContentView(R.layout.orderlist);
	   tvNotice = (TextView)findViewById(R.id.tv_error);
       tvNotice.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent loginIntent = new Intent(OrderList.this, Login.class);
			loginIntent.putExtra("relogin", "1");
			startActivity(loginIntent);
			
		}
	});
   }
   @Override
	protected void onResume() {
   	super.onResume();
   	Bundle bundle = getIntent().getExtras();
	if(bundle!=null){
		isGroup = bundle.getBoolean("isGroup");
		if(isGroup){
			// titileTextView is looked up in onCreate, which runs before onResume, so it is set by
			// now.
			titileTextView.setText("群组订单列表");
			if(app.OtherMsgCount>0) app.OtherMsgCount--;
		}
	}
   	// Every resume reloads the current page, including the return from the search screen, which
   	// sets page 1 so the new search key and state take effect.
   	getDataFromServer(OrderList.this,pageindex,true,true);
	}
   @Override
   protected void onDestroy() {
   	super.onDestroy();
   	unregisterReceiver(updateReceiver);
    app.orderListRun = false;
   }
   
	@Override
	public void onStart() {
		super.onStart();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        
        // Marks this screen as running for the app object; onDestroy clears the flag again.
        app.orderListRun = true;
        // One receiver instance is registered under four actions and must be unregistered once, in
        // onDestroy.
        updateReceiver = new UpdateReceiver();
		// 注册新订单刷新广播
		IntentFilter filter = new IntentFilter(HJAppConfig.NEW_ORDER_FLUSH);
		registerReceiver(updateReceiver, filter);
		// 注册没有网络的更新广播
		IntentFilter nofilter = new IntentFilter(HJAppConfig.NO_CONNECT);
		registerReceiver(updateReceiver, nofilter);
		// 注册网络错误错误的更新广播
		IntentFilter netfilter = new IntentFilter(HJAppConfig.NET_ERROR);
		registerReceiver(updateReceiver, netfilter);
		// 注册被踢下的更新广播
		IntentFilter reloginfilter = new IntentFilter(HJAppConfig.KICK_DOWN);
		registerReceiver(updateReceiver, reloginfilter);
        // A user id of "0" sends the user to Login and finishes this screen, but the rest of
        // onCreate still runs so the views exist.
        if (app.userInfo.userId.equals("0")) {
        	Intent intent = new Intent(OrderList.this,
					Login.class);
			startActivity(intent);
			finish();
               		 
               } 
        initUI();
         titileTextView =  (TextView)findViewById(R.id.textView1);
        downloadRelativeLayout = (RelativeLayout)findViewById(R.id.orderlist_loadingdata_ll);
        // Both buffers start empty, so getCount and the page-1 check in action can read list sizes
        // before any reply.
        orderListModel =new OrderListModel[2];
        orderListModel[0] = new OrderListModel();
        orderListModel[1] = new OrderListModel();
        inflater = LayoutInflater.from(OrderList.this);
        footView =inflater.inflate(R.layout.more_order_view, null);
        more_order_pb=(ProgressBar) footView.findViewById(R.id.more_order_ProgressBar);
        more_order_tv=(TextView) footView.findViewById(R.id.more_order_textview);
        orderListView = (ListView) findViewById(R.id.order_listview);
        // The footer serves as the "more orders" button; UIHandler hides it once the stored page
        // reaches the total.
        orderListView.addFooterView(footView);
        mSchedule = new ListViewAdapter();
        orderListView.setAdapter(mSchedule);
        btnBack = (Button) findViewById(R.id.title_bar_back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!app.mainRun) {
					app.mainRun = true;
					startActivity(new Intent(getApplication(),
							MainActivity.class));
				}
				finish();
			}
		});
       
       //更多订单按钮监听
        View.OnClickListener oclMoreBt = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isMoreOrderViewClick) {  
				     Log.v(TAG, "isMoreOrderViewClick is false");  
				     
				     
				     return;  
				    } 
				if(orderListModel[userIndex]==null){
            		return;
            	}
            	// Nothing more is loaded when the stored page count already reaches the total from
            	// the last reply.
            	if(orderListModel[userIndex].getPage()>=orderListModel[userIndex].getTotal()){
            		return;  
            	}
            	 // 显示进度和更改文字  
            	more_order_pb.setVisibility(View.VISIBLE);
            	 more_order_tv.setVisibility(View.GONE);
				isMoreOrderViewClick = false;  
				// Asks for the page after the last one held, e.g. stored page 2 gives a request
				// for page 3, whose rows action inserts from index 16 when pageSize is 8.
				pageindex = (orderListModel[userIndex].getPage()+1);
		        isMoreOrderViewClick = false; 
		        getDataFromServer(OrderList.this,pageindex,false,false);
				Log.v(TAG, "读取下一页数据,页码:"+pageindex);  
			}
		}; 
		footView.setOnClickListener(oclMoreBt);
       refreshBtn = (Button)findViewById(R.id.orderlist_btn_refresh);
       Log.e(TAG, "在运行");
       refreshBtn.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           	Intent intent = new Intent();
               intent.setClass(OrderList.this, SearchOrder.class);
               Bundle bundle=new Bundle();
               bundle.putString("searchkey", searchkey);
               intent.putExtras(bundle);
               // Request code 0 is the one onActivityResult handles; the search screen gets the
               // current key so it can show it.
               startActivityForResult(intent,0);
           }
       });
       downloadRelativeLayout.setVisibility(View.VISIBLE);
       //orderListView监听
       orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v(TAG, "setOnItemClickListener position:"+position);
				if(orderListModel == null) return;
				// Remembers the page of the tapped row so the reload in onResume on return fetches
				// that page again, e.g. position 10 with pageSize 8 gives page 2.
				pageindex = position/pageSize + 1 ;
				SimpleOrderModel orderModel = null;
				if(orderListModel[userIndex].list.size() > 0 && orderListModel[userIndex].list!= null){
					orderModel = orderListModel[userIndex].list.get(position);
				}
				
				Log.v(TAG,orderModel.getOrderId());   	
				Intent orderIntent = new Intent(OrderList.this, AddOrder.class);
				orderIntent.putExtra("orderid", orderModel.getOrderId());
				orderIntent.putExtra("isGroup", isGroup);
				startActivity(orderIntent);
			}
		});
     //下拉监听
       mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
       
       mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {  
           @Override  
           public void onRefresh() {  
                   // After REFRESH_DELAY milliseconds the filter and search key are reset and page
                   // 1 is loaded, so a pull always shows the unfiltered first page.
                   mPullToRefreshView.postDelayed(new Runnable() {  
  
                       @Override  
                       public void run() {  
                    	   
                         pageindex=1;
                         searchkey = "";
                         State="-1";
                         GetData();
                       
                           mPullToRefreshView.setRefreshing(true);  
                   }  
               }, REFRESH_DELAY);  
           }   
       });   
    }

  


    @Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        // onActivityResult runs before onResume, so the state and key stored here are already in
        // place when onResume reloads.
        switch (requestCode) { 
        case 0:
        	if (resultCode == RESULT_OK) {
        		String stateString="-1";
        		Bundle bundle = data.getExtras(); 
        		stateString = bundle.getString("stateID");//读出数据
        		if(stateString!=null){
        			State=stateString;
        		}
        		String searchkeyString = bundle.getString("searchKey");//读出数据
        		if(searchkeyString!=null){
        			searchkey=searchkeyString;
        		}
        		// The new search starts again at page 1, without the rows of the old one.
        		pageindex = 1;
        		// Clearing the shown buffer means the page-1 reply is not taken as a full page, so
        		// it fills the same buffer rather than switching.
        		orderListModel[userIndex].list.clear();
        		mSchedule.notifyDataSetChanged();
        	}
    		break;
      
        default: 
            break; 
            }
    
}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret = true;

	        // 返回按钮
	        if (keyCode == KeyEvent.KEYCODE_BACK && !app.mainRun) {
	        	app.mainRun = true;
	    		startActivity(new Intent(getApplication(), MainActivity.class));
	        	finish();
	        } else 
	        	 ret = super.onKeyDown(keyCode, event);

	        return ret;
	    }

    private void getDataFromServer(Context context,int page, boolean isFirst, boolean isShow){

    	this.pageindex=page;
    	Log.v(TAG, "new LoadDataThread().start()");  
    	GetData();
    
    }
/**
 * Builds the query from the current fields: "gid" for group lists, otherwise "did", plus city,
 * page, state, page size and the search key only when it is not empty. The reply arrives in action
 * because this activity is passed as the listener.
 */
public void GetData(){
	Log.v(TAG, "连接网络获取数据开始");  
	HashMap<String, String> params = new HashMap<String, String>();
	if(isGroup){
		params.put("gid",app.userInfo.gid);
	}else{
		params.put("did",app.userInfo.userId);
	}
	
	params.put("cityid", app.userInfo.cityid);
	params.put("pageindex", String.valueOf(pageindex));
	params.put("state", State);
	if(searchkey!=null){
		if(searchkey.length()>0){
			params.put("searchkey", searchkey);
		}
	}
	
	
	params.put("pagesize",String.valueOf(pageSize));
	
	httpManager = new HttpManager(this, this,
			"APP/Android/Deliver/GetOrderListByUserId.aspx?" , params,
			2, 0);
	httpManager.postRequest();
}
	@Override
	public void action(int type, Object response, int tag) {
		
		// 消息结构体，用发送数据更新UI
		Message msg = new Message();
		// Any type other than 260 is treated as a network error and goes to the same handler case
		// as a parse failure.
		if (type == 260) {
			String content = (String) response;
			try {

				JSONObject jsonObject = new JSONObject(content);

				// 服务器返回信息，订单列表
				if (tag == 0) {
					
					JSONArray jsonArray = new JSONArray();
					Log.v(TAG, "new JSONObject");  
					pageindex = Integer.parseInt(jsonObject.getString("page"));
					total = Integer.parseInt(jsonObject.getString("total"));	
					int counttemp = 0;
					nowIndex = userIndex;
					// A page-1 reply switches to the other buffer when the shown one holds exactly
					// one full page: nowIndex 0 becomes 1 and 1 becomes 0. That buffer is cleared
					// and filled, and the shown rows stay on screen until the handler swaps.
					if(pageindex==1&&(orderListModel[nowIndex].list.size() == pageSize) ){
						nowIndex = -1*(nowIndex-1);
						orderListModel[nowIndex].list.clear();
					}
					// The rows are rebuilt on a copy; the handler puts it in place on the UI thread.
					ArrayList<SimpleOrderModel> rows = new ArrayList<SimpleOrderModel>(orderListModel[nowIndex].list);
					// Removes the old rows of the page being reloaded before the new ones go in.
					// With pageSize 8, 20 rows and page 2, indexes 15 down to 8 are removed from
					// the end backwards, so the indexes stay valid, leaving 12 rows.
					if(rows.size() > 0 ){
						counttemp = (pageindex - 1)*pageSize;
						if(rows.size() > counttemp ){
							int end = 0;
							end = (pageindex-1)*pageSize+pageSize ;
							if(end > rows.size()) end = rows.size();
							end --;
							for (int i = end; i >= counttemp; i--) {
								rows.remove(i);
							}
						}
					}
					jsonArray = jsonObject.getJSONArray("orderlist");
					orderListModel[nowIndex].setTotal(total);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject orderObj = jsonArray.getJSONObject(i);
						
						SimpleOrderModel orderModel = new SimpleOrderModel(orderObj, 0);
						// New rows go in from the start of the page's slice, so a reloaded page
						// replaces its old rows in place and a next page is added at the end.
						rows.add(counttemp, orderModel);
						counttemp++;
					}
					// The stored page becomes the number of pages held, rounded up, with at least
					// 1. For example, 20 rows give 20/8 = 2 with a remainder, so 3; 0 rows give 1.
					pageindex = rows.size()/pageSize;
					
					if(rows.size()%pageSize !=0 ) pageindex++;
					if(pageindex==0) pageindex=1;
					orderListModel[nowIndex].setPage(pageindex);
					msg.obj = rows;
					msg.what = UIHandler.SET_ORDER_LIST;
					if(OtherManager.DEBUG) Log.v(TAG, "hander.sendMessage:SET_ORDER_LIST_ONLY");  
				} else {
					if(jsonObject.getInt("state")==1){
						msg.what = UIHandler.UPDATE_ORDER_SCUESS;
					} else{
						msg.what = UIHandler.UPDATE_ORDER_FAILD;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = UIHandler.NET_ERROR;
			}
		} else {
			msg.what = UIHandler.NET_ERROR;
		}
		// Every path sends one message, so the handler can always stop the spinners or show the
		// notice.
		hander.sendMessage(msg);
	}
	//更新广播接收
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new-order broadcast reloads page 1 with the current filter and search key, unlike
			// pull-to-refresh, which resets them.
			if (intent.getAction().equals(HJAppConfig.NEW_ORDER_FLUSH)) {
				 pageindex=1;
                 
                 GetData();
				
			} else {
				Message msg = new Message();
				if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
					msg.what = UIHandler.NO_NET_CONNECT;
				} else if (intent.getAction().equals(HJAppConfig.KICK_DOWN)) {
					msg.what = UIHandler.KICK_DOWN;
				} else if (intent.getAction().equals(HJAppConfig.NET_ERROR)) {
					msg.what = UIHandler.NET_ERROR;
				}
				hander.sendMessage(msg);
			}
		}
	}
    /**************订单数据列表Adapter**********************/
	 class ListViewAdapter extends BaseAdapter  {
		 
	    LayoutInflater inflater = null;
	    
	 
			@Override
			public int getCount() {
				
					// Counts only the shown buffer; the footer view added to the ListView is not
					// part of this count.
					return orderListModel[userIndex].list.size();

			}
			@Override
			public Object getItem(int position) {
	 
				return null;
			}
		public void toggle(int position)
		{
		notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder = null;
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
    			   convertView = inflater.inflate(R.layout.orderlistitem, null);
    			   holder = new ViewHolderEdit();
    			   holder.llBack = (LinearLayout)convertView.findViewById(R.id.linearLayout10);
    			   holder.shopnameTextView = (TextView) convertView
    						.findViewById(R.id.orderitem_shopname);
    			   holder.addressTextView = (TextView) convertView
   						.findViewById(R.id.orderitem_address);
    			   holder.ordertimeTextView = (TextView) convertView
      						.findViewById(R.id.orderitem_ordertime);
    			   holder.orderidTextView = (TextView) convertView
    						.findViewById(R.id.orderitem_orderid);
    			   holder.orderstatusTextView = (TextView) convertView
      						.findViewById(R.id.orderitem_state);
    				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}
				final SimpleOrderModel orderModel = orderListModel[userIndex].list.get(position);
				holder.shopnameTextView.setText(orderModel.getShopName());  
				holder.addressTextView.setText(orderModel.getAddress());
				holder.orderidTextView.setText("订单编号:"+orderModel.getOrderId());
				
				// The background is reset to white first because recycled rows keep the colour of
				// their previous order. Updated orders in state 1 or 2 turn blue, and state 0
				// turns red, which overrides the blue.
				holder.llBack.setBackgroundColor(Color.WHITE);
				if(orderModel.getIsupdate().equals("1")){
					if(orderModel.getSendstate()==1||orderModel.getSendstate()==2){
						holder.llBack.setBackgroundColor(Color.BLUE);
					}
				}
				// Sendstate 0 to 4 map to the five status texts; any other value leaves the status
				// text as the recycled row had it.
				switch (orderModel.getSendstate()) {
				case 0:
					holder.orderstatusTextView.setText("未配送");
					holder.llBack.setBackgroundColor(Color.RED);
					break;
				case 1:
					holder.orderstatusTextView.setText("取货中");
					break;
				case 2:
					holder.orderstatusTextView.setText("配送中");
					break;
				case 3:
					holder.orderstatusTextView.setText("配送完成");
					break;
				case 4:
					holder.orderstatusTextView.setText("配送失败");
					break;
				}
				holder.ordertimeTextView.setText(orderModel.getAddtime());
			return convertView;

		}
	}
	/**
	 * Holds the row's views, stored with setTag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolderEdit {  
		   int dataidView;  
		   public LinearLayout llBack;  
		   TextView shopnameTextView;  
		   TextView addressTextView;
		   TextView ordertimeTextView;
		   TextView orderidTextView;
		   TextView orderstatusTextView;
		}   
	/**
	 * Created as a field while the activity is built, so its messages run on the UI thread, where
	 * the buffer swap and the view updates are done.
	 */
	private class UIHandler extends Handler {
		
		public static final int NET_ERROR = -1;
		/**
		 * 更新订单状态失败
		 */
		public static final int UPDATE_ORDER_FAILD = 500;
		/**
		 * 更新订单状态成功
		 */
		public static final int UPDATE_ORDER_SCUESS = 4;
		/**
		 * 被踢下线
		 */
		public static final int KICK_DOWN = -4;
		/**
		 * 没网络连接
		 */
		public static final int NO_NET_CONNECT = -5;
		/**
		 * 更新订单列表
		 */
		static final int SET_ORDER_LIST = 1;
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case SET_ORDER_LIST:
				mPullToRefreshView.setRefreshing(false);
				downloadRelativeLayout.setVisibility(View.GONE);
				Log.v(TAG, "ShopList.this.progressDialog.cancel()");  
				
				if(orderListModel != null){
					// Switching the visible buffer happens here on the UI thread, after the list
					// for nowIndex has been filled and before the adapter is notified.
					orderListModel[nowIndex].list = (ArrayList<SimpleOrderModel>) msg.obj;
					userIndex = nowIndex;
					mSchedule.notifyDataSetChanged();
					// 隐藏进度，还原文字  
					more_order_pb.setVisibility(View.GONE);
					more_order_tv.setVisibility(View.VISIBLE);
					// The footer shows only while the stored page count is below the total from
					// the reply; otherwise it is hidden, which ends footer loading.
					int page=orderListModel[userIndex].getPage();
		            int total=orderListModel[userIndex].getTotal();
		            if(page>=total)
		            {
		            	footView.setVisibility(View.GONE);
	            		Log.v(TAG, "shopListView.removeFooterView");  
		            }else {  
		              footView.setVisibility(View.VISIBLE);
		              }  
					// 读取完成，允许再次读取  
			        isMoreOrderViewClick = true;
					Log.v(TAG, "case SET_SHOP_LIST end");  
				} else {
					OtherManager.Toast(OrderList.this, "获取数据失败");
				}
				
				break;
			case NET_ERROR:
				// A failed load stops the spinners and lets the footer load again.
				mPullToRefreshView.setRefreshing(false);
				downloadRelativeLayout.setVisibility(View.GONE);
				more_order_pb.setVisibility(View.GONE);
				more_order_tv.setVisibility(View.VISIBLE);
				isMoreOrderViewClick = true;
				Toast.makeText(OrderList.this, "数据或网络错误", 5).show();
				break;
			case NO_NET_CONNECT:
				// The notice stays visible after this; tapping it leads to Login through the
				// listener set in initUI.
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("没有网络连接！网络暂时不可用");
				break;
			case KICK_DOWN:
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("您在其他地方登陆，被踢下线了");
				break;
			
			}
		}
	}
   //查看更多订单是否被点击
    private boolean isMoreOrderViewClick = true;
}
