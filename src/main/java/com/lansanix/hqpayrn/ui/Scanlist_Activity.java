/*
 * Lists a merchant's payment codes as QR cards in a grid and lets the merchant pick one. onCreate
 * asks loadPaymentCodes to GET the codes with the cached token; the response is parsed into
 * Payment_get, each code fills four parallel lists, and a QR bitmap is drawn per code. Because the
 * UI may not be touched from the response callback, it posts message 22 to build the adapter or 33
 * to show the empty layout, and the handler does the view work. A tap on a card stores its number,
 * name and methods in CacheStore and opens Scanunt_Activity; the back paths store flags and return
 * to MerchantMainActivity or just finish.
 */
package com.lansanix.hqpayrn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.common.http.interceptor.BackendInterceptor;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.presenter.Bitmap_add;
import com.lansanix.hqpayrn.presenter.MyOkHttp;
import com.lansanix.hqpayrn.presenter.Payment_get;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Scanlist_Activity extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private LinearLayout emptyLayout;
	private LinearLayout addLayout;
	private GridView gridView;
	/**
	 * The four lists run in parallel: index i of each describes the same payment code, and the
	 * adapter relies on them having equal length and order.
	 */
	ArrayList<String> paymentCodes= new ArrayList<>();//PaymentCodeNo列表
	ArrayList<Bitmap> qrBitmaps= new ArrayList<>();//二维码图片
	ArrayList<String> paymentMethods= new ArrayList<>();//支付方式
	ArrayList<String> legalNames= new ArrayList<>();//法人姓名
	Payment_get paymentResult = new Payment_get();


	@Override
	protected void onCreate(Bundle savedInstanceStat) {
		super.onCreate(savedInstanceStat);
		setContentView(R.layout.scan_list);
		this.backLayout = (LinearLayout) findViewById(R.id.back_scan);
		this.backLayout.setOnClickListener(this);

		this.emptyLayout = (LinearLayout) findViewById(R.id.zwxgsj_scan);
		this.addLayout = (LinearLayout) findViewById(R.id.add_scan);
		this.addLayout.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridview);
		// The grid shows by default. It gives way to the empty layout only on message 33, sent
		// when no codes come back or the request fails.
		gridView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);

		try {
			loadPaymentCodes(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.i("123:", "    数据异常" + e);
				}

				@Override
				public void onResponse(Call call, Response response) {

				}
			});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

	//二维码接口
	private void loadPaymentCodes(okhttp3.Callback callback) throws KeyManagementException, NoSuchAlgorithmException {
		// The token travels in sendAsyncGet's second argument, and the merchant id is part of the
		// path; pageNo=0 with pageSize=10 asks only for the first page of up to ten codes.
		String token = CacheStore.getInstance().getString("token_upay");
		String user_id = CacheStore.getInstance().getString("token_user_id");
		new FormBody.Builder()
				.add("merchantId", user_id)
				.build();
		OkHttpClient okhpClient = BackendInterceptor.apply(new OkHttpClient.Builder()).build();

		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new SecureRandom());
		Log.i("paytoken:","user_id:"+user_id);
		MyOkHttp.getMyOkHttp().sendAsyncGet("https://www.wallet.example/business-platform.web.services.app-merchant/rest/merchant/v2/"+user_id+"/paymentCode?pageNo=0&pageSize=10",token, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("123:", "    数据异常" + e);
				handler.sendEmptyMessage(33);
			}



			@Override
			public void onResponse(Call call, Response response) throws IOException {

				Gson gson = new Gson();
				// The whole body is read into one string before parsing, and the result replaces
				// paymentResult.
				paymentResult = gson.fromJson(response.body().string(),Payment_get.class);


				final int size;
				size = paymentResult.getContent().size();
				// An empty list posts 33 to show the empty layout, but the method does not return
				// there: it also stores "0", skips the loop and posts 22, which sets an empty
				// adapter on the now hidden grid.
				if(size==0){
					Message msg = new Message();
					//将存放数据的变量data放入Message对象msg中
					msg.setData(new Bundle());
					msg.what = 33;
					// 发送线程的message到hander中
					handler.sendMessage(msg);
				}
				String nubtext = String.valueOf(size);
				// The count is stored as text, for example "3" for three codes.
				CacheStore.getInstance().putString("paymentCodeNonub", nubtext);
				// Each pass appends to all four lists in the same order, keeping their indexes
				// aligned.
				for (int i=0;i<size;i++) {
					paymentMethods.add(paymentResult.getContent().get(i).getPaymentMethod());
					paymentCodes.add(paymentResult.getContent().get(i).getPaymentCodeNo());//id
					// The QR content is the qr.html address with the code number as paymentCodeNo,
					// followed by a trailing "&".
					qrBitmaps.add(createQrBitmap("https://www.wallet.example/qrcode/qr.html?paymentCodeNo="+paymentResult.getContent().get(i).getPaymentCodeNo()+"&"));
					legalNames.add(paymentResult.getContent().get(i).getLegalName());
					Log.i("paymentCodeNo_bitmap" +i,paymentResult.getContent().get(i).getPaymentCodeNo());


				}
				// Sent after the loop has filled every list, so the adapter built in case 22 sees
				// the full data.
				Message msg = new Message();
				//将存放数据的变量data放入Message对象msg中
				msg.setData(new Bundle());
				msg.what = 22;
				// 发送线程的message到hander中
				handler.sendMessage(msg);
			}
		});

	}

	//定义更新界面的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is created as a field while the activity is built on the main thread, so
			// it uses the main looper and these view changes run on the UI thread.
			switch (msg.what) {
				case 22:
					// The adapter receives the activity's own lists, not copies.
					gridView.setAdapter(new QrCodeAdapter(qrBitmaps, paymentCodes,legalNames,paymentMethods)); // 给Gridview加载适配器
					break;
				case 33:
					gridView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					break;
			}
		}
	};



	//生成二维码
	public static Bitmap createQrBitmap(String zm) {
		// 当前像素颜色
		int rgb;
		// 生成的二维码
		Bitmap qrBitmap = null;
		// 二维码大小
		int width = 250;
		int height = 250;
		// 设置编码
		Hashtable<EncodeHintType, String> hinttable = new Hashtable<EncodeHintType, String>();
		hinttable.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
			BitMatrix bitMatrix = new QRCodeWriter().encode(zm,
					BarcodeFormat.QR_CODE, width, height,
					hinttable);
			// pixels数组 二维码一维矩阵
			int[] pixels = new int[width * height];

			// Row-major fill: the pixel at x=3, y=2 lands at 3 + 2 * 250 = 503, black where the
			// matrix bit is set and opaque white elsewhere.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						rgb = 0xff000000;
					} else {
						rgb = 0xffffffff;
					}
					// 记录转换数据
					pixels[x + y * width] = rgb;
				}
			}

			// ARGB_8888 keeps the full alpha of the 0xff colors, so every pixel is opaque.
			qrBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// Returns null when the encoder throws WriterException, since the bitmap is created only
		// after encoding succeeds.
		return qrBitmap;
	}

	/**
	 * Feeds the grid one card per QR bitmap; position indexes all four lists at once.
	 */
	public class QrCodeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		private ArrayList<String> nubs = new ArrayList<String>();
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<String> methods = new ArrayList<String>();

		public QrCodeAdapter(ArrayList<Bitmap> paramBitmaps, ArrayList<String> paramNub ,ArrayList<String> paramname,ArrayList<String> parammethods) {
			bitmaps = paramBitmaps;
			nubs = paramNub;
			names = paramname;
			methods = parammethods;
		}

		@Override
		public int getCount() {
			// The count follows the bitmap list, so the other three lists must be at least as
			// long.
			return bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click handler reads the lists by position
			// instead.
			return null;
		}



		@Override
		public long getItemId(int position) {
			return 0;
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new card is inflated on every call and convertView is never reused.
			inflater = LayoutInflater.from(Scanlist_Activity.this);
			View view = inflater.inflate(R.layout.scanlist_layout, null);
			ImageView qrCodeIV = (ImageView) view.findViewById(R.id.erweima);
			TextView id = (TextView) view.findViewById(R.id.id_text);
			TextView com = (TextView) view.findViewById(R.id.com_text);

			RelativeLayout scanzfbLayout = (RelativeLayout) view.findViewById(R.id.scan_zfb);
			RelativeLayout scanwxLayout = (RelativeLayout) view.findViewById(R.id.scan_wx);
			RelativeLayout scanhqLayout = (RelativeLayout) view.findViewById(R.id.scan_hqht);
			RelativeLayout scanylLayout = (RelativeLayout) view.findViewById(R.id.scan_yl);

			//初始化
			scanzfbLayout.setVisibility(View.GONE);
			scanwxLayout.setVisibility(View.GONE);
			scanhqLayout.setVisibility(View.GONE);
			scanylLayout.setVisibility(View.GONE);

			// Each marker is a substring test, so several can show at once; for example
			// "WXPAY,ALIPAY" reveals both the WeChat and Alipay rows and leaves the other two
			// hidden.
			String paymentMethod = methods.get(position).toString();
			//判断是否包含微信
			if (paymentMethod.indexOf("WXPAY") != -1)
			{
				//包含
				scanwxLayout.setVisibility(View.VISIBLE);
			}
			//判断是否包含支付宝
			if (paymentMethod.indexOf("ALIPAY") != -1)
			{
				//包含
				scanzfbLayout.setVisibility(View.VISIBLE);
			}
			//判断是否包含银联
			if (paymentMethod.indexOf("UNIONPAY") != -1)
			{
				//包含
				scanylLayout.setVisibility(View.VISIBLE);
			}
			//判断是否包含环球惠通
			if (paymentMethod.indexOf("HQPAY") != -1)
			{
				//包含
				scanhqLayout.setVisibility(View.VISIBLE);
			}

			com.setText(names.get(position));
			Log.i("b0.getposition",nubs.get(position).toString()+"///"+position);
			id.setText("No."+nubs.get(position).toString());


			// The logo is decoded from resources for each card and drawn onto that card's QR
			// bitmap through Bitmap_add.addLogo.
			Bitmap logoResID = BitmapFactory.decodeResource(getResources(),
					R.drawable.hqht_logo);  //把logo图片转化为bitmap格式
			qrCodeIV.setImageBitmap(Bitmap_add.addLogo(bitmaps.get(position), logoResID));


			/**
			 * GridView条目监听器
			 */
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The choice is handed on through CacheStore rather than intent extras, and
					// all three values are written before Scanunt_Activity starts.
					CacheStore.getInstance().putString("nub_scan", nubs.get(position));
					CacheStore.getInstance().putString("name_scan", names.get(position));
					CacheStore.getInstance().putString("paymentMethod", methods.get(position));
					Intent intent = new Intent(Scanlist_Activity.this, Scanunt_Activity.class);
					startActivity(intent);
					// Finishing here removes the list, so backing out of Scanunt_Activity does not
					// return to it.
					finish();
				}
			});


			return view;

		}
	}

	@Override
	public void onBackPressed() {
		// Sets scanfinish to "1" and opens MerchantMainActivity, the same as the back_scan button.
		super.onBackPressed();
		CacheStore.getInstance().putString("scanfinish", "1");
		Intent in = new Intent(this, MerchantMainActivity.class);
		startActivity(in);
		finish();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_scan:
				CacheStore.getInstance().putString("scanfinish", "1");
				Intent in = new Intent(this, MerchantMainActivity.class);
				startActivity(in);
				finish();
				break;
			// Only sets sys_back to "0" and finishes, with no new activity started.
			case R.id.add_scan:
				CacheStore.getInstance().putString("sys_back", "0");
				finish();
				break;



		}
	}

}
