/*
 * Selrezo stand-in backend: a small in-memory replacement of the messenger server that the app
 * talks to (REST + socket.io), written from the app's client calls. Not the real service; all data
 * is lost when it stops.
 *
 * Start:  node stubs/server/server.js PORT      (PORT 0 = any free port; `npm ci` in stubs/server first)
 * It listens on 127.0.0.1 and prints one line "listening http://127.0.0.1:<port>" once ready.
 * Every route answers both at /X and at /api/X (the app's default base ends with /api).
 *
 * QR payloads (the app's scanner tells them apart by prefix):
 *   login QR (GET /auth/qr/{id}.png)        selrezo://login/<qrId>
 *   user QR  (GET /auth/qr/user/{id}.png)   selrezo://user/<userId>
 *
 * Tokens are JWTs: sub = user id, sid = session id. Each session is one device: the sid is the
 * device id of the /e2e/* store. Errors are {error: "<text>"} with a 4xx status.
 * Messages: GET /chats/{id}/messages?limit=N&before=<ms> gives the newest N older than `before`, oldest
 *   first; a message is {id, chatId, senderId, senderName, type, content, meta, replyTo, replyToText, ts (ms),
 *   edited, reactions, status: sent|delivered|read, wrap, expiresAt, pollId?}. A dm is created with type "dm".
 * Media: POST /chats/{id}/media stores the file and answers the message, whose meta.url is
 *   http://<host the request used>/media/<mediaId>/<file name>   (GET, no token needed).
 * E2E wraps (message `wraps`, POST /e2e/wraps items): [{deviceId, ...}] or {"<deviceId>": {...}};
 *   each device gets its own entry back as the message's `wrap` (non-object values as {deviceId, value}).
 *
 * socket.io (path /socket.io, handshake auth.token; a bad token fails with "unauthorized"):
 *   server → client: message:new|edited (the message; edited also after a reaction), message:read {chatId,msgId,userId},
 *     message:delivered {chatId,msgId}, message:deleted {chatId,msgId}, typing:start|stop
 *     {chatId,userId,name,kind}, user:online {userId}, user:offline {userId,lastSeen},
 *     chat:new|chat:updated (the chat as GET /chats lists it), chat:removed {chatId},
 *     poll:vote {pollId,chatId,poll}, reminder:due {id,chatId,msgId,preview,remindAt},
 *     block:changed {by,userId,blocked}, session:terminated {sessionId},
 *     e2e:devices {userId,deviceId} or {chatId}, e2e:history-request {userId,deviceId} (to the user's
 *     other devices when a new device posts its keys).
 *   client → server: typing:start {chatId,kind}, typing:stop {chatId}.
 * Calls (signalling only; media goes peer to peer):
 *   call:start {chatId, kind}  → ack {roomId} (or {error}); the other members get
 *                                call:incoming {roomId, chatId, fromId, fromName, kind}
 *   call:accept {roomId}       → the side already in the call gets call:accept {roomId, userId};
 *                                the caller then sends the offer, the callee the answer
 *   call:decline {roomId}      → caller gets call:rejected {roomId} once every callee declined
 *   call:offer | call:answer | call:ice {roomId, to?, ...}  relayed with from (the sender's id) to the member `to`,
 *                                or to everyone else in the room; a group call is a mesh of such pairs
 *   call:hangup {roomId}       → relayed as call:hangup {roomId}; a disconnect counts as hangup; ack {} once logged
 *                                while two or more stay, the others get call:left {roomId, userId} instead
 *   ringing that ends unanswered (caller hangup or 45 s) → callees get call:cancelled {roomId}; so do a
 *   callee's other devices once one of them accepted or declined
 *   Every ended call goes into GET /calls of each side: status answered|missed|declined, dur in s.
 */
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');
const QRCode = require('qrcode');
const jwt = require('jsonwebtoken');
const Busboy = require('busboy');

const QR_LOGIN_PREFIX = 'selrezo://login/';
const QR_USER_PREFIX = 'selrezo://user/';
const SECRET = crypto.randomBytes(32).toString('hex');
const RING_MS = 45000, OTP_MS = 10 * 60000, QR_MS = 5 * 60000;

const users = new Map(), phones = new Map(), otps = new Map(), sessions = new Map(), chats = new Map();
const messages = new Map(), requests = new Map(), polls = new Map(), qrs = new Map(), media = new Map();
const keys = new Map(), wrapLog = [], reminders = [], calls = new Map(), sockets = new Map();
let io, lastWrapTs = 0;

const now = () => Date.now();
const newId = () => crypto.randomBytes(8).toString('hex');
const normPhone = p => '+' + String(p || '').replace(/\D/g, '');
function fail(status, error) { throw Object.assign(new Error(error), { status }); }

// ---------------------------------------------------------------- views
const isOnline = uid => [...(sockets.get(uid) || [])].some(s => !s.data.bg);
function userOut(u) {
  return { id: u.id, phone: u.phone, name: u.name, bio: u.bio, avatar: u.avatar, lang: u.lang, theme: u.theme,
    status: isOnline(u.id) ? 'online' : 'offline', lastSeen: u.lastSeen };
}
function requestBetween(fromId, toId) { for (const r of requests.values()) if (r.fromId === fromId && r.toId === toId) return r; }
function contactOut(u, me) {
  const c = me.contacts.get(u.id), out = requestBetween(me.id, u.id), inc = requestBetween(u.id, me.id);
  return { ...userOut(u), name: (c && c.alias) || u.name, realName: u.name, alias: (c && c.alias) || null,
    blocked: me.blocks.has(u.id), relation: c ? 'contact' : out ? 'outgoing' : inc ? 'incoming' : 'none',
    requestId: c ? null : (out || inc || {}).id || null };
}
const prefsOf = (c, uid) => c.prefs.get(uid) || c.prefs.set(uid, {}).get(uid);
const peerOf = (c, uid) => c.type === 'dm' ? users.get(c.pair.find(id => id !== uid)) : null;
function chatName(c, uid) {
  const peer = peerOf(c, uid), me = users.get(uid), alias = peer && me && (me.contacts.get(peer.id) || {}).alias;
  return peer ? alias || peer.name : c.type === 'dm' ? 'Удалённый аккаунт' : c.name;
}
function visible(c, uid) {
  const from = prefsOf(c, uid).clearedAt || 0;
  return c.msgs.filter(m => m.ts > from && !(m.expiresAt && m.expiresAt <= now()));
}
function msgStatus(m, c) {
  for (const [uid] of c.members) if (uid !== m.senderId && (prefsOf(c, uid).lastReadTs || 0) >= m.ts) return 'read';
  return m.delivered ? 'delivered' : 'sent';
}
function msgOut(m, sid) {
  const c = chats.get(m.chatId), s = users.get(m.senderId), reply = m.replyTo && messages.get(m.replyTo);
  const out = { id: m.id, chatId: m.chatId, senderId: m.senderId, senderName: s ? s.name : '', type: m.type,
    content: m.content, meta: m.meta, replyTo: m.replyTo, replyToText: reply ? reply.content : null, ts: m.ts,
    edited: m.edited, reactions: m.reactions, status: c ? msgStatus(m, c) : 'sent',
    wrap: (sid && m.wraps[sid]) || null, expiresAt: m.expiresAt || null };
  if (m.pollId) out.pollId = m.pollId;
  return out;
}
function chatOut(c, uid, sid) {
  const me = users.get(uid), p = prefsOf(c, uid), peer = peerOf(c, uid), last = visible(c, uid).at(-1);
  return { id: c.id, type: c.type, name: chatName(c, uid), avatar: peer ? peer.avatar : c.avatar,
    archived: !!p.archived, lastRead: p.lastRead || null, lastMsg: last ? msgOut(last, sid) : null,
    members: [...c.members].filter(([id]) => users.has(id)).map(([id, m]) => {
      const u = users.get(id);
      return { id, name: u.name, phone: u.phone, avatar: u.avatar, role: m.role, online: isOnline(id), lastSeen: u.lastSeen };
    }),
    online: peer ? isOnline(peer.id) : false, lastSeen: peer ? peer.lastSeen : null, muted: !!p.muted, pinned: !!p.pinned,
    blocked: peer ? me.blocks.has(peer.id) : false, peerId: peer ? peer.id : null, peerAvatar: peer ? peer.avatar : null,
    perms: c.perms, ttlSec: c.ttlSec, updatedAt: c.updatedAt };
}
function pollOut(p, uid) {
  const votes = {}, counts = p.options.map(() => 0), mine = [...(p.votes.get(uid) || [])];
  for (const [voter, set] of p.votes) for (const i of set) {
    counts[i]++;
    (votes[i] = votes[i] || []).push(p.anonymous ? '' : (users.get(voter) || {}).name || '');
  }
  return { id: p.id, chatId: p.chatId, msgId: p.msgId, question: p.question, options: p.options, multiple: p.multiple,
    anonymous: p.anonymous, votes, counts, voters: [...p.votes.values()].filter(s => s.size).length, myVotes: mine };
}

