#!/usr/bin/env python3
"""Stand-in for the AI camera device (not the real camera firmware).

It answers the app's UDP search on port 10419 with
    deviceid=<id>;ip=<ipv4>;mac=<mac>;http_port=<port>
and serves the camera's HTTP calls on that port, each answered as
    {"code":0,"msg":"ok","result":{...}}
It keeps the upload, download, sampling and detecting flags. /detect_result hands out the next line
of the JSON-lines detections file named on the command line each time it is polled while detecting
(the last one again once the file is used up). --refuse PATH answers that call with code 1.

usage: camera_stand_in.py DETECTIONS.jsonl [--ip 127.0.0.1] [--http-port 0] [--refuse /upload_images]
Prints "ready http_port=<port>" once both sockets listen.
"""
import argparse
import json
import socket
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

SEARCH_PORT = 10419
# each flag call: its path and the query value that sets the flag, which the answer hands back
FLAGS = {"/upload_images": "is_uploading", "/download_model": "is_download",
         "/sampling": "is_sampling", "/detect_mode": "is_detecting"}


def main():
    parser = argparse.ArgumentParser(description="AI camera stand-in")
    parser.add_argument("detections", help="JSON-lines file of detect results")
    parser.add_argument("--ip", default="127.0.0.1", help="IP address the search reply names")
    parser.add_argument("--http-port", type=int, default=0, help="HTTP port (0: any free port)")
    parser.add_argument("--device-id", default="AISC-0001")
    parser.add_argument("--mac", default="02:00:00:00:00:01")
    parser.add_argument("--refuse", action="append", default=[], help="answer this path with code 1")
    args = parser.parse_args()

    with open(args.detections, encoding="utf-8") as f:
        detections = [json.loads(line) for line in f if line.strip()]
    state = {name: False for name in FLAGS.values()}
    served = {"next": 0, "last": {}}
    lock = threading.Lock()

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            query = parse_qs(url.query)
            with lock:
                if url.path in args.refuse:
                    self.answer(200, {"code": 1, "msg": "refused", "result": {}})
                    return
                if url.path in FLAGS:
                    name = FLAGS[url.path]
                    state[name] = query.get(name, ["false"])[0].lower() == "true"
                    result = {name: state[name]}
                elif url.path == "/detect_result":
                    if state["is_detecting"] and served["next"] < len(detections):
                        served["last"] = detections[served["next"]]
                        served["next"] += 1
                    result = served["last"]
                else:
                    self.answer(404, {"code": 404, "msg": "not found", "result": {}})
                    return
            self.answer(200, {"code": 0, "msg": "ok", "result": result})

        def answer(self, status, body):
            data = json.dumps(body).encode()
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *a):
            print("http:", fmt % a, flush=True)

    server = ThreadingHTTPServer(("0.0.0.0", args.http_port), Handler)
    http_port = server.server_address[1]

    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind(("0.0.0.0", SEARCH_PORT))
    reply = f"deviceid={args.device_id};ip={args.ip};mac={args.mac};http_port={http_port}".encode()

    def answer_search():
        while True:
            data, sender = udp.recvfrom(1024)
            print("search from", sender, data.decode(errors="replace").strip(), flush=True)
            udp.sendto(reply, sender)

    threading.Thread(target=answer_search, daemon=True).start()
    print(f"ready http_port={http_port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
