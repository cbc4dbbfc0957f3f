#!/usr/bin/env python3
"""Stand-in for the app's back end: the settings (config) server and the search server.

One HTTP/1.1 server on 127.0.0.1 (port 80 by default, --port to change; with network.do_testing
false the app sends both the settings fetch and the search to port 80). Dispatch by path:
  - the settings path (/cgi-bin/settings.cgi, the JAD's Settings-URL) and /search: served here;
  - anything else is offered to stubs/streaming.py and stubs/images.py when present. Each exposes
    handle(method, path, query_dict, headers, body) -> (status, headers_dict, body_bytes), or None
    when the path is not theirs.

Settings: GET <settings path>?&cfg=..&uid=..&dt=..&platform=..&clientver=..&cfgver=..
  Answers 304 (empty) when cfgver equals CFGVER, else 200 with this plain XML config (read by the
  app's ConfigParser):
    <Config>
      <cfgver>1</cfgver>                 text-only elements under the root: Settings entries
      <http.server_name>Videos</http.server_name>
      <image.server>http://127.0.0.1/irslv?</image.server> ...
      <CH><n>Videos</n><s>127.0.0.1</s><p>80</p><ds>e_VTV_CLIPS</ds></CH>   channels (data sets)
      <TH><name>Blue</name><nrbo>0xeaebf0</nrbo>...</TH>   colour themes, ColorTheme's short keys
      <LD><lp>4</lp>...</LD>                               layout overrides, LayoutDefaults codes
      <E><k>901</k><v>&lt;img txt="Play"/&gt;</v></E>      an entry whose key is no XML name: the
                                                           %901 macros of the action labels (ICONS)
    </Config>
  ds is a number or SearchFlags names joined by '|'.

Search: POST /search?v=1, body {Rq:{V:1.004,RC:{DS:..,VT:..[,W:..][,mw:..][,SC:..][,os:..][,RPR:..][,PN:..]}}}
  (W, SC and os %xx-encoded). Searches CATALOGUE. Reply (XML, UTF-8):
    <VtvRsps><SC>token</SC><xht>hint</xht>
      <CF>..</CF> folded rows (a category) / <CI><uh>title, &lt;em&gt; marks</uh><hh>..</hh><os>..</os>
      <G>clip id</G><fc>..</fc><mw>..</mw><XAI><uh>Play%901 </uh><os>fl:g:..</os></XAI>..</CI>
      <od>token</od></VtvRsps>          od only while more rows remain
  - W given: new search. VT:1 (numeric tap): W is keypad digits, each space-separated group must
    prefix a title word spelled in keypad digits; VT:0 (multi-tap): letters, prefix, any case.
  - a clip row's actions: Play (fl:g:..), Related (vp:rel:..), More info (vp:mi:..), Share
    (sl:gid=<id>, the watch link the app appends to share.link) and Pronounce
    (sau:http://127.0.0.1/say/<id>.wav).
  - os vp:mi:<id>: the clip's details page; vp:rel:<id>: related clips; vp:cat:<name>: a category;
    fl:g:<id>~..: a play notice, acknowledged with one row; n:...: continuation of a list.
  - no W and no os: the home list (categories, then clips), whatever SC says.
  An action's uh is its tooltip text and a %N macro (key, digits, a space) whose config entry
  <img txt=".."/> is the label of its box.
  SC and od are the same self-contained token n:<offset>:<list>. DS picks videos
  (e_VTV_CLIPS) and/or music (e_VTV_MUSIC); RPR rows per reply (6 if absent).

Pronounce: GET /say/<id>.wav: a short tone as a WAV (8 kHz, 8 bit, mono, half a second) standing in
  for the spoken title; 404 for an unknown id.
"""
import argparse
import importlib
import io
import math
import os
import re
import sys
import urllib.parse
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

HOST = "127.0.0.1"
CFGVER = "2"
CLIPS, MUSIC = 0x01000000, 0x00010000

