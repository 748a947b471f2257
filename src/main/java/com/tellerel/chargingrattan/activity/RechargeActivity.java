/*
 * Shows the recharge screen, where the user picks an amount and a payment method (Alipay or
 * WeChat) and starts a payment. The Intent extra "isAccountRecharge" chooses between topping up
 * the account balance and topping up a physical card. In card mode a card number is required, and
 * a popup offers numbers from CardRechargeDao, filtered as the user types. Pressing the recharge
 * button posts an order request to the backend. Alipay's order string goes to PayTask on a worker
 * thread, and its result comes back through mHandler. WeChat's order fields are packed into a
 * PayReq and sent to the WeChat app.
 */
package com.tellerel.chargingrattan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.global.ErrorCode;
import com.tellerel.chargingrattan.global.Url;
import com.tellerel.chargingrattan.adapter.RechargeHistoryAdapter;
import com.tellerel.chargingrattan.bean.PayResult;
import com.tellerel.chargingrattan.db.dao.CardRechargeDao;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	//微信支付
	private IWXAPI msgApi;
	//支付宝支付
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Card number typed by the user or picked from the history popup; it is sent as card_no and
	 * saved to the DAO, only in card mode.
	 */
	private EditText et_card_number;

	private RelativeLayout rl_alipay;

	private CheckBox cb_alipay;

	private RelativeLayout rl_wechat_wallet;

	private CheckBox cb_wechat_wallet;

	private TextView tv_total;

	private Button btn_recharge;

	/**
	 * Toggles the history popup; it is unchecked again whenever the popup is dismissed.
	 */
	private CheckBox cb_history;

	private RelativeLayout rl_card_number;

	private ListView lv_recharge_history;

	// 充值金额
	private String rechargeMoney = "50";

	/**
	 * Created only in card mode, so it stays null for balance recharges and every use of it is
	 * null-checked.
	 */
	private CardRechargeDao dao;

	/**
	 * The same list instance backs historyAdapter, so it is changed in place (clear/addAll) rather
	 * than replaced.
	 */
	private List<String> historyList;

	private PopupWindow historyPopupWindow;

	private RechargeHistoryAdapter historyAdapter;

	private RadioGroup rg_money;

	/**
	 * Read once in onCreate from the launching Intent, where it defaults to false, which means
	 * card mode.
	 */
	private boolean isAccountRecharge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_recharge);	
		
		//注册支付信息
		
		msgApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID",false);

		// Registers the app with the WeChat API before any PayReq can be sent through msgApi.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		
		setTopbar("立即充值", "", null);


		// 判断是否是充值余额
		isAccountRecharge = getIntent().getBooleanExtra("isAccountRecharge", false);

		// Must come before the branch below, which uses rl_card_number looked up here.
		initView();

		if (isAccountRecharge) {
			rl_card_number.setVisibility(View.GONE);
		} else {

			dao = new CardRechargeDao(this);

			// Seeds the popup with the card numbers returned by getFiveCard().
			historyList = dao.getFiveCard();
			rl_card_number.setVisibility(View.VISIBLE);

			View popupView = View.inflate(this, R.layout.popupwindow_recharge_history, null);

			lv_recharge_history = (ListView) popupView.findViewById(R.id.lv_recharge_history);

			historyAdapter = new RechargeHistoryAdapter(this, historyList);

			lv_recharge_history.setAdapter(historyAdapter);

			historyPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		}

		// Runs after the popup and list exist, because in card mode initListener attaches
		// listeners to lv_recharge_history and historyPopupWindow.
		initListener();
	}

	@Override
	protected void initView() {
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		rl_wechat_wallet = (RelativeLayout) findViewById(R.id.rl_wechat_wallet);
		cb_wechat_wallet = (CheckBox) findViewById(R.id.cb_wechat_wallet);
		tv_total = (TextView) findViewById(R.id.tv_total);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		cb_history = (CheckBox) findViewById(R.id.cb_history);
		rl_card_number = (RelativeLayout) findViewById(R.id.rl_card_number);
		rg_money = (RadioGroup) findViewById(R.id.rg_money);
		// Alipay is preselected, so a payment method is chosen until the user unchecks it.
		cb_alipay.setChecked(true);
	}

	@Override
	protected void initListener() {
		rl_alipay.setOnClickListener(this);
		rl_wechat_wallet.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);

		rg_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio button to the amount in yuan; any other id leaves the
				// previous amount, which starts at "50".
				switch (checkedId) {
				case R.id.rb_50:
					rechargeMoney = "50";
					tv_total.setText("￥" + rechargeMoney);
					break;
				case R.id.rb_100:
					rechargeMoney = "100";
					tv_total.setText("￥" + rechargeMoney);
					break;
				default:
					break;
				}
			}
		});

		et_card_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field returns early and leaves the popup as it was.
				if (TextUtils.isEmpty(s)) {
					return;
				}

				if (dao != null) {

					// Matches stored cards against the typed text and copies the results into the
					// shared list so the adapter shows them.
					List<String> list = dao.getMatchCard(s.toString());

					if (list.size() > 0) {
						historyList.clear();
						historyList.addAll(list);
						historyAdapter.notifyDataSetChanged();
						historyPopupWindow.showAsDropDown(rl_card_number);
					} else {
						// With no match the list keeps its previous entries, and the popup is
						// hidden.
						historyAdapter.notifyDataSetChanged();
						historyPopupWindow.dismiss();
					}
				}
			}
		});

		cb_history.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Opens the popup only if there is at least one stored card.
					if (historyList.size() > 0) {
						historyPopupWindow.showAsDropDown(rl_card_number);
					}
				} else {
					historyPopupWindow.dismiss();
				}
			}
		});

		if (!isAccountRecharge) {
			lv_recharge_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					et_card_number.setText(historyList.get(position));
					if (historyPopupWindow.isShowing())
						historyPopupWindow.dismiss();
				}
			});
	
			// Keeps cb_history in step with the popup, however it closed: item pick, no match, or
			// outside touch.
			historyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				  
			    @Override
			    public void onDismiss() {
			    	cb_history.setChecked(false);
			    }
			});
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:// 充值
			// rechargeMoney starts at "50" and the radio handler only ever sets "50" or "100".
			if (TextUtils.isEmpty(rechargeMoney)) {
				showShortToast("请选择充值金额");
				return;
			}
			
			// Alipay is tried first; the row handlers below keep at most one box checked, so the
			// else branch is reached only when both are unchecked.
			if (cb_alipay.isChecked()) {// 支付宝支付
				aliPay();
			} else if (cb_wechat_wallet.isChecked()) {// 微信支付
				weiXinPay();
			} else {
				showShortToast("请选择支付方式");
			}

			break;
		// The two rows act like a radio pair that can also be cleared: tapping the checked row
		// unchecks it and leaves neither method selected.
		case R.id.rl_alipay:
			if (cb_alipay.isChecked()) {
				cb_alipay.setChecked(false);
			} else {
				cb_alipay.setChecked(true);
				cb_wechat_wallet.setChecked(false);
			}
			break;
		case R.id.rl_wechat_wallet:
			if (cb_wechat_wallet.isChecked()) {
				cb_wechat_wallet.setChecked(false);
			} else {
				cb_wechat_wallet.setChecked(true);
				cb_alipay.setChecked(false);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 微信支付
	 */
	private void weiXinPay() {

		// The dialog is shown before the card number is checked, so each early return below
		// dismisses it itself.
		showLoadingDialog("");


		HttpListener<String> listener = new HttpListener<String>() {

			@Override
			public void onSuccess(String s, Response<String> response) {
				dismissLoadingDialog();
				super.onSuccess(s, response);
				
				try {

					// The backend replies with a JSON array whose first element carries err_code
					// and data; any other code is ignored without a message, and parse errors are
					// only printed.
					JSONArray array = new JSONArray(s);
					JSONObject innerResultJson = array.getJSONObject(0);

					int error_code = innerResultJson.optInt("err_code");

					switch (error_code) {
					case ErrorCode.SUCCESS:

						if(!msgApi.isWXAppInstalled())
						{
							//提示用户安装微信
							showShortToast("请先安装微信应用");
						}else if(!msgApi.isWXAppSupportAPI())
						{
							//提示用户微信版本需要更新
							showShortToast("请先更新微信应用");
						}else
						{
							// "data" holds a JSON object encoded as a string, so it is parsed a
							// second time to read the signed PayReq fields.
							String strData = innerResultJson.optString("data");
							
							JSONObject data = new JSONObject(strData);
		 					

		 					PayReq req = new PayReq();
							req.appId			= "YOUR_WECHAT_APP_ID";
							req.partnerId		= data.optString("partnerid");
							req.prepayId		= data.optString("prepayid");	
							req.packageValue	= data.optString("package");
							req.nonceStr		= data.optString("noncestr");
							req.timeStamp		= data.optString("timestamp");
							req.sign			= data.optString("sign");

	 						// sent only says whether the request was handed to WeChat; it has no
	 						// effect on what follows, and the payment result is not handled in
	 						// this method.
	 						boolean sent = msgApi.sendReq(req);
	 						
	 						System.out.println(sent);
							
							// 非余额充值需要记录卡信息
							if (!isAccountRecharge) {
								if (dao != null) {
									String cardNumber = et_card_number.getText().toString().trim();
									dao.saveCard(cardNumber);
								}
							}
							
						}
						
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, Response<String> response) {
				dismissLoadingDialog();
				super.onFailure(e, response);
				mHttpExceptionHandler.handleException(e);
			}
		};

		JSONObject jsonObject = new JSONObject();
		try {

			Double money = Double.parseDouble(rechargeMoney);
			// WeChat receives the amount in fen as an integer string, for example "50" becomes
			// 50.0 * 100, giving "5000", and "100" gives "10000".
			String moneyStr=String.valueOf((int)(money*100));
	
			String cardNum=et_card_number.getText().toString().trim();
			
			// A card number is required only in card mode; balance recharges send no card_no.
			if (isAccountRecharge==false) {
				
				if (TextUtils.isEmpty(cardNum)) {
					dismissLoadingDialog();
					showShortToast("请输入实体卡号");
					return;
				}
				jsonObject.put("card_no", cardNum);
			}
			
			jsonObject.put("body", "充电藤+用户充值");
			jsonObject.put("total_fee", moneyStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, String> header = new HashMap<String, String>();
		// The token from the stored login info is sent after the prefix " Token ", leading space
		// included.
		header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
		
		LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
				Url.WEIXIN_GENGERATE_ORDER,
				header,
				jsonObject, listener);
	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {

		showLoadingDialog("");

		HttpListener<String> listener = new HttpListener<String>() {

			@Override
			public void onSuccess(String s, Response<String> response) {
				dismissLoadingDialog();
				super.onSuccess(s, response);
				try {

					JSONArray array = new JSONArray(s);
					JSONObject innerResultJson = array.getJSONObject(0);

					int error_code = innerResultJson.optInt("err_code");

					switch (error_code) {
					case ErrorCode.SUCCESS:

						// The order string built by the server is passed unchanged to PayTask.
						final String payInfo = innerResultJson.optString("data");
						
						Runnable payRunnable = new Runnable() {
			
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(RechargeActivity.this);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo, true);
			
									// pay() runs off the main thread, so the result string is
									// posted to mHandler, which handles it on the thread that
									// created it.
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
		
						};
						
						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						// 非余额充值需要记录卡信息
						if (!isAccountRecharge) {
							if (dao != null) {
								String cardNumber = et_card_number.getText().toString().trim();
								dao.saveCard(cardNumber);
							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, Response<String> response) {
				dismissLoadingDialog();
				super.onFailure(e, response);
				mHttpExceptionHandler.handleException(e);
			}
		};

		// Unlike WeChat, Alipay's total_fee is the selected yuan string itself, for example "50",
		// not converted to fen.
		JSONObject jsonObject = new JSONObject();
		try {
			
			String cardNum=et_card_number.getText().toString().trim();
			
			if (isAccountRecharge==false) {
				
				if (TextUtils.isEmpty(cardNum)) {
					dismissLoadingDialog();
					showShortToast("请输入实体卡号");
					return;
				}
				jsonObject.put("card_no", cardNum);
			}
			
			// 商品描述
			jsonObject.put("subject", "充电藤+用户充值");
			// 商品具体信息
			jsonObject.put("body", "充电藤+充值");
			// 商品金额
			jsonObject.put("total_fee", rechargeMoney);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, String> header = new HashMap<String, String>();
		header.put("Authorization", " Token " + SharedPreferencesUtil.getUserLoginInfo(this).get("token"));
		
		LiteHttpRestfulWebService.CallWebService(this, HttpMethods.Post,
				Url.ALIPAY_GENGERATE_ORDER,
				header,
				jsonObject, listener);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				// Only the result status decides the outcome here; the payload from getResult() is
				// read but not used.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

					// Both the success and the failure branches open PayResultActivity with a
					// "success" flag; the "8000" pending case only shows a toast.
					Intent intent = new Intent(RechargeActivity.this, PayResultActivity.class);
					intent.putExtra("success", true);
					startActivity(intent);

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(RechargeActivity.this, PayResultActivity.class);
					intent.putExtra("success", false);
					startActivity(intent);
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
