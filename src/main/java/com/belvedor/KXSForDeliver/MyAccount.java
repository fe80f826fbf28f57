/*
 * Shows the signed-in shop's income for a date range: two date fields feed a POST carrying shopid,
 * page size and page number, and the JSON reply fills five money totals and a paged record list.
 * getData() starts each request, and the HttpManager it builds reports back through action().
 * action() parses the reply into fields and a new row list, then posts a Message that UIHandler
 * applies on the UI thread. The query button restarts at page one, and scrolling to the end of the
 * list asks for the next page.
 */
package com.belvedor.KXSForDeliver;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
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

public class MyAccount extends HjActivity implements HttpRequestListener {

	private UIHandler handler;
	public ListViewAdapter mSchedule;

	private ListView orderListView;
	
	private OrderListModel orderListModel;

	private int orderState = -1;
	/**
	 * One-based page counter: the query button resets it to 1, the scroll listener raises it by
	 * one, and action() overwrites it with the page the server returns.
	 */
	private int pageindex = 1;
	private boolean isPageLoading;
	private int orderPay = -1;
	/**
	 * Rows per page, sent with each request and used in action() to find which slice of the list a
	 * returning page replaces.
	 */
	private int pageSize = 10;

	/**
	 * Totals from the last dated reply, written in action() and drawn by handleMessage with a 元
	 * suffix.
	 */
	private float usermoney;
	private float todaymoney;
	private float yetodaymoney;
	private float _7daymoney;
	private float _30daymoney;
	private HttpManager httpManager;
	/**
	 * Page limit from the reply; the scroll listener asks for more only while pageindex is below
	 * it.
	 */
	private int total;
	private ProgressDialog progressDialog;
	

	private TextView etStartDate;
	 private TextView etEndDate;
	 private DatePickerDialog.OnDateSetListener dateListener;
	 protected Calendar calendar;
	 /**
	  * Target of the shared date dialog; each date field's click handler points this at itself
	  * before showing the dialog.
	  */
	 private TextView nowSetDate;
	 /**
	  * Range sent with each request; both start as today and only the query button refreshes them
	  * from the fields.
	  */
	 private String strStartData;
	 private String strEndData;
	 
	 private TextView tv_usermoney;
	 private TextView tv_todaymoney;
	 private TextView tv_yetodaymoney;
	 private TextView tv_7daymoney;
	 private TextView tv_30daymoney;
	 
	public void onCreate(Bundle savedInstanceState)
	  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		TextView  title = (TextView)findViewById(R.id.title_bar_content_tv);
		title.setText("我的收入");
		
		Button  back = (Button)findViewById(R.id.title_bar_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		this.handler = new UIHandler();
		
		this.dateListener = new DatePickerDialog.OnDateSetListener() {	
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {   
					// The callback's month is zero-based, hence +1; %d adds no zero padding, so a
					// single-digit month and day give eight characters, the least the query check
					// accepts, while the initial yyyy-MM-dd text has ten.
					MyAccount.this.nowSetDate.setText(String.format("%d-%d-%d", year, (monthOfYear + 1), dayOfMonth));
				}};
				this.calendar = Calendar.getInstance(); 
				// One dialog serves both fields and opens on today; a pick lands in whichever
				// field set nowSetDate last.
				this.dialog = new DatePickerDialog(this, this.dateListener,this.calendar.get(Calendar.YEAR),this.calendar.get(Calendar.MONTH),this.calendar.get(Calendar.DAY_OF_MONTH));

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());  
				String time = formatter.format(curDate);
				

				 etStartDate = ((TextView)findViewById(R.id.et_start));
				 etStartDate.setOnClickListener(new View.OnClickListener() {
					 @Override
					public void onClick(View v) {
						 MyAccount.this.nowSetDate = MyAccount.this.etStartDate; 
						dialog.show();							
					}}
					 );
				 
				 etStartDate.setText(time);
				 