# id, data space, category, title, description, seconds
CATALOGUE = [
    ("v01", CLIPS, "Trailers", "Star Voyage trailer", "First look at the space saga", 130),
    ("v02", CLIPS, "Trailers", "Starlight Express teaser", "A musical on rails", 95),
    ("v03", CLIPS, "Trailers", "Desert Storm Rising", "War drama set in the dunes", 142),
    ("v04", CLIPS, "Trailers", "The Last Harbor", "A fishing town keeps a secret", 121),
    ("v05", CLIPS, "Trailers", "Midnight Train", "Thriller on the night express", 110),
    ("v06", CLIPS, "Sports", "Soccer goals of the week", "Ten best goals of the league", 300),
    ("v07", CLIPS, "Sports", "Tennis final highlights", "Five sets in the summer heat", 420),
    ("v08", CLIPS, "Sports", "Surfing big waves", "Riders on the winter swell", 240),
    ("v09", CLIPS, "Sports", "Marathon finish line", "The last mile in slow motion", 180),
    ("v10", CLIPS, "Sports", "Skateboard street tricks", "Kickflips in the old town", 150),
    ("v11", CLIPS, "News", "Storm hits the coast", "Winds close the harbor roads", 90),
    ("v12", CLIPS, "News", "Space station resupply", "Cargo ship docks on time", 75),
    ("v13", CLIPS, "News", "City marathon record", "A new course record falls", 60),
    ("v14", CLIPS, "News", "Solar car race", "Students cross the desert by sun", 140),
    ("v15", CLIPS, "Comedy", "Cat versus printer", "The printer did not win", 45),
    ("v16", CLIPS, "Comedy", "Stand up night", "Jokes about the morning bus", 600),
    ("v17", CLIPS, "Comedy", "Dog learns to surf", "Patience and a lot of sand", 70),
    ("v18", CLIPS, "Comedy", "Office chair race", "Friday afternoon at the office", 55),
    ("v19", CLIPS, "Nature", "Whales of the north", "Songs under the ice", 360),
    ("v20", CLIPS, "Nature", "Desert flowers bloom", "One rain, a thousand colours", 200),
    ("v21", CLIPS, "Nature", "Storm chasers", "Following the supercell", 330),
    ("v22", CLIPS, "Nature", "Night sky time lapse", "Stars over the mountain lake", 120),
    ("v23", CLIPS, "Cooking", "Pasta in ten minutes", "Garlic, oil and good timing", 600),
    ("v24", CLIPS, "Cooking", "Street food tour", "Noodles, skewers and sweets", 480),
    ("v25", CLIPS, "Cooking", "Sourdough starter", "Flour, water and a week", 540),
    ("m01", MUSIC, "Rock", "Stairway riff lesson", "Guitar lesson for beginners", 400),
    ("m02", MUSIC, "Rock", "Stone road live", "Live at the summer festival", 310),
    ("m03", MUSIC, "Rock", "Thunder drums solo", "Four minutes of drums", 250),
    ("m04", MUSIC, "Pop", "Summer stars medley", "The hits of the season", 280),
    ("m05", MUSIC, "Pop", "Dance all night", "Official video", 215),
    ("m06", MUSIC, "Pop", "Paper hearts", "Acoustic version", 190),
    ("m07", MUSIC, "Jazz", "Blue note evening", "Quartet in the old club", 520),
    ("m08", MUSIC, "Jazz", "Saxophone sunrise", "Solo on the harbor wall", 330),
    ("m09", MUSIC, "Classical", "Moonlight sonata", "Piano, first movement", 360),
    ("m10", MUSIC, "Classical", "Spring from the seasons", "Strings in the cathedral", 210),
]
BY_ID = {c[0]: c for c in CATALOGUE}
KEYPAD = {}
for _digit, _letters in zip("23456789", ("abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz")):
    for _ch in _letters:
        KEYPAD[_ch] = _digit