// ---------------------------------------------------------------- socket fan-out
function toUser(uid, ev, data) {
  for (const s of sockets.get(uid) || []) s.emit(ev, typeof data === 'function' ? data(s) : data);
}
function toChat(c, ev, data, exceptUid) { for (const [uid] of c.members) if (uid !== exceptUid) toUser(uid, ev, data); }
function pushChat(c, ev = 'chat:updated', uids = [...c.members.keys()]) {
  for (const uid of uids) toUser(uid, ev, s => chatOut(c, uid, s.data.sid));
}
function related(uid) {
  const out = new Set();
  for (const c of chats.values()) if (c.members.has(uid)) for (const [id] of c.members) out.add(id);
  const u = users.get(uid);
  if (u) for (const id of u.contacts.keys()) out.add(id);
  out.delete(uid);
  return out;
}

// ---------------------------------------------------------------- auth helpers
function signIn(u, req, device, platform) {
  const sid = newId();
  sessions.set(sid, { id: sid, userId: u.id, device: device || req.headers['user-agent'] || 'Android',
    platform: platform || (/okhttp/i.test(req.headers['user-agent'] || '') ? 'android' : 'web'),
    ip: req.socket.remoteAddress || '', createdAt: now(), lastActive: now() });
  return { token: jwt.sign({ sub: u.id, sid }, SECRET), user: userOut(u) };
}
function sessionOf(token) {
  try {
    const p = jwt.verify(String(token || ''), SECRET);
    const s = !p.tfa && sessions.get(p.sid);
    return s && users.has(s.userId) ? s : null;
  } catch { return null; }
}
function terminate(sid) {
  const s = sessions.get(sid);
  if (!s) return;
  sessions.delete(sid);
  for (const sock of [...(sockets.get(s.userId) || [])]) if (sock.data.sid === sid) {
    sock.emit('session:terminated', { sessionId: sid });
    sock.disconnect(true);
  }
  if (keys.delete(sid)) for (const uid of [s.userId, ...related(s.userId)]) toUser(uid, 'e2e:devices', { userId: s.userId, deviceId: sid });
}
function checkCode(phone, code) {
  const o = otps.get(phone);
  if (!o || o.expires < now()) fail(400, 'Код устарел — запросите новый');
  if (String(code || '').trim() !== o.code) fail(400, 'Неверный код');
}
const hashPw = (pw, salt) => crypto.scryptSync(String(pw), salt, 32).toString('hex');
const pwOk = (u, pw) => !!u.twofa && hashPw(pw || '', u.twofa.salt) === u.twofa.hash;
function loginOrAsk(u, req, device, platform) {
  if (!u.twofa) return signIn(u, req, device, platform);
  return { need2fa: true, hint: u.twofa.hint,
    tempToken: jwt.sign({ sub: u.id, tfa: true, device, platform }, SECRET, { expiresIn: '10m' }) };
}
function createUser(phone, name, email) {
  if (!String(name || '').trim()) fail(400, 'Укажите имя');
  const u = { id: newId(), phone, name: String(name).trim(), email: email || '', bio: '', avatar: null, lang: 'ru',
    theme: 'dark', status: 'online', lastSeen: null, createdAt: now(), settings: {}, twofa: null,
    contacts: new Map(), blocks: new Set(), folders: [], calls: [], pushTokens: [] };
  users.set(u.id, u); phones.set(phone, u.id);
  return u;
}
const userByPhone = p => users.get(phones.get(normPhone(p)));
const maskEmail = e => e ? e.replace(/^(.)(.*)(@.*)$/, (_, a, b, d) => a + '*'.repeat(Math.max(b.length, 1)) + d) : '';

