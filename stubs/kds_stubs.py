#!/usr/bin/env python3
"""Stand-ins for the outside servers the kitchen screens talk to (Python 3 standard library only).

Each part below says what it stands in for. Every request received is recorded under the records folder
(--records, or env KDS_STUBS_DIR, default /tmp/kds-stubs): one JSON object per line in <part>.jsonl, and one
file per job for the printers.

  --till H:P          the till's HTTP service (addresse.ip.master, port 9097)    default 127.0.0.1:9097
  --images DIR        the image folders the till serves (products, options, ...) default stubs/data/images
  --drivers FILE      the delivery drivers the till holds                        default stubs/data/drivers.json
  --call-screen H:P   the call screen (screen.call.ip / screen.call.port)         default 127.0.0.1:9098
  --web H:P           SMS (SMSMODE and Nexmo), stats upload, restaurant coordinates, Sentry store and the
                      reachability probe, all on one HTTP port (repeatable)       default 127.0.0.1:9099
  --restaurants FILE  the coordinates per SIRET                                   default stubs/data/restaurants.json
  --printer H:P       a raw TCP printer (repeatable)    default 127.0.0.2:9100 (label) and 127.0.0.3:9100 (recap)
"""
import argparse
import gzip
import hashlib
import io
import json
import os
import socketserver
import threading
import time
import uuid
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
RECORDS = None
LOCK = threading.Lock()


def record(part, entry):
    entry = dict(entry, received_at=time.strftime('%Y-%m-%dT%H:%M:%S'))
    with LOCK, open(os.path.join(RECORDS, part + '.jsonl'), 'a', encoding='utf-8') as f:
        f.write(json.dumps(entry, ensure_ascii=False) + '\n')


def host_port(text):
    host, port = text.rsplit(':', 1)
    return host, int(port)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def reply(self, code, body, content_type='application/json'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        data = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if self.headers.get('Content-Encoding') == 'gzip':
            data = gzip.decompress(data)
        return data

    def do_GET(self):
        self.route('GET')

    def do_POST(self):
        self.route('POST')

    def route(self, method):
        path = urlparse(self.path).path
        for prefix, part in self.server.routes:
            if path.startswith(prefix):
                return part(self, method, path[len(prefix):])
        self.reply(404, {'error': 'unknown path ' + path})

    def log_message(self, fmt, *args):
        print('%s %s' % (self.server.name, fmt % args), flush=True)


# --- The till's HTTP service (http://<addresse.ip.master>:9097/newItems/...) ---------------------------------
# Image sync: exist<Folder> says whether the folder holds images ({"ERROR":"OK"}), download<Folder> sends a zip
# of it with entries "<folder>/<file>", unpacked by the screen into ~/images. livreurs lists the drivers it
# holds, each code hashed as the screens hash a typed code. suiviOrderKitchen / closeOrderKitchen record the
# order timings a screen sends and answer with a string "error".
IMAGE_FOLDERS = {'Products': 'products', 'Options': 'options', 'Supplements': 'supplements',
                 'Ingredients': 'ingredients'}


def image_files(folder):
    root = os.path.join(ARGS.images, folder)
    for base, _, names in os.walk(root):
        for name in sorted(names):
            full = os.path.join(base, name)
            yield full, os.path.join(folder, os.path.relpath(full, root)).replace(os.sep, '/')


def till(h, method, rest):
    if method == 'GET' and rest.startswith('exist') and rest[5:] in IMAGE_FOLDERS:
        found = any(image_files(IMAGE_FOLDERS[rest[5:]]))
        record('till', {'path': h.path, 'images': found})
        return h.reply(200, {'ERROR': 'OK' if found else 'NO_IMAGES'})
    if method == 'GET' and rest.startswith('download') and rest[8:] in IMAGE_FOLDERS:
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, 'w') as z:
            for full, name in image_files(IMAGE_FOLDERS[rest[8:]]):
                z.write(full, name)
        record('till', {'path': h.path, 'zip_entries': len(zipfile.ZipFile(buf).namelist())})
        return h.reply(200, buf.getvalue(), 'application/zip')
    if method == 'GET' and rest == 'livreurs':
        drivers = []
        if os.path.exists(ARGS.drivers):
            with open(ARGS.drivers, encoding='utf-8') as f:
                for d in json.load(f):
                    code = 'sha1:' + hashlib.sha1(str(d['code']).encode('utf-8')).hexdigest()
                    drivers.append({'id': str(d['id']), 'name': d['name'], 'code_livreur': code})
        record('till', {'path': h.path, 'drivers': len(drivers)})
        return h.reply(200, {'ERROR': 'OK', 'Livreurs': drivers})
    if method == 'POST' and rest in ('suiviOrderKitchen', 'closeOrderKitchen'):
        try:
            order = json.loads(h.body())
            order['order_id']
        except (ValueError, KeyError, TypeError) as ex:
            return h.reply(400, {'error': 'bad order: %s' % ex})
        record('till', {'path': h.path, 'order': order})
        return h.reply(200, {'error': 'OK'})
    h.reply(404, {'ERROR': 'unknown path ' + h.path})


