#!/usr/bin/env python3
"""Stand-in for the two outside registration systems whose tokens the gateway fetches
(GetTokenService "bdcdj": POST {bdcdj.url}/rest/v3/yh/getToken, and "bdcdj-api":
POST {bdcdjapi.url}/rest/getToken). Both take {"data":{"userid":"..."}} and answer
{"head":{"returncode":"MSG_70001",...},"data":[{"token":"<fresh token>"}]}.

Usage: python3 stubs/token_server.py PORT
then set bdcdj.url and bdcdjapi.url to http://127.0.0.1:PORT
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PATHS = ("/rest/v3/yh/getToken", "/rest/getToken")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        path = self.path.split("?", 1)[0]
        if path not in PATHS:
            self.send_error(404)
            return
        try:
            userid = json.loads(body or b"{}").get("data", {}).get("userid", "")
        except (ValueError, AttributeError):
            userid = ""
        if userid:
            reply = {"head": {"returncode": "MSG_70001", "msg": "success"},
                     "data": [{"token": uuid.uuid4().hex, "userid": userid}]}
        else:
            reply = {"head": {"returncode": "MSG_70014", "msg": "userid is missing"}, "data": []}
        out = json.dumps(reply).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18090
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
