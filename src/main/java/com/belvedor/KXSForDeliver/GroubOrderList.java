/*
 * Shows a paged list of delivery orders fetched from the server, either for the user's group or
 * for the deliverer alone, chosen by the isGroup extra. onCreate builds the list, its load-more
 * footer and a broadcast receiver. onResume, pull-to-refresh, the footer and a new-order broadcast
 * all end in GetData, which posts the request with this activity as listener. action() parses the
 * reply into a row list and hands it as a Message to UIHandler, which installs it and updates the
 * footer and spinners. Two OrderListModel buffers are kept: userIndex names the one the adapter
 * shows, and nowIndex names the one a reply filled.
 */
package com.belvedor.KXSForDeliver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.yalantis.phoenix.PullToRefreshView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpRequestListener so that HttpManager can return each reply to action().
 */
public class GroubOrderList extends HjActivity implements HttpRequestListener {
	private static final String TAG = "OrderList";
	private RelativeLayout downloadRelativeLayout;

	private LayoutInflater inflater;
	private View footView;
	private ProgressBar more_order_pb;
	private TextView more_order_tv;

	private Button btnBack;
	private HttpManager httpManager;
	private TextView titileTextView;
	ProgressDialog progressDialog = null;
	ListView orderListView = null;
	ListViewAdapter mSchedule = null;
	/**
	 * Created with the activity, so its messages are handled on the thread that built the
	 * activity.
	 */
	private UIHandler hander = new UIHandler();
	private Button refreshBtn = null;
	/**
	 * Page requested next; action() overwrites it with the number of pages the loaded rows fill.
	 */
	private int pageindex = 1;
	/**
	 * Sent as the state parameter; pull-to-refresh sets it back to "-1".
	 */
	private String State = "-1";
	private String todayString = "0";
	private int total;
	private int nowIndex;
	/**
	 * Two buffers, so a fresh first page can be built while the other stays on screen; both are
	 * created in onCreate.
	 */
	private OrderListModel[] orderListModel;
	/**
	 * Index of the buffer the adapter and item clicks read; within this class only SET_ORDER_LIST
	 * changes it.
	 */
	public int userIndex = 0;
	private int pageSize = 20;
	private UpdateReceiver updateReceiver;
	private TextView tvNotice;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * False while a footer load is under way, so a second tap cannot request the same next page
	 * again.
	 */
	private boolean isMoreOrderViewClick = true;

	/**
	 * Delay in milliseconds before a pull-to-refresh starts its request.
	 */
	public static final int REFRESH_DELAY = 500;

	private boolean isGroup;

