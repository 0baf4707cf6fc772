/*
 * Exposes ad networks, analytics events and a reversible byte-string transform to Lua as one
 * plugin table. invoke() registers the named wrappers, each forwarding to an instance method that
 * reads its Lua arguments and pushes its results, and creates the dispatcher that
 * dispatch_ad_event() uses to deliver ayadevent callbacks on the Corona runtime thread. ad_init()
 * must run first: it stores the Lua listener and builds the AdMob, Chartboost and Vungle objects
 * from the ids it is given. The static fDispatcher, fListener and _ins are shared with the ad
 * classes, and the runtime lifecycle callbacks pause, resume and release the networks.
 */
package plugin.ayext;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String AD_EVENT_NAME = "ayadevent";
	/**
	 * Latest constructed instance; VungleAd's listener writes rewardedvideo_complete through it,
	 * so it must be set before any video callback arrives.
	 */
	public static LuaLoader _ins;
	private static final String TAG = "Corona";
	/**
	 * Set only once ad_init() has run to the end; later ad_init() calls return false without
	 * reading their arguments.
	 */
	private boolean m_inited = false;
	
	/**
	 * Key bytes for string_encode_decode(); changing this text makes previously encoded strings
	 * decode to different bytes.
	 */
	private static final String c_encode_key_str = "Money is any object or record that is generally accepted as payment for goods and services and repayment of debts in a given socio-economic context or country.";

	/**
	 * Static so dispatch_ad_event() works without an instance; null until invoke() runs.
	 */
	protected static CoronaRuntimeTaskDispatcher fDispatcher;
	// -1 means no Lua listener is registered
	private static int fListener;
	private AdMobAd fAdMobAd;
	private ChartboostAd fChartboostAd;
	private VungleAd fVungleAd;
	/**
	 * Preference order for rewarded videos: each 'c' selects Chartboost and each 'v' Vungle,
	 * scanned left to right, and other characters are skipped.
	 */
	private String rewardedvideo_sort = "cv";
	public boolean rewardedvideo_complete = false;

	private AppEventsLogger logger;
	
	/**
	 * Constructs a new Lua library instance.
	 */
	public LuaLoader()
	{
		log("LuaLoader   ===================    LuaLoader");
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}
		logger = AppEventsLogger.newLogger(activity);
		// Reset on each construction, so events are dropped until invoke() and ad_init() supply a
		// dispatcher and a listener.
		fDispatcher = null;
		fListener = -1;
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
		_ins = this;
	}
	
	/**
	 * Invoked by the Corona runtime when this library is loaded.
	 * <p>
	 * Creates a table on the stack by calling LuaState.register(). The table is named
	 * according to the string argument passed into require() from Lua. The wrapper
	 * functions call instance methods so that Java keeps its OOP context.
	 */
	@Override
	public int invoke(LuaState L)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new getifaWrapper(),
			new ad_initWrapper(),
			new ad_banner_showWrapper(),
			new ad_banner_hideWrapper(),
			new ad_banner_heightWrapper(),
			new ad_interstitial_showWrapper(),
			new ad_interstitial_hideWrapper(),
			new ad_moreapps_showWrapper(),
			new ad_rewardedvideo_showWrapper(),
			new ad_rewardedvideo_loadedWrapper(),
			new ad_rewardedvideo_sortWrapper(),
			new string_encodeWrapper(),
			new string_decodeWrapper(),
			new fb_event_level_completeFTWrapper(),
			new fb_event_purchaseWrapper(),
			new go_backWrapper(),
		};
		// Argument 1 is the name passed to require(); register leaves the new table on the stack,
		// which is the one value returned.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		// Set up a Corona runtime task dispatcher in case this plugin needs to dispatch tasks to the Corona runtime thread.
		fDispatcher = new CoronaRuntimeTaskDispatcher(L);
		return 1;
	}

	/**
	 * Called after the Corona runtime has been created.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
	}

	/**
	 * Called after the Corona runtime has been started.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime)
	{
	}

	/**
	 * Called when the Corona runtime has been suspended; pauses the ad networks.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
		if(fAdMobAd != null){
			fAdMobAd.pause();
		}
		if(fVungleAd != null){
			// pause() is static, so the instance check only decides whether Vungle was configured
			// by ad_init().
			VungleAd.pause();
		}
		if(fChartboostAd != null){
			ChartboostAd.pause();
		}
	}

	/**
	 * Called when the Corona runtime has been resumed after a suspend; resumes the ad networks.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime)
	{
		if(fAdMobAd != null){
			fAdMobAd.resume();
		}

		if(fVungleAd != null){
			VungleAd.resume();
		}
		if(fChartboostAd != null){
			ChartboostAd.resume();
		}
		// Re-requests a Chartboost rewarded video on each resume when 'c' appears in
		// rewardedvideo_sort.
		ad_rewardedvideo_cache();
	}

	/**
	 * Called just before the Corona runtime terminates; releases the ad networks and the Lua listener.
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		if(ChartboostAd.is_inited()){
		    // Chartboost's stop and destroy are posted to the UI thread; without an activity they
		    // are skipped.
		    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		    Runnable runnableActivity = new Runnable() {
		        @Override
		        public void run() {
					Chartboost.onStop(activity);
					Chartboost.onDestroy(activity);
		        }
		    };
			if (activity != null) {
				activity.runOnUiThread(runnableActivity);
			}
		}
		if(fAdMobAd != null){
			fAdMobAd.destroy();
		}
		// Releases the registry reference to the Lua listener and marks it absent, so later
		// dispatch_ad_event() calls return early.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = -1;
	}

	/**
	 * Sends an ayadevent with fields type and isError to the Lua listener on the Corona runtime
	 * thread, so it can be called from any thread. It does nothing before invoke() or without a
	 * listener.
	 */
	public static void dispatch_ad_event(final String finalType, final boolean isError) {
		log("dispatch_ad_event   ===================" + finalType);
		// Statics copied to locals so the task keeps the dispatcher and listener seen at send
		// time, even if onExiting() resets fListener before it runs.
		final CoronaRuntimeTaskDispatcher dispatcher = fDispatcher;
		final int listener = fListener;
		if (dispatcher == null || listener == -1) {
			return;
		}
		CoronaRuntimeTask task = new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				try {
					LuaState L = runtime.getLuaState();
					// Builds the event table with name "ayadevent", isError and type; each
					// setField assigns into the table at -2 and pops the value, and a null type
					// becomes an empty string.
					CoronaLua.newEvent(L, AD_EVENT_NAME);
					L.pushBoolean(isError);
					L.setField(-2, "isError");
					L.pushString(finalType == null ? "" : finalType);
					L.setField(-2, "type");
					CoronaLua.dispatchEvent(L, listener, 0);
				} catch (Exception ex) {
					// Exceptions inside the task are printed instead of propagating into the
					// runtime thread.
					ex.printStackTrace();
				}
			}
		};
		dispatcher.send(task);
	}
	
	/**
	 * Each wrapper supplies the Lua-visible name and forwards to the same-named instance method,
	 * whose return value is the number of results it left on the Lua stack.
	 */
	private class getifaWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getifa";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.getifa( L );
		}
	}

	private class ad_initWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_init";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_init( L );
		}
	}
	private class ad_banner_showWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_banner_show";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_banner_show( L );
		}
	}
	private class ad_banner_hideWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_banner_hide";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_banner_hide( L );
		}
	}
	private class ad_banner_heightWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_banner_height";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_banner_height( L );
		}
	}
	private class ad_interstitial_showWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_interstitial_show";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_interstitial_show( L );
		}
	}
	private class ad_interstitial_hideWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_interstitial_hide";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_interstitial_hide( L );
		}
	}
	private class ad_moreapps_showWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_moreapps_show";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_moreapps_show( L );
		}
	}
	private class ad_rewardedvideo_showWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_rewardedvideo_show";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_rewardedvideo_show( L );
		}
	}
	private class ad_rewardedvideo_loadedWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_rewardedvideo_loaded";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_rewardedvideo_loaded( L );
		}
	}
	private class ad_rewardedvideo_sortWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "ad_rewardedvideo_sort";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.ad_rewardedvideo_sort( L );
		}
	}
	private class string_encodeWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "string_encode";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.string_encode( L );
		}
	}
	private class string_decodeWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "string_decode";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.string_decode( L );
		}
	}
	private class fb_event_level_completeFTWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fb_event_level_completeFT";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.fb_event_level_completeFT( L );
		}
	}
	private class fb_event_purchaseWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fb_event_purchase";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.fb_event_purchase( L );
		}
	}
	private class go_backWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "go_back";
		}
		
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.go_back( L );
		}
	}	

	
	public int getifa(LuaState L){
		log("getifa called");
		// Always returns one empty string.
		L.pushString("");
		
		return 1;
	}
	
	
	/**
	 * Expects a table of network ids as argument 1 and an optional ayadevent listener as argument
	 * 2; returns true on the first call and false on any later one.
	 */
	public int ad_init(LuaState L){
		log("ad_init called  cc");
		if(m_inited){
			L.pushBoolean(false);
		}
		else{
		    Context context = CoronaEnvironment.getApplicationContext();
		    if (context != null) {
		        // Throws SecurityException if the app lacks either network permission, before any
		        // network object is built.
		        context.enforceCallingOrSelfPermission(
		                "android.permission.INTERNET", null);
		        context.enforceCallingOrSelfPermission(
		                "android.permission.ACCESS_NETWORK_STATE", null);
		    }
			// Without a valid listener fListener stays -1 and no ad events reach Lua.
			if (CoronaLua.isListener(L, 2, AD_EVENT_NAME)) {
				fListener = CoronaLua.newRef(L, 2);
			}
			Map<String, String> dict_adids = new HashMap<String, String>();
			// 这里遍历Lua的Map
			L.pushNil();
			// Table walk: the nil seeds next(), each pass leaves the key at -2 and the value at
			// -1, and popping only the value keeps the key for the next step.
			while (L.next(1)) {
				// 这个返回的是string
				String str_key = L.toString(-2);
				String str_value = L.toString(-1);
				dict_adids.put(str_key, str_value);
				L.pop(1);
			}
			// 再pop掉1
			L.pop(1);
			
			// A network object is created only when its id is present and non-empty; AdMob needs
			// "admobbn", while "admobit" is passed as found, possibly null.
			if(dict_adids.get("chartboost") != null && !dict_adids.get("chartboost").isEmpty())
				fChartboostAd = new ChartboostAd(dict_adids.get("chartboost"));
			if(dict_adids.get("admobbn") != null && !dict_adids.get("admobbn").isEmpty())
				fAdMobAd = new AdMobAd(dict_adids.get("admobbn"), dict_adids.get("admobit"));
			if(dict_adids.get("vungle") != null && !dict_adids.get("vungle").isEmpty())
				fVungleAd = new VungleAd(dict_adids.get("vungle"));

			// An "rvsort" entry overrides the preference order, e.g. "vc" tries Vungle before
			// Chartboost.
			if(dict_adids.get("rvsort") != null && !dict_adids.get("rvsort").isEmpty())
				rewardedvideo_sort = dict_adids.get("rvsort");
			ad_rewardedvideo_cache();
			m_inited = true;
			L.pushBoolean(true);
		}
		return 1;
	}

	/**
	 * Reads yalign and yoffset from the table on top of the stack, i.e. argument 1 when called
	 * with one table; missing fields read as 0.
	 */
	public int ad_banner_show(LuaState L){
		log("ad_banner_show called");
		L.pushString("yalign");
		L.getTable(-2);
		int yalign = (int)L.toInteger(-1);
		L.pop(1);
		L.pushString("yoffset");
		L.getTable(-2);
		int yoffset = (int)L.toInteger(-1);
		L.pop(1);
		// A positive ratio from banner_show() becomes the shared fBannerHeightRatio that
		// ad_banner_height() scales; zero or less keeps the previous ratio.
		double bannerratio = fAdMobAd == null ? 0.0 : fAdMobAd.banner_show(yalign, yoffset);
		if(bannerratio > 0.0)
			AdMobAd.fBannerHeightRatio = bannerratio;
		// Reports whether AdMob is configured, not whether a banner actually appeared.
		L.pushBoolean(fAdMobAd != null);
	    return 1;
	}
	
	public int ad_banner_hide(LuaState L){
		log("ad_banner_hide called");
		if(fAdMobAd != null)
			fAdMobAd.banner_hide();
		// The hide event is sent even when AdMob is not configured.
		dispatch_ad_event("banner_hide", false);
		return 0;
	}

	/**
	 * Converts the stored banner-height ratio into content units, loading the config module so the
	 * application table it defines can be read.
	 */
	public int ad_banner_height(LuaState L){
		log("ad_banner_height called");
	    int top = L.getTop();
	    L.getGlobal("require");
	    L.pushString("config");
	    L.call(1, LuaState.MULTRET);
	    double contheight = 0.0;
	    double contwidth = 0.0;
	    L.getGlobal("application");
		if (L.isTable(-1)) {
			L.getField(-1, "content");
			if (L.isTable(-1)) {
				L.getField(-1, "height");
		    	contheight = L.toNumber(-1);
		    	L.pop(1);
				L.getField(-1, "width");
		    	contwidth = L.toNumber(-1);
		    	L.pop(1);
			}
		}
	    L.getGlobal("system");
	    L.getField(-1, "orientation");
        // Landscape scales by content width, otherwise by height: ratio 0.1 with content 320 wide
        // and 480 high gives 48 in portrait and 32 in landscapeLeft; a non-string orientation
        // leaves 0.
        double height = 0.0;
		if (L.isString(-1)) {
	        String orientation = L.toString(-1);
	        if (orientation.equals("landscapeLeft") || orientation.equals("landscapeRight")) {
	        	height = AdMobAd.fBannerHeightRatio * contwidth;
	        } else {
	        	height = AdMobAd.fBannerHeightRatio * contheight;
	        }
		}
		// Drops everything pushed here (config results, tables, fields), so the height is the only
		// result.
		L.setTop(top);
	    L.pushNumber(height);
		return 1;
	}

	public int ad_interstitial_show(LuaState L){
		log("ad_interstitial_show called");
		if(fAdMobAd != null)
			fAdMobAd.interstitial_show();
		return 0;
	}
	
	public int ad_interstitial_hide(LuaState L){
		log("ad_interstitial_hide called");
		if(fAdMobAd != null)
			fAdMobAd.interstitial_hide();
		return 0;
    }
	
	public int ad_moreapps_show(LuaState L){
		log("ad_moreapps_show called");
		if(fChartboostAd != null && ChartboostAd.is_inited()){
			fChartboostAd.ad_moreapps_show();
		}
		return 0;
	}

	/**
	 * Tries networks in rewardedvideo_sort order and shows the first with a loaded video; an
	 * unloaded Chartboost is asked to cache one while the scan goes on.
	 */
	public int ad_rewardedvideo_show(LuaState L){
	    log("ad_rewardedvideo_show called" + rewardedvideo_sort);
		rewardedvideo_complete = false;
		boolean didshow = false;
		// Indexing the bytes up to length() assumes one byte per character, which holds for the
		// ASCII letters compared here.
		byte bs[] = rewardedvideo_sort.getBytes();
		for(int i = 0; i < rewardedvideo_sort.length(); i ++){
			if(bs[i] == 'c'){
				log("ad_rewardedvideo_show   c");
				if(fChartboostAd != null && ChartboostAd.is_inited()){
					log("ad_rewardedvideo_show   ChartboostAd.is_inited");
					if(fChartboostAd.ad_rewardedvideo_loaded()){
						log("ad_rewardedvideo_show   CfChartboostAd.ad_rewardedvideo_loaded()");
						fChartboostAd.ad_rewardedvideo_show();
						didshow = true;
						break;
					}
					else{						
						fChartboostAd.ad_rewardedvideo_cache();
					}
				}
			}
			else if(bs[i] == 'v'){
				log("ad_rewardedvideo_show   v");
				if(fVungleAd != null && VungleAd.is_inited()){
					log("ad_rewardedvideo_show   VungleAd.is_inited");
					if(fVungleAd.ad_rewardedvideo_loaded()){
						log("ad_rewardedvideo_show   VungleAd.ad_rewardedvideo_loaded()");
						fVungleAd.ad_rewardedvideo_show();
						didshow = true;
						break;
					}
				}
			}
		}
		// When nothing showed, Lua gets an error rewardedvideo_show event; a successful Vungle
		// start is reported by its own listener.
		if(!didshow)
			dispatch_ad_event("rewardedvideo_show", true);
		return 0;
	}

	public void ad_rewardedvideo_cache(){
		// Only 'c' entries trigger a load request; 'v' entries are passed over here.
		byte bs[] = rewardedvideo_sort.getBytes();
		for(int i = 0; i < rewardedvideo_sort.length(); i ++){
			if(bs[i] == 'c'){
				if(fChartboostAd != null){
					fChartboostAd.ad_rewardedvideo_cache();
				}
			}
		}
	}

	/**
	 * Returns true if any network listed in rewardedvideo_sort has a loaded video. The null and
	 * is_inited checks come first, so the object of a missing or uninitialised network is never
	 * queried.
	 */
	public int ad_rewardedvideo_loaded(LuaState L){
		log("ad_rewardedvideo_loaded called");
		boolean isloaded = false;
		byte bs[] = rewardedvideo_sort.getBytes();
		// Trace for "cv" with Chartboost unloaded and Vungle loaded: i=0 leaves false, i=1 sets
		// true and breaks; an empty or unmatched order returns false.
		for(int i = 0; i < rewardedvideo_sort.length(); i ++){
			if(bs[i] == 'c'){
				if(!isloaded && (fChartboostAd == null || !ChartboostAd.is_inited() || !fChartboostAd.ad_rewardedvideo_loaded()))
					isloaded = false;
				else
					isloaded = true;
			} else if(bs[i] == 'v'){
				if(!isloaded && (fVungleAd == null || !VungleAd.is_inited() || !fVungleAd.ad_rewardedvideo_loaded()))
					isloaded = false;
				else
					isloaded = true;
			}
			if(isloaded)
				break;
		}		
		L.pushBoolean(isloaded);
		return 1;
    }

	public int ad_rewardedvideo_sort(LuaState L){
		log("ad_rewardedvideo_sort called");
		// A non-string or empty argument keeps the current order.
		String rvsort = L.toString(1);
		if(rvsort != null && !rvsort.isEmpty()){
			log("ad_rewardedvideo_sort called" + rvsort);
			this.rewardedvideo_sort = rvsort;
		}
		return 0;
	}
	
	public int string_encode(LuaState L) {
		Log.d(TAG, "string_encode called");
		// Raw bytes in and out, so encoded output with any byte value survives the round trip; the
		// result has the same length as the input.
		byte[] bs_str = L.toByteArray(1);
        byte[] bs_ret = string_encode_decode(bs_str, true);
        L.pushString(bs_ret);
		return 1;
	}
	
	public int string_decode(LuaState L){
		log("string_decode called");
		byte[] bs_str = L.toByteArray(1);
        byte[] bs_ret = string_encode_decode(bs_str, false);
        L.pushString(bs_ret);
		return 1;
    }
	
	public int fb_event_level_completeFT(LuaState L){
		log("fb_event_level_completeFT called");
		String str_level = L.toString(1);
		Bundle bundle = new Bundle();
		// Level string from argument 1, logged as the standard level-achieved app event.
		bundle.putString("fb_level",str_level);
	    logger.logEvent("fb_mobile_level_achieved", bundle);
		return 0;
    }
	
	/**
	 * Arguments are amount, currency code, item count and level, all read as strings.
	 */
	public int fb_event_purchase(LuaState L){
		log("fb_event_purchase called");
		String str_amount = L.toString(1);
		String str_currency = L.toString(2);
		String str_item = L.toString(3);
		String str_level = L.toString(4);
		Bundle bundle = new Bundle();
		bundle.putString("fb_num_items", str_item);
		bundle.putString("fb_level",str_level);
		// parseDouble throws NumberFormatException on non-numeric text and NullPointerException on
		// a missing amount; Currency.getInstance throws on an unknown ISO 4217 code.
		logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(str_amount)),Currency.getInstance(str_currency), bundle);
		return 0;
    }

	public int go_back(LuaState L) {
		// Vungle is asked only when Chartboost did not take the back press; the result tells Lua
		// whether it was handled.
		if(ChartboostAd.onActivitybackButtonPressed()){
			L.pushBoolean(true);
		}
		else if(VungleAd.onActivitybackButtonPressed()){
			L.pushBoolean(true);
		}
		else{
			L.pushBoolean(false);
		}
		return 1;		
	}
	
	// Byte-wise shift by the key: encoding adds key byte + 88, decoding subtracts it (mod 256)
	private byte[] string_encode_decode(byte[] c_string, boolean b_encode)
	{
		byte[] c_encode_key = c_encode_key_str.getBytes();
		byte[] new_val = new byte[c_string.length];
		int i, k, n;
		int c;
    	int str_len = c_string.length;
		int key_len = c_encode_key.length;
		for(i  = 0; i < str_len; i++)
		{
			// The key index steps through the key and shifts by one when i+1 reaches a multiple of
			// key_len: with key_len 10, i=8 uses 8, i=9 uses 0, i=10 uses 1; decoding must
			// therefore start at the same offset as encoding.
			n = ((i + 1) / key_len + i) % key_len;
			k = (int)c_encode_key[n];
			c = (int)c_string[i];
			int nc = 0;
			// The +512 keeps the sum positive before %, since c and k are signed bytes in
			// -128..127: the smallest decode sum is -128-127-88+512 = 169.
			if(b_encode)
				nc = (c + k + 88 + 512) % 256;
			else
				nc = (c - k - 88 + 512) % 256;
			// Casting 0..255 back to byte turns values above 127 negative with the same bit
			// pattern, so decode restores the original bytes exactly.
			new_val[i] = (byte)nc;
		}
		return new_val;
	}

	/**
	 * Empty body, so every log() call in the plugin, including those in VungleAd, produces no
	 * output.
	 */
	public static void log(String str){
	}
}
