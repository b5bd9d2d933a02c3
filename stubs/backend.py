#!/usr/bin/env python3
# Stand-in for the xget app's backend server, which can't be had here: a small working replacement of the endpoints the app calls.
# Standard library only; all state in memory.
import argparse, datetime, json, mimetypes, os, threading, time, urllib.request
from html.parser import HTMLParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlencode, urljoin, urlparse

VIDEO_EXTS = (".mp4", ".webm", ".mkv", ".mov", ".m4v", ".m3u8", ".avi", ".flv")
UA = {"User-Agent": "Mozilla/5.0 (stub backend)"}
LOCK = threading.Lock()
USERS, TOKENS, DOWNLOADS, ORDERS = {}, {}, {}, []  # user_id->user, token->user_id, (uid, date)->n
CONF = argparse.Namespace()


def get_user(uid):
    """Returns (user, created); call with LOCK held."""
    if uid in USERS:
        return USERS[uid], False
    USERS[uid] = {"user_id": uid, "email": "", "display_name": "", "photo_url": "",
                  "membership_expires_at": None, "devices": {}, "last_device": ""}
    return USERS[uid], True


def is_member(user):
    exp = user and user.get("membership_expires_at")
    if not exp:
        return False
    try:
        if len(exp) == 10:  # bare date: valid through that day
            return datetime.date.fromisoformat(exp) >= datetime.date.today()
        t = datetime.datetime.fromisoformat(exp)
    except ValueError:
        return False
    now = datetime.datetime.now(datetime.timezone.utc) if t.tzinfo else datetime.datetime.now()
    return t > now


def is_video_url(url):
    return urlparse(url).path.lower().endswith(VIDEO_EXTS)


def head_size(url):
    try:
        req = urllib.request.Request(url, method="HEAD", headers=UA)
        with urllib.request.urlopen(req, timeout=5) as r:
            n = r.headers.get("Content-Length")
            return int(n) if n and n.isdigit() else None
    except Exception:
        return None


class MediaFinder(HTMLParser):
    def __init__(self):
        super().__init__()
        self.title, self.in_title, self.links = "", False, []  # links: (href, label or None)

    def handle_starttag(self, tag, attrs):
        a = dict(attrs)
        label = next((a[k] for k in ("label", "res", "data-res", "title") if a.get(k)), None)
        if tag in ("video", "source") and a.get("src"):
            self.links.append((a["src"], label))
        elif tag == "a" and a.get("href") and is_video_url(a["href"]):
            self.links.append((a["href"], label))
        elif tag == "title":
            self.in_title = True

    def handle_endtag(self, tag):
        self.in_title = self.in_title and tag != "title"

    def handle_data(self, data):
        self.title += data if self.in_title else ""


def parse_video(url):
    """Returns (code, msg, data)."""
    if urlparse(url).scheme not in ("http", "https"):
        return 1, "无法访问该链接", None
    name = unquote(urlparse(url).path.rstrip("/").rsplit("/", 1)[-1]) or url
    one = lambda u: (0, "ok", {"title": name, "resolutions": [{"label": "视频 1", "url": u, "size": head_size(u)}]})
    if is_video_url(url):
        return one(url)
    try:
        with urllib.request.urlopen(urllib.request.Request(url, headers=UA), timeout=10) as r:
            final = r.geturl()
            if r.headers.get("Content-Type", "").lower().startswith("video/"):
                return one(final)
            html = r.read(5 * 1024 * 1024).decode(r.headers.get_content_charset() or "utf-8", "replace")
    except Exception:
        return 1, "无法访问该链接", None
    finder = MediaFinder()
    finder.feed(html)
    seen, res = set(), []
    for href, label in finder.links:
        abs_url = urljoin(final, href.strip())
        if abs_url in seen or urlparse(abs_url).scheme not in ("http", "https"):
            continue
        seen.add(abs_url)
        res.append({"label": label or f"视频 {len(res) + 1}", "url": abs_url, "size": head_size(abs_url)})
    if not res:
        return 1, "未找到视频", None
    return 0, "ok", {"title": finder.title.strip() or name, "resolutions": res}