# ColorTheme's short keys with its built-in colours; a theme replaces the accent ones.
THEME_BASE = {"nrbo": 0xeaebf0, "nrbe": 0xffffff, "srb": 0x303030, "nrtxtc": 0x000000, "srtxtc": 0xffffff,
              "sabg": 0xb0b0b0, "sabgl": 0xa0a0a0, "satc": 0x000000, "natc": 0xffffff, "tttxtc": 0x000000,
              "tibc": 0x0e1010, "titc": 0xffffff, "stel": 0x000000, "txtbo": 0x000000, "csdc": 0x000000,
              "tbtxtc": 0x000000, "tbbg": 0xffffff, "stxtbg": 0x303030, "ntbbg": 0xffffff, "ttbg": 0xffffff,
              "dtxtc": 0xdadada, "smtxtc": 0xffffff, "nmtxtc": 0x000000, "mbbg": 0xdadada, "mbtl": 0x000000,
              "smbg": 0x303030, "statc": 0x000000, "moboc": 0x000000, "mbg": 0xdadada, "srtcfsl": 0xffffff}
THEMES = [("Blue", 0x2040a0), ("Graphite", 0x404040)]
# The action boxes' labels: config entries the actions' %N macros name.
ICONS = {"Play": "901", "Related": "902", "More info": "903", "Share": "904", "Pronounce": "905"}
ICON_TEXT = {"901": "Play", "902": "Related", "903": "Info", "904": "Share", "905": "Say"}


def clip_ids():
    """The ids (G) of the catalogue; stubs/images.py draws thumbnails only for these."""
    return [c[0] for c in CATALOGUE]


# ---------------------------------------------------------------------------------- settings
def config_xml():
    out = ["<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<Config>"]
    entries = [
        ("cfgver", CFGVER),
        ("http.server_name", "Videos"),
        ("upgrade", "0"),
        ("image.enabled", "true"),
        ("image.server", "http://%s/irslv?" % HOST),
        ("resolver_ip", "%s:80" % HOST),
    ]
    for k, v in entries:
        out.append("<%s>%s</%s>" % (k, escape(v), k))
    for name, ds in (("Videos", "e_VTV_CLIPS"), ("Music", "e_VTV_MUSIC"), ("All", "e_VTV_CLIPS|e_VTV_MUSIC")):
        out.append("<CH><n>%s</n><s>%s</s><p>80</p><ds>%s</ds></CH>" % (name, HOST, ds))
    for name, base in THEMES:
        colours = "".join("<%s>0x%06x</%s>" % (k, base if k in ("srb", "tibc", "smbg", "stxtbg") else v, k)
                          for k, v in THEME_BASE.items())
        out.append("<TH><name>%s</name>%s</TH>" % (name, colours))
    out.append("<LD><lp>4</lp><rp>20</rp><ttp>2</ttp><tbp>2</tbp></LD>")
    for k, v in ICON_TEXT.items():
        out.append("<E><k>%s</k><v>%s</v></E>" % (k, escape('<img txt="%s"/>' % v)))
    out.append("</Config>")
    return "\n".join(out).encode("utf-8")


def settings(query):
    if query.get("cfgver") == CFGVER:
        return 304, {}, b""
    return 200, {"Content-Type": "text/xml; charset=UTF-8"}, config_xml()


# ------------------------------------------------------------------------------------ search
REQUEST = re.compile(r"RC:\{DS:(?P<DS>-?\d+),VT:(?P<VT>\d+)(?:,W:(?P<W>.*?))?(?:,mw:(?P<mw>.*?))?"
                     r"(?:,SC:(?P<SC>[^,]*))?(?:,os:(?P<os>[^,]*))?(?:,RPR:(?P<RPR>\d+))?"
                     r"(?:,PN:(?P<PN>\d+))?\}\}\}\s*$", re.S)