				 etEndDate = ((TextView)findViewById(R.id.et_end));
				 etEndDate.setOnClickListener(new View.OnClickListener() {
					 @Override
					public void onClick(View v) {
						 MyAccount.this.nowSetDate = MyAccount.this.etEndDate; 
						dialog.show();							
						}}
						 );
				 etEndDate.setText(time);
				 // Both bounds begin as today, so the load at the end of onCreate queries only the
				 // current day.
				 strStartData = strEndData = time;
				 this.orderListModel = new OrderListModel();
				 /**
					 * 点击确定按钮
					 */
					Button  btnQuery = (Button)findViewById(R.id.btn_ok);
					btnQuery.setOnClickListener(new View.OnClickListener() {
						 public void onClick(View v) {
							 MyAccount.this.strStartData = etStartDate.getText().toString();
							 MyAccount.this.strEndData = etEndDate.getText().toString();
								// Text shorter than eight characters is taken as no date chosen
								// and stops the query before any request.
								if(strStartData.length()<8){
									Toast.makeText(MyAccount.this, "请选择起始日期",
											  15).show();
									return;
								}
								if(strEndData.length()<8){
									Toast.makeText(MyAccount.this, "请选择截止日期",
											  15).show();
									return;
								}
								// A new query restarts at page 1, so action() drops the old rows
								// instead of appending to them.
								pageindex = 1;
								getData(true);
						 }
					 });
				 
