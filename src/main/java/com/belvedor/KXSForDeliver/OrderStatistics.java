/*
 * Shows sales totals and a paged order list for a chosen date range, with optional order-state and
 * payment-mode filters. onCreate wires the date fields, filter dialogs, query button and scroll
 * paging, and each of these ends in getData, which posts the query. Replies come back through
 * action, which parses totals, builds a new row list and sends a Message to UIHandler. UIHandler
 * then swaps the rows into orderListModel, fills the labels and refreshes ListViewAdapter, so
 * views change only on the handler's thread. pageindex, total and isPageLoading are shared by the
 * scroll listener, action and the handler to control paging.
 */
package com.belvedor.KXSForDeliver;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.OrderListModel;
import com.belvedor.Model.SimpleOrderModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStatistics extends HjActivity implements HttpRequestListener {

	private TextView tv_ordercount, tv_sendfee, tv_Commission, tv_nopay,
			tv_totalprice, tv_Advance, tv_DeliverGetSendFee;
	private TextView etStartDate, etEndDate;
	private Button btnOrderState, btnOrderPay;
	private ProgressDialog progressDialog;
	private ListView orderListView;
	public ListViewAdapter mSchedule;

	// #region 自定义属性
	private HttpManager httpManager;
	private OrderListModel orderListModel;
	private UIHandler handler;
	/**
	 * Upper bound taken from the reply's "total" field; the scroll listener asks for more only
	 * while pageindex is below it.
	 */
	private int total;
	public int orderCount; // 订单数量
	private float sendfee; // 配送费
	private float Commission; // 佣金
	private float nopay; // 未支付
	private float totalMoney; // 订单总额
	private float Advance; // 垫付金消耗
	private float DeliverGetSendFee; // 应返回配送费

	/**
	 * Index 0 sends no state filter; index n sends state n-1, so "未审核" (index 1) becomes state 0,
	 * the same code the adapter shows as "未审核".
	 */
	public String[] menu = { "所有状态", "未审核", "等待审核", "审核通过", "处理成功", "处理失败",
			"订单取消", "订单失效","已经调度" };
	/**
	 * Index 0 sends no filter, index 1 sends paymode 4 and index 2 sends paymode 5 (see the
	 * payment dialog).
	 */
	public String[] pay = { "所有支付", "货到付款", "在线支付" };

	private String strEndData,strStartData;// 开始时间，终止时间
	/**
	 * -1 means the state parameter is left out of the request; orderPay uses -1 the same way.
	 */
	private int orderState = -1;
	private int pageindex = 1;
	/**
	 * Set by the scroll listener before it requests a page and cleared by UIHandler on every
	 * message, errors included, so paging can resume after a failed page.
	 */
	private boolean isPageLoading;
	private int orderPay = -1;
	private int pageSize = 10;
	/**
	 * Target of the shared date dialog; each date field stores itself here before showing the
	 * dialog.
	 */
	private TextView nowSetDate;
	private DatePickerDialog.OnDateSetListener dateListener;
	protected Calendar calendar;

	// #endregion

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_statistics);
		TextView tvTitlContent = (TextView) findViewById(R.id.title_bar_content_tv);
		tvTitlContent.setText("营业统计");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置日期
		handler = new UIHandler();
		// Calendar months start at 0, hence +1; the text has no zero padding, so single-digit
		// months and days are shorter than the yyyy-MM-dd text used at start-up.
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				nowSetDate.setText(String.format("%d-%d-%d", year,
						monthOfYear + 1, dayOfMonth));
			}
		};
		calendar = Calendar.getInstance();
		dialog = new DatePickerDialog(OrderStatistics.this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Today's date fills both fields and both query bounds, so the first load covers today
		// only.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		etStartDate = (TextView) findViewById(R.id.et_start);
		etStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nowSetDate = etStartDate;
				dialog.show();
			}
		});
		etStartDate.setText(time);
		etEndDate = (TextView) findViewById(R.id.et_end);
		etEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nowSetDate = etEndDate;
				dialog.show();
			}
		});
		etEndDate.setText(time);
		strStartData = time;
		strEndData = time;
		orderListModel = new OrderListModel();
		Button btnQuery = (Button) findViewById(R.id.btn_ok);
		btnQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strStartData = etStartDate.getText().toString();
				strEndData = etEndDate.getText().toString();
				// Text shorter than 8 characters, such as an empty field, is treated as no date
				// chosen and no request is sent.
				if (strStartData.length() < 8) {
					Toast.makeText(OrderStatistics.this, "请选择起始日期", 15).show();
				} else if (strEndData.length() < 8) {
					Toast.makeText(OrderStatistics.this, "请选择截止日期", 15).show();
				} else {
					// Restarting at page 1 makes action clear the old rows and refresh the totals.
					pageindex = 1;
					getData(true);
				}
			}
		});
		orderListView = (ListView) super.findViewById(R.id.order_listview);
		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires whenever the last row is visible, including on repeat scroll events; the
				// next page is asked for only once the reply to the last one has been handled.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// With total 3, pageindex goes 1→2→3 and then stops; the flag blocks a second
					// request while one is pending.
					if (pageindex < total && !isPageLoading) {
						isPageLoading = true;
						pageindex = pageindex + 1;
						getData(false);
					}
				}
			}
		});
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderStatistics.this,
						AddOrder.class);
				// position indexes orderListModel.list, the same list the adapter draws from, so
				// the opened order matches the tapped row.
				intent.putExtra("orderid",
						orderListModel.list.get(position).getOrderId());
				startActivity(intent);
			}
		});
		btnOrderState = (Button) findViewById(R.id.btn_order_state);
		btnOrderState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderStatistics.this);
				builder.setTitle("请选择订单状态").setItems(menu,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									orderState = -1;
								} else {
									// Skips the "所有状态" entry so list positions line up with the
									// server's state codes.
									orderState = which - 1;
								}								
								btnOrderState.setText(menu[which]);
							}
						});
				AlertDialog ad = builder.create();
				ad.show();
			}
		});

		 tv_ordercount = (TextView) findViewById(R.id.tv_ordercount);
		 tv_sendfee = (TextView) findViewById(R.id.tv_sendfee);
		 tv_Commission = (TextView) findViewById(R.id.tv_Commission);
		 tv_nopay = (TextView) findViewById(R.id.tv_nopay);
		 tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		 tv_Advance = (TextView) findViewById(R.id.tv_Advance);
		 tv_DeliverGetSendFee = (TextView) findViewById(R.id.tv_DeliverGetSendFee);
		 
		btnOrderPay = (Button) findViewById(R.id.btn_order_pay);
		btnOrderPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderStatistics.this);
				builder.setTitle("请选择支付情况").setItems(pay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which 0 gives -1 (no filter); which 1 gives 4 and which 2 gives
								// 5.
								if (which < 1) {
									orderPay = which - 1;
								} else {
									orderPay = which + 3;
								}
								btnOrderPay.setText(pay[which]);
							}
						});
				AlertDialog ad = builder.create();
				ad.show();
			}
		});
		// Initial load for today with no filters, showing the progress dialog.
		getData(true);
	}

	/**
	 * Builds the query from the current fields; isShow controls only the progress dialog, so
	 * scroll paging loads without one.
	 */
	private void getData(Boolean isShow) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		int type = 1;
		// onCreate sets strStartData before any call, and later it is only read back from the text
		// fields, so this full-query branch is the one taken. Without it, only shopid is sent and
		// type stays 1.
		if (strStartData != null) {
			if (isShow) {
				progressDialog = ProgressDialog.show(this, "", "查询中，请稍后...");
			}			
			params.put("starttime", strStartData);
			if (orderState != -1) {
				params.put("state", String.valueOf(orderState));
			}
			if (orderPay != -1) {
				params.put("paymode", String.valueOf(orderPay));
			}		
			params.put("endtime", strEndData);
			params.put("pagesize", String.valueOf(pageSize));
			params.put("pageindex", String.valueOf(pageindex));
			// type is 2 for the full query; action's tag cases 1 and 2 parse the two reply forms.
			type = 2;
		}

		params.put("shopid", OtherManager.getUserInfo(this).userId);
		httpManager = new HttpManager(this, this,
				"APP/Android/Deliver/GetSaleMoney.aspx?", params, 1, type);
		httpManager.postRequest();
	}

	@Override
	public void action(int resultCode, Object result, int tag) {
		Message msg = new Message();
		// Only code 260 is parsed; any other code ends in NET_ERROR, and the list is left as it
		// was.
		if (resultCode == 260) {
			try {
				JSONObject json = new JSONObject((String) result);
				JSONArray array;
				JSONObject itemObject;
				switch (tag) {
				case 1:					
						totalMoney = (float) json.getDouble("OrderTotal");
						orderCount = json.getInt("OrderCount");
						msg.what = UIHandler.TODAY_DATA;					
						break;
				case 2:
						totalMoney = (float) json.getDouble("OrderTotal");
						orderCount = json.getInt("OrderCount");
						sendfee = (float)json.getDouble("sendfee");
						nopay = (float)json.getDouble("nopay");						
						Commission = (float)json.getDouble("Commission");
						Advance = (float)json.getDouble("Advance");
						DeliverGetSendFee = (float)json.getDouble("DeliverGetSendFee");
						
						// The server's page and total replace the local values, so a later scroll
						// compares against what the server reports.
						pageindex = Integer.parseInt(json.getString("page"));
						total = Integer.parseInt(json.getString("total"));
						int i;
						// The rows are rebuilt on a copy; the handler puts it in place on the UI
						// thread.
						ArrayList<SimpleOrderModel> rows = new ArrayList<SimpleOrderModel>(orderListModel.list);
						// Page 1 drops all rows. A later page first removes any rows already in
						// its slot, so re-fetching a page replaces it instead of duplicating it.
						if (rows.size() > 0) {
							if (pageindex == 1) {
								rows.clear();
							} else {
								// 控制当前页也需要一直有效
								int start = (pageindex - 1) * pageSize;
								if (rows.size() > start) {
									int index = (pageindex - 1) * pageSize
											+ pageSize;
									if (index > rows.size())
										index = rows.size();
									for (i = index - 1; i >= start; i--) {
										rows.remove(i);
									}
								}
							}
						}
						array = json.getJSONArray("orderlist");
						orderListModel.setPage(pageindex);
						orderListModel.setTotal(total);
						// An empty orderlist clears every row whatever the page, and NO_DATA
						// zeroes the labels.
						if (array.length() > 0) {
							for (i = 0; i < array.length(); i++) {
								itemObject = array.getJSONObject(i);
								rows.add(new SimpleOrderModel(itemObject, 1));
							}
							// Only page 1 refreshes the totals; later pages only update the list.
							if (pageindex == 1) {
								msg.what = UIHandler.STATISTICS_DATA;
							} else if (pageindex > 1) {
								msg.what = UIHandler.SET_ORDER_LIST_ONLY;
							}
						} else {
							rows.clear();
							msg.what = UIHandler.NO_DATA;
						}
						// Only tag 2 sets obj; for tag 1 or on a parse error obj stays null and
						// the handler keeps the current rows.
						msg.obj = rows;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				msg.what = UIHandler.NET_ERROR;
			}

		} else {
			msg.what = UIHandler.NET_ERROR;
		}
		handler.sendMessage(msg);
	}
	/**
	 * Runs reply results on the thread it was created on, in onCreate. Negative codes are failure
	 * or empty cases and positive codes carry data.
	 */
	private class UIHandler extends Handler {
		public static final int TODAY_DATA = 1;
		public static final int STATISTICS_DATA = 2;
		public static final int SET_ORDER_LIST_ONLY = 3;
		public static final int NO_DATA = -2;
		static final int NET_ERROR = -1;

		@Override
		public void handleMessage(Message msg) {
			// These steps run for every message before the switch, so the dialog closes and paging
			// unlocks even on errors.
			if (progressDialog != null)
				progressDialog.dismiss();
			isPageLoading = false;
			if (msg.obj != null)
				orderListModel.list = (ArrayList<SimpleOrderModel>) msg.obj;
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(OrderStatistics.this, "网络或数据错误，请稍后再试！", 15).show();
				// Returns before the final notify; the list is unchanged because error messages
				// carry no obj.
				return;
			case NO_DATA:
				tv_ordercount.setText("0个");
				tv_sendfee.setText("0");
				tv_Commission.setText("0");
				tv_nopay.setText("0");
				tv_totalprice.setText("0");
				tv_Advance.setText("0元");
				tv_DeliverGetSendFee.setText("0元");
				// The adapter is created lazily on the first result and only notified after that.
				if (mSchedule == null) {
					mSchedule = new ListViewAdapter();
					orderListView.setAdapter(mSchedule);
				} else {
					mSchedule.notifyDataSetChanged();
				}
				return;
			case STATISTICS_DATA:
				tv_ordercount.setText(String.valueOf(orderCount) + "个");
				tv_sendfee.setText(String.valueOf(sendfee)+ "元");
				tv_Commission.setText(String.valueOf(Commission)+ "元");
				tv_nopay.setText(String.valueOf(nopay)+ "元");
				tv_totalprice.setText(String.valueOf(totalMoney)+ "元");
				tv_Advance.setText(String.valueOf(Advance) + "元");
				tv_DeliverGetSendFee.setText(String.valueOf(DeliverGetSendFee) + "元");
				if (mSchedule == null) {
					mSchedule = new ListViewAdapter();
					orderListView.setAdapter(mSchedule);
				} else {
					mSchedule.notifyDataSetChanged();
				}
				break;
			case SET_ORDER_LIST_ONLY:
				// Falls through to the shared notify below so the appended page is drawn.
				break;
			default:
				// TODAY_DATA and unknown codes return here without touching the views.
				return;
			}
			mSchedule.notifyDataSetChanged();
		}
	}

	/**
	 * Reads orderListModel.list directly, so it must only be swapped by UIHandler and then
	 * followed by a notify.
	 */
	public class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public int getCount() {
			return orderListModel.list.size();
		}

		/**
		 * Rows are looked up by position in orderListModel.list instead of through getItem.
		 */
		public Object getItem(int position) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder;
			// New rows are inflated once and their child views cached in a ViewHolderEdit tag.
			// Recycled rows reuse that holder.
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) OrderStatistics.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.orderlistitem, null);
				holder = new ViewHolderEdit();
				holder.back = (LinearLayout) convertView
						.findViewById(R.id.linearLayout10);
				holder.shopnameTextView = (TextView) convertView
						.findViewById(R.id.orderitem_shopname);
				holder.addressTextView = (TextView) convertView
						.findViewById(R.id.orderitem_address);
				holder.ordertimeTextView = (TextView) convertView
						.findViewById(R.id.orderitem_ordertime);
				holder.orderidTextView = (TextView) convertView
						.findViewById(R.id.orderitem_orderid);
				holder.tvTogoName = (TextView) convertView
						.findViewById(R.id.textView10);
				// The shared row layout is relabelled here to show the order amount.
				holder.tvTogoName.setText("订单金额：");
				holder.orderstatusTextView = (TextView) convertView
						.findViewById(R.id.orderitem_state);
				holder.rlOrderStatic = (RelativeLayout) convertView
						.findViewById(R.id.rl_orderstatic);
				holder.rlOrderStatic.setVisibility(View.VISIBLE);
				holder.tvMustUp = (TextView) convertView
						.findViewById(R.id.tv_must_up);
				holder.tvMustState = (TextView) convertView
						.findViewById(R.id.tv_must_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}
			SimpleOrderModel order = orderListModel.list.get(position);
			// Isfile 1 shows paid as yes; any other value shows no.
			if (order.getIsfile() == 1) {
				holder.tvMustState.setText("已经交款 是");
			} else {
				holder.tvMustState.setText("已经交款 否");
			}
			// A positive amount is shown in red with two decimals, for example 12.5 shows as
			// "12.50"; zero or less shows black 0.00.
			if (order.getDelivergivemoney() > 0.0f) {
				holder.tvMustUp.setTextColor(Color.RED);
				holder.tvMustUp.setText(String.format("应交款：%.2f￥",
						order.getDelivergivemoney()));
			} else {
				holder.tvMustUp.setTextColor(Color.BLACK);
				holder.tvMustUp.setText("应交款：0.00￥");
			}
			holder.shopnameTextView.setText(order.getTotalMoney());
			holder.addressTextView.setText(order.getAddress());
			holder.orderidTextView.setText("订单编号:" + order.getOrderId());
			holder.ordertimeTextView.setText(order.getAddtime());
			String value = "";
			// Reset on every bind because a recycled row may still carry the grey of a failed or
			// cancelled order.
			holder.back.setBackgroundColor(Color.WHITE);
			// Codes 0–7 match menu entries 1–8. Failed, cancelled, expired and unknown codes get a
			// grey background, and unknown codes are labelled as failed.
			switch (order.getState()) {
			case 0:
				value += "未审核";
				break;
			case 1:
				value += "等待审核";
				break;
			case 2:
				value += "审核通过";
				break;
			case 3:
				value += "处理成功";
				break;
			case 4:
				value += "处理失败";
				holder.back.setBackgroundColor(Color.rgb(0xd4, 0xd4, 0xd4));
				break;
			case 5:
				value += "订单取消";
				holder.back.setBackgroundColor(Color.rgb(0xd4, 0xd4, 0xd4));
				break;
			case 6:
				value += "订单失效";
				holder.back.setBackgroundColor(Color.rgb(0xd4, 0xd4, 0xd4));
				break;
			case 7:
				value+="已经调度";
				break;
			default:
				value += "处理失败";
				holder.back.setBackgroundColor(Color.rgb(0xd4, 0xd4, 0xd4));
				break;
			}
			holder.orderstatusTextView.setText(value);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById for each recycled row.
	 */
	static class ViewHolderEdit {
		int dataidView;
		TextView shopnameTextView;
		TextView addressTextView;
		TextView ordertimeTextView;
		TextView orderReminders;
		TextView orderRemindersTime;
		TextView orderidTextView;
		TextView orderstatusTextView;
		public TextView tvTogoName;
		LinearLayout lReminders;
		public LinearLayout llSendAddress;
		LinearLayout back;
		public RelativeLayout rlOrderStatic;
		public TextView tvMustUp;
		public TextView tvMustState;
	}

}
