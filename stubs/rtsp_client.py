#!/usr/bin/env python3
"""Stand-in for the handset's own media player, as the MIDlet's Local Streaming hands it a URL.

Give it the rtsp:// URL the MIDlet handed to the platform (MicroEmulator logs "MIDlet requests
that the device handle the following URL: rtsp://127.0.0.1:PORT/..."):

    python3 stubs/rtsp_client.py 'rtsp://127.0.0.1:PORT/video.3gp?&pt=midp&gid=v17&...'

It speaks RTSP/1.0 to the MIDlet (OPTIONS, DESCRIBE, SETUP for every a=control track of the SDP
with its own client_port pair, PLAY), receives RTP on the even ports and RTCP on the odd ones until
every track has sent its BYE (or --timeout seconds pass with nothing received), then TEARDOWN.

It prints the RTSP replies' status lines, the SDP's m= and a=control lines, then one line per
track:  track=1 port=P pt=96 packets=N first_seq=S last_seq=L bye=yes
With --dump FILE it writes every received RTP packet as [u16 big-endian length][packet], in
arrival order (all tracks), the format the packet files use.
"""
import argparse
import re
import select
import socket
import struct
import sys
import time


def request(sock, rfile, method, url, cseq, headers=()):
    msg = "%s %s RTSP/1.0\r\nCSeq: %d\r\n" % (method, url, cseq)
    for h in headers:
        msg += h + "\r\n"
    sock.sendall((msg + "\r\n").encode())
    status = rfile.readline().decode().strip()
    hdrs = {}
    while True:
        line = rfile.readline().decode()
        if line in ("\r\n", "\n", ""):
            break
        k, _, v = line.partition(":")
        hdrs[k.strip().lower()] = v.strip()
    body = rfile.read(int(hdrs.get("content-length", "0"))).decode()
    print("%s -> %s" % (method, status), flush=True)
    return status, hdrs, body


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("url")
    ap.add_argument("--timeout", type=float, default=10.0)
    ap.add_argument("--dump")
    a = ap.parse_args()

    m = re.match(r"rtsp://([^/:]+):(\d+)", a.url)
    sock = socket.create_connection((m.group(1), int(m.group(2))), timeout=60)
    rfile = sock.makefile("rb")
    cseq = 1
    request(sock, rfile, "OPTIONS", a.url, cseq)
    cseq += 1
    status, hdrs, sdp = request(sock, rfile, "DESCRIBE", a.url, cseq, ["Accept: application/sdp"])
    cseq += 1
    base = hdrs.get("content-base", a.url.split("?")[0] + "/")
    tracks = []  # (control, pt, rtp socket, rtcp socket)
    media_pt = None
    for line in sdp.splitlines():
        if line.startswith("m=") or line.startswith("a=control:trackID"):
            print("sdp: " + line, flush=True)
        if line.startswith("m="):
            media_pt = int(line.split()[3])
        elif line.startswith("a=control:trackID"):
            rtp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
            rtp.bind(("127.0.0.1", 0))
            rtcp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
            rtcp.bind(("127.0.0.1", 0))
            tracks.append((line.split(":", 1)[1], media_pt, rtp, rtcp))
    session = None
    for control, _pt, rtp, rtcp in tracks:
        ports = "%d-%d" % (rtp.getsockname()[1], rtcp.getsockname()[1])
        hs = ["Transport: RTP/AVP;unicast;client_port=" + ports]
        if session:
            hs.append("Session: " + session)
        status, hdrs, _ = request(sock, rfile, "SETUP", base.rstrip("/") + "/" + control, cseq, hs)
        cseq += 1
        session = hdrs.get("session", session)
        print("transport: " + hdrs.get("transport", ""), flush=True)
    request(sock, rfile, "PLAY", a.url, cseq, ["Session: %s" % session, "Range: npt=0-"])
    cseq += 1

    stats = {}
    byes = set()
    dump = open(a.dump, "wb") if a.dump else None
    socks = {}
    for i, (_c, _pt, rtp, rtcp) in enumerate(tracks):
        socks[rtp] = (i, False)
        socks[rtcp] = (i, True)
    last = time.time()
    while len(byes) < len(tracks) and time.time() - last < a.timeout:
        ready, _, _ = select.select(list(socks), [], [], 0.5)
        for s in ready:
            data = s.recv(2048)
            last = time.time()
            i, is_rtcp = socks[s]
            if is_rtcp:
                if len(data) >= 2 and data[1] == 0xCB:
                    byes.add(i)
                continue
            seq = struct.unpack(">H", data[2:4])[0]
            st = stats.setdefault(i, {"n": 0, "first": seq, "last": seq, "pts": set()})
            st["n"] += 1
            st["last"] = seq
            st["pts"].add(data[1] & 0x7F)
            if dump:
                dump.write(struct.pack(">H", len(data)) + data)
    if dump:
        dump.close()
    try:
        request(sock, rfile, "TEARDOWN", a.url, cseq, ["Session: %s" % session])
    except OSError:
        pass
    for i, (control, pt, rtp, _r) in enumerate(tracks):
        st = stats.get(i, {"n": 0, "first": "-", "last": "-", "pts": set()})
        print("%s port=%d pt=%s got_pt=%s packets=%d first_seq=%s last_seq=%s bye=%s" % (
            control.replace("trackID=", "track="), rtp.getsockname()[1], pt,
            ",".join(str(p) for p in sorted(st["pts"])) or "-", st["n"], st["first"], st["last"],
            "yes" if i in byes else "no"), flush=True)
    sock.close()


if __name__ == "__main__":
    sys.exit(main())