				 orderListView  =(ListView)findViewById(R.id.order_listview);
				 orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState)
						{
						}
						
						// Fires when the last visible row is the adapter's last row, e.g. rows 0-9
						// of 10 visible gives 0+10 == 10.
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							 //计算最后可见条目的索引
			                 if(firstVisibleItem+visibleItemCount == totalItemCount ){
			                     //加载数据
			                   if(pageindex<total && !isPageLoading)
			                   {
			                	   // One page at a time: the next is asked for once the reply to
			                	   // the last one has been handled.
			                	   isPageLoading = true;
			                	   pageindex++;
			                	   getData(false);
			                   }
			                 }
						}
					});
				 
				 tv_usermoney = (TextView) findViewById(R.id.tv_usermoney);
				 tv_todaymoney = (TextView) findViewById(R.id.tv_todaymoney);
				 tv_yetodaymoney = (TextView) findViewById(R.id.tv_yetodaymoney);
				 tv_7daymoney = (TextView) findViewById(R.id.tv_7daymoney);
				 tv_30daymoney = (TextView) findViewById(R.id.tv_30daymoney);
				 // First load shows the progress dialog; strStartData is already set here, so it
				 // takes the dated, paged request form.
				 getData(true);
	  }
	
	/**
	 * Builds the parameters and starts a POST. act picks the request form and returns as tag in
	 * action(): with no start date only shopid is sent under act 1, otherwise dates and paging go
	 * under act 2. isShow only decides whether a blocking progress dialog appears; handleMessage
	 * dismisses it.
	 */
	private void getData(Boolean isShow)
	{
		  HashMap<String, String> params = new HashMap<String, String>();
		  int act =1;
		  if(strStartData!=null)
		  {
			  if(isShow)
			  this.progressDialog = ProgressDialog.show(this,"","查询中，请稍后...");
			  params.put("starttime",strStartData);
			  params.put("endtime", strEndData);
			  params.put("pagesize", String.valueOf(pageSize));
		      params.put("pageindex",String.valueOf( this.pageindex));
		      act=2;
		  }
	    params.put("shopid", OtherManager.getUserInfo(this).userId);
	    // A fresh HttpManager per call, with this activity passed as the listener whose action()
	    // receives the reply.
	    this.httpManager = new HttpManager(this, this,"APP/Android/Deliver/accountrecords.aspx?", params, 1, act);
	    this.httpManager.postRequest();
	}
	
	/**
	 * Reads rows straight from orderListModel.list, which only handleMessage replaces, so the list
	 * view follows the last list swapped in on the UI thread.
	 */
	public class ListViewAdapter extends BaseAdapter {
	  	 LayoutInflater inflater = null;
	            public int getCount()
	            {
	              return MyAccount.this.orderListModel.list.size();
	            }

	            public Object getItem(int position)
	            {
	              return null;
	            }

	            public long getItemId(int position)
	            {
	              return 0;
	            }

	            public void toggle(int position)
	            {
	        	notifyDataSetChanged();  
	            }

	            /**
	             * Recycles row views: a new row is inflated once and its three TextViews cached in
	             * a ViewHolderEdit tag, and recycled rows take them from the tag. Each row shows
	             * the record's add time, total money and shop name.
	             */
	            public View getView(int position, View convertView, ViewGroup parent) {
	              ViewHolderEdit holder = null;
	              if (convertView == null) {
	                if (this.inflater == null)
	                  this.inflater = ((LayoutInflater)MyAccount.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	                convertView = this.inflater.inflate(R.layout.myaccountitem, null);
	                holder = new ViewHolderEdit();
	                holder.tv_myaccount_date = (TextView)convertView.findViewById(R.id.tv_myaccount_date);
	                holder.tv_myaccountitem_money = (TextView)convertView.findViewById(R.id.tv_myaccountitem_money);	              
	                holder.tv_myaccountitem_msg = (TextView)convertView.findViewById(R.id.tv_myaccountitem_msg);	                
	                convertView.setTag(holder);
	              }
	              else
	              {
	                holder = (ViewHolderEdit)convertView.getTag();
	              }

	              SimpleOrderModel record = MyAccount.this.orderListModel.list.get(position);
	              holder.tv_myaccount_date.setText(record.getAddtime());
	              holder.tv_myaccountitem_money.setText(record.getTotalmoney());
	              holder.tv_myaccountitem_msg.setText(record.getShopname());
	              return convertView;
	            }
	}
	

	static class ViewHolderEdit
	{
		TextView tv_myaccount_date;
		TextView tv_myaccountitem_money;
		TextView tv_myaccountitem_msg;
	}
	
	/**
	 * Message codes are set in action().
	 */
	private class UIHandler extends Handler
	  {
	    /**
	     * TODAY_DATA has no case in the switch below, so such a message only dismisses the dialog
	     * and clears the loading flag.
	     */
	    static final int NET_ERROR = -1;
	    public static final int NO_DATA = -2;
	    public static final int SET_ORDER_LIST_ONLY = 3;    
	    public static final int STATISTICS_DATA = 2;
	    public static final int TODAY_DATA = 1;

	    private UIHandler()
	    {
	    }

	    /**
	     * Each message first dismisses any progress dialog and clears isPageLoading, so a failed
	     * request still lets a later scroll ask again. A null obj, as on errors, leaves the
	     * current rows in place.
	     */
	    public void handleMessage(Message message)
	    {
	    	if(MyAccount.this.progressDialog!=null)
	    	{
	    		 MyAccount.this.progressDialog.dismiss();
	    	}
	    	isPageLoading = false;
	    	// The rows built in action() are put in place here, on the UI thread.
	    	if(message.obj!=null)
	    		orderListModel.list = (ArrayList<SimpleOrderModel>) message.obj;
	      switch (message.what)
	      {
	      // An empty orderlist zeroes all five totals and shows the emptied list, creating the
	      // adapter if this is the first reply.
	      case NO_DATA:
	    	  tv_usermoney.setText("0");
 	          tv_todaymoney.setText("0");
	          tv_yetodaymoney.setText("0");
	          tv_7daymoney.setText("0");
	          tv_30daymoney.setText("0");
	            if (MyAccount.this.mSchedule == null)
		          {
		            MyAccount.this.mSchedule = new ListViewAdapter();
		            MyAccount.this.orderListView.setAdapter(MyAccount.this.mSchedule);
		          }
		          else
		          {
		            MyAccount.this.mSchedule.notifyDataSetChanged();
		          }
	    	  break;
	      case NET_ERROR:
	    	  Toast.makeText(MyAccount.this, "网络或数据错误，请稍后再试！",
					  15).show();
	    	  break;
	      case STATISTICS_DATA:
	          // Float concatenation prints e.g. 3f as 3.0元 and 12.5f as 12.5元.
	          tv_usermoney.setText(usermoney+"元");
	          tv_todaymoney.setText(todaymoney+"元");
	          tv_yetodaymoney.setText(yetodaymoney+"元");
	          tv_7daymoney.setText(_7daymoney+"元");
	          tv_30daymoney.setText(_30daymoney+"元");
	          if (MyAccount.this.mSchedule == null)
	          {
	            MyAccount.this.mSchedule = new ListViewAdapter();
	            MyAccount.this.orderListView.setAdapter(MyAccount.this.mSchedule);
	          }
	          else
	          {
	            MyAccount.this.mSchedule.notifyDataSetChanged();
	          }
	        // Reached by later pages and by fall-through from STATISTICS_DATA; later pages rely on
	        // the adapter made by an earlier page-one reply.
	        case SET_ORDER_LIST_ONLY:
		          MyAccount.this.mSchedule.notifyDataSetChanged();
		          break;
	      default:
	    	  break;
	      }

	    }
	  }
	@Override
	public void action(int resultCode, Object result, int tag) {
		Message msg = new Message();
	    if (resultCode == 260)     //加载成功
	    {
	      try
	      {
	        JSONObject json = new JSONObject((String) result);
	    	  // tag is the act passed to HttpManager in getData().
	    	  switch (tag)
		        {
		        case 1:
		              msg.what=UIHandler.TODAY_DATA;
		            break;  
		        case 2:          
		        		// A missing key throws here and routes the whole reply to NET_ERROR.
		        		usermoney = (float)json.getDouble("usermoney");
		        		todaymoney = (float)json.getDouble("todaymoney");
		        		yetodaymoney = (float)json.getDouble("yetodaymoney");
		        		_7daymoney = (float)json.getDouble("_7daymoney");
		        		_30daymoney = (float)json.getDouble("_30daymoney");
		        		// The server's page replaces the local counter, so the trimming below
		        		// works on the page actually returned.
		        		pageindex = Integer.parseInt(json.getString("page"));
			                total =Integer.parseInt(json.getString("total"));	
			                // Works on a copy so the adapter's list is not changed off the UI
			                // thread before handleMessage swaps this one in.
			                ArrayList<SimpleOrderModel> rows = new ArrayList<SimpleOrderModel>(orderListModel.list);
			                if (rows.size() > 0)
			                {
			                // Page 1 drops all old rows; a later page drops rows already held in
			                // its slots, so a repeated page replaces rather than duplicates them.
			                // With pageSize 10, page 3 and 25 rows: start 20, end 30 capped to 25,
			                // indexes 24 down to 20 removed, 20 kept.
			                if (this.pageindex == 1)
				              {
				                rows.clear();
				              }
				              else
				              {
				                //移除本页已有的旧数据
				                int start = (this.pageindex - 1) * this.pageSize;
				                if (rows.size() > start)
				                {
				                int end = (this.pageindex - 1) * this.pageSize + this.pageSize;
				                if (end > rows.size())
				                  end = rows.size();
				                // Removing from the end keeps the lower indexes valid during the
				                // loop.
				                for (int i = end - 1; i >= start; i--)
				                {
				                  rows.remove(i);
				                }
				                }
				              }
			                }
			                 
			                JSONArray orders = json.getJSONArray("orderlist");
			                this.orderListModel.setPage(this.pageindex);
				              this.orderListModel.setTotal(this.total);
				              // New rows are appended after the kept ones; the code chosen next
				              // says whether the totals must be redrawn (page 1) or only the list
				              // refreshed.
				              if (orders.length() > 0)
				              {
				                for (int i = 0; i < orders.length(); i++)
				                {
				                  JSONObject order = orders.getJSONObject(i);
				                  rows.add(new SimpleOrderModel(order,1));
				                }
				                if (this.pageindex == 1)
					              {
					                msg.what=UIHandler.STATISTICS_DATA;
					              }
					              else if (this.pageindex > 1)
					              {
					                msg.what=UIHandler.SET_ORDER_LIST_ONLY;
					              }
				              }else
				              {
				                // An empty page clears every row, including those from earlier
				                // pages.
				                rows.clear();
				                msg.what=UIHandler.NO_DATA;
				              }
				              msg.obj = rows;
		              break;
		        default:
		              break;
		        }
	      }catch (Exception e)     //加载失败
	      {
	    	  msg.what= UIHandler.NET_ERROR;
	      }
	     
	    }

	    else    //加载失败
	    {
	    	msg.what= UIHandler.NET_ERROR;
	    }
	    // Posting hands the result to the handler, so all view changes happen on its thread.
	    this.handler.sendMessage(msg);
		
	}

}
