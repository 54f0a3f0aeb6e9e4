/*
 * Connects the game's ListenerHub purchase interface to a BillingDataSource. The constructor
 * registers two observers that stay active until onDestroy. The first watches consumable
 * entitlements and credits coin packs 1 to 3 as item ids 6 to 8, notifying the purchase callback
 * with codes 3 to 5. The second watches the remove-ads SKU state and credits item 4 once that
 * purchase is acknowledged. Calls from the game check isConnected first and report -2 when there
 * is no connection. onDestroy removes both observers and clears the callback.
 */
package com.dalteno.threematch2.android;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.quasavel.BillingDataSource;

import java.util.ArrayList;
import java.util.List;

import app.engine.EventListener;
import app.engine.Entry;
import app.engine.ListenerHub;
import app.prefs.App;

public class BillingManager implements ListenerHub
	{
	
		private final static String tag = "Gems:" + BillingManager.class.getSimpleName();
		final AndroidLauncher activity;
		
		/**
		 * Set through setPurchaseListener and cleared in onDestroy. When it is null, coin packs
		 * are still credited but no event is sent.
		 */
		private EventListener purchaseCallback;
		final BillingDataSource dataSource;

		private Observer<List<String>> purchasesListener;
		private Observer<BillingDataSource.SkuState> adsPurchaseListener;

		/**
		 * Every SKU the data source is created with. coinSkus is the coin-pack subset, and it is
		 * the only list that sendItemDetails prices.
		 */
		static final String[] allSkus = new String[] {
				"com.tftag.threematch2.android.remove.ads",
				"com.tftag.threematch2.android.coins.pack1",
				"com.tftag.threematch2.android.coins.pack2",
				"com.tftag.threematch2.android.coins.pack3",
		};

		static final String[] coinSkus = new String[] {
				"com.tftag.threematch2.android.coins.pack1",
				"com.tftag.threematch2.android.coins.pack2",
				"com.tftag.threematch2.android.coins.pack3",
		};
		
		public BillingManager(AndroidLauncher activity, BillingDataSource dataSource){
			this.activity = activity;
			this.dataSource = dataSource;
			purchasesListener = new Observer<List<String>>()
			{

				@Override
				public void onChanged(List<String> strings){
					handlePurchases(strings);
				}

				// Checks each SKU in the list, and unknown SKUs are skipped. Without an App
				// instance a pack is neither credited nor reported.
				public void handlePurchases(List<String> purchases){
					for(int i = 0; i < purchases.size(); i++)
					{
						String purchase = purchases.get(i);

						if(purchase.equals("com.tftag.threematch2.android.coins.pack1"))
						{
							if(App.getInstance() == null)
								continue;
							// Item 6 credits the pack and event 3 reports it. Packs 2 and 3 follow
							// the same pattern, with 7/4 and 8/5.
							App.getInstance().onItemPurchased(6);
							if(purchaseCallback == null)
								continue;
							purchaseCallback.onEvent(3, null);
						}
						else if(purchase.equals("com.tftag.threematch2.android.coins.pack2"))
						{
							if(App.getInstance() == null)
								continue;
							App.getInstance().onItemPurchased(7);
							if(purchaseCallback == null)
								continue;
							purchaseCallback.onEvent(4, null);
						}
						else if(purchase.equals("com.tftag.threematch2.android.coins.pack3"))
						{
							if(App.getInstance() == null)
								continue;
							App.getInstance().onItemPurchased(8);
							if(purchaseCallback == null)
								continue;
							purchaseCallback.onEvent(5, null);
						}

					}

				}

			};
			// observeForever has no lifecycle owner, so this stays registered until onDestroy
			// removes it.
			dataSource.getConsumableEntitlements().observeForever(purchasesListener);

			adsPurchaseListener = new Observer<BillingDataSource.SkuState>(){
				
				@Override
				public void onChanged(BillingDataSource.SkuState skuState ){
					handleSkuState(skuState);
				}

        public void handleSkuState(BillingDataSource.SkuState skuState){
            // Only the purchased-and-acknowledged state credits item 4. Nothing is sent to
            // purchaseCallback here.
            if(skuState == BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED){
                if (App.getInstance() == null)
                    return;
                App.getInstance().onItemPurchased(4);
            }

        }
			};

			dataSource.getSkuStateLiveData("com.tftag.threematch2.android.remove.ads").observeForever(adsPurchaseListener);
		}

		/**
		 * Inverse of getSkuForItem. Returns -1 for unknown SKUs, which sendItemDetails drops
		 * through its itemId <= 0 check.
		 */
		private int getItemIdForSku(String sku){
			if("com.tftag.threematch2.android.coins.pack1".equals(sku))
				return 6;
			if("com.tftag.threematch2.android.coins.pack2".equals(sku))
				return 7;
			if("com.tftag.threematch2.android.coins.pack3".equals(sku))
				return 8;
			if("com.tftag.threematch2.android.remove.ads".equals(sku))
				return 4;

			return -1;
		}

		/**
		 * Returns null for any id other than 4, 6, 7 or 8.
		 */
		private String getSkuForItem(int id){
			switch(id){
				case 6:
					return "com.tftag.threematch2.android.coins.pack1";
				case 7:
					return "com.tftag.threematch2.android.coins.pack2";
				case 8:
					return "com.tftag.threematch2.android.coins.pack3";
				case 4:
					return "com.tftag.threematch2.android.remove.ads";
				default:
					return null;
			}
		}

		@Override
		public boolean isStub(){
			return false;
		}

		@Override
		public void restorePurchases(EventListener callback){
			int resultCode = 1;
			if(!isConnected())
			{

				resultCode = -2;
			}else{
				dataSource.queryPurchases();
			}
			if(callback != null){
				callback.onEvent(resultCode, null);
			}
		}

		@Override
		public void purchase(int item, EventListener callback){

			if(!isConnected()){
				if(callback != null)
					callback.onEvent(-2, null);
				return;
			}
			if(activity == null)
				return;
			// The flow is launched on the UI thread and any throwable is caught. The callback is
			// used only for the -2 case when there is no connection.
			final String sku = getSkuForItem(item);

			{
				activity.runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			            try{
				            dataSource.launchBillingFlow(activity, sku);
			            } catch(Throwable tex){
			            }
			        }
			    });
				
			}
		}

		@Override
		public void setPurchaseListener(EventListener callback){
			purchaseCallback = callback;
		}

		@Override
		public void requestItemDetails(EventListener callback){
			if(!isConnected()){
				if(callback != null)
					callback.onEvent(-2, null);
				return;
			}

			boolean result = sendItemDetails(callback);
			if(!result){
				if(callback != null)
					callback.onEvent(-2, null);
				Log.e(tag, "error get details item");
			}
		}

		
		/**
		 * Builds one Entry per coin SKU that has details and a price. For example, if only pack1
		 * and pack3 are loaded, the callback gets two entries, with ids 6 and 8. Returns false for
		 * a null callback, an empty list or any throwable.
		 */
		private boolean sendItemDetails(EventListener callback){
			try{
				if(callback != null){
					ArrayList<Entry> purchaseEntries = new ArrayList<Entry>();
					for (String skuItem : coinSkus) {
						ProductDetails skuDetails = this.dataSource.getSkuDetails(skuItem);
						// If a product has no one-time offer details, this line throws, and the
						// whole request ends with false.
						String price = skuDetails != null ? skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() : null;
						int itemId = getItemIdForSku(skuItem);
						if(price == null || itemId <= 0)
						{
							continue;
						}

						// The coin count for the entry comes from App.getPackCoins for the item
						// id.
						Entry entry = new Entry(itemId, price, App.getPackCoins(itemId));
						purchaseEntries.add(entry);
					}

					if(purchaseEntries.size() > 0)
					{
						callback.onEvent(1, purchaseEntries);
						return true;

					}
				}
			}catch(Throwable tex){
				return false;
			}
			return false;
		}

		public boolean isConnected(){
			return (this.dataSource != null && this.dataSource.isConnected());
		}

		@Override
		public void onDestroy(){
			setPurchaseListener(null);
			
			// Each observer is removed only if the data source still returns its LiveData. The
			// purchase cache is cleared together with the entitlement observer.
			if(adsPurchaseListener != null && dataSource.getSkuStateLiveData("com.tftag.threematch2.android.remove.ads") != null)
				dataSource.getSkuStateLiveData("com.tftag.threematch2.android.remove.ads").removeObserver(adsPurchaseListener);
			
			if(purchasesListener != null && dataSource.getConsumableEntitlements() != null)
			{
				dataSource.getConsumableEntitlements().removeObserver(purchasesListener);
				dataSource.clearPurchaseCache();
			}
		}
		
	}
