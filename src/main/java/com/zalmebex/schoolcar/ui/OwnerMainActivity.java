/*
 * Runs the car owner's main screen. It combines a flowing left drawer that holds the owner menu
 * fragment, a JellyViewPager of the owner's cars built from the cached car list, a CardFragment
 * that opens over a tapped card, and a one-time ad overlay. onCreate order matters: views must be
 * bound before initDatas builds the pager and before initFragment wires the drawer. initCardView
 * also creates frag, which the back, click and result handlers then use. Local "sendownerorder"
 * broadcasts update the cached car list on a pool thread and, when the open card matches, update
 * the card itself. Back presses close the drawer or card first, then need a second press within
 * five seconds to finish all activities.
 */
package com.zalmebex.schoolcar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.update.UmengUpdateAgent;
import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.frag.CardFragment;
import com.zalmebex.schoolcar.frag.OwenrMenuFragment;
import com.zalmebex.schoolcar.model.Car;
import com.zalmebex.schoolcar.utils.ScreenManager;
import com.zalmebex.schoolcar.utils.Utils;
import com.zalmebex.schoolcar.utils.thread.ThreadPool;
import com.zalmebex.schoolcar.view.MyToast;
import com.zalmebex.schoolcar.view.flowingdrawer_core.FlowingView;
import com.zalmebex.schoolcar.view.flowingdrawer_core.LeftDrawerLayout;
import com.zalmebex.schoolcar.view.jellyviewpager.fragment.JellyFragPagerAdapter;
import com.zalmebex.schoolcar.view.jellyviewpager.widget.JellyViewPager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车主界面
 * @ClassName: OwnerMainActivity
 */
