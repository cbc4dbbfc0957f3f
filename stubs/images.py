"""Stand-in for the app's image server (the thumbnail service that `image.server` names).

Plugged into stubs/backend.py, which calls handle() for every path it does not serve itself.
The client asks
    GET <image.server path>?&ua=<useragent>[&f=<format>]&g=<clip id>&w=<width>&h=<height>
and gets back a real PNG of width x height pixels (8-bit RGB, written with zlib and struct),
coloured after the clip id, over HTTP/1.1 with Content-Length. The `ua` and `f` parameters are
accepted and ignored: the image is always PNG, the one format every MIDP handset decodes.
An id that is not in the back end's catalogue gives 404 with an empty body.
"""
import struct
import sys
import zlib

PATH = "/irslv"
DEFAULT_W, DEFAULT_H = 60, 44
MAX_SIDE = 640


def _catalogue_ids():
    """The clip ids (`G`) of the back end's catalogue, or None when the back end has none."""
    for name in ("__main__", "backend"):
        mod = sys.modules.get(name)
        ids = getattr(mod, "clip_ids", None)
        if callable(ids):
            return set(ids())
    return None


def _chunk(kind, data):
    return (struct.pack(">I", len(data)) + kind + data
            + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))


def draw_png(clip_id, width, height):
    """A width x height PNG: a background colour taken from the clip id, a darker frame and a
    diagonal band, so that two ids and two sizes never give the same picture."""
    c = zlib.crc32(clip_id.encode("utf-8")) & 0xffffff
    bg = bytes(((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff))
    fg = bytes(v // 3 for v in bg)
    rows = []
    for y in range(height):
        row = bytearray(b"\x00")  # filter type 0 (None)
        for x in range(width):
            edge = x == 0 or y == 0 or x == width - 1 or y == height - 1
            band = abs(x * height - y * width) < width * 2
            row += fg if (edge or band) else bg
        rows.append(bytes(row))
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + _chunk(b"IHDR", ihdr)
            + _chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + _chunk(b"IEND", b""))


def _side(query, key, default):
    try:
        v = int(query.get(key, default))
    except ValueError:
        return None
    return v if 0 < v <= MAX_SIDE else None


def handle(method, path, query, headers, body):
    if not path.startswith(PATH):
        return None
    if method != "GET":
        return 405, {"Allow": "GET"}, b""
    clip_id = query.get("g", "")
    known = _catalogue_ids()
    if not clip_id or (known is not None and clip_id not in known):
        return 404, {"Content-Type": "text/plain"}, b""
    w, h = _side(query, "w", DEFAULT_W), _side(query, "h", DEFAULT_H)
    if w is None or h is None:
        return 400, {"Content-Type": "text/plain"}, b""
    return 200, {"Content-Type": "image/png"}, draw_png(clip_id, w, h)
