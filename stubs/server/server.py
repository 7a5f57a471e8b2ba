#!/usr/bin/env python3
"""Stand-in for the app's company backend and for its Firebase node (the database node the app
reads at start), on loopback only. Plain Python 3, standard library only.

Everything is computed from the request and stubs/server/data.json (users, companies, their
location trees per device type, readings, stoppage events, report parameters and options):
- POST /api/login checks e-mail and password and hands out a new random token each time (kept in
  memory; older tokens stay valid until the server stops). Every /api path but the login needs
  "Authorization: Bearer <token>"; an unknown token gets HTTP 401.
- Reading values change with time: value = base + ((seconds since epoch // 10) % 5) * step, and
  their DateTime is the start of that 10-second slot, so a refresh after 10 s or more may show new
  values. responseTime is the time of the answer.
- Stoppage events are stored as minutes back from now, so they move with the clock; each answer
  keeps those of the asked event type that start inside the asked range. A company without
  production gets stoppage elements without a date range.
- Report exports are built from the chosen node's readings (one row per hour or per day of the
  chosen range, value = base + (row % 5) * step), as tab-separated text for xls or CSV for csv;
  exportOptions=email writes the same file into the outbox folder instead.

Usage: python3 stubs/server/server.py [--port 8089] [--outbox DIR]
"""
import argparse
import csv
import io
import json
import os
import sys
import secrets
import traceback
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
TOKENS = {}  # token -> user
OUTBOX = "target/outbox"
TIME = "%Y-%m-%d %H:%M:%S"


class HttpError(Exception):
    def __init__(self, code):
        super().__init__(code)
        self.code = code


def number(value):
    return ("%.2f" % value).rstrip("0").rstrip(".")


def param(device, value):
    for p in DATA["reportParameters"][device]:
        if p["value"] == value:
            return p
    return None


def walk(nodes, parent_id):
    for node in nodes:
        yield node, parent_id
        yield from walk(node["children"], node["id"])


def outline(nodes, parent_id):
    return [{"id": n["id"], "name": n["name"], "parent_id": parent_id,
             "children": outline(n["children"], n["id"])} for n in nodes]


def tree(company_id, device):
    company = DATA["companies"][company_id]
    if device not in company["devices"]:
        raise HttpError(404)
    return company["trees"][device]


def find(company_id, devices, node_id):
    """The node with that id in the company's trees of those device types, with its device."""
    for device in devices:
        if device in DATA["companies"][company_id]["devices"]:
            for node, _ in walk(tree(company_id, device), company_id):
                if node["id"] == node_id:
                    return node, device
    raise HttpError(404)


def readings(device, node, now):
    slot = int(now.timestamp()) // 10
    at = datetime.fromtimestamp(slot * 10).strftime(TIME)
    rows = []
    for r in node.get("readings", []):
        p = param(device, r["parameter"])
        rows.append({"parameter_id": p["value"], "DateTime": at, "parameter_fullname": p["full_name"],
                     "value": number(r["base"] + slot % 5 * r["step"]),
                     "associated_graph": "bar" if p["type"] == "cumulative" else "line", "unit": p["unit"]})
    return rows


def window(name, now):
    """(start, end) of a named range; the ranges that reach today end now."""
    day = now.replace(hour=0, minute=0, second=0, microsecond=0)
    if name == "yesterday":
        return day - timedelta(days=1), day
    if name == "lastMonth":
        first = day.replace(day=1)
        return (first - timedelta(days=1)).replace(day=1), first
    back = {"today": 0, "last7days": 6, "last30days": 29, "thisMonth": day.day - 1}
    if name in back:
        return day - timedelta(days=back[name]), now
    return None


def option(entries):
    return {e["value"]: {"display_name": e["display_name"], "value": e["value"],
                         "selected": "1" if i == 0 else "0", "optgroup": ""} for i, e in enumerate(entries)}


def login(body):
    try:
        given = json.loads(body or b"{}")
    except ValueError:
        given = {}
    for user in DATA["users"]:
        if user["email"] == given.get("email") and user["password"] == given.get("password"):
            token = secrets.token_hex(32)
            TOKENS[token] = user
            return {"success": 1, "payload": {"token": token}}
    raise HttpError(401)


def user_data(user):
    company = DATA["companies"][user["company"]]
    return {"success": 1, "payload": {"basicDetails": {
        "id": user["company"], "name": company["name"], "companyAddress": company["address"],
        "AmcExpiryDate": company["AmcExpiryDate"]}, "devices": company["devices"]}}


