/*
 * Runs the in-game store, with three tabs (level packs, upgrades and coin packs) over one
 * persisted StoreData. The coin balance is kept in step with Tapjoy points through
 * KikoTapjoyNotifierStore, and coin packs bought through in-app billing are credited by awarding
 * Tapjoy points in KikoPurchaseObserver. Spending coins goes one of two ways: an upgrade spends
 * Tapjoy points, and a level pack starts a DownloadPackageTask. Before either call starts,
 * actionToken and clickedButtonTmp are set; when a spend succeeds, mStatusListener reads them back
 * to apply the unlock. The same receiver clears the working flags and hides the shared waiter
 * dialog once both the catalog fetch and the Tapjoy call are idle.
 */
package com.ixrelin.kiko.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.SplashActivity;
import com.ixrelin.kiko.settings.KikoTypes;
import com.ixrelin.kiko.store.billing.BillingConsts;
import com.ixrelin.kiko.store.billing.BillingService;
import com.ixrelin.kiko.store.billing.PurchaseObserver;
import com.ixrelin.kiko.store.billing.ResponseHandler;
import com.ixrelin.kiko.tools.CSLog;
import com.ixrelin.kiko.tools.Tools;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * onClick only plays the click sound; tab switching, buying and unlocking go through the public
 * methods that take a View.
 */
public class StoreActivity extends Activity implements View.OnClickListener 
{
	public void add100ForTesting(View v)
	{
	}

	/**
	 * Ids for showDialog, turned into dialogs by onCreateDialog. DIALOG_DOWNLOAD and
	 * DIALOG_GET_CATALOG_ERROR have no case there, since the download and catalog-error dialogs
	 * are built and shown directly.
	 */
	public final static int DIALOG_CANNOT_CONNECT_ID = 1;
	public final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	public final static int DIALOG_DOWNLOAD = 3;
	public final static int DIALOG_WAITER = 4;
	public final static int DIALOG_TAPJOY_UPDATE_ERROR = 7;
	public final static int DIALOG_NOT_ENOUGH_COINS = 8;
	public final static int DIALOG_NO_INTERNET = 11;
	public final static int DIALOG_GET_CATALOG_ERROR = 12;

	private static final String TAG = "StoreActivity";
	
	/**
	 * Built once by onCreateDialog(DIALOG_WAITER) and reused by later showDialog calls; the
	 * receiver hides it only when no catalog fetch or Tapjoy call is pending.
	 */
	private ProgressDialog waiter;
	/**
	 * Persisted store state (totalPoints, toAward, skips, upgrades, lvlPacks), loaded through
	 * Tools in onCreate and again in onResume, and handed to each new notifier.
	 */
	private StoreData unlocked;
	
	private KikoPurchaseObserver mKikoPurchaseObserver;
	private BillingService mBillingService;
	private Handler mHandler;
	
	private GetCatalogTask getCatalogTask;
	private DownloadPackageTask downloadPackageTask;
	
	private MediaPlayer clickButtonEffectPlayer;
	
	private ListView upgradesList;
	private ListView levelsList;
	/**
	 * Both maps are keyed by item name, which is also the tag of each unlock button. Whether a
	 * name is found in upgdsMap or in levlsMap decides which unlock path it takes.
	 */
	private HashMap<String, StoreItem> upgdsMap;
	private HashMap<String, StoreItem> levlsMap;
	
	private ProgressDialog mProgressDialog;
	private String ixrelinBaseUrl;

	private LinearLayout getcoinsTab;
	private Button levelsButton;
	private Button upgradesButton;
	private Button getcoinsButton;
	
	//~ buy 100 coins: com.ixrelin.kiko.100coins : $0,99
	//~ buy 250 coins: com.ixrelin.kiko.250coins : $1,99
	//~ buy 700 coins: com.ixrelin.kiko.700coins : $4,99
	//~ buy 1500 coins: com.ixrelin.kiko.1500coins : $9,99

	private final String getCoinsButton1Tag = "getcoins1";
	private final String getCoinsButton2Tag = "getcoins2";
	private final String getCoinsButton3Tag = "getcoins3";
	private final String getCoinsButton4Tag = "getcoins4";
	
	/**
	 * Matched against button tags in buy and against itemId in onPurchaseStateChange; item N goes
	 * with getCoinsButtonNTag and coinsAmmointN.
	 */
	private String item1ProductID = "com.ixrelin.kiko.100coins";
	private String item2ProductID = "com.ixrelin.kiko.250coins";
	private String item3ProductID = "com.ixrelin.kiko.700coins";
	private String item4ProductID = "com.ixrelin.kiko.1500coins";
	
	private Button buyButton1;
	private Button buyButton2;
	private Button buyButton3;
	private Button buyButton4;
	
	/**
	 * Coins credited per pack, set in prepareGetcoinsTab and zero before it runs.
	 */
	private int coinsAmmoint1;
	private int coinsAmmoint2;
	private int coinsAmmoint3;
	private int coinsAmmoint4;
	