public class OwnerMainActivity extends AppCompatActivity implements
		View.OnClickListener {
	
	private LeftDrawerLayout mLeftDrawerLayout;
	private SimpleDraweeView ri_userphoto;
	private OwenrMenuFragment mOMenuFragment;
	private SpotsDialog dialog;
	private TextView top_school;
	private MessageReceiver mMessageReceiver;
	private PercentRelativeLayout rl_ad;
	private SimpleDraweeView img_ad;
	private ImageView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_main);

		registerMessageReceiver();
		createDialog();
		setupToolbar();
		initView();
		initDatas();
		initFragment();
		initClick();
		setupHeader();
		initUmeng();

		initAD();

	}

	private void initAD() {

		// With no ad configured, rl_ad keeps the visibility set in the layout.
		if (CONST.getAD() != null) {

			// Type "0" hides the overlay. Any other type shows it only while CONST.ShowAD is
			// false, and setting that flag true keeps later calls from showing it again.
			if ("0".equals(CONST.getAD().getType())) {
				rl_ad.setVisibility(View.GONE);
			} else {
				if (!CONST.ShowAD) {


					rl_ad.setVisibility(View.VISIBLE);
					img_ad.setImageURI(Uri.parse(CONST.getAD().getPic()));
					CONST.ShowAD = true;


				}

			}

		}

	}

	private void initUmeng() {

		UmengUpdateAgent.setDefault();
		// Passing false allows update prompts on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		UmengUpdateAgent.update(this);

	}

	private void initClick() {

		ri_userphoto.setOnClickListener(this);
		close.setOnClickListener(this);
		rl_ad.setOnClickListener(this);
		img_ad.setOnClickListener(this);

	}

	public void setupHeader() {
		String profilePhoto = "";

		if (CONST.getOwnerInfo() != null
				&& CONST.getOwnerInfo().getAvatar() != null) {
			profilePhoto = CONST.getOwnerInfo().getAvatar();
		}

		// A missing owner, a null avatar or an empty avatar string all fall back to the bundled
		// image.
		if (!"".equals(profilePhoto)) {
			ri_userphoto.setImageURI(Uri.parse(profilePhoto));

		} else {
			ri_userphoto
					.setImageResource(R.mipmap.touxinag);
		}

	}

	protected void setupToolbar() {
		int width = Utils.getWinWidth();

		RelativeLayout rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);

		// The menu panel takes 90% of the window width at full height, e.g. 1080 px gives 972 px.
		android.view.ViewGroup.MarginLayoutParams llp = new android.view.ViewGroup.MarginLayoutParams(
				width * 9 / 10, ViewGroup.LayoutParams.MATCH_PARENT);
		rl_menu.setLayoutParams(llp);

	}

	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		mOMenuFragment = (OwenrMenuFragment) fm
				.findFragmentById(R.id.id_container_menu);

		FlowingView flowingView = (FlowingView) findViewById(R.id.sv);

		// After recreation the fragment manager may already hold the menu fragment, so a new one
		// is added only when none is found. Either way, the drawer receives the instance held in
		// mOMenuFragment.
		if (mOMenuFragment == null) {
			fm.beginTransaction()
					.add(R.id.id_container_menu,
							mOMenuFragment = new OwenrMenuFragment()).commit();
		}

		mLeftDrawerLayout.setFluidView(flowingView);
		mLeftDrawerLayout.setMenuFragment(mOMenuFragment);

	}

	private void initDatas() {
		loadData();

		// The school name header is hidden when there is no owner info.
		if (CONST.getOwnerInfo() == null) {
			top_school.setVisibility(View.GONE);
		} else {
			top_school.setVisibility(View.VISIBLE);
			top_school.setText(CONST.getOwnerInfo().getSname());
		}

		setIMGAD();

	}

	// 处理实体店铺广告
	private void setIMGAD() {

		int width = Utils.getWinWidth();

		// The ad is 4/5 of the window width with a 5:3 height-to-width ratio, centred; e.g. width
		// 1080 gives 864 by 1440.
		int ad_width = 4 * width / 5;
		int ad_height = ad_width * 5 / 3;

		PercentRelativeLayout.LayoutParams pllp = new PercentRelativeLayout.LayoutParams(
				ad_width, ad_height);
		pllp.addRule(RelativeLayout.CENTER_IN_PARENT);

		img_ad.setLayoutParams(pllp);

	}

	private void createDialog() {

		dialog = new SpotsDialog(this, R.style.Custom);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

	}

	public JellyFragPagerAdapter jellyFragPagerAdapter;
	public JellyViewPager pager;
	public List<Car> list;

	public void loadData() {

		if (list == null)
			list = new ArrayList<Car>();
		// After this, list is either what CONST.getCarList returned or an empty list; the adapter
		// and setCarInfo both read this field.
		if (CONST.getCarList() != null) {
			list = CONST.getCarList();
		}

		initCardView();
	}

	public void initCardView() {
		// The pager and adapter are built only once. Later calls only re-register the card click
		// listener and make sure frag exists.
		if (pager == null) {
			pager = (JellyViewPager) findViewById(R.id.myViewPager1);
			jellyFragPagerAdapter = new JellyFragPagerAdapter(
					getSupportFragmentManager(), list);
			pager.setAdapter(jellyFragPagerAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

					switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:
						break;

					}

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
				}
			});

		}

		jellyFragPagerAdapter.setLis(new JellyFragPagerAdapter.setOnClickLis() {

			@Override
			public void OnClickLis(View v, int position) {

				Bundle bundle = new Bundle();
				// Tapping a card hands that car and its index to frag, which opens from the tapped
				// view.
				bundle.putSerializable("car", list.get(position));
				bundle.putInt("position", position);
				frag.show(v, bundle);

			}
		});
		// frag is added to contentView only once. onKeyDown, onClick, onActivityResult and
		// setCostomMsg dereference it, so they rely on initCardView having already run.
		if (frag == null) {
			FragmentManager manager = getSupportFragmentManager();
			frag = new CardFragment();
			manager.beginTransaction().add(R.id.contentView, frag).commit();
		}
	}

	private CardFragment frag;

	public void changeJellyFrag(int position) {

		if (pager != null) {
			// Pushes the current list into the adapter, refreshes the pager, then resets the
			// current page view's scale to 0.9 on both axes.
			jellyFragPagerAdapter.setCars(list);

			pager.getAdapter().notifyDataSetChanged();

			ViewHelper.setScaleX(pager.getCurrentView(), 0.9f);
			ViewHelper.setScaleY(pager.getCurrentView(), 0.9f);
		}

	}

	private void initView() {

		mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
		top_school = (TextView) findViewById(R.id.top_school);
		ri_userphoto = (SimpleDraweeView) findViewById(R.id.ri_userphoto);
		img_ad = (SimpleDraweeView) findViewById(R.id.img_ad);
		rl_ad = (PercentRelativeLayout) findViewById(R.id.rl_ad);
		close = (ImageView) findViewById(R.id.close);
		ScreenManager.getInstance().pushActivity(this);

	}

	/**
	 * Counts back presses that reach the exit branch. It is reset to 0 when a press closes the
	 * drawer or the card, and by the five-second timer.
	 */
	private int exitState = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press makes exitState 1, shows the toast and starts a daemon timer that
			// resets it after 5 s. A second press within that time makes it 2 and finishes every
			// activity.
			exitState++;
			if (mLeftDrawerLayout.isShownMenu()) {
				mLeftDrawerLayout.closeDrawer();
				exitState = 0;
			} else if (frag.isShow) {
				frag.close();
				frag.isShow = false;
				exitState = 0;
			} else {
				if (exitState < 2) {
					MyToast.makeTextToast(this, CONST.Toast_String,
							CONST.Toast_Show_Time).show();
					Timer timer = new Timer(true);
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							exitState = 0;

						}
					}, 5000);

				} else {

					ScreenManager.getInstance().finishAllActivity();

				}
			}

			// The back key never reaches super.onKeyDown; the branches above do all of its
			// handling.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_ad:

			if (rl_ad.getVisibility() == View.VISIBLE) {
				rl_ad.setVisibility(View.GONE);
			}

			break;
		case R.id.close:

			if (rl_ad.getVisibility() == View.VISIBLE) {
				rl_ad.setVisibility(View.GONE);
			}

			break;

		case R.id.img_ad:

			if (rl_ad.getVisibility() == View.VISIBLE) {
				rl_ad.setVisibility(View.GONE);
			}

			Intent ad = new Intent(this, AgreementActivity.class);
			ad.putExtra("from", 5);
			startActivity(ad);

			break;

		case R.id.ri_userphoto:

			// The drawer toggles only while no card is open.
			if (!frag.isShow) {
				mLeftDrawerLayout.toggle();
			}

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from any child refreshes both the menu header and this screen's avatar.
		// Every result is then forwarded to frag, which may have started the child.
		if (resultCode == RESULT_OK) {

			if (mOMenuFragment != null) {

				mOMenuFragment.setupHeader();
				setupHeader();
			}

		}

		frag.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The shared isForeground flag is true only between onResume and onPause of this activity.
		CONST.isForeground = true;
		super.onResume();

	}

	@Override
	protected void onPause() {
		CONST.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered with the same LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		// The null check keeps repeated calls from registering a second receiver.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction(CONST.MESSAGE_RECEIVED_ACTION);
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		public MessageReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (CONST.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(CONST.KEY_MESSAGE);
				String extras = intent.getStringExtra(CONST.KEY_EXTRAS);
				try {
					// Only the "sendownerorder" message is handled. Its extras must be JSON with a
					// numeric content string, plus cid and order_id; a missing key lands in the
					// JSONException catch.
					if ("sendownerorder".equals(messge)) {
						// 获取推送消息
						JSONObject object = new JSONObject(extras);

						int content = Integer.valueOf(object
								.getString("content"));
						String cid = object.getString("cid");
						String order_id = object.getString("order_id");

						// setCarInfo updates the cached car list, while setCostomMsg updates the
						// card if it is open.
						setCarInfo(cid, content, order_id);
						setCostomMsg(content,cid,order_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setCostomMsg(int content, String cid, String order_id) {
		/**
		 * 1：教练车接单，给车主推成功
		 */
		if (content == 1) {
			// Content 1 changes the card only when it is open on the same car and order and still
			// has orderStatus 1. The status then moves to 2, so a repeated push does nothing.
			if (frag.isShow && cid.equals(frag.car.getId())
					&& order_id.equals(frag.car.getOrder_id()) && frag.orderStatus == 1){

				frag.setLeaseBtn(content);
				frag.orderStatus = 2;
				frag.isSuccHc = true;
			}
			/**2：
			 * 刷新订单
			 */
		} else if(content == 2){
			// Content 2 reloads the open card's list for a matching car and order, whatever its
			// orderStatus.
			if (frag.isShow && cid.equals(frag.car.getId())
					&& order_id.equals(frag.car.getOrder_id())) {
				frag.setInitListView();
			}
		}

	}


	private void setCarInfo(String id, final int status, final String order_id) {
		// Status 2 needs no list change; only status 1 marks the matching car.
		if (status == 2) {
		} else if (status == 1) {
			final String cid = id;
			// The scan runs on the shared thread pool and then saves the whole list through
			// CONST.saveCarList.
			ThreadPool.getInstances().submit(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < list.size(); i++) {

						if (cid.equals(list.get(i).getId())) {

							if (order_id.equals(list.get(i).getOrder_id())) {

								// Only the entry that matches both cid and order_id gets these
								// four values before the save.
								list.get(i).setOrder_status("0");
								list.get(i).setZhuangtai("1");
								list.get(i).setJiaoche("1");
								list.get(i).setPlan("105");
							}
						}

					}
					CONST.saveCarList(list);
				}
			});

		}

	}

}
