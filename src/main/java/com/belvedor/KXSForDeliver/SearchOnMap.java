/*
 * Shows a Baidu map for setting up a delivery route and launches turn-by-turn guidance over it.
 * The shop and customer coordinates and addresses come from the intent extras. Either one can be
 * replaced by a city POI search or by tapping the map, which reverse-geocodes the point. The
 * chosen values live in the uLat/sLat fields; initMapView copies them into app.userLocation and
 * app.shopLocation, and launchNavigator2 reads them back from there to route start, shop, then
 * customer. Location broadcasts reach the map through UpdateReceiver and UIHandler. Progress
 * dialog id 322 is shared by every asynchronous search.
 */
package com.belvedor.KXSForDeliver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.comapi.tts.BNTTSPlayer;
import com.baidu.navisdk.comapi.tts.BNavigatorTTSPlayer;
import com.baidu.navisdk.comapi.tts.IBNTTSPlayerListener;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.model.datastruct.SensorData;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.IBNavigatorListener;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.belvedor.Model.MyLocationModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;

public class SearchOnMap extends HjActivity{
	private static final double EARTH_RADIUS = 6378137.0; // 赤道半径(单位m)
	private static final String TAG = "SearchOnMap";
	protected String dialogStr;
	/**
	 * Static, so a second instance's onCreate replaces it, and every lifecycle method below
	 * forwards to whichever view was set last.
	 */
	static MapView mapView=null;	
	//UI相关
	private EditText etUAddr,etSAddr,etMAddr;
	private Button  backButton, btnSearch,btnUAddr,btnSAddr,btnMAddr;
	private TextView titleTextView;
	private RadioGroup rgNavType;
	/**
	 * A coordinate of zero or less counts as unset. A missing extra leaves it at 0.0, which fails
	 * the >0 checks in initMapView and the button handlers.
	 */
	private double uLat,uLon,sLat,sLon,mlat,mlng;//用户的地址，商家的地址，我的位置
	private String uAddress,sAddress;//用户的地址，商家的地址
	private UpdateReceiver updateReceiver;
	private UIHandler hander;
	ProgressDialog progressDialog = null;	
	public View mPopView = null;
	Dialog dialog=null;
	/**
	 * Stays false until the map reports it has loaded; UIHandler ignores location updates before
	 * then.
	 */
	protected boolean canShowLocation=false;
	/**
	 * True from the start of search() until ShowLocation runs; while true, location updates do not
	 * move the my-location layer.
	 */
	private boolean isSearch=false;
	private PoiSearch mPoiSearch;
	private GeoCoder mGeoCoder;
	/**
	 * The index of each entry is the item number switched on in the reverse-geocode chooser: 0
	 * sets the shop, 1 sets the customer.
	 */
	private CharSequence[] items = {"设置为商家地址","设置为用户地址"};
	/**
	 * Holds the info-window button that was last clicked; its text becomes the chosen address.
	 */
	private Button btnEdit;
	
