-- A short game that uses plugin.ayext: it calls each function once and prints what it returns.
local ay = require "plugin.ayext"

local vungleShown = false
local function listener( event )
	print( "event", event.type, event.isError )
	-- After Chartboost's video, the next one comes from Vungle
	if event.type == "rewardedvideo_hide" and not vungleShown then
		vungleShown = true
		ay.ad_rewardedvideo_sort( "v" )
		ay.ad_rewardedvideo_show()
	end
end

print( "getifa", ay.getifa() )
print( "ad_init", ay.ad_init( { chartboost = "appid,signature", admobbn = "banner", admobit = "interstitial", vungle = "vungle", rvsort = "cv" }, listener ) )
print( "ad_init again", ay.ad_init( {}, listener ) )
print( "ad_banner_show", ay.ad_banner_show( { yalign = 1, yoffset = 0 } ) )
print( "ad_banner_height", ay.ad_banner_height() )
ay.ad_banner_hide()
ay.ad_interstitial_show()
ay.ad_interstitial_hide()
ay.ad_interstitial_show()
ay.ad_moreapps_show()
print( "go_back", ay.go_back() )
print( "go_back", ay.go_back() )
print( "ad_rewardedvideo_loaded", ay.ad_rewardedvideo_loaded() )
ay.ad_rewardedvideo_show()
print( "go_back", ay.go_back() )

local encoded = ay.string_encode( "Hello, world" )
print( "string_encode", #encoded, "string_decode", ay.string_decode( encoded ) )
ay.fb_event_level_completeFT( "3" )
ay.fb_event_purchase( 0.99, "USD", 1, "3" )
print( "fb_event_purchase with a bad currency", pcall( ay.fb_event_purchase, 0.99, "XXY", 1, "3" ) )
