#!/usr/bin/env bash
# A stand-in for the operator's chat servers: configures and starts Debian's prosody on 127.0.0.1:5222
# for the XMPP domains the app uses (stubs/xmpp/prosody.cfg.lua), with STARTTLS on the certificate that
# stubs/build-stubs.sh makes (target/tls), and with fresh accounts each start:
#   - the signed-in user (account.mobile of stubs/backend/data.json) on im04.chat-server.example, with the
#     password the live chat logs in with (the four digits after the first two of the mobile number, as
#     API_Request.xmppChatRegistration registers it), and a support agent "7001" (the live chat takes a
#     sender with a four-character name for the agent);
#   - the same user on xmpp-app.example (app-to-app chat) with account.sip_password;
#   - the other side of an app-to-app conversation, the first of data.json's app_users, on chat.example
#     (App2AppChatActivity's JID domain), password "other-side".
# State, log and pid file live in target/xmpp. Run it (as root) before the tests and before a start that chats:
#   bash stubs/xmpp/start-prosody.sh
set -euo pipefail
BASE=$(cd "$(dirname "$0")/../.." && pwd)
T=$BASE/target; X=$T/xmpp; CFG=$X/prosody.cfg.lua
bash "$BASE/stubs/build-stubs.sh" "$BASE" "$T"
mkdir -p "$X"
if [ -f "$X/prosody.pid" ] && kill -0 "$(cat "$X/prosody.pid")" 2>/dev/null; then
  pid=$(cat "$X/prosody.pid"); kill "$pid"
  for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
fi
rm -rf "$X/data" "$X/prosody.log"; mkdir -p "$X/data"
sed -e "s#@XMPP_DIR@#$X#g" -e "s#@TLS_DIR@#$T/tls#g" "$BASE/stubs/xmpp/prosody.cfg.lua" > "$CFG"

DATA=$BASE/stubs/backend/data.json
MOBILE=$(sed -n 's/^ *"mobile": *"\([0-9]*\)".*/\1/p' "$DATA" | head -1)
SIP_PASSWORD=$(sed -n 's/^ *"sip_password": *"\([^"]*\)".*/\1/p' "$DATA" | head -1)
OTHER=$(sed -n 's/^ *"app_users": *\[ *"\([0-9]*\)".*/\1/p' "$DATA" | head -1)
register() { prosodyctl --config "$CFG" register "$1" "$2" "$3" >/dev/null; }
register "$MOBILE" im04.chat-server.example "${MOBILE:2:4}"
register 7001 im04.chat-server.example agent-7001
register "$MOBILE" xmpp-app.example "$SIP_PASSWORD"
register "$OTHER" chat.example other-side

prosody --config "$CFG" -D
for i in $(seq 100); do
  if [ -s "$X/prosody.pid" ] && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
    echo "prosody listens on 127.0.0.1:5222 (pid $(cat "$X/prosody.pid"))"; exit 0
  fi
  sleep 0.1
done
echo "prosody did not start; see $X/prosody.log" >&2
exit 1