def parse_request(body):
    m = REQUEST.search(body.decode("latin-1"))
    if not m:
        return None
    rq = {k: (v or "") for k, v in m.groupdict().items()}
    for k in ("W", "SC", "os"):  # the client's %xx form (UrlUtils.urlEncode)
        rq[k] = re.sub(r"%([0-9a-fA-F]{2})", lambda x: chr(int(x.group(1), 16)), rq[k])
    return rq


def spell(word, numeric):
    word = word.lower()
    return "".join(KEYPAD.get(ch, ch) for ch in word) if numeric else word


def match(title, w, numeric):
    """The title with the matched prefixes in <em>, or None when a group matches no word."""
    words = re.findall(r"[A-Za-z0-9]+|[^A-Za-z0-9]+", title)
    marks = {}
    for group in w.lower().split():
        for i, word in enumerate(words):
            if word[0].isalnum() and i not in marks and spell(word, numeric).startswith(group):
                marks[i] = len(group)
                break
        else:
            return None
    return "".join("<em>%s</em>%s" % (word[:marks[i]], word[marks[i]:]) if i in marks else word
                   for i, word in enumerate(words))


def in_space(clip, ds):
    return not (ds & (CLIPS | MUSIC)) or bool(clip[1] & ds)


def clip_row(clip, title=None):
    cid, _, cat, name, desc, secs = clip
    return ("CI", [("uh", title or name), ("hh", "%s (%d:%02d)" % (desc, secs // 60, secs % 60)),
                   ("os", "vp:mi:" + cid), ("G", cid), ("fc", cat.lower()), ("mw", cat.lower())],
            [("Play", "fl:g:%s~%s~0" % (cid, cid)), ("Related", "vp:rel:" + cid),
             ("More info", "vp:mi:" + cid), ("Share", "sl:gid=" + cid),
             ("Pronounce", "sau:http://%s/say/%s.wav" % (HOST, cid))])


def list_rows(spec, vt, ds):
    """All rows of a list: h (home), q:<w> (search), vp:rel:<id>, vp:cat:<name>."""
    clips = [c for c in CATALOGUE if in_space(c, ds)]
    if spec == "h":
        cats = []
        for c in clips:
            if c[2] not in cats:
                cats.append(c[2])
        return ([("CF", [("uh", "More in " + cat), ("os", "vp:cat:" + cat)], []) for cat in cats]
                + [clip_row(c) for c in clips])
    if spec.startswith("q:"):
        w = urllib.parse.unquote(spec[2:])
        rows = []
        for c in clips:
            title = match(c[3], w, vt == "1")
            if title is not None:
                rows.append(clip_row(c, title))
        return rows
    if spec.startswith("vp:rel:") and spec[7:] in BY_ID:
        me = BY_ID[spec[7:]]
        return [clip_row(c) for c in CATALOGUE if c[2] == me[2] and c is not me]
    if spec.startswith("vp:cat:"):
        return [clip_row(c) for c in clips if c[2] == spec[7:]]
    return []


def single_row(os_):
    """The one row of a details page (vp:mi:) or of a play notice (fl:g:)."""
    cid = os_[6:] if os_.startswith("vp:mi:") else os_[5:].split("~")[0]
    clip = BY_ID.get(cid)
    if clip is None:
        return []
    cid, _, cat, name, desc, secs = clip
    if os_.startswith("fl:"):
        return [("CI", [("uh", "Playing " + name), ("hh", desc), ("os", "vp:rel:" + cid), ("G", cid)], [])]
    return [("CI", [("uh", name), ("hh", "%s. %s, %d:%02d." % (desc, cat, secs // 60, secs % 60)),
                    ("os", "fl:g:%s~%s~0" % (cid, cid)), ("G", cid), ("fc", cat.lower())],
             [("Play", "fl:g:%s~%s~0" % (cid, cid)), ("Related", "vp:rel:" + cid)])]


def reply(rows, token_list, offset, rpr, hint):
    page = rows[offset:offset + rpr]
    more = offset + rpr < len(rows)
    token = "n:%d:%s" % (offset + rpr, token_list) if more else ""
    out = ["<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<VtvRsps>"]
    if token:
        out.append("<SC>%s</SC>" % escape(token))
    out.append("<xht>%s</xht>" % escape(hint))
    for tag, fields, actions in page:
        parts = ["<%s>%s</%s>" % (k, escape(v), k) for k, v in fields]
        parts += ["<XAI><uh>%s</uh><os>%s</os></XAI>" % (escape("%s%%%s " % (u, ICONS[u])), escape(o))
                  for u, o in actions]
        out.append("<%s>%s</%s>" % (tag, "".join(parts), tag))
    if token:
        out.append("<od>%s</od>" % escape(token))
    out.append("</VtvRsps>")
    return 200, {"Content-Type": "text/xml; charset=UTF-8"}, "\n".join(out).encode("utf-8")


def search(body):
    rq = parse_request(body)
    if rq is None:
        return 400, {"Content-Type": "text/plain"}, b"bad request\n"
    ds, vt, rpr = int(rq["DS"]), rq["VT"], int(rq["RPR"] or 6)
    os_, w = rq["os"], rq["W"]
    if w:
        spec, offset = "q:" + urllib.parse.quote(w, safe=""), 0
    elif os_.startswith(("vp:mi:", "fl:")):
        return reply(single_row(os_), "", 0, 1, "")
    elif os_.startswith("vp:"):
        spec, offset = os_, 0
    elif os_.startswith("n:"):
        _, n, spec = os_.split(":", 2)
        offset = int(n)
    else:
        spec, offset = "h", 0
    return reply(list_rows(spec, vt, ds), spec, offset, rpr, "Search" if spec == "h" else "")


def say(path):
    clip = BY_ID.get(path[len("/say/"):-len(".wav")]) if path.endswith(".wav") else None
    if clip is None:
        return 404, {"Content-Type": "text/plain"}, b"not found\n"
    rate, pitch = 8000, 300 + 20 * CATALOGUE.index(clip)
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(128 + int(100 * math.sin(2 * math.pi * pitch * i / rate)) for i in range(rate // 2)))
    return 200, {"Content-Type": "audio/x-wav"}, out.getvalue()


def handle(method, path, query, headers, body):
    """Back end's own paths; None when the path is not ours."""
    if path.endswith("settings.cgi"):
        return settings(query)
    if path == "/search":
        return search(body) if method == "POST" else (405, {"Allow": "POST"}, b"")
    if path.startswith("/say/"):
        return say(path)
    return None


# -------------------------------------------------------------------------------- the server
PLUGINS = []
for _name in ("streaming", "images"):
    try:
        PLUGINS.append(importlib.import_module(_name))
    except ImportError:
        pass


def dispatch(method, path, query, headers, body):
    for h in [handle] + [p.handle for p in PLUGINS]:
        r = h(method, path, query, headers, body)
        if r is not None:
            return r
    return 404, {"Content-Type": "text/plain"}, b"not found\n"


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def _body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def _serve(self, method):
        url = urllib.parse.urlsplit(self.path)
        query = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        status, hdrs, data = dispatch(method, url.path, query, dict(self.headers), self._body())
        self.send_response(status)
        for k, v in hdrs.items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self._serve("GET")

    def do_POST(self):
        self._serve("POST")

    def log_message(self, fmt, *args):
        if os.environ.get("BACKEND_LOG"):
            sys.stderr.write("backend: " + fmt % args + "\n")


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=80)
    a = ap.parse_args()
    ThreadingHTTPServer.allow_reuse_address = True
    srv = ThreadingHTTPServer((HOST, a.port), Handler)
    srv.daemon_threads = True
    print("backend.py listening on %s:%d" % (HOST, a.port), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
