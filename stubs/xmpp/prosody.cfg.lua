-- A stand-in for the operator's chat servers: the configuration of Debian's prosody that
-- stubs/xmpp/start-prosody.sh starts on 127.0.0.1:5222 for the XMPP domains the app uses.
-- @XMPP_DIR@ and @TLS_DIR@ are filled in by the script (target/xmpp and target/tls).
run_as_root = true
pidfile = "@XMPP_DIR@/prosody.pid"
data_path = "@XMPP_DIR@/data"
log = { info = "@XMPP_DIR@/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "lastactivity", "offline", "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = true
certificates = "@TLS_DIR@"
ssl = { certificate = "@TLS_DIR@/server.crt", key = "@TLS_DIR@/server.key" }

-- SolralixXMPP's hosts, the app-to-app JID domain, the live support chat and MessengerActivity's domain
VirtualHost "xmpp-main.example"
VirtualHost "xmpp-app.example"
VirtualHost "chat.example"
VirtualHost "im04.chat-server.example"
VirtualHost "im01.example"
Component "conference.xmpp-group.example" "muc"