def load_plans():
    with open(CONF.plans, encoding="utf-8") as f:
        d = json.load(f)
    return d.get("plans", []), d.get("retention", [])


def plan_by_tag(tag):
    plans, retention = load_plans()
    return next((x for x in retention + plans if x.get("tag") == tag), None)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send_json(self, obj, status=200):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, code=0, msg="ok", data=None, status=200):
        self.send_json({"code": code, "msg": msg, "data": data}, status)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        try:
            d = json.loads(self.rfile.read(n) or b"{}")
            return d if isinstance(d, dict) else None
        except ValueError:
            return None

    def token_user(self):
        auth = self.headers.get("Authorization", "")
        return TOKENS.get(auth[7:].strip()) if auth.startswith("Bearer ") else None

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        p = u.path
        if p.startswith("/files/") and CONF.static:
            return self.serve_file(unquote(p[len("/files/"):]))
        if p == "/api/version":
            return self.send_json({"payment_mode": CONF.payment_mode})
        if p == "/api/alipay/plans":
            return self.send_json({"data": load_plans()[0]})
        if p == "/api/alipay/retention":
            return self.send_json({"data": plan_by_tag(q.get("tag"))})
        if p == "/auth/user":
            with LOCK:
                uid = self.token_user()
                if uid is None:
                    return self.reply(401, "未授权")
                us = USERS[uid]
                return self.reply(data={"id": uid, "email": us["email"], "displayName": us["display_name"] or None,
                                        "photoUrl": us["photo_url"] or None, "deviceId": us["last_device"],
                                        "membershipExpiresAt": us["membership_expires_at"]})
        if p == "/api/download/check":
            uid = q.get("user_id") or q.get("device_id")
            if not uid:
                return self.reply(400, "缺少 user_id")
            limit = CONF.daily_limit
            with LOCK:
                member = is_member(USERS.get(uid))
                used = DOWNLOADS.get((uid, datetime.date.today().isoformat()), 0)
            can, msg = (True, "会员无限下载") if member else (False, "该功能仅限会员使用") if limit <= 0 else \
                (True, f"今日还可免费下载 {limit - used} 次") if used < limit else (False, "今日免费下载次数已用完")
            return self.reply(data={"canDownload": can, "dailyLimit": max(limit, 0), "message": msg})
        if p == "/api/video/parse":
            if not q.get("url"):
                return self.reply(400, "缺少 url")
            code, msg, data = parse_video(q["url"].strip())
            return self.reply(code, msg, data)
        self.reply(404, "接口不存在", status=404)

    def bare(self, status, **headers):
        self.send_response(status)
        for k, v in {"Content-Length": "0", **headers}.items():
            self.send_header(k.replace("_", "-"), v)
        self.end_headers()

    def do_HEAD(self):
        p = urlparse(self.path).path
        if p.startswith("/files/") and CONF.static:
            return self.serve_file(unquote(p[len("/files/"):]), head=True)
        self.bare(404)

    def do_POST(self):
        p = urlparse(self.path).path
        b = self.body()
        if b is None:
            return self.reply(400, "请求格式错误")
        if p == "/auth/google":
            return self.reply(1, "请使用网页登录")
        uid = str(b.get("user_id") or "")
        if not uid and p in ("/api/auth/device-register", "/api/alipay/app/create", "/api/alipay/app/create_by_tag",
                             "/stub/token", "/stub/membership"):
            return self.reply(400, "缺少 user_id")
        if p == "/api/auth/device-register":
            with LOCK:
                us, created = get_user(uid)
                self.record_device(us, b)
                data = {k: us[k] for k in ("user_id", "email", "display_name", "photo_url", "membership_expires_at")}
            return self.reply(data={**data, "created": created})
        if p == "/auth/device":
            with LOCK:
                uid = self.token_user()
                if uid is None:
                    return self.reply(401, "未授权")
                self.record_device(USERS[uid], b)
            return self.reply()
        if p == "/api/download/record":
            key = (uid or str(b.get("device_id") or ""), datetime.date.today().isoformat())
            if not key[0]:
                return self.reply(400, "缺少 user_id")
            with LOCK:
                DOWNLOADS[key] = DOWNLOADS.get(key, 0) + 1
            return self.reply()
        if p in ("/api/alipay/app/create", "/api/alipay/app/create_by_tag"):
            if p.endswith("create_by_tag"):
                plan = plan_by_tag(b.get("tag"))
            else:
                plans, retention = load_plans()
                plan = next((x for x in plans + retention if str(x.get("id")) == str(b.get("plan_id"))), None)
            if plan is None:
                return self.reply(404, "套餐不存在")
            with LOCK:
                no = datetime.datetime.now().strftime("%Y%m%d%H%M%S") + f"{len(ORDERS) + 1:05d}"
                ORDERS.append({"out_trade_no": no, "user_id": uid, "plan_id": plan["id"],
                               "amount": plan["price"], "status": "unpaid"})
            s = urlencode({"out_trade_no": no, "total_amount": plan["price"], "subject": plan["name"],
                           "user_id": uid}, quote_via=quote)
            return self.reply(data={"orderString": s})
        if p == "/stub/token":
            if not b.get("token"):
                return self.reply(400, "缺少 token")
            with LOCK:
                us, _ = get_user(uid)
                us.update({k: str(b[k]) for k in ("email", "display_name") if b.get(k) is not None})
                TOKENS[str(b["token"])] = uid
            return self.reply()
        if p == "/stub/membership":
            with LOCK:
                get_user(uid)[0]["membership_expires_at"] = b.get("expires_at")
            return self.reply()
        self.reply(404, "接口不存在", status=404)

    @staticmethod
    def record_device(us, b):
        dev = str(b.get("device_id") or "")
        if dev:
            us["devices"][dev] = {k: b.get(k) for k in ("model", "android_version", "app_version")}
            us["last_device"] = dev

    def serve_file(self, rel, head=False):
        parts = rel.replace("\\", "/").split("/")
        path = os.path.join(CONF.static, *parts)
        if ".." in parts or not os.path.isfile(path):
            return self.reply(404, "文件不存在", status=404)
        size = os.path.getsize(path)
        start, end, status = 0, size - 1, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes=") and "," not in rng and "-" in rng:
            a, _, z = rng[6:].strip().partition("-")
            if a.isdigit() and (z == "" or z.isdigit()) and (z == "" or int(z) >= int(a)):
                start, status = int(a), 206
                end = min(int(z), size - 1) if z else size - 1
                if start >= size:
                    return self.bare(416, Content_Range=f"bytes */{size}")
        self.send_response(status)
        self.send_header("Content-Type", mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_header("Content-Length", str(end - start + 1))
        self.send_header("Accept-Ranges", "bytes")
        if status == 206:
            self.send_header("Content-Range", f"bytes {start}-{end}/{size}")
        self.end_headers()
        if head:
            return
        with open(path, "rb") as f:
            f.seek(start)
            left = end - start + 1
            while left > 0 and (chunk := f.read(min(64 * 1024, left))):
                self.wfile.write(chunk)
                left -= len(chunk)
                if CONF.rate:  # bytes per second, so that a download can be paused halfway
                    time.sleep(len(chunk) / CONF.rate)


def main():
    ap = argparse.ArgumentParser(description="xget backend stand-in")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--static", default=None)
    ap.add_argument("--plans", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "plans.json"))
    ap.add_argument("--daily-limit", type=int, default=3)
    ap.add_argument("--payment-mode", default="app")
    ap.add_argument("--rate", type=int, default=0)
    ap.parse_args(namespace=CONF)
    if CONF.static:
        CONF.static = os.path.abspath(CONF.static)
    server = ThreadingHTTPServer((CONF.host, CONF.port), Handler)
    print(f"listening on http://{CONF.host}:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
