#!/usr/bin/env python3
"""Stand-in for the central server that the app signs in to (the real one is not part of this
project). It answers the app's API from data.json beside it, on 127.0.0.1:

    python3 stubs/server.py PORT

It checks the login's password and issues a token, gives the token's user its org memberships, the
groups (with their forms) of the X-ORG-ID org, entity finds and auto-complete from the data's
entities, and takes form submissions (JSON, or multipart with files): the form must be one of the
user's and the record must hold every field the data lists as server-required for it. Stored
submissions are listed, without the file bytes, at GET /stub/submissions.
"""
import email.parser
import email.policy
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
TOKENS = {}
SUBMISSIONS = []
LOCK = threading.Lock()


def api_error(code, message, field_errors=None):
    return {"error": {"code": code, "message": message, "fieldErrors": field_errors}}


def user_groups(login, org_id):
    for membership in DATA["users"][login]["memberships"]:
        if str(membership["orgId"]) == str(org_id):
            return membership["groups"]
    return None


def group_json(group_id):
    group = DATA["groups"][str(group_id)]
    return {"name": group["name"], "label": group["label"], "groupId": group_id,
            "forms": [DATA["forms"][str(form_id)] for form_id in group["forms"]]}


def matches(row, filters):
    for f in filters or []:
        cell = str(row.get(f["columnMapping"], ""))
        if f["operand"].upper() == "EQUALS" and cell.upper() != f["filterSearch"].upper():
            return False
        if f["operand"].upper() == "CONTAINS" and f["filterSearch"].upper() not in cell.upper():
            return False
    return True


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, status=200):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/stub/submissions":
            with LOCK:
                return self.reply(SUBMISSIONS)
        self.reply({"error": "Not found"}, 404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.path == "/api/mobility/auth/login":
            return self.reply(self.login(parse_qs(body.decode())))
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ")
        login = TOKENS.get(token)
        if login is None:
            return self.reply(api_error("INVALID_TOKEN", "Invalid token.") if "submit" in self.path
                              else {"error": "Invalid token."}, 401)
        if self.path == "/api/organizations/me":
            user = DATA["users"][login]
            return self.reply({"result": {"invites": [], "memberships": [
                {"orgId": m["orgId"], "orgName": DATA["orgs"][str(m["orgId"])], "status": m["status"]}
                for m in user["memberships"]]}})
        org_id = self.headers.get("X-ORG-ID")
        groups = user_groups(login, org_id)
        if groups is None:
            return self.reply(api_error("INVALID_ORG", "Unknown organization.") if "submit" in self.path
                              else {"error": "Unknown organization."}, 403)
        if self.path == "/api/mobility/me":
            return self.reply({"result": {"groups": [group_json(g) for g in groups]}})
        if self.path == "/api/entity/find":
            request = json.loads(body)
            rows = [r for r in DATA["entities"].get(request["entityId"], []) if matches(r, request["filters"])]
            if not rows:
                return self.reply({"error": "No match."})
            return self.reply({"result": {f"{request['entityId']}.{k}": v for k, v in rows[0].items()}})
        if self.path == "/api/entity/autocomplete":
            request = json.loads(body)
            values = []
            for row in DATA["entities"].get(request["entityId"], []):
                value = str(row.get(request["entityColumn"], ""))
                if matches(row, request.get("filters")) and request.get("searchValue", "").upper() in value.upper() \
                        and value not in values:
                    values.append(value)
            return self.reply({"result": values})
        if self.path == "/api/mobility/submit":
            return self.reply(self.submit(login, groups, json.loads(body), []))
        if self.path == "/api/mobility/submit/files":
            message = email.parser.BytesParser(policy=email.policy.default).parsebytes(
                b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
            request, files = None, []
            for part in message.iter_parts():
                if part.get_param("name", header="content-disposition") == "form":
                    request = json.loads(part.get_content())
                else:
                    files.append({"name": part.get_filename(), "size": len(part.get_payload(decode=True))})
            return self.reply(self.submit(login, groups, request, files))
        self.reply({"error": "Not found"}, 404)

    def login(self, form):
        login = (form.get("login") or [""])[0]
        user = DATA["users"].get(login)
        if user is None or user["password"] != (form.get("password") or [""])[0]:
            return api_error("INVALID_CREDENTIALS", "Wrong username or password.")
        token = secrets.token_hex(16)
        TOKENS[token] = login
        return {"result": {"token": token, "userId": user["userId"], "username": user["username"], "icon": user["icon"]}}

    def submit(self, login, groups, request, files):
        form_ids = {f for g in groups for f in DATA["groups"][str(g)]["forms"]}
        if request is None or request.get("formId") not in form_ids:
            return api_error("INVALID_FORM", "This form is not one of yours.")
        record = request.get("record") or {}
        missing = [name for name in DATA["serverRequired"].get(str(request["formId"]), []) if not record.get(name)]
        if missing:
            return api_error("VALIDATION", "The record was refused.", {name: [
                {"code": "REQUIRED", "message": f"{name} is required by the server.", "fieldErrors": None}]
                for name in missing})
        with LOCK:
            SUBMISSIONS.append({"user": login, "formId": request["formId"], "record": record,
                                "latitude": request.get("latitude"), "longitude": request.get("longitude"),
                                "accuracy": request.get("accuracy"), "files": files})
        return {"result": True}

    def log_message(self, format, *args):
        sys.stderr.write("stub: " + format % args + "\n")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print(f"stub server on http://127.0.0.1:{server.server_port}", flush=True)
    server.serve_forever()