	private Resources res;
	/**
	 * Unlock button last pressed. Its tag names the item, and the *Post methods restyle it once
	 * the unlock succeeds. Cancel in the confirm dialog sets it to null.
	 */
	private Button clickedButtonTmp;
	
	/**
	 * Replaced in every onResume. Its working flag is true while an award, a spend or a pack
	 * download is pending.
	 */
	KikoTapjoyNotifierStore kikoTapjoyNotifier;
	
	private IntentFilter mIntentFilter = new IntentFilter();

	/**
	 * Name of the item whose coin spend is pending, or empty when none is. It is cleared after
	 * spendCoinsOkIntent and by OK in the spend-error dialog, and reused by Try again.
	 */
	private String actionToken = "";
	/**
	 * True from updateLvlsCatalog until a levels-tab or catalog-error broadcast arrives.
	 */
	private boolean getCatalogTaskWorking = false;

	/**
	 * Actions the receiver handles, all added to mIntentFilter in onCreate.
	 */
	public final static String updateCoinsIntent = "updateCoinsIntent";
	public final static String updateLevelsTabIntent = "updateLevelsTabIntent";

	public final static String spendCoinsOkIntent = "spendCoinsOkIntent";
	public final static String spendCoinsErrorIntent = "spendCoinsErrorIntent";
	public final static String updateCoinsErrorIntent = "updateCoinsErrorIntent";
	public final static String getLvlsCatalogErrorIntent = "getLvlsCatalogErrorIntent";
	
	/**
	 * First clears the flag matching the action's source, then hides the waiter if nothing is
	 * pending, and only then acts on the action itself.
	 */
	BroadcastReceiver mStatusListener = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	String action = intent.getAction();
	    	if(action.equals(updateCoinsIntent) ||
    			action.equals(spendCoinsOkIntent) ||
    			action.equals(spendCoinsErrorIntent) ||
    			action.equals(updateCoinsErrorIntent))
	    	{
	    		// Any coin result ends the pending Tapjoy or download operation.
	    		kikoTapjoyNotifier.working = false;
	    	}
	    	else if(action.equals(updateLevelsTabIntent) ||
	    			action.equals(getLvlsCatalogErrorIntent))
	    	{
	    		getCatalogTaskWorking = false;
	    	}
	    	
	    	// The waiter stays up while the other operation is still running. For example, if the
	    	// catalog arrives during a points update, getCatalogTaskWorking becomes false but the
	    	// notifier is still working.
	    	if(waiter != null &&
	    			!getCatalogTaskWorking &&
	    			!kikoTapjoyNotifier.working)
	    	{
	    		waiter.hide();
	    	}
	    	
