"""Stand-in for the Local Streaming back end: the clip resolver and the packet file server.

Plugged into stubs/backend.py (which imports this module and calls handle()).

Resolver (what the MIDlet's ActRequestTask asks):
    POST /act   body <VtvActReq ..><QueryType>GetUrl</QueryType><g>GID</g></VtvActReq>
    200 text/xml  <Neglected><url0>http://HOST/rtp/GID/0.rtp</url0><url1>..</url1>..</Neglected>
                  (the URLs in play order, read by the MIDlet's StreamParser + NeglectedHandler)
    404 for an unknown GID or a body that is not a GetUrl request.

Packet files (what PrefetchTask downloads), generated here for real:
    GET /rtp/GID/N.rtp  records of [u16 big-endian length L][L bytes: one RTP packet]
    - video: payload type 96, H.263-1998 (RFC 4629) packets, 90 kHz clock, 10 frames/s;
    - audio: payload type 97, AMR octet-aligned (RFC 4867) 12.2 kbit/s frames, 8 kHz, 20 ms;
    - packets are interleaved by time; sequence numbers and timestamps are file-relative (from 0,
      always below 2^31), one sequence space per payload type, as PrefetchTask rebases them;
    - clips with GID ending in "-a" are audio only.
    Range "bytes=N-" is answered 206 with the rest; N at or past the end gives 416.

Clips: "clipN" / "clipN-a" have N files (1..9); any other GID of letters, digits, '.', '_' or
'-' has 2 files; "missing" (and anything else) is unknown. Files of a GID starting with "slow"
are answered after SLOW_SECONDS, as over a slow link. The payload bytes are a deterministic
function of (GID, file, packet).
"""
import re
import struct
import time
import xml.etree.ElementTree as ET

SECONDS_PER_FILE = 2
VIDEO_FPS = 10
AUDIO_FRAME_MS = 20
SLOW_SECONDS = 1.0


def clip_files(gid):
    """Number of packet files of a known clip, or 0."""
    m = re.fullmatch(r"clip([1-9])(-a)?", gid or "")
    if m:
        return int(m.group(1))
    return 2 if gid != "missing" and re.fullmatch(r"[\w.-]+", gid or "") else 0


def rtp(pt, seq, ts, payload, marker=False):
    return struct.pack(">BBHII", 0x80, (0x80 if marker else 0) | pt, seq & 0xFFFF, ts, 0x12345678) + payload


def filler(gid, n, i, size):
    """Deterministic bytes for a packet body."""
    seed = (sum(gid.encode()) * 7919 + n * 104729 + i * 31) & 0xFFFFFFFF
    out = bytearray()
    while len(out) < size:
        seed = (seed * 1103515245 + 12345) & 0x7FFFFFFF
        out.append((seed >> 16) & 0xFF)
    return bytes(out)


def h263_frame(gid, n, frame):
    """One QCIF H.263 picture as an RFC 4629 packet: payload header with P=1, then the picture
    header (PSC without its two leading zero bytes, TR, PTYPE for QCIF, intra) and picture data."""
    tr = frame & 0xFF
    # bits after the PSC's 0x0000: "100000" + TR(8) + PTYPE "10" "0" "0" "0" "010"(QCIF) "0"(I)
    bits = "100000" + format(tr, "08b") + "10000" + "010" + "0" + "0000" + "01000" + "0"
    bits += "0" * (-len(bits) % 8)
    header = int(bits, 2).to_bytes(len(bits) // 8, "big")
    size = 400 if frame % 10 == 0 else 120
    return b"\x04\x00" + header + filler(gid, n, frame, size)


def amr_frame(gid, n, frame):
    """One AMR 12.2 kbit/s frame, octet-aligned: CMR 15, ToC F=0 FT=7 Q=1, 31 speech bytes."""
    return b"\xf0\x3c" + filler(gid, n, 100000 + frame, 31)


def make_file(gid, n):
    """Bytes of packet file n of a clip."""
    audio_only = gid.endswith("-a")
    events = []
    frames = SECONDS_PER_FILE * VIDEO_FPS
    if not audio_only:
        for f in range(frames):
            events.append((f * 1000 // VIDEO_FPS, 0, f))
    for f in range(SECONDS_PER_FILE * 1000 // AUDIO_FRAME_MS):
        events.append((f * AUDIO_FRAME_MS, 1, f))
    events.sort()
    out = bytearray()
    for _ms, kind, f in events:
        if kind == 0:
            pkt = rtp(96, f, f * (90000 // VIDEO_FPS), h263_frame(gid, n, f), marker=True)
        else:
            pkt = rtp(97, f, f * (8000 * AUDIO_FRAME_MS // 1000), amr_frame(gid, n, f))
        out += struct.pack(">H", len(pkt)) + pkt
    return bytes(out)


def act_reply(gid, host):
    urls = "".join("<url%d>http://%s/rtp/%s/%d.rtp</url%d>" % (i, host, gid, i, i) for i in range(clip_files(gid)))
    return ("<Neglected>%s</Neglected>" % urls).encode()


def handle(method, path, query, headers, body):
    if path == "/act" and method == "POST":
        try:
            req = ET.fromstring(body.decode("utf-8"))
            gid = req.findtext("g") if req.tag == "VtvActReq" and req.findtext("QueryType") == "GetUrl" else None
        except (ET.ParseError, UnicodeDecodeError):
            gid = None
        if not clip_files(gid):
            return 404, {"Content-Type": "text/plain"}, b"unknown clip\n"
        host = headers.get("Host") or headers.get("host") or "127.0.0.1"
        return 200, {"Content-Type": "text/xml; charset=UTF-8"}, act_reply(gid, host)
    m = re.fullmatch(r"/rtp/([^/]+)/(\d+)\.rtp", path)
    if m and method == "GET":
        gid, n = m.group(1), int(m.group(2))
        if n >= clip_files(gid):
            return 404, {"Content-Type": "text/plain"}, b"no such file\n"
        if gid.startswith("slow"):
            time.sleep(SLOW_SECONDS)
        data = make_file(gid, n)
        rng = headers.get("Range") or headers.get("range")
        if rng:
            r = re.fullmatch(r"bytes=(\d+)-", rng.strip())
            start = int(r.group(1)) if r else 0
            if start >= len(data):
                return 416, {"Content-Range": "bytes */%d" % len(data)}, b""
            return 206, {"Content-Type": "application/octet-stream",
                         "Content-Range": "bytes %d-%d/%d" % (start, len(data) - 1, len(data))}, data[start:]
        return 200, {"Content-Type": "application/octet-stream"}, data
    return None