	/**
	 * Sets the content view, so it must run before the findViewById calls in onCreate; the notice
	 * text, shown on kick-down or lost connection, opens Login with relogin set when tapped.
	 */
	private void initUI() {
		setContentView(R.layout.orderlist);
		tvNotice = (TextView) findViewById(R.id.tv_error);
		tvNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent notificationIntent = new Intent(GroubOrderList.this,
						Login.class);
				notificationIntent.putExtra("relogin", "1");
				startActivity(notificationIntent);
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Going back to page 1 makes action() fill the other buffer, so the list
						// is replaced rather than appended to.
						pageindex = 1;
						State = "-1";
						GetData();
						mPullToRefreshView.setRefreshing(true);
					}
				}, REFRESH_DELAY);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so the title, the counter decrement and the reload
		// below repeat each time; isGroup keeps its last value when there are no extras.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isGroup = bundle.getBoolean("isGroup");
			
			if (isGroup) {
				titileTextView.setText("群组订单列表");
				if(app.OtherMsgCount > 0){
					app.OtherMsgCount--;
				}
			}
		}

		// Reloads the page in pageindex, which after a load holds the page count, not 1. Example:
		// after 45 rows pageindex is 3, so page 3 is fetched again and its rows are replaced in
		// place.
		getDataFromServer(this, pageindex, true, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A single unregister removes the receiver from all four filters it was registered with.
		unregisterReceiver(updateReceiver);
		app.orderListRun = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Marks the list as running; onDestroy clears the flag.
		app.orderListRun = true;
		updateReceiver = new UpdateReceiver();
		IntentFilter newOrderFilter = new IntentFilter(
				HJAppConfig.NEW_ORDER_FLUSH);
		registerReceiver(updateReceiver, newOrderFilter);
		IntentFilter noConnectFilter = new IntentFilter(HJAppConfig.NO_CONNECT);
		registerReceiver(updateReceiver, noConnectFilter);
		IntentFilter netErrorFilter = new IntentFilter(HJAppConfig.NET_ERROR);
		registerReceiver(updateReceiver, netErrorFilter);
		IntentFilter kickDownFilter = new IntentFilter(HJAppConfig.KICK_DOWN);
		registerReceiver(updateReceiver, kickDownFilter);

		// finish() only schedules the close, so the rest of onCreate still runs and the receivers
		// stay registered until onDestroy.
		if (app.userInfo.userId.equals("0")) {
			Intent loginIntent = new Intent(GroubOrderList.this, Login.class);
			startActivity(loginIntent);
			finish();
		}

		initUI();
		this.titileTextView = (TextView) findViewById(R.id.textView1);
		this.downloadRelativeLayout = (RelativeLayout) findViewById(R.id.orderlist_loadingdata_ll);
		// Both buffers must exist before the adapter is attached, since getCount indexes the array
		// with userIndex.
		orderListModel = new OrderListModel[2];
		orderListModel[0] = new OrderListModel();
		orderListModel[1] = new OrderListModel();

		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.more_order_view, null);
		more_order_pb = (ProgressBar) footView
				.findViewById(R.id.more_order_ProgressBar);
		more_order_tv = (TextView) footView
				.findViewById(R.id.more_order_textview);
		orderListView = (ListView) findViewById(R.id.order_listview);
		// The footer is the load-more control; SET_ORDER_LIST hides it once the loaded page
		// reaches the total.
		orderListView.addFooterView(footView);

		mSchedule = new ListViewAdapter();
		orderListView.setAdapter(mSchedule);

		// 返回
		this.btnBack = (Button) this.findViewById(R.id.title_bar_back_btn);
		this.btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// MainActivity is started only if it is not already running, so backing out
				// returns the user to it.
				if (app.mainRun == false) {
					app.mainRun = true;
					GroubOrderList.this.startActivity(new Intent(
							getApplication(), MainActivity.class));
				}
				GroubOrderList.this.finish();
			}
		});

		// 加载更多
		OnClickListener oclMoreBt = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isMoreOrderViewClick == false) {
					Log.v(TAG, "isMoreOrderViewClick is false");
					return;
				}
				if (orderListModel[userIndex] != null) {
					// Example: with page 2 and total 5 the tap requests page 3; once the page
					// equals the total, the tap does nothing.
					if (orderListModel[userIndex].getPage() < orderListModel[userIndex]
							.getTotal()) {
						more_order_pb.setVisibility(View.VISIBLE);
						more_order_tv.setVisibility(View.GONE);
						// The flag blocks repeated taps until SET_ORDER_LIST or NET_ERROR sets it
						// back.
						isMoreOrderViewClick = false;
						int page = orderListModel[userIndex].getPage() + 1;
						isMoreOrderViewClick = false;
						getDataFromServer(GroubOrderList.this, page, false,
								false);
						Log.v(TAG, "读取下一页数据,页码:" + page);
					}
				}
			}
		};
		footView.setOnClickListener(oclMoreBt);

		// 刷新
		this.refreshBtn = (Button) this.findViewById(R.id.orderlist_btn_refresh);
		this.refreshBtn.setVisibility(View.GONE);

		Log.e(TAG, "在运行");
		downloadRelativeLayout.setVisibility(View.VISIBLE);

		orderListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						Log.v(TAG, "setOnItemClickListener position:"
								+ position);
						if (orderListModel != null) {
							SimpleOrderModel orderModel = null;
							if (orderListModel[userIndex].list.size() > 0
									&& orderListModel[userIndex].list != null) {
								// The row is read from the shown buffer at the clicked position,
								// and the detail screen is opened in group mode with the order id.
								orderModel = orderListModel[userIndex].list.get(position);
							}
							Log.v(TAG, orderModel.getOrderId());
							Intent intent = new Intent(GroubOrderList.this,
									AddOrder.class);
							// The counter is lowered here only while it is above 1, whereas
							// onResume lowers it down to 0.
							if(app.OtherMsgCount > 1){
								app.OtherMsgCount--;
							}
							intent.putExtra("orderid", orderModel.getOrderId());
							intent.putExtra("isGroup", true);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = true;
		// Back while MainActivity isn't running starts it and consumes the key; any other key, or
		// back while it is running, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && app.mainRun == false) {
			app.mainRun = true;
			GroubOrderList.this
					.startActivity(new Intent(getApplication(),
							MainActivity.class));
			GroubOrderList.this.finish();
		} else {
			rc = super.onKeyDown(keyCode, event);
		}
		return rc;
	}

	/**
	 * Stores page in pageindex and calls GetData; the context and both flags play no part in the
	 * request.
	 */
	private void getDataFromServer(Context context, int page,
			boolean isShowProgressDialog, boolean isLoadData) {
		pageindex = page;
		Log.v(TAG, "new LoadDataThread().start()");
		GetData();
	}

	public void GetData() {
		Log.v(TAG, "连接网络获取数据开始");

		HashMap<String, String> params = new HashMap<String, String>();
		// Group mode queries by the group id, otherwise by the deliverer's user id; the other
		// parameters are the same either way.
		if(isGroup)
		{
			params.put("gid", app.userInfo.gid);
		}else
		{
			params.put("did", app.userInfo.userId);
		}
		params.put("cityid", app.userInfo.cityid);
		params.put("pageindex", String.valueOf(pageindex));
		params.put("state", State);
		params.put("pagesize", String.valueOf(pageSize));
		String url="APP/Android/Deliver/GetOrderListByUserId.aspx?";
		// The reply comes back through action(); result 260 is the only code treated as a reply, any
		// other is a network error.
		httpManager = new HttpManager(this, this, url, params,
				2, 0);
		httpManager.postRequest();
	}

	@Override
	public void action(int result, Object response, int tag) {
		Message message = new Message();
		if (result == 260) {
			String jsonString = (String) response;
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// tag 0 means a page of orders; any other tag carries a result code where 1 is
				// success.
				if (tag == 0) {
					JSONArray jsonArray = new JSONArray();
					Log.v(TAG, "new JSONObject");
					// The page and total are taken from the reply, not from the request.
					pageindex = Integer.parseInt(jsonObject.getString("page"));
					
					total = Integer
							.parseInt(jsonObject.getString("total"));
					int i = 0;
					nowIndex = userIndex;
					// a first page is filled into the other buffer; it becomes current on SET_ORDER_LIST
					if (pageindex == 1) {
						// Toggles 0 to 1 and 1 to 0, so the buffer being cleared is never the one
						// on screen.
						if (nowIndex == 1) {
							nowIndex = 0;
						} else {
							nowIndex++;
						}
						orderListModel[nowIndex].list.clear();
					} 
					// Any rows already held for this page are removed before the new ones are
					// inserted, so a page fetched twice replaces its slot instead of duplicating
					// it. Example with pageSize 20: page 3 clears indexes 40..59, capped at the
					// list size, removing from the top down so earlier indexes stay valid.
					// The rows are rebuilt on a copy; the handler puts it in place on the UI thread.
					ArrayList<SimpleOrderModel> rows = new ArrayList<SimpleOrderModel>(orderListModel[nowIndex].list);
					// If the buffer is empty, nothing is removed and i stays 0, so the page's rows
					// are added from the start.
					if (rows.size() > 0) {
						i = (pageindex - 1) * pageSize;
						if (rows.size() > i) {
							int j = (pageindex - 1) * pageSize + pageSize;
							if (j > rows.size()) {
								j = rows.size();
							}
							for (j--; j >= i; j--) {
								rows.remove(j);
							}
						}
					}
					jsonArray = jsonObject.getJSONArray("orderlist");
					orderListModel[nowIndex].setTotal(total);
					// Each order is inserted at i and i is advanced, so the page keeps the
					// server's order within its slot.
					for (int m = 0; m < jsonArray.length(); m++) {
						jsonObject = jsonArray.getJSONObject(m);
						SimpleOrderModel orderModel = new SimpleOrderModel(
								jsonObject, 0);
						rows.add(i, orderModel);
						i++;
					}
					// The page count is rebuilt from the row count. Example with pageSize 20: 45
					// rows give 2 with remainder 5, so 3; an empty list gives 0, which is raised
					// to 1.
					pageindex = rows.size() / pageSize;
					if (rows.size() % pageSize != 0) {
						pageindex++;
					}
					if (pageindex == 0) {
						pageindex = 1;
					}
					orderListModel[nowIndex].setPage(pageindex);
					message.obj = rows;
					message.what = UIHandler.SET_ORDER_LIST;
					if (OtherManager.DEBUG) {
						Log.v(TAG, "hander.sendMessage:SET_ORDER_LIST_ONLY");
					}
				} else {
					// The state field decides the outcome, 1 meaning success; UIHandler does
					// nothing for success, and UPDATE_ORDER_FAILD has no case there, so neither
					// result changes the screen.
					int errcode = jsonObject.getInt("state");
					if (errcode == 1) {
						message.what = UIHandler.UPDATE_ORDER_SCUESS;
					} else {
						message.what = UIHandler.UPDATE_ORDER_FAILD;
					}
				}
			} catch (JSONException e) {
				// A malformed reply is handled like a network error.
				e.printStackTrace();
				message.what = UIHandler.NET_ERROR;
			}
		} else {
			message.what = UIHandler.NET_ERROR;
		}
		hander.sendMessage(message);
	}

	/**
	 * Carries out the screen changes that action() and UpdateReceiver request through messages,
	 * keyed by the constants below.
	 */
	private class UIHandler extends Handler {
		static final int SET_ORDER_LIST = 1;
		public final static int NET_ERROR = -1;
		public final static int NO_NET_CONNECT = -5;
		public final static int KICK_DOWN = -4;
		public final static int UPDATE_ORDER_SCUESS = 4;
		public final static int UPDATE_ORDER_FAILD = 500;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Lost connection and kick-down show the notice text, which leads to Login when
			// tapped.
			case NO_NET_CONNECT: {
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("没有网络连接！网络暂时不可用");
			}
				break;
			case KICK_DOWN: {
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("您在其他地方登陆，被踢下线了");
				break;
			}
			case NET_ERROR:
				// A failed load stops the spinners and lets the footer load again.
				mPullToRefreshView.setRefreshing(false);
				downloadRelativeLayout.setVisibility(View.GONE);
				more_order_pb.setVisibility(View.GONE);
				more_order_tv.setVisibility(View.VISIBLE);
				isMoreOrderViewClick = true;
				Toast.makeText(GroubOrderList.this, "数据或网络错误",
						5).show();
				break;
			case SET_ORDER_LIST: {
				mPullToRefreshView.setRefreshing(false);
				GroubOrderList.this.downloadRelativeLayout
						.setVisibility(View.GONE);
				Log.v(TAG, "ShopList.this.progressDialog.cancel()");
				if (orderListModel != null) {
					// The buffer just filled in action() becomes the shown one before the footer
					// check and the notify read it.
					orderListModel[nowIndex].list = (ArrayList<SimpleOrderModel>) msg.obj;
					userIndex = nowIndex;
					more_order_pb.setVisibility(View.GONE);
					more_order_tv.setVisibility(View.VISIBLE);
					// The total is compared with the page count, so the footer disappears once
					// every page the server reports is loaded. Example: page 3 of total 3 hides
					// it; page 2 of 3 shows it.
					int pageIndex = GroubOrderList.this.orderListModel[userIndex]
							.getPage();
					int total = GroubOrderList.this.orderListModel[userIndex]
							.getTotal();
					if (pageIndex >= total) {
						GroubOrderList.this.footView.setVisibility(View.GONE);
						Log.v(TAG, "shopListView.removeFooterView");
					} else {
						GroubOrderList.this.footView.setVisibility(View.VISIBLE);
					}
					mSchedule.notifyDataSetChanged();
					// Footer taps are allowed again only after the new list is in place.
					isMoreOrderViewClick = true;
					Log.v(TAG, "case SET_SHOP_LIST end");
				} else {
					OtherManager.Toast(GroubOrderList.this, "获取数据失败");
				}
			}
				break;
			case UPDATE_ORDER_SCUESS:
				break;
			}
		}
	}

	/**
	 * A new-order broadcast reloads page 1 without resetting State; the other broadcasts become
	 * UIHandler messages.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(HJAppConfig.NEW_ORDER_FLUSH)) {
				GroubOrderList.this.pageindex = 1;
				GroubOrderList.this.GetData();
			} else {
				Message message = new Message();
				if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
					message.what = UIHandler.NO_NET_CONNECT;
				} else if (intent.getAction().equals(HJAppConfig.KICK_DOWN)) {
					message.what = UIHandler.KICK_DOWN;
				}else if (intent.getAction().equals(HJAppConfig.NET_ERROR)) {
					message.what = UIHandler.NET_ERROR;
				}
				GroubOrderList.this.hander.sendMessage(message);
			}
		}
	}

	/**
	 * Reads the shown buffer on every call, so notifyDataSetChanged after userIndex changes
	 * switches the list to the other buffer.
	 */
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return GroubOrderList.this.orderListModel[GroubOrderList.this.userIndex].list
					.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0; item clicks read the buffer directly instead.
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder;
			// A new row inflates the layout and caches its views in a holder stored on the tag; a
			// recycled row reuses that holder.
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) GroubOrderList.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.orderlistitem, null);

				holder = new ViewHolderEdit();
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
			SimpleOrderModel orderModel = GroubOrderList.this.orderListModel[GroubOrderList.this.userIndex].list
					.get(position);
			holder.shopnameTextView.setText(orderModel.getShopName());
			holder.addressTextView.setText(orderModel.getAddress());
			holder.orderidTextView.setText("订单编号:" + orderModel.getOrderId());
			// Send states 0 to 4 map to a status text; any other value sets none.
			switch (orderModel.getSendstate()) {
			case 0:
				holder.orderstatusTextView.setText("未配送");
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
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolderEdit {
		TextView shopnameTextView;
		TextView addressTextView;
		TextView orderidTextView;
		TextView ordertimeTextView;
		TextView orderstatusTextView;
		int dataidView;
	}
}