// ---------------------------------------------------------------- chat helpers
function chatFor(ctx, id) {
  const c = chats.get(id);
  if (!c || !c.members.has(ctx.me.id)) fail(404, 'Чат не найден');
  return c;
}
const roleOf = (c, uid) => (c.members.get(uid) || {}).role;
const isAdmin = (c, uid) => ['owner', 'admin'].includes(roleOf(c, uid));
function msgFor(ctx, id) {
  const m = messages.get(id);
  if (!m) fail(404, 'Сообщение не найдено');
  return { m, c: chatFor(ctx, m.chatId) };
}
function normWraps(w) {
  if (typeof w === 'string') try { w = JSON.parse(w); } catch { return {}; }
  const out = {};
  if (Array.isArray(w)) { for (const x of w) if (x && x.deviceId) out[x.deviceId] = x; }
  else if (w && typeof w === 'object') for (const [k, v] of Object.entries(w)) out[k] = v && typeof v === 'object' ? v : { deviceId: k, value: v };
  return out;
}
function addMessage(c, senderId, f) {
  if (c.type === 'dm') {
    const peer = peerOf(c, senderId), me = users.get(senderId);
    if (peer && peer.blocks.has(senderId)) fail(403, 'Пользователь ограничил сообщения');
    if (peer && me.blocks.has(peer.id)) fail(403, 'Вы заблокировали этого пользователя');
    if (peer && !c.members.has(peer.id)) { c.members.set(peer.id, { role: 'member' }); pushChat(c, 'chat:new', [peer.id]); }
  }
  const m = { id: newId(), chatId: c.id, senderId, type: f.type || 'text', content: f.content == null ? '' : String(f.content),
    meta: f.meta || null, replyTo: f.replyTo || null, ts: Math.max(now(), (c.msgs.at(-1) || { ts: 0 }).ts + 1),
    edited: false, reactions: {}, wraps: normWraps(f.wraps), delivered: false, pollId: f.pollId || null,
    expiresAt: c.ttlSec ? now() + c.ttlSec * 1000 : null };
  c.msgs.push(m); messages.set(m.id, m); c.updatedAt = m.ts;
  prefsOf(c, senderId).lastReadTs = m.ts; prefsOf(c, senderId).lastRead = m.id;
  m.delivered = [...c.members.keys()].some(uid => uid !== senderId && sockets.get(uid));
  toChat(c, 'message:new', s => msgOut(m, s.data.sid));
  if (m.delivered) toUser(senderId, 'message:delivered', { chatId: c.id, msgId: m.id });
  return m;
}
function removeMessage(m) {
  const c = chats.get(m.chatId);
  messages.delete(m.id);
  if (!c) return;
  c.msgs = c.msgs.filter(x => x !== m); c.pins = c.pins.filter(id => id !== m.id);
  toChat(c, 'message:deleted', { chatId: c.id, msgId: m.id });
}
function removeMember(c, uid) {
  c.members.delete(uid);
  toUser(uid, 'chat:removed', { chatId: c.id });
  if (!c.members.size) { for (const m of c.msgs) messages.delete(m.id); chats.delete(c.id); return; }
  if (c.type !== 'dm' && ![...c.members.values()].some(m => m.role === 'owner')) {
    const next = [...c.members.values()].find(m => m.role === 'admin') || c.members.values().next().value;
    next.role = 'owner';
  }
  pushChat(c);
  toChat(c, 'e2e:devices', { chatId: c.id });
}
function multipart(req) {
  return new Promise((resolve, reject) => {
    const fields = {}, files = {};
    let bb;
    try { bb = Busboy({ headers: req.headers, limits: { fileSize: 110 * 1024 * 1024 } }); } catch { return reject(Object.assign(new Error('Ожидается multipart/form-data'), { status: 400 })); }
    bb.on('field', (k, v) => { fields[k] = v; });
    bb.on('file', (k, stream, info) => {
      const parts = [];
      stream.on('data', d => parts.push(d));
      stream.on('end', () => { files[k] = { name: info.filename || 'file', mime: info.mimeType, buf: Buffer.concat(parts) }; });
    });
    bb.on('close', () => resolve({ fields, files }));
    bb.on('error', reject);
    req.pipe(bb);
  });
}

// ---------------------------------------------------------------- routes
const routes = [];
function route(method, pattern, fn, open = false) {
  const re = new RegExp('^' + pattern.replace(/\./g, '\\.').replace(/:(\w+)/g, '([^/]+?)') + '$');
  routes.push({ method, re, names: (pattern.match(/:(\w+)/g) || []).map(s => s.slice(1)), fn, open });
}

// -- auth
route('GET', '/auth/check', ({ query }) => {
  const u = userByPhone(query.get('phone'));
  return { exists: !!u, name: u ? u.name : '' };
}, true);
route('POST', '/auth/send-otp', ({ body }) => {
  const phone = normPhone(body.phone);
  if (phone.length < 6) fail(400, 'Неверный номер телефона');
  const u = users.get(phones.get(phone)), email = String(body.email || (u && u.email) || '').trim();
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  otps.set(phone, { code, expires: now() + OTP_MS });
  return { ok: true, dev_code: code, channel: email ? 'email' : 'sms', maskedEmail: maskEmail(email) };
}, true);
route('GET', '/auth/email-status', ({ query }) => {
  const email = String(query.get('email') || '').trim();
  return { email, bounced: !/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email) };
}, true);
route('POST', '/auth/verify-otp', ({ body, req }) => {
  const phone = normPhone(body.phone);
  checkCode(phone, body.code);
  let u = users.get(phones.get(phone));
  if (!u && !body.name) fail(404, 'Номер не зарегистрирован');
  if (!u) u = createUser(phone, body.name, body.email);
  otps.delete(phone);
  const r = loginOrAsk(u, req, body.deviceName);
  if (r.user) r.user.avatar = r.user.avatar || '';
  return r;
}, true);
route('POST', '/auth/register', ({ body, req }) => {
  const phone = normPhone(body.phone);
  if (phones.has(phone)) fail(409, 'Номер уже зарегистрирован');
  checkCode(phone, body.code);
  const u = createUser(phone, body.name, String(body.email || '').trim());
  otps.delete(phone);
  return signIn(u, req);
}, true);
route('POST', '/auth/login', ({ body, req }) => {
  const phone = normPhone(body.phone), u = users.get(phones.get(phone));
  if (!u) fail(404, 'Номер не зарегистрирован');
  checkCode(phone, body.code);
  otps.delete(phone);
  return loginOrAsk(u, req);
}, true);
route('POST', '/auth/2fa', ({ body, req }) => {
  let p;
  try { p = jwt.verify(String(body.tempToken || ''), SECRET); } catch { fail(401, 'Вход устарел — начните заново'); }
  const u = p.tfa && users.get(p.sub);
  if (!u) fail(401, 'Вход устарел — начните заново');
  if (u.twofa && !pwOk(u, body.password)) fail(401, 'Неверный пароль');
  return signIn(u, req, p.device, p.platform);
}, true);
route('POST', '/auth/logout', ({ session }) => { terminate(session.id); return { ok: true }; });

// -- QR login
route('POST', '/auth/qr/start', ({ req }) => {
  const ua = req.headers['user-agent'] || '', id = newId();
  qrs.set(id, { id, status: 'pending', scanned: false, createdAt: now(), ip: req.socket.remoteAddress || '',
    device: /okhttp/i.test(ua) ? 'Selrezo для Android' : ua || 'Браузер' });
  return { id };
}, true);
function qrFor(id) {
  const q = qrs.get(id);
  if (!q) fail(404, 'QR-код не найден');
  if (q.status === 'pending' && q.createdAt + QR_MS < now()) q.status = 'expired';
  return q;
}
async function png(res, text) {
  res.writeHead(200, { 'Content-Type': 'image/png', 'Cache-Control': 'no-store' });
  res.end(await QRCode.toBuffer(text, { type: 'png', width: 512, margin: 2 }));
}
route('GET', '/auth/qr/user/:id.png', ({ params, res }) => {
  if (!users.has(params.id)) fail(404, 'Пользователь не найден');
  return png(res, QR_USER_PREFIX + params.id);
}, true);
route('GET', '/auth/qr/:id.png', ({ params, res }) => png(res, QR_LOGIN_PREFIX + qrFor(params.id).id), true);
route('GET', '/auth/qr/:id/poll', ({ params }) => {
  const q = qrFor(params.id);
  if (q.status !== 'approved') return { status: q.status, scanned: q.scanned };
  qrs.delete(q.id);
  return { status: 'approved', token: q.token, user: q.user };
}, true);
route('GET', '/auth/qr/:id/info', ({ params }) => {
  const q = qrFor(params.id);
  if (q.status !== 'pending') fail(410, 'QR-код больше не действует');
  q.scanned = true;
  return { device: q.device, ip: q.ip };
});
route('POST', '/auth/qr/:id/approve', ({ params, me, req }) => {
  const q = qrFor(params.id);
  if (q.status !== 'pending') fail(410, 'QR-код больше не действует');
  const r = signIn(me, req, q.device, q.device.includes('Android') ? 'android' : 'web');
  sessions.get(jwt.decode(r.token).sid).ip = q.ip;
  Object.assign(q, { status: 'approved', token: r.token, user: r.user });
  return { ok: true };
});
route('POST', '/auth/qr/:id/reject', ({ params }) => {
  const q = qrFor(params.id);
  if (q.status === 'pending') q.status = 'rejected';
  return { ok: true };
});

