"""Stand-in for the ERP (a Business Central server) that ApplicationService reads.

Not the real server: it serves, from stubs/erp-data.json, only the calls the service makes:
  GET /BC140_Test/ODataV4/<resource>?$filter=...&$skip=...&$top=...   -> {"value": [...]}
  GET /BC140_Test/api/beta/items(<id>)/picture                         -> the picture entity
with the HTTP Basic credentials of src/main/resources/application.properties.
Run: python3 stubs/erp_server.py   (listens on 127.0.0.1:14058)
"""
import base64
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "..", "src", "main", "resources", "application.properties")) as f:
    SETTINGS = dict(line.strip().split("=", 1) for line in f if "=" in line and not line.startswith("#"))
with open(os.path.join(HERE, "erp-data.json")) as f:
    DATA = json.load(f)
RESOURCES = {value for key, value in SETTINGS.items() if key.startswith("api.resource.")}
CREDENTIALS = "Basic " + base64.b64encode(
    (SETTINGS["api.username"] + ":" + SETTINGS["api.password"]).encode()).decode()
CLAUSE = re.compile(r"(\w+) eq '((?:[^']|'')*)'")


def matches(row, odata_filter):
    """Each `Field eq 'value'` clause, joined by `and`, must hold; '' in a value stands for '."""
    return all(str(row.get(field)) == value.replace("''", "'") for field, value in CLAUSE.findall(odata_filter))


class ErpHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.headers.get("Authorization") != CREDENTIALS:
            return self.answer(401, {"error": "unauthorized"})
        url = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        picture = re.fullmatch(r"/BC140_Test/api/beta/items\((.+)\)/picture", url.path)
        if picture:
            found = [p for p in DATA["pictures"] if p["id"] == picture.group(1)]
            return self.answer(200, found[0]) if found else self.answer(404, {"error": "no picture"})
        resource = url.path.removeprefix("/BC140_Test/ODataV4/")
        if resource not in RESOURCES:
            return self.answer(404, {"error": "no resource " + resource})
        rows = [row for row in DATA[resource] if matches(row, query.get("$filter", ""))]
        skip = int(query.get("$skip", 0))
        top = int(query.get("$top", len(rows)))
        self.answer(200, {"value": rows[skip:skip + top]})

    def answer(self, status, body):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 14058), ErpHandler).serve_forever()