	public PoiInfo searchPoi;
	/**
	 * Kept so the chooser dialog opened later from the info window can read the tapped point's
	 * location.
	 */
	protected ReverseGeoCodeResult pointPoi;
	public MyOverLayManager overlayManager;
	private BaiduMap mBaiduMap;	
	private Marker mMarkerB,mMarkerC; 
	/**
	 * Set just before each search() call so that a later tap on a POI info window knows which
	 * address to fill. Any other value makes that tap do nothing.
	 */
	protected int searchType;//2:用户地址 3:商家地址
	private boolean isSelectCity;
	public LinearLayout llNavi,llMap;
	protected boolean mIsEngineInitSuccess;
	/**
	 * True while the guidance view is shown; onBackPressed then only forwards to the navigator and
	 * does not finish the activity.
	 */
	private boolean isStartNav;
	protected RoutePlanModel mRoutePlanModel;
	private IRouteResultObserver mRouteResultObserver;	
	/**
	 * All three descriptors are recycled in onDestroy. Only bdB and bdC are drawn, as the customer
	 * and shop markers.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
	BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.icon_markc);
	private	BitmapDescriptor mCurrentMarker;
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
	private IBNavigatorListener mBNavigatorListener = new IBNavigatorListener() {
		@Override
		public void onYawingRequestStart() {
			
		}
		
		@Override
		public void onPageJump(int jumpTiming, Object arg1) {
			// Jump timings 1 and 2 restore the same map layout; any other value leaves the
			// guidance view in place.
			if (1 == jumpTiming) {
				llNavi.setVisibility(View.GONE);
				llNavi.removeAllViews();
				llMap.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.VISIBLE);
				btnMAddr.setVisibility(View.VISIBLE);
				btnSAddr.setVisibility(View.VISIBLE);
				btnUAddr.setVisibility(View.VISIBLE);
				rgNavType.setVisibility(View.VISIBLE);
				// Clearing the flag lets the back key finish the activity again.
				isStartNav=false;
			}else if (2 == jumpTiming) {
				llNavi.setVisibility(View.GONE);
				llNavi.removeAllViews();
				llMap.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.VISIBLE);
				btnMAddr.setVisibility(View.VISIBLE);
				btnSAddr.setVisibility(View.VISIBLE);
				btnUAddr.setVisibility(View.VISIBLE);
				rgNavType.setVisibility(View.VISIBLE);
				isStartNav=false;
			}
		}
		
		@Override
		public void onYawingRequestSuccess() {
			
		}
		
		@Override
		public void notifyStartNav() {
			// The SDK's waiting dialog stays up until guidance reports it has started.
			BaiduNaviManager.getInstance().dismissWaitProgressDialog();
		}
		
		@Override
		public void notifyLoacteData(LocData arg0) {
			
		}
		
		@Override
		public void notifyGPSStatusData(int arg0) {
			
		}
		
		@Override
		public void notifyNmeaData(String arg0) {
			
		}
		
		@Override
		public void notifyViewModeChanged(int arg0) {
			
		}

		@Override
		public void notifySensorData(SensorData arg0) {
			
		}
	};
	/**
	 * Follows the radio group, 8 for rb_m and 2 for rb_c, and is passed unchanged to
	 * launchNavigator. The default matches rb_m.
	 */
	protected int routePlanType = 8;
	public boolean isFirstLoc = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_on_map);
		// Extras may be absent; then coordinates stay 0.0 and addresses stay null.
		Bundle bundle = getIntent().getExtras(); 
		if (bundle!=null) {
			uLat=bundle.getDouble("ulat");
			uLon=bundle.getDouble("ulng");
			uAddress=bundle.getString("uAddr");
			sLat=bundle.getDouble("slat");
			sLon=bundle.getDouble("slng");
			sAddress=bundle.getString("sAddr");
		}
		llNavi=(LinearLayout)findViewById(R.id.ll_navi);
		llMap=(LinearLayout)findViewById(R.id.ll_map);
		llNavi.setVisibility(View.GONE);
		etMAddr=(EditText)findViewById(R.id.et_maddr);
		etMAddr.setText("我的地址");
		etUAddr=(EditText)findViewById(R.id.et_uaddr);
		etUAddr.setText(uAddress);
		etSAddr=(EditText)findViewById(R.id.et_saddr);
		etSAddr.setText(sAddress);
		View.OnClickListener btnShowOnMapClic = new View.OnClickListener() {			
			@Override
			public void onClick(View v){
				// One handler serves all three address buttons and tells them apart by view id.
				switch (v.getId()) {
				case R.id.btn_maddr:
					mBaiduMap.setMyLocationEnabled(true); 
					// Centres only when a fix exists; otherwise it just turns the location layer
					// on.
					if(app.myLocation!=null){
						LatLng center = new LatLng(app.myLocation.getLatitude(), app.myLocation.getLongitude());
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
					}
					break;
				case R.id.btn_saddr:
					mBaiduMap.setMyLocationEnabled(false); 
					// Recentres on the stored shop point only while the text field still matches
					// the stored address and the point is set; an edited field, or no "sAddr" in the
					// extras, starts a city search instead.
					if (etSAddr.getText().toString().equals(sAddress)&&sLat>0&&sLon>0) {
						LatLng center = new LatLng(sLat, sLon);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
					}else{
						searchType=3;
						search(etSAddr);
					}
					break;
				case R.id.btn_uaddr:
					mBaiduMap.setMyLocationEnabled(false); 
					if (etUAddr.getText().toString().equals(uAddress)&&uLat>0&&uLon>0) {
						LatLng center = new LatLng(uLat, uLon);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
					}else{					
						searchType=2;
						search(etUAddr);
					}
					break;

				default:
					break;
				}
			}
		};
		btnMAddr=(Button)findViewById(R.id.btn_maddr);
		btnMAddr.setOnClickListener(btnShowOnMapClic);
		
		btnUAddr=(Button)findViewById(R.id.btn_uaddr);
		btnUAddr.setOnClickListener(btnShowOnMapClic);
		
		btnSAddr=(Button)findViewById(R.id.btn_saddr);
		btnSAddr.setOnClickListener(btnShowOnMapClic);
		
		rgNavType=(RadioGroup)findViewById(R.id.rg_navtype);
		rgNavType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_m:
					routePlanType=8;
					break;
				case R.id.rb_c:
					routePlanType=2;
					break;
				default:
					break;
				}
			}
		});;
		
		// Unregistered in onDestroy; each broadcast becomes a message to the handler created
		// below.
		updateReceiver = new UpdateReceiver();
		IntentFilter updateFilter = new IntentFilter(HJAppConfig.UP_LOCATION);
		registerReceiver(updateReceiver, updateFilter);
		
		hander=new UIHandler();
		
		mapView = (MapView) findViewById(R.id.bmap_view);  
		
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置地图模式为普通地图
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(14.f); //地图显示级别
		mBaiduMap.setMapStatus(zoomUpdate);//设置zoom级别
		// These objects must exist before initMapView writes coordinates into them. They take
		// their city name from app.useLocation.
		if (app.userLocation==null) {
			app.userLocation=new MyLocationModel();
			app.userLocation.setCityName(app.useLocation.getCityName());
		}
		if (app.shopLocation==null) {
			app.shopLocation=new MyLocationModel();
			app.shopLocation.setCityName(app.useLocation.getCityName());
		}
		// Draws the markers for the coordinates from the extras before the my-location layer is
		// set up.
		initMapView();	
		mCurrentMarker=null;
		
		if (app.myLocation!=null) {
			mBaiduMap.setMyLocationEnabled(true); 
			LatLng center = new LatLng(app.myLocation.getLatitude(), app.myLocation.getLongitude());
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
			
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(app.myLocation.getRadius()).direction(app.myLocation.getDirection())
			.latitude(app.myLocation.getLatitude())
			.longitude(app.myLocation.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			
			// Passes the still-null mCurrentMarker as the custom icon, in following mode with
			// direction shown.
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);  
			mBaiduMap.setMyLocationConfigeration(config);
		}
		
		//点击地图获取周边信息
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latlng) {
				mBaiduMap.setMyLocationEnabled(false); 
				// The result arrives asynchronously in onGetReverseGeoCodeResult, which removes
				// dialog 322.
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
				dialogStr = "获取地址信息中...请稍后！";
				showDialog(322);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				mBaiduMap.setMyLocationEnabled(false); 
				// The map's own POI tap is handled the same way as a plain tap: the POI is
				// reverse-geocoded by position.
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poi.getPosition()));
				dialogStr = "获取地址信息中...请稍后！";
				showDialog(322);
				return false;
			}
		});
		
		//点击我的位置显示地址
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				// A white-on-background button showing the last known address; its click handler
				// is empty, so it only informs.
				Button btf=new Button(getApplicationContext());
				btf.setBackgroundResource(R.drawable.addr_bg);
				btf.setText(app.myLocation.getAddrStr());
				btf.setTextColor(Color.WHITE);
				btf.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				InfoWindow mInfoWindow = new InfoWindow(btf,new LatLng(app.myLocation.getLatitude(),app.myLocation.getLongitude()),0);
				mBaiduMap.showInfoWindow(mInfoWindow);				
				return false;
			}
		});
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// From here on, UIHandler may push location data to the map.
				canShowLocation=true;
			}
		});
		
		//地址搜索
		mPoiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(final PoiResult result) {
				 // removeDialog, unlike dismissDialog, discards the cached dialog, so the next
				 // showDialog(322) builds a new one from the current dialogStr.
				 removeDialog(322);
				if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					// On no result, search mode ends and the location layer returns.
					ShowLocation();
					Toast.makeText(SearchOnMap.this, "未搜索到相关信息！请更换其他关键字", 15).show();
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				    // Clearing also removes the shop and customer markers. They come back only
				    // when a choice runs initMapView.
				    mBaiduMap.clear();
				    PoiOverlay overlay = new SearchPoiOverlay(mBaiduMap);
				    // Marker taps now go to the POI overlay, whose onPoiClick opens the
				    // assign-address info window.
				    mBaiduMap.setOnMarkerClickListener(overlay);
				    overlay.setData(result);
				    overlay.addToMap();
				    overlay.zoomToSpan();
				    return;
				}
				// Other error codes only show this toast; search mode stays on.
				Toast.makeText(SearchOnMap.this, "搜索出错，请稍后再试！", 15).show();
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		
		//点击地图获取周边信息
		mGeoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		      // 反地理编码查询结果回调函数
	      @Override
	      public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	          removeDialog(322);
	          // A failed result shows this toast and then, through the else branch below, a second
	          // one.
	          if (result == null
	                  || result.error != SearchResult.ERRORNO.NO_ERROR) {
	        	  ShowLocation();
	        	  Toast.makeText(SearchOnMap.this, "未搜获取到地址信息！请更换其他关键字", 15).show();
	          }
	          if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Saved for the chooser dialog, which runs after this callback has returned.
					pointPoi=result;
			      	Button btf=new Button(getApplicationContext());
					btf.setBackgroundResource(R.drawable.addr_bg);
					btf.setText(result.getAddress());
					btf.setTextColor(Color.WHITE);
					btf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								btnEdit=(Button)v;
								AlertDialog.Builder builder = new AlertDialog.Builder(SearchOnMap.this);  
					            builder.setTitle("请选择");  
					            builder.setItems(items, new DialogInterface.OnClickListener() {  
					                @Override
					                public void onClick(DialogInterface dialog, int item) {
					                	switch (item) {
										case 0:
											//商家地址
											sAddress=btnEdit.getText().toString();
											etSAddr.setText(sAddress);
											sLat=pointPoi.getLocation().latitude;
											sLon=pointPoi.getLocation().longitude;
											// Redraws both markers from the updated fields and
											// copies them into the app location objects;
											// ShowLocation then re-enables the location layer.
											initMapView();
											ShowLocation();
											break;
										case 1:
											//用户地址
											uAddress=btnEdit.getText().toString();
											etUAddr.setText(uAddress);
											uLat=pointPoi.getLocation().latitude;
											uLon=pointPoi.getLocation().longitude;
											initMapView();
											ShowLocation();
											break;
										default:
											break;
										}
					                }
					            });  
					            AlertDialog alert = builder.create();
					            alert.show();
						}
					});
				   InfoWindow mInfoWindow = new InfoWindow(btf,result.getLocation(),0);
				   mBaiduMap.showInfoWindow(mInfoWindow);
	          }else {
	       	   Toast.makeText(SearchOnMap.this, "获取地址出错，请稍后再试！", 15).show();
	          }
	      }
	      
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// Forward geocoding is never requested here, and this body does nothing.
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
			    }
			}
	  };
	  mGeoCoder.setOnGetGeoCodeResultListener(listener);
		
		titleTextView=(TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("导航设置");
		backButton=(Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});		
		btnSearch=(Button)findViewById(R.id.searchshop_btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the customer before the shop. Example: uLat is 0 from a missing extra, so
				// a search for the customer field's text starts and navigation does not.
				if (uLat<1||uLon<1) {
					Toast.makeText(SearchOnMap.this, "用户地址不存在，请选择用户地址", 15).show();
					searchType=2;
					search(etUAddr);
					return;
				}
				if (sLat<1||sLon<1) {
					Toast.makeText(SearchOnMap.this, "商家地址不存在，请选择商家地址", 15).show();
					searchType=3;
					search(etSAddr);
					return;
				}
				// Reached only when all four coordinates are at least 1.
				launchNavigator2();
			}
		});
		initNav();
	}
	
	/**
	 * Ends search mode so that location updates move the my-location layer again.
	 */
	protected void ShowLocation() {
		isSearch=false;
		mBaiduMap.setMyLocationEnabled(true); 
	}
	
	/**
	 * Rebuilds the overlay from scratch. Each address whose coordinates are both positive gets a
	 * marker and is copied into app.userLocation or app.shopLocation, which launchNavigator2
	 * reads.
	 */
	private void initMapView() {
		mBaiduMap.clear();
		if (uLat>0&&uLon>0) {
			// An empty address gets a default label, so the navigation point always has a name.
			if (uAddress.length()<1) {
				uAddress="客户地址";
			}
			app.userLocation.setLat(uLat);
			app.userLocation.setLon(uLon);
			app.userLocation.setAddressDetail(uAddress);
			LatLng pointlatLng = new LatLng(uLat, uLon);        
	        // zIndex 3 keeps the customer marker above the shop marker, which has zIndex 2.
	        OverlayOptions ooB = new MarkerOptions().position(pointlatLng).icon(bdB).zIndex(3);    
	        mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
		}
		if (sLat>0&&sLon>0) {
			if (sAddress.length()<1) {
				sAddress="商家地址";
			}
			app.shopLocation.setLat(sLat);
			app.shopLocation.setLon(sLon);
			app.shopLocation.setAddressDetail(sAddress);
			LatLng pointlatLng = new LatLng(sLat, sLon);        
	        // The shop icon is anchored at its centre, drawn flat rather than in perspective, and
	        // rotated 30 degrees.
	        OverlayOptions ooC = new MarkerOptions().position(pointlatLng).icon(bdC).perspective(false).anchor(0.5f, 0.5f).rotate(30).zIndex(2);    
	        mMarkerC = (Marker) mBaiduMap.addOverlay(ooC);
		}
	}

	/**
	 * Validates the keyword and the current city from app.useLocation. It then hides the keyboard,
	 * requests the first page of city POI results, and shows dialog 322 until onGetPoiResult
	 * removes it.
	 */
	void search(EditText etKey) {
		// Set before validation, so an empty keyword or an unknown city still leaves search mode
		// on.
		isSearch=true;
		String city =app.useLocation.getCityName();
		if (etKey.getText().length()<1) {
			Toast.makeText(SearchOnMap.this, "请输入要搜索的地址名称", 15).show();
			etKey.setError("请输入要搜索的地址名称");
			return;
		}
		if (city==null||city.length()<1) {
			Toast.makeText(SearchOnMap.this, "暂时没有定位到城市，无法搜索", 15).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		imm.hideSoftInputFromWindow(etKey.getWindowToken(), 0);
		mPoiSearch.searchInCity(new PoiCitySearchOption()
	        .city(city)
	        .keyword(etKey.getText().toString())
	        .pageNum(0));
		// Must be set before showDialog, because onCreateDialog reads it when the dialog is built.
		dialogStr = "搜索中...，请稍后！";
		showDialog(322);
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog = null;
		if (322 == dialogID) {
			dialog = OtherManager.createProgressDialog(SearchOnMap.this, dialogStr);
		} 
		return dialog;
	}
	
	@Override
	protected void onPause() {
		// The navigator is paused before the activity, and the map controller and map view after
		// super.
		BNavigator.getInstance().pause();
		super.onPause();
		BNMapController.getInstance().onPause();
		mapView.onPause();
	}
	@Override
	public void onConfigurationChanged(
			android.content.res.Configuration newConfig) {
		BNavigator.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		BNavigator.getInstance().resume();
		super.onResume();
		BNMapController.getInstance().onResume();
		mapView.onResume();
	}

	@Override
	public void onBackPressed() {
		// The navigator always sees the key; the activity finishes only when guidance is not
		// running.
		BNavigator.getInstance().onBackPressed();
		if(!isStartNav){
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the navigator and route observer, then the receiver, both searchers, the map
		// view and the marker bitmaps.
		BNavigator.destory();
		BNRoutePlaner.getInstance().setObserver(null);
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		mGeoCoder.destroy();
		mPoiSearch.destroy();
		mapView.onDestroy();
		
		bdA.recycle();
		bdB.recycle();
		bdC.recycle();
		if (mCurrentMarker!=null) {
			mCurrentMarker.recycle();
		}
		
	};
	
	/**
	 * Returns null when external storage is not mounted; the value is passed straight to
	 * initEngine.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	/**
	 * Runs once, guarded by the null listener. Engine start-up is asynchronous and reports through
	 * the listener. The route observer built here is used only by startCalcRoute.
	 */
	private void initNav() {
		if (mNaviEngineInitListener == null){
			mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
				@Override
				public void engineInitSuccess() {
					//导航初始化是异步的，以这个标志来识别引擎是否初始化成功
					mIsEngineInitSuccess = true;
				}
				
				@Override
				public void engineInitStart() {}
				@Override
				public void engineInitFail() {}
			};
			BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
						@Override
						public void onAuthResult(int status, String msg) {
							// A non-zero auth status is shown to the user along with the SDK
							// message.
							if (0 != status) {
								String str = "key校验失败, " + msg;
								Toast.makeText(SearchOnMap.this, str, Toast.LENGTH_LONG).show();
							}
						}
					});
			
			mRouteResultObserver=new IRouteResultObserver(){
				@Override
				public void onRoutePlanYawingSuccess() {
					
				}				
				@Override
				public void onRoutePlanYawingFail() {
				}
				@Override
				public void onRoutePlanSuccess() {
					// The route model is read only after success. startNavi() then builds the
					// guidance view from its start and end nodes.
					llMap.setVisibility(View.GONE);
					//诱导界面
					BNMapController.getInstance().setLayerMode(5);
					//路线规划成功的时候通过routeplanmodel获取起终点点
					mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
					startNavi();
				}
				@Override
				public void onRoutePlanFail() {
				}
				@Override
				public void onRoutePlanCanceled() {
				}
				@Override
				public void onRoutePlanStart() {
				}
			};
		}
	}	
	
	/**
	 * Called with the SDK's parameters once launchNavigator2's route is ready. It embeds the
	 * guidance view, hides the map controls and sets isStartNav; onPageJump reverses each of these
	 * steps.
	 */
	private void startNavi(Bundle configParams){
		MapGLSurfaceView nMapView = BaiduNaviManager.getInstance().createNMapView(this);
		View naviView = BNavigator.getInstance().init(this, configParams, nMapView);
		isStartNav=true;
		llNavi.addView(naviView);
		llNavi.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.GONE);
		btnMAddr.setVisibility(View.GONE);
		btnSAddr.setVisibility(View.GONE);
		btnUAddr.setVisibility(View.GONE);
		rgNavType.setVisibility(View.GONE);
		BNavigator.getInstance().setListener(mBNavigatorListener);
		BNavigator.getInstance().startNav();
		BNTTSPlayer.initPlayer();
		BNavigatorTTSPlayer.setTTSPlayerListener(new IBNTTSPlayerListener(){
			@Override
			public int playTTSText(String speech, int timeout){
				//这里播放声音的方法是SDK提供的
				return BNTTSPlayer.playTTSText(speech, timeout);
			}
			
			@Override
			public void phoneHangUp() {
				
			}
			@Override
			public void phoneCalling() {
				
			}
			
			@Override
			public int getTTSState()
			{
				return BNTTSPlayer.getTTSState();
			}
		});		
		
		//设置路线规划的监听者
		BNRoutePlaner.getInstance().setObserver(new RoutePlanObserver(this,new RoutePlanObserver.IJumpToDownloadListener() {
					@Override
					public void onJumpToDownloadOfflineData() {
						
					}
				}));
	}
	
	/**
	 * Builds the route as start (app.useLocation), shop, then customer, so the shop is visited on
	 * the way. BNaviPoint takes longitude before latitude, in BD09_MC coordinates.
	 */
	private void launchNavigator2() {
		BNaviPoint startPoint = new BNaviPoint(app.useLocation.getLon(),app.useLocation.getLat(), app.useLocation.getAddressDetail(), BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint shopPoint = new BNaviPoint(app.shopLocation.getLon(),app.shopLocation.getLat(), app.shopLocation.getAddressDetail(), BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(app.userLocation.getLon(),app.userLocation.getLat(), app.userLocation.getAddressDetail(), BNaviPoint.CoordinateType.BD09_MC);
		ArrayList<BNaviPoint>points=new ArrayList<BNaviPoint>();
		points.add(startPoint);
		points.add(shopPoint);
		points.add(endPoint);
		// routePlanType comes from the radio group. The other arguments are passed as fixed
		// values.
		BaiduNaviManager.getInstance().launchNavigator(
				this, points,
				routePlanType,true,1,new BaiduNaviManager.OnStartNavigationListener() {
					
					@Override
					public void onJumpToNavigator(Bundle configParams) {
						startNavi(configParams);	
					}
					
					@Override
					public void onJumpToDownloader() {
					}
				});
	}
	
	/**
	 * Route-observer path: builds guidance parameters from the planned model's start and end
	 * nodes. Unlike startNavi(Bundle), it does not set isStartNav or hide the buttons. It does
	 * nothing if the model or either node is null.
	 */
	private void startNavi(){
		if(mRoutePlanModel!=null){
			RoutePlanNode startNode = mRoutePlanModel.getStartNode();
			RoutePlanNode endNode = mRoutePlanModel.getEndNode();
			if (startNode != null && endNode != null){
				Bundle bundle = new Bundle();
				bundle.putInt("routeguide_view_mode", 0);
				bundle.putInt("calroute_done", 0);
				// Repeating a key only overwrites the value already stored under it.
				bundle.putInt("routeguide_view_mode", 0);
				bundle.putInt("calroute_done", 0);
				// Node coordinates are integer E6 values, x for longitude and y for latitude.
				bundle.putInt("start_x", startNode.getLongitudeE6());
				bundle.putInt("start_y", startNode.getLatitudeE6());
				bundle.putInt("end_x",endNode.getLongitudeE6());
				bundle.putInt("end_y", endNode.getLatitudeE6());
				bundle.putString("start_name", mRoutePlanModel.getStartName(this, false));
				bundle.putString("end_name",mRoutePlanModel.getEndName(this, false));
				//路线规划的方式
				bundle.putInt("calcroute_mode", BNRoutePlaner.getInstance().getCalcMode());
				bundle.putInt("locate_mode", 1);
				MapGLSurfaceView nMapView = BaiduNaviManager.getInstance().createNMapView(this);
				View naviView = BNavigator.getInstance().init(this, bundle, nMapView);
				llNavi.addView(naviView);
				llNavi.setVisibility(View.VISIBLE);
				//设置导航的监听者 
				BNavigator.getInstance().setListener(mBNavigatorListener);
				//开始导航
				BNavigator.getInstance().startNav();
				BNTTSPlayer.initPlayer();
				//设置导航语音播放监听者
				BNavigatorTTSPlayer.setTTSPlayerListener(new IBNTTSPlayerListener(){
					@Override
					public int playTTSText(String speech, int timeout){
						//这里播放声音的方法是SDK提供的
						return BNTTSPlayer.playTTSText(speech, timeout);
					}
					
					@Override
					public void phoneHangUp() {
						
					}
					@Override
					public void phoneCalling() {
						
					}
					
					@Override
					public int getTTSState()
					{
						return BNTTSPlayer.getTTSState();
					}
				});
				
				//设置路线规划的监听者
				BNRoutePlaner.getInstance().setObserver(new RoutePlanObserver(this,new RoutePlanObserver.IJumpToDownloadListener() {
							@Override
							public void onJumpToDownloadOfflineData() {
								
							}
						}));

			}
		}
	}	
	
	/**
	 * Plans a two-point route from app.useLocation straight to the customer, with calculation mode
	 * 2. Success arrives at mRouteResultObserver, which calls startNavi().
	 */
	private void startCalcRoute(){
		// Degrees are scaled by 100000 and truncated. Example: latitude 39.123456 gives
		// (int)3912345.6 = 3912345.
		RoutePlanNode startNode=new RoutePlanNode((int)(app.useLocation.getLat()*100000),(int)(app.useLocation.getLon()*100000),5, app.useLocation.getAddressDetail(), app.useLocation.getAddressDetail());
		RoutePlanNode endNode=new RoutePlanNode((int)(app.userLocation.getLat()*100000),(int)(app.userLocation.getLon()*100000),5, app.userLocation.getAddressDetail(), app.userLocation.getAddressDetail());
		
		ArrayList<RoutePlanNode> nodes = new ArrayList<RoutePlanNode>(2);
		nodes.add(startNode);
		nodes.add(endNode);
		
		//设置路线规划的监听者 
		BNRoutePlaner.getInstance().setObserver(
				new RoutePlanObserver(SearchOnMap.this, null));
		
		//设置方式
		BNRoutePlaner.getInstance().setCalcMode(2);
		//设置路线规划的监听者 进行路线规划成功的处理
		BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);	
		//根据传进来的点进行路线规划
		boolean ret = BNRoutePlaner.getInstance().setPointsToCalcRoute(nodes, 1);
		// setPointsToCalcRoute returns false when planning cannot start; the asynchronous result
		// path is not used then.
		if(!ret){
			Toast.makeText(this, "规划失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 广播监听类，监听位置更新广播
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the location-update action is handled. The work moves to UIHandler, which was
			// created in onCreate and so runs on the thread that created the views.
			if (intent.getAction().equals(HJAppConfig.UP_LOCATION)) {
				Message message = new Message();
				message.what=UIHandler.DO_GET_LOCATION_SUCCESS;
				hander.sendMessage(message);
			}
		}
	}

	private class UIHandler extends Handler {
		/**
		 * Message codes: DO_GET_LOCATION_SUCCESS pushes a new fix to the map; SET_SHOP_LIST
		 * rebuilds the shop overlay.
		 */
		public static final int DO_GET_LOCATION_SUCCESS = 1;
		static final int SET_SHOP_LIST = 12;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DO_GET_LOCATION_SUCCESS:
				// Three conditions must hold: no search is in progress, the map has loaded, and
				// the location layer is on. Otherwise the fix is dropped.
				if (!isSearch&&canShowLocation&&mBaiduMap.isMyLocationEnabled()) {
					MyLocationData locData = new MyLocationData.Builder()
					.accuracy(app.myLocation.getRadius()).direction(app.myLocation.getDirection())
					.latitude(app.myLocation.getLatitude())
					.longitude(app.myLocation.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					// Only the first accepted fix recentres the map; later fixes just move the
					// location marker.
					if (isFirstLoc) {
						isFirstLoc = false;
						LatLng ll = new LatLng(app.myLocation.getLatitude(),app.myLocation.getLongitude());
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
						mBaiduMap.animateMapStatus(u);
					}
				}
				break;
			case SET_SHOP_LIST:
				// The first message creates the overlay and routes marker taps to it; later
				// messages redraw the same manager.
				if(overlayManager==null){
					overlayManager = new MyOverLayManager(mBaiduMap);
					overlayManager.addToMap();
					mBaiduMap.setOnMarkerClickListener(overlayManager);
				}else{
					overlayManager.removeFromMap();
					overlayManager.addToMap();				
				}
				dialog.dismiss();
				break;
			}
		}
	}
	
	/**
	 * Turns a tapped search result into an info window. Tapping that window stores the result as
	 * the customer or shop address, chosen by searchType.
	 */
	private class SearchPoiOverlay extends PoiOverlay {

	    public SearchPoiOverlay(BaiduMap baiduMap) {
	        super(baiduMap);
	    }
	    
	  @Override
	  public boolean onPoiClick(int index) {
	      super.onPoiClick(index);
	      // The index refers to the list returned by getAllPoi, in the order the overlay was
	      // given.
	      PoiInfo poi = getPoiResult().getAllPoi().get(index);
	      // Stored in the field because the click handler below runs after this method has
	      // returned.
	      searchPoi=poi;
     		Button btf=new Button(getApplicationContext());
			btf.setBackgroundResource(R.drawable.addr_bg);
			btf.setText(poi.address);
			btf.setTextColor(Color.WHITE);
			btf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						btnEdit=(Button)v;
						// 2 fills the customer, 3 fills the shop, and any other value ignores the
						// tap.
						switch (searchType) {
						case 2:
							//用户地址
							uAddress=btnEdit.getText().toString();
							etUAddr.setText(uAddress);
							uLat=searchPoi.location.latitude;
							uLon=searchPoi.location.longitude;
							initMapView();
							ShowLocation();
							break;
						case 3:
							sAddress=btnEdit.getText().toString();
							etSAddr.setText(sAddress);
							sLat=searchPoi.location.latitude;
							sLon=searchPoi.location.longitude;
							initMapView();
							ShowLocation();
							break;
						default:
							break;
						}
				}
			});
		   InfoWindow mInfoWindow = new InfoWindow(btf,poi.location,0);
		   mBaiduMap.showInfoWindow(mInfoWindow);
	      // Returning true marks the marker tap as handled.
	      return true;
	    }
	}
}
