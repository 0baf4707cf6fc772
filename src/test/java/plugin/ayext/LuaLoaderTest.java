/*
 * Tests the plugin through Lua, each on a fresh activity running src/test/game. lua runs a chunk
 * on the game's Lua state and returns its one result as a string. events idles the main looper
 * before reading and emptying the events table, and log joins the messages logged under a tag,
 * which is how the SDK classes record their calls. setUp resets both static init flags before
 * starting the game, and tearDown destroys the activity unless the test already has.
 */
package plugin.ayext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Each test runs src/test/game, which keeps the plugin in the global ay and the events its
 * listener got in the global events.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private ActivityController<CoronaActivity> game;

	@Before
	public void setUp() throws Exception {
		// Robolectric keeps the init flags from the tests before
		ChartboostAd.finited = false;
		// Reached through reflection and set with a null receiver, which needs finited to be a
		// static field.
		Field vungleInited = VungleAd.class.getDeclaredField("finited");
		vungleInited.setAccessible(true);
		vungleInited.set(null, false);
		game = ExampleRunner.start("src/test/game");
	}

	@After
	public void tearDown() {
		// The life-cycle test destroys its first activity itself, so destroy is called only while
		// the current one is alive.
		if (!game.get().isDestroyed()) {
			game.pause().stop().destroy();
		}
	}

	private String lua(String chunk) {
		LuaState L = game.get().getRuntime().getLuaState();
		L.load(chunk, "=test");
		// Exactly one result is kept; it is read as a string and popped, so the stack returns to
		// its earlier height.
		L.call(0, 1);
		String result = L.toString(-1);
		L.pop(1);
		return result;
	}

	/**
	 * Lets the main looper run, then takes the events that arrived.
	 */
	private String events() {
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the table means each call sees only the events since the previous call.
		return lua("local e = table.concat(events, ' ') events = {} return e");
	}

	private String log(String tag) {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Each message ends with ';', for example "onPause;onResume;" for two Chartboost
			// calls.
			lines.append(item.msg).append(';');
		}
		return lines.toString();
	}

	@Test
	public void requireGivesTheSixteenFunctions() {
		// Counts the entries of the table require returned, each of which must be a function.
		assertEquals("16", lua("local n = 0 for k, f in pairs(ay) do assert(type(f) == 'function') n = n + 1 end return n"));
		assertEquals("", lua("return ay.getifa()"));
	}

	@Test
	public void stringDecodeUndoesStringEncode() {
		// All 256 byte values go through the codec. The encoded text must differ from the input,
		// keep its length and decode back to it.
		assertEquals("true", lua("local s = '' for i = 0, 255 do s = s .. string.char(i) end"
				+ " local e = ay.string_encode(s) return tostring(e ~= s and #e == #s and ay.string_decode(e) == s)"));
	}

	@Test
	public void facebookEventsCarryTheirValues() {
		lua("ay.fb_event_level_completeFT('7') ay.fb_event_purchase(1.5, 'EUR', 2, '7')");
		String logged = log("AppEventsLogger");
		// level_completeFT('7') becomes fb_mobile_level_achieved with fb_level 7, and a purchase
		// of 1.5 EUR carries both fb_num_items and fb_level.
		assertTrue(logged, logged.startsWith("fb_mobile_level_achieved Bundle[{fb_level=7}];purchase 1.5 EUR Bundle[{"));
		assertTrue(logged, logged.contains("fb_num_items=2") && logged.endsWith("fb_level=7}];"));
		// A missing amount, a non-numeric amount and the code XYZ each make the call fail in Lua.
		assertEquals("false false false", lua("return tostring(pcall(ay.fb_event_purchase, nil, 'EUR'))"
				+ " .. ' ' .. tostring(pcall(ay.fb_event_purchase, 'much', 'EUR')) .. ' ' .. tostring(pcall(ay.fb_event_purchase, 1, 'XYZ'))"));
	}

	@Test
	public void adInitNeedsBothPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// Denying only ACCESS_NETWORK_STATE is enough for ad_init to raise a SecurityException,
		// and Chartboost is never started.
		assertTrue(lua("return select(2, pcall(ay.ad_init, {chartboost = 'a,b'}, listener))").contains("SecurityException"));
		assertEquals("", log("Chartboost"));
	}

	@Test
	public void adEventsReachTheListenerOnlyOnTheMainLooper() throws Exception {
		// Dispatched before any listener is set; the expected events show it is never delivered.
		LuaLoader.dispatch_ad_event("before_init", false);
		// A table listener is called through its ayadevent method
		lua("ay.ad_init({}, {ayadevent = function(self, event) listener(event) end})");
		// Sent from another thread: nothing reaches Lua until the main looper runs, and then it
		// arrives with "!", which marks the error flag.
		Thread network = new Thread(() -> LuaLoader.dispatch_ad_event("rewardedvideo_hide", true));
		network.start();
		network.join();
		assertEquals("0", lua("return #events"));
		assertEquals("rewardedvideo_hide!", events());
	}

	@Test
	public void adInitCreatesOnlyTheNetworksGiven() {
		// An empty vungle id creates no Vungle, and admobit without admobbn creates no AdView, so
		// both logs stay empty.
		assertEquals("true", lua("return tostring(ay.ad_init({chartboost = 'a,b', vungle = '', admobit = 'it'}, listener))"));
		assertEquals("startWithAppId a;onCreate;onStart;", log("Chartboost"));
		assertEquals("", log("VunglePub") + log("AdView"));
		// With no banner, ad_banner_show returns false, and the hide and interstitial calls raise
		// no error.
		assertEquals("false", lua("local shown = ay.ad_banner_show({}) ay.ad_banner_hide() ay.ad_interstitial_show() ay.ad_interstitial_hide() return tostring(shown)"));
	}

	@Test
	public void adInitRunsOnce() {
		// The second ad_init returns false and creates nothing.
		assertEquals("true false", lua("return tostring(ay.ad_init({chartboost = 'a,b'}, listener)) .. ' ' .. tostring(ay.ad_init({vungle = 'v'}, listener))"));
		assertEquals("", log("VunglePub"));
	}

	/**
	 * The banner's height over the screen's, times the content's height from config.lua.
	 */
	private void assertBannerHeight(double contentHeight) {
		CoronaActivity activity = game.get();
		// The ratio that AdMobAd.banner_show returns; ad_banner_height must give it times the
		// content height, so a ratio of 0.1 gives 48 for 480.
		double ratio = AdSize.BANNER.getHeightInPixels(activity) / (double) activity.getResources().getDisplayMetrics().heightPixels;
		String height = lua("ay.ad_init({admobbn = 'bn'}, listener) ay.ad_banner_show({}) return ay.ad_banner_height()");
		assertEquals(ratio * contentHeight, Double.parseDouble(height), 1e-4);
	}

	@Test
	public void bannerHeightInPortraitIsOfTheContentHeight() {
		assertBannerHeight(480);
	}

	@Test
	@Config(qualifiers = "+land")
	public void bannerHeightInLandscapeIsOfTheContentWidth() {
		// In landscape the factor is 320 instead of 480.
		assertBannerHeight(320);
	}

	@Test
	public void bannerShowsAndHides() {
		lua("ay.ad_init({admobbn = 'bn'}, listener) ay.ad_banner_show({yalign = 0, yoffset = 10})");
		ViewGroup content = game.get().findViewById(android.R.id.content);
		// The banner is the content view's last child because it was added last.
		AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Gravity.TOP, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(10, params.topMargin);
		assertEquals(View.VISIBLE, banner.getVisibility());
		lua("ay.ad_banner_hide() ay.ad_interstitial_show()");
		assertEquals(View.GONE, banner.getVisibility());
		// banner_hide arrives as an event, and interstitial_show without admobit arrives with the
		// error mark.
		assertEquals("banner_hide interstitial_show!", events());
	}

	@Test
	public void interstitialShowsOnceLoadedUnlessHidden() {
		lua("ay.ad_init({admobbn = 'bn', admobit = 'it'}, listener) ay.ad_interstitial_show() ay.ad_interstitial_hide()");
		// The hide comes before the posted load runs, so the load finds no pending show and
		// nothing opens.
		assertEquals("", events());
		lua("ay.ad_interstitial_show() ay.ad_interstitial_show()");
		// The first show finds the ad loaded and shows it; closing posts a reload. The second show
		// waits for that reload and runs when the looper idles.
		assertEquals("interstitial_show interstitial_hide interstitial_show interstitial_hide", events());
	}

	@Test
	public void moreAppsCloseOnGoBack() {
		// Before ad_init go_back answers false. With more apps on screen, the first press closes
		// it and answers true, and the second answers false.
		assertEquals("false", lua("return tostring(ay.go_back())"));
		lua("ay.ad_init({chartboost = 'a,b'}, listener) ay.ad_moreapps_show()");
		assertEquals("true false", lua("return tostring(ay.go_back()) .. ' ' .. tostring(ay.go_back())"));
	}

	@Test
	public void rewardedVideoComesFromTheFirstNetworkInTheOrder() {
		lua("ay.ad_init({chartboost = 'a,b', vungle = 'v'}, listener)");
		// ad_init caches a video on both networks, giving two loaded events.
		assertEquals("rewardedvideo_loaded rewardedvideo_loaded", events());
		assertEquals("true", lua("return tostring(ay.ad_rewardedvideo_loaded())"));
		lua("ay.ad_rewardedvideo_show()");
		assertEquals("rewardedvideo_show", events());
		lua("ay.go_back()");
		// The back press dismisses the completed Chartboost video: hide without error, then the
		// recache's loaded event.
		assertEquals("rewardedvideo_hide rewardedvideo_loaded", events());
		lua("ay.ad_rewardedvideo_sort('v') ay.ad_rewardedvideo_sort(nil) ay.ad_rewardedvideo_sort('') ay.ad_rewardedvideo_show()");
		// The video shows, hides and recaches without a back press, so it came from Vungle, not
		// Chartboost; the later nil and '' calls left Vungle first.
		assertEquals("rewardedvideo_show rewardedvideo_hide rewardedvideo_loaded", events());
	}

	@Test
	public void rewardedVideoShowIsAnErrorWithNoneLoaded() {
		lua("ay.ad_init({chartboost = 'a'}, listener)");
		// 'a' has no comma, so the signature is empty, caching fails and the loaded event carries
		// the error mark.
		assertEquals("rewardedvideo_loaded!", events());
		assertEquals("false", lua("return tostring(ay.ad_rewardedvideo_loaded())"));
		lua("ay.ad_rewardedvideo_show()");
		// With nothing cached, the show brings another failed cache event before its own error
		// event.
		assertEquals("rewardedvideo_loaded! rewardedvideo_show!", events());
	}

	@Test
	public void lifeCycleReachesTheNetworksAndExitFreesTheListener() {
		lua("ay.ad_init({chartboost = 'a,b', admobbn = 'bn', vungle = 'v'}, listener)");
		events();
		ShadowLog.clear();
		// Each pause and resume reaches all three networks through the runtime listener.
		game.pause().resume();
		assertEquals("pause;resume;", log("AdView"));
		assertEquals("onPause;onResume;", log("VunglePub"));
		assertEquals("onPause;onResume;", log("Chartboost"));
		game.pause().stop().destroy();
		// Stop and destroy reach Chartboost too, and the banner gets destroy.
		assertEquals("onPause;onResume;onPause;onStop;onDestroy;", log("Chartboost"));
		assertEquals("pause;resume;pause;destroy;", log("AdView"));
		// After exit no event reaches Lua.
		assertEquals("", events());
		// The app opened again in the same process, before ad_init
		game = ExampleRunner.start("src/test/game");
		assertEquals("false", lua("ay.ad_moreapps_show() ay.ad_rewardedvideo_show() return tostring(ay.ad_rewardedvideo_loaded())"));
	}
}