# --- Call screen (http://<screen.call.ip>:<screen.call.port>/new_order?number=&type=&client=&id=) -------------
# Records each customer call it receives and answers with the call it shows.
def call_screen(h, method, rest):
    query = {k: v[0] for k, v in parse_qs(urlparse(h.path).query, keep_blank_values=True).items()}
    if 'number' not in query:
        return h.reply(400, {'error': 'number missing'})
    record('call-screen', query)
    h.reply(200, {'status': 'OK', 'number': query['number'], 'client': query.get('client', '')})


# --- SMSMODE (POST https://rest.smsmode.com/sms/v1/messages, header X-Api-Key) -------------------------------
# Records each message (number, text) and answers as the provider does, with the message it accepted, or 400
# for a message without text.
def smsmode(h, method, rest):
    if method != 'POST' or rest != 'messages':
        return h.reply(404, {'message': 'unknown path'})
    if not h.headers.get('X-Api-Key'):
        return h.reply(401, {'message': 'missing X-Api-Key'})
    msg = json.loads(h.body())
    to, text = msg['recipient']['to'], msg['body'].get('text')
    record('sms', {'provider': 'SMSMODE', 'to': to, 'text': text})
    if not text:
        return h.reply(400, {'message': 'body.text is required'})
    h.reply(201, {'messageId': uuid.uuid4().hex, 'recipient': {'to': to}, 'body': {'text': text},
                  'status': {'value': 'ENROUTE'}})


# --- Nexmo SMS (POST https://rest.nexmo.com/sms/json, form api_key/api_secret/from/to/text) --------------------
def nexmo(h, method, rest):
    form = {k: v[0] for k, v in parse_qs(h.body().decode('utf-8')).items()}
    if not form.get('api_key') or not form.get('api_secret'):
        return h.reply(200, {'message-count': '1', 'messages': [{'status': '2', 'error-text': 'Missing api_key'}]})
    record('sms', {'provider': 'NEXMO', 'from': form.get('from'), 'to': form.get('to'), 'text': form.get('text')})
    h.reply(200, {'message-count': '1', 'messages': [{
        'to': form.get('to'), 'message-id': uuid.uuid4().hex, 'status': '0', 'remaining-balance': '0',
        'message-price': '0', 'network': ''}]})


# --- Stats upload (POST https://json.tracking-api.example/api/v1/SuivicommandeProduct/NewSuivi...Objet) --------
# Keeps what it received and answers 201 with the stored object.
def tracking(h, method, rest):
    if method != 'POST' or rest not in ('NewSuiviCommandeObjet', 'NewSuiviProductsObjet'):
        return h.reply(404, {'message': 'unknown path'})
    obj = json.loads(h.body())
    record('tracking', {'kind': rest, 'data': obj})
    h.reply(201, dict(obj, id=uuid.uuid4().hex))