	    	if(action.equals(updateLevelsTabIntent))
	    		prepareLevelsTab();
	    	else if(action.equals(getLvlsCatalogErrorIntent))
	    	{
	    		createDialogGetCatalogTryAgain(R.string.get_levels_catalog_error_title,
						R.string.get_levels_catalog_error_message);
	    	}
	    	else if(action.equals(updateCoinsIntent))
	    		updateCoinsLabel();
	    	else if(action.equals(spendCoinsOkIntent))
	    	{
	    		if(mProgressDialog != null)
	    			mProgressDialog.dismiss();
		    	updateCoinsLabel();
		    	// Upgrades are checked first, so a name present in both maps is applied as an
		    	// upgrade.
		    	if(upgdsMap != null && 
		    			upgdsMap.containsKey(actionToken))
				{
					unlockUpgradePost(actionToken);
				}
		    	else if(levlsMap != null &&
		    			levlsMap.containsKey(actionToken))
		    	{
		    		unlockLevelsPost(actionToken);
		    	}
		    	
		    	// Reset so that a later spend-error Try again cannot reapply a finished unlock.
		    	actionToken = "";
	    	}
	    	else if(action.equals(spendCoinsErrorIntent))
	    	{
	    		if(mProgressDialog != null)
	    			mProgressDialog.hide();
	    		// Offers OK, which drops actionToken, or Try again, which reruns unlock with the
	    		// same name.
	    		createDialogSpendTryAgain(R.string.tapjoy_spend_error_title,
		    			R.string.tapjoy_spend_error_message);
	    	}
	    	else if(action.equals(updateCoinsErrorIntent))
	    		showDialog(DIALOG_TAPJOY_UPDATE_ERROR);
	    }
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so the theme resumes with the store marked as visible.
		Tools.storeActivityVisible = true;
		Tools.resumeTheme();
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.store);
		
		res = getResources();
		
		// Must be loaded before the tabs are built, because prepareUpgradesTab reads
		// unlocked.upgrades.
		unlocked = Tools.getUnlocked(this);
		
		levelsButton = (Button)findViewById(R.id.btnLevels);
		upgradesButton = (Button)findViewById(R.id.btnUpgrades);
		getcoinsButton = (Button)findViewById(R.id.btnGetcoins);
		upgradesList = (ListView) findViewById(R.id.upgrades_list);
		levelsList = (ListView) findViewById(R.id.levels_list);
		getcoinsTab = (LinearLayout) findViewById(R.id.getcoins_tab);
		
		// The levels tab starts out visible but empty; prepareLevelsTab fills it once the catalog
		// broadcast arrives.
		activateLevelsTab();
		deactivateGetcoinsTab();
		deactivateUpgradesTab();
		
		prepareUpgradesTab();
		prepareGetcoinsTab();	
		
		mIntentFilter.addAction(updateCoinsIntent);
		mIntentFilter.addAction(spendCoinsErrorIntent);
		mIntentFilter.addAction(updateCoinsErrorIntent);
		mIntentFilter.addAction(updateLevelsTabIntent);
		mIntentFilter.addAction(getLvlsCatalogErrorIntent);
		mIntentFilter.addAction(spendCoinsOkIntent);
		// Set before the receiver is registered and the catalog fetch starts, so getInstance
		// returns this activity while they run.
		gInstance = this;
		registerReceiver(mStatusListener, mIntentFilter);
		updateLvlsCatalog();
		
		((TextView) findViewById(R.id.coins_label)).setText( new Integer(unlocked.totalPoints).toString() );
		
		// for buying process
		mHandler = new Handler();
		// Billing callbacks are delivered through this handler. The observer is registered here
		// and again in onStart, and removed in onStop.
		mKikoPurchaseObserver = new KikoPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		ResponseHandler.register(mKikoPurchaseObserver);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();  
		// Created on every start and released in onStop, so the click sound is silent while the
		// activity is stopped.
		clickButtonEffectPlayer = MediaPlayer.create(this, R.raw.pop_button);
		
		ResponseHandler.register(mKikoPurchaseObserver);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reloaded so the state saved while the store was in the background is shown.
		unlocked = Tools.getUnlocked(this);
		
		// Opens a Tapjoy connection with the ids from SplashActivity if none exists yet, because
		// every later Tapjoy call goes through this instance.
		if(TapjoyConnect.getTapjoyConnectInstance() == null)
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), SplashActivity.TAPJOY_APP_ID, SplashActivity.TAPJOY_APP_SECRET_KEY);
		// A fresh notifier holds the newly loaded unlocked; the points refresh is skipped if the
		// new notifier already reports working.
		kikoTapjoyNotifier = new KikoTapjoyNotifierStore(this, unlocked);
		if(kikoTapjoyNotifier.working == false)
			updateTapJoyPoints();

		Tools.storeActivityVisible = true;
		Tools.resumeTheme();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();

		Tools.storeActivityVisible = false;
		Tools.pauseTheme();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Billing results that arrive while stopped are not delivered to this observer; onStart
		// registers it again.
		ResponseHandler.unregister(mKikoPurchaseObserver);
		// onStart creates it again
		if (clickButtonEffectPlayer != null)
			clickButtonEffectPlayer.release();
		clickButtonEffectPlayer = null;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the billing service is unbound once, here.
		unregisterReceiver(mStatusListener);
		
		mBillingService.unbind();
	}
	
	/**
	 * Awards the pending toAward plus the new amount in one call. For example, with toAward 50 and
	 * a 250-coin purchase, 300 points are requested. Passing 0 just flushes the pending amount.
	 * The try counter and amount are stored first so the notifier can retry and credit the award.
	 */
	private void awardCoins(final int ammount)
	{
		showDialog(DIALOG_WAITER);
		
		kikoTapjoyNotifier.working = true;
		kikoTapjoyNotifier.awardTryCounter = 0;
		kikoTapjoyNotifier.awardCoinsAmmount = ammount;
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(unlocked.toAward + ammount, kikoTapjoyNotifier);
	}

	/**
	 * Offline shows the no-internet dialog. Online, a pending award is flushed instead of being
	 * read; otherwise the current points are fetched with a reset retry counter.
	 */
	private void updateTapJoyPoints()
	{
		if(isOnline())
		{
			if(unlocked.toAward > 0)
			{
				awardCoins(0);
			}
			else
			{
				showDialog(DIALOG_WAITER);
				
				kikoTapjoyNotifier.updateTryCounter = 0;
				
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(kikoTapjoyNotifier);
			}
		}
		else
		{
			showDialog(DIALOG_NO_INTERNET);
		}
	}
	
	/**
	 * Shows unlocked.totalPoints; a failure is only logged, leaving the label unchanged.
	 */
	private void updateCoinsLabel()
	{
		try
		{
			((TextView) findViewById(R.id.coins_label)).setText( new Integer(unlocked.totalPoints).toString() );
		}
		catch(Exception e)
		{
			CSLog.d(TAG, e.getStackTrace().toString());
		}
	}
	
	public void closeStore(View v)
	{
		playOnClickSoundEffect();
		finish();
	}
	
	/**
	 * The flag is raised before the task starts so the waiter cannot be hidden before the catalog
	 * result arrives.
	 */
	private void updateLvlsCatalog()
	{
		showDialog(DIALOG_WAITER);
		getCatalogTaskWorking = true;
		getCatalogTask = new GetCatalogTask(this);
		getCatalogTask.execute();
	}
	
	/**
	 * Builds the levels tab from the catalog saved in the files directory. If there is no catalog,
	 * the tab and levlsMap are left as they were.
	 */
	void prepareLevelsTab()
	{
		LvlsCatalog tmpCatalog = LvlsCatalog.getObject(this, this.getFilesDir());
		if(tmpCatalog != null)
		{
			// Base URL later passed to DownloadPackageTask when a pack is bought.
			ixrelinBaseUrl = tmpCatalog.url;
		
			levlsMap = new HashMap<String, StoreItem>();
			ArrayList<StoreItem> levlsList = tmpCatalog.lvls;
			
			for(StoreItem tmp : levlsList)
			{
				// Ownership comes from unlocked.lvlPacks, not from the catalog.
				tmp.unlocked = unlocked.lvlPacks.contains(tmp.name);
				levlsMap.put(tmp.name, tmp);
			}
			
			// Adds a blank StoreItem as the last row. It is added after the map is filled, so it
			// is never a key.
			if(levlsList.size() > 0)
				levlsList.add(new StoreItem());
			
		    levelsList.setItemsCanFocus(false);
		    levelsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    levelsList.setDividerHeight(0);
		    levelsList.setCacheColorHint(0);
		    levelsList.setAnimationCacheEnabled(false);
		    levelsList.setItemsCanFocus(false);
		    levelsList.setAdapter(
		    		new StoreItemAdapter(this, this, levlsList));
		}
	}
	
	/**
	 * Each upgrade name must already have an entry in unlocked.upgrades, since booleanValue is
	 * called on the lookup.
	 */
	void prepareUpgradesTab()
	{
		upgdsMap = new HashMap<String, StoreItem>();
		upgdsMap.put(res.getString(R.string.upgrade_unlock_all_levels_name), new StoreItem(
				res.getString(R.string.upgrade_unlock_all_levels_name),
				res.getString(R.string.upgrade_unlock_all_levels_desc),
				res.getString(R.string.upgrade_unlock_all_levels_price),
				unlocked.upgrades.get(res.getString(R.string.upgrade_unlock_all_levels_name)).booleanValue(),
				getResources().getDrawable(R.drawable.unlock_all_icon)));
		upgdsMap.put(res.getString(R.string.upgrade_speed_boost_name), new StoreItem(
				res.getString(R.string.upgrade_speed_boost_name),
				res.getString(R.string.upgrade_speed_boost_desc),
				res.getString(R.string.upgrade_speed_boost_price),
				unlocked.upgrades.get(res.getString(R.string.upgrade_speed_boost_name)).booleanValue(),
				getResources().getDrawable(R.drawable.speed_boost_icon)));
		upgdsMap.put(res.getString(R.string.upgrade_coins_multiplier_name), new StoreItem(
				res.getString(R.string.upgrade_coins_multiplier_name),
				res.getString(R.string.upgrade_coins_multiplier_desc),
				res.getString(R.string.upgrade_coins_multiplier_price),
				unlocked.upgrades.get(res.getString(R.string.upgrade_coins_multiplier_name)).booleanValue(),
				getResources().getDrawable(R.drawable.icon_coinmultiplier)));
		upgdsMap.put(res.getString(R.string.upgrade_level_editor_name), new StoreItem(
				res.getString(R.string.upgrade_level_editor_name),
				res.getString(R.string.upgrade_level_editor_desc),
				res.getString(R.string.upgrade_level_editor_price),
				unlocked.upgrades.get(res.getString(R.string.upgrade_level_editor_name)).booleanValue(),
				getResources().getDrawable(R.drawable.icon_leveleditor)));
		upgdsMap.put(res.getString(R.string.upgrade_20skips_name), new StoreItem(
				res.getString(R.string.upgrade_20skips_name),
				res.getString(R.string.upgrade_20skips_desc),
				res.getString(R.string.upgrade_20skips_price),
				unlocked.upgrades.get(res.getString(R.string.upgrade_20skips_name)).booleanValue(),
				getResources().getDrawable(R.drawable.icon_20skips)));
		
		// Display order differs from insertion order; the blank StoreItem again ends the list.
		ArrayList<StoreItem> upgdsList = new ArrayList<StoreItem>();
		upgdsList.add(upgdsMap.get(res.getString(R.string.upgrade_20skips_name)));
		upgdsList.add(upgdsMap.get(res.getString(R.string.upgrade_level_editor_name)));
		upgdsList.add(upgdsMap.get(res.getString(R.string.upgrade_coins_multiplier_name)));
		upgdsList.add(upgdsMap.get(res.getString(R.string.upgrade_speed_boost_name)));
		upgdsList.add(upgdsMap.get(res.getString(R.string.upgrade_unlock_all_levels_name)));
		upgdsList.add(new StoreItem());
		
		upgradesList.setItemsCanFocus(false);
		upgradesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		upgradesList.setDividerHeight(0);
		upgradesList.setCacheColorHint(0);
		upgradesList.setAnimationCacheEnabled(false);
		upgradesList.setItemsCanFocus(false);
		upgradesList.setAdapter(new StoreItemAdapter(this, this, upgdsList));
	}
	
	/**
	 * Fills the four coin-pack cells. The tag on each buy button is how buy picks the product, and
	 * coinsAmmointN is what a purchase of it credits.
	 */
	void prepareGetcoinsTab()
	{
		RelativeLayout cell;
		
		cell = (RelativeLayout) findViewById(R.id.cell1);
		((TextView) cell.findViewById(R.id.getcoins_item_title)).setText("100 Coins");
		((TextView) cell.findViewById(R.id.getcoins_item_desc)).setText("$0,99");
		((ImageView) cell.findViewById(R.id.imageView2_coins)).setBackgroundResource(R.drawable.coins_1);
		buyButton1 = ((Button) cell.findViewById(R.id.getcoins_button_buy));
		buyButton1.setTag(getCoinsButton1Tag);
		coinsAmmoint1 = 100;
		
		cell = (RelativeLayout) findViewById(R.id.cell2);
		((TextView) cell.findViewById(R.id.getcoins_item_title)).setText("250 Coins");
		((TextView) cell.findViewById(R.id.getcoins_item_desc)).setText("$1,99");
		((ImageView) cell.findViewById(R.id.imageView2_coins)).setBackgroundResource(R.drawable.coins_2);
		buyButton2 = ((Button) cell.findViewById(R.id.getcoins_button_buy));
		buyButton2.setTag(getCoinsButton2Tag);
		coinsAmmoint2 = 250;
		
		cell = (RelativeLayout) findViewById(R.id.cell3);
		((TextView) cell.findViewById(R.id.getcoins_item_title)).setText("700 Coins");
		((TextView) cell.findViewById(R.id.getcoins_item_desc)).setText("$4,99");
		((ImageView) cell.findViewById(R.id.imageView2_coins)).setBackgroundResource(R.drawable.coins_3);
		buyButton3 = ((Button) cell.findViewById(R.id.getcoins_button_buy));
		buyButton3.setTag(getCoinsButton3Tag);
		coinsAmmoint3 = 700;
		
		cell = (RelativeLayout) findViewById(R.id.cell4);
		((TextView) cell.findViewById(R.id.getcoins_item_title)).setText("1500 Coins");
		((TextView) cell.findViewById(R.id.getcoins_item_desc)).setText("$9,99");
		((ImageView) cell.findViewById(R.id.imageView2_coins)).setBackgroundResource(R.drawable.coins_4);
		buyButton4 = ((Button) cell.findViewById(R.id.getcoins_button_buy));
		buyButton4.setTag(getCoinsButton4Tag);
		coinsAmmoint4 = 1500;
	}

	/**
	 * Each tab handler activates one tab and deactivates the other two, so exactly one tab is
	 * visible.
	 */
	public void showLevels(View v)
	{
		playOnClickSoundEffect();
		activateLevelsTab();
		deactivateGetcoinsTab();
		deactivateUpgradesTab();
	}
	
	public void showUpgrades(View v)
	{
		playOnClickSoundEffect();
		deactivateLevelsTab();
		deactivateGetcoinsTab();
		activateUpgradesTab();
	}
	
	public void showGetcoins(View v)
	{
		playOnClickSoundEffect();
		deactivateLevelsTab();
		activateGetcoinsTab();
		deactivateUpgradesTab();
	}
	
	private void activateLevelsTab()
	{
		levelsButton.setBackgroundResource(R.drawable.levels_button_on);
		levelsList.setVisibility(View.VISIBLE);
	}
	
	private void deactivateLevelsTab()
	{
		levelsButton.setBackgroundResource(R.drawable.button_levels);
		levelsList.setVisibility(View.GONE);
	}
	
	private void activateUpgradesTab()
	{
		upgradesButton.setBackgroundResource(R.drawable.upgrades_button_on);
		upgradesList.setVisibility(View.VISIBLE);
	}
	
	private void deactivateUpgradesTab()
	{
		upgradesButton.setBackgroundResource(R.drawable.button_upgrades);
		upgradesList.setVisibility(View.GONE);
	}
	
	private void activateGetcoinsTab()
	{
		getcoinsButton.setBackgroundResource(R.drawable.getcoins_button_on);
		getcoinsTab.setVisibility(View.VISIBLE);
	}
	
	private void deactivateGetcoinsTab()
	{
		getcoinsButton.setBackgroundResource(R.drawable.getcoins_button);
		getcoinsTab.setVisibility(View.GONE);
	}

	public void onClick(View v)
	{
		playOnClickSoundEffect();
	}
	
	/**
	 * Starts a billing purchase for the product matching the button tag; coins arrive later
	 * through onPurchaseStateChange. If requestPurchase returns false, the billing-not-supported
	 * dialog is shown, and a tag matching no product does nothing.
	 */
	public void buy(View v)
	{
		playOnClickSoundEffect();
		
		if(isOnline())
		{
			if(v.getTag().equals(getCoinsButton1Tag))
			{
				CSLog.d(TAG, "buying: " + item1ProductID);

				if (!mBillingService.requestPurchase(item1ProductID, null)) 
				{
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
			}
			else if(v.getTag().equals(getCoinsButton2Tag))
			{
				CSLog.d(TAG, "buying: " + item2ProductID);

				if (!mBillingService.requestPurchase(item2ProductID, null)) 
				{
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				} 
			}
			else if(v.getTag().equals(getCoinsButton3Tag))
			{
				CSLog.d(TAG, "buying: " + item3ProductID);

				if (!mBillingService.requestPurchase(item3ProductID, null)) 
				{
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				} 
			}
			else if(v.getTag().equals(getCoinsButton4Tag))
			{
				CSLog.d(TAG, "buying: " + item4ProductID);

				if (!mBillingService.requestPurchase(item4ProductID, null)) 
				{
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				} 
			}
		}
		else
		{
			showDialog(DIALOG_NO_INTERNET);
		}
	}
	
	/**
	 * Plays the sound only when online. It stores the button for the later *Post restyle and asks
	 * for confirmation only when the item is not owned yet.
	 */
	public void unlock(View v)
	{
		if(isOnline())
		{
			playOnClickSoundEffect();
			
			clickedButtonTmp = (Button)v;
			
			String name = (String)v.getTag();
			if(upgdsMap.containsKey(name))
			{
				if(unlocked.upgrades.get(name).booleanValue() == false)
					showUnlockConfirmDialog();
			}
			else if(levlsMap.containsKey(name))
			{
				// Skip packs that are already unlocked.
				if(unlocked.lvlPacks.contains(name) == false)
					showUnlockConfirmDialog();
			}
		}
		else
		{
			showDialog(DIALOG_NO_INTERNET);
		}
	}
	
	private void showUnlockConfirmDialog()
	{
		// The message is just the item name; the positive button reads the tag again and goes
		// through unlock(String), which checks ownership and connectivity once more.
		String name = (String)clickedButtonTmp.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(name)
		       .setCancelable(false)
		       .setPositiveButton("Unlock", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   String name = (String)clickedButtonTmp.getTag();
		        	   unlock(name);
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		                clickedButtonTmp = null;
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Second check after confirmation, since the network or ownership may have changed while the
	 * dialog was open.
	 */
	private void unlock(final String name)
	{
		if(isOnline())
		{
			if(upgdsMap.containsKey(name))
			{
				if(unlocked.upgrades.get(name).booleanValue() == false)
					unlockUpgradePre(name);
			}
			else if(levlsMap.containsKey(name))
			{
				// Skip packs that are already unlocked.
				if(unlocked.lvlPacks.contains(name) == false)
					unlockLevelsPre(name);
			}
		}
		else
		{
			showDialog(DIALOG_NO_INTERNET);
		}
	}
	
	/**
	 * The cost is parsed from the catalog string, and a non-numeric cost is caught and logged with
	 * nothing else done. The balance is checked locally first: with totalPoints 120 and a cost of
	 * 150, only the not-enough-coins dialog appears.
	 */
	private void unlockLevelsPre(final String name)
	{
		try
		{
			int cost = Integer.parseInt(levlsMap.get(name).cost);
			if (unlocked.totalPoints >= cost)
			{
				// The progress dialog must exist before the task is built, because the task
				// receives mProgressDialog.
				createDownloadDialog();
				actionToken = name;
				kikoTapjoyNotifier.working = true;
				
				downloadPackageTask = new DownloadPackageTask(this, mProgressDialog,
						kikoTapjoyNotifier, levlsMap.get(name), this);
				downloadPackageTask.execute(ixrelinBaseUrl);
			} 
			else
			{
				showDialog(DIALOG_NOT_ENOUGH_COINS);
			}
		} 
		catch(Exception e)
		{
			CSLog.w(TAG, e.getStackTrace().toString());
		}
	}
	
	/**
	 * Same local balance check as for levels, after which cost points are spent through Tapjoy;
	 * the result returns as a spend broadcast that applies actionToken.
	 */
	private void unlockUpgradePre(final String name)
	{
		try
		{
			int cost = Integer.parseInt(upgdsMap.get(name).cost);
			if (unlocked.totalPoints >= cost)
			{
				showDialog(DIALOG_WAITER);
				
				actionToken = name;
				kikoTapjoyNotifier.working = true;
				
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(cost, kikoTapjoyNotifier);
			}
			else
			{
				showDialog(DIALOG_NOT_ENOUGH_COINS);
			}
		}
		catch(Exception e)
		{
			CSLog.w(TAG, e.getStackTrace().toString());
		}	
	}
	
	/**
	 * Records the pack as owned and saves it. If unlock-all is owned, every level of the new pack
	 * is also opened for users 1 to 4, using the pack's stored level count or 1 when it is
	 * missing.
	 */
	private void unlockLevelsPost(final String name)
	{
		clickedButtonTmp.setBackgroundResource(R.drawable.unlocked_button);
		
		unlocked.lvlPacks.add(name);
		Tools.saveUnlocked(this, unlocked);
		
		if(unlocked.upgrades.containsKey(res.getString(R.string.upgrade_unlock_all_levels_name)) &&
				unlocked.upgrades.get(res.getString(R.string.upgrade_unlock_all_levels_name)).booleanValue() == true)
		{
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(getResources().getString(R.string.KikoPrefs), 0);
	    	int total_levels_in_pack = prefs.getInt(name + getResources().getString(R.string.pack_totalnb_post), 1);
	    	SharedPreferences.Editor edit = prefs.edit();
	    	for(int user = 1; user < 5; user++)
    		{
				String tag = Tools.getStringUser(user) + Tools.getStringMode(KikoTypes.KK_MODE_SELECTOR.kkModePack, name) + "last_unlocked";
				edit.putInt(tag, total_levels_in_pack);
    		}
	    	
	    	edit.commit();
		}
	}
	
	/**
	 * The 20-skip upgrade can be bought again and again, so it is never marked owned and its
	 * button keeps its look. Every other upgrade is marked owned both in upgdsMap and in the
	 * persisted state.
	 */
	private void unlockUpgradePost(final String name)
	{
		if(name.equals(res.getString(R.string.upgrade_20skips_name)))
		{
			add20Skips();
		}
		else
		{
			if(name.equals(res.getString(R.string.upgrade_unlock_all_levels_name)))
			{
				// Unlock-all also opens every level that already exists before the upgrade is
				// saved; packs bought later are handled in unlockLevelsPost.
				unlockAllLevels();
			}
			
			clickedButtonTmp.setBackgroundResource(R.drawable.unlocked_button);
			
			upgdsMap.get(name).unlocked = true;
			unlocked.upgrades.remove(name);
			unlocked.upgrades.put(name, new Boolean(true));
			Tools.saveUnlocked(StoreActivity.this, unlocked);
		}
	}
	
	private void unlockAllLevels()
	{
		// Unlock every level of the built-in modes and of each owned pack, for every user.
    	for(int user = 1; user < 5; user++)
		{
    		// Built-in modes are opened up to level 15.
    		Tools.setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeEasy, 15, null, user);
    		Tools.setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeMedium, 15, null, user);
    		Tools.setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModeHard, 15, null, user);
    		
    		for(String pack : unlocked.lvlPacks)
        	{
        		// Level count stored per pack under its name plus the pack_totalnb_post suffix.
        		int total_levels_in_pack = Tools.getInt(pack + res.getString(R.string.pack_totalnb_post));
        		Tools.setLastUnlockedLevel(KikoTypes.KK_MODE_SELECTOR.kkModePack, total_levels_in_pack, pack, user);
        	}
		}
	}
	
	private void add20Skips()
	{
		unlocked.skips += 20;
		Tools.saveUnlocked(StoreActivity.this, unlocked);
	}
	
	/**
	 * Opens the Tapjoy offers screen; earned coins appear on a later points update.
	 */
	public void earnFreeCoins(View v)
	{
		playOnClickSoundEffect();
		if(isOnline())
		{
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
		else
		{
			showDialog(DIALOG_NO_INTERNET);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Called by showDialog only the first time an id is shown; later showDialog calls reuse
		// the same dialog, and ids without a case return null.
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_CANNOT_CONNECT_ID:
				dialog = createDialogBilling(
						R.string.cannot_connect_title,
						R.string.cannot_connect_message);
				break;
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				dialog = createDialogBilling(
						R.string.billing_not_supported_title,
						R.string.billing_not_supported_message);
				break;
			case DIALOG_WAITER:
				waiter = new ProgressDialog(this); 
				waiter.setMessage(getString(R.string.loading));
				waiter.setIndeterminate(true);
				waiter.setCancelable(false);
				dialog = waiter;
				break;
			case DIALOG_TAPJOY_UPDATE_ERROR:
				dialog = createDialogUpdateRefresh(
						R.string.tapjoy_update_error_title, 
						R.string.tapjoy_update_error_message);
				break;
			case DIALOG_NOT_ENOUGH_COINS:
				dialog = createSimpleDialogNotEnoughCoins(
						R.string.not_enough_coins_dialog_message);
				break;
			case DIALOG_NO_INTERNET:
				dialog = createSimpleDialog(R.string.no_internet_title, R.string.no_internet_message);
				break;
		}

		return dialog;
	}
	
	private Dialog createDialogUpdateRefresh(int titleId, int messageId) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null);

		// Try again shows the waiter and reruns the whole points update, including any pending
		// award.
		dialogBuilder.setNegativeButton(R.string.button_try_again,  new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showDialog(DIALOG_WAITER);
				updateTapJoyPoints();
			}
       });

		return dialogBuilder.create();
	}
	
	/**
	 * The content view is set after show. Stop dismisses the dialog and cancels the running
	 * download task with interrupt.
	 */
	private void createDownloadDialog() 
	{
		mProgressDialog = new ProgressDialog(this);

	    //set the progress bar view
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.download_pack);
		Button stopButton = ((Button) mProgressDialog.findViewById(R.id.download_stop));
		stopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				playOnClickSoundEffect();
				mProgressDialog.dismiss();
				downloadPackageTask.cancel(true);
			}
		});
	}
	
	private void createDialogSpendTryAgain(int titleId, int messageId) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						// Dropping the token means that a later spend success has nothing to
						// apply.
						actionToken = "";
					}
				})
		       	.setNegativeButton(R.string.button_try_again, new DialogInterface.OnClickListener() 
		       	{
		       		@Override
		       		public void onClick(DialogInterface dialog, int which) 
		       		{
		       			dialog.dismiss();
		       			// unlock(String) checks the balance and ownership again before spending
		       			// once more.
		       			if(actionToken != null && actionToken != "")
		       			{
		       				unlock(actionToken);
		       			}
		       		}
		       	});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void createDialogGetCatalogTryAgain(int titleId, int messageId)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null);
		// Try again runs the full catalog fetch again, including the waiter and the flag.
		dialogBuilder.setNegativeButton(R.string.button_try_again, new DialogInterface.OnClickListener() 
       	{
       		@Override
       		public void onClick(DialogInterface dialog, int which) 
       		{
       			dialog.dismiss();
       			updateLvlsCatalog();
       		}
       	});
		dialogBuilder.create().show();
	}

	/**
	 * Fills the locale into the help URL; Learn more opens it in a viewer activity.
	 */
	private Dialog createDialogBilling(int titleId, int messageId)
	{
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		CSLog.i(TAG, helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener()
		 		{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
					}
				});
		
		return builder.create();
	}
	
	private Dialog createSimpleDialog(int titleId, int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
	
	private Dialog createSimpleDialogNotEnoughCoins(int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * Receives billing callbacks through mHandler and converts completed coin purchases into
	 * Tapjoy awards.
	 */
	private class KikoPurchaseObserver extends PurchaseObserver
	{
		public KikoPurchaseObserver(Handler handler)
		{
			super(StoreActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported)
		{
			CSLog.i(TAG, "supported: " + supported);
			
			// Disables all four buy buttons when billing is unavailable.
			if (!supported)
			{
				buyButton1.setEnabled(false);
				buyButton2.setEnabled(false);
				buyButton3.setEnabled(false);
				buyButton4.setEnabled(false);
			}
		}

		@Override
		public void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload)
		{
			CSLog.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

			// Only the PURCHASED state awards coins, and an itemId matching none of the four
			// products is ignored.
			if (purchaseState == BillingConsts.PurchaseState.PURCHASED)
			{
				if(itemId.equals(item1ProductID))
				{
					awardCoins(coinsAmmoint1);
				}
				else if(itemId.equals(item2ProductID))
				{
					awardCoins(coinsAmmoint2);
				}
				else if(itemId.equals(item3ProductID))
				{
					awardCoins(coinsAmmoint3);
				}
				else if(itemId.equals(item4ProductID))
				{
					awardCoins(coinsAmmoint4);
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConsts.ResponseCode responseCode)
		{
			// Only logs; coins are never granted here, since they depend on the purchase state
			// change.
			CSLog.d(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == BillingConsts.ResponseCode.RESULT_OK)
			{
				CSLog.i(TAG, "purchase was successfully sent to server");
			}
			else if (responseCode == BillingConsts.ResponseCode.RESULT_USER_CANCELED)
			{
				CSLog.i(TAG, "user canceled purchase");
			}
			else
			{
				CSLog.i(TAG, "purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConsts.ResponseCode responseCode)
		{
		}
	}

	/**
	 * Replaces %lang% and %region% with the default locale in lower case. For example, with locale
	 * fr_CA the text "%lang%-%region%" becomes "fr-ca".
	 */
	private String replaceLanguageAndRegion(String str)
	{
		if (str.contains("%lang%") || str.contains("%region%"))
		{
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	/**
	 * Assigned only in onCreate, so it refers to the most recently created store activity.
	 */
	private static StoreActivity gInstance = null;
	
	public static StoreActivity getInstance() 
	{
		return gInstance;
	}
	
	/**
	 * A network that is still connecting also counts as online.
	 */
	public boolean isOnline()
	{
	   ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo netInfo = cm.getActiveNetworkInfo();
	   if (netInfo != null && netInfo.isConnectedOrConnecting())
	   {
	       return true;
	   }
	   return false;
	}
	
	/**
	 * Silent when the player is null, that is, between onStop and onStart.
	 */
	private void playOnClickSoundEffect()
	{
	    if(clickButtonEffectPlayer != null)
	    {
			// Retrieve effects volume from preferences
	    	float volume = getApplicationContext()
	    			.getSharedPreferences(res.getString(R.string.KikoPrefs), Context.MODE_PRIVATE)
	    			.getFloat("effects_volume", 0);
	    	// Transform it into a valid volume setting.
	    	if(volume <= 0) volume = 1;
	    	else volume -= 1.0;
	    	// We play sound effect.
	    	clickButtonEffectPlayer.setVolume(volume, volume);
	        // The volume comes from the stored effects_volume: 0 or missing gives 1, while a
	        // stored 1.5 gives 0.5.
	        clickButtonEffectPlayer.start();
	    }
	}
}
