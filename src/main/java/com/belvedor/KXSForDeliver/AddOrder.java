/*
 * Shows one delivery order to a courier and lets them move it through its send states, call the
 * customer or shop, open navigation and post a profit figure. onCreate wires the views and, when
 * only an order id arrives, GetData fetches the order. Every server call goes through HttpManager
 * with a request code; action() parses the JSON reply, updates mOrderModel and posts a UIHandler
 * message. handleMessage then closes the progress dialog and redraws the screen. The shared app
 * object carries the courier's state, the unread counters and the isUpdateOrderStatus flag, which
 * is raised before each state or profit request and lowered again on any failure.
 */
package com.belvedor.KXSForDeliver;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.belvedor.KXSForDeliver.InputDialogActivity.OnClickOKListener;
import com.belvedor.Model.FoodInOrderModel;
import com.belvedor.Model.OrderModel;
import com.belvedor.common.HjActivity;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for the interval list and as the HttpRequestListener whose
 * action() gets every reply from the requests started here.
 */
public class AddOrder extends HjActivity implements OnItemClickListener,
		HttpRequestListener {

	private TextView shopnameTextView;
	private TextView ordernoTextView;
	private TextView tvOtherRemark;
	private TextView totalpriceTextView;
	private TextView addressTextView;
	private TextView usernameTextView;
	private TextView phoneTextView;
	private TextView orderaddtimeTextView;
	private TextView senttimeTextView;
	private TextView orderidTextView;
	private TextView addorder_state;
	private TextView showshopTextView;
	private TextView togoAddressTextView;
	private TextView togoTelTextView;
	private TextView sendmoneyTextView;
	private TextView DeliverGetSendFeeTV;
	private TextView paymodeTextView;
	private TextView paystateTextView;
	private TextView tvAdvMoeny;
	private TextView tvPayMoeny;
	private TextView tvAllPrice;
	private TextView tvSetPri;
	private TextView tvCommi;
	private TextView tvSendTime;
	private TextView tvMOderRemark;
	private TextView togoPrice;

	private LinearLayout llPayState;
	private LinearLayout llPayMoney;
	private Button okButton;
	private Button updateButton;
	private Button bt_top_readupdatemsg;
	
	/**
	 * Interval picker button; onCreate hides it, so intervalString stays at "30" unless the button
	 * is made visible elsewhere.
	 */
	private Button nearFilter;
	private ListView nearListView;
	private ArrayAdapter<String> nearAdapter;
	private String shopnameString;
	private String orderidString;
	private int orderstateString;
	/**
	 * Server's "msg" text from a failed state update, stored by action() and shown by the
	 * UPDATE_FAILD toast.
	 */
	private String msgString;
	private String shopidString;
	private String sendmoney;
	private String PayMode;
	private String paystate;

	private Button btnBack;
	private Button btnProfit;

	/**
	 * Order being shown. It starts empty and is replaced by the one read from the server; both the
	 * state logic and the food-row adapter read it.
	 */
	private OrderModel mOrderModel;
	private ListFoodAdapter listFoodAdapter;
	/**
	 * Single holder shared by every getView call; it points at the row most recently built.
	 */
	private Hoder listHolder;
	private HttpManager httpManager;
	private LinearLayout ll_food_list;
	private LinearLayout llShopMoney;
	private LinearLayout llFoodMoney;

	private static final String TAG = "AddOrder";

	/**
	 * Made while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage runs where the views may be touched.
	 */
	private UIHandler hander = new UIHandler();
	ProgressDialog progressDialog = null;

	private ArrayList<String> nearlist = new ArrayList<String>();

	/**
	 * True when the order came from the group list. Accepting it then goes to the receive endpoint
	 * and lowers the other-message counter instead of the order counter.
	 */
	private boolean isGroup = false;
	private String intervalString;
	/**
	 * Sent as "ordertype" with every state update; nothing here changes it from 1.
	 */
	private int orderType = 1;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Needs an "orderid" extra. An id starting with "e" selects the express layout, and both
	 * layouts must hold every view id looked up below, because the listeners are attached without
	 * null checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "AddOrder onCreate()");
		String orderModelString = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderidString = bundle.getString("orderid");
			orderModelString = bundle.getString("ordermodel");
			isGroup = bundle.getBoolean("isGroup");
		}
		
		
		if(orderidString.startsWith("e")){
			setContentView(R.layout.expressorder);
		}else{
			setContentView(R.layout.addorder);
		}
		
		llShopMoney = (LinearLayout) findViewById(R.id.ll_shop_money);
		llFoodMoney = (LinearLayout) findViewById(R.id.linearLayout9);

		shopnameTextView = (TextView) findViewById(R.id.addorder_shopname);
		totalpriceTextView = (TextView) findViewById(R.id.addorder_totalprice);
		addressTextView = (TextView) findViewById(R.id.addorder_address);
		usernameTextView = (TextView) findViewById(R.id.addorder_username);
		phoneTextView = (TextView) findViewById(R.id.addorder_userphone);
		tvAllPrice = (TextView) findViewById(R.id.order_all_totalprice);
		togoPrice = (TextView) findViewById(R.id.order_all_togolprice);
		tvSendTime = (TextView) findViewById(R.id.addorder_sendtime);
		// Uses ACTION_CALL, so the number is dialled at once rather than shown in the dialer; an
		// empty phone does nothing.
		phoneTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOrderModel.getPhone() != null
						&& !mOrderModel.getPhone().equals("")) {
					Uri uri = Uri.parse("tel:" + mOrderModel.getPhone());
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(callIntent);
				}
			}
		});
		orderaddtimeTextView = (TextView) findViewById(R.id.addorder_addtime);
		senttimeTextView = (TextView) findViewById(R.id.addorder_senttime);
		orderidTextView = (TextView) findViewById(R.id.addorder_orderid);
		addorder_state = (TextView) findViewById(R.id.addorder_state);
		showshopTextView = (TextView) findViewById(R.id.addorder_tv_showshop);
		showshopTextView.setVisibility(View.GONE);
		ordernoTextView = (TextView) findViewById(R.id.addorder_tv_ordernote);
		tvOtherRemark = (TextView) findViewById(R.id.addorder_tv_other_ordernote);
		tvCommi = (TextView) findViewById(R.id.tv_commi);
		tvSetPri = (TextView) findViewById(R.id.tv_set_per);
		tvAdvMoeny = (TextView) findViewById(R.id.tv_advance_money);
		tvMOderRemark = (TextView) findViewById(R.id.tv_m_order_reamrk);
		togoAddressTextView = (TextView) findViewById(R.id.addorder_togoaddress);

		togoTelTextView = (TextView) findViewById(R.id.addorder_togotel);
		togoTelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOrderModel.getTogoTel() != null
						&& !mOrderModel.getTogoTel().equals("")) {
					Uri uri = Uri.parse("tel:" + mOrderModel.getTogoTel());
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(callIntent);
				}
			}
		});
		sendmoneyTextView = (TextView) findViewById(R.id.addorder_sentmoney);
		DeliverGetSendFeeTV = (TextView) findViewById(R.id.addorder_DeliverGetSendFee);
		paystateTextView = (TextView) findViewById((R.id.addorder_paystate));
		paymodeTextView = (TextView) findViewById(R.id.addorder_paymode);
		tvPayMoeny = (TextView) findViewById(R.id.addorder_paymoney);
		llPayState = (LinearLayout) findViewById(R.id.ll_paystate);
		llPayMoney = (LinearLayout) findViewById(R.id.ll_paymoney);

		okButton = (Button) findViewById(R.id.addorder_bt_ok);
		updateButton = (Button) findViewById(R.id.addorder_bt_update_5);
		ll_food_list = (LinearLayout) findViewById(R.id.addorder_ll_foodlist);

		btnBack = (Button) findViewById(R.id.title_bar_back_btn);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The input dialog hands back two strings: the key is sent as the profit and the value as
		// the shop remark. The progress dialog is shown here because ProfitToServer does not open
		// one.
		btnProfit = (Button) findViewById(R.id.btn_profit);
		btnProfit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputDialogActivity input = new InputDialogActivity(
						AddOrder.this, "利润", "", "", 255,
						InputType.TYPE_CLASS_TEXT, true, new OnClickOKListener() {
							@Override
							public void getInput(String key, String value) {
								progressDialog = ProgressDialog.show(AddOrder.this, "", "提交数据中，请稍后...");
								ProfitToServer(key, value);
							}
						});
				input.show();
			}
		});

		this.mOrderModel = new OrderModel();
		// A group order is accepted through request type 1. Otherwise type 0 with state 1 is sent,
		// which UpdateOrderState raises to 2 when the order is already being picked up, so one
		// button both accepts and starts delivery.
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isGroup) {
					UpdateOrderState(1, 1, "", "");
				} else {
					UpdateOrderState(0, 1, "", "");
				}
			}
		});
		
		bt_top_readupdatemsg = (Button) findViewById(R.id.bt_top_readupdatemsg);
		bt_top_readupdatemsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				readUpdatemsg();
			}
		});

		// Completion is refused while the order still carries an unread change ("1");
		// readUpdatemsg clears that. From send state 2 this sends state 3, which marks the order
		// delivered.
		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mOrderModel.getIsupdate().equals("1")) {
					Toast.makeText(AddOrder.this, "请先确定信息变动，点击右上角变动已经已知", 5)
							.show();
				} else {
					UpdateOrderState(0, 3, "", "");
				}
			}
		});

		// Both address views share this listener, and the view id decides which end is used. The
		// positive button opens the in-app map with both coordinate pairs. The negative button
		// opens an external app through a geo: URI for the customer address, or for the shop
		// address in every other case.
		OnClickListener btnGoToMapClick = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new Builder(AddOrder.this)
						.setTitle("提示").setMessage("导航选择？");

				DialogInterface.OnClickListener GoToMapListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AddOrder.this,
								SearchOnMap.class);
						intent.putExtra("ulat",
								mOrderModel.getuLat());
						intent.putExtra("ulng", mOrderModel.getuLon());
						intent.putExtra("slat",
								mOrderModel.getsLat());
						intent.putExtra("slng", mOrderModel.getsLon());
						intent.putExtra("uAddr",
								mOrderModel.getAddress());
						intent.putExtra("sAddr",
								mOrderModel.getTogoAddress());
						startActivity(intent);
					}
				};

				DialogInterface.OnClickListener goToOtherMapListener;
				
				switch (v.getId()) {

				case R.id.addorder_address:
					goToOtherMapListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LatLng gps = convertBaiduToGPS(
									mOrderModel.getuLat(),
									mOrderModel.getuLon());

							// Locale.US keeps a dot as the decimal mark, so the geo: coordinates
							// parse on devices with a comma locale.
							Uri mUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s",
									gps.latitude, gps.longitude,
									mOrderModel.getAddress()));
							Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
							startActivity(mIntent);
						}
					};
					break;
					
				default:
					goToOtherMapListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LatLng gps = convertBaiduToGPS(
									mOrderModel.getsLat(),
									mOrderModel.getsLon());

							Uri mUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s",
									gps.latitude, gps.longitude,
									mOrderModel.getTogoAddress()));
							Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
							startActivity(mIntent);
						}
					};
					break;
				}
				
				builder.setPositiveButton("直接导航", GoToMapListener)
						.setNegativeButton("外部导航", goToOtherMapListener).create()
						.show();
			}
		};
		togoAddressTextView.setOnClickListener(btnGoToMapClick);
		addressTextView.setOnClickListener(btnGoToMapClick);

		nearFilter = (Button) findViewById(R.id.btn_filter1);
		nearFilter.setVisibility(View.GONE);
		nearFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(114);
			}
		});
		nearListView = new ListView(this);
		nearListView.setOnItemClickListener(this);
		nearFilter.setText("30分钟");
		intervalString = "30";
		Log.v(TAG, "AddOrder onCreate() end");
		// A passed "ordermodel" string skips the fetch, but nothing here reads it, so mOrderModel
		// then stays the empty model built above.
		if (orderidString != null && orderModelString == null) {
			GetData();
		}
	}

	/**
	 * Runs the SDK's GPS-to-Baidu conversion on the given point to measure the shift at that spot,
	 * then moves the point the same distance the other way. Example: latitude 39.915 converted to
	 * 39.921 gives 2·39.915 − 39.921 = 39.909. The result is rounded half-up to 6 decimals.
	 */
	public LatLng convertBaiduToGPS(double lat, double lng) {
		LatLng sourceLatLng = new LatLng(lat, lng);
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);

		converter.coord(sourceLatLng);

		LatLng desLatLng = converter.convert();

		// Approximate inverse: apply the GPS-to-Baidu offset in the opposite direction
		double latitude = 2 * sourceLatLng.latitude - desLatLng.latitude;
		double longitude = 2 * sourceLatLng.longitude - desLatLng.longitude;

		BigDecimal bdLatitude = new BigDecimal(latitude);
		BigDecimal bdLongitude = new BigDecimal(longitude);

		bdLatitude = bdLatitude.setScale(6, BigDecimal.ROUND_HALF_UP);
		bdLongitude = bdLongitude.setScale(6, BigDecimal.ROUND_HALF_UP);

		desLatLng = new LatLng(bdLatitude.doubleValue(),
				bdLongitude.doubleValue());

		return desLatLng;
	}

	/**
	 * Copies every field of the fetched order into the views and sets the buttons for its send
	 * state. It then stores the order as mOrderModel before building the adapter, because the
	 * adapter counts and reads rows from that field.
	 */
	private void UpdateOrderInfo(OrderModel newOrderModel) {
		// An order without food lines hides the food list and both money blocks; nothing here
		// shows them again.
		if (newOrderModel.list.size() == 0) {
			ll_food_list.setVisibility(View.GONE);
			llShopMoney.setVisibility(View.GONE);
			llFoodMoney.setVisibility(View.GONE);
		}
		shopnameTextView.setText(newOrderModel.getShopName());
		totalpriceTextView.setText(newOrderModel.getFoodPrice());
		tvAllPrice.setText(String.format("%.2f", newOrderModel.getTotalMoney()));
		togoPrice.setText(newOrderModel.getTogoPrice() + "(应付商家)");
		addressTextView.setText(Html.fromHtml("<u>" + newOrderModel.getAddress()
				+ "(点击导航)</u>"));
		phoneTextView.setText(Html.fromHtml("<u>" + newOrderModel.getPhone()
				+ "</u>"));
		tvSendTime.setText(newOrderModel.getEattime());
		usernameTextView.setText(newOrderModel.getRealname());
		orderaddtimeTextView.setText(newOrderModel.getAddtime());
		senttimeTextView.setText(newOrderModel.getEattime());
		orderidTextView.setText(newOrderModel.getOrderid());
		ordernoTextView.setText(newOrderModel.getNote());
		togoAddressTextView.setText(Html.fromHtml("<u>"
				+ newOrderModel.getTogoAddress() + "(点击导航)</u>"));
		togoTelTextView.setText(Html.fromHtml("<u>"
				+ newOrderModel.getTogoTel() + "</u>"));
		sendmoneyTextView.setText(String.valueOf(newOrderModel.getOrderTotal()));
		DeliverGetSendFeeTV.setText(String.valueOf(newOrderModel.getSentmoney()));
		tvOtherRemark.setText(newOrderModel.getOtherRemark());
		tvCommi.setText(newOrderModel.getCommission());
		tvAdvMoeny.setText(newOrderModel.getAdvance());
		tvMOderRemark.setText(newOrderModel.getMergeorderremark());
		if (newOrderModel.getSettlecycle() == 0) {
			tvSetPri.setText("现结");
		} else {
			tvSetPri.setText("周结");
		}

		paymodeTextView.setText(newOrderModel.getDiscountMonye());
		// Pay mode 4 (cash on delivery) leaves the pay state and paid amount untouched. Any other
		// mode shows its label, and a non-zero pay state also shows the paid amount to two
		// decimals.
		if (newOrderModel.getPaymode() == 4) {
			paymodeTextView.setText("货到付款");
		} else {
			if (newOrderModel.getPaymode() == 1) {
				paymodeTextView.setText("支付宝");
			} else {
				paymodeTextView.setText("账户余额");
			}

			if (newOrderModel.getPaystate() == 0) {
				paystateTextView.setText("未支付");
			} else {
				paystateTextView.setText("已经支付");
				tvPayMoeny.setText(String.format("￥%.2f", newOrderModel.getPayMoney()));
			}
		}

		TextView tv_SystemUserId = (TextView) findViewById(R.id.tv_SystemUserId);
		if (newOrderModel.getSystemUserId() == 1) {
			tv_SystemUserId.setText("是");
			tv_SystemUserId.setTextColor(Color.RED);
		}

		Log.v(TAG, "state:" + newOrderModel.getState());

		// Both buttons are hidden first, so states 3 and 4 and any unknown state end with neither
		// button visible.
		okButton.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		switch (newOrderModel.getSendstate()) {
		case 0:
			addorder_state.setText("未配送");
			okButton.setText("接受配送");
			okButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
			break;
		case 1:
			addorder_state.setText("取货中");
			okButton.setText("去送货");
			okButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
			break;
		case 2:
			addorder_state.setText("配送中");
			okButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			addorder_state.setText("配送完成");
			break;
		case 4:
			addorder_state.setText("配送失败");
			break;
		}
		
		// The unread-change button appears only while the order is being picked up or delivered.
		// This method never hides it; ReadUpad_SUCCESS does.
		if(newOrderModel.getIsupdate().equals("1") && 
				(newOrderModel.getSendstate() == 1 || newOrderModel.getSendstate() == 2)){
			bt_top_readupdatemsg.setVisibility(View.VISIBLE);
		}

		mOrderModel = newOrderModel;
		listFoodAdapter = new ListFoodAdapter();
		setAdapter(listFoodAdapter);
		Log.v(TAG, "setAdapter()");
	}

	/**
	 * Dialog 114 is the interval list and dialog 333 tells the courier the order state changed.
	 * 333 is removed on OK, so it is rebuilt on its next showDialog. 114 is only dismissed and
	 * keeps its cached view.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		Log.v(TAG, "onCreateDialog:" + id);
		switch (id) {
		case 114:
			AlertDialog.Builder alterDialogBuilder = new AlertDialog.Builder(
					this);
			// Items come from getNearData, whose order must match the positions decoded in
			// onItemClick.
			nearAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, getNearData()
);

			nearListView.setAdapter(nearAdapter);
			dialog = alterDialogBuilder.setView(nearListView).create();

			break;
		case 333:

			AlertDialog.Builder alterDialogBuilders = new AlertDialog.Builder(
					this)
					.setTitle("提示")
					.setMessage("订单已经更新")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(333);
								}
							});
			dialog = alterDialogBuilders.create();
			break;
		}

		return dialog;
	}

	/**
	 * Fetches the order detail with request code 8. action() turns the reply into a new
	 * OrderModel, and SET_ORDER_LIST draws it.
	 */
	public void GetData() {
		Log.v(TAG, "连接网络获取数据开始");
		progressDialog = ProgressDialog.show(this, "", "数据加载中，请稍后...");
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("orderid", orderidString);
		values.put("did", app.userInfo.userId);
		httpManager = new HttpManager(this, this,
				"APP/Android/deliver/GetOrderDetailByOrderId.aspx?", values, 2,
				8);
		httpManager.getRequeest();
	}

	/**
	 * Marks the order's change message as read, with request code 10. On success action() sets
	 * isupdate to "10", which is no longer "1", so the complete button is unlocked.
	 */
	public void readUpdatemsg() {
		progressDialog = ProgressDialog.show(this, "", "更新数据中，请稍后...");
		HashMap<String, String> values = new HashMap<String, String>();
		String urlString = "/App/Android/deliver/readUpademsg.aspx?";

		values.put("did", app.userInfo.userId);
		values.put("orderid", orderidString);
		httpManager = new HttpManager(this, this, urlString, values, 2, 10);
		httpManager.postRequest();
		Log.v(TAG, "url:" + urlString);
	}

	/**
	 * Does nothing but show a toast when the courier's wkState is 40 or they are off work
	 * (workState 0). Type 0 posts the new send state to SaveOrderState, and state 2 also carries
	 * the delivery interval. Any other type posts to deliverreceiveorder with the interval. Rebate
	 * and total price are sent even when empty.
	 */
	public void UpdateOrderState(int type, int state, String rebate, String totalPrice) {
		Log.v(TAG, "参数准备完毕");
		if (app.userInfo.wkState == 40) {
			Toast.makeText(AddOrder.this, "您状态处于异常状态，无法进行此操作！",
					15).show();
		} else if (app.userInfo.workState == 0) {
			Toast.makeText(AddOrder.this, "您已经下班，无法进行此操作！",
					15).show();
		} else {
			progressDialog = ProgressDialog.show(this, "", "更新数据中，请稍后...");
			String urlString = "";
			HashMap<String, String> values = new HashMap<String, String>();
			// Example: from send state 1 the OK button passes state 1, which becomes 2 and adds
			// "interval". From state 2 the update button passes 3, which is sent unchanged.
			if (type == 0) {
				urlString = "/App/Android/deliver/SaveOrderState.aspx?";
				if (mOrderModel.getSendstate() == 1) {
					state = state + 1;
				}
				values.put("state", String.valueOf(state));

				if (state == 2) {
					values.put("interval", intervalString);
				}
			} else {
				urlString = "/App/Android/deliver/deliverreceiveorder.aspx?";
				values.put("interval", intervalString);
			}
			// Raised before the request; action() lowers it on any failure reply, parse error or
			// network error.
			app.isUpdateOrderStatus = true;

			values.put("ordertype", String.valueOf(orderType));
			values.put("did", app.userInfo.userId);
			values.put("orderid", orderidString);
			values.put("Rebate", rebate);
			values.put("Totalprice", totalPrice);
			// state doubles as the request code. It must stay within 1..5 so that action() copies
			// it into the order's sendstate, and it must not collide with 7, 8 or 10, which are
			// used for the other requests.
			httpManager = new HttpManager(this, this, urlString, values, 2,
					state);
			httpManager.postRequest();
			Log.v(TAG, "url:" + urlString);
		}

	}

	/**
	 * Posts the profit and remark with request code 7; the reply shows only a success or failure
	 * toast.
	 */
	public void ProfitToServer(String key, String value) {
		Log.v(TAG, "连接网络获取数据开始");
		app.isUpdateOrderStatus = true;
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("orderid", orderidString);
		values.put("togoremark", value);
		values.put("profit", key);
		httpManager = new HttpManager(this, this,
				"APP/Android/deliver/setprofit.aspx?", values, 2, 7);
		httpManager.getRequeest();
	}

	/**
	 * Reacts only to rows of the interval list. Positions 0 to 6 map to 30 to 90 minutes in steps
	 * of 10; any other position leaves the interval unchanged and blanks the button text.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		ViewParent itemParent = arg1.getParent();
		Log.v(TAG, "onItemClick:" + arg2);
		if (itemParent == nearListView) {
			String selectText = "";
			if (arg2 == 0) {
				selectText = "30分钟";
				intervalString = "30";
			} else if (arg2 == 1) {
				selectText = "40分钟";
				intervalString = "40";
			} else if (arg2 == 2) {
				selectText = "50分钟";
				intervalString = "50";
			} else if (arg2 == 3) {
				selectText = "60分钟";
				intervalString = "60";
			} else if (arg2 == 4) {
				selectText = "70分钟";
				intervalString = "70";
			} else if (arg2 == 5) {
				selectText = "80分钟";
				intervalString = "80";
			} else if (arg2 == 6) {
				selectText = "90分钟";
				intervalString = "90";
			}
			Log.v(TAG, selectText);
			nearFilter.setText(selectText);
			dismissDialog(114);
		}
	}

	/**
	 * Builds a new list on each call and replaces nearlist.
	 */
	private ArrayList<String> getNearData() {
		nearlist = new ArrayList<String>();
		nearlist.add("30分钟");
		nearlist.add("40分钟");
		nearlist.add("50分钟");
		nearlist.add("60分钟");
		nearlist.add("70分钟");
		nearlist.add("80分钟");
		nearlist.add("90分钟");
		return nearlist;
	}

	/**
	 * Ignores its argument and uses the listFoodAdapter field. It inflates one row per food line
	 * straight into the LinearLayout, so the rows scroll with the rest of the page; rows are
	 * rebuilt from scratch on each call.
	 */
	private void setAdapter(ListFoodAdapter listFoodAdapter2) {
		ll_food_list.removeAllViews();
		int i = listFoodAdapter.getCount();
		Log.v(TAG, "listFoodAdapter.getcount:" + i);
		for (int j = 0; j < i; j++) {
			View itemView = listFoodAdapter.getView(j, null, null);
			ll_food_list.addView(itemView);
		}
		Log.v(TAG, "j >= i setAdapter end");
	}

	/**
	 * Holds the three text views of one food row.
	 */
	class Hoder {
		TextView tv_foodName;
		TextView tv_foodPrice;
		TextView tv_foodCount;
	}

	/**
	 * Adapter over mOrderModel.list. setAdapter calls it directly, always with a null convertView,
	 * so each row is inflated fresh.
	 */
	class ListFoodAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Hoder hoder;

		@Override
		public int getCount() {
			return mOrderModel.list.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderModel.list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = LayoutInflater.from(AddOrder.this);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.addorder_foodlistitem,
						null);
				Log.v(TAG, "convertView == null");
				listHolder = new Hoder();
				listHolder.tv_foodCount = (TextView) convertView
						.findViewById(R.id.addorder_foodcount);
				listHolder.tv_foodName = (TextView) convertView
						.findViewById(R.id.addorder_foodname);
				listHolder.tv_foodPrice = (TextView) convertView
						.findViewById(R.id.addorder_foodprice);
				convertView.setTag(convertView);
			} else {
				listHolder = (Hoder) convertView.getTag();
			}

			// A null entry in the list leaves the row with its layout's default text.
			FoodInOrderModel foodInOrderModel = mOrderModel.list.get(position);

			if (foodInOrderModel != null) {
				listHolder.tv_foodCount.setText(String.valueOf(foodInOrderModel
						.getCount()));
				listHolder.tv_foodPrice.setText(String.valueOf(foodInOrderModel
						.getPrice()));
				listHolder.tv_foodName.setText(foodInOrderModel.getName());
			} else {
				Log.v(TAG, "foodInOrderModel is null");
			}
			Log.v(TAG, "return convertView");
			return convertView;
		}
	}

	/**
	 * A state code of 260 means a reply arrived; only then is the body parsed as JSON with an
	 * integer "state", where 1 means success. Any other code or a parse error becomes NET_ERROR
	 * and lowers isUpdateOrderStatus. The request code chooses the branch: 7 profit, 8 order
	 * detail, 10 read change, and anything else a send-state update. The result is always posted
	 * to the handler so the views change on its thread.
	 */
	@Override
	public void action(int stateCodes, Object listResult, int what) {
		Message message = new Message();
		if (stateCodes == 260) {
			JSONObject json = null;
			String JsonString = (String) listResult;
			try {
				json = new JSONObject(JsonString);
				int state = json.getInt("state");
				switch (what) {
				case 7:
					if (state == 1) {
						message.what = UIHandler.PROFIT_SUCCESS;
					} else {
						message.what = UIHandler.PROFIT_FAILD;
						if (app.isUpdateOrderStatus) {
							app.isUpdateOrderStatus = false;
						}
					}
					break;
				case 8:
					// Filled aside, so the screen keeps a whole order while the reply is read.
					OrderModel order = new OrderModel();
					order.JSONToBean(json);
					mOrderModel = order;
					message.what = UIHandler.SET_ORDER_LIST;
					break;

				case 10:
					if (state == 1) {
						mOrderModel.setIsupdate("10");
						message.what = UIHandler.ReadUpad_SUCCESS;
						break;
					} else {
						message.what = UIHandler.ReadUpad_FAILD;
						break;
					}
				// Reached by the codes that UpdateOrderState passes as state. If a code outside
				// 1..6 succeeds, message.what keeps its default 0, which the handler ignores
				// beyond closing the progress dialog.
				default:
					if (state == 1) {
						switch (what) {
						// On a successful accept the matching unread counter drops by one and
						// never goes below 0. A group order also clears isGroup, so a later OK tap
						// uses the type 0 path.
						case 1:
							if (isGroup) {
								if (app.OtherMsgCount > 0) {
									app.OtherMsgCount--;
								}
								isGroup = false;
							} else {
								if (app.OrderCount > 0) {
									app.OrderCount--;
								}
							}
							break;
						case 6:
							message.what = UIHandler.PICP_SUCESS;
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							break;
						default:
							break;
						}
						// Only send-state updates (1..5) change the order state
						if (what >= 1 && what <= 5) {
							mOrderModel.setSendstate(what);

							message.what = UIHandler.UPDATE_ORDER_SUCCESS;
						}
					} else {
						msgString = json.getString("msg");
						message.what = UIHandler.UPDATE_FAILD;
						if (app.isUpdateOrderStatus) {
							app.isUpdateOrderStatus = false;
						}
					}
					break;
				}
			} catch (JSONException e) {
				if (app.isUpdateOrderStatus) {
					app.isUpdateOrderStatus = false;
				}
				e.printStackTrace();
				message.what = UIHandler.NET_ERROR;
			}
		} else {
			if (app.isUpdateOrderStatus) {
				app.isUpdateOrderStatus = false;
			}
			message.what = UIHandler.NET_ERROR;
		}
		hander.sendMessage(message);
	}

	/**
	 * Turns action() results into UI changes. Every message first closes the progress dialog, so
	 * each request started with one ends with it gone, whatever the outcome.
	 */
	private class UIHandler extends Handler {
		public static final int NET_ERROR = -1;
		public static final int UPDATE_FAILD = -2;
		static final int UPDATE_ORDER_SUCCESS = 2;
		public static final int ReadUpad_SUCCESS = 10;
		public static final int ReadUpad_FAILD = -10;
		static final int SET_ORDER_LIST = 1;
		static final int SET_FOODLIST_SUCCESS = 3;
		static final int DO_WITH_DATA = 4;

		protected static final int PROFIT_SUCCESS = 5;
		protected static final int PROFIT_FAILD = -3;
		public static final int PICP_SUCESS = 6;

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case PROFIT_FAILD:
				Toast.makeText(AddOrder.this, "提交利润数据失败，请稍后再试", 15)
						.show();
				break;
			case PROFIT_SUCCESS:
				Toast.makeText(AddOrder.this, "提交利润数据成功", 15).show();
				break;
			// UpdateOrderInfo writes the bare order id; this line then overwrites it with the
			// labelled id from the intent.
			case SET_ORDER_LIST:
				shopidString = mOrderModel.getShopId();
				UpdateOrderInfo(mOrderModel);
				orderidTextView.setText("订单编号：" + orderidString);

				break;
			// Send state was already set to the request code in action(). Unlike UpdateOrderInfo,
			// states 3 and 4 hide both buttons here themselves, since only the OK button is reset
			// first. The change notice dialog follows.
			case UPDATE_ORDER_SUCCESS:
				okButton.setVisibility(View.GONE);
				switch (mOrderModel.getSendstate()) {
				case 0:
					addorder_state.setText("未配送");
					okButton.setText("接受配送");
					okButton.setVisibility(View.VISIBLE);
					updateButton.setVisibility(View.GONE);
					break;
				case 1:
					addorder_state.setText("取货中");
					okButton.setText("去送货");
					okButton.setVisibility(View.VISIBLE);
					updateButton.setVisibility(View.GONE);
					break;
				case 2:
					addorder_state.setText("配送中");
					okButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.VISIBLE);
					break;
				case 3:
					addorder_state.setText("配送完成");
					okButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.GONE);
					break;
				case 4:
					addorder_state.setText("配送失败");
					okButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.GONE);
					break;
				}
				showDialog(333);
				break;

			case ReadUpad_SUCCESS:
				Toast.makeText(AddOrder.this, "操作成功，阅读订单变动完成", 15).show();
				bt_top_readupdatemsg.setVisibility(View.GONE);
				break;
			case ReadUpad_FAILD:
				Toast.makeText(AddOrder.this, "操作失败，请稍后再试", 15).show();
				break;

			// Prefers the server's own message and falls back to a generic failure text when it is
			// empty.
			case UPDATE_FAILD:
				if (msgString != null && msgString.length() > 0) {
					Toast.makeText(AddOrder.this, msgString, 15).show();
				} else {
					Toast.makeText(AddOrder.this, "更新订单状态失败，请稍后再试", 5)
							.show();
				}
				break;
			case NET_ERROR:
				Toast.makeText(AddOrder.this, "数据或网络错误", 15).show();
				break;
			case PICP_SUCESS:

				break;
			}
		}
	}
}