// -- users, profile, settings, 2-step password, sessions, push
route('GET', '/users/me', ({ me }) => userOut(me));
route('PATCH', '/users/me', ({ me, body }) => {
  if ('name' in body && !String(body.name || '').trim()) fail(400, 'Имя не может быть пустым');
  if ('avatar' in body && body.avatar != null && !/^data:image\//.test(body.avatar)) fail(400, 'Аватар должен быть картинкой');
  for (const k of ['name', 'bio', 'avatar', 'lang', 'theme', 'status']) if (k in body) me[k] = k === 'name' ? String(body.name).trim() : body[k];
  for (const c of chats.values()) if (c.members.has(me.id)) pushChat(c);
  return userOut(me);
});
route('DELETE', '/users/me', ({ me, body }) => {
  if (body.confirm !== 'DELETE') fail(400, 'Подтвердите удаление');
  for (const c of [...chats.values()]) if (c.members.has(me.id)) removeMember(c, me.id);
  for (const [id, r] of requests) if (r.fromId === me.id || r.toId === me.id) requests.delete(id);
  for (const u of users.values()) { u.contacts.delete(me.id); u.blocks.delete(me.id); }
  for (const s of [...sessions.values()]) if (s.userId === me.id) terminate(s.id);
  users.delete(me.id); phones.delete(me.phone);
  return { ok: true };
});
route('GET', '/users/me/settings', ({ me }) => me.settings);
route('PATCH', '/users/me/settings', ({ me, body }) => Object.assign(me.settings, body));
route('POST', '/users/me/2fa', ({ me, body }) => {
  if (me.twofa && !pwOk(me, body.current)) fail(403, 'Неверный текущий пароль');
  if (String(body.password || '').length < 4) fail(400, 'Пароль слишком короткий');
  const salt = newId();
  me.twofa = { salt, hash: hashPw(body.password, salt), hint: String(body.hint || '') };
  return { ok: true };
});
route('DELETE', '/users/me/2fa', ({ me, body }) => {
  if (!me.twofa) fail(400, 'Пароль не установлен');
  if (!pwOk(me, body.password)) fail(403, 'Неверный пароль');
  me.twofa = null;
  return { ok: true };
});
route('GET', '/users/search', ({ me, query }) => {
  const q = String(query.get('q') || '').trim().toLowerCase(), digits = q.replace(/\D/g, '');
  if (!q) return [];
  return [...users.values()].filter(u => u.id !== me.id &&
    (u.name.toLowerCase().includes(q) || (digits.length >= 3 && u.phone.includes(digits))))
    .slice(0, 50).map(u => ({ ...contactOut(u, me), lang: u.lang, theme: u.theme }));
});
route('GET', '/users/search-phone', ({ me, query }) => {
  const u = userByPhone(query.get('phone'));
  if (!u) fail(404, 'Пользователь не найден');
  return contactOut(u, me);
});
route('GET', '/users/:id', ({ me, params }) => {
  const u = users.get(params.id);
  if (!u) fail(404, 'Пользователь не найден');
  return { ...userOut(u), blocked: me.blocks.has(u.id) };
});
route('GET', '/sessions', ({ me, session }) => [...sessions.values()].filter(s => s.userId === me.id)
  .map(s => ({ ...s, userId: undefined, current: s.id === session.id, legacy: false })));
route('DELETE', '/sessions/:id', ({ me, params }) => {
  const s = sessions.get(params.id);
  if (!s || s.userId !== me.id) fail(404, 'Сеанс не найден');
  terminate(s.id);
  return { ok: true };
});
route('DELETE', '/sessions', ({ me, session }) => {
  let n = 0;
  for (const s of [...sessions.values()]) if (s.userId === me.id && s.id !== session.id) { terminate(s.id); n++; }
  return { ok: true, ended: n };
});
route('POST', '/push-token', ({ me, body }) => {
  if (!body.token) fail(400, 'Нет токена');
  me.pushTokens = me.pushTokens.filter(t => t.token !== body.token).concat({ token: body.token, platform: body.platform || '' });
  return { ok: true };
});

// -- contacts, requests, blocks
function otherUser(id, me) {
  const u = users.get(id);
  if (!u) fail(404, 'Пользователь не найден');
  if (u.id === me.id) fail(400, 'Это вы');
  return u;
}
function befriend(a, b) { a.contacts.set(b.id, a.contacts.get(b.id) || {}); b.contacts.set(a.id, b.contacts.get(a.id) || {}); }
function askContact(me, id) {
  const u = otherUser(id, me);
  if (me.contacts.has(u.id)) return { status: 'contact' };
  const inc = requestBetween(u.id, me.id);
  if (inc) { requests.delete(inc.id); befriend(me, u); return { status: 'contact' }; }
  const r = requestBetween(me.id, u.id) || { id: newId(), fromId: me.id, toId: u.id, createdAt: now() };
  requests.set(r.id, r);
  return { status: 'pending', requestId: r.id };
}
route('GET', '/contacts', ({ me }) => {
  const ids = new Set(me.contacts.keys());
  for (const r of requests.values()) if (r.fromId === me.id) ids.add(r.toId); else if (r.toId === me.id) ids.add(r.fromId);
  return [...ids].map(id => users.get(id)).filter(Boolean).map(u => contactOut(u, me));
});
route('POST', '/contacts', ({ me, body }) => askContact(me, body.contactId));
route('PATCH', '/contacts/:id', ({ me, params, body }) => {
  const c = me.contacts.get(params.id);
  if (!c) fail(404, 'Контакт не найден');
  c.alias = String(body.alias || '').trim() || null;
  return contactOut(users.get(params.id), me);
});
route('DELETE', '/contacts/:id', ({ me, params }) => {
  me.contacts.delete(params.id);
  const u = users.get(params.id);
  if (u) u.contacts.delete(me.id);
  for (const [id, r] of requests) if ([r.fromId, r.toId].includes(me.id) && [r.fromId, r.toId].includes(params.id)) requests.delete(id);
  return { ok: true };
});
route('GET', '/contact-requests', ({ me }) => [...requests.values()].filter(r => r.toId === me.id && users.has(r.fromId))
  .map(r => { const u = users.get(r.fromId); return { id: r.id, fromId: u.id, fromName: u.name, fromPhone: u.phone, fromAvatar: u.avatar, createdAt: r.createdAt }; }));
route('POST', '/contact-requests', ({ me, body }) => askContact(me, body.toId));
route('POST', '/contact-requests/:id/respond', ({ me, params, body }) => {
  const r = requests.get(params.id);
  if (!r || r.toId !== me.id) fail(404, 'Заявка не найдена');
  if (!['accept', 'decline'].includes(body.action)) fail(400, 'Действие: accept или decline');
  requests.delete(r.id);
  if (body.action === 'accept' && users.has(r.fromId)) befriend(me, users.get(r.fromId));
  return { ok: true, status: body.action === 'accept' ? 'contact' : 'none' };
});
route('DELETE', '/contact-requests/:id', ({ me, params }) => {
  const r = requests.get(params.id);
  if (!r || (r.fromId !== me.id && r.toId !== me.id)) fail(404, 'Заявка не найдена');
  requests.delete(r.id);
  return { ok: true };
});
route('GET', '/blocks', ({ me }) => [...me.blocks].map(id => users.get(id)).filter(Boolean).map(u => contactOut(u, me)));
function setBlock(me, id, blocked) {
  const u = otherUser(id, me);
  if (blocked) me.blocks.add(u.id); else me.blocks.delete(u.id);
  for (const uid of [me.id, u.id]) toUser(uid, 'block:changed', { by: me.id, userId: u.id, blocked });
  return { ok: true };
}
route('POST', '/blocks', ({ me, body }) => setBlock(me, body.userId, true));
route('DELETE', '/blocks/:id', ({ me, params }) => setBlock(me, params.id, false));

// -- chats
route('GET', '/chats', ({ me, sid }) => [...chats.values()].filter(c => c.members.has(me.id))
  .sort((a, b) => b.updatedAt - a.updatedAt).map(c => chatOut(c, me.id, sid)));
route('POST', '/chats', ({ me, sid, body }) => {
  const ids = [...new Set((body.memberIds || []).map(String))].filter(id => id !== me.id);
  for (const id of ids) otherUser(id, me);
  const type = String(body.type || 'group'), name = String(body.name || '').trim();
  const make = (pair, members) => {
    const c = { id: newId(), type, name, pair, avatar: null, prefs: new Map(), ttlSec: 0, pins: [], msgs: [], updatedAt: now(),
      perms: { members: type === 'dm' ? 'all' : 'admins', polls: 'all' }, members: new Map(members) };
    chats.set(c.id, c);
    pushChat(c, 'chat:new');
    return chatOut(c, me.id, sid);
  };
  if (type !== 'dm') {
    if (!name) fail(400, 'Укажите название');
    return make([], [[me.id, { role: 'owner' }], ...ids.map(id => [id, { role: 'member' }])]);
  }
  if (ids.length !== 1) fail(400, 'Личный чат — ровно с одним собеседником');
  const pair = [me.id, ids[0]].sort(), c = [...chats.values()].find(x => x.type === 'dm' && x.pair.join() === pair.join());
  if (!c) return make(pair, pair.map(id => [id, { role: 'member' }]));
  if (!c.members.has(me.id)) { c.members.set(me.id, { role: 'member' }); pushChat(c, 'chat:new', [me.id]); }
  return chatOut(c, me.id, sid);
});
route('DELETE', '/chats/:id', ctx => { removeMember(chatFor(ctx, ctx.params.id), ctx.me.id); return { ok: true }; });
function setPrefs(ctx, patch) {
  const c = chatFor(ctx, ctx.params.id);
  Object.assign(prefsOf(c, ctx.me.id), patch);
  pushChat(c, 'chat:updated', [ctx.me.id]);
  return chatOut(c, ctx.me.id, ctx.sid);
}
route('POST', '/chats/:id/archive', ctx => setPrefs(ctx, { archived: !!ctx.body.archived }));
route('PATCH', '/chats/:id/prefs', ctx => {
  const p = {};
  for (const k of ['muted', 'pinned']) if (typeof ctx.body[k] === 'boolean') p[k] = ctx.body[k];
  return setPrefs(ctx, p);
});
route('POST', '/chats/:id/clear', ctx => setPrefs(ctx, { clearedAt: now() }));
route('GET', '/chats/:id/disappearing', ctx => ({ ttlSec: chatFor(ctx, ctx.params.id).ttlSec }));
route('POST', '/chats/:id/disappearing', ctx => {
  const c = chatFor(ctx, ctx.params.id), ttl = Number(ctx.body.ttlSec);
  if (!Number.isInteger(ttl) || ttl < 0) fail(400, 'Неверный срок');
  if (c.type !== 'dm' && !isAdmin(c, ctx.me.id)) fail(403, 'Только владелец и администраторы');
  c.ttlSec = ttl;
  pushChat(c);
  return { ttlSec: ttl };
});
route('PATCH', '/chats/:id/permissions', ctx => {
  const c = chatFor(ctx, ctx.params.id);
  if (!isAdmin(c, ctx.me.id)) fail(403, 'Только владелец и администраторы');
  for (const k of ['members', 'polls']) if (k in ctx.body) {
    if (!['all', 'admins'].includes(ctx.body[k])) fail(400, 'Значение: all или admins');
    c.perms[k] = ctx.body[k];
  }
  pushChat(c);
  return c.perms;
});
route('POST', '/chats/:id/members', ctx => {
  const c = chatFor(ctx, ctx.params.id), u = otherUser(ctx.body.userId, ctx.me);
  if (c.type === 'dm') fail(400, 'В личный чат нельзя добавить участника');
  if (!isAdmin(c, ctx.me.id) && c.perms.members !== 'all') fail(403, 'Добавлять участников могут владелец и администраторы');
  if (!c.members.has(u.id)) {
    c.members.set(u.id, { role: 'member' });
    pushChat(c, 'chat:new', [u.id]);
    pushChat(c, 'chat:updated', [...c.members.keys()].filter(id => id !== u.id));
    toChat(c, 'e2e:devices', { chatId: c.id });
  }
  return { ok: true };
});
route('DELETE', '/chats/:id/members/:userId', ctx => {
  const c = chatFor(ctx, ctx.params.id), my = roleOf(c, ctx.me.id), their = roleOf(c, ctx.params.userId);
  if (!their) fail(404, 'Участник не найден');
  const may = ctx.params.userId === ctx.me.id || my === 'owner' ||
    (their === 'member' && (my === 'admin' || c.perms.members === 'all'));
  if (c.type === 'dm' || !may) fail(403, 'Исключать участников могут только владелец и администраторы');
  removeMember(c, ctx.params.userId);
  return { ok: true };
});
route('POST', '/chats/:id/members/:userId/role', ctx => {
  const c = chatFor(ctx, ctx.params.id), m = c.members.get(ctx.params.userId);
  if (roleOf(c, ctx.me.id) !== 'owner') fail(403, 'Менять роли может только владелец');
  if (!m) fail(404, 'Участник не найден');
  if (!['admin', 'member'].includes(ctx.body.role) || m.role === 'owner') fail(400, 'Роль: admin или member');
  m.role = ctx.body.role;
  pushChat(c);
  return { ok: true };
});

// -- messages
route('GET', '/chats/:id/messages', ctx => {
  const c = chatFor(ctx, ctx.params.id), before = Number(ctx.query.get('before')) || Infinity;
  const limit = Math.min(Math.max(Number(ctx.query.get('limit')) || 50, 1), 500);
  return visible(c, ctx.me.id).filter(m => m.ts < before).slice(-limit).map(m => msgOut(m, ctx.sid));
});
route('POST', '/chats/:id/messages', ctx => {
  const c = chatFor(ctx, ctx.params.id), b = ctx.body;
  if (b.replyTo && (messages.get(b.replyTo) || {}).chatId !== c.id) fail(400, 'Ответ на сообщение из другого чата');
  return msgOut(addMessage(c, ctx.me.id, { type: b.type, content: b.content, meta: b.meta, replyTo: b.replyTo, wraps: b.wraps }), ctx.sid);
});
route('POST', '/chats/:id/forward', ctx => {
  const to = chatFor(ctx, ctx.params.id), from = chatFor(ctx, ctx.body.fromChatId);
  return (ctx.body.msgIds || []).map(id => messages.get(id)).filter(m => m && m.chatId === from.id).map(m => {
    const meta = { ...(m.meta || {}), forwarded_from: { msgId: m.id, chatId: from.id } };
    return msgOut(addMessage(to, ctx.me.id, { type: m.type, content: m.content, meta, wraps: m.wraps }), ctx.sid);
  });
});
route('GET', '/chats/:id/pinned', ctx => {
  const c = chatFor(ctx, ctx.params.id);
  return c.pins.map(id => messages.get(id)).filter(Boolean).map(m => msgOut(m, ctx.sid));
});
route('POST', '/chats/:id/pin', ctx => {
  const c = chatFor(ctx, ctx.params.id), m = messages.get(ctx.body.msgId);
  if (!m || m.chatId !== c.id) fail(404, 'Сообщение не найдено');
  if (!c.pins.includes(m.id)) c.pins.push(m.id);
  pushChat(c);
  return { ok: true };
});
route('DELETE', '/chats/:id/pin/:msgId', ctx => {
  const c = chatFor(ctx, ctx.params.id);
  c.pins = c.pins.filter(id => id !== ctx.params.msgId);
  pushChat(c);
  return { ok: true };
});
route('PATCH', '/messages/:id', ctx => {
  const { m, c } = msgFor(ctx, ctx.params.id);
  if (m.senderId !== ctx.me.id) fail(403, 'Можно изменить только своё сообщение');
  m.content = String(ctx.body.content == null ? '' : ctx.body.content);
  if ('wraps' in ctx.body) m.wraps = normWraps(ctx.body.wraps);
  m.edited = true;
  toChat(c, 'message:edited', s => msgOut(m, s.data.sid));
  return msgOut(m, ctx.sid);
});
route('DELETE', '/messages/:id', ctx => {
  const { m, c } = msgFor(ctx, ctx.params.id);
  if (m.senderId !== ctx.me.id && !(c.type !== 'dm' && isAdmin(c, ctx.me.id))) fail(403, 'Нельзя удалить чужое сообщение');
  removeMessage(m);
  return { ok: true };
});
route('PATCH', '/messages/:id/read', ctx => {
  const { m, c } = msgFor(ctx, ctx.params.id), p = prefsOf(c, ctx.me.id);
  if ((p.lastReadTs || 0) < m.ts) Object.assign(p, { lastReadTs: m.ts, lastRead: m.id });
  toChat(c, 'message:read', { chatId: c.id, msgId: m.id, userId: ctx.me.id });
  return { ok: true };
});
route('POST', '/messages/:id/reactions', ctx => {
  const { m, c } = msgFor(ctx, ctx.params.id), emoji = String(ctx.body.emoji || '');
  if (!emoji) fail(400, 'Нет реакции');
  const list = m.reactions[emoji] || [], had = list.includes(ctx.me.id);
  m.reactions[emoji] = had ? list.filter(id => id !== ctx.me.id) : list.concat(ctx.me.id);
  if (!m.reactions[emoji].length) delete m.reactions[emoji];
  toChat(c, 'message:edited', s => msgOut(m, s.data.sid));
  return { reactions: m.reactions };
});
route('POST', '/messages/:id/report', ctx => {
  const { m } = msgFor(ctx, ctx.params.id);
  (m.reports = m.reports || []).push({ by: ctx.me.id, reason: String(ctx.body.reason || ''), at: now() });
  return { ok: true };
});

// -- polls
route('POST', '/chats/:id/polls', ctx => {
  const c = chatFor(ctx, ctx.params.id), b = ctx.body;
  if (c.perms.polls === 'admins' && !isAdmin(c, ctx.me.id)) fail(403, 'Опросы создают только владелец и администраторы');
  const options = (b.options || []).map(o => String(o).trim()).filter(Boolean);
  if (!String(b.question || '').trim() || options.length < 2) fail(400, 'Нужен вопрос и хотя бы два варианта');
  const p = { id: newId(), chatId: c.id, question: String(b.question).trim(), options, multiple: !!b.multiple, anonymous: !!b.anonymous, votes: new Map() };
  polls.set(p.id, p);
  p.msgId = addMessage(c, ctx.me.id, { type: 'poll', content: p.question, meta: { pollId: p.id }, pollId: p.id }).id;
  return pollOut(p, ctx.me.id);
});
function pollFor(ctx, id) {
  const p = polls.get(id);
  if (!p) fail(404, 'Опрос не найден');
  return { p, c: chatFor(ctx, p.chatId) };
}
route('GET', '/polls/:id', ctx => pollOut(pollFor(ctx, ctx.params.id).p, ctx.me.id));
route('POST', '/polls/:id/vote', ctx => {
  const { p, c } = pollFor(ctx, ctx.params.id), i = Number(ctx.body.optionIdx);
  if (!Number.isInteger(i) || i < 0 || i >= p.options.length) fail(400, 'Нет такого варианта');
  const set = p.votes.get(ctx.me.id) || new Set();
  if (set.has(i)) set.delete(i); else { if (!p.multiple) set.clear(); set.add(i); }
  p.votes.set(ctx.me.id, set);
  toChat(c, 'poll:vote', s => ({ pollId: p.id, chatId: c.id, poll: pollOut(p, s.data.uid) }));
  return pollOut(p, ctx.me.id);
});

// -- media
route('POST', '/chats/:id/media', async ctx => {
  const c = chatFor(ctx, ctx.params.id), { fields, files } = await multipart(ctx.req), f = files.file;
  if (!f || !f.buf.length) fail(400, 'Нет файла');
  if (f.buf.length > 100 * 1024 * 1024) fail(413, 'Файл больше 100 МБ');
  const id = newId(), { kind, caption, wraps, ...extra } = fields;
  media.set(id, f);
  for (const k in extra) if (/^\d+(\.\d+)?$/.test(extra[k])) extra[k] = Number(extra[k]);
  const meta = { ...extra, url: `http://${ctx.req.headers.host}/media/${id}/${encodeURIComponent(f.name)}`, name: f.name, mime: f.mime, size: f.buf.length };
  return msgOut(addMessage(c, ctx.me.id, { type: kind || 'file', content: caption || '', meta, wraps }), ctx.sid);
});
route('GET', '/media/:id/:name', ({ params, res }) => {
  const f = media.get(params.id);
  if (!f) fail(404, 'Файл не найден');
  res.writeHead(200, { 'Content-Type': f.mime || 'application/octet-stream', 'Content-Length': f.buf.length });
  res.end(f.buf);
}, true);

// -- folders, reminders, call history
const folderFor = (me, id) => me.folders.find(f => f.id === id) || fail(404, 'Папка не найдена');
route('GET', '/folders', ({ me }) => me.folders);
route('POST', '/folders', ({ me, body }) => {
  if (!String(body.name || '').trim()) fail(400, 'Укажите название');
  const f = { id: newId(), name: String(body.name).trim(), icon: body.icon || '📁', chatIds: [] };
  me.folders.push(f);
  return f;
});
route('DELETE', '/folders/:id', ({ me, params }) => { folderFor(me, params.id); me.folders = me.folders.filter(f => f.id !== params.id); return { ok: true }; });
route('POST', '/folders/:id/chats', ctx => {
  const f = folderFor(ctx.me, ctx.params.id), c = chatFor(ctx, ctx.body.chatId);
  if (!f.chatIds.includes(c.id)) f.chatIds.push(c.id);
  return f;
});
route('DELETE', '/folders/:id/chats/:chatId', ({ me, params }) => {
  const f = folderFor(me, params.id);
  f.chatIds = f.chatIds.filter(id => id !== params.chatId);
  return f;
});
route('POST', '/reminders', ctx => {
  const c = chatFor(ctx, ctx.body.chatId), at = Number(ctx.body.remindAt);
  if (!Number.isFinite(at) || at <= 0) fail(400, 'Неверное время напоминания');
  const r = { id: newId(), userId: ctx.me.id, chatId: c.id, msgId: ctx.body.msgId || null, preview: String(ctx.body.preview || ''), remindAt: at };
  reminders.push(r);
  return { ...r, userId: undefined };
});
route('GET', '/calls', ({ me }) => me.calls.slice().reverse());

// -- e2e key and wrap store
route('POST', '/e2e/keys', ({ me, sid, body }) => {
  if (!body.enc || !body.sig) fail(400, 'Нужны ключи enc и sig');
  const isNew = !keys.has(sid), others = [...keys.values()].some(k => k.userId === me.id && k.deviceId !== sid);
  keys.set(sid, { userId: me.id, deviceId: sid, enc: body.enc, sig: body.sig, ts: now() });
  if (isNew) for (const uid of [me.id, ...related(me.id)]) toUser(uid, 'e2e:devices', { userId: me.id, deviceId: sid });
  if (isNew && others) for (const s of sockets.get(me.id) || []) if (s.data.sid !== sid) s.emit('e2e:history-request', { userId: me.id, deviceId: sid });
  return { ok: true, deviceId: sid };
});
route('GET', '/e2e/devices/:id', ({ params }) => keys.get(params.id) || fail(404, 'Устройство не найдено'));
route('GET', '/e2e/chats/:id/devices', ctx => {
  const c = chatFor(ctx, ctx.params.id);
  return { chatId: c.id, devices: [...keys.values()].filter(k => c.members.has(k.userId)) };
});
route('GET', '/e2e/mywraps', ({ sid, query }) => {
  const after = Number(query.get('after')) || 0, limit = Math.min(Number(query.get('limit')) || 300, 1000);
  const wraps = wrapLog.filter(w => w.deviceId === sid && w.ts > after).slice(0, limit);
  return { wraps, last: wraps.length ? wraps.at(-1).ts : after };
});
route('POST', '/e2e/wraps', ctx => {
  let saved = 0;
  const list = Array.isArray(ctx.body.wraps) ? ctx.body.wraps : Object.values(normWraps(ctx.body.wraps));
  for (const w of list) {
    if (!w || typeof w !== 'object') continue;
    const dev = keys.get(w.deviceId) || sessions.get(w.deviceId);
    if (!dev) continue;
    const m = w.msgId && messages.get(w.msgId), c = m && chats.get(m.chatId);
    if (m && c.members.has(ctx.me.id) && c.members.has(dev.userId)) m.wraps[w.deviceId] = w;
    wrapLog.push({ ...w, from: ctx.me.id, ts: lastWrapTs = Math.max(now(), lastWrapTs + 1) });
    saved++;
  }
  return { saved };
});

// -- AI stand-ins: the real assistant, translator and model calls are not rebuilt here. These plain
//    answers are computed from the request only (quote, mark with the language, describe the upload).
route('POST', '/ai-reply', ({ body }) => {
  const last = (body.messages || []).filter(m => m && m.role === 'user').at(-1);
  return { content: [{ type: 'text', text: last ? `Вы написали: «${last.content}»` : 'Слушаю.' }] };
});
route('POST', '/assistant/chat', ({ body }) => {
  const text = String(body.text || '').trim(), actions = [];
  if (/фонар|torch|flashlight/i.test(text)) actions.push({ op: 'torch', on: !/выключ|погас|off/i.test(text) });
  actions.push(...appActions(text));
  return { reply: text ? `Вы написали: «${text}»` : 'Слушаю.', actions };
});
// -- assistant app actions (the app's handleAssistantAction): "открой чат <name>" opens that chat,
//    "позвони <name>" calls it.
function appActions(text) {
  const open = /открой чат\s+(.+)/i.exec(text), call = /позвони\s+(.+)/i.exec(text);
  return [...(open ? [{ type: 'open_chat', name: open[1].trim() }] : []),
    ...(call ? [{ type: 'call', name: call[1].trim(), video: /видео/i.test(text) }] : [])];
}
route('POST', '/translate', ({ body }) => ({ translation: `[${body.targetLang || 'en'}] ${body.text || ''}` }));
route('POST', '/i18n', ({ body }) => {
  const t = {};
  for (const [k, v] of Object.entries(body.strings || {})) t[k] = `[${body.lang}] ${v}`;
  return { t, partial: false };
}, true);
route('POST', '/assistant/voice', async ({ req }) => {
  const { files } = await multipart(req), n = files.audio ? files.audio.buf.length : 0;
  const heard = `голосовое сообщение ${(Math.max(n - 44, 0) / 32000).toFixed(1)} с (${n} байт)`;
  return { heard, reply: `Услышала: «${heard}»`, actions: [] };
});
route('POST', '/assistant/photo', async ({ req }) => {
  const { fields, files } = await multipart(req), n = files.photo ? files.photo.buf.length : 0;
  return { heard: fields.question || '', reply: `Фото получено (${n} байт). Вопрос: «${fields.question || ''}»` };
});

// ---------------------------------------------------------------- http server
async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  let path = url.pathname;
  while (path.startsWith('/api/')) path = path.slice(4);
  const send = (status, obj) => {
    if (res.headersSent) return res.end();
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(obj === undefined ? { ok: true } : obj));
  };
  try {
    let r, m;
    for (r of routes) if (r.method === req.method && (m = r.re.exec(path))) break;
    if (!m) fail(404, 'Нет такого адреса: ' + req.method + ' ' + path);
    const ctx = { req, res, query: url.searchParams, params: {}, body: {} };
    r.names.forEach((n, i) => { ctx.params[n] = decodeURIComponent(m[i + 1]); });
    if (!r.open || /^Bearer /.test(req.headers.authorization || '')) {
      const s = sessionOf((req.headers.authorization || '').replace(/^Bearer /, ''));
      if (!s && !r.open) fail(401, 'Требуется вход');
      if (s) { s.lastActive = now(); Object.assign(ctx, { session: s, sid: s.id, me: users.get(s.userId) }); }
    }
    if (!/multipart/.test(req.headers['content-type'] || '') && req.method !== 'GET') {
      const chunks = [];
      for await (const ch of req) chunks.push(ch);
      const text = Buffer.concat(chunks).toString('utf8').trim();
      try { ctx.body = text ? JSON.parse(text) : {}; } catch { fail(400, 'Некорректный JSON'); }
      if (!ctx.body || typeof ctx.body !== 'object') ctx.body = {};
    }
    const out = await r.fn(ctx);
    if (!res.writableEnded) send(200, out);
  } catch (e) {
    if (!e.status) console.error(e);
    send(e.status || 500, { error: e.status ? e.message : 'Внутренняя ошибка сервера' });
  }
}

