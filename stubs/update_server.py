#!/usr/bin/env python3
"""Stand-in for the app's update server, which cannot be had here.

Serves the newest version's JSON, as CheckUpdateTask reads it, at http://127.0.0.1:8765/update.json
(the address in the manifest's "update_url" meta-data):
    {"versionCode": N, "message": "...", "url": "..."}
Usage: python3 stubs/update_server.py [versionCode] [message]   (defaults: 2, a short note)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

VERSION = int(sys.argv[1]) if len(sys.argv) > 1 else 2
MESSAGE = sys.argv[2] if len(sys.argv) > 2 else "新版本 %d 可以下载了" % VERSION
ANSWER = json.dumps({"versionCode": VERSION, "message": MESSAGE,
                     "url": "http://127.0.0.1:8765/Pomodoro-%d.apk" % VERSION}).encode()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != "/update.json":
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(ANSWER)))
        self.end_headers()
        self.wfile.write(ANSWER)


HTTPServer(("127.0.0.1", 8765), Handler).serve_forever()