# --- Restaurant coordinates (GET https://json.kiosk-api.example/api/v1/restos/findOneRestaurantCheckCaisse/<siret>)
# Answers the coordinates it holds for that SIRET, as strings.
def kiosk(h, method, rest):
    restaurants = {}
    if os.path.exists(ARGS.restaurants):
        with open(ARGS.restaurants, encoding='utf-8') as f:
            restaurants = json.load(f)
    found = restaurants.get(rest)
    record('kiosk', {'siret': rest, 'found': found is not None})
    if found is None:
        return h.reply(404, {'message': 'unknown siret ' + rest})
    h.reply(200, {'siret': rest, 'lat': str(found['lat']), 'lng': str(found['lng'])})


# --- Sentry store (POST http://<sentry.host>/api/2/store/) and the reachability probe -------------------------
# The probe only opens a TCP connection to this port; error reports sent after it are recorded.
def sentry(h, method, rest):
    event = json.loads(h.body())
    record('sentry', {'event_id': event.get('event_id'), 'message': event.get('message')})
    h.reply(200, {'id': event.get('event_id')})


TILL_ROUTES = [('/newItems/', till)]
CALL_ROUTES = [('/new_order', call_screen)]
WEB_ROUTES = [('/sms/v1/', smsmode), ('/sms/json', nexmo),
              ('/api/v1/SuivicommandeProduct/', tracking),
              ('/api/v1/restos/findOneRestaurantCheckCaisse/', kiosk),
              ('/api/2/store', sentry)]


# --- Label printer and network recap printer (raw TCP, port 9100) --------------------------------------------
# Each connection is one job: the bytes received are written to printer-<host>-<port>-<n>.bin.
class PrinterJob(socketserver.BaseRequestHandler):
    count = 0

    def handle(self):
        data = b''
        while True:
            chunk = self.request.recv(65536)
            if not chunk:
                break
            data += chunk
        if not data:
            return
        with LOCK:
            PrinterJob.count += 1
            host, port = self.server.server_address[:2]
            name = 'printer-%s-%d-%04d.bin' % (host, port, PrinterJob.count)
        with open(os.path.join(RECORDS, name), 'wb') as f:
            f.write(data)
        print('printer %s:%d job %s (%d bytes)' % (host, port, name, len(data)), flush=True)


class TcpServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def serve_http(name, address, routes):
    server = ThreadingHTTPServer(host_port(address), Handler)
    server.name, server.routes, server.daemon_threads = name, routes, True
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print('%s listening on %s' % (name, address), flush=True)


def main():
    global ARGS, RECORDS
    p = argparse.ArgumentParser(description='Stand-ins for the kitchen screens\' outside servers')
    p.add_argument('--records', default=os.environ.get('KDS_STUBS_DIR', '/tmp/kds-stubs'))
    p.add_argument('--till', default='127.0.0.1:9097')
    p.add_argument('--images', default=os.path.join(HERE, 'data', 'images'))
    p.add_argument('--drivers', default=os.path.join(HERE, 'data', 'drivers.json'))
    p.add_argument('--call-screen', default='127.0.0.1:9098')
    p.add_argument('--web', action='append')
    p.add_argument('--restaurants', default=os.path.join(HERE, 'data', 'restaurants.json'))
    p.add_argument('--printer', action='append')
    ARGS = p.parse_args()
    RECORDS = ARGS.records
    os.makedirs(RECORDS, exist_ok=True)

    serve_http('till', ARGS.till, TILL_ROUTES)
    serve_http('call-screen', ARGS.call_screen, CALL_ROUTES)
    for address in ARGS.web or ['127.0.0.1:9099']:
        serve_http('web', address, WEB_ROUTES)
    for address in ARGS.printer or ['127.0.0.2:9100', '127.0.0.3:9100']:
        server = TcpServer(host_port(address), PrinterJob)
        threading.Thread(target=server.serve_forever, daemon=True).start()
        print('printer listening on %s' % address, flush=True)
    print('records in %s' % RECORDS, flush=True)
    threading.Event().wait()


if __name__ == '__main__':
    main()
