-- The game the tests run: the plugin, and a listener that keeps each event as "type" or "type!"
ay = require "plugin.ayext"
events = {}
function listener( event )
	events[#events + 1] = event.type .. ( event.isError and "!" or "" )
end
