#!/usr/bin/env python3
"""Stand-in for the licence server that InfoLicenceGeneratedService calls (setting
licence.server.url in kitchen.properties). It knows no licence, so it refuses every station:

  GET /api/v1/VersionRestaurant/findOneCheckIfExist/<siret>&<key>  -> 200 {"data": null}
      (the program reads this as "Informations saisies incorrectes")
  PUT /api/v1/VersionRestaurant/updateRestoAfterCheck              -> 400 if the JSON body lacks
      siret/user_keen_id, else 404 (no such licence); never 200, so nothing gets activated
  GET /api/v1/restos/findOneRestaurantCheckCaisse/<siret>          -> 404 {} (no such restaurant)

Start:  python3 stubs/licence-server/licence_server.py PORT
then set  licence.server.url=http://127.0.0.1:PORT  in ~/procaisse-properties/kitchen.properties.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

CHECK = "/api/v1/VersionRestaurant/findOneCheckIfExist/"
ACTIVATE = "/api/v1/VersionRestaurant/updateRestoAfterCheck"
RESTAURANT = "/api/v1/restos/findOneRestaurantCheckCaisse/"


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = unquote(self.path.split("?", 1)[0])
        if path.startswith(CHECK):
            siret, sep, key = path[len(CHECK):].partition("&")
            if not sep or not siret or not key:
                self.reply(400, {"data": None, "message": "expected <siret>&<key>"})
            else:
                self.reply(200, {"data": None})
        elif path.startswith(RESTAURANT) and path[len(RESTAURANT):]:
            self.reply(404, {})
        else:
            self.reply(404, {"message": "unknown path"})

    def do_PUT(self):
        if self.path.split("?", 1)[0] != ACTIVATE:
            self.reply(404, {"message": "unknown path"})
            return
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"null")
        except ValueError:
            body = None
        if not isinstance(body, dict) or not body.get("siret") or not body.get("user_keen_id"):
            self.reply(400, {"message": "siret and user_keen_id required"})
        else:
            self.reply(404, {"message": "no licence for this siret and key"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8790
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
