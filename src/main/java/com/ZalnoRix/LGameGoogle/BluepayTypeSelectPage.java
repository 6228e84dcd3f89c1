package com.ZalnoRix.LGameGoogle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.ClientHelper;
import com.bluepay.pay.IPayCallback;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public class BluepayTypeSelectPage extends Activity {
	static Activity mMainActivity;
    private static boolean mInitBluePaySuccess = false;
	protected String lineT_id;
	public static void InitBluePay(final Activity activity){
		
        if(mInitBluePaySuccess == false){
        	Client.init(activity,new BlueInitCallback() {  
				
				@Override
				public void initComplete(String code, String message) {
					
					if(code.equals("200"))
					{
						mInitBluePaySuccess = true;
						BluePay.setLandscape(false);//[optional] Set to landscape screen, default vertical screen
						BluePay.setShowCardLoading(true);//[optional] Whether to show the secondary page loading circle default not show
						BluePay.setShowResult(true);//[optional] Whether to display the payment result page, the default display
						Toast.makeText(activity, "BluePay Init Success", Toast.LENGTH_SHORT).show();
						
					}
					else
					{
						Toast.makeText(activity, "BluePay Init Failed!", Toast.LENGTH_SHORT).show();
					}
				}
			});
        	
        }
	}
	
	public static void SetMainActivity(final Activity activity){
		mMainActivity = activity;
	}
	
	String mTariffId;
	String mTHBPrice;
	String mVNDPrice;
	String mIDPrice;
	String mPropsName;
	
	String mSKU;
	String mGameobject;
	String mScriptMethod;
	private void InitView(){
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout mainview = new LinearLayout(this);
		scroll.addView(mainview);
		
		showMainView(mainview);
		
		this.setContentView(scroll);
	}
	
	private void showMainView(LinearLayout rootview)
	{
		rootview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootview.setBackgroundColor (Color.argb(100,255,255,255)); // argb
		rootview.setOrientation(LinearLayout.VERTICAL);
		
		makeSMSButton(rootview,mTHBPrice,mVNDPrice,mTariffId,mPropsName);
		
		makeCashcardButton(rootview,mPropsName,"bluecoins");
		makeCashcardButton(rootview,mPropsName,"12call");
		makeCashcardButton(rootview,mPropsName,"truemoney");
		makeCashcardButton(rootview,mPropsName,"happy");
		makeCashcardButton(rootview,mPropsName,"viettel");
		makeCashcardButton(rootview,mPropsName,"vinaphone");
		makeCashcardButton(rootview,mPropsName,"mobifone");
		makeCashcardButton(rootview,mPropsName,"vtc");
		
		makeIDBankButton(rootview,"THB",mTHBPrice,mPropsName);
		makeIDBankButton(rootview,"VND",mVNDPrice,mPropsName);
	}
	
	
	private void makeCashcardButton(LinearLayout rootview, final String propsName, final String publisher)
	{
		Button button = new Button(this);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setText(String.format("Use %s to buy %s", publisher,propsName));
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				BluePay.setLandscape(false);//[optional] Set to landscape screen, default vertical screen
				BluePay.setShowCardLoading(true);//[optional] Whether to show the secondary page loading circle default not show
				
				String tid = ClientHelper.generateTid();
				String billno = UUID.randomUUID().toString();
				if (billno.length() > 10) {
					billno = billno.substring(0, 10);
				}
				
				BluePay.getInstance().payByCashcard(//Call exposed payment method
					mMainActivity, //The incoming Activity reference
					billno, //Unique order number of the developer
					tid,//Generated transaction id
					propsName, //Current name of props
					publisher,
					null,
					null,
					callback);	 
			} 
		});
		rootview.addView(button); 	
	} 
	
	private void makeSMSButton(LinearLayout rootview, final String thbPrice, final String vndPrice,final String tariffId,final String propsName)
	{
		Button button = new Button(this);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setText(String.format("Pay %s THB or %s VND to buy %s",thbPrice,vndPrice,propsName));
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(23)
			public void onClick(View v) {
				
				String tid = ClientHelper.generateTid();
				BluePay.getInstance().payBySMS(//Call open payment method
					mMainActivity, //The incoming Activity reference
					tid, //The unique order number of the developer
					"TRF", //Currency fixed parameter
					tariffId, //The Sms Tariff id to be provided by the developer of the billing point
					0, //Props id, if there is no return 0
					propsName, //Current name of props
					true,
					callback); //Callback
			} 
		});
		rootview.addView(button); 	
	}
	
	private void makeOfflineATMButton(LinearLayout rootview, final String price, final String propsName, final String publisher)
	{
		Button button = new Button(this);
				
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setText("Offline--"+publisher);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tid = ClientHelper.generateTid();
				BluePay.getInstance().payByOffline(//Call the exposed payment method
					mMainActivity, //The incoming Activity reference
					tid, //The only order number of the developer
					"",
					"IDR", //Currency fixed parameters
					price, //The amount of the billing point to be provided by the developer
					propsName, //Current name of props
					publisher, //Payment channel
					"",
					true,
					callback);
			} 
		});
		rootview.addView(button); 	
	}
	
	
	private void makeIDBankButton(LinearLayout rootview, final String currency, final String price, final String propsName)
	{
		Button button = new Button(this);		
		button.setText(String.format("Pay %s %s on %s bank to buy %s",price,currency,currency, propsName));
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String channel = "idbank";
				if(currency.equals("THB"))
				{
					channel = "line";
				}
				else if(currency.equals("VND"))
				{
					channel = "vnbank";
				}
					
				String billno = UUID.randomUUID().toString();
				if (billno.length() > 10) {
					billno = billno.substring(0, 10);
				}
				BluePay.getInstance().payByWallet(//Call the exposed payment method
					mMainActivity, //The incoming Activity reference
					billno, //The only order number of the developer
					ClientHelper.generateTid(),
					currency, //Currency fixed parameters
					price, //The amount of the billing point to be provided by the developer
					propsName, //Current name of props
					channel, //Bluepays this currency payment channel
					"gunsxzombies://init", //The scheme address returned by the developer
					true,//Whether the list is displayed
					callback); //Callback
			} 
		});
		rootview.addView(button); 	
	}
	
	  
	
	PayCallback callback = new PayCallback();
	
	private boolean mBillingSuccess = false;
	/**
	 * Payment callback method
	 */
	class PayCallback extends IPayCallback {

		@Override
		public void onFinished(BlueMessage message) {
                        String tip = "result code:"+message.getCode()+" message:"+message.getDesc()+" "
							+ "code :"+message.getCode()
        					+ "   price:"+message.getPrice() 							
        					+ " Payment channel:"+message.getPublisher()
        					;
			String result = "";
			if(message.getCode() == 200){	
				result = "Success";
				mBillingSuccess = true;
				String setData = String.format("%s|%s|%s|%s", message.getCode(),message.getPrice(),message.getPublisher(),mSKU);
				UnityPlayer.UnitySendMessage(mGameobject, mScriptMethod, setData);
			}else if(message.getCode() == 201){
				result = "Request success, but need to complete the remaining steps";
				mBillingSuccess = false;
			}else if (message.getCode() == 603) {	
				result = "User cancel";
				mBillingSuccess = false;
			} else {
				result = "Fail";
				mBillingSuccess = false;
			}
			
			AlertDialog dialog = new AlertDialog.Builder(BluepayTypeSelectPage.this).create();
			dialog.setTitle(result);
			dialog.setMessage(tip);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mBillingSuccess)
					{
						BluepayTypeSelectPage.this.finish();
					}
				}
			});
			dialog.show(); 
		}
	}
	

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        
        mTariffId = getIntent().getStringExtra("TariffId");
        mTHBPrice = getIntent().getStringExtra("THBPrice");
        mVNDPrice = getIntent().getStringExtra("VNDPrice");
        mIDPrice = getIntent().getStringExtra("IDPrice");
       
        mPropsName = getIntent().getStringExtra("PropsName");
        mSKU = getIntent().getStringExtra("SKU");
        mGameobject = getIntent().getStringExtra("Gameobject");
        mScriptMethod = getIntent().getStringExtra("ScriptMethod");
        
        InitView();
    }  

}