def stoppages(user, node_id, range_name, event_type, now):
    node, _ = find(user["company"], ["production"], node_id)
    span = window(range_name, now) if range_name in [r["value"] for r in DATA["stoppageRanges"]] else None
    if span is None:
        raise HttpError(404)
    events = []
    for e in node.get("stoppages", []):
        start, end = now - timedelta(minutes=e["start"]), now - timedelta(minutes=e["end"])
        if e["eventType"] == event_type and span[0] <= start < span[1]:
            seconds = int((end - start).total_seconds())
            events.append({"eventType": e["eventType"], "startDateTime": start.strftime(TIME),
                           "endDateTime": end.strftime(TIME),
                           "calculativeDiff": "%02d:%02d:%02d" % (seconds // 3600, seconds // 60 % 60, seconds % 60),
                           "textColor": e["textColor"], "fillColor": e["fillColor"]})
    return {"success": 1, "payload": {"events": events}}


def report_options(user):
    opts, company = DATA["reportOptions"], DATA["companies"][user["company"]]
    primary = {p["key"]: {"label": p["label"], "label_name": p["key"], "app_api": [{
        "input_type": "checkbox", "input_name": p["key"], "input_value": "1",
        "input_checked": "checked" if p["checked"] else "", "input_labelContent": p["text"]}]}
        for p in opts["primary"]}
    select = {"duration": {"name": "duration", "label": "Duration", "options": option(opts["durations"])},
              "format": {"name": "format", "label": "Format", "options": option(opts["formats"])},
              "dateRange": {d["value"]: {"name": "dateRange", "label": "Date Range", "options": option(d["dateRanges"])}
                            for d in opts["durations"]}}
    sub = {name: {i["key"]: {"app_api": [{"input_labelContent": i["label"], "input_value": i["value"]}]}
                  for i in company[key]} or []
           for name, key in (("includeAnalysis", "analysis"), ("includeCustomParameters", "customParameters"))}
    return {"success": 1, "parameters": {"primary": primary, "selectOptions": select, "subItems": sub}}


def report_parameters(device):
    if device not in DATA["reportParameters"]:
        raise HttpError(404)
    return {"success": 1, "parameters": [
        {"name": p["name"], "value": p["value"], "otherDetails": {
            "id": p["value"], "device_type": device, "short_name": p["short_name"], "full_name": p["full_name"],
            "type": p["type"], "unit": p["unit"], "isStandard": p["isStandard"]}}
        for p in DATA["reportParameters"][device]]}


def listed(form, name):
    values, i = [], 0
    while "%s[%d]" % (name, i) in form:
        values.append(form["%s[%d]" % (name, i)])
        i += 1
    return values


def export(user, form, now):
    """The report file as (file name, content type, bytes), or None when the form is not acceptable."""
    company = DATA["companies"][user["company"]]
    opts = DATA["reportOptions"]
    device = form.get("deviceType", "")
    duration = next((d for d in opts["durations"] if d["value"] == form.get("duration")), None)
    fmt = next((f for f in opts["formats"] if f["value"] == form.get("format")), None)
    chosen = [param(device, int(v)) if v.isdigit() and device in DATA["reportParameters"] else None
              for v in listed(form, "parameters")]
    if (device not in company["devices"] or duration is None or fmt is None or not chosen or None in chosen
            or form.get("exportOptions") not in ("generate", "email") or not form.get("targetNode")):
        return None
    range_entry = next((r for r in duration["dateRanges"] if r["value"] == form.get("dateRange")), None)
    if range_entry is None:
        return None
    if form["targetNode"] == user["company"]:
        target = {"id": user["company"], "name": company["name"], "children": tree(user["company"], device)}
    else:
        target, _ = find(user["company"], [device], form["targetNode"])
    on = lambda key: form.get(key, "0") not in ("", "0")
    picked = lambda items, key: [i for i in items if str(i["value"]) in listed(form, key)]
    customs = picked(company["customParameters"], "customParameters") if on("includeCustomPara") else []
    formulas = picked(company["analysis"], "formulas") if on("includeAnalysis") else []

    start, end = window(range_entry["value"], now)
    times = []
    while start < end:
        times.append(start)
        start += timedelta(hours=duration["row_hours"])
    header = ["Node", "DateTime"] + ["%s (%s)" % (p["full_name"], p["unit"]) if p["unit"] else p["full_name"]
                                     for p in chosen] + [c["label"] for c in customs]
    rows = []
    for leaf, _ in walk([target], None):
        by_name = {param(device, r["parameter"])["full_name"]: r for r in leaf.get("readings", [])}
        if not by_name:
            continue
        for i, t in enumerate(times):
            value = lambda name, factor=1: (number((by_name[name]["base"] + i % 5 * by_name[name]["step"]) * factor)
                                            if name in by_name else "")
            rows.append([leaf["name"], t.strftime(TIME)] + [value(p["full_name"]) for p in chosen]
                        + [value(c["of"], c["factor"]) for c in customs])
    columns = [[float(row[k]) for row in rows if row[k] != ""] for k in range(2, len(header))]
    stats = {"sum": sum, "min": min, "max": max, "avg": lambda v: sum(v) / len(v)}
    summary = lambda label, fn: [label, ""] + [number(stats[fn](c)) if c else "" for c in columns]
    border = [["-" * len(h) for h in header]] if on("addBorders") else []
    kind = device.capitalize()
    lines = [["%s Report" % kind], ["Company", company["name"]], ["Node", "%s (%s)" % (target["name"], target["id"])],
             ["Duration", duration["display_name"], range_entry["display_name"]], ["Generated", now.strftime(TIME)], []]
    lines += border + [header] + border + rows + border
    lines += ([summary("Total", "sum")] if on("includeBalances") else []) + [summary(f["label"], f["fn"]) for f in formulas]
    text = io.StringIO()
    csv.writer(text, delimiter="\t" if fmt["value"] == "xls" else ",", lineterminator="\r\n").writerows(lines)
    return "%s_Report_%s.%s" % (kind, now.strftime("%Y-%m-%d"), fmt["value"]), fmt["content_type"], text.getvalue().encode("utf-8")


def route(method, parts, headers, body):
    """The answer as (status, JSON value or bytes, extra headers)."""
    now = datetime.now()
    if method == "GET" and len(parts) >= 2 and parts[0] == "firebase" and parts[-1].endswith(".json"):
        node = DATA["firebase"]
        for key in parts[1:-1] + [parts[-1][:-len(".json")]]:
            node = node.get(key) if isinstance(node, dict) else None
        return 200, node, {}
    if parts[:1] != ["api"]:
        raise HttpError(404)
    p = parts[1:]
    if method == "POST" and p == ["login"]:
        return 200, login(body), {}
    auth = headers.get("Authorization", "")
    user = TOKENS.get(auth[len("Bearer "):].strip()) if auth.startswith("Bearer ") else None
    if user is None:
        raise HttpError(401)
    company_id = user["company"]
    if method == "GET":
        if p == ["user"]:
            return 200, user_data(user), {}
        if len(p) == 3 and p[0] == "tree" and p[1] == company_id:
            return 200, {"success": 1, "payload": {company_id: {"children": outline(tree(company_id, p[2]), company_id)}}}, {}
        if len(p) == 2 and p[0] == "online":
            node, device = find(company_id, DATA["companies"][company_id]["devices"], p[1])
            answer = {"success": 1, "responseTime": now.strftime(TIME)}
            answer.update({c["id"]: readings(device, c, now) for c in node["children"] if c.get("readings")})
            return 200, answer, {}
        if len(p) == 3 and p[0] == "online" and p[1] == company_id:
            answer = {"success": 1, "responseTime": now.strftime(TIME)}
            answer.update({n["id"]: readings(p[2], n, now) for n, _ in walk(tree(company_id, p[2]), company_id)
                           if n.get("readings")})
            return 200, answer, {}
        if p == ["stoppages", "elements"]:
            ranges = {"dateRange": {"name": "dateRange", "label": "Date Range", "options": option(DATA["stoppageRanges"])}}
            return 200, {"success": 1, "payload": {"elements": {"primary": {}, "selectOptions":
                ranges if "production" in DATA["companies"][company_id]["devices"] else {}}}}, {}
        if len(p) == 4 and p[0] == "stoppages":
            return 200, stoppages(user, p[1], p[2], p[3], now), {}
        if p == ["report", "options"]:
            return 200, report_options(user), {}
        if len(p) == 3 and p[:2] == ["report", "parameters"]:
            return 200, report_parameters(p[2]), {}
    if method == "POST" and p == ["report", "export"]:
        form = {k: v[-1] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
        made = export(user, form, now)
        if made is None:
            return 200, {"status_code": 406}, {}
        name, content_type, data = made
        if form["exportOptions"] == "email":
            os.makedirs(OUTBOX, exist_ok=True)
            with open(os.path.join(OUTBOX, "%s_%s_%s" % (user["email"], now.strftime("%H%M%S"), name)), "wb") as out:
                out.write(data)
            return 200, {"success": 1, "payload": {"message": "Report sent to %s" % user["email"]}}, {}
        return 200, data, {"Content-Type": content_type,
                           "Content-Disposition": 'attachment; filename="%s";' % name}
    raise HttpError(404)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        headers = {}
        try:
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            parts = [part for part in urlsplit(self.path).path.split("/") if part]
            status, value, headers = route(method, parts, self.headers, body)
        except HttpError as e:
            status, value = e.code, {"status_code": e.code}
        except Exception:
            traceback.print_exc()
            status, value = 500, {"status_code": 500}
        data = value if isinstance(value, bytes) else json.dumps(value).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", headers.pop("Content-Type", "application/json; charset=utf-8"))
        for key, val in headers.items():
            self.send_header(key, val)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


def main():
    global OUTBOX
    parser = argparse.ArgumentParser(description="Loopback stand-in for the app's backend.")
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--outbox", default="target/outbox")
    args = parser.parse_args()
    OUTBOX = args.outbox
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stub server on http://localhost:%d/" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