// ---------------------------------------------------------------- sockets
function setupSockets(server) {
  io = new Server(server, { cors: { origin: true }, maxHttpBufferSize: 5e6 });
  io.use((socket, next) => {
    const s = sessionOf((socket.handshake.auth || {}).token);
    if (!s) return next(new Error('unauthorized'));
    socket.data = { uid: s.userId, sid: s.id, bg: String((socket.handshake.auth || {}).bg || '') === '1' };
    next();
  });
  io.on('connection', socket => {
    const { uid } = socket.data, wasOnline = isOnline(uid);
    if (!sockets.has(uid)) sockets.set(uid, new Set());
    sockets.get(uid).add(socket);
    if (!wasOnline && isOnline(uid)) for (const id of related(uid)) toUser(id, 'user:online', { userId: uid });
    for (const c of chats.values()) if (c.members.has(uid)) for (const m of c.msgs) if (!m.delivered && m.senderId !== uid) {
      m.delivered = true;
      toUser(m.senderId, 'message:delivered', { chatId: c.id, msgId: m.id });
    }
    const typing = ev => d => {
      const c = chats.get(d && d.chatId);
      if (!c || !c.members.has(uid)) return;
      toChat(c, ev, { chatId: c.id, userId: uid, name: users.get(uid).name, kind: (d && d.kind) || 'text' }, uid);
    };
    socket.on('typing:start', typing('typing:start'));
    socket.on('typing:stop', typing('typing:stop'));
    socket.on('call:start', (d, ack) => {
      const reply = typeof ack === 'function' ? ack : () => {}, c = chats.get(d && d.chatId);
      if (!c || !c.members.has(uid)) return reply({ error: 'Чат не найден' });
      const peer = peerOf(c, uid);
      if (peer && (peer.blocks.has(uid) || users.get(uid).blocks.has(peer.id))) return reply({ error: 'Звонок невозможен' });
      const room = { id: newId(), chatId: c.id, kind: d.kind === 'video' ? 'video' : 'audio', callerId: uid, startedAt: now(),
        answeredAt: 0, invitees: [...c.members.keys()].filter(id => id !== uid), declined: new Set() };
      calls.set(room.id, room);
      socket.join(room.id);
      room.timer = setTimeout(() => endCall(room, 'missed'), RING_MS);
      reply({ roomId: room.id });
      for (const id of room.invitees) toUser(id, 'call:incoming', { roomId: room.id, chatId: c.id, fromId: uid, fromName: users.get(uid).name, kind: room.kind });
    });
    socket.on('call:accept', d => {
      const room = calls.get(d && d.roomId);
      if (!room || !room.invitees.includes(uid)) return;
      if (!room.answeredAt) { room.answeredAt = now(); clearTimeout(room.timer); }
      socket.join(room.id);
      socket.to(room.id).emit('call:accept', { roomId: room.id, userId: uid });
      stopRinging(room, uid, socket);
    });
    socket.on('call:decline', d => {
      const room = calls.get(d && d.roomId);
      if (!room || !room.invitees.includes(uid) || room.answeredAt) return;
      room.declined.add(uid);
      stopRinging(room, uid, socket);
      if (room.invitees.every(id => room.declined.has(id))) {
        io.to(room.id).emit('call:rejected', { roomId: room.id });
        endCall(room, 'declined');
      }
    });
    for (const ev of ['call:offer', 'call:answer', 'call:ice']) socket.on(ev, d => {
      if (!d || !calls.has(d.roomId) || !socket.rooms.has(d.roomId)) return;
      const out = { ...d, from: uid };
      if (!d.to) return socket.to(d.roomId).emit(ev, out);
      for (const s of sockets.get(d.to) || []) if (s.rooms.has(d.roomId)) s.emit(ev, out);
    });
    socket.on('call:hangup', (d, ack) => { leaveCall(socket, d && d.roomId); if (typeof ack === 'function') ack({}); });
    socket.on('disconnecting', () => { for (const id of socket.rooms) if (calls.has(id)) leaveCall(socket, id); });
    socket.on('disconnect', () => {
      const set = sockets.get(uid);
      if (set) { set.delete(socket); if (!set.size) sockets.delete(uid); }
      const u = users.get(uid);
      if (u && !socket.data.bg && !isOnline(uid)) {
        u.lastSeen = now();
        for (const id of related(uid)) toUser(id, 'user:offline', { userId: uid, lastSeen: u.lastSeen });
      }
    });
  });
}
// The user's other devices stop ringing once one of them answered or declined.
function stopRinging(room, uid, socket) {
  for (const s of sockets.get(uid) || []) if (s !== socket && !s.rooms.has(room.id)) s.emit('call:cancelled', { roomId: room.id });
}
function leaveCall(socket, roomId) {
  const room = calls.get(roomId);
  if (!room || !socket.rooms.has(roomId)) return;
  socket.leave(roomId);
  const left = (io.sockets.adapter.rooms.get(roomId) || new Set()).size;
  if (left < 2 || (!room.answeredAt && socket.data.uid === room.callerId)) endCall(room, room.answeredAt ? 'answered' : 'missed');
  else io.to(roomId).emit('call:left', { roomId, userId: socket.data.uid });
}
function endCall(room, status) {
  if (!calls.delete(room.id)) return;
  clearTimeout(room.timer);
  if (status !== 'declined') io.to(room.id).emit('call:hangup', { roomId: room.id });
  io.in(room.id).socketsLeave(room.id);
  if (!room.answeredAt) for (const id of room.invitees) if (!room.declined.has(id)) toUser(id, 'call:cancelled', { roomId: room.id });
  const c = chats.get(room.chatId), dur = room.answeredAt ? Math.round((now() - room.answeredAt) / 1000) : 0;
  for (const id of [room.callerId, ...room.invitees]) {
    const u = users.get(id);
    if (u) u.calls.push({ id: room.id, chatId: room.chatId, name: c ? chatName(c, id) : '', kind: room.kind,
      dir: id === room.callerId ? 'outgoing' : 'incoming', status, t: room.startedAt, dur });
  }
}

// ---------------------------------------------------------------- timers: reminders, disappearing messages
setInterval(() => {
  const t = now();
  for (let i = reminders.length - 1; i >= 0; i--) if (reminders[i].remindAt <= t) {
    const [r] = reminders.splice(i, 1);
    toUser(r.userId, 'reminder:due', { id: r.id, chatId: r.chatId, msgId: r.msgId, preview: r.preview, remindAt: r.remindAt });
  }
  for (const m of [...messages.values()]) if (m.expiresAt && m.expiresAt <= t) removeMessage(m);
}, 1000);

const server = http.createServer((req, res) => { handle(req, res); });
setupSockets(server);
server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log(`listening http://127.0.0.1:${server.address().port}`);
});
