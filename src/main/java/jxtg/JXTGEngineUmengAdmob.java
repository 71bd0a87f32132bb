/*
 * Keeps one helper object per Activity in a static map and runs startup, ad, rating, exit and app
 * recommendation prompts for it. The first call to create refreshes the analytics online config
 * and keeps that Activity as a process-wide context. showRateOrAd counts its calls to choose
 * between a rating dialog and an interstitial, and that interstitial must first be built by
 * setupIntersitialId. The exit and rating dialogs route "More" actions to showRecommend.
 * showRecommend reads a JSON list from an online config parameter, drops apps whose package is
 * already installed, and opens the first remaining store link or a fixed default.
 */
package jxtg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JXTGEngineUmengAdmob{
	public static final String DEFAULT_RECOMMEND_APP="market://details?id=com.zenip.jinjidejurenreborn";
	 private InterstitialAd mInterstitialAd;
	    private Activity mActivity;
	    /**
	     * Keyed by Activity so create hands back the same instance for repeat calls, while destory
	     * drops it.
	     */
	    public static HashMap<Activity,JXTGEngineUmengAdmob> maps=new HashMap<Activity, JXTGEngineUmengAdmob>();
	    private static Context sContext=null;
	    private void onDestroy() {
			pendingExitRunnable = null;
		}
	    private static boolean sHasBeenCreated=false;
	    /**
	     * Runs only for the first Activity passed to create in the process; later calls leave
	     * sContext pointing at that first Activity.
	     */
	    private static void onAppCreate(Activity context,JXTGEngineUmengAdmob inst){
			if (!sHasBeenCreated){
				MobclickAgent.updateOnlineConfig(context);
				sHasBeenCreated=true;
				sContext=context;
			}
		}
	    public JXTGEngineUmengAdmob(Activity activity) {
	        mActivity=activity;
	    }
	    /**
	     * Opens the store page for the package named in the "packageName" extra; a missing or
	     * empty extra does nothing and launch errors are only printed.
	     */
	    public void handleIntent(Activity context, Intent intent) {
			if (intent != null) {
				String packageName = intent.getStringExtra("packageName");
				if (!TextUtils.isEmpty(packageName)) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						try {
							context.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		}

	    private static final RelativeLayout.LayoutParams rllp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	    public static JXTGEngineUmengAdmob create(Activity activity){
	    	JXTGEngineUmengAdmob ret=maps.get(activity);
	    	if (ret==null){
	    		ret=new JXTGEngineUmengAdmob(activity);
	    		maps.put(activity,ret);
	    		onAppCreate(activity,ret);
	    	}
	    	return ret;
	    }
	    /**
	     * Does nothing for an Activity that was never created or was already removed.
	     */
	    public static void destory(Activity activity){
	    	JXTGEngineUmengAdmob ret=maps.get(activity);
	    	if (ret!=null) {
	    		ret.onDestroy();
	    		maps.remove(activity);
	    	}
	    }
	    public Runnable pendingExitRunnable=null;
	    /**
	     * Always returns false here, so showExitDialog builds its dialog immediately instead of
	     * parking it in pendingExitRunnable.
	     */
	    public boolean showExitIntersistial(){
	    	return false;
	    }
	    public boolean isShowing=false;
	    public void showExitDialog(final Activity activity){
	    	// isShowing stops a second dialog while one is open; each button and cancel resets it.
	    	if (isShowing)return;
	    	isShowing=true;
	    	final Runnable runnable=new Runnable(){

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Are you sure to exit?");
					String[] items = new String[]{"***Recommend***"};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showRecommend(activity);
							isShowing=false;
						}
					});
					builder.setPositiveButton("Exit", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
							isShowing=false;
						}
					});
					builder.setNegativeButton("Rate",new OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
							Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
							try
							{
								activity.startActivity(gotoMarket);
							}
							catch (ActivityNotFoundException e)
							{
								Toast.makeText(activity, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
							}
							isShowing=false;
						}
					});
					builder.setNeutralButton("More", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!showExitIntersistial(activity)) {
								showRecommend(activity);
							}
							isShowing=false;
						}
						// This local helper shadows the outer one and returns false, so "More"
						// always falls through to showRecommend.
						private boolean showExitIntersistial(Activity activity) {
							return false;
						}
					});
					builder.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							isShowing=false;
						}
					});
					builder.setCancelable(true);
					builder.show();
					// Cleared once shown, so a parked runnable is not run twice.
					pendingExitRunnable=null;
				}};
				if (showExitIntersistial()){
					pendingExitRunnable=runnable;
				} else {
					runnable.run();
				}
	    }
	    /**
	     * Example with the default divide of 2: calls with count 0 and 4 show the ad, count 2
	     * shows the rating dialog, and counts 1 and 3 show nothing.
	     */
	    public void showRateOrAd() {
	    	int divide=2;
	    	try {
				// A missing or non-numeric "divide" parameter throws here and leaves divide at 2.
				divide=Integer.valueOf(MobclickAgent.getConfigParams(mActivity, "divide"));
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	if (count==2){
				showRateDialog();
			} else {
				if (count%divide==0) {
				    // Needs setupIntersitialId to have run first; before that mInterstitialAd is null.
				    mInterstitialAd.show();
					}
			}
	    	count++;
		}
	    private int count=0;
	    /**
	     * Unlike showExitDialog, this dialog is not guarded by isShowing, although its Rate button
	     * still clears that flag.
	     */
	    public void showRateDialog(){
			  AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			      builder.setTitle("Rate Me");
			      builder.setNegativeButton("Rate",new OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
							Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
							try
							{
								mActivity.startActivity(gotoMarket);
							}
							catch (ActivityNotFoundException e)
							{
								Toast.makeText(mActivity, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
							}
							isShowing=false;
			            }
			        });
			      builder.setNeutralButton("More", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the stored first-created context, not mActivity, to resolve
							// recommendations.
							showRecommend(sContext);
						}
					});
			      builder.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
						}
					});
			      	builder.setCancelable(true);			      
			        builder.show();
	    			}
	    public void setupIntersitialId(String id){
	        mInterstitialAd=new InterstitialAd(mActivity);
	        mInterstitialAd.setAdUnitId(id);
	        // Loads a fresh ad each time one closes, so a later show has one ready.
	        mInterstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	            	mInterstitialAd.loadAd(buildAdRequest());
	            }
	        });
	        mInterstitialAd.loadAd(buildAdRequest());
	    }
	    /**
	     * Only the first filtered entry is used; with no entries the fixed default store link is
	     * opened.
	     */
	    public static void showRecommend(Context context){
	    	String url=DEFAULT_RECOMMEND_APP;
			List<RecommendApp> recommendAppList = getRecommendAppList(context);
			if (recommendAppList != null && recommendAppList.size() > 0) {
				url = recommendAppList.get(0).url;
			}
			Uri uri = Uri.parse(url);
			Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(gotoMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context,
						"Couldn't launch the market !", Toast.LENGTH_SHORT)
						.show();
			}
	    }
	    public static class RecommendApp {
			public String url;
			public String iconUrl;
			public String title;
			/**
			 * Any parse error ends the loop and returns the apps gathered so far, which may be an
			 * empty list.
			 */
			public static List<RecommendApp> parse(String content) {
				List<RecommendApp> apps = new ArrayList<RecommendApp>();
				try {
					JSONArray jsonArray = new JSONArray(content);
					for (int i = 0; i < jsonArray.length(); i++) {
						RecommendApp app = new RecommendApp();
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						// Missing keys give null, and a null url is then rejected by
						// isNeedRecommend.
						app.url = jsonObj.optString("url", null);
						app.iconUrl = jsonObj.optString("iconUrl", null);
						app.title = jsonObj.optString("title", null);
						if (isNeedRecommend(app.url)) {
							apps.add(app);
						} else {
							System.out.println("installed = " + app.url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apps;
			}
		}
	    public static List<RecommendApp> getRecommendAppList(Context context) {
			String recommendAppList = MobclickAgent.getConfigParams(context,
					"recommendAppList");
			return RecommendApp.parse(recommendAppList);
		}
	    
		/**
		 * Returns false for an empty url and true for a url with no "id=". Otherwise it returns
		 * true only when the package lookup returns null or throws, for example when the package
		 * is not installed.
		 */
		public static boolean isNeedRecommend(String url) {
			boolean needRecommend = false;
			if (!TextUtils.isEmpty(url)) {
				if (url.indexOf("id=") == -1) {
					needRecommend = true;
				} else {
					String packageName = url.replaceAll(".*id=", "");
					try {
						// sContext is set by the first create call; if it is still null, the
						// exception is caught and the app counts as recommendable.
						PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(packageName,
								PackageManager.GET_META_DATA);
						if (packageInfo == null) {
							needRecommend = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						needRecommend = true;
					}
				}
			}
			return needRecommend;
		}
	  
	    public AdRequest buildAdRequest(){
			return new AdRequest.Builder().addTestDevice("D5F3C3907C6497D5EC8441F134AC8BE7").build();
	    }
}
